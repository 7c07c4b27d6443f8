/*
 * Carries one face frame's image together with its bounding box, pose angles, and brightness,
 * blur, eye and motion scores as a Parcelable, so it can travel in an Intent or inside another
 * parcel. EAuthResponse nests it through writeParcelable. Producer code fills an instance through
 * the no-argument constructor and the setters. writeToParcel and the Parcel constructor must keep
 * exactly the same field order, because a Parcel stores values by position only; CREATOR rebuilds
 * instances through that constructor.
 */
package com.pingan.eauthsdk.api;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Face info object which can transmit in inter-process.
 */
public class EAuthFaceInfo implements Parcelable {
    /**
     * 活体图像
     */
    private Bitmap bitmapImage;

    /**
     * 人脸区域的矩形框左上角坐标x
     */
    private int rect_x;

    /**
     * 人脸区域的矩形框左上角坐标y
     */
    private int rect_y;

    /**
     * 人脸区域的矩形框长度
     */
    private int rect_w;

    /**
     * 人脸区域的矩形框高度
     */
    private int rect_h;

    /**
     * 左右旋转角度
     */
    private float yaw;

    /**
     * 上下旋转角度
     */
    private float pitch;

    /**
     * 平面旋转角度
     */
    private float rotate;

    /**
     * 亮度
     */
    private float brightness;

    /**
     * 人脸清晰度
     */
    private float motion_blurness;

    /**
     * 眼睛纵横比
     */
    private float eye_hwratio;

    /**
     * 张嘴区域的运动
     */
    private float mouth_motion;

    /**
     * 头部区域的运动
     */
    private float head_motion;

    /**
     * Android finds this public static field named CREATOR when unmarshalling; createFromParcel
     * delegates to the Parcel constructor, so that constructor and writeToParcel must agree on the
     * layout.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public EAuthFaceInfo[] newArray(int size) {
            // Used for typed array unmarshalling; for example, a size of 3 yields an array of
            // three null slots for the framework to fill.
            return new EAuthFaceInfo[size];
        }

        @Override
        public EAuthFaceInfo createFromParcel(Parcel source) {
            return new EAuthFaceInfo(source);
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares no special contents, such as file descriptors, for this parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The bitmap goes first through writeParcelable, which writes a null marker when the
        // bitmap is null; readParcelable then restores null.
        dest.writeParcelable(bitmapImage, flags);
        // The four rectangle ints follow in x, y, w, h order, and the constructor reads them back
        // in the same order.
        dest.writeInt(rect_x);
        dest.writeInt(rect_y);
        dest.writeInt(rect_w);
        dest.writeInt(rect_h);
        // The nine floats come next: yaw, pitch, rotate, brightness, blur, eye ratio, mouth motion
        // and head motion. A new field must be appended here and at the matching position in the
        // constructor.
        dest.writeFloat(yaw);
        dest.writeFloat(pitch);
        dest.writeFloat(rotate);
        dest.writeFloat(brightness);
        dest.writeFloat(motion_blurness);
        dest.writeFloat(eye_hwratio);
        dest.writeFloat(mouth_motion);
        dest.writeFloat(head_motion);
    }

    public EAuthFaceInfo(Parcel source) {
        // Bitmap's class loader is passed so that the framework can resolve the stored class name
        // while unmarshalling.
        bitmapImage = source.readParcelable(Bitmap.class.getClassLoader());
        // Each read mirrors writeToParcel step by step. Swapping two int reads would silently put,
        // for example, rect_y into rect_x, because no field names are stored.
        rect_x = source.readInt();
        rect_y = source.readInt();
        rect_w = source.readInt();
        rect_h = source.readInt();
        yaw = source.readFloat();
        pitch = source.readFloat();
        rotate = source.readFloat();
        brightness = source.readFloat();
        motion_blurness = source.readFloat();
        eye_hwratio = source.readFloat();
        mouth_motion = source.readFloat();
        head_motion = source.readFloat();
    }

    /**
     * Numeric fields start at 0 and the bitmap starts null until setters run.
     */
    public EAuthFaceInfo() {
    }

    /**
     * Gets bitmap image
     *
     * @return bitmap
     */
    public Bitmap getBitmapImage() {
        // Returns the stored reference itself, so changes to the returned Bitmap affect this
        // object.
        return bitmapImage;
    }

    /**
     * Sets bitmap image
     *
     * @param bitmapImage bitmap value
     */
    public void setBitmapImage(Bitmap bitmapImage) {
        this.bitmapImage = bitmapImage;
    }

    /**
     * 人脸区域的矩形框左上角坐标x
     */
    public int getRect_x() {
        return rect_x;
    }

    /**
     * 人脸区域的矩形框左上角坐标x
     */
    public void setRect_x(int rect_x) {
        this.rect_x = rect_x;
    }

    /**
     * 人脸区域的矩形框左上角坐标y
     */
    public int getRect_y() {
        return rect_y;
    }

    /**
     * 人脸区域的矩形框左上角坐标y
     */
    public void setRect_y(int rect_y) {
        this.rect_y = rect_y;
    }

    /**
     * 人脸区域的矩形框长度
     */
    public int getRect_w() {
        return rect_w;
    }

    /**
     * 人脸区域的矩形框长度
     */
    public void setRect_w(int rect_w) {
        this.rect_w = rect_w;
    }

    /**
     * 人脸区域的矩形框高度
     */
    public int getRect_h() {
        return rect_h;
    }

    /**
     * 人脸区域的矩形框高度
     */
    public void setRect_h(int rect_h) {
        this.rect_h = rect_h;
    }

    /**
     * 左右旋转角度
     */
    public float getYaw() {
        return yaw;
    }

    /**
     * 左右旋转角度
     */
    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    /**
     * 上下旋转角度
     */
    public float getPitch() {
        return pitch;
    }

    /**
     * 上下旋转角度
     */
    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    /**
     * 人脸清晰度
     */
    public float getMotion_blurness() {
        return motion_blurness;
    }

    /**
     * 人脸清晰度
     */
    public void setMotion_blurness(float motion_blurness) {
        this.motion_blurness = motion_blurness;
    }

    /**
     * 眼睛纵横比
     */
    public float getEye_hwratio() {
        return eye_hwratio;
    }

    /**
     * 眼睛纵横比
     */
    public void setEye_hwratio(float eye_hwratio) {
        this.eye_hwratio = eye_hwratio;
    }

    /**
     * 亮度
     */
    public float getBrightness() {
        return brightness;
    }

    /**
     * 亮度
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    /**
     * 平面旋转角度
     */
    public float getRotate() {
        return rotate;
    }

    /**
     * 平面旋转角度
     */
    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    /**
     * 张嘴区域的运动
     */
    public float getMouth_motion() {
        return mouth_motion;
    }

    /**
     * 张嘴区域的运动
     */
    public void setMouth_motion(float mouth_motion) {
        this.mouth_motion = mouth_motion;
    }

    /**
     * 头部区域的运动
     */
    public float getHead_motion() {
        // No setter in this class checks ranges, and any value set here is parcelled as it is.
        return head_motion;
    }

    /**
     * 头部区域的运动
     */
    public void setHead_motion(float head_motion) {
        this.head_motion = head_motion;
    }

}
