/*
 * Java bridge to the native "Detect" library. init and destroy do no work and always return 0, so
 * only the two native scoring methods reach native code.
 */
package com.pingan.paeauth.algorithm;

public class CallThirdParty {

	public synchronized int init() {
		return 0;
	}

	public synchronized int destroy() {
		return 0;
	}

	public native float CallThirdPartyDll(float[] data, int in_IwidthPixel,
			int in_IheightPixel, float mouth_score, float hand_score,
			float eyes_score, float motion_score);

	public native int voteScore(float mouth_score, float hand_score, float eyes_score,
			float[] final_threshold, int[] final_voteNumber, int count);

	// load library
	static {
		// Loaded once at class initialization, before either native method runs.
		System.loadLibrary("Detect");
	}
}
