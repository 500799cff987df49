package v2;

/** One piece of evidence in NativeCore.classify's list; nothing in this version builds one. */
public class Evidence {
}
