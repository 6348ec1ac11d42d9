/*
 * Checks the file explorer dialog opened from both screens' menus, and the main menu's share,
 * store, policy and contacts-screen items. names reads the dialog's list as strings. pick taps an
 * entry by name and idles the main looper so the next dialog or intent is in place. Files are
 * placed in Download before start, because the explorer lists that folder when it opens.
 */
package com.simple.apps.backup.contacts.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.simple.apps.backup.contacts.AppHost;
import com.simple.apps.backup.contacts.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The file explorer of both screens and the main menu. */
public class MenuTest extends AppHost {

    /**
     * The adapter items are the displayed entry names, including the leading Up entry.
     */
    private static List<String> names(AlertDialog dialog) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add((String) adapter.getItem(i));
        return names;
    }

    private static void pick(String name) {
        AlertDialog dialog = latestDialog();
        // The tapped position is the entry's index in the adapter.
        dialog.getListView().performItemClick(null, names(dialog).indexOf(name), 0);
        ShadowLooper.idleMainLooper();
    }

    private <T extends Activity> T start(Class<T> type) {
        agreeAndGrant();
        T activity = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void explorerBrowsesDownloadAndOpensAFileByItsExtension() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        new File(download, "sub").mkdirs();
        Files.write(new File(download, "sub/b.txt").toPath(), new byte[]{1});
        File xls = new File(download, "a.xls");
        Files.write(xls.toPath(), new byte[]{1});
        // A symbolic link to a missing file is listed as an entry. Opening it shows the permission
        // message, and No returns to the same listing.
        Files.createSymbolicLink(new File(download, "broken").toPath(), new File(download, "missing").toPath());
        MainActivity activity = start(MainActivity.class);

        shadowOf(activity).clickMenuItem(R.id.menu_explorer);
        List<String> top = Arrays.asList("Up", "sub", "a.xls", "broken");
        assertEquals(top, names(latestDialog()));
        // Opening sub lists its contents, and Up returns to the top listing.
        pick("sub");
        assertEquals(Arrays.asList("Up", "b.txt"), names(latestDialog()));
        pick("Up");
        assertEquals(top, names(latestDialog()));

        pick("broken");
        assertEquals("Can't read file due to permissions", message(latestDialog()));
        click(latestDialog(), NO);
        assertEquals(top, names(latestDialog()));

        pick("a.xls");
        // An xls entry opens with ACTION_VIEW, the Excel MIME type and a FileProvider URI, while
        // the listing stays open.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.ms-excel", view.getType());
        assertEquals(FileProvider.getUriForFile(app, "com.simple.apps.backup.contacts.provider", xls), view.getData());
        assertEquals(top, names(latestDialog()));
    }

    @Test
    public void aTextFileOpensInAnyTextViewerOrSaysThereIsNone() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        download.mkdirs();
        File txt = new File(download, "b.txt");
        Files.write(txt.toPath(), new byte[]{1});
        MainActivity activity = start(MainActivity.class);
        // With activity checking on, starting an intent that no activity resolves fails. The first
        // pick of the text file therefore shows the no-viewer toast.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.menu_explorer);
        pick("b.txt");
        assertEquals("Sorry, couldn't find a text viewer", ShadowToast.getTextOfLatestToast());

        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Html");
        IntentFilter html = new IntentFilter(Intent.ACTION_VIEW);
        html.addCategory(Intent.CATEGORY_DEFAULT);
        html.addDataType("text/html");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, html);
        pick("b.txt");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/*", view.getType());
        assertEquals(FileProvider.getUriForFile(app, "com.simple.apps.backup.contacts.provider", txt), view.getData());
    }

    @Test
    public void contactsScreenExplorerOpensOnDownload() {
        // The contacts screen's explorer also starts in Download, listing only sub here.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/sub").mkdirs();
        ContactsActivity activity = start(ContactsActivity.class);
        shadowOf(activity).clickMenuItem(R.id.menu_explorer);
        assertEquals(Arrays.asList("Up", "sub"), names(latestDialog()));
    }

    @Test
    public void menuSharesTheAppOpensItsPagesAndTheContactsScreen() {
        MainActivity activity = start(MainActivity.class);
        // Share starts a chooser whose wrapped ACTION_SEND carries the app's title and store page
        // as text.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("[Contacts Backup]\nhttps://play.google.com/store/apps/details?id=com.simple.apps.backup.contacts",
                send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.menu_more_apps);
        assertEquals("http://play.google.com/store/search?q=pub:ExampleStudio", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_privacy_policy);
        assertEquals("http://privacy-policy.example/2?id=com.simple.apps.backup.contacts", shadowOf(activity).getNextStartedActivity().getDataString());
        // The export-contacts item opens ContactsActivity.
        shadowOf(activity).clickMenuItem(R.id.menu_export_contacts);
        assertEquals(ContactsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
