/*
 * Drives an EAuthActivity as a phone would, under Robolectric. addCameras registers a front camera
 * as id 0 and a back one as id 1 before any screen opens. The constructor starts the screen and
 * fires surfaceCreated by hand. feedUntil then pushes frames and runs posted UI work until a text
 * appears or the screen finishes, and end destroys the screen and reads back its result.
 */
package com.pingan.eauthsdk.component;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pingan.eauthsdk.api.EAuthApi;
import com.pingan.eauthsdk.api.EAuthResponse;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the device and the OS for an EAuthActivity under Robolectric: its cameras, its preview
 * surface, the frames the camera sees and the main looper.
 */
public class Device {
    public static final int FRONT = 0;
    public static final int BACK = 1;

    public static void addCameras() {
        for (int id : new int[] {FRONT, BACK}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    public final ActivityController<EAuthActivity> controller;
    public final EAuthActivity screen;
    public final Camera camera;

    /** Starts the screen from the intent and creates its preview surface. */
    public Device(Intent intent) {
        controller = Robolectric.buildActivity(EAuthActivity.class, intent).setup();
        screen = controller.get();
        SurfaceView surfaceView = find(screen.getWindow().getDecorView(), SurfaceView.class, null);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        // Calling surfaceCreated by hand makes the screen open the camera, reset the detector and
        // start preview, as on a device.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // feedUntil pushes frames through this camera's shadow to the preview callback the screen
        // registered.
        camera = screen.cameraCtrl.openCamera();
    }

    /** The first view of the type in the tree, with the text when one is given. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Searches depth-first, parent before children. The text is compared only when one is
        // given, and then the view is cast to TextView.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Shows the camera the frame (none when null) until the screen shows the text, or until it
     * finishes when the text is null.
     */
    public void feedUntil(byte[] frame, String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        // Each pass fails after 30 seconds, pushes one frame and sleeps 5 ms so work on other
        // threads can progress. It then idles the main looper so anything posted with
        // runOnUiThread runs before the next check.
        while (text == null ? !screen.isFinishing()
                : find(screen.getWindow().getDecorView(), TextView.class, text) == null) {
            assertTrue("screen never showed " + text, System.currentTimeMillis() < deadline);
            if (frame != null) {
                shadowOf(camera).invokePreviewCallback(frame);
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Closes the screen and returns the response it set. */
    public EAuthResponse end() {
        // Destroying runs onDestroy, which closes the camera and releases the detector; the result
        // intent was already set by the screen's own end.
        controller.pause().stop().destroy();
        return shadowOf(screen).getResultIntent().getParcelableExtra(EAuthApi.EAUTH_RESPONSE_PARCELABLE);
    }
}
