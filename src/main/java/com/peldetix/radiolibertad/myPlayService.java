package com.peldetix.radiolibertad;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Streams the station in the foreground and tells MyActivity through the buffering broadcast
 * when the spinner is to show ("1") or hide ("0").
 */
public class myPlayService extends Service {
    public static final String STREAM_URL = "http://stream.station.example/live";
    public static final String BROADCAST_BUFFER = "com.peldetix.radiolibertad.broadcastbuffer";
    private static final int NOTIFICATION_ID = 1;

    MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The alarm starts this service from the background, so it must go to the foreground.
        NotificationHelper helper = new NotificationHelper(this);
        startForeground(NOTIFICATION_ID, helper.getNotification1(getString(R.string.app_name),
                getString(R.string.now_playing)).build());

        // A second start replaces the player rather than playing the stream twice.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                sendBuffering("0");
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                sendBuffering("0");
                stopSelf();
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(STREAM_URL);
            sendBuffering("1");
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            sendBuffering("0");
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // release also stops playback, in whatever state the player is.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void sendBuffering(String buffering) {
        sendBroadcast(new Intent(BROADCAST_BUFFER).putExtra("buffering", buffering));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
