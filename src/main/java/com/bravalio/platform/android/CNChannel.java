package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A CN store channel that the game hands in through Constant.CURRENT_CNCHANNEL: in cn_channel mode
 * Xinyd passes purchases and the Activity's lifecycle on to it.
 */
public interface CNChannel {
	public void pay(Activity activity, String serverID, String payAmount, String packageId, String extra);

	/**
	 * Each lifecycle method takes the Activity callback of the same name, with the same arguments.
	 */
	public void onCreate(Bundle savedInstanceState);

	public void onStart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onDestroy();

	public void onRestart();

	public void onBackPressed();

	public void onNewIntent(Intent intent);

	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
