package v2;

/** One discovered service in the map NativeCore.extractFeatures takes; nothing in this version builds one. */
public class ServiceRecord {
}
