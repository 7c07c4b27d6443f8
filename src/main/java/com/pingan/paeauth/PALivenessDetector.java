package com.pingan.paeauth;

import com.pingan.paeauth.algorithm.CallFaceDetect;
import com.pingan.paeauth.bean.ImageData;
import com.pingan.paeauth.bean.PALivenessDetectionFrame;
import com.pingan.paeauth.config.PaeauthVersion;

import java.util.Timer;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 活体检测类
 * 用户采集好视频流，将数据喂给该类即可，检测成功或失败将会通过CallBackDetect进行回调
 * @see com.pingan.paeauth.CallBackDetect
 *
 */
public final class PALivenessDetector {
	
	/** 图像数据队列 */
	private BlockingDeque detection_image_stack = null;
	/** 参数对象 */
	private DetectorParams params = null;
	
	/** 检测线程，检测结果通过CallBackDetect回调 */
	private PALivenessDetector$DetectionConsumer callbackEmitter = null;
	/** 人脸检测对象 */
	private CallFaceDetect faceDetector = null;
	/** 是否完成眨眼基线建立 */
	boolean tranckStartFlag = false;
	private long imageNum = 0;
	boolean isEnd = false;
	/** 是否需要翻转图片 */
	boolean isUpDown = false;
	int outTime;
	/** 是否提示用户左上右下的位置 */
	boolean showLTRBWarn = false;
	Timer timer = null;
	
	/**
	 * Static flag shared by every caller: after the first successful init, later init calls return
	 * 0 at once and skip the face detector setup.
	 */
	private static Boolean initLock = false;
	private static PALivenessDetector instance = null;
	
	public final void setIsUpsideDown(boolean u) {
		isUpDown = u;
	}
	
	public final void reset(CallBackDetect callBack) {
		// Call init first: the consumer gets faceDetector as it is now, and its first call on a
		// null detector throws. Each reset drops the old queue and starts a new consumer thread.
		detection_image_stack = new LinkedBlockingDeque<Object>(Config.DETECTION_BLOCKING_DEQUE_MAX_SIZE);
		imageNum = 0;
		callbackEmitter = new PALivenessDetector$DetectionConsumer(this);
		callbackEmitter.setParams(params);
		callbackEmitter.setDetection_image_stack(detection_image_stack);
		callbackEmitter.setCallBack(callBack);
		callbackEmitter.setCallFaceDetect(faceDetector);
		callbackEmitter.start();
	}

	private PALivenessDetector(DetectorParams param) {
		this.params = param;
	}
	 /**
     * 检测初始化
     *
     * @param param 参数初始化对象  是通过DetectorParams类来传入所需初始化参数 (非空)
     * @return 活体初始化后返回的检测对象实例
     */
	public static synchronized PALivenessDetector getInstance(DetectorParams param) {
		// An existing instance is reused and only params is replaced. A consumer already started
		// by reset keeps the params it was given.
		if(instance != null) {
			instance.params = param;
			return instance;
		} else {
			instance = new PALivenessDetector(param);
		}
		return instance;
	}

	/**
	 * 释放检测所申请的资源。
	 * 注意：此函数执行后，不能继续调用detectWithImage
	 *
	 */
	public final synchronized void release() {
		if(timer != null) {
			timer.cancel();
		}
		if (callbackEmitter != null) {
			callbackEmitter.interrupt();
		}
	}
	
	/**
	 * 获取版本号
	 * @return 返回版本号
	 */
	public final static String getVersion() {
        return PaeauthVersion.getVersion();
	}
    /**
     * 检测初始化.调用该方法后会初始化一些参数
     */
	public final synchronized int init(CallBackDetect callBack) {
		//判断检测引擎是否已经初始化成功
		synchronized (initLock) {
			if(initLock)
				return 0;
			if(this.faceDetector == null) {
				this.faceDetector = new CallFaceDetect();
				int fd_result = faceDetector.init(params.getPALivenessDetectorModelPath());
				if(fd_result != 0) {
					// ERROR_INIT_FACE_DETECTOR_FAILED
					this.faceDetector = null;
					return 5;
				}
			}
			initLock = true;
			return 0;
		}
	}

	/**
	 * 人脸检测
	 * @param faceDetect 人脸检测对象
	 * @param gray 灰度图像数据
	 * @param height 图像高
	 * @param width 图像宽
	 * @return 人脸检测结果
	 */
	final synchronized int[] detectFaceRect(CallFaceDetect faceDetect, float[] gray, int height, int width) {
		return faceDetect.LMS_GetFaceRect(gray, height, width);
	}

	/**
	 * 输入一帧图像数据，每两帧取一帧放入检测队列
	 * @return 0表示成功，否则为CORE_ERROR_CODE中对应的错误码
	 */
	public final synchronized int detectWithImage(byte[] image, int width, int height) {
		// Counts every call, even rejected ones. Only even-numbered calls reach the queue, so a 30
		// fps feed queues about 15 frames per second.
		imageNum++;
		if (detection_image_stack == null) {
			return 1;
		}
		ImageData imageData;
		try {
			imageData = new ImageData(image, width, height);
		} catch (Exception e) {
			return 2;
		}
		try {
			if (imageNum % 2 != 0) {
				return 0;
			}
			// offer never blocks: when the queue is full, the frame is dropped and 3 is returned.
			if (!detection_image_stack.offer(imageData)) {
				return 3;
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 4;
		}
	}

	public final void setOutTime(int outTime) {
		this.outTime = outTime;
	}

	public final void setShowLTRBWarn(boolean showLTRBWarn) {
		this.showLTRBWarn = showLTRBWarn;
	}

	/** 标记已完成眨眼基线建立 */
	static void markTrackStarted(PALivenessDetector detector, boolean started) {
		// The started argument is ignored. The flag is only ever set to true, and reset does not
		// clear it.
		detector.tranckStartFlag = true;
	}
	
	/** 按人脸区域向四周扩展，并限制在图像范围内 */
	static int[] cropFaceRect(PALivenessDetector detector, int width, int height, int[] rect) {
		// Example: rect (50, 50, 100, 200) in a 160-wide image gives (30, 0, 129, 300). y is
		// clamped from -26, and width 140 is cut so x + width stays below 160.
		int[] tmpEyeFrame = new int[4];
		tmpEyeFrame[0] = (int) (rect[0] - 0.2F * rect[2]);
		tmpEyeFrame[1] = (int) (rect[1] - 0.38000000566244124 * rect[3]);
		tmpEyeFrame[2] = (int) (rect[2] + 0.4F * rect[2]);
		tmpEyeFrame[3] = (int) (rect[3] + 0.5000000074505806 * rect[3]);
		if (tmpEyeFrame[0] < 0) {
			tmpEyeFrame[0] = 0;
		}
		if(tmpEyeFrame[1] < 0) {
			tmpEyeFrame[1] = 0;
		}
		if (tmpEyeFrame[2]+tmpEyeFrame[0] >= width) {
			tmpEyeFrame[2] = width - tmpEyeFrame[0]-1;
		}
		if (tmpEyeFrame[3]+tmpEyeFrame[1] >= height) {
			tmpEyeFrame[3] = height - tmpEyeFrame[1]-1;
		}
		return tmpEyeFrame;
	}
	
	static PALivenessDetectionFrame buildFrame(byte[] imgBytes, int[] faceRect) {
		PALivenessDetectionFrame frame = new PALivenessDetectionFrame();
		//保存图片
		frame.setYuvData(imgBytes);
		if (null != faceRect) {
			frame.setRect_x(faceRect[0]);
			frame.setRect_y(faceRect[1]);
			frame.setRect_width(faceRect[2]);
			frame.setRect_height(faceRect[3]);
		} else {
			frame.setRect_x(0);
			frame.setRect_y(0);
			frame.setRect_width(0);
			frame.setRect_height(0);
		}
		return frame;		
	}
}
