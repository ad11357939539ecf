/*
 * Stand-in for the ad service's AdListener: the callbacks InterstitialAd (the stand-in) makes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
