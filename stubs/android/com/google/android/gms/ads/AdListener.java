// Stand-in for Google Mobile Ads' AdListener: the AdView and InterstitialAd stand-ins call these.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
