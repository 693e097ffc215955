/*
 * Covers setting a user's portrait from the gallery or the camera. The SDK starts a picker or
 * camera with a request code, the test answers through xinydOnActivityResult, a clip window
 * appears, and confirming it uploads the image. Listener results go into events. The current user
 * is set to u1 before each test so that uploads are stored under that id.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class HeadPortraitTest extends SdkTestBase {
	private final List<String> events = new ArrayList<String>();
	private final Xinyd.OnHeadPortraitListener listener = new Xinyd.OnHeadPortraitListener() {
		public void onComplete() {
			events.add("complete");
		}

		public void onFailed() {
			events.add("failed");
		}

		public void onNoSDCard() {
			events.add("no sd card");
		}
	};

	@Before
	public void loggedIn() {
		init(SECRET);
		XinydUser user = new XinydUser();
		user.setUserId("u1");
		Constant.CURRENT_USER = user;
	}

	/** A 300 by 200 photo: blue in its centred square, red in the bands beside it. */
	private byte[] png() {
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		int[] centre = new int[200 * 200];
		java.util.Arrays.fill(centre, Color.BLUE);
		// Writes the 200 by 200 blue block starting at x 50, leaving red bands 50 pixels wide on
		// each side.
		bitmap.setPixels(centre, 0, 200, 50, 0, 200, 200);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private void pickFromGallery() throws Exception {
		Xinyd.pickupGallery(listener);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(517, picker.requestCode);
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/1");
		// The content resolver serves the PNG bytes for this URI, so the SDK reads the fake photo
		// when it opens the returned data.
		shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png()));
		Xinyd.xinydOnActivityResult(517, Activity.RESULT_OK, new Intent().setData(photo));
		await(() -> windows().size() == 1);
	}

	@Test
	public void aGalleryPhotoIsClippedAndSent() throws Exception {
		pickFromGallery();
		find(windows().get(0), Button.class, XinydUtils.getWords("confirm")).performClick();
		assertEquals(0, windows().size());
		await(() -> !events.isEmpty());
		assertEquals(List.of("complete"), events);
		byte[] sent = platform.headPortrait("u1");
		// Worked case: the 300 by 200 photo is cut to its centred 200 square and scaled to 126 by
		// 126, so even the edge pixels at x 0 and x 125 are blue; a red pixel there would mean a
		// side band was kept.
		Bitmap portrait = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		assertEquals(126, portrait.getWidth());
		assertEquals(126, portrait.getHeight());
		assertEquals(Color.BLUE, portrait.getPixel(0, 63));
		assertEquals(Color.BLUE, portrait.getPixel(125, 63));
	}

	@Test
	public void thePlatformRefusingThePortraitFails() throws Exception {
		// A user without an id makes the upload end in onFailed.
		Constant.CURRENT_USER = new XinydUser();
		pickFromGallery();
		find(windows().get(0), Button.class, XinydUtils.getWords("confirm")).performClick();
		await(() -> !events.isEmpty());
		assertEquals(List.of("failed"), events);
	}

	@Test
	public void cancellingClosesTheClipWindow() throws Exception {
		pickFromGallery();
		// Cancel closes the window without any listener result.
		find(windows().get(0), Button.class, XinydUtils.getWords("cancel")).performClick();
		assertEquals(0, windows().size());
		assertTrue(events.isEmpty());
	}

	@Test
	public void aTakenPhotoIsTurnedByItsExifOrientation() throws Exception {
		Xinyd.takePhoto(listener);
		// With no mounted external storage the camera is not started, and onNoSDCard is reported.
		assertEquals(List.of("no sd card"), events);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Xinyd.takePhoto(listener);
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(518, camera.requestCode);
		File hand = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "hand.jpg");
		// The camera is told to write hand.jpg in the app's pictures folder, which the test fills
		// itself before answering.
		assertEquals(Uri.fromFile(hand), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(hand)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(hand.getPath());
		// A rotate-90 orientation swaps the sides, so the 40 by 20 photo is shown as 20 by 40.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		Xinyd.xinydOnActivityResult(518, Activity.RESULT_OK, null);
		await(() -> windows().size() == 1);
		Bitmap shown = ((BitmapDrawable) find(windows().get(0), ImageView.class, null).getDrawable()).getBitmap();
		assertEquals(20, shown.getWidth());
		assertEquals(40, shown.getHeight());
	}

	@Test
	public void photoClipStartsTheCropScreen() {
		Uri photo = Uri.parse("content://media/external/images/media/2");
		Xinyd.photoClip(photo);
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(519, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		// The crop screen is asked for a 1:1 result 126 wide, with its data returned in the
		// intent.
		assertEquals(126, crop.intent.getIntExtra("outputX", 0));
		assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
		assertTrue(crop.intent.getBooleanExtra("return-data", false));
	}
}
