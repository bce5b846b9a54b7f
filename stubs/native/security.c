/* Stand-in for the app's native library "security" (JNIUtils.getTranslateAPIkey).
 * The real library is not available; this one holds no key and returns an empty one. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_tellador_videos_utils_encrypt_JNIUtils_getTranslateAPIkey(JNIEnv *env, jclass cls, jobject context) {
    (void) cls;
    (void) context;
    return (*env)->NewStringUTF(env, "");
}
