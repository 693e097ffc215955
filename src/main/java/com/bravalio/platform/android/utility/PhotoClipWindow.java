package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.graphics.Bitmap;

/** The window that clips a square head portrait out of a photo. */
public class PhotoClipWindow {
	public PhotoClipWindow(Activity activity, Bitmap bitmap) {
		throw new UnsupportedOperationException("head portrait: issue 10");
	}
}
