/*
 * Builds its layout in code, with a close button above a WebView, and reports through setResult
 * and then finish whether the page was shown or failed.
 */
package com.bravalio.platform.android.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.XinydUtils;

/**
 * Shows a page of the game's help documents: the page in the intent's "url", or the game's help
 * page at the platform. Closing it returns RESULT_OK; a page that fails to load returns
 * RESULT_CANCELED.
 */
public class GameHelperDocumentActivity extends Activity {
	public static final String EXTRA_URL = "url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra(EXTRA_URL);
		if (url == null) {
			// The fallback appends "help/" and the game id directly, so platformURL needs its
			// trailing slash for the path to be right.
			url = Constant.platformURL + "help/" + Constant.gameID;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button close = new Button(this);
		close.setText(XinydUtils.getWords("close"));
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(RESULT_OK);
			}
		});
		layout.addView(close);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Errors of images, scripts and other subresources are ignored; only the page
				// itself failing ends the activity.
				if (request.isForMainFrame()) {
					finishWith(RESULT_CANCELED);
				}
			}
		});
		// A height of 0 with weight 1 gives the WebView all the space below the button.
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		// Loading starts only after the client is set, so even an early error reaches
		// onReceivedError.
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		finishWith(RESULT_OK);
	}

	/**
	 * setResult has to come before finish for the caller to receive the code.
	 */
	private void finishWith(int resultCode) {
		setResult(resultCode);
		finish();
	}
}
