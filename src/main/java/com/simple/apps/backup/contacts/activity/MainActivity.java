/*
 * Runs the main screen of a contacts backup tool. It loads the device's contacts grouped by
 * contact group, exports them to an xls workbook, imports spreadsheet rows back into the contacts
 * store, and can delete every contact after a backup export. Loading, export, import and deletion
 * run on worker threads. Each brackets its work with PROCESS_START and PROCESS_END messages on
 * m_CommonHandler and reaches views only through runOnUiThread or handler posts. mContactList is
 * the shared state: makeGroupList rebuilds it, Export writes it out and Import checks new rows
 * against it. The isRunning flag lets the back key stop an import or deletion between items.
 */
package com.simple.apps.backup.contacts.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.simple.apps.backup.contacts.R;
import com.simple.apps.backup.contacts.contacts.util.Contact;
import com.simple.apps.backup.contacts.contacts.util.SimpleContactUtil;
import com.simple.apps.backup.contacts.excel.util.ExlsUtil;
import com.simple.apps.backup.contacts.excel.util.ExlsxUtil;
import com.simple.apps.backup.contacts.util.AdmobUtil;
import com.simple.apps.backup.contacts.util.ChooseFolder;
import com.simple.apps.backup.contacts.util.CommonUtil;
import com.simple.apps.backup.contacts.util.FileUtil;
import com.simple.apps.backup.contacts.util.LogUtil;
import com.simple.apps.backup.contacts.util.StorageUtil;
import com.simple.apps.backup.contacts.util.media.MediaScanUtil;
import com.simple.apps.backup.contacts.util.media.MediaStoreCallback;
import com.simple.apps.backup.contacts.util.media.MediaStoreItem;
import com.simple.apps.backup.contacts.util.media.MediaStoreUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends PermissionActivity
{
	public static String TAG = "MainActivity";

	/**
	 * Request code for the viewer started in onShare; when it returns, onActivityResult calls
	 * Send, so the file is offered for sending after it has been viewed.
	 */
	private final int EXCEL_REQUEST_CODE = 0;
	/**
	 * Path of the last exported workbook, set by Export and read later by the path toasts, the
	 * viewer intent and Send.
	 */
	private String savePath;

	/**
	 * Set by worker tasks and cleared by them or by the back-key dialog; the import and deletion
	 * loops read it on each pass to stop early.
	 */
	private boolean isRunning = false;

	/**
	 * Accounts found by the last makeGroupList or Import call.
	 */
	private ArrayList<Contact> mAccountList;
	/**
	 * Groups with a positive member count, plus the synthetic none group when ungrouped contacts
	 * exist.
	 */
	private ArrayList<Contact> mGroupList;
	/**
	 * Flat list with one entry per contact per group it belongs to, ordered by group title and
	 * then name; empty or null means nothing is loaded yet.
	 */
	private ArrayList<Contact> mContactList;

	/**
	 * Orders contacts by name with the default-locale Collator, so the order follows locale
	 * collation rules rather than raw character codes.
	 */
	private final Comparator<Contact> ALPHA_COMPARATOR = new Comparator<Contact>() {
		private final Collator mCollator = Collator.getInstance();

		@Override
		public int compare(Contact contact1, Contact contact2) {
			// A null contact compares equal to anything. A null name sorts before every other
			// name, so the order stays transitive and the sort can't fail on it.
			if (contact1 == null || contact2 == null)
				return 0;
			if (contact1.getName() != null && contact2.getName() != null) {
				return mCollator.compare(contact1.getName(), contact2.getName());
			}
			// Example: null against "Bob" gives -1, "Bob" against null gives 1, and two null names
			// give 0.
			return contact1.getName() == null ? (contact2.getName() == null ? 0 : -1) : 1;
		}
	};

	/**
	 * Applies the same null rules as ALPHA_COMPARATOR, but to group titles.
	 */
	private final Comparator<Contact> GROUP_ALPHA_COMPARATOR = new Comparator<Contact>() {
		private final Collator mCollator = Collator.getInstance();

		@Override
		public int compare(Contact contact1, Contact contact2) {
			if (contact1 == null || contact2 == null)
				return 0;
			if (contact1.getGroupTitle() != null && contact2.getGroupTitle() != null) {
				return mCollator.compare(contact1.getGroupTitle(), contact2.getGroupTitle());
			}
			return contact1.getGroupTitle() == null ? (contact2.getGroupTitle() == null ? 0 : -1) : 1;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The instance is requested only for its side effect; the returned object is not kept.
		FirebaseAnalytics.getInstance(this);
		// Ads begin initializing in the background; the completion callback does nothing.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});

		Toolbar toolbar = findViewById(R.id.toolBar);
		toolbar.setLogo(R.drawable.ic_launcher);
		// The app name may contain a newline, so it is flattened to one line and padded with two
		// spaces to separate it from the logo.
		toolbar.setTitle("  " + getResources().getString(R.string.app_name).replace("\n", " "));
		setSupportActionBar(toolbar);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// On screens that report exactly 240 dpi, the export and import text labels are hidden.
		if (dm.densityDpi == 240) {

			TextView textView = findViewById(R.id.txt_export);
			textView.setVisibility(View.GONE);

			textView = findViewById(R.id.txt_import);
			textView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Contacts are loaded only when the list is missing or empty, so returning to this screen
		// does not reload them. PROCESS_START is sent before the load and PROCESS_END after it.
		if ((this.mContactList == null || this.mContactList.isEmpty())) {
			m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);

			new Thread(new Runnable() {

				@Override
				public void run() {
					// makeGroupList queues its dedupe and count update on m_CommonHandler itself.
					// PROCESS_END is then sent 100 ms after this runnable reaches the UI thread.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.action_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int menuId = item.getItemId();
		if (menuId == R.id.action_share) {
			// Shares a store link built from the app name and this package name.
			CommonUtil.sendMsg(this, String.format("[%s]\nhttps://play.google.com/store/apps/details?id=%s", getResources().getString(R.string.app_name).replace("\n", " "), getPackageName()));
			return true;

		}else if (menuId == R.id.menu_explorer) {

			// Opens the folder chooser in executable mode, so a chosen file goes to Execute
			// instead of being imported.
			Select(true);
			return true;

		} else if (menuId == R.id.menu_export_contacts) {

			Intent intent = new Intent(getApplicationContext(), ContactsActivity.class);
			// SINGLE_TOP reuses ContactsActivity when it is already on top, instead of stacking a
			// second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return true;

		} else if (menuId == R.id.menu_remove_all_contacts) {

			// Only the OK button has a listener; Cancel just closes the dialog.
			confirm(R.string.popup_msg_remove_contacts, null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
					// Set so the back key offers to stop the deletion between contacts.
					isRunning = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {

								// The current list is exported as a backup before anything is
								// deleted. Without a backup, because mContactList is empty or the
								// file could not be written, isRunning is cleared and the loops
								// below delete nothing.
								if (!Export(true))
									isRunning = false;

								SimpleContactUtil simpleContact = new SimpleContactUtil(MainActivity.this);
								// Deletes every contact in the store, not only those held in
								// mContactList.
								for (Contact contact : simpleContact.getContactListAll()) {
									if (!isRunning)
										break;
									simpleContact.removeContact(contact.getContactId());
								}

								// Once the contacts are gone, group memberships are cleared per
								// account by pointing the helper at each account name in turn.
								for (Contact account : simpleContact.getAccountList()) {
									if (!isRunning)
										break;
									LogUtil.e(account.getAccountType(), account.getAccountName());
									simpleContact.setAccountName(account.getAccountName());
									simpleContact.removeContactFromAllGroup();
								}

								// Reloads so the screen and mContactList reflect the emptied
								// store.
								makeGroupList();

							} catch (Exception e) {
								e.printStackTrace();
							}
							// Cleared on success and on failure alike, so the back key behaves
							// normally again.
							isRunning = false;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
									AdmobUtil.showFullAdver(MainActivity.this, true);
								}
							});
						}
					}).start();
				}
			});

			return true;

		} else if (menuId == R.id.menu_more_apps) {

			goMoreApps();

			return true;

		} else if (menuId == R.id.menu_privacy_policy) {

			try {
				// Korean locales get a second policy page; the catch covers devices with no app
				// that can open web links.
				Uri uri = Uri.parse("http://privacy-policy.example/2?id=" + getPackageName());
				String language = getResources().getConfiguration().locale.getLanguage();

				if ("ko".equalsIgnoreCase(language)) {
					uri = Uri.parse("http://privacy-policy.example/1?id=" + getPackageName());
				}

				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// While a worker runs, back asks whether to cancel instead of leaving. Yes only clears
			// isRunning; the worker stops at its next loop check and keeps the work it has already
			// done.
			if (isRunning) {
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setTitle(R.string.popup_title_noti);
				ad.setMessage(R.string.popup_msg_cancel);
				ad.setNegativeButton(R.string.btn_name_no, null);
				ad.setPositiveButton(R.string.btn_name_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						isRunning = false;
					}
				});
				ad.setCancelable(true);

				AlertDialog dialog = ad.create();
				if (dialog != null)
					dialog.show();

				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Rebuilds mAccountList, mGroupList and mContactList from the contacts store. It is called
	 * from worker threads, so it touches views only through the runnable it posts to
	 * m_CommonHandler.
	 */
	private void makeGroupList()
	{

		try {
			SimpleContactUtil simpleContact = new SimpleContactUtil(this);

			if (this.mAccountList != null)
				this.mAccountList.clear();
			if (this.mGroupList != null)
				this.mGroupList.clear();
			if (this.mContactList != null)
				this.mContactList.clear();

			// Fresh lists are assigned before the permission check, so without GET_ACCOUNTS
			// callers see empty lists that are not null.
			this.mAccountList = new ArrayList<Contact>();
			this.mGroupList = new ArrayList<Contact>();
			this.mContactList = new ArrayList<Contact>();

			AccountManager manager = AccountManager.get(getApplicationContext());

			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
			{
				return;
			}

			// Only logs; the accounts used below come from SimpleContactUtil.
			for (Account account : manager.getAccounts()) {
				LogUtil.e(account.type, account.name);
			}

			for(Contact account : this.mAccountList = simpleContact.getAccountList())
			{
				LogUtil.e(account.getAccountType(), account.getAccountName());
				// setAccountName scopes the group and member queries that follow to this account.
				simpleContact.setAccountName(account.getAccountName());
				for (Contact group : simpleContact.getContactGroupList())
				{
					String groupSummaryCount = group.getGroupSummaryCount();
					// A null or empty count is read as zero, so such groups and their members are
					// left out; for example "3" adds the group and "0" skips it.
					if(groupSummaryCount == null || "".equals(groupSummaryCount))
						groupSummaryCount = "0";
					if(Integer.parseInt(groupSummaryCount) > 0)
					{
						this.mGroupList.add(group);

						ArrayList<Contact> contactList = new ArrayList<Contact>();
						for (Contact contact : simpleContact.getContactListFromGroup(group.getGroupId())) {
							contact.setGroupTitle(group.getGroupTitle());
							contact.parent = group;
							contactList.add(contact);
						}

						Collections.sort(contactList, this.ALPHA_COMPARATOR);
						this.mContactList.addAll(contactList);
					}
				}
			}

			// contacts that belong to no group are collected under a separate "none" group
			ArrayList<Contact> contactList = simpleContact.getContactListAll();
			Collections.sort(contactList, this.ALPHA_COMPARATOR);
			// Removes from the full list every contact already placed in a group, matched by
			// contact id; what remains has no group.
			for (Contact child : this.mContactList)
			{
				for(Contact contact : contactList)
				{
					if(contact.getContactId().equals(child.getContactId()))
					{
						contactList.remove(contact);
						break;
					}
				}
			}

			if(contactList !=null && contactList.size() > 0)
			{
				Contact group = new Contact();

				// Id -1 marks the synthetic group, which exists only when ungrouped contacts
				// remain.
				group.setGroupId("-1");
				group.setGroupTitle(getResources().getString(R.string.none));
				group.setGroupSummaryCount(""+contactList.size());
				this.mGroupList.add(group);

				ArrayList<Contact> mSubList = new ArrayList<Contact>();

				for (Contact contact : contactList)
				{
					contact.setGroupTitle(group.getGroupTitle());
					contact.parent = group;
					mSubList.add(contact);
				}

				Collections.sort(mSubList, this.ALPHA_COMPARATOR);
				this.mContactList.addAll(mSubList);
			}

			// Collections.sort is stable, so sorting by name and then by group title gives group
			// order with names alphabetical inside each group. For example (Work, Bob), (Family,
			// Cy), (Work, Al) becomes (Family, Cy), (Work, Al), (Work, Bob).
			Collections.sort(this.mContactList, this.ALPHA_COMPARATOR);
			Collections.sort(this.mContactList, this.GROUP_ALPHA_COMPARATOR);

			m_CommonHandler.post(new Runnable() {
				@Override
				public void run() {
					try {

						// drop consecutive entries with the same name and number
						String tmpName = null;
						String tmpNumber = null;

						// Iterates a clone so entries can be removed from mContactList during the
						// loop. Names are trimmed, and numbers are trimmed with dashes removed, so
						// "Al" with "010-12" matches a following "Al " with "01012".
						for (Contact contact : ((ArrayList<Contact>) mContactList.clone())) {

							String contactName = contact.getName();
							String phoneNumber = contact.getNumber();

							// The first entry, and any entry that follows one with a null name or
							// number, is never removed. Each entry is compared with the one before
							// it, even when that one was removed.
							if (tmpName != null && tmpNumber != null) {

								tmpName = tmpName.trim();
								tmpNumber = tmpNumber.trim().replace("-", "");

								if (contactName != null && phoneNumber != null) {
									contactName = contactName.trim();
									phoneNumber = phoneNumber.trim().replace("-", "");

									if (tmpName.equals(contactName) && tmpNumber.equals(phoneNumber)) {
										mContactList.remove(contact);
									}
								}
							}

							tmpName = contactName;
							tmpNumber = phoneNumber;
						}

						// Each group receives a children list of the entries whose group id
						// matches its own, ignoring case. Export later treats entries that have a
						// parent and no children as contacts.
						for (Contact parent : mGroupList) {
							for (Contact child : mContactList) {
								if (parent.getGroupId().equalsIgnoreCase(child.getGroupId())) {
									child.parent = parent;
									if (parent.children == null) {
										parent.children = new ArrayList<Contact>();
									}
									parent.children.add(child);
								}
							}
						}

						((TextView) findViewById(R.id.Count)).setText(String.valueOf(mContactList == null ? 0 : mContactList.size()));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles clicks on the Export and Import views. Import opens a spreadsheet picker whose
	 * result arrives in onActivityResult under MediaStoreUtil.REQUEST_EXCEL.
	 */
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.Export)
		{
			confirm(R.string.popup_msg_export_contacts, null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The result is ignored; Export shows its own toast on failure.
							Export(false);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
								}
							});
						}
					}).start();
				}
			});
		}

		if(id == R.id.Import)
		{
			MediaStoreUtil.getExcel(this);
		}
	}

	/**
	 * Returns true once the file is written; false when nothing is loaded or no folder takes it.
	 */
	private boolean Export(final boolean isBackup)
	{
		try {

			if(this.mContactList == null || this.mContactList.size() == 0)
				return false;

			SimpleContactUtil simpleContact = new SimpleContactUtil(this);

			List<HashMap<String, String>> list = new ArrayList<>();

			for(Contact parent : this.mContactList)
			{
				LogUtil.e(parent.toString());
				// Only entries attached to a group and without children are written, which keeps
				// group entries out of the sheet. Email and note are fetched per contact here.
				if (parent.getParent() != null && parent.getChildren() == null) {
					Contact contact = simpleContact.getEmailList(parent.getContactId(), parent);
					contact = simpleContact.getNoteList(contact.getContactId(), contact);

					String email = contact.getEmail();
					String note = contact.getNote();

					HashMap<String, String> hashMap = new HashMap<>();
					hashMap.put("calling_group", contact.getGroupTitle());
					hashMap.put("calling_name", contact.getName());
					hashMap.put("calling_line", contact.getNumber());

					// Empty email or note cells are written as empty strings rather than null.
					if (TextUtils.isEmpty(email))
						email = "";
					hashMap.put("calling_email", email);

					if (TextUtils.isEmpty(note))
						note = "";
					hashMap.put("calling_note", note);

					list.add(hashMap);
				}
			}

			// Each row pairs a localized column header with the map key it reads, which fixes the
			// column order as group, name, number, email, note. Import matches the first three
			// headers when reading a file back.
			String[][] table = {
					{ getResources().getString(R.string.group), "calling_group" },
					{ getResources().getString(R.string.name), "calling_name" },
					{ getResources().getString(R.string.phone_number), "calling_line" },
					{ getResources().getString(R.string.phone_email), "calling_email" },
					{ getResources().getString(R.string.phone_note), "calling_note" } };

			String fileName = "Simple_Contacts";

			// Backup exports get a BackUp_ prefix, so their file name differs from manual exports.
			if(isBackup)
				fileName = "BackUp_" + fileName;

			savePath = CommonUtil.getFilePath(this, fileName, "xls");

			try {

				ByteArrayOutputStream memBuf = new ByteArrayOutputStream();

				ExlsUtil.ExportWithHashMap(list, table, memBuf);

				// Opened once the workbook is built, so a failure building it leaves no stream open.
				FileOutputStream fos = new FileOutputStream(savePath);
				fos.write(memBuf.toByteArray());
				fos.close();

			} catch (Exception e) {
				e.printStackTrace();
				// Fallback when writing to savePath fails: the workbook is rebuilt and written
				// into the app's external files folder.
				final String filePath = CommonUtil.getExternalFilesDir(getApplicationContext(), fileName, "xls");
				ByteArrayOutputStream memBuf = new ByteArrayOutputStream();

				ExlsUtil.ExportWithHashMap(list, table, memBuf);

				FileOutputStream fos = new FileOutputStream(filePath);
				fos.write(memBuf.toByteArray());
				fos.close();

				// Up to and including Q, the fallback file itself becomes savePath. Above Q it is
				// copied into Downloads through MediaStore under savePath; the private copy is
				// deleted on success and kept as savePath on failure. On SDK 29 the first branch
				// runs, on SDK 30 the second.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
				{
					savePath = filePath;
				}
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{
					MediaStoreUtil.insert(getApplicationContext(), MediaStore.Downloads.EXTERNAL_CONTENT_URI, savePath, MediaStoreUtil.getInputStream(getApplicationContext(), filePath), new MediaStoreCallback() {
						@Override
						public void onFinish(boolean succ) {
							if(succ)
							{
								FileUtil.delete(filePath);
							}
							else
							{
								savePath = filePath;
							}
						}
					});
				}
			}

			// Constructed only for its effect on savePath; the object is not kept.
			new MediaScanUtil(getApplicationContext(), savePath);

			onShare(isBackup);
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			m_CommonHandler.sendMessage(Message.obtain(m_CommonHandler, TOAST, getString(R.string.toast_msg_cannot_save)));
		}
		return false;
	}

	/**
	 * Shows the saved path; for a manual export it also asks whether to open the workbook, while
	 * backups only show the path.
	 */
	private void onShare(final boolean isBackup)
	{
		// Toasts posted at 0 and 3000 ms keep the path on screen longer than a single LENGTH_LONG
		// toast; for example, i=1 posts at 3000 ms.
		for(int i = 0;i <2;i++)
		{
			m_CommonHandler.postDelayed(
					new Runnable() {
						public void run() {
							Toast toast1 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_msg_path) + " " + savePath, Toast.LENGTH_LONG);
							Toast toast2 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_msg_path_backup) + " " + savePath, Toast.LENGTH_LONG);
							(isBackup ? toast2 : toast1).show();
						}
					},
					(i) * 3000);
		}

		if (isBackup)
			return;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// confirm's Cancel button gets Send and its OK button gets the viewer, so Cancel
				// sends the file and OK opens it.
				confirm(R.string.popup_msg_excel_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Send();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.fromFile(new File(savePath));
						// From Android N a file URI handed to another app throws, so a
						// FileProvider content URI with a read grant is used instead.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							uri = FileProvider.getUriForFile(getApplicationContext(), "com.simple.apps.backup.contacts.provider", new File(savePath));
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}

						intent.setDataAndType(uri, "application/vnd.ms-excel");

						try {
							// If no app can view xls files, the file goes straight to Send.
							startActivityForResult(intent, EXCEL_REQUEST_CODE);
						} catch (ActivityNotFoundException e) {
							Send();
						}
					}
				});
			}
		});
	}

	private void Send()
	{
		// Offers the last exported file, at savePath, for sending.
		CommonUtil.sendExcelFile(this, new String[]{savePath});
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Returning from the viewer leads to Send, a finished send shows an ad, and a picked
		// spreadsheet is imported.
		switch (requestCode) {
			case EXCEL_REQUEST_CODE:
				Send();
				break;

			case CommonUtil.SEND_REQUEST_CODE:
				AdmobUtil.showFullAdver(this, true);
				break;

			case MediaStoreUtil.REQUEST_EXCEL:
				if (resultCode == RESULT_OK)
				{
					final Uri uri = intent.getData();
					if(uri != null)
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						{
							try {
								// The grant with the persistable flag is tried first and is
								// retried with read access alone if those flags are rejected.
								grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							} catch (IllegalArgumentException e) {
								grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
							} catch (SecurityException e) {
								e.printStackTrace();
							}

							try {
								// Persistable permission is taken with whichever read and write
								// flags the picker granted, so the URI stays readable later.
								int flags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								getContentResolver().takePersistableUriPermission(uri, flags);
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						String fileName = FileUtil.getDownloadPath(getApplicationContext(), uri);
						MediaStoreItem mediaStoreItem = new MediaStoreItem();
						mediaStoreItem.setUri(uri);
						mediaStoreItem.setFilePath(fileName);

						// The URI and any resolved path both go into the item; if
						// MediaStoreItem.isValid rejects it, the folder chooser opens as a
						// fallback.
						if (MediaStoreItem.isValid(mediaStoreItem))
							Import(mediaStoreItem);
						else
							Select(false);
					}
					else
					{
						Select(false);
					}
				}
				break;
		}
	}

	public void Select(final boolean isExecutable)
	{
		// The chooser starts in the Downloads folder of external storage.
		String dir = StorageUtil.getExternalStorageDirectory(this) + "/" + Environment.DIRECTORY_DOWNLOADS;

		ChooseFolder cf = new ChooseFolder(this, dir, isExecutable);
		cf.setOnFileSelected(new ChooseFolder.OnFileSelectedListener() {
			@Override
			public boolean OnSelectedFile(File file) {
				LogUtil.e(file.getAbsolutePath());
				// With isExecutable, the chosen file is passed to Execute; without it, it is
				// imported.
				if (isExecutable) {
					Execute(file);
					return false;
				} else {
					MediaStoreItem mediaStoreItem = new MediaStoreItem();
					mediaStoreItem.setFilePath(file.getAbsolutePath());
					Import(mediaStoreItem);
					return true;
				}
			}
		});
		cf.showDialog();
	}

	/**
	 * Reads a spreadsheet on a worker thread and adds each row as a contact. isRunning is set
	 * before the thread starts, so the back key can cancel between rows.
	 */
	public void Import(final MediaStoreItem mediaStoreItem) {
		isRunning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An array so the UI runnables can read the live row count through a final
				// variable.
				final int[] cnt = {0};
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_START), 100);
					}
				});

				try {
					final SimpleContactUtil simpleContact = new SimpleContactUtil(MainActivity.this);

					// The first account whose type is not "com.google" becomes the target for new
					// contacts. Accounts with a null type and no name are skipped.
					for (Contact account : MainActivity.this.mAccountList = simpleContact.getAccountList()) {
						String type = account.getAccountType();
						String name = account.getAccountName();
						LogUtil.e(type, name);

						if (type == null && TextUtils.isEmpty(name))
							continue;
						if ("com.google".equals(type.trim()))
							continue;

						simpleContact.setAccountType(type);
						simpleContact.setAccountName(name);
						break;
					}

					// Each element is one row as a string array; the first row is expected to hold
					// the headers.
					final ArrayList<String[]> list = ExlsxUtil.read(MainActivity.this.getApplicationContext(), mediaStoreItem);

					// Three header variants are accepted: the localized headers, the localized
					// group and name headers with a fixed third header, and the English Group,
					// Name, Contacts. Any other header shows the cannot-import toast.
					boolean isGroup = ExlsxUtil.isChecked(new String[]{
							MainActivity.this.getResources().getString(R.string.group),
							MainActivity.this.getResources().getString(R.string.name),
							MainActivity.this.getResources().getString(R.string.phone_number)}, list);
					if (!isGroup) {
						isGroup = ExlsxUtil.isChecked(new String[]{
								MainActivity.this.getResources().getString(R.string.group),
								MainActivity.this.getResources().getString(R.string.name),
								"전화번호"}, list);
					}
					if (!isGroup) {
						isGroup = ExlsxUtil.isChecked(new String[]{
								"Group",
								"Name",
								"Contacts"}, list);
					}

					if (isGroup) {
						// Drops the header row so only data rows are counted and imported.
						list.remove(0);

						// create the groups that don't exist yet before adding contacts
						String group = null;
						String group_old = null;
						for (String[] records : list) {
							group_old = records[0];
							// Once the first title is handled, later rows with that title are
							// skipped. Other titles are looked up and created when missing unless
							// they are the localized none title, so each missing title is created
							// once.
							if (!group_old.equals(group)) {
								if (group == null)
									group = group_old;

								if (MainActivity.this.getString(R.string.none).equals(group_old.trim()) || simpleContact.getGroupId(group_old) != null)
									continue;

								simpleContact.addContactGroup(group_old);
							}
						}

						group = null;
						String prevGroupTitle = null;
						for (String[] records : list) {

							if (!isRunning)
								break;

							cnt[0]++;

							String groupTitle = records[0];
							// A row that ends early, such as "Family,Alice," in a csv, has no
							// name or number and is skipped below.
							String name = records.length > 1 ? records[1] : null;
							String number = records.length > 2 ? records[2] : null;
							String email = records.length > 3 ? records[3] : null;
							String note = records.length > 4 ? records[4] : null;

							if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number))
								continue;

							// The group id is looked up only when the title differs from the
							// previous row's, so sorted input needs one lookup per group. The none
							// title maps to a null group id.
							if (!groupTitle.equals(prevGroupTitle)) {

								if (MainActivity.this.getString(R.string.none).equals(groupTitle.trim()))
									group = null;
								else {
									group = simpleContact.getGroupId(groupTitle);
									if (group == null) {

										simpleContact.addContactGroup(groupTitle);
										group = simpleContact.getGroupId(groupTitle);
									}
								}
							}

							LogUtil.e(String.format("groupId \t: %s\ngroup\t\t: %s\nname \t\t: %s\nnumber \t: %s\nemail \t\t: %s\nnote \t\t: %s", group, groupTitle, name, number, email, note));

							boolean isExists = false;

							// A row already exists when a loaded contact has the same number after
							// trimming and removing dashes, and the same group title. The loaded
							// title is trimmed but the row's title is not. For example "010-1234"
							// in Family matches "0101234" in Family, but not in Work.
							for (Contact contact : MainActivity.this.mContactList) {
								if (contact.getNumber() != null && contact.getNumber().trim().replace("-", "").equals(number.trim().replace("-", ""))) {
									String _groupTitle = contact.getGroupTitle();
									if (_groupTitle != null)
										_groupTitle = _groupTitle.trim();
									if (groupTitle.equals(_groupTitle)) {
										isExists = true;
										break;
									}
								}
							}

							if (!isExists) {
								Contact contact = new Contact();
								contact.setAccountType(simpleContact.getAccountType());
								contact.setAccountName(simpleContact.getAccountName());
								contact.setGroupId(group);
								contact.setGroupTitle(groupTitle);
								contact.setName(name);
								contact.setNumber(number);
								contact.setEmail(email);
								contact.setNote(note);

								simpleContact.addContact(contact);
							}

							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									if (list != null && list.size() > 0) {
										((TextView) findViewById(R.id.Count)).setText(String.format("%d of %d", cnt[0], list.size()));
									}
								}
							});

							prevGroupTitle = groupTitle;
						}

						// Reloads so mContactList includes the newly added contacts.
						makeGroupList();
					} else
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(MainActivity.this, R.string.toast_msg_cannot_contacts, Toast.LENGTH_SHORT).show();
							}
						});

				} catch (Exception e) {
					e.printStackTrace();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(MainActivity.this, R.string.toast_msg_cannot_contacts, Toast.LENGTH_SHORT).show();
						}
					});
				}

				// Cleared after success, failure or cancel, before PROCESS_END is sent.
				isRunning = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						m_CommonHandler.sendMessageDelayed(Message.obtain(m_CommonHandler, PROCESS_END), 100);
						AdmobUtil.showFullAdver(MainActivity.this, true);
					}
				});
			}
		}).start();
	}

	@Override
	void alert(int id)
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.popup_title_noti);
		ad.setMessage(id);
		ad.setNegativeButton(R.string.btn_name_ok, null);
		ad.setCancelable(false);

		AlertDialog dialog = ad.create();
		if (dialog != null)
			dialog.show();
	}

	@Override
	void confirm(int id, DialogInterface.OnClickListener notListener, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.popup_title_noti);
		ad.setMessage(id);

		ad.setNegativeButton(R.string.btn_name_cancel, notListener);
		ad.setPositiveButton(R.string.btn_name_ok, listener);
		ad.setCancelable(false);

		AlertDialog dialog = ad.create();
		if (dialog != null)
			dialog.show();
	}
}
