package com.peldetix.radiolibertad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the radio when the alarm that MyActivity.SetAlarm scheduled goes off.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The app may be in the background, so the player must start as a foreground service.
        context.startForegroundService(new Intent(context, myPlayService.class));
    }
}
