/*
 * Checks that MyApplication's start-up, which Robolectric runs before each test, reaches every
 * hook: log lines from MultiDex, SafeDK and OneSignal, an initialised AppLovin SDK and a
 * FirebaseApp holding this application, plus the Remote Config defaults.
 */
package com.zalvator.botaotrick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    /**
     * Robolectric creates the application the manifest names, so this cast fails if that is not
     * MyApplication.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startRunsEveryHookAndServesRemoteConfigDefaults() {
        assertTrue(logged("MultiDex", "install done"));
        assertTrue(logged("SafeDK", "MyApplication;->onCreate()V"));
        assertTrue(AppLovinSdk.getInstance(app).isInitialized());
        assertTrue(logged("OneSignal", "YOUR_ONESIGNAL_APP_ID"));
        assertEquals(app, FirebaseApp.getInstance().getApplicationContext());
        assertEquals("no", app.getFirebaseRemoteConfig().getString("is_ads_live"));
        assertEquals("", app.getFirebaseRemoteConfig().getString("native_click_url"));
    }

    /**
     * Matches on a substring, so any other words in the log line don't matter.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }
}
