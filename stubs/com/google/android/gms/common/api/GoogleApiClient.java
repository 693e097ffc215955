/*
 * Stand-in for Google Play services, written from the SDK's calls; not the real library.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		public Builder(Context context) {
			throw new UnsupportedOperationException("stand-in: issue 8");
		}

		public Builder addApi(Games.Api api) {
			throw new UnsupportedOperationException("stand-in: issue 8");
		}

		public Builder addScope(Games.Scope scope) {
			throw new UnsupportedOperationException("stand-in: issue 8");
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			throw new UnsupportedOperationException("stand-in: issue 8");
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			throw new UnsupportedOperationException("stand-in: issue 8");
		}

		public Builder setViewForPopups(View view) {
			throw new UnsupportedOperationException("stand-in: issue 8");
		}

		public Builder useDefaultAccount() {
			throw new UnsupportedOperationException("stand-in: issue 8");
		}

		public GoogleApiClient build() {
			throw new UnsupportedOperationException("stand-in: issue 8");
		}
	}

	public boolean isConnected() {
		throw new UnsupportedOperationException("stand-in: issue 8");
	}

	public boolean isConnecting() {
		throw new UnsupportedOperationException("stand-in: issue 8");
	}

	public void connect() {
		throw new UnsupportedOperationException("stand-in: issue 8");
	}

	public void disconnect() {
		throw new UnsupportedOperationException("stand-in: issue 8");
	}
}
