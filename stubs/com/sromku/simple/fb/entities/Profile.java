/*
 * Stand-in for the Simple Facebook library over the Facebook SDK, written from the SDK's calls; not the real library.
 */
package com.sromku.simple.fb.entities;

public class Profile {
	public static class Properties {
		public static class Builder {
			public Builder add(String property) {
				throw new UnsupportedOperationException("stand-in: issue 4");
			}

			public Properties build() {
				throw new UnsupportedOperationException("stand-in: issue 4");
			}
		}
	}

	public String getId() {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public String getName() {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public String getEmail() {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}

	public String getGender() {
		throw new UnsupportedOperationException("stand-in: issue 4");
	}
}
