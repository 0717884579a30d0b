// Stand-in for Google Mobile Ads' banner view: a plain solid-grey strip of a phone's smart banner
// size (full width, 50 dp tall) that logs the ad unit it is asked to load. No ad is served, as
// Google's ad servers can't be had here. A tap calls the listener's onAdLeftApplication(), as a
// tapped ad that leaves the app does, until destroy() drops the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAdLeftApplication();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Size is ignored here; the real AdView keeps it, and its loadAd throws IllegalStateException
     * while size or ad unit id is unset.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner loadAd " + adUnitId);
    }

    public void destroy() {
        listener = null;
    }
}
