/*
 * Builds synthetic NV21 frames for tests: blank gives zero bytes, box paints stripes into the Y
 * plane only, and face and openMouth draw fixed boxes.
 */
package com.pingan.paeauth;

/**
 * NV21 frames of a 640 x 480 camera, drawn where the detector's portrait gray image (480 wide,
 * 640 high, see BitmapUtil.yuv2gray) sees them.
 */
public final class Frames {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 640;

    public static byte[] blank() {
        // 480 x 640 luma bytes plus half as many for chroma: 460800 bytes, so every luma sample
        // starts at 0.
        return new byte[WIDTH * HEIGHT * 3 / 2];
    }

    /** Draws a box whose columns alternate low and high; equal values give a flat, blurred face. */
    public static byte[] box(byte[] frame, int x, int y, int w, int h, int low, int high) {
        for (int col = x; col < x + w; col++) {
            for (int row = y; row < y + h; row++) {
                // Portrait pixel (col, row) lands at landscape row col and column 639 - row of the
                // 640-wide Y plane. For (190, 260) that is index 190 * 640 + 379 = 121979.
                frame[col * HEIGHT + HEIGHT - 1 - row] = (byte) ((col - x) % 2 == 0 ? low : high);
            }
        }
        return frame;
    }

    /** A sharp face in the middle of the picture. */
    public static byte[] face() {
        return box(blank(), 190, 260, 100, 120, 100, 200);
    }

    /** The middle face with a brighter mouth band (rows 65% to 90% of its height). */
    public static byte[] openMouth() {
        return box(face(), 190, 338, 100, 30, 180, 250);
    }
}
