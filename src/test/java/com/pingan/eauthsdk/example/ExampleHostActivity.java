/*
 * A minimal caller: onCreate starts the check with extra text shown under the preview, and
 * onActivityResult keeps and prints the response.
 */
package com.pingan.eauthsdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pingan.eauthsdk.api.EAuthApi;
import com.pingan.eauthsdk.api.EAuthFaceInfo;
import com.pingan.eauthsdk.api.EAuthRequest;
import com.pingan.eauthsdk.api.EAuthResponse;

/** A host app's screen: it starts the liveness check and prints the response it gets back. */
public class ExampleHostActivity extends Activity {
    static final int REQUEST_CODE = 1;

    /**
     * Package-visible so the example test can read the response once the result is delivered.
     */
    EAuthResponse response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EAuthRequest request = new EAuthRequest();
        request.setText("请正对屏幕");
        EAuthApi.getInstance().startEAuthSDKForResult(this, request, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or without an intent, are ignored and leave response
        // unset.
        if (requestCode != REQUEST_CODE || data == null) {
            return;
        }
        response = data.getParcelableExtra(EAuthApi.EAUTH_RESPONSE_PARCELABLE);
        System.out.println("EAuthResponse: " + response.getType());
        EAuthFaceInfo face = response.getFaceInfo();
        // Only a success carries face info; the screen ends every other outcome with null.
        if (face != null) {
            System.out.printf("face: rect (%d, %d) %d x %d, bitmap %d x %d, brightness %.1f, motion_blurness %.3f,"
                            + " yaw %.1f, pitch %.1f%n", face.getRect_x(), face.getRect_y(), face.getRect_w(),
                    face.getRect_h(), face.getBitmapImage().getWidth(), face.getBitmapImage().getHeight(),
                    face.getBrightness(), face.getMotion_blurness(), face.getYaw(), face.getPitch());
        }
    }
}
