/*
 * Stand-in for Android's Contacts provider (authority com.android.contacts), which the host phone
 * supplies and Robolectric lacks. A small in-memory SQLite store that serves what
 * SimpleContactUtil asks of it: groups, groups_summary, raw_contacts, data, data/phones,
 * data/emails, contacts, contacts/<id> and its photo. A contact's id is its raw contact's id, and
 * its display name comes from its structured name row. The start and the tests register it with
 * Robolectric.setupContentProvider; the app's manifest does not.
 */
package com.simple.apps.backup.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.Arrays;

public class ContactsProviderStub extends ContentProvider {

    private static final int GROUPS = 1, GROUP_ID = 2, GROUPS_SUMMARY = 3, RAW_CONTACTS = 4,
            DATA = 6, PHONES = 7, EMAILS = 8, CONTACTS = 9, CONTACT_ID = 10, CONTACT_PHOTO = 11;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "groups", GROUPS);
        MATCHER.addURI(a, "groups/#", GROUP_ID);
        MATCHER.addURI(a, "groups_summary", GROUPS_SUMMARY);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT_ID);
        MATCHER.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
    }

    /** Data rows joined with their raw contact's name and account; contact_id is stored. */
    private static final String DATA_VIEW = "(SELECT data.*, raw_contacts.display_name AS display_name,"
            + " raw_contacts.account_type AS account_type, raw_contacts.account_name AS account_name"
            + " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id)";
    /** Groups with summ_count, the number of raw contacts with a membership row; takes the membership mimetype. */
    private static final String SUMMARY_VIEW = "(SELECT groups.*, (SELECT COUNT(DISTINCT data.raw_contact_id) FROM data"
            + " WHERE data.mimetype = ? AND data.data1 = groups._id) AS summ_count FROM groups)";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so stored contacts last only as long as this
        // provider instance, unlike the phone's persistent store.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_type TEXT,"
                        + " account_name TEXT, deleted INTEGER NOT NULL DEFAULT 0, group_visible INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT,"
                        + " account_name TEXT, display_name TEXT)");
                StringBuilder columns = new StringBuilder();
                for (int i = 1; i <= 14; i++) columns.append(", data").append(i).append(" TEXT");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " contact_id INTEGER, mimetype TEXT" + columns + ", data15 BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case GROUPS:
                return select("groups", projection, selection, selectionArgs, sortOrder);
            case GROUPS_SUMMARY:
                return select(SUMMARY_VIEW, projection, selection, concat(new String[]{GroupMembership.CONTENT_ITEM_TYPE}, selectionArgs), sortOrder);
            case DATA:
                return select(DATA_VIEW, projection, selection, selectionArgs, sortOrder);
            case PHONES:
                return select(DATA_VIEW, projection, and("mimetype = ?", selection), concat(new String[]{Phone.CONTENT_ITEM_TYPE}, selectionArgs), sortOrder);
            case EMAILS:
                return select(DATA_VIEW, projection, and("mimetype = ?", selection), concat(new String[]{Email.CONTENT_ITEM_TYPE}, selectionArgs), sortOrder);
            case CONTACTS:
                // Contacts are served straight from raw_contacts, one per raw contact, whereas the
                // real provider aggregates raw contacts into contacts.
                return select("raw_contacts", projection, selection, selectionArgs, sortOrder);
            case CONTACT_PHOTO:
                return select(DATA_VIEW, projection, and("contact_id = ? AND mimetype = ?", selection),
                        concat(new String[]{uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE}, selectionArgs), sortOrder);
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    private Cursor select(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String sql = SQLiteQueryBuilder.buildQueryString(false, table, projection,
                selection == null || selection.isEmpty() ? null : selection, null, null, sortOrder, null);
        return db.rawQuery(sql, selectionArgs);
    }

    private static String and(String where, String selection) {
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }

    private static String[] concat(String[] first, String[] second) {
        if (second == null) return first;
        String[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case GROUPS:
                id = db.insertOrThrow("groups", null, values);
                break;
            case RAW_CONTACTS:
                id = db.insertOrThrow("raw_contacts", null, values);
                break;
            case DATA:
                Long rawContactId = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
                // contact_id is set to the raw contact id, whereas the real provider assigns it
                // through aggregation.
                values.put(ContactsContract.Data.CONTACT_ID, rawContactId);
                id = db.insertOrThrow("data", null, values);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
                    ContentValues name = new ContentValues();
                    name.put("display_name", values.getAsString(StructuredName.DISPLAY_NAME));
                    db.update("raw_contacts", name, "_id = ?", new String[]{String.valueOf(rawContactId)});
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case GROUPS:
                return db.delete("groups", selection, selectionArgs);
            case GROUP_ID:
                return db.delete("groups", "_id = ?", new String[]{uri.getLastPathSegment()});
            case DATA:
                return db.delete("data", selection, selectionArgs);
            // Rows are removed at once, whereas the real provider only flags raw contacts as
            // deleted unless the caller is a sync adapter.
            case CONTACTS:
            case RAW_CONTACTS:
                return deleteContacts(selection, selectionArgs);
            case CONTACT_ID:
                return deleteContacts("_id = ?", new String[]{uri.getLastPathSegment()});
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /** Deletes the matching contacts with all their data rows; returns how many contacts went. */
    private int deleteContacts(String selection, String[] selectionArgs) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = select("raw_contacts", new String[]{"_id"}, selection, selectionArgs, null);
        while (cursor.moveToNext()) ids.add(cursor.getString(0));
        cursor.close();
        for (String id : ids) {
            db.delete("data", "raw_contact_id = ?", new String[]{id});
            db.delete("raw_contacts", "_id = ?", new String[]{id});
        }
        return ids.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Any update throws here, while the real provider updates the matching rows.
        throw new UnsupportedOperationException("The app updates no contact");
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the real provider returns the MIME type of each of its
        // URIs.
        return null;
    }
}
