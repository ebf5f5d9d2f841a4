/*
 * Stand-in for the game's native engine (libgame): not the engine, which is not rebuilt.
 * It implements every native method that the Java side declares, logs each call with its
 * arguments through android.util.Log under the tag "Engine", and gives the plain answers:
 * no expansion (unless the system property engine.expansion is "true"), a real build in the
 * "real" zone, no decoder (NativeDecript answers its input), no pre-existing tracking user,
 * aspect-fit video, and a patch that advances in steps to its max.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...) {
	char buf[2048];
	va_list args;
	va_start(args, fmt);
	vsnprintf(buf, sizeof buf, fmt, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, buf));
}

/* Logs a call with one string argument (null shows as "null"). */
static void sayString(JNIEnv *env, const char *name, jstring s) {
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	say(env, "%s(%s)", name, c ? c : "null");
	if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

#define VOID0(cls, name) JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jclass c) { say(env, #name "()"); }
#define VOIDI(cls, name) JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jclass c, jint a) { say(env, #name "(%d)", a); }
#define VOIDS(cls, name) JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jclass c, jstring s) { sayString(env, #name, s); }
#define BOOL0(cls, name, answer) JNIEXPORT jboolean JNICALL Java_##cls##_##name(JNIEnv *env, jclass c) { say(env, #name "()"); return answer; }

#define GATEWAY kr_co_seltetro_utils_Gateway
#define EXPAND(m, ...) m(__VA_ARGS__)
/* True when the system property engine.expansion is "true", read at each call. */
JNIEXPORT jboolean JNICALL Java_kr_co_seltetro_utils_Gateway_nativecheckexpansion(JNIEnv *env, jclass c) {
	say(env, "nativecheckexpansion()");
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "engine.expansion"));
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID equals = (*env)->GetMethodID(env, string, "equals", "(Ljava/lang/Object;)Z");
	return (*env)->CallBooleanMethod(env, (*env)->NewStringUTF(env, "true"), equals, value);
}
EXPAND(BOOL0, GATEWAY, OnPlayMovieEnd, JNI_FALSE)
EXPAND(BOOL0, GATEWAY, NativeCheckReal, JNI_TRUE)
EXPAND(VOIDI, GATEWAY, nativeSetMoveFileTotalCount)
EXPAND(VOIDI, GATEWAY, nativeSetMoveFileCurrentCount)

JNIEXPORT jstring JNICALL Java_kr_co_seltetro_utils_Gateway_NativeDecript(JNIEnv *env, jclass c, jstring s) {
	sayString(env, "NativeDecript", s);
	return s;
}

JNIEXPORT jstring JNICALL Java_kr_co_seltetro_utils_Gateway_nativeGetZoneString(JNIEnv *env, jclass c) {
	say(env, "nativeGetZoneString()");
	return (*env)->NewStringUTF(env, "real");
}

JNIEXPORT void JNICALL Java_kr_co_seltetro_utils_Gateway_nativeRunParam(JNIEnv *env, jclass c, jstring world,
		jlong serverTime, jint group, jint channel, jlong roomSeq, jint roomNum) {
	const char *w = (*env)->GetStringUTFChars(env, world, NULL);
	say(env, "nativeRunParam(%s, %lld, %d, %d, %lld, %d)", w, (long long) serverTime, group, channel, (long long) roomSeq, roomNum);
	(*env)->ReleaseStringUTFChars(env, world, w);
}

#define IAP kr_co_seltetro_utils_ZalvovanIap
EXPAND(VOIDS, IAP, NativePurchases)
EXPAND(VOIDS, IAP, NativeRemainTransactions)
EXPAND(VOID0, IAP, NativePurchasesError)
EXPAND(VOIDS, IAP, NativeSetCurrencyCode)

EXPAND(BOOL0, kr_co_seltetro_utils_MobileAppTrackerManager, nativeCheckMatPreExistingUser, JNI_FALSE)
EXPAND(VOIDI, kr_co_seltetro_utils_Device, NativeKeyboardHight)
EXPAND(VOIDI, kr_co_seltetro_utils_Device, onClickKeyboardSend)
EXPAND(VOIDI, kr_co_seltetro_f3render_F3PlatformUtil, nativeSetWritablePathType)

#define VIDEO kr_co_seltetro_f3render_F3VideoActivity
EXPAND(VOID0, VIDEO, nativeOnBackKeyPressed)
EXPAND(VOID0, VIDEO, nativeOnDestroy)
EXPAND(VOID0, VIDEO, nativeOnStopped)
EXPAND(VOID0, VIDEO, nativeOnCompleted)
EXPAND(VOID0, VIDEO, nativeOnPlaying)
EXPAND(VOID0, VIDEO, nativeOnPaused)
EXPAND(VOIDS, VIDEO, nativeOnError)
EXPAND(VOID0, VIDEO, nativeOnTouched)
EXPAND(BOOL0, VIDEO, nativeScalingModeAspectFit, JNI_TRUE)
EXPAND(BOOL0, VIDEO, nativeScalingModeAspectFill, JNI_FALSE)

#define ACHIEVEMENT com_zalvovan_N2_achievement_AchievementManager
EXPAND(VOID0, ACHIEVEMENT, Disconnect)
EXPAND(VOID0, ACHIEVEMENT, Reconnect)
JNIEXPORT void JNICALL Java_com_zalvovan_N2_achievement_AchievementManager_OnResult(JNIEnv *env, jclass c, jint request, jint result) {
	say(env, "OnResult(%d, %d)", request, result);
}

EXPAND(VOIDI, kr_co_seltetro_notification_progress_LocalNotificationProgress, nativeUserRemoveProgress)

static jfieldID field(JNIEnv *env, jobject value, const char *name, const char *sig) {
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, value), name, sig);
}

/* The patch lives in the value itself: each update advances it by a quarter of its max of 100. */
JNIEXPORT void JNICALL Java_kr_co_seltetro_notification_progress_LocalNotificationProgress_nativeUpdatePatchValue(JNIEnv *env, jclass c, jobject value) {
	jfieldID max = field(env, value, "max", "I"), progress = field(env, value, "progress", "I");
	jint p = (*env)->GetIntField(env, value, progress) + 25;
	char message[32];
	if (p > 100) p = 100;
	(*env)->SetIntField(env, value, max, 100);
	(*env)->SetIntField(env, value, progress, p);
	snprintf(message, sizeof message, "Patching %d%%", p);
	(*env)->SetObjectField(env, value, field(env, value, "message", "Ljava/lang/String;"), (*env)->NewStringUTF(env, message));
	say(env, "nativeUpdatePatchValue(%d/100)", p);
}

JNIEXPORT jboolean JNICALL Java_kr_co_seltetro_notification_progress_LocalNotificationProgress_nativeIsPatchEnd(JNIEnv *env, jclass c, jobject value) {
	jint max = (*env)->GetIntField(env, value, field(env, value, "max", "I"));
	jint p = (*env)->GetIntField(env, value, field(env, value, "progress", "I"));
	say(env, "nativeIsPatchEnd(%d/%d)", p, max);
	return max > 0 && p >= max;
}

/* A Java string as UTF-8, "null" for none; free with done(). */
static const char *utf(JNIEnv *env, jstring s) {
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void done(JNIEnv *env, jstring s, const char *c) {
	if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_zalvovan_N2_ZalvovanS_NMResult_nativeOnSuccess(JNIEnv *env, jclass c, jint state, jstring json) {
	const char *j = utf(env, json);
	say(env, "NMResult.onSuccess(%d, %s)", state, j);
	done(env, json, j);
}

JNIEXPORT void JNICALL Java_com_zalvovan_N2_ZalvovanS_NMResult_nativeOnError(JNIEnv *env, jclass c, jint state, jstring json) {
	const char *j = utf(env, json);
	say(env, "NMResult.onError(%d, %s)", state, j);
	done(env, json, j);
}

JNIEXPORT void JNICALL Java_com_zalvovan_N2_ZalvovanS_NMResult_nativeOnResult(JNIEnv *env, jclass c, jint state, jint code,
		jstring domain, jstring message, jstring json) {
	const char *d = utf(env, domain), *m = utf(env, message), *j = utf(env, json);
	say(env, "NMResult.onResult(%d, %d, %s, %s, %s)", state, code, d, m, j);
	done(env, domain, d);
	done(env, message, m);
	done(env, json, j);
}

EXPAND(VOIDS, kr_co_seltetro_ShortRangeCommunications_ShortRangeCommunicationsManager, nativeOnReceivePayload)
EXPAND(VOIDI, org_cocos2dx_lib_Cocos2dxActivity, nativeSetWritablePathType)
EXPAND(VOIDS, org_cocos2dx_lib_Cocos2dxActivity, nativeSetPackageName)
EXPAND(VOID0, org_cocos2dx_lib_Cocos2dxRenderer, nativeOnResume)
EXPAND(VOID0, org_cocos2dx_lib_Cocos2dxRenderer, nativeOnPause)
