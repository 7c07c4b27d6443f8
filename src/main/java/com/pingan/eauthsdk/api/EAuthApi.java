package com.pingan.eauthsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pingan.eauthsdk.component.EAuthActivity;
import com.pingan.paeauth.config.PaeauthVersion;

/**
 * 人脸识别 SDK 流程启动的接入类。
 */
public class EAuthApi {
    /**
     * 动作探测界面交互返回结果。
     */
    public static final String EAUTH_RESPONSE_PARCELABLE = "EauthResponseParcelable";
    /**
     * 请求参数在 Intent 中的 extra 键。
     */
    public static final String EAUTH_REQUEST_PARCELABLE = "EauthRequestParcelable";
    /**
     * 启动调起 SDK 界面目标类名。
     */
    private static final String INTENT_COMPONENT_EAUTHACTIVITY = EAuthActivity.class.getName();
    /**
     * 单例。
     */
    private static EAuthApi mEAuthApi;

    /**
     * 获取 EAuthApi 单例。
     *
     * @return EAuthApi
     */
    public static EAuthApi getInstance() {
        // Created on first call; every later call returns the same instance.
        if (mEAuthApi == null) {
            mEAuthApi = new EAuthApi();
        }
        return mEAuthApi;
    }

    /**
     * 接口功能：开启活体检测全部，并返回结果
     * 参数说明：请求详细说明
     * (1)context: 必填参数，当前 Activity 的 Context 对象，为 null 时不做处理
     * (2)request
     * a: openSound   是否开启提示音效，默认false
     * b: showCountDown 是否显示倒计时，默认true，true 表示显示倒计时， false 表示不显示倒计时
     * c: text         播放提示文字
     * d: outTime        超时时间，时间范围: (15s，30s]
     * e: isAddActive    是否增加动作活体检测，默认false
     * f: isMouseActive    是否需要张⼝动作检测，默认false
     * g: isHeadActive   是否需要头部动作检测，默认false
     * h: showLTRBWarn   是否显示人脸框是否在规定范围内警告，默认false
     * i: isUpsideDown   是否倒序检测动作，默认false
     * j: useBackCamera  是否使用后置摄像头，默认false
     *
     * @param context:     当前 Activity
     * @param request:     请求参数
     * @param requestCode: 调起识别界面标识
     */
    public void startEAuthSDKForResult(Context context, EAuthRequest request, int requestCode) {
        // A null context starts nothing, so no result will ever come back for this requestCode.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // The package name comes from the caller's context, so EAuthActivity is looked up inside
        // the host app's own package.
        intent.setClassName(context, INTENT_COMPONENT_EAUTHACTIVITY);
        // The request goes in as given, even if null. The cast below requires context to be an
        // Activity; any other Context throws ClassCastException.
        intent.putExtra(EAuthApi.EAUTH_REQUEST_PARCELABLE, request);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * This method is used for starting detecting procedure and handling result.
     *
     * @param context     current {@link Activity}.
     * @param request     request parameters.
     * @param requestCode request code.
     * @param unused      not used.
     */
    public void startEAuthSDKForResult(Activity context, EAuthRequest request, int requestCode, String unused) {
        // Same as the Context overload, but the Activity type is checked at compile time. The last
        // argument is ignored.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, INTENT_COMPONENT_EAUTHACTIVITY);
        intent.putExtra(EAuthApi.EAUTH_REQUEST_PARCELABLE, request);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 接口功能：开启活体检测界面全部，并返回结果
     * 参数说明：请求详细说明
     * (1)context: 必填参数，当前 Fragment，为 null 时不做处理
     * (2)request
     * a: openSound   是否开启提示音效，默认false
     * b: showCountDown 是否显示倒计时，默认true，true 表示显示倒计时， false 表示不显示倒计时
     * c: text         播放提示文字
     * d: outTime        超时时间，时间范围: (15s，30s]
     * e: isAddActive    是否增加动作活体检测，默认false
     * f: isMouseActive    是否需要张⼝动作检测，默认false
     * g: isHeadActive   是否需要头部动作检测，默认false
     * h: showLTRBWarn   是否显示人脸框是否在规定范围内警告，默认false
     * i: isUpsideDown   是否倒序检测动作，默认false
     *
     * @param context:     当前 Fragment
     * @param request:     请求参数
     * @param requestCode: 调起识别界面标识
     */
    public void startEAuthSDKForResult(Fragment context, EAuthRequest request, int requestCode) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // The fragment must be attached, because getActivity() is null before attach and after
        // detach, and its Activity supplies the package name.
        intent.setClassName(context.getActivity(), INTENT_COMPONENT_EAUTHACTIVITY);
        intent.putExtra(EAuthApi.EAUTH_REQUEST_PARCELABLE, request);
        // Started through the Fragment, so the result is delivered to the fragment's
        // onActivityResult.
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取 SDK 版本信息。
     *
     * @return SDK 版本信息
     */
    public static final String getVersion() {
        // Just passes through the version string from PaeauthVersion.
        return PaeauthVersion.getVersion();
    }
}
