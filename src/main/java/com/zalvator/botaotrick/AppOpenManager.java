/*
 * Shows a full-screen app-open ad whenever the whole app process comes to the foreground. The
 * constructor registers with the process lifecycle and starts the first load. Each process
 * ON_START calls showAdIfReady, which shows the ad once it has loaded or else requests a new load.
 * After an ad is dismissed or fails to display, another load begins so one can be ready for the
 * next return to the foreground.
 */
package com.zalvator.botaotrick;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;

public class AppOpenManager implements LifecycleObserver, MaxAdListener {
    private final String ADS_UNIT = "YOUR_APPLOVIN_AD_UNIT_ID";
    private final MaxAppOpenAd appOpenAd;
    final private Context context;

    public AppOpenManager(Context context) {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        this.context = context;
        appOpenAd = new MaxAppOpenAd(ADS_UNIT, context);
        appOpenAd.setListener(this);
        appOpenAd.loadAd();
    }

    private void showAdIfReady() {
        // Nothing happens while the ad SDK is still initializing, so a foreground start at that
        // point neither shows an ad nor starts a load.
        if (appOpenAd == null || !AppLovinSdk.getInstance(context).isInitialized()) {
            return;
        }
        if (appOpenAd.isReady()) {
            appOpenAd.showAd();
        } else {
            appOpenAd.loadAd();
        }
    }

    /**
     * This fires for the process lifecycle, not for each activity, so switching between the app's
     * own screens does not trigger it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfReady();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String ad, MaxError error) {
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Starts the next load as soon as the current ad closes.
        appOpenAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        appOpenAd.loadAd();
    }

}
