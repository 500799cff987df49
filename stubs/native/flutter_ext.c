/*
 * Stand-in for the app's native library "flutter_ext", which can't be had: only the membership
 * checks the jobs call. Nobody is a member here, so both answer false. It decodes nothing and
 * holds no rules; the other native methods of NativeCore are not provided.
 * Built by build/android-prep.sh into target/native/libflutter_ext.so.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_dralario_camerascanner_security_NativeCore_nativeIsMemberVip(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_dralario_camerascanner_security_NativeCore_nativeCanMemberScan(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}
