package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoreTest extends SdkTestBase {
	@Test
	public void initThenStartupBringsThePlatformSettings() throws Exception {
		init(SECRET);
		Xinyd.startup();
		await(() -> Constant.isStartUpFinished);
		assertEquals("fb-app-7", Constant.fbAppID);
		assertEquals(3, Constant.helper_picture_version);
		assertTrue(Constant.founctionMap.containsKey("faq"));
	}
}
