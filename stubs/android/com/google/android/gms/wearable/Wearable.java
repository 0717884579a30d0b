// Stand-in for Play services' Wearable API entry points.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api("Wearable");
    public static final DataApi DataApi = new DataApi();
}
