/*
 * Feeds an expandable list from group Contacts, each holding its own children list. Group rows use
 * the platform's one-line layout to show the group title and child count. Child rows use
 * contact_item's CheckedTextView to show name and number, ticked from the contact's checked field.
 * setItems swaps the whole list and refreshes. setChecked changes one flag and refreshes only on
 * request, so a caller can change many flags and redraw once. Ids are plain positions, and the
 * adapter reports them as unstable.
 */
package com.simple.apps.backup.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.simple.apps.backup.contacts.R;
import com.simple.apps.backup.contacts.contacts.util.Contact;

import java.util.ArrayList;

/**
 * Groups with their children: a group row shows its title and the number of children, a contact
 * row its name and number with a check mark.
 */
public class ContactExpandableListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    /**
     * The caller's list is kept as is, not copied, so later outside edits show only after
     * notifyDataSetChanged; a null list gives zero groups.
     */
    private ArrayList<Contact> groups;

    public ContactExpandableListAdapter(Context context, ArrayList<Contact> groups) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    public void setItems(ArrayList<Contact> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * The flag is written on the shared Contact itself, so every holder of that object sees it;
     * pass notify false while changing many and refresh once at the end.
     */
    public void setChecked(Contact contact, boolean checked, boolean notify) {
        contact.checked = checked;
        if (notify) notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose children list is null counts as having no children, so the list never asks
        // getChild for it.
        ArrayList<Contact> children = getGroup(groupPosition).children;
        return children == null ? 0 : children.size();
    }

    @Override
    public Contact getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Contact getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).children.get(childPosition);
    }

    /**
     * Ids are positions: child 0 of every group has id 0, which is one reason hasStableIds returns
     * false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row keeps its old views, so every field below is set again on each call,
        // including the check state.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        Contact group = getGroup(groupPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(group.getGroupTitle() + " (" + getChildrenCount(groupPosition) + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_item, parent, false);
        }
        Contact contact = getChild(groupPosition, childPosition);
        CheckedTextView text = convertView.findViewById(android.R.id.text1);
        // Name and number go on two lines of the one CheckedTextView.
        text.setText(contact.getName() + "\n" + contact.getNumber());
        text.setChecked(contact.checked);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
