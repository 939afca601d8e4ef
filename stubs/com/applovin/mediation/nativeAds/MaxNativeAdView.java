package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for AppLovin MAX's native ad view: a plain placeholder with the word "Ad".
 */
public class MaxNativeAdView extends TextView {
    /**
     * Package-private here, unlike AppLovin MAX's public binder-based constructors.
     */
    MaxNativeAdView(Context context) {
        super(context);
        setText("Ad");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setGravity(Gravity.CENTER);
        setMinHeight(120);
    }
}
