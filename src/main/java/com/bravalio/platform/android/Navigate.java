/*
 * Builds a full-screen, dimmed panel of login buttons and adds it to the Activity's window
 * manager. Each button locks the whole row, then starts its login. Guest and Google close the
 * window themselves on success, while Facebook and Weibo close it through windowListener.
 * Successes go through finished to XinydUtils.reportLogin, and failures go through failed to
 * Constant.mXydLoginListener; both unlock the buttons. close drops the built view, so the next
 * showWindow builds it anew.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.fb.FacebookFunction;
import com.bravalio.platform.android.fb.FacebookInterface;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydUtils;
import com.bravalio.platform.android.wx.WBLogin;
import com.bravalio.platform.android.wx.WBWXInterface;

/**
 * The login window that Xinyd.showLoginView opens: a button for each way to log in (guest,
 * Facebook, Google, Weibo). A finished login closes it and is reported to
 * Constant.mXydLoginListener; while one is under way the buttons are locked.
 */
public class Navigate {
	/** Told when a login made from the window has finished. */
	public static interface OnWindowEventListener {
		/**
		 * The code, msg and extra come from the login helper; this class's own listener ignores
		 * them and only closes the window.
		 */
		public void onWindowClose(int code, String msg, Object extra);
	}

	private final Activity mActivity;
	private LinearLayout buttons;
	private View mWindow;
	private boolean shown;

	/**
	 * Handed to the Facebook and Weibo helpers, which close the window through it.
	 */
	private final OnWindowEventListener windowListener = new OnWindowEventListener() {
		@Override
		public void onWindowClose(int code, String msg, Object extra) {
			close();
		}
	};

	public Navigate(Activity activity) {
		mActivity = activity;
	}

	public void showWindow(boolean isLandscape) {
		// The view is built once and kept until close drops it, so the isLandscape of a later call
		// only counts after a close.
		if (mWindow == null) {
			mWindow = createWindow(isLandscape);
		}
		// shown keeps the view from being added to the window manager a second time.
		if (!shown) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.CENTER;
			mActivity.getWindowManager().addView(mWindow, params);
			shown = true;
		}
	}

	private View createWindow(boolean isLandscape) {
		RelativeLayout background = new RelativeLayout(mActivity);
		// A partly transparent black layer behind a white panel, filling the screen.
		background.setBackgroundColor(0xb0000000);
		LinearLayout panel = new LinearLayout(mActivity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		panel.setBackgroundColor(Color.WHITE);
		int padding = XinydUtils.dip2px(mActivity, 16);
		panel.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(mActivity);
		title.setText(XinydUtils.getWords("login_title"));
		title.setTextColor(Color.BLACK);
		panel.addView(title);
		// buttons must exist before addButton runs, since each call adds to it and setLocked walks
		// through it.
		buttons = new LinearLayout(mActivity);
		buttons.setOrientation(isLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		addButton("guest_login", new OnClickListener() {
			@Override
			public void onClick(View v) {
				XinydUtils.anonymousLogin(new Xinyd.XydLoginListener() {
					@Override
					public void onComplete(XinydResponse response, XinydUser user) {
						close();
						finished(response);
					}

					@Override
					public void onFail(int errorCode, String errorMessage) {
						failed(errorCode, errorMessage);
					}

					@Override
					public void onException(XinydLoginException e) {
						// An exception unlocks the buttons but leaves the window open, and passes
						// the exception straight on.
						unlock();
						if (Constant.mXydLoginListener != null) {
							Constant.mXydLoginListener.onException(e);
						}
					}
				});
			}
		});
		addButton("fb_login", new OnClickListener() {
			@Override
			public void onClick(View v) {
				FacebookFunction facebook = FacebookFunction.getInstance(mActivity);
				facebook.setWindowEventListener(windowListener);
				facebook.login(new FacebookInterface.FbLoginListener() {
					@Override
					public void onComplete(XinydResponse response) {
						finished(response);
					}
				}, FacebookFunction.FacebookLoginMode.LOGIN_MODE_NORMAL);
			}
		});
		addButton("google_login", new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(mActivity, GoogleLoginHelper.MODE_LOGIN,
						new GoogleLoginHelper.GoogleLoginListener() {
							@Override
							public void onComplete(XinydResponse response, XinydUser user) {
								close();
								finished(response);
							}

							@Override
							public void onFailed(int errorCode, String errorMsg, Exception ex) {
								failed(errorCode, errorMsg);
							}
						});
				// A null helper is reported as failure -1, with a message saying a Google login is
				// running, and the buttons unlock.
				if (helper == null) {
					failed(-1, "a Google login is running");
				} else {
					helper.execute();
				}
			}
		});
		addButton("wb_login", new OnClickListener() {
			@Override
			public void onClick(View v) {
				WBLogin weibo = WBLogin.getInstance(mActivity);
				weibo.setWindowEventListener(windowListener);
				weibo.login(new WBWXInterface.WBLoginListener() {
					@Override
					public void onComplete(XinydResponse response) {
						finished(response);
					}
				});
			}
		});
		panel.addView(buttons);
		LayoutParams panelLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		panelLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		background.addView(panel, panelLp);
		return background;
	}

	private void addButton(String word, final OnClickListener login) {
		Button button = new Button(mActivity);
		button.setText(XinydUtils.getWords(word));
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locks every login button before starting, so a second tap cannot start a
				// parallel login. A finished login, a failure, an exception or a cancelled sign-in
				// screen unlocks them.
				setLocked(true);
				login.onClick(v);
			}
		});
		buttons.addView(button);
	}

	private void setLocked(boolean locked) {
		for (int i = 0; i < buttons.getChildCount(); i++) {
			buttons.getChildAt(i).setEnabled(!locked);
		}
	}

	/** Reports a login made from the window; a failed one leaves the window open for another try. */
	private void finished(XinydResponse response) {
		unlock();
		XinydUtils.reportLogin(Constant.mXydLoginListener, response);
	}

	private void failed(int errorCode, String errorMessage) {
		unlock();
		if (Constant.mXydLoginListener != null) {
			Constant.mXydLoginListener.onFail(errorCode, errorMessage);
		}
	}

	private void unlock() {
		// Posted to the UI thread because login callbacks may arrive on other threads, and views
		// may only be changed on the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setLocked(false);
			}
		});
	}

	private void close() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// mWindow is cleared even when the window was not added, so the next showWindow
				// builds a fresh one in the orientation it is given.
				if (shown) {
					mActivity.getWindowManager().removeView(mWindow);
					shown = false;
				}
				mWindow = null;
			}
		});
	}

	/** Shows the window again when the game comes back to the front, unless a login closed it. */
	public void onActivityStart() {
		if (mWindow != null) {
			mWindow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides rather than removes, so the window stays on the window manager while the game is
	 * stopped.
	 */
	public void onActivityStop() {
		if (mWindow != null) {
			mWindow.setVisibility(View.GONE);
		}
	}

	/**
	 * Xinyd hands results to the login helpers itself; a sign-in screen that the player backed out
	 * of unlocks the buttons for another try.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled result unlocks the buttons; the buttons field is null until the window
		// has been built.
		if (resultCode == Activity.RESULT_CANCELED && buttons != null) {
			setLocked(false);
		}
	}
}
