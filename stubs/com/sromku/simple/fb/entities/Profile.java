/*
 * Stand-in for the Simple Facebook library over the Facebook SDK, written from the SDK's calls; not the real library.
 */
package com.sromku.simple.fb.entities;

import java.util.ArrayList;
import java.util.List;

public class Profile {
	private final String id;
	private final String name;
	private final String email;
	private final String gender;

	public Profile(String id, String name, String email, String gender) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.gender = gender;
	}

	public static class Properties {
		private final List<String> names;

		private Properties(List<String> names) {
			this.names = names;
		}

		public boolean contains(String property) {
			return names.contains(property);
		}

		public static class Builder {
			private final List<String> names = new ArrayList<String>();

			public Builder add(String property) {
				names.add(property);
				return this;
			}

			public Properties build() {
				return new Properties(names);
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}
}
