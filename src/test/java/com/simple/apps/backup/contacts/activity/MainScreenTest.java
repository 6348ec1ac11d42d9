/*
 * Exercises the main screen end to end: the contact count, exporting every contact to an xls file
 * and then viewing and sharing it, importing xls and csv files through the document picker, and
 * removing all contacts with a backup and a cancel path. Each test seeds the provider first. start
 * then builds the activity and waits until the count text equals the expected value, which is how
 * tests know a background load or import has ended. importFile answers the picker with a
 * FileProvider URI for a file in Download, and results are checked by counting rows through the
 * provider URIs.
 */
package com.simple.apps.backup.contacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.simple.apps.backup.contacts.AppHost;
import com.simple.apps.backup.contacts.ContactsProviderStub;
import com.simple.apps.backup.contacts.R;
import com.simple.apps.backup.contacts.contacts.util.SimpleContactUtil;
import com.simple.apps.backup.contacts.excel.util.ExlsxUtil;
import com.simple.apps.backup.contacts.util.AdmobUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The count, export, import and remove all on the main screen. */
public class MainScreenTest extends AppHost {

    /**
     * Export, import and backup all read or write here, so the folder is created before each test.
     */
    private File download;
    private MainActivity activity;
    /**
     * Set by seed, so tests can add more contacts to Family or refer to its id.
     */
    private long family;

    @Before
    public void makeDownloads() {
        download = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        download.mkdirs();
    }

    /** Family holds Alice (with email and note) and Bob, Work is empty, Carol is in no group. */
    private void seed() {
        family = addGroup("Family");
        // Work has no members; the remove-all test checks that this group is deleted while Family
        // stays.
        addGroup("Work");
        long alice = addContact("Alice", "010-1111", family);
        addData(alice, Email.CONTENT_ITEM_TYPE, "alice@example.com");
        addData(alice, Note.CONTENT_ITEM_TYPE, "neighbour");
        addContact("Bob", "010-2222", family);
        addContact("Carol", "010-3333", null);
    }

    private void start(String expectedCount) throws InterruptedException {
        agreeAndGrant();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The count text is the signal that loading has finished, so the wait compares it with the
        // value the test expects.
        waitUntil(() -> expectedCount.equals(count()));
    }

    private String count() {
        return ((TextView) activity.findViewById(R.id.Count)).getText().toString();
    }

    private static List<String> row(String... cells) {
        return java.util.Arrays.asList(cells);
    }

    @Test
    public void countShowsGroupedAndUngroupedContacts() throws Exception {
        seed();
        // Three means Alice, Bob and Carol; the empty Work group adds nothing.
        start("3");
    }

    @Test
    public void countStaysZeroWithoutAccountsPermission() throws Exception {
        seed();
        // agreeAndGrant is skipped here, so after the pending work settles the count is still 0.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals("0", count());
    }

    @Test
    public void countSortsContactsWithoutANameBesideNamedOnes() throws Exception {
        // Names in an order that made the sort fail while a null name compared equal to any name.
        long first = addGroup("First");
        long second = addGroup("Second");
        // The three groups hold 15, 3 and 13 names. With the nameless contact added below, that
        // makes the expected 32.
        String[][] names = {"bf fq jl og pg pn tl tq ua vf vo xe yj yl zh".split(" "), "by ci fm".split(" "),
                "fz hy iv jb jp ow rk ux vd wi wx wz zs".split(" ")};
        Long[] groups = {first, second, null};
        for (int g = 0; g < 3; g++) for (String name : names[g]) addContact(name, "010-" + name, groups[g]);
        addContact(null, "010-0000", null);
        start("32");
    }

    @Test
    public void neighbouringDuplicatesAreListedOnce() throws Exception {
        seed();
        // Two more Bobs, one in Family with the number written without its dash and one in no
        // group, leave the count at 3.
        addContact("Bob", "0102222", family);
        addContact("Bob", "010-2222", null);
        start("3");
    }

    @Test
    public void exportWritesEveryContactThenOpensAndSharesTheFile() throws Exception {
        seed();
        start("3");
        // Export followed by Yes writes Simple_Contacts.xls into Download. The wait ends once the
        // confirm dialog appears, after the file is written.
        activity.findViewById(R.id.Export).performClick();
        click(latestDialog(), YES);
        File file = new File(download, "Simple_Contacts.xls");
        waitUntil(() -> latestDialog() != null && app.getString(R.string.popup_msg_excel_confirm).equals(message(latestDialog())));

        List<List<String>> rows = rows(file);
        // Every contact gets five cells, and a missing email or note is an empty string. Carol's
        // group is written as none.
        assertEquals(row("Group", "Name", "Phone number", "Email", "Note"), rows.get(0));
        assertEquals(row("Family", "Alice", "010-1111", "alice@example.com", "neighbour"), rows.get(1));
        assertEquals(row("Family", "Bob", "010-2222", "", ""), rows.get(2));
        assertEquals(row("none", "Carol", "010-3333", "", ""), rows.get(3));
        assertEquals(app.getString(R.string.toast_msg_path) + " " + file.getPath(), ShadowToast.getTextOfLatestToast());

        // Yes on the confirm dialog views the file through its FileProvider URI. Returning
        // RESULT_OK from that view starts a chooser around ACTION_SEND carrying the same URI as
        // its stream.
        click(latestDialog(), YES);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult view = shadow.getNextStartedActivityForResult();
        Uri uri = FileProvider.getUriForFile(app, "com.simple.apps.backup.contacts.provider", file);
        assertEquals(Intent.ACTION_VIEW, view.intent.getAction());
        assertEquals(uri, view.intent.getData());

        shadow.receiveResult(view.intent, Activity.RESULT_OK, null);
        Intent chooser = shadow.getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void importFile(File file, String expectedCount) throws InterruptedException {
        activity.findViewById(R.id.Import).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // The picker's result is matched by request code 100, and its data is the picked URI.
        assertEquals(100, picker.requestCode);
        Uri picked = FileProvider.getUriForFile(app, "com.simple.apps.backup.contacts.provider", file);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil(() -> expectedCount.equals(count()));
    }

    private void importCsv(String name, String text, String expectedCount) throws Exception {
        File file = new File(download, name);
        // The csv text is written as UTF-8 bytes.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        importFile(file, expectedCount);
    }

    @Test
    public void importAddsMissingGroupsAndContactsFromXls() throws Exception {
        seed();
        start("3");
        File file = new File(download, "import.xls");
        ArrayList<String[]> contents = new ArrayList<>();
        // Alice already exists in Family with this number and is not added again. Friends is
        // created as a new group. "none" creates no group, so Eve is added with no group, and the
        // count becomes 5.
        contents.add(new String[]{"Family", "Alice", "010-1111"});
        contents.add(new String[]{"Friends", "Dan", "010-4444"});
        contents.add(new String[]{"none", "Eve", "010-5555"});
        assertTrue(ExlsxUtil.write(app, new String[]{"Group", "Name", "Phone number"}, contents, file.getPath()));

        importFile(file, "5");
        assertEquals(5, count(Contacts.CONTENT_URI, null));
        assertEquals(1, count(Groups.CONTENT_URI, Groups.TITLE + " = ?", "Friends"));
        assertEquals(0, count(Groups.CONTENT_URI, Groups.TITLE + " = ?", "none"));
        assertEquals(1, count(Phone.CONTENT_URI, Phone.NUMBER + " = ?", "010-1111"));
    }

    @Test
    public void importOfCsvSkipsOnlyTheSameNumberInTheSameGroup() throws Exception {
        seed();
        start("3");
        // Friends' Bob is stored but, listed next to Family's Bob with the same name and number, not counted.
        importCsv("import.csv", "Group,Name,Contacts\nFamily,Bob,0102222\nFriends,Bob,010-2222\nFriends,Dan,010-4444\n", "4");
        // Five contacts are the three seeded plus Friends' Bob and Dan; the Family row with the
        // undashed number added nothing.
        assertEquals(5, count(Contacts.CONTENT_URI, null));
        assertEquals(2, count(Phone.CONTENT_URI, Phone.DISPLAY_NAME + " = ?", "Bob"));
    }

    @Test
    public void secondImportLandsBesideAGroupWithoutAnAccount() throws Exception {
        start("0");
        // Nothing is seeded, so the first import creates Team A. The second import adds Lee to it,
        // bringing the count to 2.
        importCsv("first.csv", "Group,Name,Phone number\nTeam A,Kai,010-3030-4040\n", "1");
        importCsv("second.csv", "Group,Name,Phone number\nTeam A,Lee,010-5050-6060\n", "2");
        assertEquals(2, count(Contacts.CONTENT_URI, null));
        assertEquals(1, count(Phone.CONTENT_URI, Phone.DISPLAY_NAME + " = ?", "Lee"));
    }

    @Test
    public void importSkipsShortRowsBesideAListedContactWithoutANumber() throws Exception {
        seed();
        // Nobody has no number and is counted, making 4. The Zoe row has an empty number and is
        // skipped, while Dan is added.
        addContact("Nobody", null, null);
        start("4");
        importCsv("short.csv", "Group,Name,Phone number\nFriends,Zoe,\nFriends,Dan,010-4444\n", "5");
        assertEquals(1, count(Phone.CONTENT_URI, Phone.DISPLAY_NAME + " = ?", "Dan"));
        assertEquals(0, count(Phone.CONTENT_URI, Phone.DISPLAY_NAME + " = ?", "Zoe"));
    }

    @Test
    public void importOfAnotherHeaderChangesNothing() throws Exception {
        seed();
        start("3");
        // A header in a different column order is rejected with the cannot-read toast, and no
        // contact or group is stored.
        importCsv("other.csv", "Name,Group,Phone number\nDan,Friends,010-4444\n", "3");
        waitUntil(() -> app.getString(R.string.toast_msg_cannot_contacts).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, count(Contacts.CONTENT_URI, null));
        assertEquals(0, count(Groups.CONTENT_URI, Groups.TITLE + " = ?", "Friends"));
    }

    @Test
    public void removeAllBacksUpThenLeavesOnlyTheSystemGroups() throws Exception {
        seed();
        // Dora in My Contacts brings the count to 4. The backup then holds a header plus four
        // rows. Afterwards Family and My Contacts remain, while Work is gone.
        addContact("Dora", "010-6666", addGroup("My Contacts"));
        start("4");
        shadowOf(activity).clickMenuItem(R.id.menu_remove_all_contacts);
        click(latestDialog(), YES);
        waitUntil(() -> count(Contacts.CONTENT_URI, null) == 0 && "0".equals(count()));

        File backup = new File(download, "BackUp_Simple_Contacts.xls");
        assertEquals(5, rows(backup).size());
        assertEquals(app.getString(R.string.toast_msg_path_backup) + " " + backup.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(Groups.CONTENT_URI, Groups.TITLE + " IN (?, ?)", "Family", "My Contacts"));
        assertEquals(0, count(Groups.CONTENT_URI, Groups.TITLE + " = ?", "Work"));
    }

    @Test
    public void removeAllWithNothingLoadedToBackUpDeletesNothing() throws Exception {
        seed();
        agreeAndGrant();
        // Denying GET_ACCOUNTS keeps the count at 0. With nothing loaded, remove all neither
        // writes a backup nor deletes anything.
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals("0", count());
        // Cleared first so that the wait below only succeeds once this run sets it again.
        AdmobUtil.isFullAdLoading = false;
        shadowOf(activity).clickMenuItem(R.id.menu_remove_all_contacts);
        click(latestDialog(), YES);
        // The run ends by asking for an interstitial.
        waitUntil(() -> AdmobUtil.isFullAdLoading);
        assertEquals(3, count(Contacts.CONTENT_URI, null));
        assertFalse(new File(download, "BackUp_Simple_Contacts.xls").exists());
    }

    @Test
    public void removingAGroupLeavesAContactWhoseNoteIsTheGroupId() throws Exception {
        seed();
        long zed = addContact("Zed", "010-8888", null);
        addData(zed, Note.CONTENT_ITEM_TYPE, String.valueOf(family));
        start("4");
        // Removing Family deletes Alice and Bob, taking the contact count from 4 to 2. Zed's note
        // matching the group id does not make him a member, so his number remains.
        new SimpleContactUtil(activity).removeContactGroup(String.valueOf(family), "Family");
        assertEquals(2, count(Contacts.CONTENT_URI, null));
        assertEquals(1, count(Phone.CONTENT_URI, Phone.NUMBER + " = ?", "010-8888"));
    }

    /** The contacts stand-in whose deletions wait, at most ten seconds, until the test lets them go. */
    public static class HeldDeletes extends ContactsProviderStub {
        /**
         * Set by the test before the provider is registered. It is static because Robolectric
         * creates the provider from its class.
         */
        static CountDownLatch released;

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            try {
                // The wait gives up after ten seconds even if the latch is never released. The
                // delete goes ahead either way, so a test that never counts down does not hang.
                released.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Puts the interrupt flag back, since the exception clears it.
                Thread.currentThread().interrupt();
            }
            return super.delete(uri, selection, selectionArgs);
        }
    }

    @Test
    public void backDuringRemoveAllAsksAndYesStopsIt() throws Exception {
        HeldDeletes.released = new CountDownLatch(1);
        // Registers HeldDeletes for the contacts authority, so every delete in this test waits on
        // the latch.
        Robolectric.setupContentProvider(HeldDeletes.class, ContactsContract.AUTHORITY);
        seed();
        // A hundred extra members give the run many deletions to stop partway, for a count of 103.
        for (int i = 0; i < 100; i++) addContact("Extra " + i, "010-9" + i, family);
        start("103");
        shadowOf(activity).clickMenuItem(R.id.menu_remove_all_contacts);
        click(latestDialog(), YES);
        // Back during the run is handled by the activity and asks whether to cancel.
        assertTrue(back(activity));
        assertEquals(app.getString(R.string.popup_msg_cancel), message(latestDialog()));
        // The run ends by counting again; the worker waits at its first deletion until Yes is answered.
        ((TextView) activity.findViewById(R.id.Count)).setText("");
        click(latestDialog(), YES);
        // Released only after Yes is answered, so the held deletion proceeds after the cancel.
        // Contacts remain afterwards and the activity does not finish.
        HeldDeletes.released.countDown();
        waitUntil(() -> !count().isEmpty());
        assertTrue(count(Contacts.CONTENT_URI, null) > 0);
        assertFalse(activity.isFinishing());
    }
}
