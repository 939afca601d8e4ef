/*
 * Load and display callbacks that FullscreenAd invokes.
 */
package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX callbacks of an ad's load and display.
 */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
