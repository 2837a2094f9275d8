/*
 * Keeps static state that initWrapper, setChannelId and setAppIcon fill in and createNotification
 * later reads to build and post notifications. The loading dialog is created and dismissed on the
 * stored activity's UI thread, and at most one dialog is held at a time. hasInternetAccess asks
 * the connectivity service through the same activity, so initWrapper must have run before it.
 */
package com.zenlavex.wrapper;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

/**
 * Notifications, the loading dialog and the internet check, shared by the activity and IAP.
 */
public class CreativeWrapper {
    public static Activity activity;
    private static String appName;
    private static String channelId;
    private static int appIcon;
    /**
     * This is incremented before each post, so the first notification gets id 1. The same number
     * is also the PendingIntent request code.
     */
    private static int notificationId = 0;
    /** Extras for the next notification's tap intent; cleared once it is posted. */
    private static final Bundle extras = new Bundle();
    private static ProgressDialog loadingDialog;

    /** appKey and debug are not used here. */
    public static void initWrapper(Activity activity, String appName, String appKey, String packageName,
            String publisher, boolean debug) {
        CreativeWrapper.activity = activity;
        CreativeWrapper.appName = appName;
    }

    public static void setChannelId(String id) {
        channelId = id;
    }

    public static void setAppIcon(int resId) {
        appIcon = resId;
    }

    public static void addNotificationExtra(String key, String value) {
        extras.putString(key, value);
    }

    /**
     * Posts a notification whose tap opens className with the collected extras. iconName is the
     * small icon's resource name, used when setAppIcon gave none.
     */
    public static void createNotification(Context context, String className, String iconName, String title, String body) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = appIcon;
        // Zero is the int default, meaning setAppIcon never ran. getIdentifier also returns 0 when
        // no mipmap has that name.
        if (icon == 0) {
            icon = context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        }
        Notification.Builder builder;
        // Channels exist only from Android 8 (O) on. On those versions channelId must have been
        // set through setChannelId before any notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent().setClassName(context, className);
        intent.putExtras(extras);
        // putExtras copies the mappings into the intent, so clearing the shared bundle here only
        // keeps these extras from carrying over to the next notification.
        extras.clear();
        notificationId++;
        // PendingIntents whose intents differ only in extras count as equal. A distinct request
        // code per notification stops FLAG_UPDATE_CURRENT from overwriting the extras of one that
        // is already posted. For example, the second notification uses code 2 and leaves code 1
        // untouched.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(notificationId, builder.build());
    }

    /** Shows a non-cancelable progress dialog on the UI thread; nothing without an activity. */
    public static void showLoadingDialog(final String title, final String message) {
        if (activity == null) return;
        // The activity is captured now, so the dialog belongs to this activity even if the static
        // field is reassigned before the Runnable runs.
        final Activity owner = activity;
        owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any earlier dialog is dismissed first. Otherwise its reference would be
                // overwritten and hideLoadingDialog could no longer reach it.
                if (loadingDialog != null) loadingDialog.dismiss();
                loadingDialog = new ProgressDialog(owner);
                loadingDialog.setTitle(title);
                loadingDialog.setMessage(message);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
            }
        });
    }

    public static void hideLoadingDialog() {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A hide request with no dialog showing does nothing.
                if (loadingDialog == null) return;
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        });
    }

    public static boolean hasInternetAccess() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and isConnected
        // stays false while a connection is still being set up.
        return info != null && info.isConnected();
    }

    /** Something is about to cover the app: the loading dialog goes. */
    public static void onAppPaused() {
        hideLoadingDialog();
    }
}
