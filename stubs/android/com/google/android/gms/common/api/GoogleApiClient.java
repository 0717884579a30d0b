// Stand-in for Play services' client: with no Play services and no watch here, connect() only
// marks it connected, and each change is logged.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

public class GoogleApiClient {
    private final String apis;
    private boolean connected;

    GoogleApiClient(String apis) {
        this.apis = apis;
    }

    public void connect() {
        // True at once; the real connect() is asynchronous and isConnected() turns true only after
        // connecting.
        connected = true;
        Log.i("GoogleApiClient", "connect " + apis);
    }

    public void disconnect() {
        connected = false;
        Log.i("GoogleApiClient", "disconnect " + apis);
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private String apis = "";

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis += api.name;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
