/*
 * Stand-in for the Simple Facebook library over the Facebook SDK, written from the SDK's calls; not the real library.
 */
package com.sromku.simple.fb.entities;

public class Feed {
	public static class Builder {
		public Builder setName(String name) {
			throw new UnsupportedOperationException("stand-in: issue 7");
		}

		public Builder setDescription(String description) {
			throw new UnsupportedOperationException("stand-in: issue 7");
		}

		public Builder setLink(String link) {
			throw new UnsupportedOperationException("stand-in: issue 7");
		}

		public Builder setPicture(String picture) {
			throw new UnsupportedOperationException("stand-in: issue 7");
		}

		public Feed build() {
			throw new UnsupportedOperationException("stand-in: issue 7");
		}
	}
}
