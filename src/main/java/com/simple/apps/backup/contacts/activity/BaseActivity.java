/*
 * Shared base for the app's activities that adds ad display, a double back press to exit, prompts
 * backed by shared preferences, a network check and string preference helpers. Most ad and exit
 * behaviour runs only when the instance is a MainActivity. There, onCreate connects and shows a
 * full-screen ad, onResume avoids showing it again right after, onKeyDown needs two back presses
 * within a second, and onDestroy resets the ad state. goNoti and goDownload show non-cancelable
 * dialogs whose buttons store the user's choice, so later calls can skip the prompt.
 */
package com.simple.apps.backup.contacts.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.simple.apps.backup.contacts.R;
import com.simple.apps.backup.contacts.util.AdmobUtil;
import com.simple.apps.backup.contacts.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends CommonActivity {

    public String savePath = null;

    /**
     * Set by the first back press and cleared by exitHandler one second later; a second press
     * while it is true finishes the activity.
     */
    public boolean isExit;

    public Handler exitHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                isExit = false;
            }
        }
    };

    /**
     * True from the full ad shown in onCreate until the next onResume, so that onResume does not
     * show a full ad again straight away.
     */
    private boolean isAdmobShow = false;

    public SharedPreferences prefs = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default shared preferences: the file that goNoti and goDownload open by its name.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (this instanceof MainActivity) {

            // The ad connection, the full ad and its flag happen only when AdmobUtil.hasAdver
            // reports false.
            if (!AdmobUtil.hasAdver(getApplicationContext())) {
                AdmobUtil.connect(this, new AdmobUtil.ConnectListener() {
                    @Override
                    public void onFinish(String translateUrl) {
                        // A non-empty result starting with http goes to goNoti. agree becomes true
                        // when goNoti returns false (Korean UI language or notices turned off) or
                        // when the result is not a link.
                        if (translateUrl != null && !"".equals(translateUrl)) {
                            boolean agree = false;
                            if (translateUrl.startsWith("http")) {
                                agree = !goNoti(R.string.popup_msg_translate, translateUrl);
                            } else {
                                agree = true;
                            }

                            if (agree && "Y".equals(loadString("agree"))) {
                                // the stored agreement is read but not acted on
                            }
                        }
                    }
                });
                AdmobUtil.showFullAdver(this);
                isAdmobShow = true;
            }
        }
    }

    @Override
    public void onResume() {
        // makeAdver runs on every resume; a full ad is shown only if onCreate did not just show
        // one and AdmobUtil.isFullAdLoading is set.
        AdmobUtil.makeAdver(this);
        if (isAdmobShow) {
            isAdmobShow = false;
        } else {
            if (AdmobUtil.isFullAdLoading) {
                AdmobUtil.showFullAdver(this, true);
            }
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (this instanceof MainActivity) {

            // The first press shows a toast, sets the flag and queues message 0 to clear it after
            // 1000 ms, returning false without the default back handling so the activity stays. A
            // second press within that second calls finish and then falls through to the default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!isExit) {
                    String msg = getResources().getString(R.string.toast_msg_exit);
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    isExit = true;
                    exitHandler.sendEmptyMessageDelayed(0, 1000);
                    return false;
                } else {
                    finish();
                }
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (this instanceof MainActivity) {
            // Resets the static full-ad state, which outlives this activity, before releasing
            // AdmobUtil's resources.
            AdmobUtil.isFullAdLoading = false;
            AdmobUtil.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Returns whether notices were enabled at the call, not what the user picks. It returns false
     * for a Korean UI language (no dialog) or after the user chose never. Otherwise it returns
     * true, even when the activity is finishing and no dialog appears.
     */
    protected boolean goNoti(int msgId, final String translateUrl) {
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        String lang = config.locale.getLanguage();

        if (lang.equals(Locale.KOREAN.getLanguage())) return false;

        final SharedPreferences mPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        boolean notiEnabled = mPrefs.getBoolean("noti", true);

        if (notiEnabled) {

            if (isFinishing()) return notiEnabled;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.popup_title_noti);

            builder.setMessage(msgId);

            builder.setCancelable(false);
            // Never stores noti=false, so every later call returns false without a dialog.
            builder.setNegativeButton(R.string.btn_name_never, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putBoolean("noti", false);
                    editor.commit();
                }
            });
            builder.setPositiveButton(R.string.btn_name_yes, new AlertDialog.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // Opens translateUrl with whichever app handles ACTION_VIEW for it.
                    Uri uri = Uri.parse(translateUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            builder.show();
        }

        return notiEnabled;
    }

    /**
     * Prompts to install another app at most once a day, and not at all when that package is
     * already installed.
     */
    protected void goDownload() {
        PackageManager manager = getPackageManager();
        List<ApplicationInfo> appInfos = manager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo info : appInfos) {
            if (info.packageName.equals("com.simple.apps.sms")) {
                return;
            }
        }
        final SharedPreferences mPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        String currentDate = mPrefs.getString("download", "");

        Date date = new Date();
        // The stamp is an eight-digit year-month-day string; matching the stored one skips the
        // prompt after either button was pressed the same day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        final String today = dateFormat.format(date);

        if (currentDate.equals(today)) return;

        if (isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.popup_title_noti);

        builder.setMessage(String.format(getResources().getString(R.string.popup_msg_download), getResources().getString(R.string.new_app_name)));

        // Not cancelable, so the dialog closes only through a button, and both buttons record
        // today's stamp.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.btn_name_later, new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("download", today);
                editor.commit();
            }
        });
        builder.setPositiveButton(R.string.btn_name_yes, new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                CommonUtil.goMarket(BaseActivity.this, "com.simple.apps.sms");

                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("download", today);
                editor.commit();
            }
        });
        builder.show();

    }

    /**
     * 인터넷 연결 상태를 확인한다.
     *
     * @param context
     * @return boolean
     */
    public static boolean isConnectedNetwork(Context context) {
        // Treats a missing ConnectivityManager or any exception as connected. Otherwise it returns
        // true only for a Wi-Fi, WiMAX, mobile or mobile DUN network that is available, connected
        // or connecting, and in state CONNECTED.
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (mConnectivityManager == null) {
                return true;
            }


            // From Android M the active network is tested first; if it does not match, or on older
            // versions, every network from getAllNetworkInfo gets the same test.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    int netType = networkInfo.getType();
                    if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_WIMAX || netType == ConnectivityManager.TYPE_MOBILE
                            || netType == ConnectivityManager.TYPE_MOBILE_DUN) {
                        if (networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
                            if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
                                return true;
                        }
                    }
                }
            }

            NetworkInfo[] netInfoArrays = mConnectivityManager.getAllNetworkInfo();
            if (netInfoArrays != null) {
                for (int i = 0; i < netInfoArrays.length; i++) {
                    int netType = netInfoArrays[i].getType();
                    if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_WIMAX || netType == ConnectivityManager.TYPE_MOBILE
                            || netType == ConnectivityManager.TYPE_MOBILE_DUN) {
                        if (netInfoArrays[i].isAvailable() && netInfoArrays[i].isConnectedOrConnecting()) {
                            if (netInfoArrays[i].getState() == NetworkInfo.State.CONNECTED)
                                return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        return false;

    }

    protected void goMoreApps() {
        // Play Store 외부 링크로 이동
        Intent intent = null;
        try {
            // With no app able to open the link, startActivity throws ActivityNotFoundException,
            // which is only logged.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:ExampleStudio"));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Loads the default preferences lazily in case this runs before onCreate set prefs; returns
     * null for a missing key.
     */
    public String loadString(String key) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        return prefs.getString(key, null);
    }

    public void saveString(String key, String value) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // Uses the same lazily loaded preferences as loadString; commit writes synchronously
        // before returning.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
