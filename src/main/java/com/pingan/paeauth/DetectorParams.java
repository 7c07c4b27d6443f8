/*
 * Mutable holder for three detector settings, each with a getter and setter that store and return
 * the value unchanged with no checks. Defaults are 1000 for the step limit, a null model path and
 * mode 0, which stay until the setters are called.
 */
package com.pingan.paeauth;

public class DetectorParams {

    // 动作活体步骤与步骤之间的时间间隔
    private int stepTimeLimit = 1000;

    // 活体模型存储路径
    private String modelPath = null;

    // 初次进入人脸监测的第一个动作
    private int activeRandomMode = 0;

    public int getPALivenessDetectorStepTimeLimit() {
        return stepTimeLimit;
    }
    public void setPALivenessDetectorStepTimeLimit(int stepTimeLimit) {
        this.stepTimeLimit = stepTimeLimit;
    }

    public String getPALivenessDetectorModelPath() {
        return modelPath;
    }
    public void setPALivenessDetectorModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    public int getPALivenessDetectorActiveRandomMode() {
        return activeRandomMode;
    }
    public void setPALivenessDetectorActiveRandomMode(int activeRandomMode) {
        this.activeRandomMode = activeRandomMode;
    }

}
