// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services base): connect() connects at once
// (on the main thread) and tells the ConnectionCallbacks; the APIs behind it are stand-ins too.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;
import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {
    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Api<?>> apis = new ArrayList<>();

        public Builder(Context context) { }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) { callbacks.add(listener); return this; }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { failedListeners.add(listener); return this; }

        public Builder addApi(Api<?> api) { apis.add(api); return this; }

        /**
         * Only the connection callbacks reach the client; failed listeners and APIs stay in the
         * builder and are never used, since this connect cannot fail, where the real client
         * reports failures to them.
         */
        public GoogleApiClient build() { return new Client(new ArrayList<>(callbacks)); }
    }

    private static final class Client extends GoogleApiClient {
        private final List<ConnectionCallbacks> callbacks;
        private boolean connected;

        Client(List<ConnectionCallbacks> callbacks) { this.callbacks = callbacks; }

        @Override public void connect() {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (connected) return;
                connected = true;
                for (ConnectionCallbacks c : callbacks) c.onConnected(null);
            });
        }

        @Override public void disconnect() { connected = false; }

        @Override public boolean isConnected() { return connected; }
    }
}
