package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's AdSettings, an ad service that can't be had here: it
 * keeps the data processing options it is given.
 */
public class AdSettings {
    private static String[] dataProcessingOptions = {};

    public static void setDataProcessingOptions(String[] options) {
        // Stored only, never sent with ad requests.
        dataProcessingOptions = options;
    }
}
