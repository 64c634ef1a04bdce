/*
 * Stand-in for libgame, the game's native half (Cocos2d-x engine and game logic), which is not
 * here. It implements every native method of the Java classes in the build: each logs its call
 * and arguments through android.util.Log under the tag "libgame", so that a run or a test sees
 * what reached the native side, and returns a plain value. getServerType returns the setting
 * GAME_SERVER_TYPE from the environment ("prod" when unset); getAudioData returns the samples
 * asked for, as silence; hasAudioData answers true.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char *s; size_t len, cap; } Buf;

static void put(Buf *b, const char *t) {
    size_t n = strlen(t);
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->len, t, n + 1);
    b->len += n;
}

static void put_string(JNIEnv *e, Buf *b, jstring s) {
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    put(b, "\"");
    put(b, c);
    put(b, "\"");
    (*e)->ReleaseStringUTFChars(e, s, c);
}

static jobject call(JNIEnv *e, jobject o, const char *name, const char *sig) {
    jclass c = (*e)->GetObjectClass(e, o);
    return (*e)->CallObjectMethod(e, o, (*e)->GetMethodID(e, c, name, sig));
}

/* A string in quotes, an array as [..], any other object as {field=value, ..} of its public fields. */
static void put_object(JNIEnv *e, Buf *b, jobject o) {
    if (o == NULL) {
        put(b, "null");
        return;
    }
    if ((*e)->IsInstanceOf(e, o, (*e)->FindClass(e, "java/lang/String"))) {
        put_string(e, b, o);
        return;
    }
    jclass arrays = (*e)->FindClass(e, "java/util/Arrays");
    const char *primitive[][2] = {{"[I", "([I)Ljava/lang/String;"}, {"[F", "([F)Ljava/lang/String;"},
                                  {"[S", "([S)Ljava/lang/String;"}};
    for (int i = 0; i < 3; i++) {
        if ((*e)->IsInstanceOf(e, o, (*e)->FindClass(e, primitive[i][0]))) {
            jstring s = (*e)->CallStaticObjectMethod(e, arrays,
                    (*e)->GetStaticMethodID(e, arrays, "toString", primitive[i][1]), o);
            const char *c = (*e)->GetStringUTFChars(e, s, NULL);
            put(b, c);
            (*e)->ReleaseStringUTFChars(e, s, c);
            return;
        }
    }
    if ((*e)->IsInstanceOf(e, o, (*e)->FindClass(e, "[Ljava/lang/Object;"))) {
        put(b, "[");
        jsize n = (*e)->GetArrayLength(e, o);
        for (jsize i = 0; i < n; i++) {
            if (i > 0) put(b, ", ");
            put_object(e, b, (*e)->GetObjectArrayElement(e, o, i));
        }
        put(b, "]");
        return;
    }
    jobjectArray fields = call(e, call(e, o, "getClass", "()Ljava/lang/Class;"), "getFields",
                               "()[Ljava/lang/reflect/Field;");
    jsize n = (*e)->GetArrayLength(e, fields);
    put(b, "{");
    for (jsize i = 0; i < n; i++) {
        jobject field = (*e)->GetObjectArrayElement(e, fields, i);
        jclass fc = (*e)->GetObjectClass(e, field);
        jint modifiers = (*e)->CallIntMethod(e, field, (*e)->GetMethodID(e, fc, "getModifiers", "()I"));
        if (modifiers & 0x0008) continue; /* static */
        jstring name = call(e, field, "getName", "()Ljava/lang/String;");
        const char *c = (*e)->GetStringUTFChars(e, name, NULL);
        if (b->s[b->len - 1] != '{') put(b, ", ");
        put(b, c);
        put(b, "=");
        (*e)->ReleaseStringUTFChars(e, name, c);
        jobject value = (*e)->CallObjectMethod(e, field,
                (*e)->GetMethodID(e, fc, "get", "(Ljava/lang/Object;)Ljava/lang/Object;"), o);
        if (value != NULL && !(*e)->IsInstanceOf(e, value, (*e)->FindClass(e, "java/lang/String"))) {
            value = call(e, value, "toString", "()Ljava/lang/String;");
            const char *v = (*e)->GetStringUTFChars(e, value, NULL);
            put(b, v);
            (*e)->ReleaseStringUTFChars(e, value, v);
        } else {
            put_object(e, b, value);
        }
    }
    put(b, "}");
}

/* types: i int, f float, o object */
static void log_call(JNIEnv *e, const char *name, const char *types, ...) {
    Buf b = {0};
    char num[64];
    va_list ap;
    put(&b, name);
    put(&b, "(");
    va_start(ap, types);
    for (const char *t = types; *t; t++) {
        if (t != types) put(&b, ", ");
        switch (*t) {
        case 'i': snprintf(num, sizeof num, "%d", va_arg(ap, int)); put(&b, num); break;
        case 'f': snprintf(num, sizeof num, "%g", va_arg(ap, double)); put(&b, num); break;
        case 'o': put_object(e, &b, va_arg(ap, jobject)); break;
        }
    }
    va_end(ap);
    put(&b, ")");
    jclass log = (*e)->FindClass(e, "android/util/Log");
    jmethodID info = (*e)->GetStaticMethodID(e, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*e)->CallStaticIntMethod(e, log, info, (*e)->NewStringUTF(e, "libgame"), (*e)->NewStringUTF(e, b.s));
    free(b.s);
}

#define MAIN(name) Java_jp_co_qualavia_CaveFlightAndroid_CaveFlightAndroid_##name
#define SNS(cls, name) Java_com_qualavia_sns_##cls##_##name
#define RECORDER(cls, name) Java_jp_co_qualavia_movierecorder_##cls##_##name
#define RENDERER(name) Java_org_cocos2dx_lib_Cocos2dxRenderer_##name
#define REALTIME(name) Java_jp_co_qualavia_realtime_sample_cocos_ProcedureToCocos2dx_##name

/* CaveFlightAndroid */
JNIEXPORT jstring JNICALL MAIN(getServerType)(JNIEnv *e, jobject self) {
    const char *type = getenv("GAME_SERVER_TYPE");
    log_call(e, "CaveFlightAndroid.getServerType", "");
    return (*e)->NewStringUTF(e, type != NULL ? type : "prod");
}
JNIEXPORT void JNICALL MAIN(billingCallbackNative)(JNIEnv *e, jobject self, jint status) {
    log_call(e, "CaveFlightAndroid.billingCallbackNative", "i", status);
}
JNIEXPORT void JNICALL MAIN(billingResultCallbackNative)(JNIEnv *e, jobject self, jint result) {
    log_call(e, "CaveFlightAndroid.billingResultCallbackNative", "i", result);
}
JNIEXPORT void JNICALL MAIN(billingTransactionInit)(JNIEnv *e, jobject self) {
    log_call(e, "CaveFlightAndroid.billingTransactionInit", "");
}
JNIEXPORT void JNICALL MAIN(billingTransactionAdd)(JNIEnv *e, jobject self, jint idx, jstring orderId, jstring token) {
    log_call(e, "CaveFlightAndroid.billingTransactionAdd", "ioo", idx, orderId, token);
}
JNIEXPORT void JNICALL MAIN(billingGetProductData)(JNIEnv *e, jobject self, jstring productId) {
    log_call(e, "CaveFlightAndroid.billingGetProductData", "o", productId);
}
JNIEXPORT jint JNICALL MAIN(billingGetProductNum)(JNIEnv *e, jobject self) {
    log_call(e, "CaveFlightAndroid.billingGetProductNum", "");
    return 0;
}
JNIEXPORT jint JNICALL MAIN(billingGetProductIndex)(JNIEnv *e, jobject self, jstring productId) {
    log_call(e, "CaveFlightAndroid.billingGetProductIndex", "o", productId);
    return -1;
}
JNIEXPORT void JNICALL MAIN(billingSendReceiptNativeV3)(JNIEnv *e, jobject self, jint idx, jstring data, jstring sign) {
    log_call(e, "CaveFlightAndroid.billingSendReceiptNativeV3", "ioo", idx, data, sign);
}

/* com.qualavia.sns */
JNIEXPORT void JNICALL SNS(CVCave, setTransactionData)(JNIEnv *e, jobject self, jobject data) {
    log_call(e, "CVCave.setTransactionData", "o", data);
}
JNIEXPORT void JNICALL SNS(CVCave, setTransactionEnd)(JNIEnv *e, jobject self) {
    log_call(e, "CVCave.setTransactionEnd", "");
}
JNIEXPORT void JNICALL SNS(CVCave, getTransactionData)(JNIEnv *e, jobject self, jobject data) {
    log_call(e, "CVCave.getTransactionData", "o", data);
}
JNIEXPORT void JNICALL SNS(CVCave, setStatus)(JNIEnv *e, jobject self, jint state, jint sub, jobjectArray data) {
    log_call(e, "CVCave.setStatus", "iio", state, sub, data);
}
JNIEXPORT void JNICALL SNS(CVSNSService, setStatus)(JNIEnv *e, jobject self, jint status) {
    log_call(e, "CVSNSService.setStatus", "i", status);
}
JNIEXPORT void JNICALL SNS(CVTwitter, setStatus)(JNIEnv *e, jobject self, jint status) {
    log_call(e, "CVTwitter.setStatus", "i", status);
}
JNIEXPORT void JNICALL SNS(CVFacebook, setStatus)(JNIEnv *e, jobject self, jint status) {
    log_call(e, "CVFacebook.setStatus", "i", status);
}
JNIEXPORT void JNICALL SNS(CVLine, setStatus)(JNIEnv *e, jobject self, jint status) {
    log_call(e, "CVLine.setStatus", "i", status);
}

/* jp.co.qualavia.movierecorder: the game's sound for the video capture */
JNIEXPORT jboolean JNICALL RECORDER(AudioCaptureSourcePullFrameCommandHandler, hasAudioData)(JNIEnv *e, jobject self) {
    log_call(e, "AudioCaptureSourcePullFrameCommandHandler.hasAudioData", "");
    return JNI_TRUE;
}
JNIEXPORT jshortArray JNICALL RECORDER(AudioCaptureSource, getAudioData)(JNIEnv *e, jobject self, jint size) {
    log_call(e, "AudioCaptureSource.getAudioData", "i", size);
    return (*e)->NewShortArray(e, size);
}
JNIEXPORT void JNICALL RECORDER(AudioCaptureSource, startRecording)(JNIEnv *e, jobject self) {
    log_call(e, "AudioCaptureSource.startRecording", "");
}
JNIEXPORT void JNICALL RECORDER(AudioCaptureSource, stopRecording)(JNIEnv *e, jobject self) {
    log_call(e, "AudioCaptureSource.stopRecording", "");
}

/* org.cocos2dx.lib.Cocos2dxRenderer */
JNIEXPORT void JNICALL RENDERER(nativeTouchesBegin)(JNIEnv *e, jclass c, jint id, jfloat x, jfloat y) {
    log_call(e, "Cocos2dxRenderer.nativeTouchesBegin", "iff", id, x, y);
}
JNIEXPORT void JNICALL RENDERER(nativeTouchesEnd)(JNIEnv *e, jclass c, jint id, jfloat x, jfloat y) {
    log_call(e, "Cocos2dxRenderer.nativeTouchesEnd", "iff", id, x, y);
}
JNIEXPORT void JNICALL RENDERER(nativeTouchesMove)(JNIEnv *e, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
    log_call(e, "Cocos2dxRenderer.nativeTouchesMove", "ooo", ids, xs, ys);
}
JNIEXPORT void JNICALL RENDERER(nativeTouchesCancel)(JNIEnv *e, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
    log_call(e, "Cocos2dxRenderer.nativeTouchesCancel", "ooo", ids, xs, ys);
}
JNIEXPORT jboolean JNICALL RENDERER(nativeKeyDown)(JNIEnv *e, jclass c, jint keyCode) {
    log_call(e, "Cocos2dxRenderer.nativeKeyDown", "i", keyCode);
    return JNI_FALSE;
}
JNIEXPORT void JNICALL RENDERER(nativeRender)(JNIEnv *e, jclass c) {
    log_call(e, "Cocos2dxRenderer.nativeRender", "");
}
JNIEXPORT void JNICALL RENDERER(nativeRenderSkipDraw)(JNIEnv *e, jclass c) {
    log_call(e, "Cocos2dxRenderer.nativeRenderSkipDraw", "");
}
JNIEXPORT void JNICALL RENDERER(nativeOnPause)(JNIEnv *e, jclass c) {
    log_call(e, "Cocos2dxRenderer.nativeOnPause", "");
}
JNIEXPORT void JNICALL RENDERER(nativeOnResume)(JNIEnv *e, jclass c) {
    log_call(e, "Cocos2dxRenderer.nativeOnResume", "");
}
JNIEXPORT void JNICALL RENDERER(nativeInsertText)(JNIEnv *e, jclass c, jstring text) {
    log_call(e, "Cocos2dxRenderer.nativeInsertText", "o", text);
}
JNIEXPORT void JNICALL RENDERER(nativeDeleteBackward)(JNIEnv *e, jclass c) {
    log_call(e, "Cocos2dxRenderer.nativeDeleteBackward", "");
}
JNIEXPORT jstring JNICALL RENDERER(nativeGetContentText)(JNIEnv *e, jclass c) {
    log_call(e, "Cocos2dxRenderer.nativeGetContentText", "");
    return (*e)->NewStringUTF(e, "");
}
JNIEXPORT void JNICALL RENDERER(nativeInit)(JNIEnv *e, jclass c, jint width, jint height) {
    log_call(e, "Cocos2dxRenderer.nativeInit", "ii", width, height);
}

/* jp.co.qualavia.realtime.sample.cocos.ProcedureToCocos2dx */
JNIEXPORT void JNICALL REALTIME(onMessage)(JNIEnv *e, jobject self, jstring message) {
    log_call(e, "ProcedureToCocos2dx.onMessage", "o", message);
}
JNIEXPORT void JNICALL REALTIME(onEvent)(JNIEnv *e, jobject self, jstring name, jstring args) {
    log_call(e, "ProcedureToCocos2dx.onEvent", "oo", name, args);
}
JNIEXPORT void JNICALL REALTIME(onError)(JNIEnv *e, jobject self, jstring error) {
    log_call(e, "ProcedureToCocos2dx.onError", "o", error);
}
JNIEXPORT void JNICALL REALTIME(onConnect)(JNIEnv *e, jobject self) {
    log_call(e, "ProcedureToCocos2dx.onConnect", "");
}
JNIEXPORT void JNICALL REALTIME(onDisconnect)(JNIEnv *e, jobject self) {
    log_call(e, "ProcedureToCocos2dx.onDisconnect", "");
}
