package com.bravalio.platform.android.helper;

import android.app.Activity;
import android.os.Bundle;

/** Shows a page of the game's help documents. */
public class GameHelperDocumentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("help documents: issue 9");
	}
}
