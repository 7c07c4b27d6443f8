/*
 * Stand-in for libDetect, the third-party liveness scorer, which can't be had here. It implements
 * the two natives of com.pingan.paeauth.algorithm.CallThirdParty from their signatures.
 */
#include <jni.h>

/* The mean of the four scores. */
JNIEXPORT jfloat JNICALL Java_com_pingan_paeauth_algorithm_CallThirdParty_CallThirdPartyDll(
        JNIEnv *env, jobject self, jfloatArray data, jint width, jint height,
        jfloat mouth, jfloat hand, jfloat eyes, jfloat motion) {
    return (mouth + hand + eyes + motion) / 4.0f;
}

/* Counts the scores at or above their thresholds; 1 when at least count of them are. */
JNIEXPORT jint JNICALL Java_com_pingan_paeauth_algorithm_CallThirdParty_voteScore(
        JNIEnv *env, jobject self, jfloat mouth, jfloat hand, jfloat eyes,
        jfloatArray thresholds, jintArray vote_number, jint count) {
    jfloat t[3];
    (*env)->GetFloatArrayRegion(env, thresholds, 0, 3, t);
    jint votes = (mouth >= t[0]) + (hand >= t[1]) + (eyes >= t[2]);
    (*env)->SetIntArrayRegion(env, vote_number, 0, 1, &votes);
    return votes >= count ? 1 : 0;
}
