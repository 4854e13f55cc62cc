/*
 * Robolectric tests for the alarm, run through MyActivity. Pressing Alarm opens a time picker, and
 * confirming it schedules an RTC_WAKEUP alarm and shows a toast with the date and the twelve-hour
 * time. Firing the alarm's PendingIntent starts myPlayService, and pressing the button again
 * cancels the alarm and stops the service. Each test builds a fresh activity in its fields, and
 * idle runs queued main-looper work so that posted steps finish before the asserts.
 */
package com.peldetix.radiolibertad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Radio alarm (J6): the Alarm button, the time picker, the scheduled alarm and what it starts. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
    /**
     * Shadow of the system AlarmManager, used to read back what the activity scheduled.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmPlaysRadioAtChosenTimeAndButtonTogglesItOff() throws Exception {
        View button = activity.findViewById(R.id.btn_alarm);
        button.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        // Read just before OK is pressed, so the scheduled time must lie within the 24 hours after
        // this moment.
        long before = System.currentTimeMillis();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The next 7:05 to come: today if still ahead, else tomorrow.
        assertTrue(alarm.triggerAtTime > before && alarm.triggerAtTime <= before + 24 * 3600 * 1000L);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertEquals("Alarm Set For " + (at.get(Calendar.MONTH) + 1) + "/" + at.get(Calendar.DAY_OF_MONTH) + "/"
                + at.get(Calendar.YEAR) + " 7:05 AM", ShadowToast.getTextOfLatestToast());
        // While an alarm is set, the button shows the alarmoff drawable; the last block checks
        // that it goes back to alarm.
        assertEquals(R.drawable.alarmoff, shadowOf(button.getBackground()).getCreatedFromResId());

        // Sending the PendingIntent acts as the alarm going off, and idle lets the broadcast reach
        // AlarmReceiver, which starts the player.
        alarm.operation.send();
        idle();
        assertEquals(myPlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        button.performClick();
        // A second press cancels the alarm: nothing stays scheduled and the player service is
        // stopped.
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(myPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.alarm, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void toastReadsTwelveHourTime() {
        // SetAlarm is called directly; hour 0 must read 12 AM and hour 13 must read 1 PM, which
        // only the end of the toast shows.
        activity.SetAlarm(true, 0, 7);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 12:07 AM"));
        activity.SetAlarm(true, 13, 5);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 1:05 PM"));
    }
}
