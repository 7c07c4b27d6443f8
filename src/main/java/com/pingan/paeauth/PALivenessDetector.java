/*
 * Runs face liveness detection on camera frames that a caller pushes in, reporting progress and
 * results through CallBackDetect. A single shared detector is obtained with getInstance, loads its
 * face model once in init, and starts a DetectionConsumer thread in reset; only then does
 * detectWithImage have a queue to put frames into. detectWithImage queues every second frame in a
 * bounded deque, and the consumer takes frames from it, turns them to grayscale and checks face
 * count, position, brightness, eye openness, blur and pose to keep the sharpest face. Depending on
 * the active random mode it then succeeds at once or moves on to a mouth-motion or head-motion
 * stage. A Timer-driven MyTimerTask sends a tip every second, and it shares isEnd, timer and
 * release with the consumer so that either one can end the run.
 */
package com.pingan.paeauth;

import com.pingan.paeauth.algorithm.CallFaceDetect;
import com.pingan.paeauth.bean.ImageData;
import com.pingan.paeauth.bean.PALivenessDetectionFrame;
import com.pingan.paeauth.config.PaeauthVersion;

import java.util.Timer;
import java.util.TimerTask;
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
	private DetectionConsumer callbackEmitter = null;
	/** 人脸检测对象 */
	private CallFaceDetect faceDetector = null;
	/** 是否完成眨眼基线建立 */
	boolean trackStartFlag = false;
	/**
	 * Counts every frame passed to detectWithImage, including frames that are later rejected;
	 * reset sets it back to zero, so the first frame after a reset is always dropped by the parity
	 * check.
	 */
	private long imageNum = 0;
	/**
	 * Read by the consumer loop as its stop condition and set by the consumer itself and by the
	 * timeout task.
	 */
	boolean isEnd = false;
	/** 是否需要翻转图片 */
	boolean isUpDown = false;
	/**
	 * Countdown start value that each MyTimerTask copies when it is built, so it must be set
	 * before the consumer schedules its countdown.
	 */
	int outTime;
	/** 是否提示用户左上右下的位置 */
	boolean showLTRBWarn = false;
	/**
	 * Created by the consumer, replaced when a second stage begins, and cancelled by release, by
	 * the timeout task and on every success or failure path.
	 */
	Timer timer = null;
	
	/**
	 * Static, so once one init succeeds, every later init returns 0 without loading a model again,
	 * even if the params point to a different model path.
	 */
	private static Boolean initLock = false;
	private static PALivenessDetector instance = null;
	
	/**
	 * The consumer reads this flag for each frame it takes, so a change applies from the next
	 * frame.
	 */
	public final void setIsUpsideDown(boolean u) {
		isUpDown = u;
	}
	
	/**
	 * Must come after a successful init, because faceDetector is handed to the new consumer as it
	 * is. If it is still null, the first initial_Global call in run throws, and only
	 * InterruptedException is caught there.
	 */
	public final void reset(CallBackDetect callBack) {
		detection_image_stack = new LinkedBlockingDeque<Object>(Config.DETECTION_BLOCKING_DEQUE_MAX_SIZE);
		imageNum = 0;
		callbackEmitter = new DetectionConsumer(this);
		callbackEmitter.setParams(params);
		callbackEmitter.setDetection_image_stack(detection_image_stack);
		callbackEmitter.setCallBack(callBack);
		callbackEmitter.setCallFaceDetect(faceDetector);
		// The thread busy-waits for one second before it starts the countdown and reads frames.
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
		// A new params object reaches a consumer only at the next reset, because the running
		// consumer keeps the reference it was given.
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
		// Interrupting the consumer wakes its blocking take with InterruptedException, which ends
		// run. The deque is left in place, so detectWithImage can still offer frames to it.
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
				// On a nonzero result the detector is cleared and initLock stays false, so init
				// can be called again to retry.
				int fd_result = faceDetector.init(params.getPALivenessDetectorModelPath());
				if(fd_result != 0) {
					// ERROR_INIT_FACE_DETECTOR_FAILED
					this.faceDetector = null;
					// Matches ERROR_INIT_FACE_DETECTOR_FAILED.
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
		// Synchronized on the detector, so face detection on the consumer thread and
		// detectWithImage calls on the feeding thread take turns on the same monitor.
		return faceDetect.LMS_GetFaceRect(gray, height, width);
	}

	/**
	 * 输入一帧图像数据，每两帧取一帧放入检测队列
	 * @return 0表示成功，否则为CORE_ERROR_CODE中对应的错误码
	 */
	public final synchronized int detectWithImage(byte[] image, int width, int height) {
		// Incremented before the null check, so frames sent before reset still move the parity.
		imageNum++;
		if (detection_image_stack == null) {
			// ERROR_IMAGE_STACK_IS_NULL: reset has not been called yet.
			return 1;
		}
		ImageData imageData;
		try {
			imageData = new ImageData(image, width, height);
		} catch (Exception e) {
			// ERROR_OUT_OF_MEMORY is the code returned for any failure while building the
			// ImageData.
			return 2;
		}
		try {
			// Only even counts are queued: frames 1, 3 and 5 return 0 without queuing, while
			// frames 2 and 4 are offered.
			if (imageNum % 2 != 0) {
				return 0;
			}
			// offer never blocks. When the deque already holds DETECTION_BLOCKING_DEQUE_MAX_SIZE
			// frames, the frame is dropped and 3 (WARN_IMAGE_STACK_IS_FULL) is returned.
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
		// Nothing shown sets the flag back to false, so the eye threshold is derived only in the
		// first consumer run of this instance.
		detector.trackStartFlag = true;
	}
	
	/** 按人脸区域向四周扩展，并限制在图像范围内 */
	static int[] cropFaceRect(PALivenessDetector detector, int width, int height, int[] rect) {
		int[] tmpEyeFrame = new int[4];
		// Widens the box by 20% of its width on the left, moves the top up by 38% of its height,
		// and grows the width by 40% and the height by 50%. For example, (100,120,150,200) becomes
		// (70,43,210,300); y is 43 because 120 minus slightly more than 76 is truncated toward
		// zero.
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
		// Shrinks the width so the right edge ends at width-1. For example, with x=400 and a
		// widened width of 210 in a 480-wide image, the width becomes 79.
		if (tmpEyeFrame[2]+tmpEyeFrame[0] >= width) {
			tmpEyeFrame[2] = width - tmpEyeFrame[0]-1;
		}
		if (tmpEyeFrame[3]+tmpEyeFrame[1] >= height) {
			tmpEyeFrame[3] = height - tmpEyeFrame[1]-1;
		}
		return tmpEyeFrame;
	}
	
	/**
	 * A null face box gives an all-zero rectangle, but the image bytes are still stored.
	 */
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

	/**
	 * 检查结果错误码
	 *
	 */
	public enum CORE_ERROR_CODE {
		/**
		 * Values 1 to 5 are the literal codes returned by detectWithImage and init.
		 */
		ERROR_IMAGE_STACK_IS_NULL(1),
		ERROR_OUT_OF_MEMORY(2),
		WARN_IMAGE_STACK_IS_FULL(3),
		UNKNOWN_EXCEPTION(4),
		ERROR_INIT_FACE_DETECTOR_FAILED(5),
		ERROR_INIT_LIVE_MODEL_FAILED(6),
		INTERRUPT_DETECT(7),
		INTERRUPT_ALIVE(8),
		ERROR_DESTROY(9);

		CORE_ERROR_CODE(int code) {
		}
	}

	/**
	 * 检测倒计时，每秒回调剩余时间提示，超时后结束检测
	 */
	static class MyTimerTask extends TimerTask {
		private CallBackDetect callBack;
		private int recLen;
		private PALivenessDetector owner;
		public MyTimerTask(PALivenessDetector detector, CallBackDetect callBack) {
			super();
			owner = detector;
			// Copies outTime when the task is built, so later calls to setOutTime do not affect a
			// countdown that is already scheduled.
			recLen = detector.outTime;
			this.callBack = callBack;
		}
		@Override
		public void run() {
			recLen--;
			// result is the value before the decrement, so on the first run it equals outTime and
			// DECTECT_START is sent before the tip for that number. With outTime 10, the runs
			// report 10, 9, 8 and so on.
			int result = recLen+1;
			UserTip tips = UserTip.getUserTipByID(result);
			if(result == owner.outTime){
				callBack.BackUserTips(UserTip.DECTECT_START);
			}
			// The first count for which getUserTipByID returns no tip ends detection with
			// DETECTION_TIMEOUT.
			if(tips!=null){
				callBack.BackUserTips(tips);
			} else {
				callBack.BackUserTips(UserTip.DETECTION_TIMEOUT);
				owner.timer.cancel();
				owner.isEnd = true;
				// Cancels the timer again and interrupts the consumer, which may be blocked in
				// take.
				owner.release();
			}
		}
	}

	/**
	 * 回调数据处理线程
	 *
	 */
	static final class DetectionConsumer extends Thread {
		/** 参数对象 */
		private DetectorParams params = null;
		private CallBackDetect callBack = null;
		/** 图像数据队列 */
		private BlockingDeque detection_image_stack = null;
		/** 最清晰图片 */
		private ImageData bestImage = null;
		/** 最清晰图片的运动模糊度 */
		private float bestMotionBlur = -100;
		/** 最清晰图片的计数 */
		private int bestCount = 0;
		/** 最清晰图片的人脸区域 */
		private int[] bestRect = null;
		/** 当前图片的亮度 */
		private float brightness = 0.0f;
		private int[] rect = new int[4];
		private CallFaceDetect callFaceDetect;
		private PALivenessDetector owner;


		DetectionConsumer(PALivenessDetector detector) {
			super();
			owner = detector;
			callFaceDetect = null;
		}

		public final DetectorParams getParams() {
			return params;
		}

		public final void setParams(DetectorParams params) {
			this.params = params;
		}

		public final CallBackDetect getCallBack() {
			return callBack;
		}

		public final void setCallBack(CallBackDetect callBack) {
			this.callBack = callBack;
		}

		public final CallFaceDetect getCallFaceDetect() {
			return callFaceDetect;
		}

		public final void setCallFaceDetect(CallFaceDetect callFaceDetect) {
			this.callFaceDetect = callFaceDetect;
		}

		public final BlockingDeque getDetection_image_stack() {
			return detection_image_stack;
		}

		public final void setDetection_image_stack(BlockingDeque detection_image_stack) {
			this.detection_image_stack = detection_image_stack;
		}

		@Override
		public synchronized final void run() {
			try {
				this.callFaceDetect.initial_Global();
				bestMotionBlur = -100;

				// 当前检测阶段：0眨眼，1唇动，2摇头
				int startIndex = 0;
				// 检测结果
				PALivenessDetectionFrame result = null;

				// 提示间隔
				int noDetectedCount = 0;

				// 模糊
				int blurCount = 0;

				// 光线过暗或过亮次数
				int toodarkCount = 0;

				float currentMotionBlur = 0f;

				// 唇动、摇头是否刚开始
				boolean mouthStartFlag = true, headStartFlag = true;

				// 前1s内累计的睁眼特征，用于计算睁眼阈值
				int eye_frame_num = 0;
				// 0.2 is the fallback threshold when no eye samples were gathered.
				float eyeblurch = 0, open_eye_threshold = 0.2f;

				float[] Eyenumber = new float[1];
				Eyenumber[0] = 0;
				float[] faceRect = new float[3];
				rect[0] = 0;
				rect[1] = 0;
				rect[2] = 0;
				rect[3] = 0;

				// 只给用户1s准备时间
				long start = System.currentTimeMillis();
				// Busy-waits for one second, giving the user time to get ready before the
				// countdown starts.
				while ((System.currentTimeMillis() - start) < 1 * 1000) {

				}
				start = System.currentTimeMillis();

				// 活体检测超时计时
				owner.isEnd = false;
				owner.timer = new Timer();
				// 启动倒计时，每秒回调一次提示
				owner.timer.schedule(new MyTimerTask(owner, callBack), 1000, 1000);
				while (!owner.isEnd) {
					switch (startIndex) {
					case 0: {
						// 眨眼检测
						ImageData imageData = (ImageData) detection_image_stack.take(); // 注意：如果没取到，会在这里卡着
						int width = imageData.getWidth();
						int height = imageData.getHeight();
						float[] faceRGB = new float[width * height];
						BitmapUtil.yuv2gray(faceRGB, imageData.getImage(), width, height);
						if (owner.isUpDown) {
							BitmapUtil.upsideDown(faceRGB, width, height);
						}
						int[] detectFaceRect = owner.detectFaceRect(callFaceDetect, faceRGB, height, width);

						// The last two entries come from the sum and difference of the detector's
						// fourth and fifth values. For example, 200 and 160 give 180 and 20.
						int[] fd_results = new int[] { detectFaceRect[0], // 人脸个数
								detectFaceRect[1], // 人脸x
								detectFaceRect[2], // 人脸y
								(detectFaceRect[3] + detectFaceRect[4]) / 2, // 人脸半径
								(detectFaceRect[3] - detectFaceRect[4]) / 2, // 人脸旋转角度
						};

						// Codes -1 and -2 drop the frame without any tip.
						if (fd_results[0] == -1 || fd_results[0] == -2) {
							System.out.println((String) null);
							continue;
						}
						if (fd_results[0] == 0 || fd_results[0] == -3) {
							// 没有检测到人脸
							noDetectedCount++;
							// The no-face tip is sent only on every TIPS_SHOW_GAP-th miss, which
							// keeps tips from arriving on every frame.
							if (noDetectedCount % Config.TIPS_SHOW_GAP == 0) {
								callBack.BackUserTips(UserTip.NO_FACE);
							}
							continue;
						}
						if (fd_results[0] > 1) {
							// 有多个人脸
							callBack.BackUserTips(UserTip.MUTII_FACE);
							continue;
						}

						// 检测到人脸
						callBack.BackUserTips(UserTip.HAS_FACE);

						// 按480x640的图像尺寸判断人脸位置
						float right = 480 - fd_results[1] - fd_results[3];
						float top = fd_results[2];
						float width1 = fd_results[3];
						float height1 = fd_results[4];

						// 检测人脸半径是否太大
						if (width1 / 480.0 > 0.4) {
							callBack.BackUserTips(UserTip.TOO_NEAR);
							continue;
						}
						// 人脸太靠左
						if (right - width1 * 0.5f < 0) {
							if (owner.showLTRBWarn) {
								callBack.BackUserTips(UserTip.TOO_LEFT);
							} else {
								callBack.BackUserTips(UserTip.NO_FACE);
							}
							continue;
						}
						// 人脸太靠右
						if (right + width1 + width1 * 0.5f > 480.0f) {
							if (owner.showLTRBWarn) {
								callBack.BackUserTips(UserTip.TOO_RIGHT);
							} else {
								callBack.BackUserTips(UserTip.NO_FACE);
							}
							continue;
						}
						// 人脸太靠下
						if (top + height1 + height1 * 0.5f > 640.0f) {
							if (owner.showLTRBWarn) {
								callBack.BackUserTips(UserTip.TOO_DOWN);
							} else {
								callBack.BackUserTips(UserTip.NO_FACE);
							}
							continue;
						}
						// 人脸太靠上
						if (top - height1 * 0.5f < 0) {
							if (owner.showLTRBWarn) {
								callBack.BackUserTips(UserTip.TOO_UP);
							} else {
								callBack.BackUserTips(UserTip.NO_FACE);
							}
							continue;
						}
						float tempBrightness = callFaceDetect.Brightness(faceRGB, height, width, fd_results[1],
								fd_results[2], fd_results[3], fd_results[4]);
						// Accepts brightness from 55 to 200 inclusive, and only an accepted value
						// updates the brightness field.
						if (!(tempBrightness >= 55.0f && tempBrightness <= 200.0f)) {
							toodarkCount++;
							if (toodarkCount % Config.TIPS_SHOW_GAP == 0) {
								if (tempBrightness < 55.0f) {
									callBack.BackUserTips(UserTip.TOO_DARK);
								} else {
									callBack.BackUserTips(UserTip.TOO_LIGHT);
								}
							}
							continue;
						} else {
							brightness = tempBrightness;
						}
						// 前1s累计眼睛张开程度
						if ((System.currentTimeMillis() - start) <= 1 * 1000) {
							callFaceDetect.EyesActiveDetector(0.1f, Eyenumber);

							eye_frame_num++;
							eyeblurch += Eyenumber[0];
							continue;
						}
						// 过滤掉模糊的照片
						currentMotionBlur = callFaceDetect.getMotionBlurness(faceRGB, height, width, fd_results[1],
								fd_results[2], fd_results[3], fd_results[4]);
						// Written as a negation, so a NaN blurness is also rejected.
						if (!(currentMotionBlur >= 0.1f)) {
							blurCount++;
							if (blurCount % Config.TIPS_SHOW_GAP == 0) {
								callBack.BackUserTips(UserTip.TOO_BLUR);
							}
							continue;
						}
						// 根据前1s的睁眼特征确定睁眼阈值
						if (!owner.trackStartFlag) {
							if (eye_frame_num > 0) {
								// Sets the threshold to 80% of the mean openness. For example, a
								// sum of 3.0 over 10 frames gives a mean of 0.3 and a threshold of
								// 0.24.
								open_eye_threshold = eyeblurch / eye_frame_num * 0.8f;
							} else {
								open_eye_threshold = 0.2f;
							}
							PALivenessDetector.markTrackStarted(owner, true);
						}
						callFaceDetect.EyesActiveDetector(0.1f, Eyenumber);
						// 眼睛未睁开时跳过该帧
						if (Eyenumber[0] < open_eye_threshold) {
							// Frames with eyes less open than the threshold are skipped.
							continue;
						}
						// 姿态检测，获取yaw、pitch、roll
						// A pose error skips the frame.
						int[] pose_results = callFaceDetect.Get_Pose_Detect(faceRect);
						if (pose_results[0] != 0) {
							System.out.println("call Get_Pose_Detect error: " + pose_results[0]);
							continue;
						}

						// Pose values arrive as integers scaled by 100; pitch is then shifted by
						// 8, and all three must lie within ±15.
						float roll = pose_results[3] / 100.0f;
						float yaw = pose_results[1] / 100.0f;
						float pitch = pose_results[2] / 100.0f - 8.0f;

						if (roll > 15.0f || roll < -15.0f
								|| yaw > 15.0f || yaw < -15.0f
								|| pitch > 15.0f || pitch < -15.0f) {
							continue;
						}

						int tmpEyeFrame[] = new int[4];
						tmpEyeFrame[0] = fd_results[1];
						tmpEyeFrame[1] = fd_results[2];
						tmpEyeFrame[2] = fd_results[3];
						tmpEyeFrame[3] = fd_results[4];
						// bestCount counts how often the best frame was replaced, not how many
						// frames passed the checks, so the next step needs BEST_IMAGE_COUNT_LIMIT
						// improvements in blurness.
						if (bestImage == null) {
							bestImage = imageData;
							bestCount++;
							bestRect = PALivenessDetector.cropFaceRect(owner, width, height, tmpEyeFrame);
							bestMotionBlur = currentMotionBlur;
						} else {
							if (currentMotionBlur > bestMotionBlur) {
								bestMotionBlur = currentMotionBlur;
								bestImage = imageData;
								bestCount++;
								bestRect = PALivenessDetector.cropFaceRect(owner, width, height, tmpEyeFrame);
							}
						}

						// bestCount >= limitCount表示得到bestCount个最清晰的人脸图片才进行下一步判断
						if (bestCount >= Config.BEST_IMAGE_COUNT_LIMIT) {
							assert null != bestImage;
							assert null != bestRect;

							// The image and face box come from the best frame, but the eye ratio
							// and pose come from the current frame.
							result = PALivenessDetector.buildFrame(bestImage.getImage(), bestRect);
							result.setBrightness(brightness);
							result.setEye_hwratio(Eyenumber[0]);
							result.setMotionblurness(bestMotionBlur);
							result.setYaw(yaw);
							result.setPitch(pitch);
							result.setRotate(roll);
							int activeRandomMode = params.getPALivenessDetectorActiveRandomMode();
							// Mode 0 succeeds after this stage alone. Mode 1 always goes to the
							// mouth stage, and mode 2 picks stage 1 or 2 at random, since the
							// random value times 2, truncated, is 0 or 1.
							if (activeRandomMode == 0) {
								owner.timer.cancel();
								callBack.onDetectionSuccessResult(result, UserTip.DETECTION_SUCCESS);
								owner.isEnd = true;
								Thread.currentThread().interrupt();
							} else {
								if (activeRandomMode == 1) {
									startIndex = 1;
								} else if (activeRandomMode == 2) {
									startIndex = (int) (Math.random() * 2) + 1;
								}
								owner.timer.cancel();
								owner.timer = null;
								owner.timer = new Timer();
								// With no delay the first tick sees result == outTime, so
								// DECTECT_START is sent again and the countdown starts over for
								// the new stage.
								owner.timer.schedule(new MyTimerTask(owner, callBack), 0, 1000);
							}
						}
						// Leaves only the switch; the while loop goes on until isEnd is set.
						break;
					}
					case 1: {
						// 唇动
						if (mouthStartFlag) {
							// Called once when this stage starts, before it tracks its first
							// frame.
							callFaceDetect.initial_Global();
							mouthStartFlag = false;
							callBack.BackUserTips(UserTip.DECTECT_MOUTH_START);
						}
						ImageData imageData1 = (ImageData) detection_image_stack.take();

						int width1 = imageData1.getWidth();
						int height1 = imageData1.getHeight();

						float[] faceRGB1 = new float[width1 * height1];
						BitmapUtil.yuv2gray(faceRGB1, imageData1.getImage(), width1, height1);
						if (owner.isUpDown) {
							BitmapUtil.upsideDown(faceRGB1, width1, height1);
						}
						// 唇动检测
						int mouth_results[];
						if ((mouth_results = callFaceDetect.LMS_TrackFaceRect(faceRGB1, height1, width1))[0] == 1) {
							float[] mouthfeature = new float[1];
							// The feature is seeded with 3.0 before the detector call overwrites
							// it.
							mouthfeature[0] = 3.0f;
							int mouthResult = callFaceDetect.MouthActiveDetector(0.15f, mouthfeature);
							// result is always set here, because this stage is reached only after
							// the first stage has built the frame.
							result.setMouth_motion(mouthfeature[0]);
							if (mouthResult == 1) {
								// 活体检测通过
								owner.timer.cancel();
								callBack.onDetectionSuccessResult(result, UserTip.DETECTION_SUCCESS);
								owner.isEnd = true;
								Thread.currentThread().interrupt();// 结束线程
								break;
							}

						}

						// 检查唇动失败原因
						int ret = callFaceDetect.VelocityEstimate(mouth_results[1], mouth_results[2], mouth_results[3],
								mouth_results[4], 0, 0, 0, 0, 200, 0);
						if (ret != 0) {
							// 人脸速度估算出错，攻击不通过
							callBack.BackUserTips(UserTip.DETECTION_FAILED_DISCONTINUITYATTACK);
							owner.timer.cancel();
							owner.isEnd = true;
							Thread.currentThread().interrupt();
							break;
						}
						// A return of 1 also ends detection with the same failure tip.
						ret = callFaceDetect.NoncontinuityAttack(mouth_results[0]);
						if (ret == 1) {
							callBack.BackUserTips(UserTip.DETECTION_FAILED_DISCONTINUITYATTACK);
							owner.timer.cancel();
							owner.isEnd = true;
							Thread.currentThread().interrupt();// 结束线程
						}
						break;
					}
					case 2: {
						// 摇头
						if (headStartFlag) {
							callFaceDetect.initial_Global();
							headStartFlag = false;
							callBack.BackUserTips(UserTip.DECTECT_HEAD_START);
						}
						ImageData imageData2 = (ImageData) detection_image_stack.take();
						int width2 = imageData2.getWidth();
						int height2 = imageData2.getHeight();
						float[] faceRGB2 = new float[width2 * height2];
						BitmapUtil.yuv2gray(faceRGB2, imageData2.getImage(), width2, height2);
						if (owner.isUpDown) {
							BitmapUtil.upsideDown(faceRGB2, width2, height2);
						}
						int[] head_results = callFaceDetect.LMS_TrackFaceRect(faceRGB2, height2, width2);
						// 姿态检测，获取yaw、pitch、roll
						int[] pose_results = callFaceDetect.Get_Pose_Detect(faceRect);
						if (pose_results[0] != 0) {
							System.out.println("call Get_Pose_Detect error: " + pose_results[0]);
							// A pose error skips the frame before the head or velocity checks run.
							continue;
						}

						float roll = pose_results[3] / 100.0f;
						float yaw = pose_results[1] / 100.0f;
						float pitch = pose_results[2] / 100.0f - 8.0f;

						if (head_results[0] == 1) {
							// 摇头检测
							int reHead = callFaceDetect.HeadActiveDetector(yaw, roll, pitch);
							result.setHead_motion(reHead);
							// A head check passes on 0, whereas the mouth check passes on 1.
							if (reHead == 0) {
								// 活体检测通过
								owner.timer.cancel();
								callBack.onDetectionSuccessResult(result, UserTip.DETECTION_SUCCESS);
								owner.isEnd = true;
								Thread.currentThread().interrupt();// 结束线程
								break;
							}
						}

						int ret = callFaceDetect.VelocityEstimate(head_results[1], head_results[2], head_results[3],
								head_results[4], 0, 0, 0, 0, 200, 0);
						if (ret != 0) {
							// 人脸速度估算出错，攻击不通过
							callBack.BackUserTips(UserTip.DETECTION_FAILED_DISCONTINUITYATTACK);
							owner.timer.cancel();
							owner.isEnd = true;
							Thread.currentThread().interrupt();
							break;
						}
						ret = callFaceDetect.NoncontinuityAttack(head_results[0]);
						if (ret == 1) {
							callBack.BackUserTips(UserTip.DETECTION_FAILED_DISCONTINUITYATTACK);
							owner.timer.cancel();
							owner.isEnd = true;
							Thread.currentThread().interrupt();
						}
						break;
					}
					}

				}

			} catch (InterruptedException e) { // 当取出图片的时候会被主线程给中断掉
				e.printStackTrace();
			}
		}
	}
}
