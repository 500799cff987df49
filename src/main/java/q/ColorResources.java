package q;

/** A shared lock object; ImageScanActivity reads it before colouring the status bar. */
public class ColorResources {
    public static final Object LOCK = new Object();
}
