// Stand-in for Google Play services' GoogleApiClient: connect() succeeds once an account is signed
// in (SignInActivity.account), and otherwise fails with a SIGN_IN_REQUIRED result whose resolution
// is the stand-in sign-in screen. As with the real client, callbacks arrive later on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared final here, while the SDK's GoogleApiClient is an abstract class with more members,
 * such as isConnecting and blockingConnect.
 */
public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private final List<Api> apis = new ArrayList<Api>();
        private final ArrayList<String> scopes = new ArrayList<String>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope.toString());
            return this;
        }

        /**
         * No check here, while the SDK's build throws IllegalArgumentException when no API was
         * added.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder config;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder config) {
        this.config = config;
    }

    public Context getContext() {
        return config.context;
    }

    public boolean isConnected() {
        return connected;
    }

    /** True while connected with api among the client's APIs. */
    public boolean hasConnectedApi(Api api) {
        return connected && config.apis.contains(api);
    }

    /** Starts connecting unless connected or already connecting; the outcome is posted. */
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return; // disconnect() came first
                }
                connecting = false;
                if (SignInActivity.account != null) {
                    connected = true;
                    for (ConnectionCallbacks c : config.callbacks) {
                        c.onConnected(null);
                    }
                } else {
                    Intent signIn = new Intent(config.context, SignInActivity.class)
                            .putStringArrayListExtra("scopes", config.scopes);
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn);
                    for (OnConnectionFailedListener l : config.failedListeners) {
                        l.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }
}
