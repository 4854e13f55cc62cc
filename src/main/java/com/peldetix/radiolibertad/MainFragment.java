/*
 * Inflates the radio screen, ties a seek bar to the music stream's volume, and wires Play and Stop
 * to start and stop myPlayService. The bar is held in a static field so code outside the fragment
 * can reach it, and each call to onCreateView replaces it with the newest view. Its range and
 * starting point are read from AudioManager, so each step of progress is one step of stream
 * volume.
 */
package com.peldetix.radiolibertad;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

/**
 * Radio screen: plays and stops the station through myPlayService and sets the music volume.
 */
public class MainFragment extends Fragment {

    // MyActivity moves this bar with the volume keys.
    public static SeekBar volControl;

    /**
     * Set in onCreateView and then read by the seek bar listener, which can only fire after that.
     */
    private AudioManager audioManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        volControl = rootView.findViewById(R.id.vol_control);
        // The range comes from the music stream, so a stream maximum of 15 gives the bar progress
        // values 0 to 15, one per volume step.
        volControl.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volControl.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Changes from the user and from setProgress both reach the stream.
        volControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flag 0 sets the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        rootView.findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain start is enough here because myPlayService puts itself in the foreground
                // in onStartCommand.
                getActivity().startService(new Intent(getActivity(), myPlayService.class));
                // The spinner shows until myPlayService reports that the stream plays.
                ((MyActivity) getActivity()).progressDialog1();
            }
        });

        rootView.findViewById(R.id.btn_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the service runs its onDestroy, which releases the player.
                getActivity().stopService(new Intent(getActivity(), myPlayService.class));
            }
        });

        return rootView;
    }
}
