package com.google.android.gms.ads;

/** Stand-in for the ad service's listener: what happens when a load ends. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
