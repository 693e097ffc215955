/*
 * Shows a full-screen Facebook like-campaign panel whose reward tier depends on the page's current
 * like count. The constructor records the screen size and builds the image name list, then
 * initData asks Xinyd for the like count. On success, initImage checks each image against its copy
 * in the app's external Downloads/image folder and fetches missing or newer ones on worker
 * threads; each image that ends up ready bumps the shared counter in changeDownloadNumber. When
 * the counter reaches the list size, loadPackageContent fetches the reward tiers, fills rList and
 * likeTarget, and showWindow builds the panel on the UI thread and adds it to the activity's
 * WindowManager. The detail button opens PackageDialog, which lists rList through
 * RewardListAdapter, and the static onActivityResult hands activity results to LikeView.
 */
package com.bravalio.platform.android.fb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.widget.LikeView;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance starts its own fetch from the constructor, and the panel view is built once and
 * then kept in mWindow.
 */
@SuppressLint("CutPasteId")
@SuppressWarnings("deprecation")
public class MafiaLikesWindow {
	public static final String TAG = "MafiaLikesWindow";
	/**
	 * initImage resets this counter to 0 before each round of image checks, so counting starts
	 * fresh for every window load.
	 */
	private static final AtomicInteger imgNumber = new AtomicInteger();
	private RelativeLayout taskBackground;
	/**
	 * createWindow divides by this value to get the progress percentage, so it must be non-zero by
	 * the time the window is built.
	 */
	private int likeTarget = 3000;
	/**
	 * Written once from the like-count callback, then read by the tier choice in
	 * loadPackageContent and by the progress bar text in createWindow.
	 */
	private int likesNumber = 0;
	private RewardListAdapter rAdapter;
	private ImageView giftImg;
	private Button detailImg;
	private View mWindow;
	private RelativeLayout giftBackground;
	private LikeView likeButton;
	private Button cancel;
	private RelativeLayout taskTitleBackground;
	private RelativeLayout titleBackground;
	private RelativeLayout background;
	private ImageView fbLogo;
	/**
	 * addRewardList fills this list on the loadPackageContent worker thread before showWindow
	 * runs, and RewardListAdapter keeps a reference to this same list rather than a separate one.
	 */
	private List<RewardInfo> rList = new ArrayList<RewardInfo>();
	private Activity mActivity;
	private String like_url;
	private String pageId;
	/**
	 * Besides showing progress, the dialog's showing state acts as a gate: loadPackageContent only
	 * shows the window if no failure path has dismissed it.
	 */
	private Dialog waitingDialog;
	/**
	 * Raw pixel size of the default display, which the sizing helpers scale against a 1080 by 1920
	 * design layout.
	 */
	private float screenWidth;
	private float screenHeight;
	private ArrayList<String> imgNameList;

	/**
	 * All fields must be set before initData runs, because initData shows waitingDialog and its
	 * success path reads imgNameList. Everything after the like-count request continues
	 * asynchronously once the constructor returns.
	 */
	public MafiaLikesWindow(Activity activity, String url, String id) {
		Facebook.setResPackageName(Constant.resPackageName);
		mActivity = activity;
		like_url = url;
		pageId = id;
		waitingDialog = XinydUtils.createLoadingDialog(activity,
				XinydUtils.getWords("loading"), true);
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		imgNameList = new ArrayList<String>();
		// Twenty names in all, one for each ImgName constant, so the panel opens only after the
		// twentieth image is reported ready.
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_BACKGROUND);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_BACKIMG);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_TITLE_BACKGROUND);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_TASK);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_TASK_BACKGROUND);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_FBLOGO);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_LINK);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_PACKAGE_BACKGROUND);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_PACKAGE_LOGO);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_DETAILS);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_REWARD_BACKGROUND);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_REWARD_ITEM_BACKGROUND);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_REWARD_GOLD);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_REWARD_MONEY);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_REWARD_MATERIAL);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_REWARD_TIME_SPEED);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_REWARD_TEAM_SPEED);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_REWARD_INVEST_SPEED);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_REWARD_BUILDING_SPEED);
		imgNameList.add(String.valueOf(Constant.gameID) + "_"
				+ ImgName.MF_LIKES_REWARD_NUMBER);
		initData();
	}

	/**
	 * Both failure routes, the onFailed callback and the checked exception from
	 * getFacebookLikeAmount, end the same way: the dialog is dismissed, a toast is shown and
	 * nothing further is loaded.
	 */
	private void initData() {
		// 开始获取facebook like数
		if (waitingDialog != null) {
			waitingDialog.show();
		}
		// pageId is only written to this log here; the like button itself is bound to like_url in
		// createWindow.
		XinydDebug.log(TAG, "like_page:" + pageId, 1);
		try {
			Xinyd.getFacebookLikeAmount(new Xinyd.GetFacebookLikeAmountCompleteListener() {
						@Override
						public void onFailed(Exception exception) {
							if (waitingDialog != null && waitingDialog.isShowing()) {
								waitingDialog.dismiss();
							}
							XinydDebug.log(
									TAG,
									"Like数量未获取成功，按赞活动显示失败！",
									1);
							XinydToastUtil.showMessage(Constant.activity,
									XinydUtils.getWords("fb_like_auth_error"));

						}

						@Override
						public void onComplete(int likeCount) {
							XinydUtils.logE("fb点赞数为: " + likeCount);
							// The count is stored before initImage starts, because the tier choice
							// in loadPackageContent compares tier targets against it once all
							// images are ready.
							likesNumber = likeCount;
							initImage(imgNameList);
						}
					});
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			XinydDebug.log(
					TAG,
					"Like数量未获取成功，按赞活动显示失败！",
					1);
			XinydToastUtil.showMessage(Constant.activity,
					XinydUtils.getWords("fb_like_auth_error"));
		}
	}

	/**
	 * The loop only starts one check per name in list order. Each check's network request for the
	 * server timestamp runs on the thread that delivered the like count, while actual downloads go
	 * to their own threads.
	 */
	private void initImage(ArrayList<String> namelist) {
		imgNumber.set(0);
		XinydDebug.log(TAG, "准备开始下载图片",
				1);
		for (int i = 0; i < namelist.size(); i++) {
			downloadImage(namelist.get(i));
		}
	}

	/**
	 * imageIsChange calls exactly one of these three methods for each image it checks.
	 */
	public interface OnImageChangeListener {
		public abstract void onNoImage();

		public abstract void onNoChange();

		public abstract void onChange();
	}

	@SuppressWarnings("resource")
	private void imageIsChange(String imgName, OnImageChangeListener listener) {
		String imageSDCardPath = Constant.activity.getExternalFilesDir(
				Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
				+ "/image/" + imgName.toLowerCase(Locale.getDefault());
		File file = new File(imageSDCardPath);
		// A missing local file skips the network check entirely and goes straight to onNoImage.
		if (!file.exists()) {
			listener.onNoImage();
		} else {
			long webFileTime = 0;
			String url = Constant.platformURL + "assets/img/mobile_img/"
					+ Constant.gameID + "/" + imgName;
			URLConnection uc = null;
			URL imageUrl = null;
			try {
				imageUrl = new URL(url);
				uc = imageUrl.openConnection();
				uc.setUseCaches(false);
				webFileTime = uc.getLastModified();
			} catch (IOException e) {
				e.printStackTrace();
				XinydDebug.log(TAG,
						"从网络获取图片" + imgName + "最新更新时间失败",
						1);
				// Up to three more tries; only when all of them fail is the network-error toast
				// shown and the loading dialog dismissed.
				int i;
				for (i = 0; i < 3; i++) {
					try {
						imageUrl = new URL(url);
						uc = imageUrl.openConnection();
						uc.setUseCaches(false);
						webFileTime = uc.getLastModified();
						break;
					} catch (Exception e1) {
						e1.printStackTrace();
						XinydDebug.log(TAG,
								"从网络获取图片" + imgName
										+ "最新更新时间失败,第" + i
										+ "次重试....",
								1);
					}
				}
				// i reaches 3 only if no retry broke out of the loop. Even then the method falls
				// through with webFileTime still 0, so the existing local copy is reported as
				// unchanged.
				if (i == 3) {
					XinydToastUtil.showMessage(Constant.activity,
							XinydUtils.getWords("networkError"));
					if (waitingDialog != null && waitingDialog.isShowing()) {
						waitingDialog.dismiss();
					}
				}
			}
			long localFileTime = file.lastModified();
			// The comparison is strict: equal times, or an unknown server time of 0, keep the
			// local copy.
			if (localFileTime < webFileTime) {
				listener.onChange();
			} else
				listener.onNoChange();
		}
	}

	/**
	 * Maps the three check results to actions: a missing file is downloaded, an up-to-date file
	 * counts as ready at once, and a newer server file is deleted locally and then downloaded.
	 */
	private void downloadImage(final String imgName) {
		imageIsChange(imgName, new OnImageChangeListener() {

			@Override
			public void onNoImage() {
				XinydUtils.logE("MafiaLikesWindow onNoImage");
				downImageFromWeb(imgName);
			}

			@Override
			public void onNoChange() {
				XinydUtils.logE("MafiaLikesWindow onNoChange");
				changeDownloadNumber();
				XinydDebug.log(TAG,
						"从本地下载获取到了图片",
						1);
			}

			@Override
			public void onChange() {
				XinydUtils.logE("MafiaLikesWindow onChange");
				String imageSDCardPath = Constant.activity
						.getExternalFilesDir(
								Environment.DIRECTORY_DOWNLOADS)
						.getAbsolutePath()
						+ "/image/"
						+ imgName.toLowerCase(Locale.getDefault());
				File file = new File(imageSDCardPath);
				// The old file has to be deleted first, because saveImage writes nothing when a
				// file with that name already exists.
				file.delete();
				downImageFromWeb(imgName);
			}
		});
	}

	/**
	 * Each image gets its own thread, with one first attempt and up to three retries.
	 * changeDownloadNumber is called right after saveImage returns without throwing.
	 */
	private void downImageFromWeb(final String imgName) {
		XinydDebug.log(TAG, "从网络加载图片",
				1);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = Constant.platformURL
						+ "assets/img/mobile_img/"
						+ String.valueOf(Constant.gameID)
						+ "/" + imgName;
				XinydUtils.logE("下载图片路径为：" + url);
				// A failed save can leave a broken file, which saveImage never overwrites, so each
				// failure deletes it.
				File imageFile = new File(Constant.activity.getExternalFilesDir(
						Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/image/" + imgName);
				URL imageUrl = null;
				HttpURLConnection conn = null;
				try {
					imageUrl = new URL(url);
					conn = (HttpURLConnection) imageUrl.openConnection();
					// HttpURLConnection.getInputStream throws on an HTTP error status such as 404,
					// so a missing server image goes down the retry path.
					InputStream inputStream = conn.getInputStream();
					saveImage(inputStream, imgName);
					changeDownloadNumber();
				} catch (Exception e) {
					e.printStackTrace();
					imageFile.delete();
					XinydDebug.log(TAG,
							"从网络加载图片" + imgName + "失败",
							1);
					int i;
					for (i = 0; i < 3; i++) {
						try {
							imageUrl = new URL(url);
							conn = (HttpURLConnection) imageUrl.openConnection();
							InputStream inputStream = conn.getInputStream();
							saveImage(inputStream, imgName);
							changeDownloadNumber();
							break;
						} catch (Exception e1) {
							e1.printStackTrace();
							imageFile.delete();
							XinydDebug.log(TAG,
									"从网络加载图片" + imgName
											+ "失败,第" + i
											+ "次重试....",
									1);
						}
					}
					// As in imageIsChange, i equals 3 only when every retry failed. The dismissed
					// dialog then stops loadPackageContent from showing the window even if the
					// counter completes.
					if (i == 3) {
						XinydToastUtil.showMessage(Constant.activity,
								XinydUtils.getWords("networkError"));
						if (waitingDialog != null && waitingDialog.isShowing()) {
							waitingDialog.dismiss();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Writes only when external storage is mounted and no file with this name exists yet.
	 * Otherwise it returns without writing and without throwing.
	 */
	private void saveImage(InputStream is, String name) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			File images = new File(Constant.activity.getExternalFilesDir(
					Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
					+ "/image");
			if (!images.exists()) {
				images.mkdir();
			}
			File file = new File(Constant.activity.getExternalFilesDir(
					Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
					+ "/image/" + name);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					XinydUtils.logE("create image file failed:" + name);
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				// For ".9.png" names the stream is copied byte by byte and the method returns. The
				// finally block still closes the input stream on that return.
				if (name.endsWith(".9.png")) {
					// .9.png 原样写入，不经过 Bitmap 重新编码
					try {
						int c = is.read();
						while (c != -1) {
							fos.write(c);
							c = is.read();
						}
						return;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// If the data cannot be decoded, decodeStream returns null and the compress call
				// below throws. downImageFromWeb catches that, deletes the empty file created
				// above and retries.
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				// ".jpg" names are re-encoded as JPEG at quality 50, and all other names as PNG.
				// PNG is lossless and ignores the quality argument.
				if (name.endsWith(".jpg")) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				} else
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				try {
					fos.flush();
					fos.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Counts finished images, and only the count that reaches the full list size starts loading
	 * the package content. A failed image never counts, so one lasting failure stops the window
	 * from ever opening. Download threads call this concurrently, so imgNumber counts atomically;
	 * it is static, so it is shared across instances.
	 */
	private void changeDownloadNumber() {
		// incrementAndGet hands each value to exactly one caller, so with the constructor's 20
		// names only the thread that sees 20 starts loadPackageContent.
		if (imgNumber.incrementAndGet() == imgNameList.size()) {
			loadPackageContent();
		}
	}

	/**
	 * Posts device_id, game_id and resource_name "<gameID>_fb_like" through XinydUtils.makeRequest
	 * and expects JSON holding error_code and resource.MIDDLE. Any exception, such as a malformed
	 * response or a bad reward string, is only printed, so the window is not shown.
	 */
	private void loadPackageContent() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("device_id", Constant.deviceID);
					params.put("game_id",
							String.valueOf(Constant.gameID));
					params.put("resource_name",
							String.valueOf(Constant.gameID)
									+ "_fb_like");
					String res = XinydUtils
							.makeRequest(Constant.platformURL,
									params,
									XinydMid.mid("get_resource"));
					XinydUtils.logE("mafia facebook likes package res : "
							+ res);
					JSONObject json = new JSONObject(res);
					// A missing error_code reads as -1 and is handled like a failure: no tier is
					// chosen and rList stays empty. The window is still shown if the dialog is up.
					int errorCode = json.optInt("error_code", -1);
					if (errorCode == 0) {
						JSONObject resource = json
								.getJSONObject("resource");
						// Each MIDDLE entry is an array whose index 0 is the like target and index
						// 2 the reward string. Index 1 is not read.
						JSONArray info = resource.getJSONArray("MIDDLE");
						for (int i = 0; i < info.length(); i++) {
							JSONArray tier = info.getJSONArray(i);
							// likeTarget is overwritten on each pass, so after the loop it holds the
							// chosen target. createWindow reads it for the "target" text and the
							// progress ratio. A non-zero error_code leaves it at 3000.
							likeTarget = tier.getInt(0);
							// Picks the first tier whose target is at least the current like
							// count. When every target is below the count, the last tier's reward
							// is used and likeTarget keeps the last target. For example, with tiers
							// 1000, 3000, 5000 and 3200 likes, the 5000 tier is chosen.
							if (likeTarget >= likesNumber) {
								String reward = tier.getString(2);
								XinydUtils.logE("reward: " + reward);
								addRewardList(reward);
								break;
							} else if (i == info.length() - 1) {
								String reward = tier.getString(2);
								XinydUtils.logE("reward: " + reward);
								addRewardList(reward);
							}
						}
					}
					// The window is shown only while the loading dialog is still showing. If a
					// download that failed for good has dismissed it, the window never appears.
					if (waitingDialog != null && waitingDialog.isShowing()) {
						waitingDialog.dismiss();
						// showWindow posts the window to the UI thread, so this worker thread needs no
						// Looper and ends here.
						showWindow();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Parses "name*count" pairs joined by "+". Pattern.quote is needed because "+" and "*" are
	 * regex metacharacters in split. For example, "a*5+b*2" yields the pairs ("a", 5) and ("b",
	 * 2).
	 */
	private void addRewardList(String reward) {
		String[] rewards = reward.split(Pattern.quote("+"));
		for (int j = 0; j < rewards.length; j++) {
			String[] rewardInfos = rewards[j].split(Pattern.quote("*"));
			// An empty name stops parsing altogether (break, not continue), so any pairs after it
			// are dropped.
			if (TextUtils.isEmpty(rewardInfos[0]))
				break;
			// Names are matched by substring against localized words, and the first match wins in
			// this order: gold 1, material 3, cash 2, invest 5, building 6, team 7, anything else
			// 4. These codes choose the icon in RewardListAdapter.getView.
			if (rewardInfos[0].contains(XinydUtils.getWords("gold"))) {
				// A pair without "*count" makes rewardInfos[1] go out of bounds, and a non-numeric
				// count makes parseInt throw. Either exception leaves this method and is caught in
				// loadPackageContent.
				rList.add(new RewardInfo(1, rewardInfos[0], Integer
						.parseInt(rewardInfos[1].trim())));
			} else if (rewardInfos[0].contains(XinydUtils
					.getWords("material"))) {
				rList.add(new RewardInfo(3, rewardInfos[0], Integer
						.parseInt(rewardInfos[1].trim())));
			} else if (rewardInfos[0].contains(XinydUtils.getWords("cash"))) {
				rList.add(new RewardInfo(2, rewardInfos[0], Integer
						.parseInt(rewardInfos[1].trim())));
			} else if (rewardInfos[0]
					.contains(XinydUtils.getWords("invest"))) {
				rList.add(new RewardInfo(5, rewardInfos[0], Integer
						.parseInt(rewardInfos[1].trim())));
			} else if (rewardInfos[0].contains(XinydUtils
					.getWords("building"))) {
				rList.add(new RewardInfo(6, rewardInfos[0], Integer
						.parseInt(rewardInfos[1].trim())));
			} else if (rewardInfos[0].contains(XinydUtils.getWords("team"))) {
				rList.add(new RewardInfo(7, rewardInfos[0], Integer
						.parseInt(rewardInfos[1].trim())));
			} else
				rList.add(new RewardInfo(4, rewardInfos[0], Integer
						.parseInt(rewardInfos[1].trim())));
		}
	}

	/**
	 * getDownloadImage calls onLoad only with a non-null drawable, and msg is always null.
	 */
	public static interface onLoadListener {
		public void onLoad(Drawable drawable, String msg);
	}

	/**
	 * Runs synchronously on the caller's thread, so the listener has already run when this
	 * returns. An empty name or null listener does nothing, and a lookup that fails or gives null
	 * is only logged.
	 */
	private void getDownloadImage(String imgName, onLoadListener listener) {
		if (!TextUtils.isEmpty(imgName) && listener != null) {
			Drawable image = null;
			try {
				image = XinydUtils.getDrawable(String.valueOf(Constant.gameID)
						+ "_" + imgName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (image != null) {
				XinydUtils.logE("getDrawable success");
				listener.onLoad(image, null);
			} else {
				XinydUtils.logE(String.valueOf(Constant.gameID) + "_" + imgName
						+ "  get failed");
			}
		}
	}

	/**
	 * Uses the smaller of the width and height ratios to the 1080 by 1920 design, so scaled sizes
	 * keep their proportions. For example, on a 1080 by 2340 screen the ratios are 1.0 and
	 * 1.21875, so 100 stays 100.
	 */
	private int getChangePx(int px) {
		float changeSize;
		if (screenWidth / 1080.0f <= screenHeight / 1920.0f) {
			changeSize = screenWidth / 1080.0f;
		} else {
			changeSize = screenHeight / 1920.0f;
		}
		return (int) (px * changeSize);
	}

	/**
	 * Scales by width alone, independent of height. For example, 448 on a 1440-pixel-wide screen
	 * gives 1440 * 448 / 1080 = 597.33, truncated to 597.
	 */
	private int getViewWidth(double width) {
		return (int) (screenWidth * width / 1080.0);
	}

	/**
	 * Scales by height alone, so on tall screens heights grow more than widths. For example, 104
	 * on a 2340-pixel-high screen gives 126.75, truncated to 126.
	 */
	private int getViewHeight(double height) {
		return (int) (screenHeight * height / 1920.0);
	}

	/**
	 * Same uniform factor as getChangePx, so text sizes do not stretch with the screen's aspect
	 * ratio.
	 */
	private int getTextSize(int size) {
		float changeSize;
		if (screenWidth / 1080.0f <= screenHeight / 1920.0f) {
			changeSize = screenWidth / 1080.0f;
		} else {
			changeSize = screenHeight / 1920.0f;
		}
		return (int) (size * changeSize);
	}

	/**
	 * File names shared by the server URL, the local file and the drawable lookup. The extension
	 * decides how saveImage stores the file, so the ".jpg" background is re-encoded as JPEG.
	 */
	private class ImgName {
		public static final String MF_LIKES_BACKGROUND = "mf_likes_background.jpg";
		public static final String MF_LIKES_BACKIMG = "mf_likes_backimg.png";
		public static final String MF_LIKES_TITLE_BACKGROUND = "mf_likes_title_background.png";
		public static final String MF_LIKES_TASK = "mf_likes_task.png";
		public static final String MF_LIKES_TASK_BACKGROUND = "mf_likes_task_background.png";
		public static final String MF_LIKES_FBLOGO = "mf_likes_fblogo.png";
		public static final String MF_LIKES_LINK = "mf_likes_link.png";
		public static final String MF_LIKES_PACKAGE_BACKGROUND = "mf_likes_package_background.png";
		public static final String MF_LIKES_PACKAGE_LOGO = "mf_likes_package_logo.png";
		public static final String MF_LIKES_DETAILS = "mf_likes_details.png";
		public static final String MF_LIKES_REWARD_BACKGROUND = "mf_likes_reward_background.png";
		public static final String MF_LIKES_REWARD_ITEM_BACKGROUND = "mf_likes_reward_item_background.png";
		public static final String MF_LIKES_REWARD_GOLD = "mf_likes_reward_gold.png";
		public static final String MF_LIKES_REWARD_MONEY = "mf_likes_reward_money.png";
		public static final String MF_LIKES_REWARD_MATERIAL = "mf_likes_reward_material.png";
		public static final String MF_LIKES_REWARD_TIME_SPEED = "mf_likes_reward_time_speed.png";
		public static final String MF_LIKES_REWARD_TEAM_SPEED = "mf_likes_reward_team_speed.png";
		public static final String MF_LIKES_REWARD_INVEST_SPEED = "mf_likes_reward_invest_speed.png";
		public static final String MF_LIKES_REWARD_BUILDING_SPEED = "mf_likes_reward_building_speed.png";
		public static final String MF_LIKES_REWARD_NUMBER = "mf_likes_reward_number.png";
	}

	/**
	 * Building and attaching the view must happen on the UI thread, so the work is posted there.
	 * Any failure while building or adding is only printed.
	 */
	private void showWindow() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					View window = createWindow();
					// TYPE_APPLICATION_PANEL places the panel above the activity's own window, and
					// TRANSLUCENT lets transparent areas of the layout show through.
					android.view.WindowManager.LayoutParams params = new WindowManager.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
							WindowManager.LayoutParams.FLAG_FULLSCREEN
									| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							PixelFormat.TRANSLUCENT);
					params.gravity = Gravity.CENTER;
					mActivity.getWindowManager().addView(window, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns the cached view if it exists, so the progress text and bar keep the likesNumber and
	 * likeTarget values read on the first build. Sizes are design pixels converted by the helpers,
	 * and the fixed ids 0x900 to 0x910 exist only so RelativeLayout rules can refer to siblings.
	 */
	private View createWindow() {
		if (mWindow != null)
			return mWindow;
		background = new RelativeLayout(mActivity);
		LayoutParams backgroundLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		background.setLayoutParams(backgroundLp);
		background.setId(0x900);
		// getDownloadImage runs synchronously, so each background is already applied before the
		// next view is built.
		getDownloadImage(ImgName.MF_LIKES_BACKGROUND, new onLoadListener() {
			@Override
			public void onLoad(Drawable drawable, String msg) {
				if (drawable != null) {
					background.setBackground(drawable);
				}
			}
		});

		titleBackground = new RelativeLayout(mActivity);
		LayoutParams titleLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				getViewHeight(104));
		titleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleBackground.setLayoutParams(titleLp);
		titleBackground.setId(0x901);
		getDownloadImage(ImgName.MF_LIKES_TITLE_BACKGROUND,
				new onLoadListener() {
					@Override
					public void onLoad(Drawable drawable, String msg) {
						if (drawable != null) {
							titleBackground.setBackground(drawable);
						}
					}
				});

		cancel = new Button(mActivity);
		// Both sides use getViewHeight so the button stays square whatever the aspect ratio.
		LayoutParams cancelLp = new LayoutParams(getViewHeight(70),
				getViewHeight(70));
		cancelLp.addRule(RelativeLayout.CENTER_VERTICAL);
		cancelLp.setMargins(getViewWidth(28), 0, 0, 0);
		cancel.setLayoutParams(cancelLp);
		getDownloadImage(ImgName.MF_LIKES_BACKIMG, new onLoadListener() {
			@Override
			public void onLoad(Drawable drawable, String msg) {
				if (drawable != null) {
					cancel.setBackground(drawable);
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Detaching leaves mWindow set, so a later createWindow call returns this same
				// view instead of building a new one.
				removeView(mWindow);
			}
		});

		TextView titleContent = new TextView(mActivity);
		LayoutParams titleContentLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleContentLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleContent.setLayoutParams(titleContentLp);
		titleContent.setText(XinydUtils.getWords("fans_activity"));
		titleContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(40));
		titleContent.setTextColor(Color.rgb(215, 215, 215));
		titleBackground.addView(cancel);
		titleBackground.addView(titleContent);

		taskBackground = new RelativeLayout(mActivity);
		LayoutParams taskBackgroundLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				getViewHeight(267));
		// BELOW needs titleBackground's id, which was assigned a few steps earlier.
		taskBackgroundLp.addRule(RelativeLayout.BELOW, titleBackground.getId());
		taskBackgroundLp.setMargins(0, getViewHeight(84), 0, 0);
		taskBackground.setLayoutParams(taskBackgroundLp);
		taskBackground.setId(0x902);
		getDownloadImage(ImgName.MF_LIKES_TASK_BACKGROUND,
				new onLoadListener() {
					@Override
					public void onLoad(Drawable drawable, String msg) {
						if (drawable != null) {
							taskBackground.setBackground(drawable);
						}
					}
				});

		taskTitleBackground = new RelativeLayout(mActivity);
		LayoutParams taskTitleBackgroundLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				getViewHeight(60));
		// For parent-relative verbs such as ALIGN_PARENT_TOP, RelativeLayout only checks that the
		// value is non-zero, so the id here works as a true flag. The same holds for the other
		// CENTER_VERTICAL and CENTER_IN_PARENT rules given an id.
		taskTitleBackgroundLp.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				taskBackground.getId());
		taskTitleBackground.setLayoutParams(taskTitleBackgroundLp);
		taskTitleBackground.setId(0x903);
		getDownloadImage(ImgName.MF_LIKES_TASK, new onLoadListener() {
			@Override
			public void onLoad(Drawable drawable, String msg) {
				if (drawable != null) {
					taskTitleBackground.setBackground(drawable);
				}
			}
		});

		TextView taskTitleContent = new TextView(mActivity);
		LayoutParams taskTitleContentLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		taskTitleContentLp.addRule(RelativeLayout.CENTER_IN_PARENT,
				taskTitleBackground.getId());
		taskTitleContent.setLayoutParams(taskTitleContentLp);
		taskTitleContent.setText(XinydUtils.getWords("fans_task"));
		taskTitleContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(36));
		taskTitleContent.setGravity(Gravity.CENTER);
		taskTitleContent.setTextColor(Color.rgb(215, 215, 215));
		taskTitleBackground.addView(taskTitleContent);
		RelativeLayout taskContent = new RelativeLayout(mActivity);
		LayoutParams taskContentLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				getViewHeight(207));
		taskContentLp.addRule(RelativeLayout.BELOW, taskTitleBackground.getId());
		taskContent.setLayoutParams(taskContentLp);
		taskContent.setId(0x904);
		fbLogo = new ImageView(mActivity);
		LayoutParams fbLogoLp = new LayoutParams(getViewHeight(151),
				getViewHeight(151));
		fbLogoLp.addRule(RelativeLayout.CENTER_VERTICAL, taskContent.getId());
		fbLogoLp.setMargins(getViewWidth(84), 0, 0, 0);
		fbLogo.setLayoutParams(fbLogoLp);
		fbLogo.setId(0x905);
		getDownloadImage(ImgName.MF_LIKES_FBLOGO, new onLoadListener() {
			@Override
			public void onLoad(Drawable drawable, String msg) {
				if (drawable != null) {
					fbLogo.setBackground(drawable);
				}
			}
		});

		TextView taskContentText = new TextView(mActivity);
		LayoutParams taskContentTextLp = new LayoutParams(getViewWidth(420),
				LayoutParams.WRAP_CONTENT);
		taskContentTextLp.addRule(RelativeLayout.RIGHT_OF, fbLogo.getId());
		taskContentTextLp.addRule(RelativeLayout.CENTER_VERTICAL,
				taskContent.getId());
		taskContentTextLp.setMargins(getViewWidth(50), 0, 0, 0);
		taskContentText.setLayoutParams(taskContentTextLp);
		taskContentText.setId(0x906);
		taskContentText.setText(XinydUtils.getWords("task_content"));
		taskContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(36));
		taskContentText.setTextColor(Color.rgb(215, 215, 215));

		likeButton = new LikeView(mActivity);
		// The like button is bound to the URL passed to the constructor.
		likeButton.setObjectId(like_url);
		likeButton.setLikeViewStyle(LikeView.Style.BUTTON);
		likeButton.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
		RelativeLayout.LayoutParams likeButtonLp = (RelativeLayout.LayoutParams) likeButton
				.getLayoutParams();
		// A freshly created LikeView has no layout params yet, so an 80 by 30 dp size is used.
		if (likeButtonLp == null)
			likeButtonLp = new RelativeLayout.LayoutParams(
					XinydUtils.dip2px(mActivity, 80),
					XinydUtils.dip2px(mActivity, 30));
		likeButtonLp.addRule(RelativeLayout.RIGHT_OF, taskContentText.getId());
		likeButtonLp.addRule(RelativeLayout.CENTER_VERTICAL,
				taskContent.getId());
		likeButtonLp.setMargins(getViewWidth(80), 0, 0, 0);
		likeButton.setLayoutParams(likeButtonLp);
		taskContent.addView(fbLogo);
		taskContent.addView(taskContentText);
		taskContent.addView(likeButton);

		taskBackground.addView(taskTitleBackground);
		taskBackground.addView(taskContent);

		giftBackground = new RelativeLayout(mActivity);
		LayoutParams giftBackgroundLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		giftBackgroundLp.addRule(RelativeLayout.BELOW, taskBackground.getId());
		giftBackgroundLp.setMargins(0, getViewHeight(10), 0, 0);
		giftBackground.setLayoutParams(giftBackgroundLp);
		// The height wraps the content but never drops below 164 design pixels.
		giftBackground.setMinimumHeight(getViewHeight(164));
		giftBackground.setId(0x907);
		getDownloadImage(ImgName.MF_LIKES_PACKAGE_BACKGROUND,
				new onLoadListener() {
					@Override
					public void onLoad(Drawable drawable, String msg) {
						if (drawable != null) {
							giftBackground.setBackground(drawable);
						}
					}
				});

		giftImg = new ImageView(mActivity);
		LayoutParams giftImgLp = new LayoutParams(getViewWidth(132),
				getViewWidth(132));
		giftImgLp.addRule(RelativeLayout.CENTER_VERTICAL, giftBackground.getId());
		giftImgLp.setMargins(getViewWidth(84), 0, 0, 0);
		giftImg.setLayoutParams(giftImgLp);
		giftImg.setId(0x908);
		getDownloadImage(ImgName.MF_LIKES_PACKAGE_LOGO, new onLoadListener() {
			@Override
			public void onLoad(Drawable drawable, String msg) {
				if (drawable != null) {
					giftImg.setBackground(drawable);
				}
			}
		});

		RelativeLayout progress = new RelativeLayout(mActivity);
		LayoutParams progressLp = new LayoutParams(getViewWidth(448),
				LayoutParams.WRAP_CONTENT);
		progressLp.addRule(RelativeLayout.CENTER_VERTICAL, giftBackground.getId());
		progressLp.addRule(RelativeLayout.RIGHT_OF, giftImg.getId());
		progressLp.setMargins(getViewWidth(55), 0, 0, 0);
		progress.setLayoutParams(progressLp);
		progress.setId(0x909);

		TextView numberText = new TextView(mActivity);
		LayoutParams numberTextLp = new LayoutParams(getViewWidth(448),
				LayoutParams.WRAP_CONTENT);
		numberTextLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, progress.getId());
		numberText.setLayoutParams(numberTextLp);
		numberText.setText(XinydUtils.getWords("fb_target") + " " + likeTarget);
		numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(36));
		numberText.setTextColor(Color.rgb(215, 215, 215));
		numberText.setId(0x910);

		MyProgressBar likeProgress = new MyProgressBar(mActivity, null,
				android.R.attr.progressBarStyleHorizontal);
		LayoutParams likeProgressLp = new LayoutParams(getViewWidth(448),
				getViewHeight(32));
		likeProgressLp.addRule(RelativeLayout.BELOW, numberText.getId());
		likeProgress.setLayoutParams(likeProgressLp);
		likeProgress.setBackgroundColor(Color.rgb(66, 66, 66));
		// Uses integer math and relies on ProgressBar's default maximum of 100 before setMax runs.
		// For example, 3200 likes of 5000 gives 64. When the last tier is below the count, such as
		// 6000 of 5000, the value is 120 and ProgressBar clamps it to the maximum.
		likeProgress.setProgress(likesNumber * 100 / likeTarget);
		likeProgress.setMax(100);
		// MyProgressBar.onDraw draws this text over the bar, so it must be set before the first
		// draw.
		likeProgress.setText(likesNumber + "/" + likeTarget);
		// The bar's drawable is found by name as "progress_bar" in the Constant.resPackageName
		// package and not downloaded like the other images.
		likeProgress.setProgressDrawable(mActivity.getResources()
				.getDrawable(
						mActivity.getResources().getIdentifier("progress_bar",
								"drawable", Constant.resPackageName)));
		progress.addView(numberText);
		progress.addView(likeProgress);

		detailImg = new Button(mActivity);
		LayoutParams detailImgLp = new LayoutParams(getViewWidth(230),
				getViewWidth(96));
		detailImgLp.setMargins(getViewWidth(56), 0, 0, 0);
		detailImgLp.addRule(RelativeLayout.RIGHT_OF, progress.getId());
		detailImgLp.addRule(RelativeLayout.CENTER_VERTICAL,
				giftBackground.getId());
		detailImg.setPadding(0, 0, 0, 0);
		detailImg.setLayoutParams(detailImgLp);
		detailImg.setText(XinydUtils.getWords("package_detail"));
		detailImg.setTextColor(Color.WHITE);
		detailImg.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(38));
		detailImg.setGravity(Gravity.CENTER);
		getDownloadImage(ImgName.MF_LIKES_DETAILS, new onLoadListener() {
			@Override
			public void onLoad(Drawable drawable, String msg) {
				if (drawable != null) {
					detailImg.setBackground(drawable);
				}
			}
		});
		detailImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click creates a new dialog, which reads rList as it stands at that moment.
				PackageDialog pd = new PackageDialog(mActivity);
				pd.setCanceledOnTouchOutside(true);
				pd.show();
			}
		});
		giftBackground.addView(giftImg);
		giftBackground.addView(progress);
		giftBackground.addView(detailImg);

		background.addView(titleBackground);
		background.addView(taskBackground);
		background.addView(giftBackground);
		// mWindow is assigned only after every step has succeeded, so an exception partway through
		// leaves it null and the next call starts over.
		mWindow = background;
		return mWindow;
	}

	/**
	 * Detaching is posted to the UI thread, and an exception such as the view not being attached
	 * is only printed.
	 */
	private void removeView(final View view) {
		if (view != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mActivity.getWindowManager().removeView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Full-screen themed dialog that lists the chosen tier's rewards. Its layout is built in
	 * onCreate, which Dialog runs the first time it is shown.
	 */
	class PackageDialog extends Dialog {

		private RelativeLayout dialogBackground;
		private Context mContext;

		public PackageDialog(Context context) {
			super(context, android.R.style.Theme);
			// The cast means the context passed in must be an Activity.
			setOwnerActivity((Activity) context);
			mContext = context;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// requestWindowFeature must run before setContentView, which comes later in this
			// method.
			super.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogBackground = new RelativeLayout(mContext);
			LayoutParams dialogBackgroundLp = new LayoutParams(getViewWidth(1080),
					getViewHeight(1469));
			dialogBackground.setLayoutParams(dialogBackgroundLp);
			dialogBackground.setId(0x911);
			getDownloadImage(ImgName.MF_LIKES_REWARD_BACKGROUND,
					new onLoadListener() {
						@Override
						public void onLoad(Drawable d, String msg) {
							// No null check is needed here, because onLoad is called only with a
							// drawable that exists.
							dialogBackground.setBackground(d);
						}
					});

			TextView tv1 = new TextView(mContext);
			LayoutParams tv1Lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			tv1Lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
					dialogBackground.getId());
			tv1Lp.setMargins(0, getViewHeight(140), 0, 0);
			tv1.setLayoutParams(tv1Lp);
			tv1.setId(0x912);
			tv1.setText(XinydUtils.getWords("task_complete"));
			tv1.setTextColor(Color.rgb(255, 175, 6));
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(60));

			TextView tv2 = new TextView(mContext);
			LayoutParams tv2Lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			tv2Lp.addRule(RelativeLayout.BELOW, tv1.getId());
			tv2Lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
					dialogBackground.getId());
			tv2.setLayoutParams(tv2Lp);
			tv2.setId(0x913);
			tv2.setText(XinydUtils.getWords("task_complete_get"));
			tv2.setTextColor(Color.rgb(255, 255, 255));
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(40));

			ListView reward = new ListView(mContext);
			LayoutParams rewardLp = new LayoutParams(getViewWidth(940),
					getViewHeight(900));
			rewardLp.addRule(RelativeLayout.BELOW, tv2.getId());
			rewardLp.addRule(RelativeLayout.CENTER_HORIZONTAL,
					dialogBackground.getId());
			rewardLp.setMargins(0, getViewHeight(28), 0, 0);
			reward.setLayoutParams(rewardLp);
			reward.setBackgroundColor(Color.TRANSPARENT);
			reward.setDivider(new ColorDrawable(Color.TRANSPARENT));
			reward.setDividerHeight(getViewHeight(14));
			reward.setEnabled(false);
			reward.setId(0x916);

			TextView tv3 = new TextView(mContext);
			LayoutParams tv3Lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// 0x915 is tv4's id, which is assigned further down. RelativeLayout resolves sibling
			// ids when it measures, so only tv4 being in the same parent matters.
			tv3Lp.addRule(RelativeLayout.ABOVE, 0x915);
			tv3Lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
					dialogBackground.getId());
			tv3Lp.setMargins(0, getViewHeight(112), 0, 0);
			tv3.setLayoutParams(tv3Lp);
			tv3.setText(XinydUtils.getWords("time_hint_1"));
			tv3.setTextColor(Color.rgb(255, 255, 255));
			tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(30));

			TextView tv4 = new TextView(mContext);
			LayoutParams tv4Lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			tv4Lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					dialogBackground.getId());
			tv4Lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
					dialogBackground.getId());
			tv4Lp.setMargins(0, 0, 0, getViewHeight(50));
			tv4.setLayoutParams(tv4Lp);
			tv4.setId(0x915);
			tv4.setText(XinydUtils.getWords("time_hint_2"));
			tv4.setTextColor(Color.rgb(255, 255, 255));
			tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(30));
			tv4.setGravity(Gravity.CENTER);

			// A new adapter is created for each dialog but shares rList, so it shows whatever
			// rewards loadPackageContent added.
			rAdapter = new RewardListAdapter(mActivity, rList);
			reward.setAdapter(rAdapter);

			dialogBackground.addView(tv1);
			dialogBackground.addView(tv2);
			dialogBackground.addView(reward);
			dialogBackground.addView(tv3);
			dialogBackground.addView(tv4);
			// 设置内容
			setContentView(dialogBackground);
		}

		@SuppressWarnings("deprecation")
		public void show() {
			super.show();
			WindowManager.LayoutParams layoutParams = getWindow()
					.getAttributes();
			layoutParams.width = getViewWidth(1080);
			layoutParams.height = getViewHeight(1469);
			layoutParams.dimAmount = 0f;
			getWindow().setAttributes(layoutParams);
		}
	}

	private class RewardListAdapter extends BaseAdapter {
		private Context mContext;
		private List<RewardInfo> mList;
		private ViewHolder viewHolder = null;

		public RewardListAdapter(Context context, List<RewardInfo> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			// A null list reads as empty instead of failing.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int pos) {
			return mList == null ? null : mList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("InflateParams")
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			RewardInfo rewardInfo = mList.get(pos);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				viewHolder.main = new RelativeLayout(mContext);
				AbsListView.LayoutParams mainLp = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				viewHolder.main.setLayoutParams(mainLp);
				viewHolder.main.setBackgroundColor(Color.TRANSPARENT);

				viewHolder.itemMain = new LinearLayout(mContext);
				LinearLayout.LayoutParams itemMainLp = new LinearLayout.LayoutParams(
						getViewWidth(940), getViewHeight(136));
				itemMainLp.setMargins(0, getViewHeight(14), 0, 0);
				viewHolder.itemMain.setLayoutParams(itemMainLp);
				getDownloadImage(ImgName.MF_LIKES_REWARD_ITEM_BACKGROUND,
						new onLoadListener() {
							@Override
							public void onLoad(Drawable d, String msg) {
								// This reads the viewHolder field, which is safe here only because
								// getDownloadImage calls back synchronously while that field still
								// holds the holder being built.
								viewHolder.itemMain.setBackground(d);
							}
						});
				viewHolder.itemMain.setOrientation(LinearLayout.HORIZONTAL);

				viewHolder.rewardImg = new ImageView(mContext);
				LinearLayout.LayoutParams rewardImgLp = new LinearLayout.LayoutParams(
						getViewHeight(121), getViewHeight(121));
				// The 7.5 top margin uses the double overload and is truncated after scaling.
				rewardImgLp.setMargins(getViewWidth(6), getViewHeight(7.5),
						0, 0);
				viewHolder.rewardImg.setLayoutParams(rewardImgLp);
				String imgName = "";
				// The codes are the ones addRewardList assigns. Any other value leaves imgName
				// empty, and the row gets no icon.
				switch (rewardInfo.getImgInfo()) {
				case 1:
					imgName = ImgName.MF_LIKES_REWARD_GOLD;
					break;
				case 2:
					imgName = ImgName.MF_LIKES_REWARD_MONEY;
					break;
				case 3:
					imgName = ImgName.MF_LIKES_REWARD_MATERIAL;
					break;
				case 4:
					imgName = ImgName.MF_LIKES_REWARD_TIME_SPEED;
					break;
				case 5:
					imgName = ImgName.MF_LIKES_REWARD_INVEST_SPEED;
					break;
				case 6:
					imgName = ImgName.MF_LIKES_REWARD_BUILDING_SPEED;
					break;
				case 7:
					imgName = ImgName.MF_LIKES_REWARD_TEAM_SPEED;
				}
				if (!TextUtils.isEmpty(imgName)) {
					Drawable image = null;
					try {
						image = XinydUtils.getDrawable(String
								.valueOf(Constant.gameID)
								+ "_" + imgName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (image != null) {
						viewHolder.rewardImg.setBackground(image);
					}
				}

				viewHolder.rewardText = new TextView(mContext);
				LinearLayout.LayoutParams rewardTextLp = new LinearLayout.LayoutParams(
						getViewWidth(644), getViewHeight(136));
				rewardTextLp.setMargins(getViewWidth(56), 0, 0, 0);
				viewHolder.rewardText.setLayoutParams(rewardTextLp);
				viewHolder.rewardText.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						getTextSize(34));
				viewHolder.rewardText.setTextColor(Color.WHITE);
				viewHolder.rewardText.setText(rewardInfo.getContent().trim());
				viewHolder.rewardText.setGravity(Gravity.CENTER_VERTICAL);

				viewHolder.rewardNumber = new TextView(mContext);
				LinearLayout.LayoutParams rewardNumberLp = new LinearLayout.LayoutParams(
						getViewWidth(59), getViewHeight(71));
				viewHolder.rewardNumber.setLayoutParams(rewardNumberLp);
				getDownloadImage(ImgName.MF_LIKES_REWARD_NUMBER,
						new onLoadListener() {
							@Override
							public void onLoad(Drawable d, String msg) {
								viewHolder.rewardNumber.setBackground(d);
							}
						});
				viewHolder.rewardNumber.setText(String.valueOf(rewardInfo
						.getNumber()));
				viewHolder.rewardNumber.setTextColor(Color.BLACK);
				viewHolder.rewardNumber.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						getTextSize(34));
				viewHolder.rewardNumber.setGravity(Gravity.CENTER_HORIZONTAL);
				// Must run after all four views exist: it adds icon, text and number left to right
				// in the horizontal itemMain, then puts itemMain in main.
				viewHolder.addView();
				convertView = viewHolder.main;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}

		/**
		 * Holds a row's views so a recycled row can get them back from its tag. addView does
		 * nothing unless main and itemMain are both set.
		 */
		private class ViewHolder {
			public RelativeLayout main;
			public LinearLayout itemMain;
			public ImageView rewardImg;
			public TextView rewardText;
			public TextView rewardNumber;

			public void addView() {
				if (main != null && itemMain != null) {
					itemMain.addView(rewardImg);
					itemMain.addView(rewardText);
					itemMain.addView(rewardNumber);
					main.addView(itemMain);
				}
			}
		}
	}

	/**
	 * imgInfo is the icon code 1 to 7 assigned in addRewardList, content is the name as parsed and
	 * number is the parsed count.
	 */
	private class RewardInfo {
		private int imgInfo = 0;
		private String content = "";
		private int number = 0;

		public RewardInfo(int img, String cont, int num) {
			imgInfo = img;
			content = cont;
			number = num;
		}

		public int getImgInfo() {
			return imgInfo;
		}

		public String getContent() {
			return content;
		}

		public int getNumber() {
			return number;
		}
	}

	/**
	 * Horizontal ProgressBar that draws a text label centred over the bar. Every constructor calls
	 * initText, so mPaint always exists, but the text field stays null until setText runs.
	 */
	public class MyProgressBar extends ProgressBar {
		Paint mPaint;
		String text;

		// 这里是代码实例化view是调用
		public MyProgressBar(Context context) {
			super(context);
			initText();
		}

		public void setProgressDrawable(Drawable d) {
			super.setProgressDrawable(d);
		}

		// 带默认样式的构造
		public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initText();
		}

		// xml LayoutInflater调用
		public MyProgressBar(Context context, AttributeSet attrs) {
			super(context, attrs);
			initText();
		}

		@Override
		public synchronized void setProgress(int progress) {
			super.setProgress(progress);
		}

		@Override
		protected synchronized void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Rect rect = new Rect();
			this.mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
			// getTextBounds measures relative to the drawing origin on the baseline, so
			// subtracting the box's centre from the view's centre centres the text. For example, a
			// width of 448 and a centerX of 40 give x = 184.
			int x = getWidth() / 2 - rect.centerX();
			int y = getHeight() / 2 - rect.centerY();
			canvas.drawText(this.text, x, y, this.mPaint);
		}

		// 设置进度条中间绘制的文字
		private void setText(String text) {
			this.text = text;
		}

		// 初始化画笔，设置一些属性
		public void initText() {
			this.mPaint = new Paint();
			mPaint.setColor(Color.BLACK);
			// Uses the outer window's getTextSize, so the label is 30 design pixels scaled to the
			// screen.
			mPaint.setTextSize(getTextSize(30));// 初始化字体大小
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		}
	}

	/**
	 * Being static, this needs no window instance. It posts to Constant.activity's UI thread and
	 * hands the result to LikeView.handleOnActivityResult there.
	 */
	public static void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		XinydUtils.logE("mafia onActivityResult requestCode: " + requestCode
				+ " resultCode: " + resultCode + " data: " + data);
		Constant.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LikeView.handleOnActivityResult(Constant.activity, requestCode,
						resultCode, data);
			}
		});
	}
}
