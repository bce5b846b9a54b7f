// Stand-in for the Google Mobile Ads SDK class of the same name (the SDK is not available here).
// Callers override the callbacks they care about; the rest do nothing, as in the SDK.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
