/*
 * Robolectric tests that drive MyActivity as Android starts it and check which fragment sits in
 * fragment_container. Each test gets a new activity from an ActivityController, which the rotation
 * test also uses to recreate the activity. press clicks a button, runs the main looper so the
 * fragment transaction commits, and returns the fragment then shown. The tests cover the start
 * screen and its button labels, the three web buttons and their addresses, keeping a page across
 * recreation, and the close dialog on Back.
 */
package com.peldetix.radiolibertad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start (J1), the web pages (J4) and Close (J7), through MyActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
    /**
     * Not final, because the rotation test replaces it with the recreated activity so that later
     * presses act on the new one.
     */
    private MyActivity activity = controller.get();

    private Fragment press(int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Fragment transactions commit asynchronously, so the looper must run before the container
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startShowsRadioScreen() {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof MainFragment);
        assertTrue(shown.isVisible());
        // Ids and labels are paired by index, so the two arrays must stay the same length and
        // order.
        int[] ids = {R.id.btn_radio, R.id.btn_call, R.id.btn_facebook, R.id.btn_twitter, R.id.btn_website, R.id.btn_alarm};
        String[] words = {"Listen", "Call Us", "Facebook", "Twitter", "Website", "Alarm"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(words[i], ((Button) activity.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void webButtonsShowTheirPagesAndListenComesBack() {
        int[] ids = {R.id.btn_website, R.id.btn_facebook, R.id.btn_twitter};
        String[] urls = {MyActivity.WEB_URL, MyActivity.FACEBOOK_URL, MyActivity.TWITTER_URL};
        for (int i = 0; i < ids.length; i++) {
            Fragment page = press(ids[i]);
            assertTrue(page instanceof WebFragment);
            // The WebView is the fragment's root view, so getView can be cast, and its shadow
            // records the last address loaded.
            assertEquals(urls[i], shadowOf((WebView) page.getView()).getLastLoadedUrl());
        }
        assertTrue(press(R.id.btn_radio) instanceof MainFragment);
    }

    @Test
    public void rotationKeepsThePageAndTheButtons() {
        press(R.id.btn_website);
        // recreate runs the full destroy and create path, so the page must come back from the
        // saved fragment, whose arguments hold the address.
        activity = controller.recreate().get();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(MyActivity.WEB_URL, shadowOf((WebView) page.getView()).getLastLoadedUrl());
        // After recreation the buttons must still be wired, which the Listen press checks.
        assertTrue(press(R.id.btn_radio) instanceof MainFragment);
    }

    @Test
    public void backAsksThenNoStaysAndYesStopsPlayerAndCloses() {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Want to Close", shadowOf(dialog).getTitle().toString());
        // No must leave the activity running, while Yes must stop myPlayService and then finish.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(myPlayService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
