package com.simple.apps.backup.contacts.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.simple.apps.backup.contacts.AppHost;
import com.simple.apps.backup.contacts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** J1: consent and permissions at start. */
public class StartTest extends AppHost {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void firstStartAsksConsentAndYesRequestsThePermissions() {
        MainActivity activity = start();
        AlertDialog dialog = latestDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.popup_msg_agree_msg), message(dialog));

        click(dialog, YES);
        assertEquals("Y", PreferenceManager.getDefaultSharedPreferences(app).getString("agree", null));
        assertArrayEquals(activity.requiredPermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
