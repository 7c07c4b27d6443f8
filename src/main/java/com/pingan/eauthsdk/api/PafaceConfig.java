package com.pingan.eauthsdk.api;

/**
 * PAFace 内部带上的全局属性设置
 */
public class PafaceConfig {
    /**
     * 调试展示 bitmap 的开关，默认 false
     */
    public static boolean sDebugBitmap = false;
}
