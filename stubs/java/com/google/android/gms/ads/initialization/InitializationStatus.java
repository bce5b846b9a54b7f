// Stand-in for the Google Mobile Ads SDK interface of the same name (the SDK is not available here).
// The app's callers read nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
