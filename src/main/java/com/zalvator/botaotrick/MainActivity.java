/*
 * Shows a draggable image as a system overlay window above other apps, plus a small overlay lock
 * icon that switches the image between catching touches and letting them pass through to the app
 * below. The main switch checks the draw-over-apps permission, then builds the image window,
 * enables the size, opacity and background controls and applies stored settings; turning it off
 * removes both windows. Seek bar listeners resize and fade the image live, while the colour dialog
 * and save button write to a private SharedPreferences file that loadSavedSettings reads back.
 * AppLovin banner and interstitial ads load at startup, and an interstitial is shown after a short
 * progress dialog when certain controls are used and one is ready.
 */
package com.zalvator.botaotrick;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The activity is the interstitial's listener itself; the banner gets its own anonymous listener
 * in LoadBannerAd.
 */
public class MainActivity extends AppCompatActivity implements MaxAdListener {

    /**
     * Both come from WINDOW_SERVICE: trickWindowManager once in initializeViews,
     * lockButtonWindowManager each time showLockButton runs; each window is updated and removed
     * through its own field.
     */
    private WindowManager lockButtonWindowManager, trickWindowManager;
    private ImageButton overlayButton;
    private View btnTrickView;
    private ImageView imgTrick, imgTrickBg, imageThumb;
    private SwitchCompat switchDisplayBg, switchDisplayTrick, switchVl, switchVll;
    private SeekBar seekBarSize, seekBarOpacity, seekBarBgOpacity;
    private LinearLayout colorBtn, saveButton;
    /**
     * buttonParams places the lock icon window and params the image window; dragging changes their
     * x and y, and params.x/y are what saveSettings stores as the position.
     */
    private WindowManager.LayoutParams buttonParams, params;
    /**
     * Window position and raw touch point captured at ACTION_DOWN; each move adds the finger's
     * offset since then to these starting values.
     */
    private int initialX, initialY, initialBtnX, initialBtnY;
    private float initialTouchX, initialTouchY, initialTouchBtnX, initialTouchBtnY;
    /**
     * Edge length in pixels of both images, derived as 120 + 5 × size progress, so progress 50
     * gives 370.
     */
    private int imgSize;
    /**
     * True while the image window carries FLAG_NOT_TOUCHABLE; it is kept when the overlay is
     * hidden, so a rebuilt window and lock icon start in the same mode.
     */
    private boolean passClicksThroughOverlay = false;
    /**
     * Set from the main switch only after the permission check passes; the colour button and
     * background switch refuse to act while it is false.
     */
    private boolean displayTrickEnabled = false;
    /**
     * Whether the background image is shown; saved under BG_ENABLED_KEY, restored by
     * loadSavedSettings and reapplied by enableControls.
     */
    private boolean bgActive;
    /**
     * Becomes true only when settings are saved; while the stored value is false,
     * loadSavedSettings ignores stored size and alphas and uses defaults.
     */
    private boolean opened;
    private SharedPreferences sharedPreferences;
    /**
     * Keys in the private preferences file: alphas are stored as 0..1 floats, size and position as
     * pixels, and the colour as a resource id.
     */
    private static final String PREF_NAME = "MyPrefs";
    private static final String OPACITY_KEY = "opacity";
    private static final String POSITION_X_KEY = "positionX";
    private static final String POSITION_Y_KEY = "positionY";
    private static final String SIZE_KEY = "size";
    private static final String COLOR_KEY = "color";
    private static final String BG_ENABLED_KEY = "bgEnabled";
    private static final String BG_OPACITY_KEY = "bgOpacity";
    /**
     * Only used to recognise the return from the overlay permission screen in onActivityResult.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 1234;
    private static final String FIRST_OPEN_KEY = "opened";

    //ads
    private MaxInterstitialAd interstitialAd;
    /**
     * Consecutive interstitial load failures; sets the retry delay and is reset on a successful
     * load.
     */
    private int retryAttempt;
    /**
     * Holds pending interstitial reload tasks so onDestroy can cancel them.
     */
    private final Handler retryHandler = new Handler();
    private MaxAdView mAdView;
    /**
     * Shown just before an interstitial appears; showAds dismisses it.
     */
    ProgressDialog adsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views must be looked up before listeners are attached and before the banner is added to
        // adLayout.
        initializeViews();
        setupListeners();

        adsDialog = new ProgressDialog(this);
        adsDialog.setMessage("Carregando anúncios");
        LoadBannerAd();
        createInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        // The overlay windows outlive the activity unless removed here; a recreated activity
        // shows them again from the restored switch.
        removeTrickView();
        removeLockButton();
        // Drops any queued interstitial retry so none runs after the activity is gone.
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initializeViews() {
        switchDisplayTrick = findViewById(R.id.switch_display_fps);
        switchDisplayBg = findViewById(R.id.switch_display_bg);
        switchVl = findViewById(R.id.switch_vl);
        switchVll = findViewById(R.id.switch_vll);
        seekBarSize = findViewById(R.id.seekbar_size);
        // Start values: size 50 maps to a 370 px image, opacity 100 to alpha 1.0, and background
        // 32 to alpha 0.37 through the +5 offset used in the seek listener.
        seekBarSize.setProgress(50);
        seekBarOpacity = findViewById(R.id.seekbar_opacity);
        seekBarOpacity.setProgress(100);
        seekBarBgOpacity = findViewById(R.id.seekbar_bg_opacity);
        seekBarBgOpacity.setProgress(32);
        colorBtn = findViewById(R.id.changeColorButton);
        saveButton = findViewById(R.id.saveButton);
        sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        imageThumb = findViewById(R.id.color_thumb);
        // Every control stays disabled until the main switch shows the overlay.
        disableControls();

        trickWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    private void setupListeners() {
        switchDisplayTrick.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!hasOverlayPermission()) {
                switchDisplayTrick.setChecked(false);
                showOverlayPermissionAlert();
            } else {
                // This is set before the calls below because enableControls and loadSavedSettings
                // toggle switchDisplayBg, whose listener only accepts "on" while this flag is
                // true.
                displayTrickEnabled = isChecked;
                if (isChecked) {
                    if (interstitialAd.isReady()) {
                        adsDialog.show();
                        // The ad appears 1.5 s later through showAds, which also closes the
                        // progress dialog; if no ad is ready the overlay simply appears.
                        new Handler().postDelayed(this::showAds, 1500);
                    }
                    // Order matters here: the trick window must exist before enableControls and
                    // loadSavedSettings touch imgTrickBg, params and btnTrickView.
                    initializeTrickView();
                    enableControls();
                    showLockButton();
                    loadSavedSettings();
                } else {
                    removeTrickView();
                    removeLockButton();
                    disableControls();
                }
            }
        });

        // Accepts "on" only while the overlay is shown; every other case, including enableControls
        // unchecking it, hides the background image and locks its opacity bar.
        switchDisplayBg.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (displayTrickEnabled && isChecked) {
                if (interstitialAd.isReady()) {
                    adsDialog.show();
                    new Handler().postDelayed(this::showAds, 1500);
                }
                bgActive = isChecked;
                imgTrickBg.setVisibility(View.VISIBLE);
                seekBarBgOpacity.setEnabled(true);
            } else {
                bgActive = false;
                imgTrickBg.setVisibility(View.GONE);
                seekBarBgOpacity.setEnabled(false);
            }
        });

        // One listener type serves all three bars and tells them apart by comparing the SeekBar
        // instance.
        seekBarSize.setOnSeekBarChangeListener(createSeekBarChangeListener());
        seekBarOpacity.setOnSeekBarChangeListener(createSeekBarChangeListener());
        seekBarBgOpacity.setOnSeekBarChangeListener(createSeekBarChangeListener());

        colorBtn.setOnClickListener(view -> {
            if (displayTrickEnabled) {
                showColorSelectionDialog();
                if (interstitialAd.isReady()) {
                    adsDialog.show();
                    new Handler().postDelayed(this::showAds, 1500);
                }
            } else
                Toast.makeText(this, "Ative o botão primeiro", Toast.LENGTH_SHORT).show();
        });

        saveButton.setOnClickListener(view -> saveSettings());
    }

    // Listener for SeekBar changes
    private SeekBar.OnSeekBarChangeListener createSeekBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes before the overlay is first built are ignored, because imgTrick is only
                // assigned in initializeTrickView.
                if (imgTrick != null) {
                    if (seekBar == seekBarSize) {
                        updateButtonTrickSize(progress);
                    } else if (seekBar == seekBarOpacity) {
                        // Progress is divided by 100, so 40 gives alpha 0.4.
                        imgTrick.setAlpha(progress / 100f);
                    } else if (seekBar == seekBarBgOpacity) {
                        // The background is offset by 5 so progress 0 still gives alpha 0.05;
                        // progress 32 gives 0.37.
                        if (imgTrickBg != null)
                            imgTrickBg.setAlpha((progress + 5) / 100f);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    /**
     * Builds a new image window each time the overlay is switched on, sized from the current
     * imgSize and with the background alpha from its bar, then attaches the drag handler;
     * loadSavedSettings overwrites size, alpha and position right after.
     */
    private void initializeTrickView() {
        // Inflated with no parent because the overlay window added below becomes its container.
        btnTrickView = LayoutInflater.from(this).inflate(R.layout.button_view, null);
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath while the window still gets
        // touches, unless pass-through is on: like the lock icon, it outlasts hiding the overlay.
        // CENTER gravity makes x and y offsets from the screen centre.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | (passClicksThroughOverlay ? WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE : 0),
                android.graphics.PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.CENTER;

        imgTrick = btnTrickView.findViewById(R.id.trickImgView);
        imgTrick.getLayoutParams().width = imgSize;
        imgTrick.getLayoutParams().height = imgSize;

        imgTrickBg = btnTrickView.findViewById(R.id.trickImgBg);
        imgTrickBg.getLayoutParams().width = imgSize;
        imgTrickBg.getLayoutParams().height = imgSize;

        // Same +5 offset as the seek listener, so both paths give the same alpha for a given bar
        // position.
        float bgAlpha = seekBarBgOpacity.getProgress() + 5;
        imgTrickBg.setAlpha(bgAlpha / 100f);

        // Relies on the caller having checked the overlay permission; the window stays attached,
        // outside the activity's own layout, until removeTrickView.
        trickWindowManager.addView(btnTrickView, params);
        setBtnTrickTouchListener();
    }

    private void showLockButton() {
        // A new icon is built on every show, and its image reflects the current pass-through mode.
        overlayButton = new ImageButton(this);
        overlayButton.setImageResource(passClicksThroughOverlay ? R.drawable.lock_close : R.drawable.lock_open);
        overlayButton.setBackgroundColor(Color.TRANSPARENT);

        buttonParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                android.graphics.PixelFormat.TRANSLUCENT
        );
        // Top-start gravity makes x and y pixel offsets from the top-left corner, so the icon
        // starts 45 px right and 165 px down.
        buttonParams.gravity = Gravity.TOP | Gravity.START;
        buttonParams.x = 45;
        buttonParams.y = 165;

        lockButtonWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        lockButtonWindowManager.addView(overlayButton, buttonParams);

        overlayButton.setOnClickListener(view -> handleOverlayButtonClick());
        setBtnLockTouchListener();
    }

    /**
     * Does nothing when no overlay is attached; clearing the field makes a second call, as from
     * onDestroy after the switch was turned off, a no-op.
     */
    private void removeTrickView() {
        if (btnTrickView != null) {
            trickWindowManager.removeView(btnTrickView);
            btnTrickView = null;
            disableControls();
        }
    }

    /**
     * Same pattern as removeTrickView: nulling the field lets onDestroy call this even if the icon
     * was already removed.
     */
    private void removeLockButton() {
        if (overlayButton != null) {
            lockButtonWindowManager.removeView(overlayButton);
            overlayButton = null;
        }
    }

    /**
     * Maps size progress to pixels, so 0 gives 120, 50 gives 370 and 100 gives 620, then relayouts
     * the window so it wraps the new size.
     */
    private void updateButtonTrickSize(int progress) {
        imgSize = 120 + progress * 5;
        imgTrick.getLayoutParams().width = imgSize;
        imgTrick.getLayoutParams().height = imgSize;
        imgTrickBg.getLayoutParams().width = imgSize;
        imgTrickBg.getLayoutParams().height = imgSize;
        trickWindowManager.updateViewLayout(btnTrickView, params);
        seekBarSize.setProgress(progress);
    }

    /**
     * Reached from the lock icon's tap detection; flips pass-through and pushes the changed flags
     * to the image window.
     */
    private void handleOverlayButtonClick() {
        // XOR with true flips the flag.
        passClicksThroughOverlay ^= true;

        if (passClicksThroughOverlay) {
            // With FLAG_NOT_TOUCHABLE, touches go to whatever lies beneath the image, so the image
            // can no longer be dragged either until it is unlocked.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            overlayButton.setImageResource(R.drawable.lock_close);
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            overlayButton.setImageResource(R.drawable.lock_open);
        }

        // New flags only take effect once the window is updated; btnTrickView is still attached
        // here because the image window and lock icon are added and removed together.
        trickWindowManager.updateViewLayout(btnTrickView, params);
        lockButtonWindowManager.updateViewLayout(overlayButton, buttonParams);
    }

    /**
     * Drags the image window; positions are offsets from the screen centre, so moving the finger
     * 30 px right from x = 0 puts the window at x = 30.
     */
    private void setBtnTrickTouchListener() {
        btnTrickView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Record initial position and touch coordinates
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Calculate new position based on touch movement
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        // Update the layout with new position
                        trickWindowManager.updateViewLayout(btnTrickView, params);
                        return true;
                }
                // Other actions, such as ACTION_UP, are not consumed.
                return false;
            }
        });
    }

    private void setBtnLockTouchListener() {
        overlayButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN is consumed here, so the click listener set in showLockButton never
                // fires. Taps are detected at ACTION_UP instead.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Record initial position and touch coordinates
                        initialBtnX = buttonParams.x;
                        initialBtnY = buttonParams.y;
                        initialTouchBtnX = event.getRawX();
                        initialTouchBtnY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Calculate new position based on touch movement
                        buttonParams.x = initialBtnX + (int) (event.getRawX() - initialTouchBtnX);
                        buttonParams.y = initialBtnY + (int) (event.getRawY() - initialTouchBtnY);

                        // Update the layout with new position
                        lockButtonWindowManager.updateViewLayout(overlayButton, buttonParams);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Check if the button was clicked without significant movement
                        float deltaX = event.getRawX() - initialTouchBtnX;
                        float deltaY = event.getRawY() - initialTouchBtnY;
                        // A finger that moved under 5 px on both axes counts as a tap: a 3 px
                        // wobble toggles the lock, while a 10 px drag only moves the icon.
                        if (Math.abs(deltaX) < 5 && Math.abs(deltaY) < 5) {
                            handleOverlayButtonClick(); // Handle as a normal button click
                        }
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Needs imgTrickBg from initializeTrickView; setting switchDisplayBg here fires its listener,
     * which repeats the same visibility and bar state.
     */
    private void enableControls() {
        seekBarSize.setEnabled(true);
        seekBarOpacity.setEnabled(true);
        switchDisplayBg.setEnabled(true);
        switchVl.setEnabled(true);
        switchVll.setEnabled(true);

        if (bgActive) {
            seekBarBgOpacity.setEnabled(true);
            switchDisplayBg.setChecked(true);
            imgTrickBg.setVisibility(View.VISIBLE);
        } else {
            seekBarBgOpacity.setEnabled(false);
            switchDisplayBg.setChecked(false);
            imgTrickBg.setVisibility(View.GONE);
        }
    }

    /**
     * Only blocks input: the switches' checked states and bgActive are left as they are.
     */
    private void disableControls() {
        seekBarSize.setEnabled(false);
        seekBarOpacity.setEnabled(false);
        seekBarBgOpacity.setEnabled(false);
        switchDisplayBg.setEnabled(false);
        switchVl.setEnabled(false);
        switchVll.setEnabled(false);
    }

    /**
     * Builds the palette dialog: twelve colour resources in a three-column grid of four rows; each
     * pick recolours at once through changeOverlayColor, and the button only closes the dialog.
     */
    private void showColorSelectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecionar Cor");

        // Create a list of colors for overlay
        int[] colorResIds = {
                R.color.color1, R.color.color2, R.color.color3,
                R.color.color4, R.color.color5, R.color.color6,
                R.color.color7, R.color.color8, R.color.color9,
                R.color.color10, R.color.color11, R.color.color12
        };

        List<ColorItem> colorItems = new ArrayList<>();
        for (int colorResId : colorResIds) {
            colorItems.add(new ColorItem(colorResId));
        }

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        ColorItemAdapter adapter = new ColorItemAdapter(colorItems, this::changeOverlayColor);
        recyclerView.setAdapter(adapter);

        builder.setView(recyclerView);
        builder.setPositiveButton("Selecionar", (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        // Outside taps don't close it, so the dialog closes through its button or the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Tints the overlay image, its background and the thumbnail in the activity with SRC_IN, which
     * keeps each image's shape and replaces its colours; the colour is stored at once, not on
     * save.
     */
    private void changeOverlayColor(int colorResId) {
        if (imgTrick != null) {
            imgTrick.setColorFilter(ContextCompat.getColor(this, colorResId), PorterDuff.Mode.SRC_IN);
            imageThumb.setColorFilter(ContextCompat.getColor(this, colorResId), PorterDuff.Mode.SRC_IN);
            imgTrickBg.setColorFilter(ContextCompat.getColor(this, colorResId), PorterDuff.Mode.SRC_IN);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(COLOR_KEY, colorResId);
            editor.apply();
        }
    }

    /**
     * Stores the current alpha values rather than bar positions, so loadSavedSettings converts
     * them back to progress; setting opened marks the stored size and alphas as usable.
     */
    private void saveSettings() {
        if (imgTrick != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(OPACITY_KEY, imgTrick.getAlpha());
            editor.putFloat(BG_OPACITY_KEY, imgTrickBg.getAlpha());
            editor.putInt(SIZE_KEY, imgSize);
            editor.putInt(POSITION_X_KEY, params.x);
            editor.putInt(POSITION_Y_KEY, params.y);
            editor.putBoolean(BG_ENABLED_KEY, bgActive);
            opened = true;
            editor.putBoolean(FIRST_OPEN_KEY, opened);
            editor.apply();

            Toast.makeText(this, "Configurações salvas", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads every setting with a default, then applies them only if the image window exists.
     */
    private void loadSavedSettings() {
        final float opacity = sharedPreferences.getFloat(OPACITY_KEY, 1.0f);
        final float bgOpacity = sharedPreferences.getFloat(BG_OPACITY_KEY, 1.0f);
        imgSize = sharedPreferences.getInt(SIZE_KEY, 120);
        final int positionX = sharedPreferences.getInt(POSITION_X_KEY, 0);
        final int positionY = sharedPreferences.getInt(POSITION_Y_KEY, 0);
        opened = sharedPreferences.getBoolean(FIRST_OPEN_KEY, false);
        bgActive = sharedPreferences.getBoolean(BG_ENABLED_KEY, false);
        // White is used when no colour has been chosen yet.
        final int colorResId = sharedPreferences.getInt(COLOR_KEY, R.color.white);

        if (imgTrick != null) {
            imgTrick.setAlpha(opacity);
            imgTrick.setColorFilter(ContextCompat.getColor(MainActivity.this, colorResId), PorterDuff.Mode.SRC_IN);
            imageThumb.setColorFilter(ContextCompat.getColor(MainActivity.this, colorResId), PorterDuff.Mode.SRC_IN);
            imgTrickBg.setColorFilter(ContextCompat.getColor(MainActivity.this, colorResId), PorterDuff.Mode.SRC_IN);
            imgTrickBg.setAlpha(bgOpacity);
            params.x = positionX;
            params.y = positionY;
            // This needs btnTrickView attached, which holds because it only runs after
            // initializeTrickView.
            trickWindowManager.updateViewLayout(btnTrickView, params);

            // Checking the switch reenters its listener; displayTrickEnabled is already true, so
            // "on" sticks.
            if (bgActive) {
                imgTrickBg.setVisibility(View.VISIBLE);
                seekBarBgOpacity.setEnabled(true);
                switchDisplayBg.setChecked(true);
            } else {
                imgTrickBg.setVisibility(View.GONE);
                switchDisplayBg.setChecked(false);
                seekBarBgOpacity.setEnabled(false);
            }

            //default size
            if (!opened) {
                seekBarSize.setProgress(50);
                seekBarOpacity.setProgress(100);
                imgTrick.getLayoutParams().width = 370;
                imgTrick.getLayoutParams().height = 370;
                imgTrickBg.getLayoutParams().width = 370;
                imgTrickBg.getLayoutParams().height = 370;
                float bgAlpha = seekBarBgOpacity.getProgress();
                imgTrickBg.setAlpha(bgAlpha / 100f);
                imgSize = 370;
            } else { //settings were saved before
                imgTrick.getLayoutParams().width = imgSize;
                imgTrick.getLayoutParams().height = imgSize;
                imgTrickBg.getLayoutParams().width = imgSize;
                imgTrickBg.getLayoutParams().height = imgSize;
                // Reverses the size formula: 370 px gives (370 − 120) / 5 = 50.
                int sizeProgress = (imgSize - 120) / 5;
                seekBarSize.setProgress(sizeProgress);
                // Alpha 0.4 becomes progress 40.
                seekBarOpacity.setProgress((int) (opacity * 100));
                // Reverses the +5 background offset: alpha 0.37 gives 37 − 5 = 32.
                seekBarBgOpacity.setProgress((int) (bgOpacity * 100 - 5));
            }
        }
    }

    /**
     * Below API 23 there is no runtime check, so this reports true.
     */
    private boolean hasOverlayPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.canDrawOverlays(this) : true;
    }

    private void requestOverlayPermission() {
        // Opens the system page for this app's draw-over-apps setting; the permission is checked
        // again when the user returns.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Permission is read again rather than taken from resultCode; the main switch stays off
        // either way and must be turned on again.
        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE && !hasOverlayPermission()) {
            Toast.makeText(this, "Overlay permission not granted", Toast.LENGTH_SHORT).show();
        }
    }

    private void showOverlayPermissionAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permissão de sobreposição necessária")
                .setMessage("Este aplicativo requer permissão de sobreposição para funcionar corretamente. Por favor, conceda a permissão na próxima tela.")
                .setPositiveButton("Permitir", (dialog, id) -> {
                    requestOverlayPermission();
                    dialog.dismiss();
                })
                .setNegativeButton("Cancelar", (dialog, id) -> {
                    dialog.dismiss();
                    // Cancelling closes the activity, since the overlay can't be shown without the
                    // permission.
                    finish();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs 1.5 s after the progress dialog appears; readiness was checked when it was scheduled,
     * not here.
     */
    public void showAds() {
        adsDialog.dismiss();
        interstitialAd.showAd();
    }


    /**
     * Builds the banner in code, sized from banner_height and pinned to the bottom, and appends it
     * to adLayout.
     */
    private void LoadBannerAd() {
        //we create our instance
        mAdView = new MaxAdView(getString(R.string.applovin_bnr), this);
        mAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {

            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(MaxAd maxAd) {

            }

            @Override
            public void onAdClicked(MaxAd maxAd) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Reloads at once on failure, with no delay between attempts.
                mAdView.loadAd();
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {

            }

            @Override
            public void onAdExpanded(MaxAd maxAd) {

            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {

            }
        });
        final int adaptiveAdHeight = getResources().getDimensionPixelSize(R.dimen.banner_height);
        mAdView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adaptiveAdHeight, Gravity.BOTTOM));

        mAdView.setBackgroundColor(ContextCompat.getColor(this, R.color.my_ui));
        LinearLayout adContainer = findViewById(R.id.adLayout);
        adContainer.addView(mAdView);
        mAdView.loadAd();
    }

    /**
     * The activity is its own listener, so the callbacks below drive reloading.
     */
    void createInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(getString(R.string.applovin_intr), this);
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }

    //interstitial listeners
    @Override
    public void onAdLoaded(MaxAd ad) {
        // Resets the count so the next failure waits 2 s again.
        retryAttempt = 0;
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Loads the next ad as soon as one is closed, so one can be ready for the next trigger.
        interstitialAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        retryAttempt++;
        // The delay doubles per failure and stops growing at 2^6: attempts 1, 2 and 3 wait 2, 4
        // and 8 s, and attempt 6 onward waits 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A failed display also starts a new load so a fresh ad can be ready.
        interstitialAd.loadAd();
    }

    //EXIT DIALOG
    @Override
    public void onBackPressed() {
        // Back never closes the activity directly; it opens the support dialog.
        showSupportDialog();
    }

    private void showSupportDialog() {
// Create the dialog
        AlertDialog.Builder dialogBuilder;
        dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_support_us, null);

        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        // Not cancelable, so the dialog closes only through one of its three actions.
        dialog.setCancelable(false);
        dialog.show();

        // Find elements in the layout
        Button btnRate = dialogView.findViewById(R.id.btnRate);
        Button btnShare = dialogView.findViewById(R.id.btnShare);
        TextView tvExit = dialogView.findViewById(R.id.tvExit);

        // Set onClick listener for Rate button
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStoreForRating();
                dialog.dismiss();
            }
        });

        // Set onClick listener for Share button
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = getPackageName();
                // The web listing link, also used as a fallback in openPlayStoreForRating, is
                // shared as plain text through a chooser.
                String playStoreLink = "https://play.google.com/store/apps/details?id=" + packageName;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Baixe o assistente do botão de atirar: [Botão Trick FF]\n" + playStoreLink);
                startActivity(Intent.createChooser(sendIntent, "Share App"));
                dialog.dismiss();
            }
        });

        // Set onClick listener for Exit TextView
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the task to the background without finishing it, so onDestroy doesn't run
                // and the overlay windows stay on screen.
                moveTaskToBack(true);
                dialog.dismiss();
            }
        });

    }

    private void openPlayStoreForRating() {
        // The market scheme needs an installed store app to handle it; the catch below covers the
        // case where none does.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // If Play Store is not installed, open the app's listing on Play Store website
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

}
