/*
 * Robolectric tests for calling the station from MyActivity. When CALL_PHONE is granted, Call Us
 * opens Phone1Fragment; otherwise it requests the permission with code 123, and the tests feed
 * results back through onRequestPermissionsResult and check the toasts. On the phone screen each
 * number button opens a confirm dialog whose Yes starts an ACTION_CALL intent. A change of call
 * state from off-hook to idle then brings MyActivity back to the front. start keeps its controller
 * in a field so a test can recreate the activity later.
 */
package com.peldetix.radiolibertad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Call the station (J5): Call Us, the permission flow, the numbers, the confirm dialog and the call listener. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * One array serves both to grant the permission before a test and as the permissions passed to
     * onRequestPermissionsResult.
     */
    private static final String[] CALL_PHONE = {Manifest.permission.CALL_PHONE};

    private ActivityController<MyActivity> controller;

    private MyActivity start() {
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        return controller.get();
    }

    /**
     * Fetches the TelephonyManager through the activity's base context; the tests change the call
     * state through its shadow.
     */
    private static TelephonyManager phoneOf(MyActivity activity) {
        return (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Grants the permission before the activity exists, so the first Call Us press goes straight
     * to the phone screen instead of asking.
     */
    private MyActivity startGrantedOnPhoneScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE);
        MyActivity activity = start();
        click(activity, R.id.btn_call);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Phone1Fragment);
        return activity;
    }

    private static void click(MyActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button on the latest alert dialog, runs queued work, and returns the dialog so its
     * title or message can still be checked.
     */
    private static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void numberConfirmedYesDialsAndNoDoesNot() {
        MyActivity activity = startGrantedOnPhoneScreen();
        ShadowActivity shadow = shadowOf(activity);

        click(activity, R.id.btn_phone);
        assertEquals("Call 555-0142?", shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getTitle().toString());
        // Yes starts an ACTION_CALL intent whose data is the chosen number as a tel: URI.
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-0142", call.getDataString());

        click(activity, R.id.btn_phone2);
        assertEquals("Call 555-0187?", shadowOf(answer(DialogInterface.BUTTON_NEGATIVE)).getTitle().toString());
        // No starts nothing, so the queue of started activities is empty and returns null.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void withoutPermissionCallUsAsksAndAnswersWithToast() {
        MyActivity activity = start();
        click(activity, R.id.btn_call);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request goes out with code 123, and the results below are fed back with that same
        // code.
        assertEquals(123, request.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);

        // A denial only shows a toast. A grant shows a toast asking for another press, and the
        // radio screen stays in place.
        activity.onRequestPermissionsResult(123, CALL_PHONE, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Access To Phone Denied", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(123, CALL_PHONE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted. Press Call Us button again", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);

        // After a refusal Android asks for an explanation first; its OK asks again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        // A new activity, started after the rationale flag is set.
        MyActivity again = start();
        click(again, R.id.btn_call);
        // No request is made until OK is pressed on the explanation dialog.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals("You need to allow access to your phone",
                shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getMessage().toString());
        assertNotNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void callEndingBringsAppBackAlsoAfterRotation() {
        MyActivity activity = startGrantedOnPhoneScreen();
        Phone1Fragment screen = (Phone1Fragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        TelephonyManager phone = phoneOf(activity);
        // Going off-hook alone starts nothing. Only the change back to idle starts MyActivity,
        // with SINGLE_TOP so that an instance already on top receives it instead of a new one
        // being created.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // The phone screen's mActivity points at the activity that hosts it.
        assertSame(activity, screen.mActivity);

        // After a rotation only the new phone screen listens; the old one hears no more calls.
        MyActivity rotated = controller.recreate().get();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The old screen still points at the old activity after recreation, and the relaunch now
        // comes from the rotated activity.
        assertSame(activity, screen.mActivity);
        assertNotNull(shadowOf(rotated).getNextStartedActivity());
    }
}
