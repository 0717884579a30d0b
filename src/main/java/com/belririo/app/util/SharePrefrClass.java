/*
 * Wraps the private preferences file "ADV_IDS", which holds three ad ids that are always written
 * together by setAdvIds.
 */
package com.belririo.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the ad ids that the web service gives this app.
 */
public class SharePrefrClass {
    private final SharedPreferences sp;

    public SharePrefrClass(Context context) {
        sp = context.getSharedPreferences("ADV_IDS", Context.MODE_PRIVATE);
    }

    public boolean isContains() {
        // Checks only the app id key; since setAdvIds writes all three keys in one commit, the
        // other two are present whenever this one is.
        return sp.contains("AdvAppId");
    }

    public String getAdvAppId() {
        // The empty-string default means "no id stored yet"; the same holds for the two getters
        // below.
        return sp.getString("AdvAppId", "");
    }

    public String getAdvBannerId() {
        return sp.getString("AdvBannerId", "");
    }

    public String getAdvInterId() {
        return sp.getString("AdvInterId", "");
    }

    public void setAdvIds(String appId, String bannerId, String interId) {
        // commit writes synchronously and blocks until done; the ad id service calls this from its
        // background thread.
        sp.edit().putString("AdvAppId", appId).putString("AdvBannerId", bannerId)
                .putString("AdvInterId", interId).commit();
    }
}
