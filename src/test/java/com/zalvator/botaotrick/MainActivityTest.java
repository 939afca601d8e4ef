/*
 * Drives MainActivity under Robolectric and checks the floating overlay it adds through the window
 * manager: the permission prompt, the image window and its lock button, drags, sliders, the colour
 * picker, saved settings, teardown on recreate and destroy, the ads and the back-button support
 * dialog. The helpers find the overlay windows in ShadowWindowManagerImpl's view list and push
 * touches straight into them. Every click is followed by draining the main looper so that posted
 * work has run before the asserts. Each test starts from the activity the field initialiser
 * launches.
 */
package com.zalvator.botaotrick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.ads.MaxAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.zalvator.botaotrick";
    /**
     * JUnit makes a new instance per test method, so each test gets a fresh activity; tests that
     * relaunch reassign this field so that the helpers look at the new screen.
     */
    private MainActivity activity = launch();

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the main looper so that work posted during create and resume, such as ad loads,
        // has run before a test acts.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Grants the overlay permission first; without it the switch opens the permission dialog
     * instead, as displaySwitchAsksForTheOverlayPermission shows.
     */
    private void showOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.switch_display_fps);
    }

    /**
     * The overlay windows are added to the window manager, not to the activity's layout, so this
     * list is where the helpers below look for them.
     */
    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** The newest floating image window, or null. */
    private View trickWindow() {
        View found = null;
        for (View view : windows()) {
            if (view.findViewById(R.id.trickImgView) != null) found = view;
        }
        return found;
    }

    /**
     * The lock window is the only window that is itself an ImageButton; the last match is kept, as
     * in trickWindow, and null means there is no lock window.
     */
    private ImageButton lockButton() {
        ImageButton found = null;
        for (View view : windows()) {
            if (view instanceof ImageButton) found = (ImageButton) view;
        }
        return found;
    }

    /**
     * The window's layout params hold the x, y, gravity, type and flags that the asserts read.
     */
    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private ImageView image(int id) {
        return trickWindow().findViewById(id);
    }

    private SeekBar seekBar(int id) {
        return activity.findViewById(id);
    }

    /**
     * Every event uses zero timestamps and no meta state; the tests vary only the action and the
     * coordinates.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * PorterDuffColorFilter compares equal by colour and mode, so assertEquals can match this
     * against the filter set on an image.
     */
    private PorterDuffColorFilter tint(int colorResId) {
        return new PorterDuffColorFilter(ContextCompat.getColor(activity, colorResId), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Reads which drawable resource the button's image was created from, which tells the open lock
     * icon from the closed one.
     */
    private static int lockIcon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** The newest dialog on screen other than the ad progress dialog. */
    private static Dialog shownDialog() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) found = dialog;
        }
        return found;
    }

    /**
     * The same preferences file the app uses; the tests read the stored colour and the opened flag
     * from it.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("MyPrefs", 0);
    }

    @Test
    public void displaySwitchAsksForTheOverlayPermission() {
        // Robolectric reports no overlay permission until ShadowSettings grants it, so this click
        // must leave the switch off, add no window and show exactly one dialog.
        click(R.id.switch_display_fps);
        assertFalse(((android.widget.CompoundButton) activity.findViewById(R.id.switch_display_fps)).isChecked());
        assertNull(trickWindow());
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button is expected to start the overlay settings screen for this package,
        // waiting for a result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals(Uri.parse("package:com.zalvator.botaotrick"), request.getData());
        // A RESULT_CANCELED answer is a refusal, which the activity must report with a toast.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Overlay permission not granted", ShadowToast.getTextOfLatestToast());

        // The negative button of a new prompt must finish the activity.
        click(R.id.switch_display_fps);
        ((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void displaySwitchShowsTheOverlayWithFirstRunDefaults() {
        showOverlay();
        WindowManager.LayoutParams trick = params(trickWindow());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, trick.type);
        assertEquals(Gravity.CENTER, trick.gravity);
        // FLAG_NOT_FOCUSABLE keeps key input going to the window behind the overlay.
        assertTrue((trick.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertEquals(0, trick.x);
        assertEquals(0, trick.y);
        assertEquals(370, image(R.id.trickImgView).getLayoutParams().width);
        assertEquals(1f, image(R.id.trickImgView).getAlpha(), 0);
        assertEquals(tint(R.color.white), image(R.id.trickImgView).getColorFilter());

        // The image window is centred, so its x and y are offsets from the centre, while the lock
        // window's x and y count from the top-left corner.
        WindowManager.LayoutParams lock = params(lockButton());
        assertEquals(Gravity.TOP | Gravity.START, lock.gravity);
        assertEquals(45, lock.x);
        assertEquals(165, lock.y);
        assertEquals(R.drawable.lock_open, lockIcon(lockButton()));
        // Showing the overlay enables the controls that stay disabled while it is hidden.
        assertTrue(seekBar(R.id.seekbar_size).isEnabled());
        assertTrue(activity.findViewById(R.id.switch_display_bg).isEnabled());
    }

    @Test
    public void windowsFollowDragsAndTheLockButtonTogglesPassThrough() {
        showOverlay();
        View trick = trickWindow();
        // A drag moves the window by the finger's travel: a press at 100,100 that moves to 130,140
        // turns x 0 into 30 and y 0 into 40.
        touch(trick, MotionEvent.ACTION_DOWN, 100, 100);
        touch(trick, MotionEvent.ACTION_MOVE, 130, 140);
        assertEquals(30, params(trick).x);
        assertEquals(40, params(trick).y);

        ImageButton lock = lockButton();
        // A press and release 3 px right and 2 px down stays under the drag threshold, so it
        // counts as a tap and puts the overlay into pass-through.
        touch(lock, MotionEvent.ACTION_DOWN, 10, 10);
        touch(lock, MotionEvent.ACTION_UP, 13, 12);
        // FLAG_NOT_TOUCHABLE makes touches go through the overlay to whatever is under it.
        assertTrue((params(trick).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(R.drawable.lock_close, lockIcon(lock));

        // A move of 5 px or more is a drag, not a tap.
        touch(lock, MotionEvent.ACTION_DOWN, 10, 10);
        // A 10 px move is a drag: the lock window goes from x 45 to 55, and the icon stays closed,
        // which shows that no tap was counted.
        touch(lock, MotionEvent.ACTION_MOVE, 20, 10);
        touch(lock, MotionEvent.ACTION_UP, 20, 10);
        assertEquals(55, params(lock).x);
        assertEquals(R.drawable.lock_close, lockIcon(lock));

        // Pass-through outlasts hiding and showing the overlay.
        click(R.id.switch_display_fps);
        click(R.id.switch_display_fps);
        assertTrue((params(trickWindow()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        lock = lockButton();
        assertEquals(R.drawable.lock_close, lockIcon(lock));
        // A tap with no movement on the new lock button turns pass-through off again.
        touch(lock, MotionEvent.ACTION_DOWN, 10, 10);
        touch(lock, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(0, params(trickWindow()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(R.drawable.lock_open, lockIcon(lock));
    }

    @Test
    public void slidersSizeAndFadeTheOverlay() {
        showOverlay();
        // The background image takes the same size as the main image; its height is checked here.
        seekBar(R.id.seekbar_size).setProgress(10);
        assertEquals(170, image(R.id.trickImgView).getLayoutParams().width);
        assertEquals(170, image(R.id.trickImgBg).getLayoutParams().height);
        // Opacity progress 40 gives alpha 0.4.
        seekBar(R.id.seekbar_opacity).setProgress(40);
        assertEquals(0.4f, image(R.id.trickImgView).getAlpha(), 0.001);
        // Background opacity is not scaled like the main opacity: progress 20 gives alpha 0.25,
        // not 0.2.
        seekBar(R.id.seekbar_bg_opacity).setProgress(20);
        assertEquals(0.25f, image(R.id.trickImgBg).getAlpha(), 0.001);
    }

    @Test
    public void backgroundSwitchShowsTheBackgroundOnlyWithTheOverlay() {
        assertFalse(activity.findViewById(R.id.switch_display_bg).isEnabled());
        showOverlay();
        // The background image starts hidden even while the overlay shows; the switch toggles the
        // image and the background opacity slider together.
        assertEquals(View.GONE, image(R.id.trickImgBg).getVisibility());
        click(R.id.switch_display_bg);
        assertEquals(View.VISIBLE, image(R.id.trickImgBg).getVisibility());
        assertTrue(seekBar(R.id.seekbar_bg_opacity).isEnabled());
        click(R.id.switch_display_bg);
        assertEquals(View.GONE, image(R.id.trickImgBg).getVisibility());
        assertFalse(seekBar(R.id.seekbar_bg_opacity).isEnabled());
    }

    @Test
    public void colourPickerTintsTheOverlayAndKeepsTheColour() {
        // With no overlay showing, the colour button only shows a toast and opens no picker.
        click(R.id.changeColorButton);
        assertEquals("Ative o botão primeiro", ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog());

        showOverlay();
        click(R.id.changeColorButton);
        // The swatch grid is reached two parents up from the dialog's colorPreview view, so
        // changing how the dialog layout is nested breaks this lookup.
        RecyclerView swatches = (RecyclerView) shownDialog().findViewById(R.id.colorPreview).getParent().getParent();
        assertEquals(12, swatches.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) swatches.getLayoutManager()).getSpanCount());
        // The swatch at index 3 is expected to be color4; it tints both images and the colour
        // thumb, and the colour's resource id, not its colour value, is stored under "color".
        swatches.getChildAt(3).performClick();
        assertEquals(tint(R.color.color4), image(R.id.trickImgView).getColorFilter());
        assertEquals(tint(R.color.color4), image(R.id.trickImgBg).getColorFilter());
        assertEquals(tint(R.color.color4), ((ImageView) activity.findViewById(R.id.color_thumb)).getColorFilter());
        assertEquals(R.color.color4, prefs().getInt("color", 0));

        // Turning the overlay off and on again must reapply the stored colour.
        click(R.id.switch_display_fps);
        click(R.id.switch_display_fps);
        assertEquals(tint(R.color.color4), image(R.id.trickImgView).getColorFilter());
    }

    @Test
    public void savedSettingsComeBackWithTheNextOverlay() {
        showOverlay();
        // Dragging from 0,0 to 30,40 moves the centred window to offset 30,40, which saving must
        // keep.
        touch(trickWindow(), MotionEvent.ACTION_DOWN, 0, 0);
        touch(trickWindow(), MotionEvent.ACTION_MOVE, 30, 40);
        seekBar(R.id.seekbar_size).setProgress(10);
        seekBar(R.id.seekbar_opacity).setProgress(40);
        click(R.id.switch_display_bg);
        seekBar(R.id.seekbar_bg_opacity).setProgress(20);
        click(R.id.saveButton);
        assertEquals("Configurações salvas", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("opened", false));

        // A new activity reads the same preferences, so every value set above, slider positions
        // included, must come back with the next overlay.
        activity = launch();
        showOverlay();
        assertEquals(30, params(trickWindow()).x);
        assertEquals(40, params(trickWindow()).y);
        assertEquals(170, image(R.id.trickImgView).getLayoutParams().width);
        assertEquals(10, seekBar(R.id.seekbar_size).getProgress());
        assertEquals(0.4f, image(R.id.trickImgView).getAlpha(), 0.001);
        assertEquals(40, seekBar(R.id.seekbar_opacity).getProgress());
        assertEquals(View.VISIBLE, image(R.id.trickImgBg).getVisibility());
        assertEquals(0.25f, image(R.id.trickImgBg).getAlpha(), 0.001);
        assertEquals(20, seekBar(R.id.seekbar_bg_opacity).getProgress());
    }

    @Test
    public void displaySwitchOffRemovesBothWindowsAndDisablesTheControls() {
        showOverlay();
        View trick = trickWindow();
        ImageButton lock = lockButton();
        // Turning the overlay off removes both windows from the window manager rather than hiding
        // them, and disables the controls again.
        click(R.id.switch_display_fps);
        assertFalse(windows().contains(trick));
        assertFalse(windows().contains(lock));
        assertFalse(seekBar(R.id.seekbar_size).isEnabled());
        assertFalse(seekBar(R.id.seekbar_opacity).isEnabled());
        assertFalse(activity.findViewById(R.id.switch_display_bg).isEnabled());
    }

    @Test
    public void aRecreatedScreenTakesTheOverlayAlong() {
        // The controller is kept here, unlike in launch(), so the same activity can be recreated
        // and destroyed.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        showOverlay();
        // After recreation there must be exactly one image window and one lock window, with no
        // second pair added by the new instance.
        activity = screen.recreate().get();
        idle();
        assertEquals(1, windows().stream().filter(view -> view.findViewById(R.id.trickImgView) != null).count());
        assertEquals(1, windows().stream().filter(view -> view instanceof ImageButton).count());
        // Destroying the activity must remove both windows.
        screen.destroy();
        assertNull(trickWindow());
        assertNull(lockButton());
    }

    @Test
    public void bannerSitsAtTheBottomAndTheInterstitialShowsBehindTheProgressDialog() {
        // The banner is expected as the first child of adLayout, with its height taken from the
        // banner_height dimension.
        View banner = ((LinearLayout) activity.findViewById(R.id.adLayout)).getChildAt(0);
        assertTrue(banner instanceof MaxAdView);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.banner_height), banner.getLayoutParams().height);
        assertEquals(1, ((MaxAdView) banner).getChildCount());

        // Showing the overlay first opens a ProgressDialog; within 1.5 s that dialog closes and
        // the interstitial shows, and FullscreenAd.showAd logs its unit id, which the last check
        // looks for.
        showOverlay();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(progress.isShowing());
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").stream()
                .anyMatch(log -> log.msg.endsWith("YOUR_APPLOVIN_INTERSTITIAL_AD_UNIT_ID")));
    }

    @Test
    public void interstitialRetriesBackOffAndResetAfterALoad() {
        // Each failed load must schedule a retry on the main looper, doubling the delay from 2 s
        // to 4 s; lastScheduledDelay reads that delay.
        activity.onAdLoadFailed("unit", null);
        assertEquals(2000, StartActivityTest.lastScheduledDelay());
        activity.onAdLoadFailed("unit", null);
        assertEquals(4000, StartActivityTest.lastScheduledDelay());
        // The retried loads succeed and reset the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        activity.onAdLoadFailed("unit", null);
        assertEquals(2000, StartActivityTest.lastScheduledDelay());
    }

    @Test
    public void backOpensTheSupportDialog() {
        // Back is expected to open a support dialog instead of leaving; the dialog cannot be
        // cancelled, so only its buttons close it.
        activity.onBackPressed();
        Dialog dialog = shownDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // While checkActivities is off, Robolectric starts any intent, so the market link is what
        // gets started.
        dialog.findViewById(R.id.btnRate).performClick();
        assertEquals(Uri.parse("market://details?id=com.zalvator.botaotrick"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());

        // No store app: the web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        StartActivityTest.canOpen(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)));
        activity.onBackPressed();
        shownDialog().findViewById(R.id.btnRate).performClick();
        assertEquals(Uri.parse(STORE), shadowOf(activity).getNextStartedActivity().getData());
        // Turned off again so that the share chooser below is started without a resolve check.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        activity.onBackPressed();
        // Share must start a chooser around a text whose last line is the Play Store web link.
        shownDialog().findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + STORE));

        activity.onBackPressed();
        // Exit must move the task to the back and leave the activity running rather than finish
        // it.
        shownDialog().findViewById(R.id.tvExit).performClick();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
