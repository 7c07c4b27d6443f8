/*
 * Checks EAuthActivity end to end through Device: each test builds an EAuthRequest, starts the
 * screen on fake cameras added before every test, feeds drawn frames and reads the response type.
 * Other tests check that a fragment start carries the request, that request options reach the
 * camera, that a camera with unreadable parameters is released, and that a response survives a
 * parcel round trip.
 */
package com.pingan.eauthsdk.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pingan.eauthsdk.api.EAuthApi;
import com.pingan.eauthsdk.api.EAuthFaceInfo;
import com.pingan.eauthsdk.api.EAuthRequest;
import com.pingan.eauthsdk.api.EAuthResponse;
import com.pingan.eauthsdk.api.EAuthResponseType;
import com.pingan.eauthsdk.ctrl.CameraCtrl;
import com.pingan.paeauth.Frames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class EAuthActivityTest {

    @Before
    public void addCameras() {
        Device.addCameras();
    }

    private static Intent intentFor(EAuthRequest request) {
        return new Intent().putExtra(EAuthApi.EAUTH_REQUEST_PARCELABLE, request);
    }

    @Test
    public void backPressedQuits() throws InterruptedException {
        EAuthRequest request = new EAuthRequest();
        // Sound on makes onCreate create a ToneGenerator. Countdown tips never beep, so the tone
        // asserted below must come from a message tip.
        request.setOpenSound(true);
        Device device = new Device(intentFor(request));
        // The countdown runs once the detector has taken its first second.
        device.feedUntil(null, "15");
        // No frame was pushed; the countdown text alone shows the screen is running before back is
        // pressed.
        device.screen.onBackPressed();
        assertEquals(EAuthResponseType.SELF_QUIT, device.end().getType());
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
    }

    @Test
    public void faceJumpInMouthStageIsAnAttack() throws InterruptedException {
        EAuthRequest request = new EAuthRequest();
        request.setAddActive(true);
        // With the action stage on and the mouth option set, the feed below passes the first stage
        // into the mouth stage.
        request.setMouseActive(true);
        Device device = new Device(intentFor(request));
        // A sharp face passes the first stage at once, and the countdown starts again with the
        // mouth stage.
        device.feedUntil(Frames.face(), "15");
        // 200 ms of the same face, pushed without sleeping, so the stage's first frames fix its
        // baseline before the face jumps.
        long end = System.currentTimeMillis() + 200;
        while (System.currentTimeMillis() < end) {
            shadowOf(device.camera).invokePreviewCallback(Frames.face());
        }
        // The face's centre moves 260 pixels up.
        device.feedUntil(Frames.box(Frames.blank(), 190, 0, 100, 120, 100, 200), null);
        // The jumped box's centre is (240, 60) against (240, 320) before; feeding went on until
        // the screen finished.
        assertEquals(EAuthResponseType.NON_CONTINUITY_ATTACK, device.end().getType());
    }

    @Test
    public void noFaceTimesOut() throws InterruptedException {
        Device device = new Device(intentFor(new EAuthRequest()));
        // Blank frames hold no face, so the detector runs to its timeout, which showTip turns into
        // DETECT_TIMEOUT.
        device.feedUntil(Frames.blank(), null);
        assertEquals(EAuthResponseType.DETECT_TIMEOUT, device.end().getType());
    }

    @Test
    public void fragmentStartsTheScreenWithTheRequest() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        EAuthRequest request = new EAuthRequest();
        // setTimeOut on the request is read back as getOutTime from the intent the fragment
        // started.
        request.setTimeOut(20);
        EAuthApi.getInstance().startEAuthSDKForResult(fragment, request, 7);

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EAuthActivity.class.getName(), intent.getComponent().getClassName());
        EAuthRequest sent = intent.getParcelableExtra(EAuthApi.EAUTH_REQUEST_PARCELABLE);
        assertEquals(20, sent.getOutTime());
    }

    @Test
    public void requestOptionsReachCamera() throws InterruptedException {
        // Sizes are added on a camera opened and released here; the screen that Device opens later
        // is expected to choose from them.
        Camera back = Camera.open(Device.BACK);
        Camera.Parameters parameters = back.getParameters();
        shadowOf(parameters).initSupportedPreviewSizes();
        for (int[] size : new int[][] {{1280, 720}, {720, 480}, {320, 240}, {800, 600}}) {
            shadowOf(parameters).addSupportedPreviewSize(size[0], size[1]);
        }
        back.release();
        EAuthRequest request = new EAuthRequest();
        request.setUseBackCamera(true);
        request.setUpsideDown(true);
        Device device = new Device(intentFor(request));

        // The back camera is opened, and with upside down also requested the display orientation
        // is 270.
        assertEquals(Device.BACK, ShadowCamera.getLastOpenedCameraId());
        assertEquals(270, shadowOf(device.camera).getDisplayOrientation());
        // 1280 x 720 and 720 x 480 are not 4:3; of the rest, 600 is nearest 480.
        Camera.Size size = device.camera.getParameters().getPreviewSize();
        assertEquals(800, size.width);
        assertEquals(600, size.height);
        // Waiting for a countdown tip shows the screen ran with these options before it is torn
        // down.
        device.feedUntil(null, "15");
        device.controller.pause().stop().destroy();
    }

    /** A camera whose parameters can't be read once it is unreadable. */
    @Implements(Camera.class)
    public static class ShadowUnreadableCamera extends ShadowCamera {
        /**
         * Static so the test can switch it on and reach the probed shadow after CameraCtrl has
         * opened its own Camera.
         */
        static boolean unreadable;
        static ShadowUnreadableCamera probed;

        @Implementation
        protected Camera.Parameters getParameters() {
            if (!unreadable) {
                return super.getParameters();
            }
            probed = this;
            throw new RuntimeException("getParameters failed");
        }
    }

    @Test
    @Config(shadows = ShadowUnreadableCamera.class)
    public void unusableCameraIsReleased() {
        // The first open stores the camera's parameters.
        Camera.open(Device.FRONT).release();
        ShadowUnreadableCamera.unreadable = true;
        // openCamera returns null when parameters can't be read, and the camera it opened is
        // released rather than held.
        assertNull(new CameraCtrl().openCamera());
        assertTrue(ShadowUnreadableCamera.probed.isReleased());
    }

    @Test
    public void responseParcelsWithFaceInfo() {
        EAuthFaceInfo face = new EAuthFaceInfo();
        face.setBitmapImage(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        face.setRect_x(5);
        face.setHead_motion(0.5f);
        EAuthResponse response = new EAuthResponse();
        response.setType(EAuthResponseType.SUCCESS);
        response.setFaceInfo(face);
        // Rewinding to position 0 lets CREATOR read from the start. The bitmap height of 3 shows
        // the image travels inside the parcel.
        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        EAuthResponse read = (EAuthResponse) EAuthResponse.CREATOR.createFromParcel(parcel);
        assertEquals(EAuthResponseType.SUCCESS, read.getType());
        assertEquals(5, read.getFaceInfo().getRect_x());
        assertEquals(0.5f, read.getFaceInfo().getHead_motion(), 0f);
        assertEquals(3, read.getFaceInfo().getBitmapImage().getHeight());
    }
}
