/*
 * A plain data carrier filled by the detector when a check succeeds. EAuthActivity.toFaceInfo
 * copies every field into an EAuthFaceInfo and uses the rect and YUV data to cut the face bitmap.
 */
package com.pingan.paeauth.bean;

/**
 * 检测成功的帧：YUV 数据、人脸区域（竖屏灰度图坐标）及各项检测特征。
 */
public class PALivenessDetectionFrame {
    /**
     * The detector test expects these bytes to equal the frame that passed. toFaceInfo converts
     * them to gray at the preview's portrait size.
     */
    private byte[] yuvData;
    /**
     * The rect is wider than the face: a face drawn at (190, 260, 100, 120) comes back as (170,
     * 214, 140, 180). That adds 20 on each side, 46 above and 14 below.
     */
    private int rect_x;
    private int rect_y;
    private int rect_width;
    private int rect_height;
    /**
     * The test expects 150 for a box whose columns alternate 100 and 200, the mean of the two.
     */
    private float brightness;
    private float eye_hwratio;
    private float motionblurness;
    private float yaw;
    private float pitch;
    private float rotate;
    private float mouth_motion;
    private float head_motion;

    public byte[] getYuvData() {
        return yuvData;
    }

    public void setYuvData(byte[] yuvData) {
        this.yuvData = yuvData;
    }

    public int getRect_x() {
        return rect_x;
    }

    public void setRect_x(int rect_x) {
        this.rect_x = rect_x;
    }

    public int getRect_y() {
        return rect_y;
    }

    public void setRect_y(int rect_y) {
        this.rect_y = rect_y;
    }

    public int getRect_width() {
        return rect_width;
    }

    public void setRect_width(int rect_width) {
        this.rect_width = rect_width;
    }

    public int getRect_height() {
        return rect_height;
    }

    public void setRect_height(int rect_height) {
        this.rect_height = rect_height;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getEye_hwratio() {
        return eye_hwratio;
    }

    public void setEye_hwratio(float eye_hwratio) {
        this.eye_hwratio = eye_hwratio;
    }

    public float getMotionblurness() {
        return motionblurness;
    }

    public void setMotionblurness(float motionblurness) {
        this.motionblurness = motionblurness;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public float getMouth_motion() {
        return mouth_motion;
    }

    public void setMouth_motion(float mouth_motion) {
        this.mouth_motion = mouth_motion;
    }

    public float getHead_motion() {
        return head_motion;
    }

    public void setHead_motion(float head_motion) {
        this.head_motion = head_motion;
    }
}
