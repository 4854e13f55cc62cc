/*
 * Main screen of a radio app: six buttons drive one fragment container and an alarm. Five of the
 * buttons swap the container between the radio player, the website, Facebook, Twitter and the
 * phone fragment, and each swap is pushed onto the back stack. The phone fragment opens only once
 * the CALL_PHONE permission is held. The alarm button toggles a one-shot wake-up alarm that
 * AlarmManager delivers to AlarmReceiver; AlarmEnabled and pendingIntent carry that state between
 * SetAlarm and StopAlarm. A receiver registered in onCreate takes buffering broadcasts from
 * myPlayService and shows or hides the title-bar spinner, the volume keys step the radio
 * fragment's volume bar, and Back asks for confirmation before stopping the service and finishing.
 */
package com.peldetix.radiolibertad;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class MyActivity extends FragmentActivity {
    private Button btnListen, btnCall, btnFacebook, btnTwitter, btnWeb, btnAlarm;
    public static final String WEB_URL = "http://www.station.example";
    public static final String FACEBOOK_URL = "https://www.facebook.com/samplestation";
    public static final String TWITTER_URL = "http://www.twitter.com/sample_station";
    public static final String TAG = "AlarmActivity ";
    /**
     * Dialog id shared by showDialog in doAlarm, onCreateDialog and removeDialog in the time
     * listener; all three must use the same value.
     */
    static private final int TIME_DIALOG_ID = 0;

    /**
     * True from the moment a time is picked until StopAlarm runs, so doAlarm uses it to choose
     * between cancelling and opening the picker.
     */
    boolean AlarmEnabled;
    private int hour, minute;
    /**
     * Assigned only in SetAlarm. doAlarm reaches StopAlarm only while AlarmEnabled is true, which
     * happens only after SetAlarm has assigned this.
     */
    private PendingIntent pendingIntent;
    Intent intent;
    /**
     * Points at myPlayService; StopAlarm uses it to stop that service.
     */
    private Intent servIntent;

    private PackageManager packageManager;

    /**
     * Each content fragment is created once in onCreate and reused on every button press, so each
     * one keeps its instance and its URL across swaps.
     */
    private MainFragment mRadioFragment;
    private WebFragment mFacebookFragment;
    private WebFragment mTwitterFragment;
    private Phone1Fragment mPhoneFragment;
    private WebFragment mWebFragment;

    private boolean hasPhone;
    /**
     * Ties both requestPermissions calls to the matching case in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private ProgressDialog pdBuff = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; it enables the title-bar spinner that progressDialog1
        // and showPD toggle.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.main);

        mRadioFragment = new MainFragment();

        servIntent = new Intent(this, myPlayService.class);

        // The radio fragment is only added when the layout has a container. On re-creation the
        // fragment manager restores the fragments that were already showing, so adding the radio
        // fragment again would stack a second copy.
        if (findViewById(R.id.fragment_container) != null && savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Only this first placement carries the "RADIO_FRAG" tag; doListen later puts the same
            // instance back without a tag.
            transaction.replace(R.id.fragment_container, mRadioFragment, "RADIO_FRAG");

            transaction.addToBackStack(null);

        // Commit the transaction
            transaction.commit();
        }

        // The flag keeps the receiver registered at most once. The Yes path of onBackPressed and
        // onDestroy unregister it and clear the flag.
        if (!mBufferBroadcastIsRegistered) {
            registerReceiver(broadcastBufferReceiver, new IntentFilter(myPlayService.BROADCAST_BUFFER));
            mBufferBroadcastIsRegistered = true;
        }

        // instantiate the fragments for use in setTabListeners:

        mPhoneFragment = new Phone1Fragment();

        mWebFragment = new WebFragment();
        // Each WebFragment is a separate instance holding its own address, set before it is ever
        // attached.
        mWebFragment.setUrl(WEB_URL);

        mFacebookFragment = new WebFragment();
        mFacebookFragment.setUrl(FACEBOOK_URL);

        mTwitterFragment = new WebFragment();
        mTwitterFragment.setUrl(TWITTER_URL);

        // Instantiate buttons:
        btnListen = findViewById(R.id.btn_radio);
        btnCall = findViewById(R.id.btn_call);

        packageManager = getPackageManager();

        btnFacebook = findViewById(R.id.btn_facebook);
        btnTwitter = findViewById(R.id.btn_twitter);
        btnWeb = findViewById(R.id.btn_website);
        btnAlarm = findViewById(R.id.btn_alarm);

        setTabListeners();
    }

    // End onCreate

    public void progressDialog1(){
        // Depends on the indeterminate-progress feature requested in onCreate.
        setProgressBarIndeterminateVisibility(true);
    }

    /**
     * The button fields are dereferenced here, so the findViewById lookups in onCreate must run
     * first.
     */
    public void setTabListeners() {

        // Set listener(s) for tabs:

        btnListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doListen(v);
            }
        });

        btnWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                doWeb(v);
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFacebook(v);
            }
        });

        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTwitter(v);
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCall(v);
            }
        });

        btnAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAlarm(v);
            }
        });

    }


    // Replace current fragment with 'Radio' fragment selected:

    public void doListen(View v) {
            // Replaces whatever the container holds with the single radio fragment and pushes a
            // back stack entry; each press adds an entry. doWeb, doFacebook, doTwitter and
            // setupPhoneFragment follow the same pattern.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.fragment_container, mRadioFragment);

            transaction.addToBackStack(null);

            transaction.commit();
    }

    public void doWeb(View v) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.fragment_container, mWebFragment);

        // Add the transaction to the back stack
        transaction.addToBackStack(null);
        // Commit the transaction
        transaction.commit();
    }

    public void doFacebook(View v) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.fragment_container, mFacebookFragment);

        // Add the transaction to the back stack
        transaction.addToBackStack(null);
        // Commit the transaction
        transaction.commit();
    }

    public void doTwitter(View v) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.fragment_container, mTwitterFragment);

        // Add the transaction to the back stack
        transaction.addToBackStack(null);
        // Commit the transaction
        transaction.commit();
    }

    /**
     * Only opens the phone fragment when CALL_PHONE is already granted; otherwise it asks for the
     * permission, and the user has to press the button again after granting.
     */
    public void doCall(View v) {

        int hasCallPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE);
        if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
            // True when the user has declined before without choosing not to be asked again, so an
            // explanation is shown first and its OK button triggers the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE)) {
                showMessageOKCancel("You need to allow access to your phone",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                    doRequestPermission();
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,new String[] {android.Manifest.permission.CALL_PHONE},REQUEST_CODE_ASK_PERMISSIONS);
            }
        }    else {
        setupPhoneFragment();}
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // grantResults is empty when the request is interrupted, hence the length check. A
                // grant only shows a toast; the next press of the button then reaches
                // setupPhoneFragment.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted. Press Call Us button again", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Access To Phone Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Other request codes are passed on so fragments can still receive their own
                // results.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void doRequestPermission() {
        ActivityCompat.requestPermissions(this,new String[] {android.Manifest.permission.CALL_PHONE},REQUEST_CODE_ASK_PERMISSIONS);

    }

    /**
     * Cancel has no listener, so it only dismisses the dialog and no permission is requested.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    public void setupPhoneFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.fragment_container, mPhoneFragment);

        // Add the transaction to the back stack
        transaction.addToBackStack(null);
        // Commit the transaction
        transaction.commit();
    }



    final int sdk = Build.VERSION.SDK_INT;


    public void doAlarm(View v) {

        // Acts as a toggle: with an alarm pending it cancels it, otherwise it opens the time
        // picker built in onCreateDialog.
        if (AlarmEnabled) {
            StopAlarm();
        } else showDialog(TIME_DIALOG_ID);
    }

    public void StopAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        try {
            // Failures are shown as a toast with the exception class and message, and the method
            // carries on, so the service stop and state reset below still run.
            alarmManager.cancel(pendingIntent);
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

// Stop Alarm audio player:
        try {
            stopService(servIntent);
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Resetting the icon and the flag makes the next press open the picker again.
        btnAlarm.setBackgroundResource(R.drawable.alarm);
        AlarmEnabled = false;

    }

    /**
     * Stores the chosen time, schedules the alarm, then removes the cached dialog so that the next
     * showDialog rebuilds it with a fresh default time.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener(){
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            hour = hourOfDay;
            minute = minuteOfHour;

            AlarmEnabled = true;
            SetAlarm(AlarmEnabled, hour, minute);
            removeDialog(TIME_DIALOG_ID);
        }
    };

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // volControl is a static bar owned by MainFragment. Each key press moves it one step,
            // and ProgressBar.setProgress keeps the value within the bar's range, so presses at
            // either end change nothing.
            int vol = MainFragment.volControl.getProgress() + 1;
            MainFragment.volControl.setProgress(vol);

            // Returning true consumes the key, so the system stream volume is not changed as well.
            return true;
        }
        else
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            int vol = MainFragment.volControl.getProgress() - 1;
            MainFragment.volControl.setProgress(vol);

            return true;
        } else
        return super.onKeyDown(keyCode, event);

    }

    private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each buffering broadcast from myPlayService is handed to showPD.
            showPD(intent);
        }
    };

    /**
     * False by default; it guards against registering or unregistering the receiver twice, since
     * unregistering an unregistered receiver throws.
     */
    boolean mBufferBroadcastIsRegistered;


    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID:
// Initialize default values
                Calendar cal = Calendar.getInstance();
                // The default is one minute ahead of now, e.g. 10:59 gives 11:00; at 23:59
                // Calendar carries over to 0:00 of the next day.
                cal.add(Calendar.MINUTE, 1);
                hour = cal.get(Calendar.HOUR_OF_DAY);
                minute = cal.get(Calendar.MINUTE);

                // The final false selects 12-hour display in the picker.
                return new TimePickerDialog(this, timePickerListener, hour, minute, false);

        }
        // Ids other than TIME_DIALOG_ID get no dialog.
        return null;
    }

    public void SetAlarm(boolean AlarmEnabled, int hour, int minute) {
        if (AlarmEnabled) {
// Set an intent to the receiver
            myIntent = new Intent(this, AlarmReceiver.class);
            // Request code 0 with no flags returns the existing PendingIntent for an equal intent,
            // and AlarmManager.set with the same PendingIntent replaces the earlier alarm, so at
            // most one alarm is pending.
            pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, 0);

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

// Get current time
            Calendar now = Calendar.getInstance();

// Set desired time
            Calendar desired = Calendar.getInstance();
            // Only hour and minute are replaced; seconds and milliseconds keep the current values.
            // Example: at 22:30, picking 7:15 gives 7:15 today, which is not after now, so 24
            // hours are added and the alarm fires at 7:15 tomorrow.
            desired.set(Calendar.HOUR_OF_DAY, hour);
            desired.set(Calendar.MINUTE, minute);

// If desired time is not after current time, then set for the next day
            if (desired.getTimeInMillis() <= now.getTimeInMillis())
                desired.add(Calendar.HOUR, 24);

// Set alarm
            alarmManager.set(AlarmManager.RTC_WAKEUP, desired.getTimeInMillis(), pendingIntent);

// Display message
            String hours = hour > 12 ? Integer.toString(hour - 12) : Integer.toString(hour);
            // 12-hour formatting: 13 shows as 1 PM, 0 as 12 AM, 12 as 12 PM, and minute 5 as "05".
            if (hour == 0)
                hours = "12";
            String minutes = Integer.toString(minute);
            if (minute <10)
                minutes = "0" + minutes;
            String AMPM = hour < 12 ? "AM" : "PM";
            // Calendar.MONTH is zero-based, hence the +1; the date shown is the date the alarm
            // actually fires, which can be tomorrow.
            Toast.makeText(this, "Alarm Set For " + Integer.toString(desired.get(Calendar.MONTH)+1) + "/" + Integer.toString(desired.get(Calendar.DAY_OF_MONTH)) + "/" +
                    Integer.toString(desired.get(Calendar.YEAR)) + " " + hours + ":" + minutes + " " + AMPM, Toast.LENGTH_LONG).show();
            // change button background to 'on':

            btnAlarm.setBackgroundResource(R.drawable.alarmoff);
        } else {


            // This branch only cancels; it leaves the AlarmEnabled field and the button icon
            // unchanged.
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            try {
                alarmManager.cancel(pendingIntent);
            } catch(Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The back key never pops the fragment back stack; it only shows this confirmation, and No
        // dismisses it.
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Want to Close")
                .setMessage("Are you sure you want to close this app?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                            myIntent = new Intent(
                                    MyActivity.this,
                                    myPlayService.class);
                            // Playback is stopped before finishing, so audio does not continue
                            // after the screen closes.
                            stopService(myIntent);
                        if (mBufferBroadcastIsRegistered) {
                            unregisterReceiver(broadcastBufferReceiver);
                            mBufferBroadcastIsRegistered = false;
                        }
                        MyActivity.this.finish();

                    }

                })
                .setNegativeButton("No", null).show();
    }

    @Override
    protected void onDestroy() {
        // Covers the activity ending without going through the Back dialog; the flag prevents a
        // second unregister.
        if (mBufferBroadcastIsRegistered) {
            unregisterReceiver(broadcastBufferReceiver);
            mBufferBroadcastIsRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Shared by SetAlarm for the AlarmReceiver intent and by the Back dialog for the service
     * intent.
     */
    private Intent myIntent;

    private void showPD(Intent intent) {
        // The "buffering" extra is parsed as an integer; only 0, which hides the spinner, and 1,
        // which shows it, have an effect, and any other value is ignored.
        int percent = Integer.parseInt(intent.getStringExtra("buffering"));
        switch (percent) {
            case 0:
                setProgressBarIndeterminateVisibility(false);
                break;
            case 1:
                setProgressBarIndeterminateVisibility(true);
        }
    }



}
