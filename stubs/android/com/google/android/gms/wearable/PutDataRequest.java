// Stand-in for Play services' Wearable PutDataRequest: the path and data that go to the watch.
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String path;
    final String data;

    PutDataRequest(String path, String data) {
        this.path = path;
        this.data = data;
    }
}
