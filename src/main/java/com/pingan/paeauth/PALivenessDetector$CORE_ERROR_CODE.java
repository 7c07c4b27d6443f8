package com.pingan.paeauth;

/**
 * 检查结果错误码
 *
 */
public enum PALivenessDetector$CORE_ERROR_CODE {
    ERROR_IMAGE_STACK_IS_NULL(1),
    ERROR_OUT_OF_MEMORY(2),
    WARN_IMAGE_STACK_IS_FULL(3),
    UNKNOWN_EXCEPTION(4),
    ERROR_INIT_FACE_DETECTOR_FAILED(5),
    ERROR_INIT_LIVE_MODEL_FAILED(6),
    INTERRUPT_DETECT(7),
    INTERRUPT_ALIVE(8),
    ERROR_DESTROY(9);

    /**
     * The code is not stored; callers compare the plain ints returned by init and detectWithImage.
     */
    PALivenessDetector$CORE_ERROR_CODE(int code) {
    }
}
