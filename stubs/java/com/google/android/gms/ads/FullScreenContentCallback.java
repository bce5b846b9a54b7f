// Stand-in for the Google Mobile Ads SDK class of the same name (the SDK is not available here).
// Callers override the callbacks; by default they do nothing, as in the SDK.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
