package com.pingan.eauthsdk.api;

/**
 * EAuthSDK 回调类型
 */
public enum EAuthResponseType {
    /**
     * EAuthResponse sends these constants by ordinal. Keep their order, and add new ones only at
     * the end.
     */
    SUCCESS,                    //检测成功
    DETECT_TIMEOUT,             //检测超时
    NON_CONTINUITY_ATTACK,      //视频不连续
    SELF_QUIT,                  //用户自己退出/返回
}
