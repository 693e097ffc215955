/*
 * Tests the floating helper button shown in hover mode. Startup supplies the button picture,
 * hoverButtonShow adds the button as the first window, and tapping it adds a list built from
 * Constant.founctionMap. Choosing an entry opens GameHelperDocumentActivity on the matching page.
 * How the helper screen closed is reported back through xinydOnActivityResult.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravalio.platform.android.helper.GameHelperDocumentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HoverButtonTest extends SdkTestBase {
	private void startedUpInHoverMode() throws Exception {
		// Gives startup a helper picture path, which the button fetches once.
		game.startup.put("helper_picture", "assets/img/helper/7.png");
		Xinyd.init(activity, GAME_ID, Xinyd.Language.LANG_EN, 40, CLIENT_ID, SECRET, true,
				Xinyd.Mode.MODE_HOVER_BUTTON, activity.getPackageName(), activity.getPackageName());
		Xinyd.startup();
		await(() -> Constant.isStartUpFinished);
	}

	private ImageView button() {
		return (ImageView) windows().get(0);
	}

	@Test
	public void theButtonShowsWithThePictureOnlyInHoverMode() throws Exception {
		startedUpInHoverMode();
		// Neither normal mode nor an empty function map shows a button. The map is saved first so
		// that it can be restored for the next call.
		Constant.mode = Xinyd.Mode.MODE_NORMAL;
		Xinyd.hoverButtonShow(activity, true, "p1");
		Constant.mode = Xinyd.Mode.MODE_HOVER_BUTTON;
		Map<String, String> functions = Constant.founctionMap;
		Constant.founctionMap = new HashMap<String, String>();
		Xinyd.hoverButtonShow(activity, true, "p1");
		assertTrue(windows().isEmpty());

		Constant.founctionMap = functions;
		Xinyd.hoverButtonShow(activity, true, "p1");
		await(() -> button().getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) button().getDrawable()).getBitmap().getWidth());
		// A second call adds no window and does not fetch the picture again, leaving one request
		// under the image path.
		Xinyd.hoverButtonShow(activity, false, "p2");
		assertEquals(1, windows().size());
		long fetched = platform.received().stream().filter(p -> p.get("path").startsWith("/assets/img/")).count();
		assertEquals(1, fetched);
	}

	@Test
	public void tappingListsTheFunctionsAndOpensTheChosenPage() throws Exception {
		startedUpInHoverMode();
		Xinyd.hoverButtonShow(activity, true, "p1");
		// The player id is URL-encoded into the page address, so the space becomes a plus.
		Xinyd.setPlayerID("p 2");
		button().performClick();
		LinearLayout list = (LinearLayout) windows().get(1);
		// The list holds a single entry, faq. Choosing it closes the list and leaves the button as
		// the only window.
		assertEquals(1, list.getChildCount());
		find(list, Button.class, "faq").performClick();
		assertEquals(1, windows().size());
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameHelperDocumentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18465/faq?player_id=p+2", opened.getStringExtra(GameHelperDocumentActivity.EXTRA_URL));
	}

	@Test
	public void pauseHidesAndResumeShowsTheButton() throws Exception {
		startedUpInHoverMode();
		Xinyd.hoverButtonShow(activity, true, "p1");
		Xinyd.xinydOnPause();
		assertEquals(View.GONE, button().getVisibility());
		Xinyd.xinydOnResume();
		assertEquals(View.VISIBLE, button().getVisibility());
	}

	@Test
	public void theHelperScreenReportsHowItClosed() throws Exception {
		init(SECRET);
		List<String> events = new ArrayList<String>();
		Xinyd.OnCloseHelperActivityListener listener = new Xinyd.OnCloseHelperActivityListener() {
			public void onFinished() {
				events.add("finished");
			}

			public void onError() {
				events.add("error");
			}
		};
		Xinyd.openHelperActivity(listener);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<GameHelperDocumentActivity> helper = Robolectric.buildActivity(GameHelperDocumentActivity.class, intent).setup();
		WebView page = find(helper.get().getWindow().getDecorView(), WebView.class, null);
		assertEquals("http://127.0.0.1:18465/help/7", shadowOf(page).getLastLoadedUrl());
		find(helper.get().getWindow().getDecorView(), Button.class, "Close").performClick();
		assertTrue(helper.get().isFinishing());
		// The helper's result code is passed back under request code 520; closing by the button
		// yields onFinished.
		Xinyd.xinydOnActivityResult(520, shadowOf(helper.get()).getResultCode(), null);

		helper = Robolectric.buildActivity(GameHelperDocumentActivity.class, intent).setup();
		page = find(helper.get().getWindow().getDecorView(), WebView.class, null);
		WebResourceRequest request = new WebResourceRequest() {
			public Uri getUrl() {
				return Uri.parse("http://127.0.0.1:18465/help/7");
			}

			public boolean isForMainFrame() {
				return true;
			}

			public boolean isRedirect() {
				return false;
			}

			public boolean hasGesture() {
				return false;
			}

			public String getMethod() {
				return "GET";
			}

			public Map<String, String> getRequestHeaders() {
				return new HashMap<String, String>();
			}
		};
		// A main-frame load error makes the helper's result yield onError, so the two runs report
		// finished and then error.
		shadowOf(page).getWebViewClient().onReceivedError(page, request, null);
		Xinyd.xinydOnActivityResult(520, shadowOf(helper.get()).getResultCode(), null);
		assertEquals(List.of("finished", "error"), events);
	}
}
