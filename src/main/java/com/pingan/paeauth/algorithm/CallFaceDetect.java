/*
 * Java bridge to a native face-analysis library. Every method except init is declared native, so
 * its behavior lives in the loaded library. init passes a model path to LMS_Init and reduces the
 * native status to 0 on success or -1 otherwise. Detection, landmark, pose, blur, brightness,
 * tracking and liveness checks take image data as float arrays and face rectangles as left, top,
 * right and bottom ints plus the image size in pixels.
 */
package com.pingan.paeauth.algorithm;

public class CallFaceDetect {

	/**
	 * Synchronized on this instance, so two threads sharing one object cannot run native
	 * initialization at the same time.
	 */
	public synchronized int init(String in_ModelPath) {

		// Any nonzero native status, such as 3, becomes -1, so callers only see 0 or -1.
		if (0 == LMS_Init(in_ModelPath))
			return 0;
		else
			return -1;

	}

	public native void initial_Global();

	public native int[] LMS_GetFaceRect(float[] in_InputImage,
			int in_IwidthPixel, int in_IheightPixel);

	public native int[] Get_Pose_Detect(float[] in_InputLandmark);

	public native float[] LMS_GetLandmarks(float[] in_InputImage, int l, int t,
			int r, int b, int in_IwidthPixel, int in_IheightPixel);

	// 计算人脸模糊度
	public native float getMotionBlurness(float[] in_InputImage, int l, int t,
			int r, int b, int in_IwidthPixel, int in_IheightPixel);

	// 计算人脸亮度
	public native float Brightness(float[] inputImage, int l, int t, int r,
			int b, int inWidthPixel, int in_IheightPixel);

	// 人脸跟踪
	public native int[] LMS_TrackFaceRect(float[] inputImage, int l, int t);

	// 人脸检测后台处理
	public native int LMS_GetBackEndFace(int[] threshold);

	// 判断速度
	public native int VelocityEstimate(int x0, int y0, int x1, int y1,
			float fromTime, float toTime, float speed_x, float speed_y,
			int index, float vision_speed_threshold);

	public native int HeadActiveDetector(float yaw, float pitch, float roll);

	public  native int MouthActiveDetector(float fSmileScore,float[] landmarks);
	
	public  native int EyesActiveDetector(float fEyeOpenness, float[] vLandmarks);
		
	public  native float[] Landmark_Distance(float mouth_ratio, float BrightnessMax, float BrightnessMin);

	public  native int NoncontinuityAttack(int gamestate);
	
	//外部获取内部参数方法
	public native String getDebugParams();
	
	
	public native void destroy();

	public native int LMS_Init(String in_ModelPath);

	// load library
	static {
		// Runs once when the class is initialized, before any native method can be called; if the
		// library cannot be found, loadLibrary throws UnsatisfiedLinkError.
		System.loadLibrary("face_detect");
	}
}
