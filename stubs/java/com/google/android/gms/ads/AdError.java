// Stand-in for the Google Mobile Ads SDK class of the same name (the SDK is not available here).
// Only the message is kept: no caller reads the code or the domain.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(int code, String message, String domain) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
