// Stand-in for the Google Mobile Ads SDK class of the same name (the SDK is not available here).
// The stand-in loads never fail, so nothing creates one; callers read getMessage().
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
