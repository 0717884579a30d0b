// Stand-in for Play services' Wearable DataApi: with no watch here, each data item that would
// reach it is written to the log under the tag "Wearable".
package com.google.android.gms.wearable;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class DataApi {
    public void putDataItem(GoogleApiClient client, PutDataRequest request) {
        Log.i("Wearable", request.path + " " + request.data);
    }
}
