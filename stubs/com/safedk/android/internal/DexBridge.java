package com.safedk.android.internal;

import android.content.Context;

/**
 * Stand-in for SafeDK's application hook (an ad-quality service that can't be had here): it does
 * nothing.
 */
public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
