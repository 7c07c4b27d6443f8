/*
 * Holds one queued frame with its size; the constructor clones the bytes so later writes to the
 * caller's array never reach it, and getImage returns that clone itself.
 */
package com.pingan.paeauth.bean;

/**
 * 检测队列中的一帧图像。保存帧数据的副本，因为相机可能复用它的缓冲区。
 */
public class ImageData {
    private final byte[] image;
    private final int width;
    private final int height;

    public ImageData(byte[] image, int width, int height) {
        this.image = image.clone();
        this.width = width;
        this.height = height;
    }

    public byte[] getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
