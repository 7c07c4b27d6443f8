/*
 * Holds the debug upload directory, built once at class load from the external storage root plus
 * "/paface/upload/".
 */
package com.pingan.paeauth.config;

import android.os.Environment;

public class Path {

	public static final String DEBUG_UPLOAD_BITMAP_PATH = Environment
			.getExternalStorageDirectory().toString() + "/paface/upload/";
}
