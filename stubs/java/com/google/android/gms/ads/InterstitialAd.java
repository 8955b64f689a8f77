/*
 * Stand-in for the Google Mobile Ads interstitial, an ad service that is not rebuilt here: it
 * never has an ad loaded, so show() is never reached by the app.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
