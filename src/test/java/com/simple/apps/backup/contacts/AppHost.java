package com.simple.apps.backup.contacts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.simple.apps.backup.contacts.excel.util.ExlsxUtil;
import com.simple.apps.backup.contacts.util.AdmobUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host as the app meets it on a phone: the contacts provider, an update feed on this machine,
 * and helpers that put contacts in as the phone holds them and wait for the app's worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected static final String ACCOUNT_TYPE = "com.example.account";
    protected static final String ACCOUNT_NAME = "me@example.com";

    protected Application app;
    protected ContentResolver resolver;
    private HttpServer feedServer;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // One storage root for every test, as on a phone: FileProvider keeps the roots it first saw.
        File storage = new File("target/storage").getAbsoluteFile();
        deleteTree(storage);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        resolver = app.getContentResolver();
        serveFeed("{\"dataList\":[]}");
    }

    @After
    public void tearDownHost() {
        feedServer.stop(0);
        AdmobUtil.onDestroy();
    }

    /** Serves json as the update feed from now on; at first, a feed that lists no app. */
    protected void serveFeed(String json) throws java.io.IOException {
        if (feedServer != null) feedServer.stop(0);
        feedServer = UpdateFeedServer.start(json);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The date as the app writes it in its prefs. */
    protected static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    protected static boolean back(Activity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    protected void agreeAndGrant() {
        prefs().edit().putString("agree", "Y").commit();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected long addGroup(String title) {
        return addGroup(title, ACCOUNT_NAME);
    }

    protected long addGroup(String title, String accountName) {
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, title);
        values.put(Groups.ACCOUNT_TYPE, ACCOUNT_TYPE);
        values.put(Groups.ACCOUNT_NAME, accountName);
        return Long.parseLong(resolver.insert(Groups.CONTENT_URI, values).getLastPathSegment());
    }

    /** A contact with a name, a number and, when groupId isn't null, a membership of that group. */
    protected long addContact(String name, String number, Long groupId) {
        ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE);
        values.put(RawContacts.ACCOUNT_NAME, ACCOUNT_NAME);
        long id = Long.parseLong(resolver.insert(RawContacts.CONTENT_URI, values).getLastPathSegment());
        addData(id, StructuredName.CONTENT_ITEM_TYPE, name);
        addData(id, Phone.CONTENT_ITEM_TYPE, number);
        if (groupId != null) addData(id, GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId));
        return id;
    }

    protected void addData(long rawContactId, String mimeType, String data1) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimeType);
        values.put(Data.DATA1, data1);
        resolver.insert(Data.CONTENT_URI, values);
    }

    protected int count(Uri uri, String selection, String... args) {
        android.database.Cursor cursor = resolver.query(uri, null, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** The rows of an xls, xlsx or csv file as the app's reader gives them. */
    protected static java.util.List<java.util.List<String>> rows(File file) {
        java.util.List<java.util.List<String>> rows = new java.util.ArrayList<>();
        for (String[] row : ExlsxUtil.read(null, file.getPath())) rows.add(java.util.Arrays.asList(row));
        return rows;
    }

    /** Runs the main looper, its clock on a par with real time, until condition holds; the app's worker threads post to it. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Half a second for worker threads to post what they will. */
    protected static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The last alert shown that still shows; the progress dialog comes and goes beside them. */
    protected static AlertDialog latestDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AlertDialog && dialog.isShowing()) return (AlertDialog) dialog;
        }
        return null;
    }

    protected static String message(AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static final int YES = DialogInterface.BUTTON_POSITIVE;
    protected static final int NO = DialogInterface.BUTTON_NEGATIVE;
    protected static final int MIDDLE = DialogInterface.BUTTON_NEUTRAL;
}
