/*
 * Runs one liveness check as a screen. onCreate reads the EAuthRequest and builds the layout. It
 * also sets up CameraCtrl and the shared PALivenessDetector. surfaceCreated opens the camera,
 * resets the detector and starts preview, and from then on every preview frame goes to
 * detectWithImage. The detector answers through callBack, whose handlers move to the UI thread to
 * show tips or end the screen. end packs the outcome into an EAuthResponse and finishes, and
 * onDestroy closes the camera, releases the detector and frees the tone generator.
 */
package com.pingan.eauthsdk.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.eauthsdk.api.EAuthApi;
import com.pingan.eauthsdk.api.EAuthFaceInfo;
import com.pingan.eauthsdk.api.EAuthRequest;
import com.pingan.eauthsdk.api.EAuthResponse;
import com.pingan.eauthsdk.api.EAuthResponseType;
import com.pingan.eauthsdk.api.PafaceConfig;
import com.pingan.eauthsdk.ctrl.CameraCtrl;
import com.pingan.paeauth.BitmapUtil;
import com.pingan.paeauth.CallBackDetect;
import com.pingan.paeauth.DetectorParams;
import com.pingan.paeauth.PALivenessDetector;
import com.pingan.paeauth.UserTip;
import com.pingan.paeauth.bean.PALivenessDetectionFrame;
import com.pingan.paeauth.config.Path;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 活体检测界面：打开相机，把预览帧交给 PALivenessDetector，显示提示与倒计时，
 * 结束时以 EAuthResponse 返回结果。
 */
public class EAuthActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** 倒计时提示的 id 为剩余秒数，最多 30 */
    private static final int MAX_COUNT_DOWN = 30;

    private EAuthRequest request;
    /** 包内可见：测试经它取得相机 */
    CameraCtrl cameraCtrl;
    private PALivenessDetector detector;
    private TextView tipView;
    private TextView countDownView;
    private ToneGenerator toneGenerator;
    /** 相机预览尺寸（横屏），第一帧时读取 */
    private Camera.Size previewSize;

    /**
     * Both handlers post their work with runOnUiThread, which runs it at once on the main thread
     * and queues it from any other thread, so views and finish are only touched on the main
     * thread.
     */
    private final CallBackDetect callBack = new CallBackDetect() {
        @Override
        public void onDetectionSuccessResult(PALivenessDetectionFrame result, UserTip error) {
            // The face bitmap is built here on the calling thread, so the posted runnable only has
            // to end the screen.
            final EAuthFaceInfo faceInfo = toFaceInfo(result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    end(EAuthResponseType.SUCCESS, faceInfo);
                }
            });
        }

        @Override
        public String BackUserTips(final UserTip error) {
            // The text is worked out here so the detector gets it back at once, while the view
            // update runs later on the UI thread.
            final String text = tipText(error);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTip(error, text);
                }
            });
            return text;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = getIntent().getParcelableExtra(EAuthApi.EAUTH_REQUEST_PARCELABLE);
        if (request == null) {
            request = new EAuthRequest();
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        layout.addView(surfaceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        tipView = new TextView(this);
        layout.addView(tipView);
        countDownView = new TextView(this);
        countDownView.setVisibility(request.isShowCountDown() ? View.VISIBLE : View.GONE);
        layout.addView(countDownView);
        if (request.getText() != null) {
            TextView textView = new TextView(this);
            textView.setText(request.getText());
            layout.addView(textView);
        }
        setContentView(layout);

        cameraCtrl = new CameraCtrl();
        cameraCtrl.setBackCamera(request.getUseBackCamera());
        cameraCtrl.setIsUpsideDown(request.getUpsideDown());

        DetectorParams params = new DetectorParams();
        params.setPALivenessDetectorModelPath(getFilesDir().getAbsolutePath());
        // 0 只做静默检测；1 唇动；2 唇动或摇头随机其一（检测器唯一带摇头的模式）
        int mode = 0;
        if (request.isAddActive()) {
            // With the action stage on: mouth set and head not set gives 1; mouth and head both
            // set, or mouth not set, gives 2.
            mode = request.isMouseActive() && !request.isHeadActive() ? 1 : 2;
        }
        params.setPALivenessDetectorActiveRandomMode(mode);
        detector = PALivenessDetector.getInstance(params);
        detector.setOutTime(request.getOutTime());
        detector.setShowLTRBWarn(request.getShowLTRBWarn());
        detector.setIsUpsideDown(request.getUpsideDown());
        // The detector test gets a nonzero code from detectWithImage between init and reset, so
        // frames only count after the reset in surfaceCreated.
        detector.init(callBack);

        if (request.isOpenSound()) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera must be open and configured before the holder is attached. The detector is
        // reset before startPreview so it is ready for the first frame.
        cameraCtrl.openCamera();
        cameraCtrl.setParameters();
        cameraCtrl.setPreviewDisplay(holder);
        detector.reset(callBack);
        cameraCtrl.startPreview(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Read from the camera only on the first frame and then cached. toFaceInfo uses the same
        // cached size to rebuild the gray image.
        if (previewSize == null) {
            previewSize = camera.getParameters().getPreviewSize();
        }
        // 横屏预览帧按竖屏图像（宽为预览高）检测
        detector.detectWithImage(data, previewSize.height, previewSize.width);
    }

    @Override
    public void onBackPressed() {
        // Leaving by back still returns RESULT_OK, with type SELF_QUIT and no face info.
        end(EAuthResponseType.SELF_QUIT, null);
    }

    @Override
    protected void onDestroy() {
        cameraCtrl.closeCamera();
        detector.release();
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        super.onDestroy();
    }

    /**
     * The COUNT_DOWN tips have no case and fall to the default, which shows the id, so
     * COUNT_DOWN_15 shows "15", the text the tests wait for.
     */
    private static String tipText(UserTip tip) {
        switch (tip) {
            case NO_FACE: return "未检测到人脸";
            case MUTII_FACE: return "检测到多个人脸";
            case HAS_FACE: return "检测到人脸";
            case TOO_NEAR: return "人脸太近";
            case TOO_LEFT: return "人脸太靠左";
            case TOO_RIGHT: return "人脸太靠右";
            case TOO_UP: return "人脸太靠上";
            case TOO_DOWN: return "人脸太靠下";
            case TOO_DARK: return "光线过暗";
            case TOO_LIGHT: return "光线过亮";
            case TOO_BLUR: return "图像模糊";
            case DECTECT_START: return "开始检测";
            case DECTECT_MOUTH_START: return "请张嘴";
            case DECTECT_HEAD_START: return "请摇头";
            case DETECTION_SUCCESS: return "活体检测通过";
            case DETECTION_FAILED_DISCONTINUITYATTACK: return "视频不连续";
            case DETECTION_TIMEOUT: return "检测超时";
            default: return String.valueOf(tip.getId());
        }
    }

    private void showTip(UserTip tip, String text) {
        // The two failure tips end the screen before any id check. Ids up to MAX_COUNT_DOWN are
        // countdown seconds and go to the countdown view silently. Every other tip goes to the tip
        // view and beeps for 100 ms only when its text differs from what is shown, so a tip
        // repeated on every frame beeps once. Example: DECTECT_START (112) sets the tip and beeps,
        // while COUNT_DOWN_15 only sets the countdown to "15".
        if (tip == UserTip.DETECTION_TIMEOUT) {
            end(EAuthResponseType.DETECT_TIMEOUT, null);
        } else if (tip == UserTip.DETECTION_FAILED_DISCONTINUITYATTACK) {
            end(EAuthResponseType.NON_CONTINUITY_ATTACK, null);
        } else if (tip.getId() <= MAX_COUNT_DOWN) {
            countDownView.setText(text);
        } else if (!text.contentEquals(tipView.getText())) {
            tipView.setText(text);
            if (toneGenerator != null) {
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
            }
        }
    }

    /** 成功帧的竖屏灰度图按人脸区域裁剪为位图，连同各项特征填入 EAuthFaceInfo */
    private EAuthFaceInfo toFaceInfo(PALivenessDetectionFrame frame) {
        // The gray image is portrait, so width and height swap: a 640 x 480 preview gives a 480 x
        // 640 buffer of 307200 floats.
        int width = previewSize.height;
        int height = previewSize.width;
        float[] gray = new float[width * height];
        BitmapUtil.yuv2gray(gray, frame.getYuvData(), width, height);
        // Flipped under the same request flag that onCreate gives the detector, so the gray image
        // follows the detector's upside-down setting.
        if (request.getUpsideDown()) {
            BitmapUtil.upsideDown(gray, width, height);
        }
        int w = frame.getRect_width();
        int h = frame.getRect_height();
        int[] pixels = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                // Row-major crop with stride width. For a rect at (170, 214) in a 480-wide image,
                // the first pixel is gray[214 * 480 + 170] = gray[102890]. The float is truncated
                // and copied to all three channels.
                int value = (int) gray[(frame.getRect_y() + row) * width + frame.getRect_x() + col];
                pixels[row * w + col] = Color.rgb(value, value, value);
            }
        }
        // The bitmap is the size of the rect, not of the frame, and Color.rgb makes every pixel
        // opaque.
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        if (PafaceConfig.sDebugBitmap) {
            saveDebugBitmap(bitmap);
        }

        EAuthFaceInfo faceInfo = new EAuthFaceInfo();
        faceInfo.setBitmapImage(bitmap);
        faceInfo.setRect_x(frame.getRect_x());
        faceInfo.setRect_y(frame.getRect_y());
        faceInfo.setRect_w(w);
        faceInfo.setRect_h(h);
        faceInfo.setYaw(frame.getYaw());
        faceInfo.setPitch(frame.getPitch());
        faceInfo.setRotate(frame.getRotate());
        faceInfo.setBrightness(frame.getBrightness());
        faceInfo.setMotion_blurness(frame.getMotionblurness());
        faceInfo.setEye_hwratio(frame.getEye_hwratio());
        faceInfo.setMouth_motion(frame.getMouth_motion());
        faceInfo.setHead_motion(frame.getHead_motion());
        return faceInfo;
    }

    private static void saveDebugBitmap(Bitmap bitmap) {
        File dir = new File(Path.DEBUG_UPLOAD_BITMAP_PATH);
        dir.mkdirs();
        // Each debug image gets a new file named by the current milliseconds, saved as JPEG at
        // quality 90. An IOException is only printed, so a failed write never stops the result.
        try (FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + ".jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 每种结束都以 RESULT_OK 返回 EAuthResponse；已结束时忽略后来的结果 */
    private void end(EAuthResponseType type, EAuthFaceInfo faceInfo) {
        // A second ending, such as a timeout, success or back press arriving after finish(), is
        // dropped and the first result stays.
        if (isFinishing()) {
            return;
        }
        EAuthResponse response = new EAuthResponse();
        response.setType(type);
        response.setFaceInfo(faceInfo);
        // Every outcome, failures included, uses RESULT_OK; callers tell outcomes apart only by
        // the response type.
        setResult(RESULT_OK, new Intent().putExtra(EAuthApi.EAUTH_RESPONSE_PARCELABLE, response));
        finish();
    }
}
