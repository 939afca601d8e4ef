/*
 * Sets up the process-wide SDKs once, when the app starts and before any activity runs.
 * attachBaseContext runs first and installs MultiDex. onCreate then runs the SafeDK hook and
 * starts the AppLovin ad SDK and the app-open ad manager. After that it sets up Firebase with
 * Remote Config and finally OneSignal push. The Remote Config instance is kept in a field and
 * returned by getFirebaseRemoteConfig.
 */
package com.zalvator.botaotrick;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MyApplication extends Application {
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/zalvator/botaotrick/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        AdSettings.setDataProcessingOptions(new String[] {});


        // The mediation provider is set on the same SDK instance before initializeSdk is called.
        AppLovinSdk.getInstance( this ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( this, new AppLovinSdk.SdkInitializationListener() {

            // Initialization finishes asynchronously and nothing waits for it; AppOpenManager
            // checks isInitialized on its own before showing an ad.
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration){
            }
        });


        // The manager is not stored in a field; its registration as a process lifecycle observer
        // keeps it reachable. It also begins its first ad load right away.
        new AppOpenManager(this);

        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);

        // Initialize Firebase
        FirebaseApp.initializeApp(this);

        // Initialize Firebase Remote Config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetch Remote Config values
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)  // Fetch every minute
                .build();
        // Both calls return Tasks that are not awaited here. The 60-second minimum applies only to
        // later fetch calls.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);  // Load defaults if needed

        // OneSignal Initialization
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID);


    }

    /**
     * Returns null if called before onCreate has run.
     */
    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return mFirebaseRemoteConfig;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run here, before onCreate, so that classes in secondary dex files can be
        // loaded by the setup code.
        MultiDex.install(this);
    }


}
