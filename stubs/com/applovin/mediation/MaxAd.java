package com.applovin.mediation;

/**
 * Stand-in for an ad served by AppLovin MAX; the app only hands it back.
 */
public interface MaxAd {
}
