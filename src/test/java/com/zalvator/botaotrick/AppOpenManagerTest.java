/*
 * Checks that an app-open ad shows on each return to the foreground but not at launch, by counting
 * the log lines FullscreenAd.showAd writes for the app-open ad unit.
 */
package com.zalvator.botaotrick;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    @Test
    public void appOpenAdShowsOnEachReturnToTheForeground() {
        // Android creates the manifest's provider before the app; Robolectric leaves it to the host.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // setup() runs create, start and resume, which is the app's first time in the foreground.
        ActivityController<StartActivity> screen = Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The ad loading since the app started isn't ready yet: this foreground loads one.
        assertEquals(0, appOpenAdsShown());

        toBackgroundAndBack(screen);
        assertEquals(1, appOpenAdsShown());
        // The shown ad was replaced by a new load once it closed.
        toBackgroundAndBack(screen);
        assertEquals(2, appOpenAdsShown());
    }

    private static void toBackgroundAndBack(ActivityController<StartActivity> screen) {
        // Stopping the only activity is what lets ProcessLifecycleOwner report the app as in the
        // background; restart and resume then bring it back to the foreground.
        screen.pause().stop();
        // ProcessLifecycleOwner waits 700 ms before it tells of the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * There is one matching AppLovinSdk log line per ad shown, so the count adds up across the
     * whole test.
     */
    private static long appOpenAdsShown() {
        return ShadowLog.getLogsForTag("AppLovinSdk").stream()
                .filter(log -> log.msg.endsWith("YOUR_APPLOVIN_AD_UNIT_ID")).count();
    }
}
