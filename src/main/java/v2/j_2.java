package v2;

/** A type in NativeCore's native signatures; nothing in this version builds one. */
public class j_2 {
}
