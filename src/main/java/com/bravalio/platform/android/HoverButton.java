package com.bravalio.platform.android;

import android.app.Activity;

/** The floating helper button over the game's window. */
public class HoverButton {
	public HoverButton(Activity activity, String playerID) {
		throw new UnsupportedOperationException("hover button: issue 9");
	}

	public void showButton(boolean isLandscape) {
		throw new UnsupportedOperationException("hover button: issue 9");
	}

	public void clearWindow() {
		throw new UnsupportedOperationException("hover button: issue 9");
	}

	public void setCurrentPlayerID(String playerID) {
		throw new UnsupportedOperationException("hover button: issue 9");
	}

	public void onActivityResume() {
		throw new UnsupportedOperationException("hover button: issue 9");
	}

	public void onActivityonPause() {
		throw new UnsupportedOperationException("hover button: issue 9");
	}
}
