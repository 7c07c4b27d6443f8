package com.pingan.paeauth;

import java.util.TimerTask;

/**
 * 检测倒计时，每秒回调剩余时间提示，超时后结束检测
 */
class PALivenessDetector$MyTimerTask extends TimerTask {
    private CallBackDetect callBack;
    private int recLen; 
    private PALivenessDetector owner;
    public PALivenessDetector$MyTimerTask(PALivenessDetector detector, CallBackDetect callBack) {
        super();
        owner = detector;
        recLen = detector.outTime;
        this.callBack = callBack;
    }
    @Override
    public void run() {
        // Example: outTime 10 makes the first tick send DECTECT_START and tip 10, then 9, 8 and so
        // on. The first count with no UserTip ends the session as a timeout.
        recLen--;
        int result = recLen+1;
        UserTip tips = UserTip.getUserTipByID(result);
        if(result == owner.outTime){
            callBack.BackUserTips(UserTip.DECTECT_START);
        }
        if(tips!=null){
            callBack.BackUserTips(tips);
        } else {
            callBack.BackUserTips(UserTip.DETECTION_TIMEOUT);
            owner.timer.cancel();
            owner.isEnd = true;
            owner.release();
        }
    }
}
