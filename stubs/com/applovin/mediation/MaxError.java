package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX error; the app reads nothing from it.
 */
public interface MaxError {
}
