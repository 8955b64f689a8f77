package com.evvedor.slideshowmaker.videostatusmaker.ui;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.evvedor.slideshowmaker.videostatusmaker.utils.AdManager;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the loaded ad each time the app comes to the foreground. It watches the process
 * lifecycle; AppOpenManager_LifecycleAdapter hands it the ON_START events.
 */
public class AppOpenManager implements LifecycleObserver {

    public AppOpenManager() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        InterstitialAd ad = AdManager.getInstance().getAd();
        if (ad.isLoaded()) {
            ad.show();
        }
    }
}
