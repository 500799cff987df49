package v2;

/** One entry of the ARP snapshot NativeCore.extractFeatures takes; nothing in this version builds one. */
public class ArpEntry {
}
