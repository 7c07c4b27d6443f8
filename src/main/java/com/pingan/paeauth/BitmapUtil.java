/*
 * Works in place on row-major image buffers held as float arrays.
 */
package com.pingan.paeauth;

public class BitmapUtil {

    /**
     * Swaps row i with row height-1-i across the top half; with an odd height the middle row stays
     * put.
     */
    public static void upsideDown(float[] data, int cameraImgWidth, int cameraImgHeight) {
        float tmp;
        for (int i = 0;i < cameraImgHeight / 2;i++) {
            for (int j = 0;j < cameraImgWidth;j++) {
                tmp = data[i * cameraImgWidth + j];
                data[i * cameraImgWidth + j] = data[(cameraImgHeight - 1 - i) * cameraImgWidth + j];
                data[(cameraImgHeight - 1 - i) * cameraImgWidth + j] = tmp;
            }
        }
    }

    /**
     * Reads the first dstWidth*dstHeight bytes as dstWidth rows of dstHeight, writing each
     * unsigned byte so source row i becomes destination column i, bottom to top.
     */
    public static void yuv2gray(float[] dstBuf,byte[] data, int dstWidth, int dstHeight) {
        int k = 0;
        for (int i = 0; i < dstWidth; ++i) {
            for (int j = 0; j < dstHeight; ++j,++k) {
                int dstIndex = i + (dstHeight - 1 - j) * dstWidth;
                dstBuf[dstIndex] = (data[k] & 0xff);
                if (dstBuf[dstIndex] < 0) dstBuf[dstIndex] = 0;
            }
        }
    }

}
