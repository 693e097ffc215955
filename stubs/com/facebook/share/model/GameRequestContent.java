/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class GameRequestContent {
	private final String message;
	private final List<String> recipients;

	private GameRequestContent(String message, List<String> recipients) {
		this.message = message;
		this.recipients = recipients;
	}

	public String getMessage() {
		return message;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public static class Builder {
		private String message;
		private List<String> recipients = new ArrayList<String>();

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			this.recipients = recipients;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(message, recipients);
		}
	}
}
