/*
 * Puts a floating picture button on the Activity's window manager, with a pop-up list of help
 * pages beside it. The constructor builds the button and starts fetching its picture on a
 * background thread. showButton adds the button to the window once; taps toggle the list, and
 * picking an entry closes the list and opens the page with player_id added. The Activity's pause
 * and resume hide and show the button, and clearWindow takes both views off the window.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.helper.GameHelperDocumentActivity;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * The floating helper button over the game's window. It shows Constant.helper_picture, fetched
 * from the platform once for each Constant.helper_picture_version and kept in the app's files;
 * tapping it lists the functions of Constant.founctionMap, and choosing one opens its page with the
 * current player id in GameHelperDocumentActivity.
 */
public class HoverButton {
	private final Activity mActivity;
	private String playerID;
	private final ImageView button;
	private LinearLayout functionList;
	private boolean shown;

	public HoverButton(Activity activity, String playerID) {
		mActivity = activity;
		this.playerID = playerID;
		button = new ImageView(activity);
		// A 48 dp square, turned into pixels for this screen's density.
		int side = XinydUtils.dip2px(activity, 48);
		button.setLayoutParams(new LayoutParams(side, side));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whether the list exists is the toggle state: a tap opens the list when none is
				// up and removes it otherwise.
				if (functionList == null) {
					showFunctions();
				} else {
					hideFunctions();
				}
			}
		});
		loadPicture();
	}

	private void loadPicture() {
		// One file per picture version: version 3 is helper_picture_3, so a raised version is
		// fetched anew while an unchanged one reuses the stored file.
		final File file = new File(mActivity.getFilesDir(), "helper_picture_" + Constant.helper_picture_version);
		new Thread() {
			@Override
			public void run() {
				if (!file.exists()) {
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(Constant.platformURL + Constant.helper_picture)
								.openConnection();
						try {
							// Any status other than 200 becomes an IOException, so it takes the
							// same failure path as a lost connection.
							if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
								throw new IOException("HTTP " + conn.getResponseCode());
							}
							InputStream in = conn.getInputStream();
							FileOutputStream out = new FileOutputStream(file);
							try {
								out.write(XinydUtils.readStream(in));
							} finally {
								out.close();
							}
						} finally {
							conn.disconnect();
						}
					} catch (IOException e) {
						XinydUtils.logE("helper picture not fetched: " + e.getMessage());
						// Removes a partly written file, so the next HoverButton fetches again
						// instead of decoding a broken picture; this button stays without an
						// image.
						file.delete();
						return;
					}
				}
				// Decoded off the UI thread; only setting the bitmap on the ImageView has to run
				// on the UI thread.
				final Bitmap picture = BitmapFactory.decodeFile(file.getPath());
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						button.setImageBitmap(picture);
					}
				});
			}
		}.start();
	}

	/**
	 * A panel over the Activity's window that takes no focus, so key input keeps going to the
	 * game.
	 */
	private WindowManager.LayoutParams windowParams(int gravity) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = gravity;
		return params;
	}

	public void showButton(boolean isLandscape) {
		// Adding the same view to the window manager twice fails, so the view is added only the
		// first time and later calls just make it visible.
		if (!shown) {
			mActivity.getWindowManager().addView(button,
					windowParams(Gravity.LEFT | (isLandscape ? Gravity.CENTER_VERTICAL : Gravity.TOP)));
			shown = true;
		}
		button.setVisibility(View.VISIBLE);
	}

	private void showFunctions() {
		functionList = new LinearLayout(mActivity);
		functionList.setOrientation(LinearLayout.VERTICAL);
		// Copied into a TreeMap so the entries are listed in key order, for example faq before
		// shop, whatever order founctionMap holds them in.
		for (final Map.Entry<String, String> function : new TreeMap<String, String>(Constant.founctionMap).entrySet()) {
			Button item = new Button(mActivity);
			item.setText(function.getKey());
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideFunctions();
					openPage(function.getValue());
				}
			});
			functionList.addView(item);
		}
		mActivity.getWindowManager().addView(functionList, windowParams(Gravity.CENTER));
	}

	private void hideFunctions() {
		if (functionList != null) {
			mActivity.getWindowManager().removeView(functionList);
			functionList = null;
		}
	}

	private void openPage(String page) {
		String url = page;
		try {
			url += (page.contains("?") ? "&" : "?") + "player_id=" + URLEncoder.encode(playerID == null ? "" : playerID, "UTF-8");
		} catch (IOException e) {
			XinydUtils.logE("player id not encoded: " + e.getMessage());
		}
		Intent intent = new Intent(mActivity, GameHelperDocumentActivity.class);
		intent.putExtra(GameHelperDocumentActivity.EXTRA_URL, url);
		mActivity.startActivity(intent);
	}

	public void clearWindow() {
		hideFunctions();
		if (shown) {
			mActivity.getWindowManager().removeView(button);
			shown = false;
		}
	}

	public void setCurrentPlayerID(String playerID) {
		this.playerID = playerID;
	}

	public void onActivityResume() {
		if (shown) {
			button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pause also drops the list, so a resume brings back only the button, and only if showButton
	 * added it.
	 */
	public void onActivityPause() {
		hideFunctions();
		button.setVisibility(View.GONE);
	}
}
