/*
 * Carries the detection outcome back to the caller as a Parcelable, pairing an EAuthResponseType
 * with optional face data. The type is stored as its enum ordinal and restored by indexing
 * values(), so the decoded meaning depends on the order of the enum constants.
 */
package com.pingan.eauthsdk.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 人脸识别流程响应类.
 * <p>做为调起 Activity 回调中返回参数使用。</p>
 */
public class EAuthResponse implements Parcelable {
    private EAuthResponseType type;
    private EAuthFaceInfo faceInfo;

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public EAuthResponse[] newArray(int size) {
            return new EAuthResponse[size];
        }

        @Override
        public EAuthResponse createFromParcel(Parcel source) {
            return new EAuthResponse(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The outcome is encoded by ordinal: SUCCESS writes 0 and SELF_QUIT writes 3, and the
        // reader maps the number back through values()[n].
        dest.writeInt(this.type.ordinal());
        dest.writeParcelable(this.faceInfo, flags);
    }

    public EAuthResponse(Parcel source) {
        this.type = EAuthResponseType.values()[source.readInt()];
        // faceInfo may be null; writeParcelable and readParcelable carry the null through.
        this.faceInfo = source.readParcelable(EAuthFaceInfo.class.getClassLoader());
    }

    public EAuthResponse() {
    }

    public EAuthResponseType getType() {
        return type;
    }

    public void setType(EAuthResponseType type) {
        this.type = type;
    }

    public EAuthFaceInfo getFaceInfo() {
        return faceInfo;
    }

    public void setFaceInfo(EAuthFaceInfo faceInfo) {
        this.faceInfo = faceInfo;
    }
}
