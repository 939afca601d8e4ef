package com.applovin.mediation.ads;

import android.content.Context;

/**
 * Stand-in for AppLovin MAX's app-open ad; see FullscreenAd.
 */
public class MaxAppOpenAd extends FullscreenAd {
    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, context);
    }
}
