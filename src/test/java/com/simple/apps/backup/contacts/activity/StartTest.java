/*
 * Covers what the main screen does before use: the consent dialog on first start, the permission
 * request or settings offer on later starts, and leaving by pressing back twice. Consent is stored
 * as "Y" under the "agree" key, and tests that set it beforehand start without the dialog. start
 * keeps the controller so a test can pause and resume the same activity.
 */
package com.simple.apps.backup.contacts.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.simple.apps.backup.contacts.AppHost;
import com.simple.apps.backup.contacts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Consent and permissions at start, and the back key. */
public class StartTest extends AppHost {

    private ActivityController<MainActivity> controller;

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void firstStartAsksConsentAndYesRequestsThePermissions() {
        MainActivity activity = start();
        AlertDialog dialog = latestDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.popup_msg_agree_msg), message(dialog));

        click(dialog, YES);
        // Yes stores the consent and requests exactly the activity's requiredPermissions.
        assertEquals("Y", prefs().getString("agree", null));
        assertArrayEquals(activity.requiredPermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void consentMiddleOpensThePolicyAndNoFinishes() {
        MainActivity activity = start();
        // The middle button opens the policy page in a viewer.
        click(latestDialog(), MIDDLE);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://privacy.example/2?id=com.simple.apps.backup.contacts", policy.getDataString());

        // Pausing and resuming, as on return from the viewer, neither finishes the activity nor
        // dismisses the consent dialog. No then finishes without storing consent.
        controller.pause().resume();
        assertFalse(activity.isFinishing());
        click(latestDialog(), NO);
        assertTrue(activity.isFinishing());
        assertNull(prefs().getString("agree", null));
    }

    @Test
    public void laterStartChecksThePermissionsOnly() {
        prefs().edit().putString("agree", "Y").commit();
        MainActivity activity = start();
        assertNull(latestDialog());
        // The permission request only appears after 250 ms of looper time, so the looper is
        // advanced before it is checked.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertArrayEquals(activity.requiredPermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void laterStartOffersTheSettingsWhenARationaleIsDue() {
        prefs().edit().putString("agree", "Y").commit();
        // With a rationale due for INTERNET, no request is made and a dialog is shown instead. Yes
        // opens this app's details settings for a result.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.INTERNET, true);
        MainActivity activity = start();
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(app.getString(R.string.popup_msg_permission), message(latestDialog()));

        click(latestDialog(), YES);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.simple.apps.backup.contacts", settings.getDataString());
    }

    @Test
    public void backTwiceWithinASecondExits() {
        agreeAndGrant();
        MainActivity activity = start();
        // The first back shows the exit toast. After 1100 ms the next back only toasts again, and
        // a third back inside the second finishes the activity.
        back(activity);
        assertEquals(app.getString(R.string.toast_msg_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        back(activity);
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }
}
