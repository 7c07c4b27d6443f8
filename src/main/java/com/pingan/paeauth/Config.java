/*
 * Shared tunables for queue sizes, frame gaps, failure and tip counts and time limits. They are
 * mutable statics, so any change is seen by every reader.
 */
package com.pingan.paeauth;

class Config {
    //检测线程阻塞队列最大点
    public static int DETECTION_BLOCKING_DEQUE_MAX_SIZE = 1;

    //活内联队列最大点
    public static int LIVE_BLOCKING_DEQUE_MAX_SIZE = 3;

    //质量分析，最大帧间隔
    public static int QUALITY_ANLYSE_GAP = 1;

    //动作检测失败次数
    public static int DETECTION_FAIL_COUNT = 8;

    //提示信息展示最大垫号
    public static int TIPS_SHOW_GAP = 5;

    //最佳帧数量
    public static int BEST_IMAGE_COUNT_LIMIT =1;

    //sdk时限
    public static int SDK_PASS_TIME_LIMIT = 11000;

    //采集时限
    public static int SAMPLE_PASS_TIME_LIMIT = 10000;

    //检测时限
    public static int MOTION_PASS_TIME_LIMIT = 11000;

}
