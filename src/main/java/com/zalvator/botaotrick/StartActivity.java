/*
 * Serves as the launch screen. It loads a full-screen interstitial and a native ad, asks for
 * notification permission, reads a remote-config switch that can show a configurable image banner,
 * and may prompt the user to rate the app. The Start card shows the loaded interstitial and moves
 * on to MainActivity once the ad is closed or fails to display, or goes straight there if no ad is
 * ready. The open count, rated flag and reminder time are kept in private SharedPreferences and
 * mirrored in fields, which the rating check reads on creation and the popup's buttons write back.
 * onDestroy releases the ad objects created in onCreate.
 */
package com.zalvator.botaotrick;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.bumptech.glide.Glide;
import com.onesignal.Continue;
import com.onesignal.OneSignal;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own interstitial listener, so the load, retry and navigation logic for that ad lives
 * in the callbacks at the end of the class.
 */
public class StartActivity extends AppCompatActivity implements MaxAdListener {
    private MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive interstitial load failures; it sets the retry delay and is reset to zero
     * on a successful load.
     */
    private int retryAttempt;
    /**
     * Carries delayed reload attempts so that onDestroy can cancel them all at once.
     */
    private final Handler retryHandler = new Handler();
    /**
     * Shown during the 1.5 s pause before the interstitial appears, and dismissed by showAds.
     */
    ProgressDialog adsDialog;
    ImageView nativeImageView;
    private CardView start;
    private CardView share;
    private CardView rate;
    private CardView privacy;
    private static final String PREFS_NAME = "MyPrefs";
    private static final String PREFS_KEY_APP_OPEN_COUNT = "AppOpenCount";
    private static final String PREFS_KEY_IS_RATED = "IsRated";
    private static final String PREFS_KEY_LAST_REMINDER_TIME = "LastReminderTime";

    /**
     * In-memory copies of the stored preferences; lastReminderTime is a wall-clock time in
     * milliseconds and is set three hours ahead when the user postpones rating.
     */
    private int appOpenCount;
    private boolean isRated;
    private long lastReminderTime;
    /**
     * Remote-config values stay null until a fetch succeeds, which is why the comparisons use
     * Objects.equals.
     */
    private String isAdsLive;
    private String nativeImageUrl;
    private String nativeClickUrl;
    private MaxNativeAdLoader nativeAdLoader;
    /**
     * The native ad currently displayed, kept so it can be destroyed when it is replaced or when
     * the screen closes.
     */
    private MaxAd nativeAd;
    private FrameLayout nativeLayout;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_start);
        adsDialog=new ProgressDialog(this);
        adsDialog.setMessage("Carregando anúncios");

        // Starts both ad loads; their results arrive through this class's MaxAdListener methods
        // and through the native listener set in createNativeAd.
        createInterstitialAd();
        createNativeAd();

        // Request notification permission
        OneSignal.getNotifications().requestPermission(true, Continue.with(r -> {
            if (r.isSuccess()) {
                boolean accepted = r.getData();
            }
        }));

        start = findViewById(R.id.card_start);
        share = findViewById(R.id.card_share);
        rate = findViewById(R.id.card_rate);
        privacy = findViewById(R.id.card_privacy);

        // The stored values are read before incrementAppOpenCount, so appOpenCount here is the
        // number of earlier opens.
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        appOpenCount = sharedPreferences.getInt(PREFS_KEY_APP_OPEN_COUNT, 0);
        isRated = sharedPreferences.getBoolean(PREFS_KEY_IS_RATED, false);
        lastReminderTime = sharedPreferences.getLong(PREFS_KEY_LAST_REMINDER_TIME, 0);

        nativeImageView = findViewById(R.id.myNative);
        nativeLayout = findViewById(R.id.myNativeLayout);

        fetchRemoteConfig();

        // Skips the popup on the very first launch, where a fresh install reads 0. From the second
        // open on, it shows if the app is not rated and at least three hours have passed since
        // lastReminderTime, which starts at 0 so the first check passes.
        if(appOpenCount>=1){
            if (!isRated && shouldShowReminder()) {
                showRatingPopup();
            }
        }

        // Counts this open after the reminder check, so the check sees the previous count.
        incrementAppOpenCount();


        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an ad ready, a progress dialog covers a 1.5 s delay before showAds;
                // navigation to MainActivity then happens in onAdHidden or onAdDisplayFailed
                // rather than here.
                if(interstitialAd.isReady()){
                    adsDialog.show();
                    new Handler().postDelayed(
                            () -> showAds(),
                            1500);
                }
                else{
                    // With no ad ready, this goes straight on and finishes this screen so Back
                    // does not return to it.
                    startActivity(new Intent(StartActivity.this, MainActivity.class));
                    finish();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String playStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Baixe o assistente do botão de atirar: " +
                        "[Botão Trick FF]\n" + playStoreLink);
                startActivity(Intent.createChooser(shareIntent, "Share App"));
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStoreForRating();
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps-privacy.example/home"));
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Releases the ads and a pending retry, which would otherwise keep this finished screen.
        retryHandler.removeCallbacksAndMessages(null);
        // interstitialAd and nativeAdLoader are always created in onCreate, so they are used
        // without null checks; nativeAd exists only after a successful native load.
        interstitialAd.destroy();
        if (nativeAd != null) {
            nativeAdLoader.destroy(nativeAd);
        }
        nativeAdLoader.destroy();
        super.onDestroy();
    }

    /**
     * Runs from the Start card's delayed task; the dialog is dismissed before the full-screen ad
     * takes over.
     */
    public void showAds(){
        adsDialog.dismiss();
        interstitialAd.showAd();
    }

    /**
     * Runs asynchronously, with the listener scoped to this activity. On success the banner views
     * are shown only when is_ads_live equals "yes", and otherwise their visibility stays as it
     * was. On failure both views are hidden.
     */
    private void fetchRemoteConfig() {
        // Use custom RemoteConfig from MyApplication
        ((MyApplication) getApplication()).getFirebaseRemoteConfig().fetchAndActivate()
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        // Retrieve and apply the fetched remote config values
                        setRemoteConfigValues();
                        if (Objects.equals(isAdsLive, "yes")) {
                            nativeImageView.setVisibility(View.VISIBLE);
                            nativeLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Hide the ImageView in case of configuration fetch failure
                        nativeImageView.setVisibility(View.GONE);
                        nativeLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Reads the three remote strings and loads the image URL into nativeImageView with Glide. It
     * then installs a click handler that opens the click URL in a viewer app, checking is_ads_live
     * again at click time.
     */
    private void setRemoteConfigValues() {
        isAdsLive = ((MyApplication) getApplication()).getFirebaseRemoteConfig().getString("is_ads_live");
        nativeImageUrl = ((MyApplication) getApplication()).getFirebaseRemoteConfig().getString("native_image_url");
        nativeClickUrl = ((MyApplication) getApplication()).getFirebaseRemoteConfig().getString("native_click_url");

        Glide.with(this)
                .load(nativeImageUrl)
                .into(nativeImageView);

        nativeImageView.setOnClickListener(view -> {
            if (Objects.equals(isAdsLive, "yes")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nativeClickUrl)));
            }
        });
    }

    /**
     * Builds a non-cancelable dialog, so it can only close through one of its two buttons.
     */
    private void showRatingPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_rate_us, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        Button btnRateNow = dialogView.findViewById(R.id.btnRateNow);
        TextView tvRemindLater = dialogView.findViewById(R.id.tvRemindLater);

        btnRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStoreForRating();
                // The rated flag is set and saved as soon as the store opens, which stops the
                // popup on every later launch.
                isRated = true;
                saveRatingStatus();
                dialog.dismiss();
            }
        });
        tvRemindLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores a time three hours in the future, and shouldShowReminder then waits a
                // further three hours beyond that: tapping at time T makes the popup eligible
                // again at T + 6 h.
                lastReminderTime = System.currentTimeMillis() + (3 * 60 * 60 * 1000); // 3 hours in milliseconds
                saveReminderTime();
                dialog.dismiss();
            }
        });

    }


    private void openPlayStoreForRating() {
        // Tries the store app first through a market: URI.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // If no app handles market: links, the store's web page opens instead.
            e.printStackTrace();
            Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, webUri));
        }
    }

    private void saveRatingStatus() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFS_KEY_IS_RATED, isRated);
        // commit writes synchronously, so the flag is on disk before the dialog closes.
        editor.commit();
    }

    private void saveReminderTime() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(PREFS_KEY_LAST_REMINDER_TIME, lastReminderTime);
        editor.commit();
    }

    private void incrementAppOpenCount() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Re-reads the stored count instead of using the field, adds one and saves it
        // asynchronously with apply; for example, a stored 4 becomes 5.
        appOpenCount = sharedPreferences.getInt(PREFS_KEY_APP_OPEN_COUNT, 0) + 1;
        editor.putInt(PREFS_KEY_APP_OPEN_COUNT, appOpenCount);
        editor.apply();
    }

    private boolean shouldShowReminder() {
        // Returns true once at least 3 h have passed since lastReminderTime. With the default 0
        // this is always true; with a future time the difference stays negative until that time
        // passes.
        long currentTime = System.currentTimeMillis();
        long threeHoursInMillis = 3 * 60 * 60 * 1000; // 3 hours in milliseconds
        return (currentTime - lastReminderTime) >= threeHoursInMillis;
    }

    void createNativeAd() {
        FrameLayout nativeAdContainer = findViewById(R.id.nativeAdContainer);
        // Creates the loader for the ad unit named in resources and starts one load; a successful
        // load swaps the new ad view into nativeAdContainer.
        nativeAdLoader = new MaxNativeAdLoader(getString(R.string.applovin_ntv), this);

        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                // Hide the remote-config banner in favour of the native ad
                handleViewVisibility(nativeImageView, View.VISIBLE);
                handleViewVisibility(nativeLayout, View.VISIBLE);

                // Destroys the previous ad, if there is one, before the field is overwritten, so
                // only one loaded native ad is held.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd);
                }

                // Display the new ad
                nativeAd = ad;
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                // Failed to load native ad
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                // Native ad clicked
            }
        });
        // Load the ad
        nativeAdLoader.loadAd();
    }

    //toggle the view if it currently has the expected visibility
    private void handleViewVisibility(View view, int expectedVisibility) {
        // Acts only when the view matches: when VISIBLE is passed, a visible view becomes GONE and
        // any other state is left alone.
        if (view.getVisibility() == expectedVisibility) {
            view.setVisibility(expectedVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    //create and load the interstitial ad
    void createInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(getString(R.string.applovin_intr), this);
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        // Resets the back-off after any successful load.
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        retryAttempt++;
        // Exponential back-off capped at 2^6: failures 1, 2 and 3 wait 2, 4 and 8 s, and failure 6
        // or later waits 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        // If the ad cannot be shown, the user still moves on to MainActivity.
        startActivity(new Intent(StartActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
    }

    @Override
    public void onAdClicked(final MaxAd ad) {

    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        // Closing the interstitial is the normal path from the Start card to MainActivity; finish
        // removes this screen from the back stack.
        startActivity(new Intent(StartActivity.this, MainActivity.class));
        finish();
    }
}
