/*
 * Runs the example from host to result. The host starts the check, and Device plays the camera
 * with a drawn face until the screen finishes. The result is then handed back to the host by hand
 * before the face info is checked.
 */
package com.pingan.eauthsdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pingan.eauthsdk.api.EAuthFaceInfo;
import com.pingan.eauthsdk.api.EAuthResponseType;
import com.pingan.eauthsdk.api.PafaceConfig;
import com.pingan.eauthsdk.component.Device;
import com.pingan.paeauth.Frames;
import com.pingan.paeauth.config.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** The example run: a host starts the check, a drawn face passes it, the host prints the response. */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {

    @Test
    public void hostGetsSuccessWithFaceInfo() throws InterruptedException {
        Device.addCameras();
        // With the debug flag set, toFaceInfo also writes the crop under
        // Path.DEBUG_UPLOAD_BITMAP_PATH, which the last assertion checks.
        PafaceConfig.sDebugBitmap = true;
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Device device = new Device(started.intent);
        device.feedUntil(Frames.face(), null);
        // The screen's result code and intent are passed to the host explicitly, which runs its
        // onActivityResult.
        shadowOf(host).receiveResult(started.intent, shadowOf(device.screen).getResultCode(),
                shadowOf(device.screen).getResultIntent());
        device.end();

        assertEquals(EAuthResponseType.SUCCESS, host.response.getType());
        EAuthFaceInfo face = host.response.getFaceInfo();
        // The drawn face (190, 260, 100, 120) widened by the detector's crop.
        assertEquals(170, face.getRect_x());
        assertEquals(214, face.getRect_y());
        Bitmap bitmap = face.getBitmapImage();
        assertEquals(140, bitmap.getWidth());
        assertEquals(180, bitmap.getHeight());
        assertEquals(Color.BLACK, bitmap.getPixel(0, 0));
        // The crop starts at x 170, so bitmap column 20 is frame column 190: the box's first, low
        // column (100). Column 21 is its first high column (200). Row 46 is frame row 214 + 46 =
        // 260, the box's top.
        assertEquals(Color.rgb(100, 100, 100), bitmap.getPixel(20, 46));
        assertEquals(Color.rgb(200, 200, 200), bitmap.getPixel(21, 46));
        assertTrue(new File(Path.DEBUG_UPLOAD_BITMAP_PATH).list().length > 0);
    }
}
