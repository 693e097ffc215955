/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

/** The Like button of a Facebook object; the stand-in shows the word "Like". */
public class LikeView extends TextView {
	public enum Style {
		BUTTON
	}

	public enum AuxiliaryViewPosition {
		INLINE
	}

	public LikeView(Context context) {
		super(context);
		setText("Like");
	}

	/** The stand-in's button likes nothing, so it keeps no object, style or position. */
	public void setObjectId(String objectId) {
	}

	public void setLikeViewStyle(Style style) {
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
	}

	/** The stand-in's Like button opens no screen, so no result is its own. */
	public static boolean handleOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
