/*
 * Robolectric tests for playing the stream and for the volume. play presses Play and checks that
 * the spinner shows. It then builds myPlayService on the very intent the button started and runs
 * onStartCommand, because Robolectric records started services without running them. Before each
 * stream test, ShadowMediaPlayer is told how the stream address behaves, either as playable media
 * or as an IOException. The tests then check the spinner, the notification, the player state and
 * whether the service stopped itself. The volume test sends key events to the activity and reads
 * both the seek bar and the music stream.
 */
package com.peldetix.radiolibertad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Listen (J2) and Volume (J3): the radio screen, myPlayService and the title-bar spinner. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean spinnerShows() {
        // The spinner is the platform's progress_circular view in the window decor, looked up by
        // name because the id belongs to the android package.
        int id = activity.getResources().getIdentifier("progress_circular", "id", "android");
        return activity.getWindow().getDecorView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Play as the user presses it, then runs the service on the intent it asked for. */
    private ServiceController<myPlayService> play() {
        activity.findViewById(R.id.btn_play).performClick();
        assertTrue(spinnerShows());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(myPlayService.class.getName(), started.getComponent().getClassName());
        // startCommand passes flags 0 and start id 1, and the idle that follows lets the player
        // callbacks and the buffering broadcast reach the activity.
        ServiceController<myPlayService> service = Robolectric.buildService(myPlayService.class, started).create().startCommand(0, 1);
        idle();
        return service;
    }

    @Test
    public void playStreamsHidesSpinnerAndStopStopsPlayer() {
        // Registers the stream address as media with the largest int duration and no preparation
        // delay, so prepareAsync completes on idle and playback keeps running.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(myPlayService.STREAM_URL),
                new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
        ServiceController<myPlayService> service = play();
        MediaPlayer player = service.get().mediaPlayer;
        assertTrue(player.isPlaying());
        assertFalse(spinnerShows());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, and it is the one the service gave to
        // startForeground.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals(shadowOf(service.get()).getLastForegroundNotification(), shadowOf(nm).getAllNotifications().get(0));

        activity.findViewById(R.id.btn_stop).performClick();
        assertEquals(myPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // stopService is only recorded, so destroy is called by hand. onDestroy releases the
        // player, which leaves its shadow in the END state.
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void streamThatCannotOpenHidesSpinnerAndStopsService() {
        // setDataSource now throws, so the catch in onStartCommand hides the spinner and calls
        // stopSelf.
        ShadowMediaPlayer.addException(DataSource.toDataSource(myPlayService.STREAM_URL), new IOException("down"));
        ServiceController<myPlayService> service = play();
        assertFalse(spinnerShows());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void volumeKeysMoveBarAndMusicVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int start = MainFragment.volControl.getProgress();
        // The bar's range and starting point match the music stream, as onCreateView sets them.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), MainFragment.volControl.getMax());
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), start);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Two presses of volume up move both the bar and the stream by two, because the bar's
        // listener passes each change on to the stream.
        assertEquals(start + 2, MainFragment.volControl.getProgress());
        assertEquals(start + 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // One press of volume down takes one step off both.
        assertEquals(start + 1, MainFragment.volControl.getProgress());
        assertEquals(start + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
