/*
 * Stand-in for the Simple Facebook library over the Facebook SDK, written from the SDK's calls; not the real library.
 */
package com.sromku.simple.fb;

public enum Permission {
	EMAIL, USER_FRIENDS, PUBLISH_ACTION, PUBLIC_PROFILE;

	public enum Type {
		READ, PUBLISH
	}
}
