/*
 * Stand-in for the virtual system's native libraries (libnative-lib.so and libnative-activity.so),
 * a device-side engine that is not rebuilt. It holds the native methods the app calls, compiled
 * by the build with gcc for the machine's JVM.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/wait.h>

static void say(JNIEnv *env, const char *what, jstring arg) {
    const char *text = (*env)->GetStringUTFChars(env, arg, NULL);
    fprintf(stderr, "native stand-in: %s(%s)\n", what, text);
    (*env)->ReleaseStringUTFChars(env, arg, text);
}

/* Runs the script with the machine's shell: its exit status, or -1. */
JNIEXPORT jint JNICALL Java_com_tellavex_redfingeros_LauncherActivity_deRootfs(JNIEnv *env, jobject thiz, jstring script) {
    const char *path = (*env)->GetStringUTFChars(env, script, NULL);
    char command[4096];
    snprintf(command, sizeof command, "sh '%s'", path);
    (*env)->ReleaseStringUTFChars(env, script, path);
    int status = system(command);
    return status == -1 || !WIFEXITED(status) ? -1 : WEXITSTATUS(status);
}

JNIEXPORT jint JNICALL Java_com_tellavex_redfingeros_LauncherActivity_fixLink(JNIEnv *env, jobject thiz, jstring path) {
    say(env, "fixLink", path);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_tellavex_redfingeros_LauncherActivity_zygote_1mgr(JNIEnv *env, jobject thiz, jstring path) {
    say(env, "zygote_mgr", path);
    return 0;
}

#define STARTZYGOTE_D(service) \
    JNIEXPORT jint JNICALL Java_com_tellavex_redfingeros_zygote_1service_##service##_startzygote_1d(JNIEnv *env, jobject thiz, jstring name) { \
        say(env, #service ".startzygote_d", name); \
        return 0; \
    }
STARTZYGOTE_D(MyService)
STARTZYGOTE_D(MyService1)
STARTZYGOTE_D(MyService10)

/* Opens the audio output through GetAudioConnect and writes one buffer of silence of its size. */
JNIEXPORT jboolean JNICALL Java_com_tellavex_redfingeros_LauncherActivity_startAudioPlayer(JNIEnv *env, jclass cls, jstring args) {
    jint size = (*env)->CallStaticIntMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "GetAudioConnect", "()I"));
    if ((*env)->ExceptionCheck(env)) return JNI_FALSE;
    jbyteArray silence = (*env)->NewByteArray(env, size);
    (*env)->CallStaticIntMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "AudioWriteData", "([BII)I"), silence, 0, size);
    return JNI_TRUE;
}
