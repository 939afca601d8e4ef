package com.onesignal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.onesignal.debug.LogLevel;

import java.util.function.Consumer;

/**
 * Stand-in for the OneSignal SDK, a push service that can't be had here. It keeps the app id and the
 * log level, and answers a permission request with whether the app may post notifications.
 */
public final class OneSignal {
    private static final Debug debug = new Debug();
    private static final Notifications notifications = new Notifications();
    private static Context context;

    private OneSignal() {
    }

    public static void initWithContext(Context context, String appId) {
        OneSignal.context = context.getApplicationContext();
        if (debug.logLevel.compareTo(LogLevel.INFO) >= 0) {
            Log.i("OneSignal", "Initialized for app " + appId);
        }
    }

    public static Debug getDebug() {
        return debug;
    }

    public static Notifications getNotifications() {
        return notifications;
    }

    public static final class Debug {
        private LogLevel logLevel = LogLevel.WARN;

        public void setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
        }
    }

    public static final class Notifications {
        public void requestPermission(boolean fallbackToSettings, Consumer<Continue<Boolean>> callback) {
            // Only checks the current state: no prompt is shown and fallbackToSettings is ignored,
            // while OneSignal asks the user on Android 13 and up and can open the settings.
            boolean granted = Build.VERSION.SDK_INT >= 33
                    ? ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                    : NotificationManagerCompat.from(context).areNotificationsEnabled();
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(new Continue<>(true, granted)));
        }
    }
}
