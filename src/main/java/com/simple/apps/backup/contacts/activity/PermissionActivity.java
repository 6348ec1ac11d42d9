/*
 * Gates the activity on a stored consent flag and a fixed list of runtime permissions. On each
 * resume, unless isPassiveChecked is set, a stored "agree" value of "Y" schedules a permission
 * check; any other value shows a consent dialog whose yes button stores "Y" and requests the
 * permissions. The check runs 250 ms later and either requests the permissions again or, when a
 * rationale should be shown, offers a dialog that leads to the app's system settings page. Replies
 * from the permission request and from the settings screens feed back into checkPermissions, and
 * permissionDialog holds the single dialog this class keeps open.
 */
package com.simple.apps.backup.contacts.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.simple.apps.backup.contacts.R;

public class PermissionActivity extends BaseActivity {

	/**
	 * Request code for the runtime permission request, and also for the app details settings
	 * screen opened in goSettings.
	 */
	public final static int REQUEST_PERMISSIONS = 0xA8;
	public final static int REQUEST_APP_SETTINGS = 0xC0;

	/**
	 * When true, onResume skips the consent and permission flow, and only returns from settings
	 * screens re-run the check.
	 */
	public boolean isPassiveChecked = false;

	/**
	 * Each new dialog dismisses the one held here before replacing it, so dialogs do not stack
	 * across resumes.
	 */
	private AlertDialog permissionDialog = null;

	/**
	 * Grant results come back in this order, so onRequestPermissionsResult's first two results
	 * belong to INTERNET and ACCESS_NETWORK_STATE.
	 */
	public final String[] requiredPermissions = new String[] {
		Manifest.permission.INTERNET,

		Manifest.permission.ACCESS_NETWORK_STATE,

		Manifest.permission.GET_ACCOUNTS,

		Manifest.permission.READ_CONTACTS,
		Manifest.permission.WRITE_CONTACTS,

		Manifest.permission.READ_EXTERNAL_STORAGE,

		Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		if(!isPassiveChecked){
			// If the stored value is null, String.valueOf turns it into the text "null", which
			// counts as not agreed.
			if("Y".equals(String.valueOf(loadString("agree")))){
				checkPermissions();
			} else {
				if(permissionDialog != null) {
					permissionDialog.dismiss();
					permissionDialog = null;
				}
				// Buttons in order: no closes the activity, the middle one opens the privacy
				// policy, and yes records consent. The dialog cannot be cancelled, so one of them
				// must be chosen.
				permissionDialog = this.confirm(R.string.popup_msg_agree_msg, R.string.btn_name_no, R.string.menu_privacy_policy, R.string.btn_name_yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PermissionActivity.this.finish();
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								String lang = getResources().getConfiguration().locale.getLanguage();
								String urlStr = "http://privacy.example/2?id=" + getPackageName();
								String krUrlStr = "http://privacy.example/1?id=" + getPackageName();

								// A Korean locale gets a separate policy page; every other
								// language uses the default one.
								if("ko".equalsIgnoreCase(lang)) {
									urlStr = krUrlStr;
								}
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));

								PermissionActivity.this.startActivity(i);

							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PermissionActivity.this.saveString("agree", "Y");
							// The outcome arrives in onRequestPermissionsResult with
							// REQUEST_PERMISSIONS.
							ActivityCompat.requestPermissions(PermissionActivity.this, requiredPermissions, REQUEST_PERMISSIONS);
						}
					}
					);

				permissionDialog.setTitle(R.string.popup_msg_agree_tit);
			}
		}

		super.onResume();
	}

	public void checkPermissions() {
		checkPermissions(requiredPermissions);
	}

	public void checkPermissions(final String[] permissions) {
		// The Handler is bound to the calling thread's looper, the main thread when called from
		// onResume; the 250 ms delay postpones the check.
		Handler delayInit = new Handler();
		delayInit.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// With isShow true, hasPermissions itself requests permissions or shows the
					// settings dialog, so its result only ends run early.
					if(!hasPermissions(permissions, true)){
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 250);
	}

	public boolean hasPermissions() {
		return hasPermissions(requiredPermissions, false);
	}

	/**
	 * Below API 23 (LOLLIPOP_MR1 is 22) no runtime grant is needed and the method returns true.
	 * Otherwise it stops at the first missing permission and returns false, taking at most one
	 * action per call. A SYSTEM_ALERT_WINDOW or WRITE_SETTINGS entry ends the loop at once with
	 * its own Settings check.
	 */
	public boolean hasPermissions(final String[] permissions, boolean isShow) {
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			for (String permission : permissions) {

				if (Manifest.permission.SYSTEM_ALERT_WINDOW == permission) {
					return Settings.canDrawOverlays(this);
				} else if (Manifest.permission.WRITE_SETTINGS == permission) {
					return Settings.System.canWrite(this);
				}

				// Both the platform check and the compat check must report granted for the entry
				// to pass.
				if (!((PackageManager.PERMISSION_GRANTED == checkSelfPermission(permission))
						&& (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, permission)))) {

					// A rationale flag means the user refused before, so the user is sent towards
					// settings instead, unless a dialog is already showing. Otherwise the whole
					// list is requested again, not just the missing entry.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
						if(isShow) {
							if (permissionDialog == null || !permissionDialog.isShowing()) {
								goSettings(null, true);
							}
						}
					} else {
						if(isShow) {
							ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
						}
					}

					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSIONS) {
			// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
			// results are granted. For example, -1 or -2 re-runs the check. An empty result array
			// also re-checks.
			if (grantResults.length <= 0 || grantResults[0] + grantResults[1] != PackageManager.PERMISSION_GRANTED) {
				if(!isPassiveChecked) {
					checkPermissions();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from either settings screen re-checks only in passive mode; in active mode
		// onResume re-checks instead.
		if ((requestCode == REQUEST_PERMISSIONS || requestCode == REQUEST_APP_SETTINGS)
			&& isPassiveChecked) {
			checkPermissions();
		}
	}

	/**
	 * With isShow true, an exit/move dialog comes first; otherwise settings open directly.
	 * hasPermissions passes null, which leads to the app details page.
	 */
	private void goSettings(final String permission, boolean isShow){
		if(isShow) {
			if(permissionDialog != null) {
				permissionDialog.dismiss();
				permissionDialog = null;
			}

			permissionDialog = this.confirm(R.string.popup_msg_permission, R.string.btn_name_exit, R.string.btn_name_move,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PermissionActivity.this.finish();
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goSettings(permission);
					}
				}
			);
		} else {
			goSettings(permission);
		}
	}

	private void goSettings(final String permission) {
		try {
			// The app details page is the default; overlay and write-settings permissions have
			// their own screens.
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
			if(Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
				intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
			} else if(Manifest.permission.WRITE_SETTINGS.equals(permission)) {
				intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			startActivityForResult(intent, REQUEST_PERMISSIONS);

		} catch (ActivityNotFoundException e) {
			e.printStackTrace();

			// If the details screen cannot be opened, the general app list is used, with its own
			// request code.
			Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivityForResult(intent, REQUEST_APP_SETTINGS);
		}
	}

	/**
	 * Builds a non-cancellable two-button dialog and shows it before returning, so callers can
	 * still change it, as onResume does with the title.
	 */
	public AlertDialog confirm(int msg, int nResID, int pResID, DialogInterface.OnClickListener nD, DialogInterface.OnClickListener pD) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.popup_title_noti);
		builder.setMessage(msg);
		builder.setNegativeButton(nResID, nD);
		builder.setPositiveButton(pResID, pD);
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		if (dialog != null) {
			dialog.show();
		}

		return dialog;
	}

	/**
	 * Three-button variant; the middle listener is attached to the neutral button.
	 */
	public AlertDialog confirm(int msg, int nResID, int bResID, int pResID, DialogInterface.OnClickListener nD, DialogInterface.OnClickListener bD, DialogInterface.OnClickListener pD) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.popup_title_noti);
		builder.setMessage(msg);
		builder.setNegativeButton(nResID, nD);
		builder.setNeutralButton(bResID, bD);
		builder.setPositiveButton(pResID, pD);
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		if (dialog != null) {
			dialog.show();
		}

		return dialog;
	}
}
