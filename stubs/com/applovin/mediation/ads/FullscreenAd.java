package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * Stand-in for AppLovin MAX's full-screen ads. There is no ad server: a load serves a plain
 * placeholder ad, and showing it logs it and closes it at once. Callbacks come on the main looper.
 */
abstract class FullscreenAd {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAd ad;

    FullscreenAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * This always answers with onAdLoaded and never with onAdLoadFailed, which the SDK can send,
     * so retry back-off runs only when a test calls onAdLoadFailed itself.
     */
    public void loadAd() {
        handler.post(() -> {
            ad = new MaxAd() {
            };
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void destroy() {
        // Drops the callbacks still pending, so none reaches the screen that let this ad go.
        handler.removeCallbacksAndMessages(null);
    }

    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        handler.post(() -> {
            if (shown == null) {
                listener.onAdDisplayFailed(null, new MaxError() {
                });
                return;
            }
            Log.i("AppLovinSdk", "Placeholder ad shown for " + adUnitId);
            listener.onAdDisplayed(shown);
            listener.onAdHidden(shown);
        });
    }
}
