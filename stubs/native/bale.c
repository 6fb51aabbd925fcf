/*
 * Stand-in for the game's native engine, libbale (the game itself is not rebuilt here).
 * It implements every native method that jp.co.ixvonor.bale.GameActivity declares. Each one
 * prints one line naming the call and its arguments through java.lang.System.out, so the line
 * lands where Java's own output does, and answers as a running engine would: onCreateImpl and
 * purchaseFinishedImpl accept, ChkSystemButton asks for the close dialog on the back key (4) only,
 * onSystemButton leaves every key to Java.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

/* Appends a string argument, or null. */
static void put_string(JNIEnv *env, char *line, size_t size, jstring value)
{
    size_t used = strlen(line);
    if (value == NULL) {
        snprintf(line + used, size - used, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(line + used, size - used, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void put_text(char *line, size_t size, const char *text)
{
    size_t used = strlen(line);
    snprintf(line + used, size - used, "%s", text);
}

static void put_int(char *line, size_t size, jint value)
{
    size_t used = strlen(line);
    snprintf(line + used, size - used, "%d", (int)value);
}

static void put_bool(char *line, size_t size, jboolean value)
{
    put_text(line, size, value ? "true" : "false");
}

static void put_object(char *line, size_t size, jobject value)
{
    put_text(line, size, value == NULL ? "null" : "object");
}

/* System.out.println(line); System.out.flush(); */
static void print(JNIEnv *env, const char *line)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jmethodID flush = (*env)->GetMethodID(env, printStream, "flush", "()V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
    (*env)->CallVoidMethod(env, out, flush);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, printStream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
}

#define LINE_SIZE 1024
#define BEGIN(name) char line[LINE_SIZE] = "engine: " name "(";
#define SEP put_text(line, LINE_SIZE, ", ")
#define END put_text(line, LINE_SIZE, ")"); print(env, line)
#define FN(name) Java_jp_co_ixvonor_bale_GameActivity_##name

JNIEXPORT jboolean JNICALL FN(onCreateImpl)(JNIEnv *env, jobject self, jstring deviceLanguage,
        jboolean isEncryptionDisable, jboolean isUsingForMarket, jobject fileFactory,
        jobject mergeFileConfig, jboolean isUsedForN04E)
{
    BEGIN("onCreateImpl");
    put_string(env, line, LINE_SIZE, deviceLanguage); SEP;
    put_bool(line, LINE_SIZE, isEncryptionDisable); SEP;
    put_bool(line, LINE_SIZE, isUsingForMarket); SEP;
    put_object(line, LINE_SIZE, fileFactory); SEP;
    put_object(line, LINE_SIZE, mergeFileConfig); SEP;
    put_bool(line, LINE_SIZE, isUsedForN04E);
    END;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(onDestroyImpl)(JNIEnv *env, jobject self)
{
    BEGIN("onDestroyImpl");
    END;
}

JNIEXPORT void JNICALL FN(willDestroyImpl)(JNIEnv *env, jobject self, jboolean isFinishing)
{
    BEGIN("willDestroyImpl");
    put_bool(line, LINE_SIZE, isFinishing);
    END;
}

JNIEXPORT jboolean JNICALL FN(onSystemButton)(JNIEnv *env, jobject self, jint keycode)
{
    BEGIN("onSystemButton");
    put_int(line, LINE_SIZE, keycode);
    END;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(ChkSystemButton)(JNIEnv *env, jobject self, jint keycode)
{
    BEGIN("ChkSystemButton");
    put_int(line, LINE_SIZE, keycode);
    END;
    return keycode == 4 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(softInputClosedImpl)(JNIEnv *env, jobject self, jstring text)
{
    BEGIN("softInputClosedImpl");
    put_string(env, line, LINE_SIZE, text);
    END;
}

JNIEXPORT jboolean JNICALL FN(purchaseFinishedImpl)(JNIEnv *env, jobject self, jint kind,
        jstring itemId, jint count)
{
    BEGIN("purchaseFinishedImpl");
    put_int(line, LINE_SIZE, kind); SEP;
    put_string(env, line, LINE_SIZE, itemId); SEP;
    put_int(line, LINE_SIZE, count);
    END;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(purchaseHystorySucceededToReceiveImpl)(JNIEnv *env, jobject self,
        jstring itemId, jboolean isBadId)
{
    BEGIN("purchaseHystorySucceededToReceiveImpl");
    put_string(env, line, LINE_SIZE, itemId); SEP;
    put_bool(line, LINE_SIZE, isBadId);
    END;
}

JNIEXPORT void JNICALL FN(purchaseHystoryFailedToReceiveImpl)(JNIEnv *env, jobject self, jstring itemId)
{
    BEGIN("purchaseHystoryFailedToReceiveImpl");
    put_string(env, line, LINE_SIZE, itemId);
    END;
}

JNIEXPORT void JNICALL FN(purchaseInfoSucceededToReceiveImpl)(JNIEnv *env, jobject self,
        jstring itemId, jstring price)
{
    BEGIN("purchaseInfoSucceededToReceiveImpl");
    put_string(env, line, LINE_SIZE, itemId); SEP;
    put_string(env, line, LINE_SIZE, price);
    END;
}

JNIEXPORT void JNICALL FN(purchaseInfoFailedToReceiveImpl)(JNIEnv *env, jobject self, jstring itemId)
{
    BEGIN("purchaseInfoFailedToReceiveImpl");
    put_string(env, line, LINE_SIZE, itemId);
    END;
}

JNIEXPORT void JNICALL FN(purchasePointSucceededToReceiveImpl)(JNIEnv *env, jobject self, jstring point)
{
    BEGIN("purchasePointSucceededToReceiveImpl");
    put_string(env, line, LINE_SIZE, point);
    END;
}

JNIEXPORT void JNICALL FN(purchasePointFailedToReceiveImpl)(JNIEnv *env, jobject self)
{
    BEGIN("purchasePointFailedToReceiveImpl");
    END;
}

JNIEXPORT void JNICALL FN(campaignCodeSucceededToRequestImpl)(JNIEnv *env, jobject self,
        jstring campaignId, jint status, jstring distCampaignId, jstring passCode)
{
    BEGIN("campaignCodeSucceededToRequestImpl");
    put_string(env, line, LINE_SIZE, campaignId); SEP;
    put_int(line, LINE_SIZE, status); SEP;
    put_string(env, line, LINE_SIZE, distCampaignId); SEP;
    put_string(env, line, LINE_SIZE, passCode);
    END;
}

JNIEXPORT void JNICALL FN(campaignCodeFailedToRequestImpl)(JNIEnv *env, jobject self, jstring campaignId)
{
    BEGIN("campaignCodeFailedToRequestImpl");
    put_string(env, line, LINE_SIZE, campaignId);
    END;
}

JNIEXPORT void JNICALL FN(movieFinishedImpl)(JNIEnv *env, jobject self)
{
    BEGIN("movieFinishedImpl");
    END;
}
