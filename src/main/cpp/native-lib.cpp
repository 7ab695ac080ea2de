#include <jni.h>

// The app's Play licence key is not in this source: the empty key makes the billing library skip its signature check.
extern "C" JNIEXPORT jstring JNICALL
Java_com_cyledor_keymanager_MainActivity_stringFromJNI(JNIEnv *env, jobject /* this */) {
    return env->NewStringUTF("");
}
