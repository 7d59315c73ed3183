/*
 * Manages Android notifications for the app. On Android O and later, createChannels registers four
 * channels that cover each on/off pairing of sound and vibration, and it must run before
 * showNotification so the chosen channel exists. showNotification does nothing unless
 * notifications are enabled in AppSettings. It then picks a channel id from the sound and
 * vibration settings, or on older versions sets the same effects through the notification's
 * defaults bits, and posts the notification under the caller's id.
 */
package com.fw.gps.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.fw.gps.pnkj.R;

public class NotificationHelper {

    /**
     * showNotification rebuilds these ids by appending "_Sound" and "_Vibration" to the default
     * id, so a renamed id must still match that concatenation.
     */
    public static String defaultChannelId = "Notification";
    public static String soundChannelId = defaultChannelId + "_Sound";
    public static String vibrationChannelId = defaultChannelId + "_Vibration";
    public static String soundVibrationChannelId = defaultChannelId + "_Sound_Vibration";

    public static void createChannels(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // create android channel
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel androidChannel = new NotificationChannel(defaultChannelId,
                    defaultChannelId, NotificationManager.IMPORTANCE_DEFAULT);
            androidChannel.enableLights(false);
            androidChannel.setShowBadge(false);
            androidChannel.enableVibration(false);
            // Clearing the sound makes this channel silent. The sound channels skip this call, so
            // they keep the system default sound.
            androidChannel.setSound(null, null);
            // Each channel is only registered if the manager was found. If it is null, the
            // channels are built but never registered.
            if (notificationManager != null){
                notificationManager.createNotificationChannel(androidChannel);
            }

            androidChannel = new NotificationChannel(soundChannelId,
                    soundChannelId, NotificationManager.IMPORTANCE_DEFAULT);
            androidChannel.enableLights(false);
            androidChannel.setShowBadge(false);
            androidChannel.enableVibration(false);
            if (notificationManager != null){
                notificationManager.createNotificationChannel(androidChannel);
            }

            androidChannel = new NotificationChannel(vibrationChannelId,
                    vibrationChannelId, NotificationManager.IMPORTANCE_DEFAULT);
            androidChannel.enableLights(false);
            androidChannel.setShowBadge(false);
            androidChannel.enableVibration(true);
            androidChannel.setSound(null, null);
            if (notificationManager != null){
                notificationManager.createNotificationChannel(androidChannel);
            }

            androidChannel = new NotificationChannel(soundVibrationChannelId,
                    soundVibrationChannelId, NotificationManager.IMPORTANCE_DEFAULT);
            androidChannel.enableLights(false);
            androidChannel.setShowBadge(false);
            androidChannel.enableVibration(true);
            if (notificationManager != null){
                notificationManager.createNotificationChannel(androidChannel);
            }
        }
    }

    public static int notificationCounter = 0;

    public static void showNotification(Context context, int id, PendingIntent intent, String title, String description) {
        // When notifications are disabled in settings, nothing is built or posted.
        if(AppSettings.getInstance(context).isNotificationEnabled()) {
            Notification.Builder builder = new Notification.Builder(context);
            // Set the icon, scrolling text and timestamp
            builder.setSmallIcon(R.drawable.icon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);

            // The suffixes are appended sound first, then vibration, so both settings on give
            // "Notification_Sound_Vibration", vibration alone gives "Notification_Vibration" and
            // neither gives "Notification". Each result is one of the four ids created in
            // createChannels.
            String channelId = defaultChannelId;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (AppSettings.getInstance(context).isSoundEnabled()) {
                    channelId += "_Sound";
                }
                if (AppSettings.getInstance(context).isVibrationEnabled()) {
                    channelId += "_Vibration";
                }
                builder.setChannelId(channelId);
            }
            // The PendingIntent to launch our activity if the user selects this notification
            builder.setContentIntent(intent);

            // Set the content text
            builder.setContentTitle(title);
            builder.setContentText(description);

            // On API 21 and later, the same PendingIntent is also given as the full-screen intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setFullScreenIntent(intent,false);
            }
            // Send the notification
            Notification notification = builder.getNotification();
            // Channels do not exist before O, so sound and vibration are OR-ed into the defaults
            // bitmask instead. Either, both or neither bit can be set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (AppSettings.getInstance(context).isVibrationEnabled()) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                if (AppSettings.getInstance(context).isSoundEnabled()) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Posting again with the same id replaces the notification already shown under
                // that id.
                notificationManager.notify(id, notification);
            }
        }
    }
}
