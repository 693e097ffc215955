/*
 * Stand-in for Google Play services, written from the SDK's calls; not the real library.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the Games service. connect() answers on the main thread, as the real client does:
 * connected when Play services are there and a player is signed in to Games, else a failure.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Games.Api api) {
			return this;
		}

		public Builder addScope(Games.Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		/** The stand-in shows no popups, so the view is not kept. */
		public Builder setViewForPopups(View view) {
			return this;
		}

		public Builder useDefaultAccount() {
			return this;
		}

		/**
		 * This stub builds a client with no API added, whereas Play services' build throws
		 * IllegalStateException then.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder builder;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean connected;
	private volatile boolean connecting;
	private GoogleApiClient(Builder builder) {
		this.builder = builder;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(builder.context);
				if (code == ConnectionResult.SUCCESS && Games.getSignedInPlayerId() == null) {
					code = ConnectionResult.SIGN_IN_REQUIRED;
				}
				// Connected is set before connecting is cleared, so that a reader never sees neither.
				connected = code == ConnectionResult.SUCCESS;
				connecting = false;
				if (connected) {
					for (ConnectionCallbacks c : builder.callbacks) {
						c.onConnected(null);
					}
				} else {
					for (OnConnectionFailedListener l : builder.failedListeners) {
						l.onConnectionFailed(new ConnectionResult(code));
					}
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
		connecting = false;
	}
}
