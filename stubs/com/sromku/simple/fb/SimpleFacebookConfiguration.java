/*
 * Stand-in for the Simple Facebook library over the Facebook SDK, written from the SDK's calls; not the real library.
 */
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {
	public static class Builder {
		public Builder setAppId(String appId) {
			throw new UnsupportedOperationException("stand-in: issue 4");
		}

		public Builder setPermissions(Permission[] permissions) {
			throw new UnsupportedOperationException("stand-in: issue 4");
		}

		public SimpleFacebookConfiguration build() {
			throw new UnsupportedOperationException("stand-in: issue 4");
		}
	}
}
