/*
 * Shows a bitmap in a full-screen black panel added to the activity's window, with Cancel and
 * Confirm buttons below it, and on Confirm uploads the bitmap's centred square as the head
 * portrait. The constructor builds and attaches the view on the UI thread. Both buttons remove
 * that view again. Confirm then hands the upload to a background thread, which reports the outcome
 * through Constant.onHeadPortraitListener.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The window that clips the head portrait: it shows the photo's centred square in a frame;
 * confirming sends that square, scaled to 126 by 126, to the platform as the current user's head
 * portrait and tells Constant.onHeadPortraitListener.
 */
public class PhotoClipWindow {
	/** The side of the head portrait, as photoClip asks for it. */
	private static final int SIZE = 126;
	private final Activity mActivity;
	private final Bitmap mBitmap;
	/**
	 * Assigned only inside the runnable the constructor posts to the UI thread; close removes this
	 * same view.
	 */
	private View mWindow;

	public PhotoClipWindow(Activity activity, Bitmap bitmap) {
		mActivity = activity;
		mBitmap = bitmap;
		// Views and the WindowManager must be touched on the UI thread, so the view is built and
		// added there even when the constructor is called from elsewhere.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
						WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
				params.gravity = Gravity.CENTER;
				mWindow = createWindow();
				mActivity.getWindowManager().addView(mWindow, params);
			}
		});
	}

	private View createWindow() {
		RelativeLayout background = new RelativeLayout(mActivity);
		background.setBackgroundColor(Color.BLACK);

		// The photo is centre-cropped into a square view, so what the frame shows is what is sent.
		ImageView photo = new ImageView(mActivity);
		// The id lets the button row be laid out BELOW the photo.
		photo.setId(0x950);
		photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photo.setImageBitmap(mBitmap);
		// Used both as padding and as stroke width, so the picture sits inside the white border.
		// At density 2.0: (int)(3 * 2 + 0.5) = 6 px.
		int frame = XinydUtils.dip2px(mActivity, 3);
		photo.setPadding(frame, frame, frame, frame);
		GradientDrawable border = new GradientDrawable();
		border.setStroke(frame, Color.WHITE);
		photo.setBackground(border);
		// 260 dp, about 520 px at density 2.0, for both sides, so CENTER_CROP shows the same
		// centred square that send cuts out.
		int side = XinydUtils.dip2px(mActivity, 260);
		LayoutParams photoLp = new LayoutParams(side, side);
		photoLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		background.addView(photo, photoLp);

		LinearLayout buttons = new LinearLayout(mActivity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(mActivity);
		cancel.setText(XinydUtils.getWords("cancel"));
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		Button confirm = new Button(mActivity);
		confirm.setText(XinydUtils.getWords("confirm"));
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window is removed first. The upload then runs on its own thread, so the
				// click handler does not wait on the network.
				close();
				send();
			}
		});
		buttons.addView(cancel);
		buttons.addView(confirm);
		LayoutParams buttonsLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonsLp.addRule(RelativeLayout.BELOW, photo.getId());
		buttonsLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		background.addView(buttons, buttonsLp);
		return background;
	}

	private void close() {
		mActivity.getWindowManager().removeView(mWindow);
	}

	private void send() {
		new Thread() {
			@Override
			public void run() {
				// A 400 by 300 bitmap gives side 300 at offset (50, 0). With an odd difference,
				// such as 301 by 300, integer division makes the x offset 0.
				int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
				Bitmap square = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
						(mBitmap.getHeight() - side) / 2, side, side);
				// Filtering smooths the scaled result, whatever the source side.
				Bitmap portrait = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument has no effect on it.
				portrait.compress(Bitmap.CompressFormat.PNG, 100, png);
				Map<String, String> params = new HashMap<String, String>();
				// NO_WRAP keeps the Base64 text on one line inside the form field.
				params.put("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
				boolean sent = false;
				try {
					JSONObject answer = new JSONObject(XinydUtils.makeRequest(Constant.platformURL, params,
							XinydMid.mid("upload_head_portrait")));
					// Only an explicit error_code of 0 counts as sent; a missing code falls back
					// to -1.
					sent = answer.optInt("error_code", -1) == 0;
					if (!sent) {
						XinydUtils.logE("head portrait refused: " + answer.optString("error_msg"));
					}
				} catch (IOException e) {
					XinydUtils.logE("head portrait not sent: " + e.getMessage());
				} catch (JSONException e) {
					XinydUtils.logE("head portrait answer not read: " + e.getMessage());
				}
				// Refusals, network failures and unreadable answers all end here as onFailed. The
				// listener is called on this background thread, not the UI thread.
				Xinyd.OnHeadPortraitListener listener = Constant.onHeadPortraitListener;
				if (listener != null) {
					if (sent) {
						listener.onComplete();
					} else {
						listener.onFailed();
					}
				}
			}
		}.start();
	}
}
