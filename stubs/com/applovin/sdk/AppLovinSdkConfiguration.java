package com.applovin.sdk;

/**
 * Stand-in for the configuration that the AppLovin SDK hands over once initialized; it holds nothing.
 */
public class AppLovinSdkConfiguration {
}
