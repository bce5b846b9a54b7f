// Stand-in for the Google Mobile Ads SDK class of the same name (the SDK is not available here).
// The app builds plain requests with no targeting, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
