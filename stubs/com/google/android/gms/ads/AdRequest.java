/*
 * Stand-in for the ad service's AdRequest (the ad service is not rebuilt here): the editor only
 * builds one through AdRequest.Builder and hands it to loadAd.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
