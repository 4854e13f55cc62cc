/*
 * Wraps a Context to build and post notifications on a single channel with the id "default". The
 * constructor creates that channel with default importance, a green light and private lock-screen
 * visibility, so a helper must be constructed before its notifications are posted.
 * getNotification1 returns a builder that is tied to the channel and cancels itself when tapped,
 * and notify builds it and posts it under the caller's id. The NotificationManager is looked up
 * lazily and cached.
 */
package com.peldetix.radiolibertad;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;

/**
 * Helper class to allow communication with Notification Manager
 */
class NotificationHelper extends ContextWrapper{

    public static final String PRIMARY_CHANNEL = "default";

        private NotificationManager manager;

    /**
     * NotificationChannel exists only from API 26, so this constructor depends on running at that
     * level or higher.
     */
    public NotificationHelper(Context base) {
        super(base);

        // create android channel
        NotificationChannel defaultChannel = new NotificationChannel(PRIMARY_CHANNEL,
                getString(R.string.noti_channel_default),
                NotificationManager.IMPORTANCE_DEFAULT);
        defaultChannel.setLightColor(Color.GREEN);
        defaultChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(defaultChannel);

    }

    /**
     * The caller can still adjust the returned builder before passing it to notify.
     */
    public Notification.Builder getNotification1(String title, String body) {
        Notification.Builder messageNotification = new Notification.Builder(getApplicationContext(), PRIMARY_CHANNEL).setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(getSmallIcon())
                .setAutoCancel(true);
        return messageNotification;
    }


    public void notify(int id, Notification.Builder notification) {
            // Posting again with the same id replaces the earlier notification.
            getManager().notify(id, notification.build());
    }

    /**
     * The system service is looked up once and reused by the constructor and notify.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    private int getSmallIcon() {
        return android.R.drawable.stat_notify_chat;
    }

}
