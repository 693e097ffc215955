/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class GameRequestContent {
	private final List<String> recipients;

	private GameRequestContent(List<String> recipients) {
		this.recipients = recipients;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public static class Builder {
		private List<String> recipients = new ArrayList<String>();

		/** The stand-in's requests carry no message: no friend reads it. */
		public Builder setMessage(String message) {
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			this.recipients = recipients;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(recipients);
		}
	}
}
