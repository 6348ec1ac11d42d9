/*
 * Reads and writes the device contacts database through the ContactsContract provider, moving
 * contact and group data in and out of Contact objects. Readers query group, membership, phone and
 * data rows, copy columns into Contact setters, and return lists or single objects. Writers build
 * ContentProviderOperation batches for a raw contact or group and apply them with applyBatch.
 * Removal methods delete contacts, raw contacts and groups. Two instance fields are shared:
 * accountName narrows most group queries to one account, and accountType, with accountName, is
 * copied into new groups. Large id sets are queried in OR-joined chunks of MAX_WHERE_COUNT.
 */
package com.simple.apps.backup.contacts.contacts.util;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SimpleContactUtil {
    /**
     * Account type copied onto groups created by addContactGroup(String); it is not used to filter
     * any query.
     */
    private String accountType;
    /**
     * When non-null, group queries in getGroupId, getContactGroupList() and
     * getContactListFromAllGroup match only this account name; null means groups of every account.
     */
    private String accountName;

    private Context context;

    /**
     * Largest number of ids joined by OR into one selection before the chunked readers issue a
     * query; with 250 ids the readers send chunks of 100, 100 and 50.
     */
    private final int MAX_WHERE_COUNT = 100;


    public SimpleContactUtil(Context context) {
        this.context = context;
    }

    /**
     * Sets the account name that filters group lookups, so getGroupId and the group listings see
     * only that account's groups.
     */
    public SimpleContactUtil(Context context, String accountName) {
        this.context = context;
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Returns a new object on each call with no account filter set; instances are not shared.
     */
    public static SimpleContactUtil getInstance(Context context) {
        return new SimpleContactUtil(context);
    }


    /**
     * Lists distinct accounts that own at least one non-deleted group, one Contact per account
     * name holding only account type and name.
     */
    public ArrayList<Contact> getAccountList() {
        ArrayList<Contact> arrayList = new ArrayList<>();

        // Every non-deleted group row is fetched, regardless of the accountName field, so accounts
        // are found across all groups.
        ArrayList<HashMap<String, Object>> parameterList = getParameterList(Groups.CONTENT_URI,
                new String[]{Groups._ID, Groups.TITLE, Groups.ACCOUNT_TYPE, Groups.ACCOUNT_NAME, Groups.DELETED, Groups.GROUP_VISIBLE},
                Groups.DELETED + " = ? ",
                new String[]{"0"},
                Groups._ID + " COLLATE LOCALIZED ASC"
        );

        for (HashMap<String, Object> parameterMap : parameterList) {
            String accountType = (String) parameterMap.get(Groups.ACCOUNT_TYPE);
            String accountName = (String) parameterMap.get(Groups.ACCOUNT_NAME);

            // A null account name becomes "" so the equals check below can run and all name-less
            // groups fold into one entry.
            if (accountName == null) {
                accountName = "";
            }

            // Linear search of the accounts gathered so far; the first group seen for a name
            // decides the account type kept for it.
            boolean isExist = false;
            for (Contact contact : arrayList) {
                String tempAccountName = contact.getAccountName();

                if (accountName.equals(tempAccountName)) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                Contact contact = new Contact();
                contact.setAccountType(accountType);
                contact.setAccountName(accountName);

                arrayList.add(contact);
            }
        }

        // Passing through a HashSet makes the returned order follow the set's iteration order
        // rather than the _ID order of the query.
        HashSet<Contact> contactHashSet = new HashSet<>(arrayList);

        return new ArrayList<>(contactHashSet);
    }


    /**
     * Returns the id of the first non-deleted group, in _ID order, whose title equals groupTitle,
     * or null when none matches. groupTitle must not be null. When accountName is null, groups of
     * every account are searched.
     */
    public String getGroupId(String groupTitle) {
        Uri uri = Groups.CONTENT_URI;
        String[] projectionGroup = new String[]{Groups._ID, Groups.TITLE, Groups.ACCOUNT_TYPE, Groups.ACCOUNT_NAME, Groups.DELETED, Groups.GROUP_VISIBLE};

        String whereGroup = Groups.DELETED + " = ? ";
        // This args array, holding accountName, is used only in the else branch; when accountName
        // is null it is replaced with the one-argument form.
        String[] whereArgsGroup = new String[]{"0", accountName};

        if (accountName == null) {
            whereGroup = Groups.DELETED + " = ? ";
            whereArgsGroup = new String[]{"0"};
        } else {
            whereGroup = Groups.DELETED + " = ? AND " + Groups.ACCOUNT_NAME + " = ?";
        }

        Cursor groupCursor;
        // A client is acquired for the query and closed right after it; if the query throws
        // RemoteException the plain resolver query runs instead.
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
        try {
            groupCursor = contentProviderClient.query(uri,
                    projectionGroup,
                    whereGroup,
                    whereArgsGroup,
                    Groups._ID + " COLLATE LOCALIZED ASC");

            // close() exists from API level N; older levels release the client with the deprecated
            // release().
            if (contentProviderClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentProviderClient.close();
                } else {
                    //noinspection deprecation
                    contentProviderClient.release();
                }
            }
        } catch (RemoteException rex) {
            rex.printStackTrace();

            groupCursor = context.getContentResolver().query(uri,
                    projectionGroup,
                    whereGroup,
                    whereArgsGroup,
                    Groups._ID + " COLLATE LOCALIZED ASC");
        }

        // Rows are scanned in order and the first whose title equals groupTitle wins, so with
        // duplicate titles the lowest-sorted _ID is returned.
        if (groupCursor != null && groupCursor.getCount() > 0 && groupCursor.moveToFirst()) {
            for (int i = 0; i < groupCursor.getCount(); i++) {
                String groupId = groupCursor.getString(groupCursor.getColumnIndex(Groups._ID));
                String tempGroupTitle = groupCursor.getString(groupCursor.getColumnIndex(Groups.TITLE));

                if (groupTitle.equals(tempGroupTitle)) {
                    groupCursor.close();
                    return groupId;
                }

                // Stops at the last row; together with the count bound this visits each row once.
                if (!groupCursor.moveToNext()) {
                    break;
                }
            }
        }

        // Reached when no title matched or the cursor was empty or null; the cursor is closed here
        // because the match path closed it already before returning.
        if (groupCursor != null) {
            groupCursor.close();
        }

        return null;
    }

    /**
     * Creates a group titled groupTitle under this object's accountType and accountName, through
     * the Contact-based overload.
     */
    public boolean addContactGroup(String groupTitle) {
        Contact contact = new Contact();
        contact.setGroupTitle(groupTitle);
        contact.setAccountType(accountType);
        contact.setAccountName(accountName);

        return addContactGroup(contact);
    }

    /**
     * Inserts a visible group only when getGroupId finds no non-deleted group with that title;
     * returns true only when the insert batch was applied. The existence check is filtered by this
     * object's accountName field, while the inserted row takes its account from the contact.
     */
    public boolean addContactGroup(Contact contact) {
        boolean result = false;

        try {
            String groupTitle = contact.getGroupTitle();
            // A null title makes getGroupId throw on groupTitle.equals when rows exist; the catch
            // below turns that into a false result.
            String groupId = getGroupId(groupTitle);

            // An existing title leaves result false, so callers cannot tell "already present" from
            // a failed insert.
            if (groupId == null) {
                ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

                contentProviderOperations.add(ContentProviderOperation.newInsert(Groups.CONTENT_URI)
                        .withValue(Groups.TITLE, groupTitle)
                        .withValue(Groups.ACCOUNT_TYPE, contact.getAccountType())
                        .withValue(Groups.ACCOUNT_NAME, contact.getAccountName())
                        .withValue(Groups.GROUP_VISIBLE, true)
                        .build()
                );

                // Any exception from the batch, such as a provider or permission error, is printed
                // and the method returns false.
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, contentProviderOperations);

                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void addContactGroupList(ArrayList<Contact> contactArrayList) {
        for (Contact contact : contactArrayList) {
            addContactGroup(contact);
        }
    }


    /**
     * Inserts one raw contact with its data rows in a single batch and returns true when
     * applyBatch finished without exception, false on null input or any exception.
     */
    public boolean addContact(Contact contact) {
        if (contact == null) {
            return false;
        }

        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

        // Index of the raw contact insert in the batch, 0 here since the list is empty; every data
        // row below uses withValueBackReference to this index, so its RAW_CONTACT_ID becomes the
        // id created by operation 0.
        int rawContactInsertIndex = contentProviderOperations.size();

        try {
            // The group id is written as a membership row only when the contact carries one; the
            // group must already exist, for example through addContactGroup.
            String groupId = contact.getGroupId();

            //Contact.
            contentProviderOperations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, contact.getAccountType())
                    .withValue(RawContacts.ACCOUNT_NAME, contact.getAccountName())
                    .build()
            );

            //Group.
            if (groupId != null) {
                // Membership is stored as a data row whose GROUP_ROW_ID points at the group's _ID.
                contentProviderOperations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
                        .withValue(GroupMembership.GROUP_ROW_ID, groupId)
                        .withValueBackReference(GroupMembership.RAW_CONTACT_ID, rawContactInsertIndex)
                        .build()
                );
            }

            //Photo.
            Bitmap bitmap = getContactPhoto(contact.getContactId());
            // The photo is read from the existing contact with the id in contact.getContactId(); a
            // null id gives no photo, and a non-numeric id makes Long.parseLong throw, which the
            // catch turns into false.
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 100 has no effect; the bytes become the
                // PHOTO blob of a photo data row.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] photo = baos.toByteArray();

                if (photo != null) {
                    contentProviderOperations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                            .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                            .withValue(Photo.PHOTO, photo)
                            .build()
                    );
                }
            }

            //Name.
            String name = contact.getName();
            // Name, number, email and note rows are skipped when null or "", while nickname,
            // event, IM and website rows below are skipped only when null, so an empty string
            // still creates a row.
            if (!TextUtils.isEmpty(name)) {
                contentProviderOperations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(StructuredName.DISPLAY_NAME, name)
                        .build()
                );
            }

            //Number.
            String number = contact.getNumber();
            if (!TextUtils.isEmpty(number)) {
                contentProviderOperations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, number)
                        .build()
                );
            }

            //Nickname.
            String nickname = contact.getNickname();
            // The nickname type is written as given; a null type leaves the column to the
            // provider.
            if (nickname != null) {
                contentProviderOperations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Nickname.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
                        .withValue(Nickname.TYPE, contact.getNicknameType())
                        .withValue(Nickname.NAME, nickname)
                        .build()
                );
            }

            //Email.
            String email = contact.getEmail();
            if (!TextUtils.isEmpty(email)) {
                contentProviderOperations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Email.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                        .withValue(Email.DATA, email)

                        .build()
                );
            }

            //Address.
            contentProviderOperations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(StructuredPostal.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.TYPE, contact.getAddrType())
                    .withValue(StructuredPostal.FORMATTED_ADDRESS, contact.getAddr())
                    .withValue(StructuredPostal.POBOX, contact.getAddrPobox())
                    .withValue(StructuredPostal.STREET, contact.getAddrStreet())
                    .withValue(StructuredPostal.CITY, contact.getAddrCity())
                    .withValue(StructuredPostal.REGION, contact.getAddrRegion())
                    .withValue(StructuredPostal.POSTCODE, contact.getAddrPostCode())
                    .withValue(StructuredPostal.COUNTRY, contact.getAddrCountry())
                    .build()
            );

            //Schedule.
            String date = contact.getDate();
            // START_DATE gets the stored string as is; no date parsing or checking happens here.
            if (date != null) {
                contentProviderOperations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Event.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                        .withValue(Event.TYPE, contact.getDateType())
                        .withValue(Event.START_DATE, date)
                        .build()
                );
            }

            //Note.
            String note = contact.getNote();
            if (!TextUtils.isEmpty(note)) {
                contentProviderOperations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Note.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                        .withValue(Note.NOTE, note)
                        .build()
                );
            }

            //IM.
            String messenger = contact.getMessenger();
            if (messenger != null) {
                contentProviderOperations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Im.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
                        .withValue(Im.TYPE, contact.getMessengerType())
                        .withValue(Im.DATA, messenger)
                        .build()
                );
            }

            //Company.
            contentProviderOperations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Organization.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.TYPE, contact.getCompanyType())
                    .withValue(Organization.COMPANY, contact.getCompany())
                    .withValue(Organization.TITLE, contact.getCompanyTitle())
                    .withValue(Organization.DATA, contact.getCompanyData())
                    .build()
            );

            //Homepage.
            String homepage = contact.getHomepage();
            if (homepage != null) {
                contentProviderOperations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Website.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
                        .withValue(Website.TYPE, contact.getHomepageType())
                        .withValue(Website.DATA, homepage)
                        .build()
                );
            }

            // All gathered operations run together against the contacts authority; the back
            // references resolve only within this one batch.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, contentProviderOperations);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Adds contacts one by one; each addContact result is ignored, so one failure does not stop
     * the rest, and a null list does nothing.
     */
    public void addContactList(ArrayList<Contact> arrayList) {
        if (arrayList != null) {
            for (Contact contact : arrayList) {
                addContact(contact);
            }
        }
    }


    /**
     * Lists the non-deleted groups, filtered by accountName when set, each as a Contact with group
     * id, title, account and member summary count. Group ids are read first, then fetched in
     * chunks from the summary URI.
     */
    public ArrayList<Contact> getContactGroupList() {
        ArrayList<Contact> arrayList = new ArrayList<>();
        Uri uri = Groups.CONTENT_URI;
        String[] projection = new String[]{Groups._ID, Groups.TITLE, Groups.ACCOUNT_TYPE, Groups.ACCOUNT_NAME, Groups.DELETED, Groups.GROUP_VISIBLE};

        String whereGroup = Groups.DELETED + " = ? ";
        // This args array, holding accountName, is used only when accountName is set; otherwise it
        // is replaced with the one-argument form.
        String[] whereArgsGroup = new String[]{"0", accountName};

        if (accountName == null) {
            whereGroup = Groups.DELETED + " = ? ";
            whereArgsGroup = new String[]{"0"};
        } else {
            whereGroup = Groups.DELETED + " = ? AND " + Groups.ACCOUNT_NAME + " = ?";
        }

        Cursor cursor;
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
        try {
            cursor = contentProviderClient.query(uri,
                    projection,
                    whereGroup,
                    whereArgsGroup,
                    Groups._ID + " COLLATE LOCALIZED ASC");

            if (contentProviderClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentProviderClient.close();
                } else {
                    //noinspection deprecation
                    contentProviderClient.release();
                }
            }
        } catch (RemoteException rex) {
            rex.printStackTrace();

            cursor = context.getContentResolver().query(uri,
                    projection,
                    whereGroup,
                    whereArgsGroup,
                    Groups._ID + " COLLATE LOCALIZED ASC"
            );
        }

        // Builds "_id = a OR _id = b ..." from the group ids; with ids 5, 7 and 9 the single chunk
        // is "_id = 5 OR _id = 7 OR _id = 9".
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            String where2 = "";
            int i = 0;

            while (true) {
                String serverGroupId = cursor.getString(cursor.getColumnIndex(Groups._ID));
                // The ids come from the provider's own _ID column, so they are joined into the
                // selection without arguments.
                where2 += Groups._ID + " = " + serverGroupId;

                // On the last row the pending chunk is queried and the loop ends; with exactly 100
                // rows this is the only query, holding all 100 ids.
                if (!cursor.moveToNext()) {
                    if (where2 != null) {
                        ArrayList<Contact> contactGroupListFromWhereGroupId = getContactGroupListFromWhereGroupId(where2);

                        if (contactGroupListFromWhereGroupId != null) {
                            arrayList.addAll(contactGroupListFromWhereGroupId);
                        }
                    }

                    break;
                }

                // i counts ids already in the current chunk minus one; after the 100th id it
                // reaches 100, the chunk is queried and where2 restarts empty.
                i++;

                // Query in chunks of MAX_WHERE_COUNT ids to keep the selection short.
                if ((i % MAX_WHERE_COUNT) == 0) {
                    if (where2 != null) {
                        ArrayList<Contact> contactGroupListFromWhereGroupId = getContactGroupListFromWhereGroupId(where2);

                        if (contactGroupListFromWhereGroupId != null) {
                            arrayList.addAll(contactGroupListFromWhereGroupId);
                        }
                    }

                    // Resetting to "" means the next id starts a new chunk without a leading " OR
                    // ".
                    where2 = "";
                } else {
                    where2 += " OR ";
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return arrayList;
    }

    /**
     * Fills a new Contact with the group's fields; when no group has that id, the empty Contact is
     * returned rather than null.
     */
    public Contact getContactGroupList(String groupId) {
        return getContactGroupList(groupId, null);
    }

    /**
     * Writes group id, title, account type, account name and summary count into the given contact,
     * or a new one when null, and returns it; an unknown id leaves the contact unchanged.
     */
    public Contact getContactGroupList(String groupId, Contact contact) {
        if (contact == null) {
            contact = new Contact();
        }

        // CONTENT_SUMMARY_URI is queried because it carries SUMMARY_COUNT, the per-group member
        // count; getParameterMap reads only the first matching row.
        HashMap<String, Object> parameterMap = getParameterMap(Groups.CONTENT_SUMMARY_URI,
                new String[]{Groups._ID, Groups.TITLE, Groups.ACCOUNT_TYPE, Groups.ACCOUNT_NAME, Groups.DELETED, Groups.GROUP_VISIBLE, Groups.SUMMARY_COUNT},
                Groups._ID + " = ?",
                new String[]{groupId},
                null
        );

        if (parameterMap != null) {
            contact.setGroupId((String) parameterMap.get(Groups._ID));
            contact.setGroupTitle((String) parameterMap.get(Groups.TITLE));
            contact.setAccountType((String) parameterMap.get(Groups.ACCOUNT_TYPE));
            contact.setAccountName((String) parameterMap.get(Groups.ACCOUNT_NAME));
            contact.setGroupSummaryCount((String) parameterMap.get(Groups.SUMMARY_COUNT));
        }

        return contact;
    }

    /**
     * Turns one OR-chunk of group _ID terms into Contacts holding group fields and summary count,
     * one per returned row, in provider order since no sort is given.
     */
    private ArrayList<Contact> getContactGroupListFromWhereGroupId(String where) {
        ArrayList<Contact> arrayList = new ArrayList<>();

        // The selection string is sent with null arguments, so where must already be complete SQL,
        // as built by getContactGroupList().
        ArrayList<HashMap<String, Object>> parameterList = getParameterList(Groups.CONTENT_SUMMARY_URI,
                new String[]{Groups._ID, Groups.TITLE, Groups.ACCOUNT_TYPE, Groups.ACCOUNT_NAME, Groups.DELETED, Groups.GROUP_VISIBLE, Groups.SUMMARY_COUNT},
                where,
                null,
                null
        );

        // getParameterList returns an empty list rather than null when nothing matches, so an
        // empty chunk yields an empty result.
        if (parameterList != null && parameterList.size() > 0) {
            for (int i = 0; i < parameterList.size(); i++) {
                HashMap<String, Object> parameterMap = parameterList.get(i);

                Contact contact = new Contact();

                contact.setGroupId((String) parameterMap.get(Groups._ID));
                contact.setGroupTitle((String) parameterMap.get(Groups.TITLE));
                contact.setAccountType((String) parameterMap.get(Groups.ACCOUNT_TYPE));
                contact.setAccountName((String) parameterMap.get(Groups.ACCOUNT_NAME));
                contact.setGroupSummaryCount((String) parameterMap.get(Groups.SUMMARY_COUNT));

                arrayList.add(contact);
            }
        }

        return arrayList;
    }


    /**
     * Lists members of every non-deleted group, filtered by accountName when set; each returned
     * Contact carries both group and phone fields.
     */
    public ArrayList<Contact> getContactListFromAllGroup() {
        ArrayList<Contact> arrayList = new ArrayList<>();
        Uri uri = Groups.CONTENT_URI;
        String[] projection = new String[]{Groups._ID, Groups.TITLE, Groups.ACCOUNT_TYPE, Groups.ACCOUNT_NAME, Groups.DELETED, Groups.GROUP_VISIBLE};

        String whereGroup = Groups.DELETED + " = ? ";
        String[] whereArgsGroup = new String[]{"0", accountName};

        if (accountName == null) {
            whereGroup = Groups.DELETED + " = ? ";
            whereArgsGroup = new String[]{"0"};
        } else {
            whereGroup = Groups.DELETED + " = ? AND " + Groups.ACCOUNT_NAME + " = ?";
        }

        Cursor cursor;
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
        try {
            cursor = contentProviderClient.query(uri,
                    projection,
                    whereGroup,
                    whereArgsGroup,
                    Groups._ID + " COLLATE LOCALIZED ASC");

            if (contentProviderClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentProviderClient.close();
                } else {
                    //noinspection deprecation
                    contentProviderClient.release();
                }
            }
        } catch (RemoteException rex) {
            rex.printStackTrace();

            cursor = context.getContentResolver().query(uri,
                    projection,
                    whereGroup,
                    whereArgsGroup,
                    Groups._ID + " COLLATE LOCALIZED ASC"
            );
        }

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            String where2 = "";
            int i = 0;

            while (true) {
                String serverGroupId = cursor.getString(cursor.getColumnIndex(Groups._ID));
                // Terms here name the membership GROUP_ROW_ID column, since the chunk is matched
                // against data rows, not the groups table.
                where2 += GroupMembership.GROUP_ROW_ID + " = " + serverGroupId;

                if (!cursor.moveToNext()) {
                    if (where2 != null) {
                        // getContactListFromWhereGroupId adds the membership MIMETYPE test around
                        // this chunk; a contact in two groups appears once per group.
                        ArrayList<Contact> contactListFromWhereGroupId = getContactListFromWhereGroupId(where2);
                        if (contactListFromWhereGroupId != null) {
                            arrayList.addAll(contactListFromWhereGroupId);
                        }
                    }

                    break;
                }

                i++;

                // Query in chunks of MAX_WHERE_COUNT ids to keep the selection short.
                if ((i % MAX_WHERE_COUNT) == 0) {
                    if (where2 != null) {
                        ArrayList<Contact> contactListFromWhereGroupId = getContactListFromWhereGroupId(where2);
                        if (contactListFromWhereGroupId != null) {
                            arrayList.addAll(contactListFromWhereGroupId);
                        }
                    }

                    where2 = "";
                } else {
                    where2 += " OR ";
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return arrayList;
    }

    /**
     * Lists members of one group, each copy tagged with that group's fields; one Contact per phone
     * row, so a member with two numbers appears twice and one with no number is absent.
     */
    public ArrayList<Contact> getContactListFromGroup(String groupId) {
        ArrayList<Contact> contactArrayList = new ArrayList<>();
        Uri uri = Data.CONTENT_URI;
        // Only contact id and display name are read here; phone details come from the chunked
        // Phone query below.
        String[] projectionGroup = new String[]{GroupMembership.CONTACT_ID, GroupMembership.DISPLAY_NAME_PRIMARY};
        // GROUP_ROW_ID is data1, which other kinds of data row use too: only membership rows count.
        String whereGroup = Data.MIMETYPE + " = ? AND " + GroupMembership.GROUP_ROW_ID + " = ?";
        String[] whereArgsGroup = new String[]{GroupMembership.CONTENT_ITEM_TYPE, groupId};

        Cursor groupContactCursor;
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
        try {
            groupContactCursor = contentProviderClient.query(uri,
                    projectionGroup,
                    whereGroup,
                    whereArgsGroup,
                    GroupMembership.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC"
            );

            if (contentProviderClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentProviderClient.close();
                } else {
                    //noinspection deprecation
                    contentProviderClient.release();
                }
            }
        } catch (RemoteException rex) {
            rex.printStackTrace();

            groupContactCursor = context.getContentResolver().query(uri,
                    projectionGroup,
                    whereGroup,
                    whereArgsGroup,
                    GroupMembership.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC"
            );
        }

        if (groupContactCursor != null && groupContactCursor.getCount() > 0 && groupContactCursor.moveToFirst()) {
            String where2 = "";
            int i = 0;

            while (true) {
                String contactId = groupContactCursor.getString(groupContactCursor.getColumnIndex(GroupMembership.CONTACT_ID));
                // CONTACT_ID terms match the Phone table's column of the same name in
                // getContactListFromWhereContactId.
                where2 += GroupMembership.CONTACT_ID + " = " + contactId;

                if (!groupContactCursor.moveToNext()) {
                    if (where2 != null) {
                        // getContactGroupList(groupId) runs a group lookup for each chunk; its
                        // fields are copied onto every Contact of that chunk.
                        ArrayList<Contact> contactListFromWhereContactId = getContactListFromWhereContactId(where2, getContactGroupList(groupId));
                        if (contactListFromWhereContactId != null) {
                            contactArrayList.addAll(contactListFromWhereContactId);
                        }
                    }

                    break;
                }

                i++;

                // Query in chunks of MAX_WHERE_COUNT ids to keep the selection short.
                if ((i % MAX_WHERE_COUNT) == 0) {
                    if (where2 != null) {
                        ArrayList<Contact> contactListFromWhereContactId = getContactListFromWhereContactId(where2, getContactGroupList(groupId));
                        if (contactListFromWhereContactId != null) {
                            contactArrayList.addAll(contactListFromWhereContactId);
                        }
                    }

                    where2 = "";
                } else {
                    where2 += " OR ";
                }
            }
        }

        if (groupContactCursor != null) {
            groupContactCursor.close();
        }

        return contactArrayList;
    }

    /**
     * For each matching membership row, the group fields are filled first and the phone fields
     * second, on the same Contact. Rows whose contact has no usable phone entry are dropped. Two
     * provider queries run per row.
     */
    private ArrayList<Contact> getContactListFromWhereGroupId(String where) {
        ArrayList<Contact> contactArrayList = new ArrayList<>();
        Uri uri = Data.CONTENT_URI;
        String[] projectionGroup = new String[]{GroupMembership.GROUP_ROW_ID, GroupMembership.CONTACT_ID, GroupMembership.DISPLAY_NAME_PRIMARY};

        Cursor groupContactCursor;
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
        try {
            groupContactCursor = contentProviderClient.query(uri,
                    projectionGroup,
                    Data.MIMETYPE + " = ? AND (" + where + ")",
                    new String[]{GroupMembership.CONTENT_ITEM_TYPE},
                    GroupMembership.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC"
            );

            if (contentProviderClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentProviderClient.close();
                } else {
                    //noinspection deprecation
                    contentProviderClient.release();
                }
            }
        } catch (RemoteException rex) {
            rex.printStackTrace();

            groupContactCursor = context.getContentResolver().query(uri,
                    projectionGroup,
                    Data.MIMETYPE + " = ? AND (" + where + ")",
                    new String[]{GroupMembership.CONTENT_ITEM_TYPE},
                    GroupMembership.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC"
            );
        }

        // For each membership row, getContactGroupList fills a fresh Contact with group fields,
        // then getContactList adds phone fields to it; each row costs two further provider
        // queries.
        if (groupContactCursor != null && groupContactCursor.getCount() > 0 && groupContactCursor.moveToFirst()) {
            for (int i = 0; i < groupContactCursor.getCount(); i++) {
                Contact tempContact = new Contact();
                // GROUP_ROW_ID is read as a string and passed straight to the group lookup as its
                // where argument.
                String groupId = groupContactCursor.getString(groupContactCursor.getColumnIndex(GroupMembership.GROUP_ROW_ID));
                String contactId = groupContactCursor.getString(groupContactCursor.getColumnIndex(GroupMembership.CONTACT_ID));

                // getContactList returns null when the contact has no phone row or a blank name or
                // number, dropping the group data already filled in.
                Contact contact = getContactList(contactId, getContactGroupList(groupId, tempContact));
                if (contact != null) {
                    contactArrayList.add(contact);
                }

                if (!groupContactCursor.moveToNext()) {
                    break;
                }
            }
        }

        if (groupContactCursor != null) {
            groupContactCursor.close();
        }

        return contactArrayList;
    }

    /**
     * Lists contacts with no group membership row, each as a Contact with phone fields only;
     * SQLite and other exceptions are printed and whatever was gathered so far is returned.
     */
    public ArrayList<Contact> getContactListFromNoneGroup() {
        ArrayList<Contact> contactArrayList = new ArrayList<>();

        try {
            Uri uri = Data.CONTENT_URI;
            String[] projection = new String[]{GroupMembership.GROUP_ROW_ID, GroupMembership.CONTACT_ID};

            // The same client is reused for the contacts query below and released afterwards.
            Cursor groupMembershipCursor;
            // The client is released only after the contacts query succeeds; the membership query
            // here does not close it.
            ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
            try {
                groupMembershipCursor = contentProviderClient.query(uri,
                        projection,
                        Data.MIMETYPE + " = '" + GroupMembership.CONTENT_ITEM_TYPE + "'",
                        null,
                        null
                );
            } catch (RemoteException rex) {
                rex.printStackTrace();

                groupMembershipCursor = context.getContentResolver().query(uri,
                        projection,
                        Data.MIMETYPE + " = '" + GroupMembership.CONTENT_ITEM_TYPE + "'",
                        null,
                        null
                );
            }

            // Stays empty when there are no membership rows; otherwise it becomes the full "_id
            // NOT IN (...)" clause at the last row.
            String where = "";
            if (groupMembershipCursor != null && groupMembershipCursor.getCount() > 0 && groupMembershipCursor.moveToFirst()) {
                // Each membership row adds its contact id to "_id NOT IN (...)", so the contact
                // query below keeps only contacts with no membership row. One list, unlike a chain
                // of terms, stays within SQLite's expression depth however many rows there are.
                // Column 1 is CONTACT_ID because of the projection order. A contact in several
                // groups is listed once per membership.
                for (int i = 0; i < groupMembershipCursor.getCount(); i++) {
                    where += groupMembershipCursor.getLong(1);

                    if (groupMembershipCursor.moveToNext()) {
                        where += ", ";
                    } else {
                        where = Contacts._ID + " NOT IN (" + where + ")";
                        break;
                    }
                }
            }

            if (groupMembershipCursor != null) {
                groupMembershipCursor.close();
            }

            // Contacts are queried by _ID with the NOT IN clause, sorted by primary display name.
            Uri contactUri = Contacts.CONTENT_URI;
            String[] contactProjection = new String[]{Contacts._ID, Contacts.DISPLAY_NAME_PRIMARY};
            Cursor contactCursor;
            try {
                // The same client acquired above runs this query, so a RemoteException here falls
                // back to the resolver and the client is not released.
                contactCursor = contentProviderClient.query(contactUri,
                        contactProjection,
                        where,
                        null,
                        Contacts.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC"
                );

                if (contentProviderClient != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        contentProviderClient.close();
                    } else {
                        //noinspection deprecation
                        contentProviderClient.release();
                    }
                }
            } catch (RemoteException rex) {
                rex.printStackTrace();

                contactCursor = context.getContentResolver().query(contactUri,
                        contactProjection,
                        where,
                        null,
                        Contacts.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC"
                );
            }

            // Same chunking as the group readers: up to MAX_WHERE_COUNT "contact_id = n" terms per
            // Phone query.
            if (contactCursor != null && contactCursor.getCount() > 0 && contactCursor.moveToFirst()) {
                String where2 = "";
                int i = 0;

                while (true) {
                    String contactId = contactCursor.getString(contactCursor.getColumnIndex(Contacts._ID));
                    // Phone.CONTACT_ID is the column matched in getContactListFromWhereContactId,
                    // which drops rows with a blank name or number.
                    where2 += Phone.CONTACT_ID + " = " + contactId;

                    if (!contactCursor.moveToNext()) {
                        if (where2 != null) {
                            ArrayList<Contact> contactListFromWhereContactId = getContactListFromWhereContactId(where2);
                            if (contactListFromWhereContactId != null) {
                                contactArrayList.addAll(contactListFromWhereContactId);
                            }
                        }
                        break;
                    }

                    i++;

                    // Query in chunks of MAX_WHERE_COUNT ids to keep the selection short.
                    if ((i % MAX_WHERE_COUNT) == 0) {
                        if (where2 != null) {
                            ArrayList<Contact> contactListFromWhereContactId = getContactListFromWhereContactId(where2);
                            if (contactListFromWhereContactId != null) {
                                contactArrayList.addAll(contactListFromWhereContactId);
                            }
                        }

                        where2 = "";
                    } else {
                        where2 += " OR ";
                    }
                }
            }

            if (contactCursor != null) {
                contactCursor.close();
            }
        } catch (SQLiteException sqe) {
            sqe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contactArrayList;
    }

    /**
     * Lists every phone row on the device, sorted by display name, as one Contact per row with id,
     * name, type and number; no account or group filter applies.
     */
    public ArrayList<Contact> getContactListAll() {
        ArrayList<Contact> contactArrayList = new ArrayList<>();

        Uri uri = Phone.CONTENT_URI;
        String[] projection = new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME_PRIMARY, Phone.TYPE, Phone.NUMBER};

        Cursor cursor;
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
        try {
            cursor = contentProviderClient.query(uri,
                    projection,
                    null,
                    null,
                    Phone.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC"
            );

            if (contentProviderClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentProviderClient.close();
                } else {
                    //noinspection deprecation
                    contentProviderClient.release();
                }
            }
        } catch (RemoteException rex) {
            rex.printStackTrace();

            cursor = context.getContentResolver().query(uri,
                    projection,
                    null,
                    null,
                    Phone.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC"
            );
        }


        // Unlike the chunked readers, rows with an empty name or number are kept here.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Contact tempContact = new Contact();

                // Values are read by column name with getString, so the numeric TYPE is stored as
                // its string form.
                tempContact.setContactId(cursor.getString(cursor.getColumnIndex(Phone.CONTACT_ID)));
                tempContact.setName(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME_PRIMARY)));
                tempContact.setNumberType(cursor.getString(cursor.getColumnIndex(Phone.TYPE)));
                tempContact.setNumber(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));

                contactArrayList.add(tempContact);
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return contactArrayList;
    }

    /**
     * Returns the decoded photo of a contact, or null when the id is null, the contact has no
     * photo, or the stream cannot be decoded.
     */
    private Bitmap getContactPhoto(String contactId) {
        Bitmap bitmap = null;
        if (contactId != null) {
            // contactId must parse as a long; any other text throws NumberFormatException to the
            // caller.
            Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId));
            // Returns null when the contact has no photo, so decoding runs only on a real stream.
            InputStream inputStream = Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);

            if (inputStream != null) {
                bitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }


    /**
     * Phone fields for one contact in a new Contact, or null when the contact has no usable phone
     * row.
     */
    public Contact getContactList(String contactId) {
        return getContactList(contactId, null);
    }

    /**
     * Fills the given contact with id, name, phone type and number from the first phone row by
     * display name. Unlike the other getters, it returns null when no row exists or the name or
     * number is blank, discarding the passed contact.
     */
    public Contact getContactList(String contactId, Contact contact) {
        if (contact == null) {
            contact = new Contact();
        }

        // getParameterMap reads only the first row, so for a contact with several numbers only the
        // first in this sort order is kept.
        HashMap<String, Object> parameterMap = getParameterMap(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME_PRIMARY, Phone.TYPE, Phone.NUMBER},
                Phone.CONTACT_ID + " = ?",
                new String[]{contactId},
                Phone.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC");

        if (parameterMap != null) {
            String displayNamePrimary = (String) parameterMap.get(Phone.DISPLAY_NAME_PRIMARY);
            String number = (String) parameterMap.get(Phone.NUMBER);

            // A whitespace-only name or number counts as blank; for example a name of "  " returns
            // null.
            if (displayNamePrimary == null || "".equals(displayNamePrimary.trim()) || number == null || "".equals(number.trim())) {
                return null;
            }

            contact.setContactId((String) parameterMap.get(Phone.CONTACT_ID));
            contact.setName(displayNamePrimary);
            contact.setNumberType((String) parameterMap.get(Phone.TYPE));
            contact.setNumber(number);
        } else {
            // No phone row: null is returned even when a contact object was passed in.
            contact = null;
        }

        return contact;
    }

    /**
     * Chunk reader without group fields, used for contacts outside any group.
     */
    ArrayList<Contact> getContactListFromWhereContactId(String where) {
        return getContactListFromWhereContactId(where, null);
    }

    /**
     * Queries Phone rows matching a ready-made OR selection and returns one Contact per row with a
     * non-blank name and number. When groupContact is given, its account and group fields are
     * copied onto each result first, so every result shares the same group.
     */
    private ArrayList<Contact> getContactListFromWhereContactId(String where, Contact groupContact) {
        ArrayList<Contact> arrayList = new ArrayList<>();

        // Sorted by DISPLAY_NAME, not DISPLAY_NAME_PRIMARY as in other queries, so the order can
        // differ from the other lists.
        ArrayList<HashMap<String, Object>> parameterList = getParameterList(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME_PRIMARY, Phone.TYPE, Phone.NUMBER},
                where,
                null,
                Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
        );

        if (parameterList != null && parameterList.size() > 0) {
            for (int i = 0; i < parameterList.size(); i++) {
                HashMap<String, Object> parameterMap = parameterList.get(i);

                String displayNamePrimary = (String) parameterMap.get(Phone.DISPLAY_NAME_PRIMARY);
                String number = (String) parameterMap.get(Phone.NUMBER);

                // A row with a blank name or number is skipped; the rest of the chunk is kept.
                if (displayNamePrimary == null || "".equals(displayNamePrimary.trim()) || number == null || "".equals(number.trim())) {
                    continue;
                }

                Contact contact = new Contact();
                // Copies group data field by field; each result is a new Contact and groupContact
                // itself is not changed.
                if (groupContact != null) {
                    contact.setAccountType(groupContact.getAccountType());
                    contact.setAccountName(groupContact.getAccountName());
                    contact.setGroupId(groupContact.getGroupId());
                    contact.setGroupTitle(groupContact.getGroupTitle());
                    contact.setGroupSummaryCount(groupContact.getGroupSummaryCount());
                }

                contact.setContactId((String) parameterMap.get(Phone.CONTACT_ID));
                contact.setName(displayNamePrimary);
                contact.setNumberType((String) parameterMap.get(Phone.TYPE));
                contact.setNumber(number);

                arrayList.add(contact);
            }
        }

        return arrayList;
    }


    public Contact getNicknameList(String contactId) {
        return getNicknameList(contactId, null);
    }

    /**
     * Reads the first nickname data row of the contact into the given or new Contact; with no row
     * the contact is returned unchanged.
     */
    public Contact getNicknameList(String contactId, Contact contact) {
        if (contact == null) {
            contact = new Contact();
        }

        // The MIMETYPE test is needed because Data holds every kind of row and Nickname.NAME and
        // TYPE are shared generic columns.
        HashMap<String, Object> parameterMap = getParameterMap(Data.CONTENT_URI,
                new String[]{Nickname.TYPE, Nickname.NAME},
                Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{contactId, Nickname.CONTENT_ITEM_TYPE},
                null);

        // The type is kept as text, as read by getString.
        if (parameterMap != null) {
            contact.setNicknameType((String) parameterMap.get(Nickname.TYPE));
            contact.setNickname((String) parameterMap.get(Nickname.NAME));
        }

        return contact;
    }


    public Contact getEmailList(String contactId) {
        return getEmailList(contactId, null);
    }

    /**
     * Reads the first email row into the given or new Contact; with no row it is returned
     * unchanged.
     */
    public Contact getEmailList(String contactId, Contact contact) {
        if (contact == null) {
            contact = new Contact();
        }

        // Email.CONTENT_URI holds only email rows, so no MIMETYPE test is needed here.
        HashMap<String, Object> parameterMap = getParameterMap(Email.CONTENT_URI,
                new String[]{Email.TYPE, Email.DATA},
                Email.CONTACT_ID + " = ?",
                new String[]{contactId},
                null);

        if (parameterMap != null) {
            contact.setEmailType((String) parameterMap.get(Email.TYPE));
            contact.setEmail((String) parameterMap.get(Email.DATA));
        }

        return contact;
    }

    public Contact getAddrList(String contactId) {
        return getAddrList(contactId, null);
    }

    /**
     * Reads the first postal address row into the given or new Contact, formatted address and each
     * part; with no row it is returned unchanged.
     */
    public Contact getAddrList(String contactId, Contact contact) {
        if (contact == null) {
            contact = new Contact();
        }

        // Projection order matters: getParameterMap pairs each name with cursor column i.
        HashMap<String, Object> parameterMap = getParameterMap(Data.CONTENT_URI,
                new String[]{StructuredPostal.TYPE, StructuredPostal.FORMATTED_ADDRESS,
                        StructuredPostal.POBOX, StructuredPostal.STREET, StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY},
                Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{contactId, StructuredPostal.CONTENT_ITEM_TYPE},
                null);

        if (parameterMap != null) {
            contact.setAddrType((String) parameterMap.get(StructuredPostal.TYPE));
            contact.setAddr((String) parameterMap.get(StructuredPostal.FORMATTED_ADDRESS));
            contact.setAddrPobox((String) parameterMap.get(StructuredPostal.POBOX));
            contact.setAddrStreet((String) parameterMap.get(StructuredPostal.STREET));
            contact.setAddrCity((String) parameterMap.get(StructuredPostal.CITY));
            contact.setAddrRegion((String) parameterMap.get(StructuredPostal.REGION));
            contact.setAddrPostCode((String) parameterMap.get(StructuredPostal.POSTCODE));
            contact.setAddrCountry((String) parameterMap.get(StructuredPostal.COUNTRY));
        }

        return contact;
    }


    public Contact getScheduleList(String contactId) {
        return getScheduleList(contactId, null);
    }

    /**
     * Reads the first event row, type and start date, into the given or new Contact; with no row
     * it is returned unchanged.
     */
    public Contact getScheduleList(String contactId, Contact contact) {
        if (contact == null) {
            contact = new Contact();
        }

        HashMap<String, Object> parameterMap = getParameterMap(Data.CONTENT_URI,
                new String[]{Event.TYPE, Event.START_DATE},
                Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{contactId, Event.CONTENT_ITEM_TYPE},
                null);

        if (parameterMap != null) {
            contact.setDateType((String) parameterMap.get(Event.TYPE));
            contact.setDate((String) parameterMap.get(Event.START_DATE));
        }

        return contact;
    }

    public Contact getNoteList(String contactId) {
        return getNoteList(contactId, null);
    }

    /**
     * Reads the first note row into the given or new Contact; with no row it is returned
     * unchanged.
     */
    public Contact getNoteList(String contactId, Contact contact) {
        if (contact == null) {
            contact = new Contact();
        }

        HashMap<String, Object> parameterMap = getParameterMap(Data.CONTENT_URI,
                new String[]{Note.NOTE},
                Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{contactId, Note.CONTENT_ITEM_TYPE},
                null
        );

        if (parameterMap != null) {
            contact.setNote((String) parameterMap.get(Note.NOTE));
        }

        return contact;
    }

    public Contact getIMList(String contactId) {
        return getIMList(contactId, null);
    }

    /**
     * Reads the first IM row, type and handle, into the given or new Contact; with no row it is
     * returned unchanged.
     */
    public Contact getIMList(String contactId, Contact contact) {
        if (contact == null) {
            contact = new Contact();
        }

        HashMap<String, Object> parameterMap = getParameterMap(Data.CONTENT_URI,
                new String[]{Im.TYPE, Im.DATA},
                Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{contactId, Im.CONTENT_ITEM_TYPE},
                null
        );

        if (parameterMap != null) {
            contact.setMessengerType((String) parameterMap.get(Im.TYPE));
            contact.setMessenger((String) parameterMap.get(Im.DATA));
        }

        return contact;
    }

    public Contact getCompanyList(String contactId) {
        return getCompanyList(contactId, null);
    }

    /**
     * Reads the first organization row, type, company, title and data, into the given or new
     * Contact; with no row it is returned unchanged.
     */
    public Contact getCompanyList(String contactId, Contact contact) {
        if (contact == null) {
            contact = new Contact();
        }

        HashMap<String, Object> parameterMap = getParameterMap(Data.CONTENT_URI,
                new String[]{Organization.TYPE, Organization.COMPANY, Organization.TITLE, Organization.DATA},
                Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{contactId, Organization.CONTENT_ITEM_TYPE},
                null
        );

        if (parameterMap != null) {
            contact.setCompanyType((String) parameterMap.get(Organization.TYPE));
            contact.setCompany((String) parameterMap.get(Organization.COMPANY));
            contact.setCompanyTitle((String) parameterMap.get(Organization.TITLE));
            contact.setCompanyData((String) parameterMap.get(Organization.DATA));
        }

        return contact;
    }


    public Contact getHomepageList(String contactId) {
        return getHomepageList(contactId, null);
    }

    /**
     * Reads the first website row, type and address, into the given or new Contact; with no row it
     * is returned unchanged.
     */
    public Contact getHomepageList(String contactId, Contact contact) {
        if (contact == null) {
            contact = new Contact();
        }

        HashMap<String, Object> parameterMap = getParameterMap(Data.CONTENT_URI,
                new String[]{Website.TYPE, Website.DATA},
                Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{contactId, Website.CONTENT_ITEM_TYPE},
                null);

        if (parameterMap != null) {
            contact.setHomepageType((String) parameterMap.get(Website.TYPE));
            contact.setHomepage((String) parameterMap.get(Website.DATA));
        }

        return contact;
    }


    /**
     * Runs one query and returns the first row as a column-name to String map, or null when the
     * cursor is null or empty. A client query is tried first, falling back to the resolver on
     * RemoteException.
     */
    private HashMap<String, Object> getParameterMap(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
        HashMap<String, Object> parameterMap = new HashMap<>();

        Cursor cursor;
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
        try {
            cursor = contentProviderClient.query(uri,
                    projection,
                    where,
                    whereArgs,
                    sortOrder
            );

            if (contentProviderClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentProviderClient.close();
                } else {
                    //noinspection deprecation
                    contentProviderClient.release();
                }
            }
        } catch (RemoteException rex) {
            rex.printStackTrace();

            cursor = context.getContentResolver().query(uri,
                    projection,
                    where,
                    whereArgs,
                    sortOrder
            );
        }

        // Only the first row is read; further rows of the cursor are ignored.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            if (projection == null) {
                String[] columnNames = cursor.getColumnNames();

                for (int i = 0; i < columnNames.length; i++) {
                    parameterMap.put(columnNames[i], cursor.getString(cursor.getColumnIndex(columnNames[i])));
                }
            } else {
                for (int i = 0; i < projection.length; i++) {
                    // Values are keyed by projection name but read by position, which works
                    // because the cursor's columns follow the projection order; numbers and blobs
                    // are read as strings.
                    parameterMap.put(projection[i], cursor.getString(i));
                }
            }

            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }

            // Returning null instead of an empty map lets callers tell "no row" apart; every
            // getter above tests for null before reading.
            return null;
        }

        return parameterMap;
    }

    /**
     * Runs one query and returns every row as its own column-name to String map, in cursor order;
     * an empty list when nothing matches or the cursor is null.
     */
    private ArrayList<HashMap<String, Object>> getParameterList(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
        ArrayList<HashMap<String, Object>> parameterList = new ArrayList<>();

        Cursor cursor;
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
        try {
            cursor = contentProviderClient.query(uri,
                    projection,
                    where,
                    whereArgs,
                    sortOrder
            );

            if (contentProviderClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentProviderClient.close();
                } else {
                    //noinspection deprecation
                    contentProviderClient.release();
                }
            }
        } catch (RemoteException rex) {
            rex.printStackTrace();

            cursor = context.getContentResolver().query(uri,
                    projection,
                    where,
                    whereArgs,
                    sortOrder
            );
        }

        // The do-while reads the first row before calling moveToNext, so a single-row cursor
        // yields one map.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                HashMap<String, Object> parameterMap = new HashMap<>();
                if (projection == null) {
                    String[] columnNames = cursor.getColumnNames();

                    for (int i = 0; i < columnNames.length; i++) {
                        parameterMap.put(columnNames[i], cursor.getString(cursor.getColumnIndex(columnNames[i])));
                    }
                } else {
                    for (int i = 0; i < projection.length; i++) {
                        parameterMap.put(projection[i], cursor.getString(i));
                    }
                }

                parameterList.add(parameterMap);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return parameterList;
    }

    /**
     * Deletes every listed group, filtered by accountName when set, together with all contacts
     * that belong to it; the count covers group rows only, not the contacts.
     */
    public int removeContactFromAllGroup() {
        int deleteCount = 0;

        ArrayList<Contact> arrayList = getContactGroupList();
        for (Contact contact : arrayList) {
            // Each group is handled in turn, so its members go before the group row itself is
            // deleted.
            deleteCount += removeContactGroup(contact.getGroupId(), contact.getGroupTitle());
        }

        return deleteCount;
    }

    /**
     * Deletes every contact in the group, then the group row unless its title is in a fixed list;
     * returns the number of group rows deleted, 0 for a listed title or when both delete forms
     * remove nothing.
     */
    public int removeContactGroup(String groupId, String groupTitle) {
        int deleteCount = 0;

        // Runs before the title check, so members are deleted even from groups whose row is kept;
        // its count is not added to the result.
        removeContactFromGroup(groupId);

        try {
            // Groups with these exact titles keep their group row; the match is case-sensitive and
            // by title only.
            String[] systemGroupTitles = new String[]{"My Contacts", "Friends", "Family", "Coworkers", "ICE", "Starred in Android"};
            for (int i = 0; i < systemGroupTitles.length; i++) {
                if (systemGroupTitles[i].equals(groupTitle)) {
                    return deleteCount;
                }
            }

            Uri uri = Groups.CONTENT_URI;
            String where = Groups._ID + " = ?";
            String[] whereArgs = new String[]{groupId};

            try {
                // context must be an Activity; otherwise the cast throws, the catch prints it,
                // deleteCount stays 0 and the URI form below is tried.
                deleteCount = ((Activity) context).getContentResolver().delete(uri, where, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Second attempt deletes through the group's item URI, "groups/<id>", with no
            // selection.
            if (deleteCount == 0) {
                try {
                    uri = Uri.withAppendedPath(uri, groupId);
                    deleteCount = context.getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deleteCount;
    }

    /**
     * Deletes each contact that has a membership row in the group, whole contacts rather than just
     * their memberships, and returns the total count of deleted rows.
     */
    public int removeContactFromGroup(String groupId) {
        int deleteCount = 0;

        Uri uri = Data.CONTENT_URI;
        // Only membership rows: other kinds of data row keep their own values in data1 too.
        String where = Data.MIMETYPE + " = ? AND " + GroupMembership.GROUP_ROW_ID + " = ?";
        String[] whereArgs = new String[]{GroupMembership.CONTENT_ITEM_TYPE, groupId};

        Cursor cursor;
        ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
        try {
            // A null projection returns all data columns, so CONTACT_ID and RAW_CONTACT_ID can be
            // read by name.
            cursor = contentProviderClient.query(uri, null, where, whereArgs, null);

            if (contentProviderClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentProviderClient.close();
                } else {
                    //noinspection deprecation
                    contentProviderClient.release();
                }
            }
        } catch (RemoteException rex) {
            rex.printStackTrace();

            cursor = context.getContentResolver().query(uri, null, where, whereArgs, null);
        }

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                String contactId = cursor.getString(cursor.getColumnIndex(GroupMembership.CONTACT_ID));
                String rawContactId = cursor.getString(cursor.getColumnIndex(GroupMembership.RAW_CONTACT_ID));

                // A contact delete that removes nothing falls back to deleting the membership
                // row's raw contact.
                int tempDeleteCount = removeContact(contactId);
                if (tempDeleteCount == 0) {
                    tempDeleteCount = removeRawContact(rawContactId);
                }

                deleteCount += tempDeleteCount;
                // The loop is bounded by getCount, so moveToNext's result does not need checking
                // here.
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return deleteCount;
    }

    /**
     * Tries three deletes in turn, stopping at the first that removes rows: the Contacts table by
     * _ID, the contact item URI, then Data rows with that CONTACT_ID. Returns the count of the
     * first that succeeds, or 0.
     */
    public int removeContact(String contactId) {
        int deleteCount = 0;

        Uri uri = Contacts.CONTENT_URI;
        String where = Contacts._ID + " = ?";
        String[] whereArgs = new String[]{contactId};

        try {
            // Any exception is printed and the next form is tried.
            deleteCount = context.getContentResolver().delete(uri, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Second form appends the id to the contacts URI and deletes with no selection.
        if (deleteCount == 0) {
            try {
                uri = Uri.withAppendedPath(uri, contactId);
                deleteCount = context.getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Last form reuses whereArgs holding the contact id with a Data CONTACT_ID selection; like
        // the group delete, it casts context to Activity, and a failed cast leaves the result 0.
        if (deleteCount == 0) {
            try {
                uri = Data.CONTENT_URI;
                where = Data.CONTACT_ID + " = ?";
                deleteCount = ((Activity) context).getContentResolver().delete(uri, where, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return deleteCount;
    }

    /**
     * Deletes one raw contact by _ID and returns the rows deleted; any exception, including
     * context not being an Activity, is printed and gives 0.
     */
    public int removeRawContact(String rawContactId) {
        int deleteCount = 0;

        try {
            Uri uri = RawContacts.CONTENT_URI;
            String where = RawContacts._ID + " = ?";
            String[] whereArgs = new String[]{rawContactId};

            deleteCount = ((Activity) context).getContentResolver().delete(uri, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deleteCount;
    }
}
