/*
 * Stand-in for the Simple Facebook library over the Facebook SDK, written from the SDK's calls; not the real library.
 */
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {
	private final String appId;

	private SimpleFacebookConfiguration(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public static class Builder {
		private String appId;

		public Builder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		/** The stand-in's login grants no permissions, so the configuration keeps none. */
		public Builder setPermissions(Permission[] permissions) {
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return new SimpleFacebookConfiguration(appId);
		}
	}
}
