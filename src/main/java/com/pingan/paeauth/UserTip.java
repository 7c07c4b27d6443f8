/*
 * Lists every tip the detector reports, each with a fixed id. getUserTipByID scans values() in
 * order and returns the first tip whose id matches, or null when none does.
 */
package com.pingan.paeauth;

/**
 * 检测提示。倒计时提示的 id 为剩余秒数（1 到 30），其余提示的 id 都在 0 到 30 之外。
 */
public enum UserTip {
    NO_FACE(101),
    MUTII_FACE(102),
    HAS_FACE(103),
    TOO_NEAR(104),
    TOO_LEFT(105),
    TOO_RIGHT(106),
    TOO_UP(107),
    TOO_DOWN(108),
    TOO_DARK(109),
    TOO_LIGHT(110),
    TOO_BLUR(111),
    DECTECT_START(112),
    DECTECT_MOUTH_START(113),
    DECTECT_HEAD_START(114),
    DETECTION_SUCCESS(115),
    DETECTION_FAILED_DISCONTINUITYATTACK(116),
    DETECTION_TIMEOUT(117),
    // 倒计时提示：id 为剩余秒数
    COUNT_DOWN_1(1),
    COUNT_DOWN_2(2),
    COUNT_DOWN_3(3),
    COUNT_DOWN_4(4),
    COUNT_DOWN_5(5),
    COUNT_DOWN_6(6),
    COUNT_DOWN_7(7),
    COUNT_DOWN_8(8),
    COUNT_DOWN_9(9),
    COUNT_DOWN_10(10),
    COUNT_DOWN_11(11),
    COUNT_DOWN_12(12),
    COUNT_DOWN_13(13),
    COUNT_DOWN_14(14),
    COUNT_DOWN_15(15),
    COUNT_DOWN_16(16),
    COUNT_DOWN_17(17),
    COUNT_DOWN_18(18),
    COUNT_DOWN_19(19),
    COUNT_DOWN_20(20),
    COUNT_DOWN_21(21),
    COUNT_DOWN_22(22),
    COUNT_DOWN_23(23),
    COUNT_DOWN_24(24),
    COUNT_DOWN_25(25),
    COUNT_DOWN_26(26),
    COUNT_DOWN_27(27),
    COUNT_DOWN_28(28),
    COUNT_DOWN_29(29),
    COUNT_DOWN_30(30);

    /**
     * Ids are unique, so the lookup's first match is the only one. EAuthActivity.showTip treats
     * any id of 30 or less as a countdown second.
     */
    private final int id;

    UserTip(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** 按 id 查找提示，没有时返回 null */
    public static UserTip getUserTipByID(int id) {
        for (UserTip tip : values()) {
            if (tip.id == id) {
                return tip;
            }
        }
        return null;
    }
}
