/*
 * Stand-in for the Simple Facebook library over the Facebook SDK, written from the SDK's calls; not the real library.
 */
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {
	public abstract void onComplete(String response);
}
