/*
 * Loads the device's contacts on a worker thread, sorts them into groups in an expandable list,
 * and lets the user tick, search and export the ticked ones as a text message or an xls file.
 * makeGroupList fills mGroupList and mContactList and links each contact to its group through
 * parent and children. search rebuilds those children lists in place, and the click handlers and
 * both exports read the same objects. Until makeGroupList has run, the lists are null or empty, so
 * search does nothing and the exports alert or return early. An xls export flows from exportExcel
 * to onShare and then Send.
 */
package com.simple.apps.backup.contacts.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.simple.apps.backup.contacts.R;
import com.simple.apps.backup.contacts.adapter.ContactExpandableListAdapter;
import com.simple.apps.backup.contacts.contacts.util.Contact;
import com.simple.apps.backup.contacts.contacts.util.SimpleContactUtil;
import com.simple.apps.backup.contacts.excel.util.ExlsUtil;
import com.simple.apps.backup.contacts.util.AdmobUtil;
import com.simple.apps.backup.contacts.util.ChooseFolder;
import com.simple.apps.backup.contacts.util.CommonUtil;
import com.simple.apps.backup.contacts.util.FileUtil;
import com.simple.apps.backup.contacts.util.LogUtil;
import com.simple.apps.backup.contacts.util.SoundSearcher;
import com.simple.apps.backup.contacts.util.StorageUtil;
import com.simple.apps.backup.contacts.util.media.MediaScanUtil;
import com.simple.apps.backup.contacts.util.media.MediaStoreCallback;
import com.simple.apps.backup.contacts.util.media.MediaStoreUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ContactsActivity extends CommonActivity {
    public static String TAG = ContactsActivity.class.getSimpleName();
	private FirebaseAnalytics mFirebaseAnalytics;
	private ContactExpandableListAdapter mListAdapter = null;
	private ExpandableListView mListView;
	private SearchView mSearchView;
	private SimpleContactUtil mContactUtils;
	/**
	 * mGroupList holds one Contact per group row. mContactList holds every contact row across all
	 * groups, ordered by group title and then by name. mAccountList is only used while these are
	 * built.
	 */
	private ArrayList<Contact> mAccountList, mGroupList, mContactList;
	/**
	 * Request code for a picked contact, answered in onActivityResult.
	 */
	static final int PICK_CONTACT_REQUEST = 1984;
	/**
	 * Path of the last exported xls file. exportExcel sets it, a MediaStore callback may later
	 * replace it, and onShare and Send read it.
	 */
	public String savePath = null;
	/**
	 * Request code for the viewer opened in onShare; when the viewer returns, the file is sent.
	 */
	public final int EXCEL_REQUEST_CODE = 0;
	private String fileName = "";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_contacts, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		// The action view is cast without a check, so the menu must declare a SearchView for this
		// item.
		mSearchView = (SearchView) searchItem.getActionView();
		searchItem.collapseActionView();
		mSearchView.setQuery("", false);
		mSearchView.setIconifiedByDefault(true);
		mSearchView.setQueryHint("");
		mSearchView.setSubmitButtonEnabled(false);
		mSearchView.setOnQueryTextFocusChangeListener(null);
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Both submit and every keystroke rebuild the filtered lists. Returning false
				// keeps the SearchView's default handling.
				search(query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				search(query);
				return false;
			}
		});
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Null puts every contact back in its group and collapses all groups, which undoes
				// any filter.
				search(null);
				return true;
			}
		});
		if (mSearchView != null) {
			mSearchView.clearFocus();
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mSearchView != null) {
			mSearchView.clearFocus();
		}
		// Handle item selection
		final int itemId = item.getItemId();

		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else if (itemId == R.id.menu_explorer) {
			// Opens a folder chooser rooted at the external Downloads folder, and the picked file
			// is handed to Execute.
			String path = StorageUtil.getExternalStorageDirectory(this) + "/" + Environment.DIRECTORY_DOWNLOADS;
			ChooseFolder s = new ChooseFolder(this, path, true);
			s.setOnFileSelected(new ChooseFolder.OnFileSelectedListener() {
				@Override
				public boolean OnSelectedFile(File file) {
					LogUtil.e(file.getAbsolutePath());

					Execute(file);
					return false;
				}
			});
			s.showDialog();
			return true;
		} else if (itemId == R.id.menu_export_text) {
			String contents = "";

			// Collects only checked contact rows. Group rows have children and no parent, so the
			// parent and children tests skip them.
			for (Contact c : mContactList) {
				if (c.getChecked() && c.getParent() != null && c.getChildren() == null) {
					String str = "\n\n" + c.getName() + "\n" + c.getNumber();
					contents += str;
				}
			}
			// Strips the separator before the first entry, so two checked contacts give
			// "A\n1\n\nB\n2". With none checked the text stays empty, and an alert is shown
			// instead of a send.
			contents = contents.replaceFirst("\n\n", "");
			if (TextUtils.isEmpty(contents)) {
				alert(R.string.popup_msg_check);
			} else {
				CommonUtil.sendMsg(this, contents);
			}
			return true;
		} else if (itemId == R.id.menu_export_excel) {
			// The first dialog asks whether one typed group name should replace every contact's
			// own group title in the sheet. No keeps each contact's group. Yes asks for the name
			// and passes it on, even if it is left blank.
			if (isChecked()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(R.string.popup_title_noti);
				alert.setMessage(R.string.popup_msg_group_name);
				alert.setNegativeButton(R.string.btn_name_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exportExcel(false);
					}
				});
				alert.setPositiveButton(R.string.btn_name_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						@SuppressLint("InflateParams")
						final EditText editText = (EditText) factory.inflate(R.layout.input_edit, null);

						new AlertDialog.Builder(ContactsActivity.this).setTitle(R.string.enter_group_name).setView(editText).setNegativeButton(R.string.btn_name_cancel, null)
								.setPositiveButton(R.string.btn_name_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										exportExcel(false, editText.getText().toString());
									}
								}).show();
					}
				});
				alert.setCancelable(false);
				AlertDialog alertDialog = alert.create();
				alertDialog.show();
			} else {
				alert(R.string.popup_msg_check);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contacts);
		Toolbar toolbar = findViewById(R.id.toolBar);
		toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_white_48dp);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayUseLogoEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		mListView = findViewById(R.id.ContactList);
		mListView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		// Tapping a group toggles its expansion and its checked state in the list. Returning true
		// stops the list's default expand handling.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				long pos = ExpandableListView.getPackedPositionForGroup(groupPosition);
				int flatPos = parent.getFlatListPosition(pos);
				boolean checked = parent.isItemChecked(flatPos);

				if (!parent.isGroupExpanded(groupPosition)) {
					// The second argument of expandGroup is the animate flag, so the group
					// animates open only if it was already checked.
					parent.expandGroup(groupPosition, checked);
					parent.setItemChecked(flatPos, checked);
				} else {
					parent.collapseGroup(groupPosition);
					parent.setItemChecked(flatPos, !checked);
				}
				// The keyboard is hidden 100 ms later, from the Timer's own thread.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
						// The only task: ending the Timer ends its thread.
						timer.cancel();
					}
				}, 100);
				return true;
			}
		});
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				long pos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
				int flatPos = parent.getFlatListPosition(pos);
				boolean checked = parent.isItemChecked(flatPos);

				if (checked) {
					parent.setItemChecked(flatPos, false);
				} else {
					parent.setItemChecked(flatPos, true);
				}

				if (mListAdapter != null) {
					try {
						// Finds the contact through mGroupList, so the adapter must show groups
						// and children in the same order as these lists. A mismatch throws, and
						// the exception is only logged.
						Contact c = mGroupList.get(groupPosition).children.get(childPosition);
						// Flips the contact's own checked flag, which the exports read, as well as
						// the list's check state.
						mListAdapter.setChecked(c, !c.checked, true);
						mListAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
						// The only task: ending the Timer ends its thread.
						timer.cancel();
					}
				}, 100);
				return true;
			}
		});
		// Shows progress with PROCESS_START, builds the lists off the main thread, then sends
		// PROCESS_END from the UI thread. Both messages are delayed 100 ms.
		m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
		new Thread(new Runnable() {
			@Override
			public void run() {
				makeGroupList();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
					}
				});
			}
		}).start();
	}

	public void onResume() {
		AdmobUtil.makeAdver(this);
		super.onResume();
	}

	private void exportExcel(final boolean type){
		exportExcel(type, null);
	}

	/**
	 * When type is false, the proposed name is "Simple_Contacts_" followed by a yyyyMMdd_HHmmssSSS
	 * timestamp, and onShare later toasts the path. When type is true, the name is the fixed
	 * "Simple_Contacts". Every caller in this class passes false.
	 */
	private void exportExcel(final boolean type, final String groupName) {
		try {
				fileName = (!type) ? "Simple_Contacts_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date()) : "Simple_Contacts";
		} catch (Exception e) {
			e.printStackTrace();
			fileName = "";
		}

		// The user may edit the proposed name. An empty name shows an alert and stops the export.
		LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams")
		final EditText editText = (EditText) factory.inflate(R.layout.input_edit, null);
		editText.setText(fileName);

		new AlertDialog.Builder(this).setTitle(R.string.enter_file_name).setView(editText).setNegativeButton(R.string.btn_name_cancel, null).setPositiveButton(R.string.btn_name_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
						fileName = editText.getText().toString();
						if (fileName == null || "".equals(fileName)) {
							alert(R.string.enter_file_name);
							return;
						}
						// With no contacts loaded, nothing is written and nothing is shown.
						if (mContactList == null || mContactList.size() == 0) return;
						List<HashMap<String, String>> list = new ArrayList<>();
						for (Contact c : mContactList) {
							if (c.getChecked() && c.getParent() != null && c.getChildren() == null) {
								HashMap<String, String> map = new HashMap<>();
								// A typed group name, even an empty one, overrides each contact's
								// own group title.
								String calling_group = (groupName != null) ? groupName : c.getGroupTitle();
								String calling_name = c.getName();
								String calling_line = c.getNumber();
								map.put("calling_group", calling_group);
								map.put("calling_name", calling_name);
								map.put("calling_line", calling_line);
								list.add(map);
							}
						}
						// Each pair is a column header shown in the sheet and the map key whose
						// values fill that column.
						String[][] title_all = {
								{getResources().getString(R.string.group), "calling_group"},
								{getResources().getString(R.string.name), "calling_name"},
								{getResources().getString(R.string.phone_number), "calling_line"}
						};

						// The first attempt writes to the path returned by CommonUtil.getFilePath.
						savePath = CommonUtil.getFilePath(getApplicationContext(), fileName, "xls");
						try {
							// The workbook is built fully in memory and written to the file in one
							// call; the file is opened only then.
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							ExlsUtil.ExportWithHashMap(list, title_all, bos);
							FileOutputStream fos = new FileOutputStream(savePath);
							fos.write(bos.toByteArray());
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
							// If that write fails, the file is written under the app's external
							// files folder instead. Up to Android Q, that copy becomes savePath.
							// Above Q, it is inserted into the public Downloads collection at
							// savePath, and the local copy is deleted on success or kept as
							// savePath on failure.
							String filePath = CommonUtil.getExternalFilesDir(getApplicationContext(), fileName, "xls");
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							ExlsUtil.ExportWithHashMap(list, title_all, bos);
							FileOutputStream fos = new FileOutputStream(filePath);
							fos.write(bos.toByteArray());
							fos.close();
							if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
								savePath = filePath;
							} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
								MediaStoreUtil.insert(getApplicationContext(), MediaStore.Downloads.EXTERNAL_CONTENT_URI, savePath, MediaStoreUtil.getInputStream(getApplicationContext(), filePath), new MediaStoreCallback() {
									@Override
									public void onFinish(boolean success) {
										if (success) {
											FileUtil.delete(filePath);
										} else {
							                savePath = filePath;
										}
									}
								});
							}
						}
						// Asks the media scanner to index the file before the share dialog
						// appears.
						new MediaScanUtil(getApplicationContext(), savePath);
						onShare(type);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure ends here with a toast, including one in the fallback write.
					Toast.makeText(getApplicationContext(), R.string.toast_msg_cannot_save, Toast.LENGTH_SHORT).show();
				}
			}
		}).show();
	}

	private void onShare(boolean type) {
		if (!type) {
			// For a timestamped export the path is toasted twice, at 0 and at 3000 ms, so two long
			// toasts run back to back.
			for (int z = 0; z < 2; z++) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_msg_path) + " " + savePath, Toast.LENGTH_LONG).show();
					}
				}, 3000 * z);
			}
		}

		// After a full-screen ad, a dialog offers two routes. The first listener sends the file at
		// once, and the other opens it in a viewer first.
		AdmobUtil.showFullAdver(this, true);
		confirm(R.string.popup_msg_excel_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int what) {
				Send();
			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent chooserIntent = new Intent();
				chooserIntent.setAction(Intent.ACTION_VIEW);

				Uri outputFileUri = Uri.fromFile(new File(savePath));
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					outputFileUri = FileProvider.getUriForFile(getApplicationContext(), "com.simple.apps.backup.contacts.provider", new File(savePath));
					chooserIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				chooserIntent.setDataAndType(outputFileUri, "application/vnd.ms-excel");

				try {
					startActivityForResult(chooserIntent, EXCEL_REQUEST_CODE);
				} catch (ActivityNotFoundException e) {
					// With no viewer installed, the file is sent directly. When a viewer returns,
					// onActivityResult sends it too.
					Send();
				}
			}

		});
	}

	private void Send() {
		// Sends the single exported file at savePath through CommonUtil.sendExcelFile.
		CommonUtil.sendExcelFile(ContactsActivity.this, new String[] {savePath});
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// Routes results by request code. A picked contact's number is queried, the viewer's
		// return triggers Send, and a successful result for request 8989 rebuilds the lists.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_CONTACT_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
				Uri contactUri = data.getData();
				try {
					String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
					// Queries only the number column of the picked contact and reads the first
					// row. The cursor is closed whether or not a row was found.
					Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							cursor.getString(phoneIndex);
						}
						cursor.close();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == EXCEL_REQUEST_CODE) {
			Send();
		} else if (requestCode == 8989) {
			// The list is reloaded exactly as in onCreate.
			if (resultCode == Activity.RESULT_OK) {
				m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
				new Thread(new Runnable() {
					@Override
					public void run() {
						makeGroupList();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
							}
						});
					}
				}).start();
			}
		}
	}

	private void makeGroupList() {
		// Runs on a worker thread and rebuilds all three lists from scratch. Without the
		// GET_ACCOUNTS permission it returns with empty lists and never sets the adapter.
		mContactUtils = new SimpleContactUtil(this);
		mAccountList = new ArrayList<Contact>();
		mGroupList = new ArrayList<Contact>();
		mContactList = new ArrayList<Contact>();

		AccountManager manager = AccountManager.get(getApplicationContext());

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Account[] accounts = manager.getAccounts();
		for (Account account : accounts) {
			Log.e(account.type, account.name);
		}
		mAccountList = mContactUtils.getAccountList();

		// Group rows are read per account. A group whose id or title matches one already kept,
		// ignoring case, is not added again, but its contacts still are. So two accounts that each
		// have a "Family" group show one row holding both sets.
		for (Contact account : mAccountList) {
			LogUtil.e(account.getAccountType(), account.getAccountName());
			mContactUtils.setAccountName(account.getAccountName());
			ArrayList<Contact> arr = mContactUtils.getContactGroupList();
			for (Contact contact : arr) {
				String groupCount = contact.getGroupSummaryCount();
				// A missing or empty member count counts as zero, and groups with no members are
				// skipped.
				if (groupCount == null || "".equals(groupCount)) groupCount = "0";
				int size = Integer.parseInt(groupCount);
				if (size > 0) {
					boolean exists = false;
					for (Contact group : mGroupList) {
						if (contact.getGroupId().equalsIgnoreCase(group.getGroupId()) || contact.getGroupTitle().equalsIgnoreCase(group.getGroupTitle())) {
							exists = true;
							break;
						}
					}
					if (!exists) mGroupList.add(contact);
					ArrayList<Contact> contactArrayList = new ArrayList<Contact>();
					ArrayList<Contact> tempList = mContactUtils.getContactListFromGroup(contact.getGroupId());
					for (Contact c : tempList) {
						// Each member is tagged with its group's title and parent, which the later
						// attach step matches on.
						c.setGroupTitle(contact.getGroupTitle());
						c.parent = contact;
						contactArrayList.add(c);
					}
					Collections.sort(contactArrayList, ALPHA_COMPARATOR);
					mContactList.addAll(contactArrayList);
				}
			}
		}
		Collections.sort(mGroupList, GROUP_ALPHA_COMPARATOR);
		// The full contact list is the source for the ungrouped row built below.
		ArrayList<Contact> mContactAllList = mContactUtils.getContactListAll();
		Collections.sort(mContactAllList, ALPHA_COMPARATOR);

		// Contacts already in a group are removed from the ungrouped list
		for (Contact contact : mContactList) {
			for (Contact del : mContactAllList) {
				// The removal inside the for-each is followed at once by break, which avoids a
				// ConcurrentModificationException. For each grouped contact, only the first entry
				// with the same id is removed.
				if (del.getContactId().equals(contact.getContactId())) {
					mContactAllList.remove(del);
					break;
				}
			}
		}

		if (mContactAllList != null && mContactAllList.size() > 0) {
			// The remaining contacts go under a built-in group with id "-1" and the localized
			// "none" title.
			Contact contact = new Contact();
			contact.setGroupId("-1");
			contact.setGroupTitle(getResources().getString(R.string.none));
			contact.setGroupSummaryCount(mContactAllList.size() + "");

			boolean exists = false;
			for (Contact group : mGroupList) {
				if (contact.getGroupId().equalsIgnoreCase(group.getGroupId()) || contact.getGroupTitle().equalsIgnoreCase(group.getGroupTitle())) {
					exists = true;
					break;
				}
			}
			if (!exists) mGroupList.add(contact);

			ArrayList<Contact> contactArrayList = new ArrayList<Contact>();
			for (Contact c : mContactAllList) {
				c.setGroupTitle(contact.getGroupTitle());
				c.parent = contact;
				contactArrayList.add(c);
			}
			Collections.sort(contactArrayList, ALPHA_COMPARATOR);
			mContactList.addAll(contactArrayList);
		}

		// Collections.sort is stable. Sorting by name and then by group title leaves contacts
		// ordered by group title, with names in order inside each group.
		Collections.sort(mContactList, ALPHA_COMPARATOR);
		Collections.sort(mContactList, GROUP_ALPHA_COMPARATOR);


		// Remove consecutive entries with the same name and number
		String old_name = null, old_number = null;
		// Iterates a shallow copy so rows can be removed from mContactList at the same time. Names
		// are trimmed and dashes are stripped from numbers, so "A" with "010-1234" and "A " with
		// "0101234" count as one. old_name moves on even for a removed row, so a run of three
		// equal rows leaves one.
		ArrayList<Contact> mContactListClone = (ArrayList<Contact>) mContactList.clone();
		for (Contact contact : mContactListClone) {
			String name = contact.getName();
			String number = contact.getNumber();
			if (old_name != null && old_number != null) {
				String old_name_text = old_name.trim();
				String old_number_text = old_number.trim().replace("-","");
				if (name != null && number != null) {
					String name_text = name.trim();
					String number_text = number.trim().replace("-","");

					if (old_name_text.equals(name_text) && old_number_text.equals(number_text)) {
						mContactList.remove(contact);
					}
				}
			}
			old_name = name;
			old_number = number;
		}

			// Attaches contacts to groups by id or title, ignoring case, and sets each group's
			// count to the number attached. A contact that matches several groups is added to
			// each, and its parent is the last one.
			for (Contact group : mGroupList) {//메인타이틀
				int cnt = 0;
				for (Contact contact : mContactList) {
					if (group.getGroupId().equalsIgnoreCase(contact.getGroupId()) || group.getGroupTitle().equalsIgnoreCase(contact.getGroupTitle())) {
						contact.parent = group;
						if (group.children == null) group.children = new ArrayList<Contact>();
						group.children.add(contact);
						cnt++;
					}
				}
				group.setGroupSummaryCount(String.valueOf(cnt));
			}
		// The adapter is created and set through m_CommonHandler, not from this worker thread.
		m_CommonHandler.post(new Runnable() {
			@Override
			public void run() {
				mListAdapter = new ContactExpandableListAdapter(ContactsActivity.this, mGroupList);
				mListView.setAdapter(mListAdapter);
			}
		});
	}

	/**
	 * Orders contacts by name. It sorts each group's members and is the first pass of the final
	 * sort.
	 */
	final Comparator<Contact> ALPHA_COMPARATOR = new Comparator<Contact>() {
		private final Collator mCollator = Collator.getInstance();

		public int compare(Contact obj1, Contact obj2) {
			// A null contact compares equal to anything. A null name sorts before every other
			// name, so the order stays transitive. Order follows the default-locale Collator.
			if (obj1 != null && obj2 != null && obj1.getName() != null && obj2.getName() != null) {
				return mCollator.compare(obj1.getName(), obj2.getName());
			} else if (obj1 != null && obj2 != null) {
				return obj1.getName() == null ? (obj2.getName() == null ? 0 : -1) : 1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * Applies the same null rules as ALPHA_COMPARATOR to group titles. It sorts the group rows and
	 * is the second pass over contacts.
	 */
	final Comparator<Contact> GROUP_ALPHA_COMPARATOR = new Comparator<Contact>() {
		private final Collator mCollator = Collator.getInstance();

		public int compare(Contact obj1, Contact obj2) {
			if (obj1 != null && obj2 != null && obj1.getGroupTitle() != null && obj2.getGroupTitle() != null) {//제목순
				return mCollator.compare(obj1.getGroupTitle(), obj2.getGroupTitle());
			} else if (obj1 != null && obj2 != null) {
				return obj1.getGroupTitle() == null ? (obj2.getGroupTitle() == null ? 0 : -1) : 1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * Orders by group id in reverse Collator order, comparing ids as text, so "9" comes before
	 * "10". A null id compares equal to anything.
	 */
	final Comparator<Contact> GROUP_ID_COMPARATOR = new Comparator<Contact>() {
		private final Collator mCollator = Collator.getInstance();

		public int compare(Contact obj1, Contact obj2) {
			if (obj1 != null && obj2 != null && obj1.getGroupId() != null && obj2.getGroupId() != null) {
				return mCollator.compare(obj2.getGroupId(), obj1.getGroupId());
			} else {
				return 0;
			}
		}
	};

	/**
	 * Rebuilds each group's children from mContactList. With a query, it keeps contacts whose name
	 * matches through SoundSearcher or contains the query exactly, case-sensitive. With null, it
	 * keeps all of them.
	 */
	private void search(String query) {
		if (mGroupList == null) {
			return;
		}
		for (int i = 0; i < mGroupList.size(); i++) {
			// Collapses every group first, so only groups with a match end up expanded.
			mListView.collapseGroup(i);
		}
		for (int i = 0; i < mGroupList.size(); i++) {
			Contact group = mGroupList.get(i);
			if (group.children != null) {
				group.children.clear();
			}

			for (Contact contact : mContactList) {
				String name = contact.getName();
				if (name != null) {
					// A contact belongs to a group if its id or title matches, ignoring case, the
					// same rule makeGroupList uses. Contacts with a null name are left out of
					// every group here.
					if (!group.getGroupId().equalsIgnoreCase(contact.getGroupId()) && !group.getGroupTitle().equalsIgnoreCase(contact.getGroupTitle()))
						continue;

					if (query != null) {
						if (SoundSearcher.matchString(name, query) || name.contains(query)) {
							contact.parent = group;
							if (group.children == null) group.children = new ArrayList<Contact>();
							group.children.add(contact);
							mListView.expandGroup(i);
						}
					} else {
						contact.parent = group;
						if (group.children == null) group.children = new ArrayList<Contact>();
						group.children.add(contact);
						mListView.expandGroup(i);
					}
				}
			}
		}

		if (mListAdapter != null) {
			// Hands the same group objects back to the adapter, now holding the filtered children.
			mListAdapter.setItems(mGroupList);
		}


		// An empty query keeps every contact, since any name contains "", but it then collapses
		// all groups just as null does.
		if (query == null || "".contains(query)) {
			for (int i = 0; i < mGroupList.size(); i++) {
				mListView.collapseGroup(i);
			}
		}
	}

	private boolean isChecked() {
	    // True when at least one checked contact row exists, using the same row test as both
	    // exports.
	    if( mContactList != null && mContactList.size() > 0) {
            for (Contact c : mContactList) {
                if (c.getChecked() && c.getParent() != null && c.getChildren() == null) {
                    return true;
                }
            }
        }
		return false;
	}
}
