/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class LikeView extends View {
	public enum Style {
		BUTTON
	}

	public enum AuxiliaryViewPosition {
		INLINE
	}

	public LikeView(Context context) {
		super(context);
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public void setObjectId(String objectId) {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public void setLikeViewStyle(Style style) {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}

	public static boolean handleOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		throw new UnsupportedOperationException("stand-in: issue 7");
	}
}
