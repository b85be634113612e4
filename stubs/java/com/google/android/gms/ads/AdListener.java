package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's AdListener (the ads SDK is not served here). */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
