/*
 * Owns at most one Android camera and takes it through opening, preview sizing, display setup and
 * preview start so frames reach a callback. openCamera picks the first camera of the chosen
 * facing, opens and probes it, and caches it in mCamera, which every later method uses. The two
 * flags are read at open and display time, so they must be set first. setParameters,
 * setPreviewDisplay, startPreview and closeCamera do nothing while no camera is open, but
 * getOptimalPreviewSize expects one.
 */
package com.pingan.eauthsdk.ctrl;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class CameraCtrl {

    /**
     * Clockwise rotation in degrees applied to the preview when isUpsideDown is false.
     */
    private static final int DISPLAY_ORIENTATION = 90;

    private boolean isUpsideDown = false;

    /**
     * Read only by openCamera before a camera is held, so changing it after a successful open has
     * no effect until closeCamera.
     */
    private boolean useBackCamera = false;

    public void setBackCamera(boolean flag) {
        useBackCamera = flag;
    }

    public void setIsUpsideDown(boolean flag) {
        isUpsideDown = flag;
    }

    private static final String TAG = "ICamera";

    /**
     * The single open camera. Null means none is held, and every release path resets it to null so
     * openCamera can open again.
     */
    private Camera mCamera = null;
    private Camera.CameraInfo mCameraInfo = null;

    /**
     * Returns the lowest index whose camera faces front, or -1 when none does, including on a
     * device with zero cameras.
     */
    private int FindFrontCamera()
    {
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ )
        {
            Camera.getCameraInfo( camIdx, cameraInfo );
            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                return camIdx;
            }
        }
        return -1;
    }

    private int FindBackCamera()
    {
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ )
        {
            Camera.getCameraInfo( camIdx, cameraInfo );
            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                return camIdx;
            }
        }
        return -1;
    }

    /**
     * Returns the cached camera if one is held. Otherwise it returns null when no camera of the
     * wanted facing exists, when the probe fails or when any exception is thrown, leaving mCamera
     * null in each case.
     */
    public Camera openCamera() {
        try{
            if (mCamera != null) {
                return mCamera;
            }

            int ncamera = 0;
            if(!useBackCamera) {
                ncamera = FindFrontCamera();
                if (ncamera == -1) {
                    return null;
                }
            }
            else
            {
                ncamera = FindBackCamera();
                if (ncamera == -1) {
                    return null;
                }
            }
            // If Camera.open throws, the outer catch clears mCamera and returns null.
            mCamera = Camera.open(ncamera);
            mCameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(ncamera, mCameraInfo);

            try {
                if (mCamera == null)
                    return null;
                // getParameters acts as a probe here. A RuntimeException means the camera is
                // unusable, so it is released and null is returned.
                mCamera.getParameters();
            } catch (RuntimeException runEx) {
                mCamera.release();
                mCamera = null;
                return null;
            }

            return mCamera;
        }catch(Exception ex){
            ex.printStackTrace();
            mCamera = null;
            return null;
        }
    }

    public void setParameters() {
        if (mCamera == null)
            return;

        Camera.Size bestPreviewSize=getOptimalPreviewSize();
        Log.w(TAG, "bestPreviewSize.width = " + bestPreviewSize.width +", bestPreviewSize.height = " + bestPreviewSize.height);
        Camera.Parameters parame = mCamera.getParameters();
        parame.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
        mCamera.setParameters(parame);
        Camera.Size resultSize=mCamera.getParameters().getPreviewSize();
        Log.w(TAG, "previewSize.width===" +resultSize.width +", previewSize.height===" + resultSize.height);
    }

    public static final int RECOMMAND_WIDTH = 640;
    public static final int RECOMMAND_HEIGHT = 480;
    /**
     * First keeps sizes whose width/height is within 0.1 of 640/480 (about 1.333) and picks the
     * height nearest 480; if none qualify, it picks the nearest height among all sizes. Example:
     * from 1280x720, 800x600 and 320x240 it skips 1280x720 (1.778) and picks 800x600 (gap 120
     * against 240). The strict less-than keeps the first of equal gaps, and a null size list gives
     * null.
     */
    public Camera.Size getOptimalPreviewSize() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) return null;
        Camera.Size optimalSize = null;
        double minDiffHeight=Double.MAX_VALUE;
        double targetRatio = (double) RECOMMAND_WIDTH / RECOMMAND_HEIGHT;
        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.1)
                continue;
            if (Math.abs(size.height - RECOMMAND_HEIGHT) < minDiffHeight) {
                optimalSize = size;
                minDiffHeight=Math.abs(size.height - RECOMMAND_HEIGHT);
            }
        }
        // Cannot find the one match the aspect ratio, ignore
        // the requirement
        if (optimalSize == null) {
            minDiffHeight = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - RECOMMAND_HEIGHT) < minDiffHeight) {
                    optimalSize = size;
                    minDiffHeight = Math.abs(size.height - RECOMMAND_HEIGHT);
                }
            }
        }
        return optimalSize;
    }

    /**
     * A quarter turn plus a half turn (270 degrees) shows the preview flipped relative to
     * DISPLAY_ORIENTATION.
     */
    private static final int DISPLAY_ORIENTATION_FOR_MIUI = 90+180;
    /**
     * Sets the rotation before binding the surface. An IOException from binding is only logged,
     * leaving the preview without a display.
     */
    public void setPreviewDisplay(SurfaceHolder sh) {
        try {
            if (mCamera == null)
                return;
            if(isUpsideDown){
                mCamera.setDisplayOrientation(DISPLAY_ORIENTATION_FOR_MIUI);
            }else {
                mCamera.setDisplayOrientation(DISPLAY_ORIENTATION);
            }
            mCamera.setPreviewDisplay(sh);
        } catch( IOException ex) {
            Log.e(TAG, "setPreviewDisplay", ex);
        }
    }

    /**
     * The callback is installed before startPreview so frames reach it from the start. Any failure
     * releases the camera and clears mCamera, so openCamera must be called again.
     */
    public void startPreview(Camera.PreviewCallback pCallback) {
        try{
            if (mCamera == null)
                return;

            mCamera.setPreviewCallback(pCallback);

            mCamera.startPreview();
        }
        catch(Exception ex)
        {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * Stops the preview and detaches the callback before release; does nothing when no camera is
     * open.
     */
    public void closeCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    public static Context ctx;

}
