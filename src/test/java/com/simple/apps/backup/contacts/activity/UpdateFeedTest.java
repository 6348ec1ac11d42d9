/*
 * Starts MainActivity against a feed served through AppHost and checks which dialog appears, what
 * each answer launches and what it stores in preferences. A test grants consent and permissions,
 * serves a feed, then calls start, which builds the screen and waits for the dialog with the
 * expected message. market then reads the intent that the answer fired. After a YES to the update
 * or recommend prompt the "download" preference holds today(), and after a NO to the translate
 * notice "noti" is false.
 */
package com.simple.apps.backup.contacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import androidx.appcompat.app.AlertDialog;

import com.simple.apps.backup.contacts.AppHost;
import com.simple.apps.backup.contacts.R;
import com.simple.apps.backup.contacts.UpdateFeedServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The update feed read at start. stubs/update.json names version 28, a package to recommend and a translate page. */
public class UpdateFeedTest extends AppHost {

    private MainActivity activity;

    /**
     * Each replace is a literal text swap, so it only takes effect while update.json holds the
     * quoted "28", that package name and an empty moveingName pair. For example, feed("27", "",
     * "com.example.moved") gives version 27, an empty package and the moved name.
     */
    private String feed(String versionCode, String downloadPkg, String moveingName) throws Exception {
        return UpdateFeedServer.feed().replace("\"28\"", "\"" + versionCode + "\"")
                .replace("com.example.recommended", downloadPkg)
                .replace("\"moveingName\": \"\"", "\"moveingName\": \"" + moveingName + "\"");
    }

    /** Starts the main screen and waits for the feed's dialog with message id, or for none. */
    private AlertDialog start(int id) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Id 0 means no dialog is awaited: settle lets pending work run, and the caller checks
        // latestDialog itself.
        if (id == 0) {
            settle();
            return null;
        }
        String expected = app.getString(id);
        // Matching the text waits for that particular dialog rather than whichever one appears
        // first.
        waitUntil(() -> latestDialog() != null && expected.equals(message(latestDialog())));
        return latestDialog();
    }

    private String market() {
        // Robolectric removes the intent it returns, so each call reads the next activity that was
        // started.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void newerVersionAsksToUpdateOnceADay() throws Exception {
        agreeAndGrant();
        serveFeed(UpdateFeedServer.feed());
        click(start(R.string.popup_msg_update), YES);
        assertEquals("market://details?id=com.simple.apps.backup.contacts", market());
        assertEquals(today(), prefs().getString("download", ""));

        // Asked today already: the update prompt is skipped and the translate notice comes instead.
        start(R.string.popup_msg_translate);
    }

    @Test
    public void newerVersionWaitsForConsent() throws Exception {
        serveFeed(UpdateFeedServer.feed());
        // Without agreeAndGrant the consent dialog is the one showing, even though the feed is
        // newer.
        start(0);
        assertEquals(app.getString(R.string.popup_msg_agree_msg), message(latestDialog()));
    }

    @Test
    public void movingNameForcesTheMove() throws Exception {
        agreeAndGrant();
        // Marking today as already asked would skip a plain update prompt, yet the moving name
        // still brings one. NO then opens the moved package's page and finishes the screen.
        prefs().edit().putString("download", today()).commit();
        serveFeed(feed("27", "", "com.example.moved"));
        click(start(R.string.popup_msg_update), NO);
        assertEquals("market://details?id=com.example.moved", market());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void packageNotInstalledIsRecommended() throws Exception {
        agreeAndGrant();
        serveFeed(feed("27", "com.example.recommended", ""));
        click(start(R.string.popup_msg_new_app_download), YES);
        assertEquals("market://details?id=com.example.recommended", market());
        assertEquals(today(), prefs().getString("download", ""));
    }

    @Test
    public void installedPackageIsNotRecommended() throws Exception {
        agreeAndGrant();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.recommended";
        installed.applicationInfo = new android.content.pm.ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Registering the package with the shadow package manager makes it count as installed, so
        // the recommend prompt is skipped.
        shadowOf(app.getPackageManager()).installPackage(installed);
        serveFeed(feed("27", "com.example.recommended", ""));
        start(R.string.popup_msg_translate);
    }

    @Test
    public void translateNoticeUntilNever() throws Exception {
        agreeAndGrant();
        serveFeed(feed("27", "", ""));
        click(start(R.string.popup_msg_translate), YES);
        assertEquals("https://translate.example/contacts-backup", market());

        // YES left the notice on, so the next start shows it again; only NO clears "noti", and the
        // third start shows nothing.
        click(start(R.string.popup_msg_translate), NO);
        assertFalse(prefs().getBoolean("noti", true));
        start(0);
        assertNull(latestDialog());
    }

    @Test
    @Config(qualifiers = "ko")
    public void noTranslateNoticeInKorean() throws Exception {
        agreeAndGrant();
        serveFeed(feed("27", "", ""));
        start(0);
        assertNull(latestDialog());
    }
}
