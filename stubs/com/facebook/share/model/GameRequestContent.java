/*
 * Stand-in for the Facebook SDK (sign-in and social service), written from the SDK's calls; not the real library.
 */
package com.facebook.share.model;

import java.util.List;

public class GameRequestContent {
	public static class Builder {
		public Builder setMessage(String message) {
			throw new UnsupportedOperationException("stand-in: issue 7");
		}

		public Builder setRecipients(List<String> recipients) {
			throw new UnsupportedOperationException("stand-in: issue 7");
		}

		public GameRequestContent build() {
			throw new UnsupportedOperationException("stand-in: issue 7");
		}
	}
}
