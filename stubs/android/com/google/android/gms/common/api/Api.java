// Stand-in for Play services' API token: names an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}
