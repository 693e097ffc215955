/*
 * An immutable value holding one friend's name, id and picture URL, each set once by the
 * constructor.
 */
package com.bravalio.platform.android.fb;

/** A Facebook friend: name, id and picture URL. */
public class FacebookUser {
	private final String name;
	private final String id;
	private final String pictureUrl;

	public FacebookUser(String name, String id, String pictureUrl) {
		this.name = name;
		this.id = id;
		this.pictureUrl = pictureUrl;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}
}
