/*
 * Checks the ads that AdmobUtil places, through the preference keys it reads. A receivedDate equal
 * to today keeps the banner and interstitials off. lastTime holds when the last interstitial
 * started, and a new one begins only when that is over an hour ago. Each test starts MainActivity
 * through start.
 */
package com.simple.apps.backup.contacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.simple.apps.backup.contacts.AppHost;
import com.simple.apps.backup.contacts.R;
import com.simple.apps.backup.contacts.util.AdmobUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The banner and the interstitials, through the real ads SDK; no ad fills here. */
public class AdsTest extends AppHost {

    private MainActivity start() throws InterruptedException {
        // Consent and permissions are set before the activity is built, so start-up passes
        // straight to the main screen and its ads.
        agreeAndGrant();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Half a second for start-up threads to post their work.
        settle();
        return activity;
    }

    @Test
    public void bannerWaitsInTheBottomContainer() throws Exception {
        MainActivity activity = start();
        LinearLayout bottom = activity.findViewById(R.id.admob_bottom);
        assertNotNull(AdmobUtil.admobView);
        // The banner view is placed first in the bottom container.
        assertSame(AdmobUtil.admobView, bottom.getChildAt(0));
    }

    @Test
    public void adsStayOffForTheDayAfterLeavingThroughOne() throws Exception {
        // Today's date in the yyyyMMdd form, stored as a number.
        prefs().edit().putLong("receivedDate", Long.parseLong(today())).commit();
        MainActivity activity = start();
        assertNull(AdmobUtil.admobView);
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.admob_bottom)).getChildCount());
        // Even a direct request shows no interstitial on that day.
        AdmobUtil.showFullAdver(activity, true);
        assertFalse(activity.isFullAds);
    }

    @Test
    public void interstitialAtMostOnceAnHourUnlessAsked() throws Exception {
        MainActivity activity = start();
        // Starting the app already records lastTime, without turning isFullAds on.
        long first = prefs().getLong("lastTime", 0);
        assertTrue(first > 0);
        assertFalse(activity.isFullAds);

        // Ten minutes ago is within the hour, so no interstitial starts.
        prefs().edit().putLong("lastTime", System.currentTimeMillis() - 10 * 60 * 1000).commit();
        AdmobUtil.showFullAdver(activity);
        assertFalse(activity.isFullAds);

        // Sixty-one minutes ago is past the hour, so loading begins.
        prefs().edit().putLong("lastTime", System.currentTimeMillis() - 61 * 60 * 1000).commit();
        AdmobUtil.showFullAdver(activity);
        assertTrue(activity.isFullAds);
        assertTrue(AdmobUtil.isFullAdLoading);
        // The progress dialog is shown while the interstitial loads.
        waitUntil(() -> activity.m_ProcessDialog != null && activity.m_ProcessDialog.isShowing());
    }
}
