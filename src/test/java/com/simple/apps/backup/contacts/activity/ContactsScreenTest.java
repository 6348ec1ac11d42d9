/*
 * Drives the contacts screen through Robolectric against seeded contacts and reads its expandable
 * list back as flat text. The tests cover grouping, ticking, search and the text and Excel
 * exports. Each test seeds before calling start, because the list is loaded from what is already
 * stored when the activity is built. shown and clickChild both use the list field, which start
 * must set first.
 */
package com.simple.apps.backup.contacts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.view.MenuItem;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.simple.apps.backup.contacts.AppHost;
import com.simple.apps.backup.contacts.R;
import com.simple.apps.backup.contacts.contacts.util.Contact;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contacts screen's grouped list, search and exports. */
public class ContactsScreenTest extends AppHost {

    private ContactsActivity activity;
    private ExpandableListView list;

    /**
     * Consent and permissions come first so the screen is allowed to load contacts. The list is
     * not read right after setup; the wait holds until the adapter is attached.
     */
    private void start() throws InterruptedException {
        agreeAndGrant();
        activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        list = activity.findViewById(R.id.ContactList);
        waitUntil(() -> list.getExpandableListAdapter() != null);
    }

    /** The list as shown: each group's row text, then its children's names. */
    private List<String> shown() {
        // Each group row contributes its group title and each child its name. Ungrouped contacts
        // sit under a group titled "none", so seed reads as Family, Alice, Bob, none, Carol.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            rows.add(((Contact) adapter.getGroup(g)).getGroupTitle());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) rows.add(((Contact) adapter.getChild(g, c)).getName());
        }
        return rows;
    }

    /** Taps the group open when it's closed, then taps the contact. */
    private void clickChild(int group, int child) {
        // A child only has a flat position while its group is expanded. Tapping an open group
        // collapses it, as the first test shows, so the group is tapped only when it is closed.
        if (!list.isGroupExpanded(group)) {
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        }
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** Family: Alice and Bob; no group: Carol. Returns Family's id. */
    private long seed() {
        long family = addGroup("Family");
        addContact("Alice", "010-1111", family);
        addContact("Bob", "010-2222", family);
        addContact("Carol", "010-3333", null);
        return family;
    }

    @Test
    public void groupsExpandAndContactsCheckOnTap() throws Exception {
        seed();
        start();
        assertEquals(Arrays.asList("Family", "Alice", "Bob", "none", "Carol"), shown());

        // Flat position 0 is the first group row, Family, which starts collapsed.
        list.performItemClick(null, 0, 0);
        assertTrue(list.isGroupExpanded(0));
        clickChild(0, 1);
        // Child 1 of group 0 is Bob, since Family lists Alice then Bob.
        Contact bob = (Contact) list.getExpandableListAdapter().getChild(0, 1);
        assertTrue(bob.checked);
        // A child view built fresh from the adapter shows that the row's check mark follows the
        // contact's checked field.
        CheckedTextView row = list.getExpandableListAdapter().getChildView(0, 1, false, null, list).findViewById(android.R.id.text1);
        assertTrue(row.isChecked());
        // A second tap on the same contact clears the tick again.
        clickChild(0, 1);
        assertFalse(bob.checked);

        list.performItemClick(null, 0, 0);
        assertFalse(list.isGroupExpanded(0));
    }

    @Test
    public void aGroupListsItsNamedMembersOnly() throws Exception {
        long family = seed();
        // The member with an empty name is listed under none, not Family. It sorts ahead of Carol
        // there. Zed, whose note holds Family's id, also stays out of Family.
        addContact("", "010-7777", family);
        long zed = addContact("Zed", "010-8888", null);
        addData(zed, Note.CONTENT_ITEM_TYPE, String.valueOf(family));
        start();
        assertEquals(Arrays.asList("Family", "Alice", "Bob", "none", "", "Carol", "Zed"), shown());
    }

    @Test
    public void groupsOfTwoAccountsWithOneTitleMergeAndRepeatsShowOnce() throws Exception {
        // The second Family belongs to another account, yet both show as one Family row. The two
        // Bob entries, one with a dash in the number and one without, show once.
        addContact("Alice", "010-1111", addGroup("Family"));
        long other = addGroup("Family", "other@example.com");
        addContact("Bob", "010-2222", other);
        addContact("Bob", "0102222", other);
        start();
        assertEquals(Arrays.asList("Family", "Alice", "Bob"), shown());
    }

    @Test
    public void searchKeepsNamesMatchingByInitialsOrContainingTheQuery() throws Exception {
        long family = addGroup("Family");
        addContact("김대중", "010-1111", family);
        addContact("고동", "010-2222", family);
        addContact("이동", "010-3333", family);
        addContact("Alice", "010-4444", null);
        start();
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolBar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView view = (SearchView) search.getActionView();

        // A query of initial consonants keeps 고동 and 김대중 but not 이동. The none row stays even with
        // no children left under it.
        view.setQuery("ㄱㄷ", false);
        assertEquals(Arrays.asList("Family", "고동", "김대중", "none"), shown());
        // "li" keeps Alice, whose name contains it; Family remains as an empty group row.
        view.setQuery("li", false);
        assertEquals(Arrays.asList("Family", "none", "Alice"), shown());

        // Collapsing the search view clears the filter and brings back the full list.
        search.collapseActionView();
        assertEquals(Arrays.asList("Family", "고동", "김대중", "이동", "none", "Alice"), shown());
    }

    @Test
    public void exportAsTextSharesTheCheckedContacts() throws Exception {
        seed();
        start();
        shadowOf(activity).clickMenuItem(R.id.menu_export_text);
        // With nothing ticked, the text export shows the check-first prompt instead of sharing.
        assertEquals(app.getString(R.string.popup_msg_check), message(latestDialog()));

        // Alice is Family's first child and Carol is none's first child. The text joins each name
        // to its number with a newline and separates contacts with a blank line.
        clickChild(0, 0);
        clickChild(1, 0);
        shadowOf(activity).clickMenuItem(R.id.menu_export_text);
        // The started activity is a chooser; the send intent it wraps is read from EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Alice\n010-1111\n\nCarol\n010-3333", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Types into the dialog's input field and then presses its Yes button.
     */
    private void answer(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.input_edit)).setText(text);
        click(dialog, YES);
    }

    @Test
    public void exportToExcelWritesTheCheckedContactsUnderOneGroupName() throws Exception {
        seed();
        start();
        shadowOf(activity).clickMenuItem(R.id.menu_export_excel);
        assertEquals(app.getString(R.string.popup_msg_check), message(latestDialog()));
        // No dismisses the check-first prompt without exporting.
        click(latestDialog(), NO);

        clickChild(0, 1);
        clickChild(1, 0);
        shadowOf(activity).clickMenuItem(R.id.menu_export_excel);
        // Yes on the group-name prompt opens an input. "Club" then replaces the group of every
        // exported row, so Bob and Carol both land under Club.
        assertEquals(app.getString(R.string.popup_msg_group_name), message(latestDialog()));
        click(latestDialog(), YES);
        answer(latestDialog(), "Club");
        EditText name = latestDialog().findViewById(R.id.input_edit);
        // The next input is prefilled with a default file name of that pattern. It is replaced by
        // "checked", which gives Download/checked.xls.
        assertTrue(name.getText().toString().matches("Simple_Contacts_\\d{8}_\\d{9}"));
        answer(latestDialog(), "checked");

        File file = new File(Environment.getExternalStorageDirectory(), "Download/checked.xls");
        // The first row is the header; only the three columns Group, Name and Phone number are
        // written.
        assertEquals(Arrays.asList(Arrays.asList("Group", "Name", "Phone number"),
                Arrays.asList("Club", "Bob", "010-2222"), Arrays.asList("Club", "Carol", "010-3333")), rows(file));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_msg_path) + " " + file.getPath()));
        assertEquals(app.getString(R.string.popup_msg_excel_confirm), message(latestDialog()));
        // Yes on the confirm dialog opens the file with ACTION_VIEW for a result.
        click(latestDialog(), YES);
        ShadowActivity.IntentForResult view = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, view.intent.getAction());
        assertTrue(view.intent.getData().toString().endsWith("/Download/checked.xls"));
    }

    @Test
    public void exportToExcelWithoutAFileNameWritesNothing() throws Exception {
        seed();
        start();
        clickChild(0, 0);
        shadowOf(activity).clickMenuItem(R.id.menu_export_excel);
        click(latestDialog(), NO);
        // An empty file name brings up the enter-file-name message. The Download folder stays
        // empty or absent, so list() may return null.
        answer(latestDialog(), "");
        assertEquals(app.getString(R.string.enter_file_name), message(latestDialog()));
        String[] files = new File(Environment.getExternalStorageDirectory(), "Download").list();
        assertTrue(files == null || files.length == 0);
    }
}
