package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;

/**
 * Stand-in for AppLovin MAX's native ad loader. There is no ad server: a load serves a placeholder
 * view on the main looper.
 */
public class MaxNativeAdLoader {
    private final Context context;
    private MaxNativeAdListener listener;

    /**
     * The ad unit id is ignored here; AppLovin MAX loads native ads for that unit.
     */
    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNativeAdLoaded(new MaxNativeAdView(context), new MaxAd() {
        }));
    }

    public void destroy(MaxAd ad) {
        // A placeholder ad holds nothing to release.
    }

    public void destroy() {
        // The loader keeps no ad server connection to close.
    }
}
