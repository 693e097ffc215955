/*
 * Stand-in for the Simple Facebook library over the Facebook SDK, written from the SDK's calls; not the real library.
 */
package com.sromku.simple.fb.entities;

import org.json.JSONException;
import org.json.JSONObject;

/** A feed story: name, description, link and picture. */
public class Feed {
	private final JSONObject fields;

	private Feed(JSONObject fields) {
		this.fields = fields;
	}

	public String toJson() {
		return fields.toString();
	}

	public static class Builder {
		private final JSONObject fields = new JSONObject();

		private Builder put(String key, String value) {
			try {
				fields.put(key, value);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
			return this;
		}

		public Builder setName(String name) {
			return put("name", name);
		}

		public Builder setDescription(String description) {
			return put("description", description);
		}

		public Builder setLink(String link) {
			return put("link", link);
		}

		public Builder setPicture(String picture) {
			return put("picture", picture);
		}

		public Feed build() {
			return new Feed(fields);
		}
	}
}
