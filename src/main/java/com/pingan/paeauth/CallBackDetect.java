package com.pingan.paeauth;

import com.pingan.paeauth.bean.PALivenessDetectionFrame;

/**
 * Implementations receive each detected frame and map every UserTip to the text returned.
 */
public abstract class CallBackDetect {

    /**
     * 人脸质量帧检测成功后回调
     * @param result  意为检测成功动作及图片
     * @param error  userTips
     */
    public abstract void onDetectionSuccessResult(PALivenessDetectionFrame result, UserTip error);

    /**
     * 检测到人脸的提示信息回调
     */
    public abstract String BackUserTips(UserTip error);
}
