package com.evvedor.slideshowmaker.videostatusmaker.utils;

import com.evvedor.slideshowmaker.videostatusmaker.MyApplication;
import com.google.android.gms.ads.InterstitialAd;

// Holds the one interstitial ad that the screens show when it has loaded.
public class AdManager {

    private static AdManager instance;
    private final InterstitialAd interstitialAd;

    private AdManager() {
        interstitialAd = new InterstitialAd(MyApplication.getActivity());
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public InterstitialAd getAd() {
        return interstitialAd;
    }
}
