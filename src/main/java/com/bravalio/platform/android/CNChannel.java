package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A CN store channel that the game hands in through Constant.CURRENT_CNCHANNEL: in cn_channel mode
 * Xinyd passes purchases and the Activity's lifecycle on to it.
 */
public interface CNChannel {
	void pay(Activity activity, String serverID, String payAmount, String packageId, String extra);

	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onRestart();

	void onBackPressed();

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
