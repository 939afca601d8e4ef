/*
 * Drives StartActivity under Robolectric: the four cards, the native ad, the interstitial shown
 * before MainActivity, the rating popup driven by the launch count in MyPrefs, the remote-config
 * banner and the interstitial retry back-off. Each launch() builds a new activity on the same
 * application, so preferences carry over from one launch to the next within a test.
 * lastScheduledDelay and canOpen are shared with MainActivityTest.
 */
package com.zalvator.botaotrick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.zalvator.botaotrick";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetFirebaseApp() {
        // FirebaseApp is static: without this the next test's app would get this one.
        FirebaseApp.clearInstancesForTest();
    }

    private static StartActivity launch() {
        // setup() runs create, start, resume and visible; idling then delivers the posted ad
        // callbacks, which is what makes the interstitial ready in the start-card test.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next intent the shadow recorded, or gives null if none was started.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startScreenShowsFourCardsAndTheNativeAd() {
        StartActivity activity = launch();
        for (int card : new int[]{R.id.card_start, R.id.card_share, R.id.card_rate, R.id.card_privacy}) {
            // isShown is true only when the card and all of its ancestors are visible.
            assertTrue(activity.findViewById(card).isShown());
        }
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.nativeAdContainer)).getChildCount());
        // The rating popup doesn't come on the first launch, so no dialog has been shown yet.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startCardOpensMainScreenAtOnceWithoutAReadyInterstitial() {
        // Before the first frame the interstitial's load hasn't answered yet.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).create().start().resume().get();
        // With no ready ad, the click must start MainActivity at once and finish this screen.
        activity.findViewById(R.id.card_start).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startCardShowsTheReadyInterstitialThenTheMainScreen() {
        StartActivity activity = launch();
        activity.findViewById(R.id.card_start).performClick();
        // A ready ad first puts up a progress dialog and holds MainActivity back.
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());

        // Within 1.5 s the dialog closes and the ad shows; FullscreenAd calls onAdHidden right
        // after onAdDisplayed, so MainActivity then starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedInterstitialDisplayStillOpensTheMainScreen() {
        StartActivity activity = launch();
        // Null for both arguments must not stop the fallback to MainActivity.
        activity.onAdDisplayFailed(null, null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareCardOffersTheStoreLink() {
        launch().findViewById(R.id.card_share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share App", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + STORE));
    }

    @Test
    public void rateCardOpensTheStoreOrItsWebPage() {
        StartActivity activity = launch();
        // Robolectric starts the market intent without checking that anything can open it.
        activity.findViewById(R.id.card_rate).performClick();
        assertEquals(Uri.parse("market://details?id=com.zalvator.botaotrick"), nextStarted().getData());

        // From here on, an intent that nothing resolves throws; only the web URL gets a handler,
        // so the market attempt fails and the web page opens.
        shadowOf(app).checkActivities(true);
        canOpen(app, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)));
        activity.findViewById(R.id.card_rate).performClick();
        assertEquals(Uri.parse(STORE), nextStarted().getData());
    }

    @Test
    public void privacyCardOpensThePrivacyPage() {
        launch().findViewById(R.id.card_privacy).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://apps-privacy.example/home"), view.getData());
    }

    @Test
    public void ratingPopupFromTheSecondLaunchUntilRated() {
        // AppOpenCount goes up by one on each launch (3 after the third launch below); the popup
        // first appears on the second launch.
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        launch();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertFalse(shadowOf(popup).isCancelable());
        // No store app: the web page opens instead.
        shadowOf(app).checkActivities(true);
        canOpen(app, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)));
        popup.findViewById(R.id.btnRateNow).performClick();
        assertEquals(Uri.parse(STORE), nextStarted().getData());
        assertFalse(popup.isShowing());
        // IsRated keeps the popup away on every later launch.
        assertTrue(prefs().getBoolean("IsRated", false));

        launch();
        // No new dialog was shown, so getLatestDialog still returns the closed popup from the
        // second launch; that it is not showing proves the third launch showed none.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, prefs().getInt("AppOpenCount", 0));
    }

    @Test
    public void remindLaterPostponesTheRatingPopup() {
        launch();
        launch();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.tvRemindLater).performClick();
        assertFalse(popup.isShowing());
        long threeHours = Duration.ofHours(3).toMillis();
        // The stored time minus the wall clock lies in (3 h - 1 s, 3 h], because the time is
        // stored just before this line reads the clock.
        long ahead = prefs().getLong("LastReminderTime", 0) - System.currentTimeMillis();
        assertTrue(ahead > threeHours - 1000 && ahead <= threeHours);

        launch();
        // As above, the latest dialog is the closed popup, so the third launch showed nothing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The popup comes back three hours after the stored time: the app reads the wall clock, so
        // the stored time moves back instead.
        long reminder = prefs().getLong("LastReminderTime", 0);
        // The stored time is about now + 3 h; taking 6 h off gives now - 3 h, and three hours
        // after that is now, so the popup is due at once.
        prefs().edit().putLong("LastReminderTime", reminder - 2 * threeHours).commit();
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void liveRemoteBannerShowsAndOpensItsLink() {
        // serveForTest sets the values Remote Config returns, and null makes the fetch fail, as
        // the next test uses; the image URL points at a bundled drawable, so it loads with no
        // network.
        FirebaseRemoteConfig.serveForTest(Map.of("is_ads_live", "yes",
                "native_image_url", "android.resource://com.zalvator.botaotrick/" + R.drawable.lock_open,
                "native_click_url", "https://ads.example/click"));
        StartActivity activity = launch();
        View banner = activity.findViewById(R.id.myNative);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myNativeLayout).getVisibility());
        banner.performClick();
        assertEquals(Uri.parse("https://ads.example/click"), nextStarted().getData());

        // A new native ad replaces the old one and flips the banner.
        FrameLayout container = activity.findViewById(R.id.nativeAdContainer);
        View oldAd = container.getChildAt(0);
        activity.createNativeAd();
        idle();
        assertEquals(1, container.getChildCount());
        // assertNotSame checks identity, so reusing the old view would fail even though there is
        // one child.
        assertNotSame(oldAd, container.getChildAt(0));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void remoteBannerStaysHiddenWhenNotLiveOrWhenTheFetchFails() {
        // With no served values the defaults apply, where is_ads_live is "no", so the banner stays
        // hidden.
        StartActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.myNative).getVisibility());

        FirebaseRemoteConfig.serveForTest(null);
        activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.myNative).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.myNativeLayout).getVisibility());
    }

    @Test
    public void interstitialRetriesBackOffUpTo64SecondsAndResetAfterALoad() {
        StartActivity activity = launch();
        // Each failure doubles the retry delay from 2 s up to a cap of 64 s; the seventh failure
        // stays at 64 s.
        for (long seconds : new long[]{2, 4, 8, 16, 32, 64, 64}) {
            activity.onAdLoadFailed("unit", null);
            assertEquals(seconds * 1000, lastScheduledDelay());
        }
        // The retried loads succeed and reset the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64));
        activity.onAdLoadFailed("unit", null);
        assertEquals(2000, lastScheduledDelay());
    }

    static long lastScheduledDelay() {
        // Takes the due uptime of the task due last on the main looper and subtracts the current
        // uptime, giving the delay that task was posted with, for example 2000 for the first
        // retry. The callers rely on the retry being the task due furthest ahead.
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    /** Makes the host hold an app that opens the intent. */
    static void canOpen(Context context, Intent intent) {
        // A ResolveInfo with only a package and class name is enough for the shadow package
        // manager to count the intent as resolvable when checkActivities is on.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("MyPrefs", 0);
    }
}
