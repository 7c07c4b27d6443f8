/*
 * Holds the options a caller sets before launching the face detection screen, and travels inside
 * the launching Intent as a Parcelable. Field initializers give the defaults, and setters override
 * them; setTimeOut accepts only values above 15 and up to 30. writeToParcel packs each boolean
 * into one byte, with text and outTime between them, and the Parcel constructor must read them
 * back in the same order.
 */
package com.pingan.eauthsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

public class EAuthRequest implements Parcelable {
    /**
     * 是否显示倒计时，默认true
     */
    private boolean isShowCountDown = true;
    /**
     * 是否打开声音指引，默认false
     */
    private boolean isOpenSound = false;
    /**
     * 检测过程能否开启动作活体检测，默认false
     */
    private boolean isAddActive = false;
    /**
     * 是否检测嘴部区域的动作，默认false
     */
    private boolean isMouseActive = false;
    /**
     * 是否检测头部区域的动作，默认false
     */
    private boolean isHeadActive = false;
    /**
     * 播放提示文字
     */
    private String text;

    /**
     * 是否显示人脸框是否在规定范围内警告，默认false
     */
    private boolean showLTRBWarn = false;

    /**
     * 超时时间，单位s，默认15，取值范围(15-30]
     */
    private static final int MAX_TIME = 30;
    /**
     * outTime starts at MINI_TIME, so a request whose timeout is never set uses 15 seconds, even
     * though setTimeOut itself rejects 15.
     */
    private static final int MINI_TIME = 15;
    private int outTime = MINI_TIME;

    /**
     * 是否倒序检测动作，默认false
     */
    private boolean isUpsideDown = false;

    /**
     * 是否使用后置摄像头，默认false
     */
    private boolean useBackCamera = false;

    public EAuthRequest() {
    }

    /**
     * Values outside the range are dropped and the earlier value stays. For example,
     * setTimeOut(20) stores 20; a later setTimeOut(15) or setTimeOut(31) leaves it at 20.
     */
    public void setTimeOut(int outTime) {
        // 设置的值必须大于 15 且不超过 30，否则忽略
        if (outTime > MINI_TIME && outTime <= MAX_TIME) {
            this.outTime = outTime;
        }
    }

    public int getOutTime() {
        return outTime;
    }
    
    /**
     * The framework uses CREATOR to rebuild the request from the Intent extra through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable
            .Creator() {
        @Override
        public EAuthRequest[] newArray(int size) {
            return new EAuthRequest[size];
        }

        @Override
        public EAuthRequest createFromParcel(Parcel source) {
            return new EAuthRequest(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (this.isShowCountDown ? 1 : 0));
        dest.writeByte((byte) (this.isOpenSound ? 1 : 0));
        dest.writeByte((byte) (this.isAddActive ? 1 : 0));
        dest.writeByte((byte) (this.isMouseActive ? 1 : 0));
        dest.writeByte((byte) (this.isHeadActive ? 1 : 0));
        // writeString accepts a null text, and readString returns it as null.
        dest.writeString(this.text);
        dest.writeByte((byte) (this.showLTRBWarn ? 1 : 0));
        // outTime sits between the byte fields, so its position must be mirrored exactly when
        // reading.
        dest.writeInt(this.outTime);
        dest.writeByte((byte) (this.isUpsideDown ? 1 : 0));
        dest.writeByte((byte) (this.useBackCamera ? 1 : 0));
    }

    public EAuthRequest(Parcel source) {
        this.isShowCountDown = source.readByte() != 0;
        this.isOpenSound = source.readByte() != 0;
        this.isAddActive = source.readByte() != 0;
        this.isMouseActive = source.readByte() != 0;
        this.isHeadActive = source.readByte() != 0;
        this.text = source.readString();
        this.showLTRBWarn = source.readByte() != 0;
        // The value is restored directly and does not pass through setTimeOut's range check, so it
        // equals whatever the sender wrote.
        this.outTime = source.readInt();
        this.isUpsideDown = source.readByte() != 0;
        this.useBackCamera = source.readByte() != 0;
    }

    public boolean isShowCountDown() {
        return isShowCountDown;
    }

    public void setShowCountDown(boolean showCountDown) {
        isShowCountDown = showCountDown;
    }

    public boolean isOpenSound() {
        return isOpenSound;
    }

    public void setOpenSound(boolean openSound) {
        isOpenSound = openSound;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isAddActive() {
        return isAddActive;
    }

    public void setAddActive(boolean addActive) {
        isAddActive = addActive;
    }

    public boolean isMouseActive() {
        return isMouseActive;
    }

    public void setMouseActive(boolean mouseActive) {
        isMouseActive = mouseActive;
    }

    public boolean isHeadActive() {
        return isHeadActive;
    }

    public void setHeadActive(boolean headActive) {
        isHeadActive = headActive;
    }

    public void setShowLTRBWarn(boolean show) {
        showLTRBWarn = show;
    }
    public boolean getShowLTRBWarn() {
        return showLTRBWarn;
    }

    public void setUpsideDown(boolean isUpsideDown) {
        this.isUpsideDown = isUpsideDown;
    }
    public boolean getUpsideDown() {
        return isUpsideDown;
    }

    public void setUseBackCamera(boolean isuse) {
        useBackCamera = isuse;
    }
    public boolean getUseBackCamera() {
        return useBackCamera;
    }
}
