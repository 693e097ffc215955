/*
 * Stand-in for the Simple Facebook library over the Facebook SDK, written from the SDK's calls; not the real library.
 */
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {
	private final String appId;
	private final Permission[] permissions;

	private SimpleFacebookConfiguration(String appId, Permission[] permissions) {
		this.appId = appId;
		this.permissions = permissions;
	}

	public String getAppId() {
		return appId;
	}

	public static class Builder {
		private String appId;
		private Permission[] permissions = new Permission[0];

		public Builder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public Builder setPermissions(Permission[] permissions) {
			this.permissions = permissions;
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return new SimpleFacebookConfiguration(appId, permissions);
		}
	}
}
