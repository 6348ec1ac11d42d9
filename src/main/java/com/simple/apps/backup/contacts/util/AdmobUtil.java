/*
 * Shows Google Mobile Ads banner and interstitial ads for the app's activities, and fetches a
 * remote JSON list that can prompt the user to update or to install another app. A single banner
 * AdView lives in a static field shared by all activities: makeAdver creates it or moves it into
 * the current activity's admob_bottom container, and onResume, onPause and onDestroy pass
 * lifecycle calls on to it. hasAdver is the gate that the ad paths check first. It reads a
 * dev-mode flag and a yyyyMMdd day stored in shared preferences; that day is written by the
 * listener from getAdverListener after the user leaves the app through an ad and closes it.
 * showFullAdver limits interstitials to one per hour through the "lastTime" key and sends
 * PROCESS_START and PROCESS_END to the activity's handler around a request. connect does its
 * network work on a background thread, posts any dialog to the UI thread, and then reports
 * translateUrl to its callback on the UI thread.
 */
package com.simple.apps.backup.contacts.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.simple.apps.backup.contacts.MyApplication;
import com.simple.apps.backup.contacts.R;
import com.simple.apps.backup.contacts.activity.BaseActivity;
import com.simple.apps.backup.contacts.activity.CommonActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static, and state lives in static fields and in the shared preferences file
 * named after the package plus "_preferences". Calls from different activities therefore see the
 * same banner, ids and flags.
 */
public class AdmobUtil {

    /**
     * ADMOB_ID1 is the interstitial unit id used by showAdmob, and ADMOB_ID2 is the banner unit id
     * used by initAdmob.
     */
    public static String ADMOB_ID1;
    public static String ADMOB_ID2;
    /**
     * Source of the JSON that connect parses into AdmobList; if the download or the parse fails,
     * connect uses the string stored under "update_json" instead.
     */
    public static String ADMOB_URL = "https://updates.example/update.html";
    public static String DEV_ADMOB_ID1 = "ca-app-pub-0000000000000000/0000000001";
    public static String DEV_ADMOB_ID2 = "ca-app-pub-0000000000000000/0000000002";
    /**
     * Preference key that only setDevMode sets to true; while it is true, hasAdver never
     * suppresses ads and onAdClosed never records a suppression day.
     */
    public static String KEY_DEV_MODE = "DEV_MODE";
    /**
     * The one banner shared by all activities. It is null before the first makeAdver, after a load
     * failure and after onDestroy, and the next makeAdver creates a new one.
     */
    public static AdView admobView;

    /**
     * Set true before an interstitial request in showFullAdver. After a load or a failure it
     * becomes the negation of the app's foreground state, so it stays true if the app went to the
     * background meanwhile.
     */
    public static boolean isFullAdLoading;

    static {

        // Both ids start as the dev ids, and hasAdver and showFullAdver only ever reassign them to
        // these same values.
        ADMOB_ID1 = DEV_ADMOB_ID1;
        ADMOB_ID2 = DEV_ADMOB_ID2;
    }

    /**
     * Builds a new InterstitialAd on each call, and its listener shows the ad as soon as it loads.
     * When hasAdver reports suppression, nothing is requested, so neither listener callback ever
     * fires. NoClassDefFoundError is caught so a missing ads library at runtime only logs the
     * error.
     */
    public static void showAdmob(Activity act, final OnAdLoadedListener listener){
        if(hasAdver(act)) return;
        try{
            InterstitialAd interstitialAds = new InterstitialAd(act);
            interstitialAds.setAdUnitId(ADMOB_ID1);
            interstitialAds.setAdListener(AdmobUtil.getAdverListener(act, listener, interstitialAds));
            interstitialAds.loadAd(new AdRequest.Builder().build());
        }catch(NoClassDefFoundError e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when ads are suppressed today. Otherwise it returns a SMART_BANNER view whose
     * load has already started but which is not attached anywhere; the caller must add it to a
     * layout.
     */
    public static AdView initAdmob(final Activity act, final OnAdLoadedListener listener){
        if(hasAdver(act)) return null;

        AdView adView = new AdView(act);
        adView.setAdUnitId(ADMOB_ID2);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(AdmobUtil.getAdverListener(act, listener));
        adView.loadAd(new AdRequest.Builder()
                .build());
        return adView;
    }

    /**
     * Resumes any existing banner, then puts the shared banner into this activity's admob_bottom
     * container. If the activity has no such container, nothing happens.
     */
    public static void makeAdver(final Activity act){
        onResume();

        try{
            final LinearLayout admob = act.findViewById(R.id.admob_bottom);
            if(admob != null){
                if(AdmobUtil.admobView == null){
                    // When ads are suppressed, initAdmob returns null, so the field stays null and
                    // nothing is added below.
                    AdmobUtil.admobView = AdmobUtil.initAdmob(act, new OnAdLoadedListener() {

                        @Override
                        public void OnAdLoaded() {
                            // The container becomes visible only once an ad has loaded, so an
                            // empty slot never shows.
                            admob.setVisibility(View.VISIBLE);
                            act.onWindowFocusChanged(true);
                        }

                        @Override
                        public void OnAdFailed() {
                            // A failed banner is destroyed and the field cleared, so the next
                            // makeAdver builds a fresh one instead of reusing the failed view.
                            if(AdmobUtil.admobView != null){
                                AdmobUtil.admobView.destroy();
                                AdmobUtil.admobView = null;
                            }
                        }

                    });
                }
                else if(AdmobUtil.admobView != null && AdmobUtil.admobView.getParent() != null){
                    // A banner that already exists is attached to another container, such as one
                    // in a previous activity. It must be detached first because a View can have
                    // only one parent, and addView would throw otherwise. The container is shown
                    // at once, without waiting for a load callback.
                    admob.setVisibility(View.VISIBLE);
                    ((ViewGroup)AdmobUtil.admobView.getParent()).removeView(AdmobUtil.admobView);
                }
                if(AdmobUtil.admobView != null){
                    admob.addView(AdmobUtil.admobView);
                }
            }
        }catch(Exception e){
            // Failures while finding or attaching the view are only logged, so the activity keeps
            // running without a banner.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no banner exists; the same holds for onPause and onDestroy.
     */
    public static void onResume(){
        if(AdmobUtil.admobView != null){
            AdmobUtil.admobView.resume();
        }
    }

    public static void onPause(){
        if(AdmobUtil.admobView != null){
            AdmobUtil.admobView.pause();
        }
    }

    /**
     * Hides and empties the banner's current container, then destroys the banner. Exceptions
     * during teardown are ignored, and the field is cleared in every case so a later makeAdver
     * starts over. hasAdver also calls this, so checking the gate on a suppressed day removes a
     * live banner.
     */
    public static void onDestroy(){
        if(AdmobUtil.admobView != null){
            try{
                if(admobView.getParent() != null){
                    ((ViewGroup)AdmobUtil.admobView.getParent()).setVisibility(View.GONE);
                    ((ViewGroup)AdmobUtil.admobView.getParent()).removeView(AdmobUtil.admobView);
                }
                AdmobUtil.admobView.destroy();
            }catch(Exception e){
            }
            AdmobUtil.admobView = null;
        }
    }

    /**
     * Returns true when ads must not be shown. In dev mode it returns false and resets the ids.
     * Otherwise today's date is formatted as yyyyMMdd and parsed to a long, so days compare as
     * eight-digit numbers. If that equals the stored "receivedDate", the banner is torn down and
     * true is returned. The default of 0 never matches, so ads show until onAdClosed records a
     * day.
     */
    public static boolean hasAdver(Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        if(prefs.getBoolean(KEY_DEV_MODE, false)){
            ADMOB_ID1 = DEV_ADMOB_ID1;
            ADMOB_ID2 = DEV_ADMOB_ID2;
            return false;
        }
        else{
            final Date date = new Date();
            long dateLong = Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date));
            if(prefs.getLong("receivedDate", 0) == dateLong){
                onDestroy();
                return true;
            }
        }
        return false;
    }

    /**
     * Banner form: with no interstitial, a load only notifies the listener.
     */
    public static AdListener getAdverListener(final Context appContext, final OnAdLoadedListener listener){
        return getAdverListener(appContext, listener, null);
    }

    /**
     * Each call returns a new listener, so hasLeftApplication tracks a single ad. appContext is
     * stored in preferences writes and is cast to Activity in onAdClosed; the callers in this
     * class pass an Activity.
     */
    public static AdListener getAdverListener(final Context appContext, final OnAdLoadedListener listener, final InterstitialAd interstitialAds){
        return new AdListener(){
            private boolean hasLeftApplication;

            @Override
            public void onAdLoaded() {
                Log.i("TAG", "onAdLoaded");
                if(interstitialAds == null){
                    if(listener != null) listener.OnAdLoaded();
                }
                else{
                    // The listener is notified before the interstitial is shown, and show is
                    // skipped unless the ad reports itself loaded.
                    if(listener != null) listener.OnAdLoaded();
                    if(interstitialAds.isLoaded()){
                        interstitialAds.show();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int error) {
                Log.i("TAG", "onAdFailedToLoad");
                // The error code is ignored; the listener only learns that the load failed.
                if(listener != null) listener.OnAdFailed();
            }

            @Override
            public void onAdOpened() {
                Log.i("TAG", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("TAG", "onAdLeftApplication");
                long millis = System.currentTimeMillis();
                SharedPreferences prefs = appContext.getSharedPreferences(appContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();

                // Records when the user left the app through the ad. commit writes synchronously
                // so onAdClosed can read the value right away.
                edit.putLong("receivedTime", millis);
                edit.commit();
                hasLeftApplication = true;
            }

            @Override
            public void onAdClosed() {
                Log.i("TAG", "onAdClosed");
                // Closing an ad without having left the app through it never suppresses ads.
                if(!hasLeftApplication) return;

                SharedPreferences prefs = appContext.getSharedPreferences(appContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);

                if(prefs.getBoolean(KEY_DEV_MODE, false)) return;

                long millis = System.currentTimeMillis();
                // A missing "receivedTime" defaults to now, which fails the five-second test
                // below.
                long receivedTime = prefs.getLong("receivedTime", millis);
                // The user must have stayed away more than 5000 ms. For example, leaving at time t
                // and closing at t+3000 changes nothing, while closing at t+8000 records today.
                if(receivedTime < millis - 5000){
                    final Date date = new Date();
                    String dateStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date);
                    SharedPreferences.Editor edit = prefs.edit();

                    edit.putLong("receivedTime", millis);
                    // Storing today's yyyyMMdd makes hasAdver return true for the rest of this
                    // calendar day.
                    edit.putLong("receivedDate", Long.parseLong(dateStr));

                    edit.commit();

                    // Containers hidden at once on a suppression; admob_bottom is the only one.
                    int[] views = {R.id.admob_bottom};

                    for(int i = 0, l = views.length; i < l; i++){
                        LinearLayout admob = ((Activity) appContext).findViewById(views[i]);
                        if(admob != null){
                            admob.setVisibility(View.GONE);
                        }
                    }
                    // Removes and destroys the shared banner right away rather than waiting for
                    // the next hasAdver check.
                    AdmobUtil.onDestroy();
                }
            }

        };
    }


    /**
     * Uses the hourly limit without forcing a show.
     */
    public static void showFullAdver(CommonActivity activity){
        showFullAdver(activity, false);
    }

    /**
     * Outside dev mode, the very first call only stores "lastTime" and shows nothing. Later calls
     * request an interstitial when isShow is true or the last one is older than 3600000 ms. For
     * example, 30 minutes after lastTime nothing happens unless isShow is set, while 61 minutes
     * after it a request is made. Dev mode skips the limit entirely.
     */
    public static void showFullAdver(final CommonActivity activity, boolean isShow){
        final SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        final Date date = new Date();
        final String dateStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date);

        boolean isDevMode = prefs.getBoolean(AdmobUtil.KEY_DEV_MODE, false);

        if(isDevMode){
            ADMOB_ID1 = DEV_ADMOB_ID1;
            ADMOB_ID2 = DEV_ADMOB_ID2;
        }

        if(!isDevMode){
            // Captured before the request and written as "lastTime" only after a successful load.
            // The hour therefore counts from the request, and a failed load leaves the old time,
            // so the next call tries again.
            final long dateMil = System.currentTimeMillis();

            long oldTime = prefs.getLong("lastTime", 0L);
            if(oldTime == 0){
                SharedPreferences.Editor edit = prefs.edit();
                edit.putLong("lastTime", dateMil);
                edit.commit();
            }
            else if(isShow || oldTime < dateMil - 3600000){
                // PROCESS_START and the loading flag are only set when ads are allowed.
                // showAdmob repeats the same check and returns without loading in that case.
                if(!AdmobUtil.hasAdver(activity)){
                    activity.isFullAds = true;
                    activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler,
                            CommonActivity.PROCESS_START), 100);
                    AdmobUtil.isFullAdLoading = true;
                }
                AdmobUtil.showAdmob(activity, new AdmobUtil.OnAdLoadedListener() {
                    @Override
                    public void OnAdLoaded() {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putLong("lastTime", dateMil);
                        edit.commit();
                        activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler,
                                CommonActivity.PROCESS_END), 100);
                        // If the application is not a MyApplication, or the query throws,
                        // isForeground stays false and isFullAdLoading remains true.
                        boolean isForeground = false;
                        try{
                            if(activity.getApplication() instanceof MyApplication){
                                isForeground = ((MyApplication)activity.getApplication()).isForeground();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        AdmobUtil.isFullAdLoading = !isForeground;
                    }
                    @Override
                    public void OnAdFailed() {
                        // A failure also sends PROCESS_END, so every PROCESS_START sent above gets
                        // a matching end.
                        activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler,
                                CommonActivity.PROCESS_END), 100);
                        boolean isForeground = false;
                        try{
                            if(activity.getApplication() instanceof MyApplication){
                                isForeground = ((MyApplication)activity.getApplication()).isForeground();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        AdmobUtil.isFullAdLoading = !isForeground;
                    }
                });
            }
        }
        else{
            // Dev mode: requests an interstitial on every call, with no first-call skip and no
            // hourly check.
            if(!AdmobUtil.hasAdver(activity)){
                activity.isFullAds = true;
                activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler,
                        CommonActivity.PROCESS_START), 100);
                AdmobUtil.isFullAdLoading = true;
            }
            AdmobUtil.showAdmob(activity, new AdmobUtil.OnAdLoadedListener() {
                @Override
                public void OnAdLoaded() {
                    SharedPreferences.Editor edit = prefs.edit();
                    // A dev-mode success records the day under "date" and leaves "lastTime"
                    // untouched, so the hourly state is unchanged.
                    edit.putString("date", dateStr);
                    edit.commit();
                    activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler,
                            CommonActivity.PROCESS_END), 100);
                    boolean isForeground = false;
                    try{
                        if(activity.getApplication() instanceof MyApplication){
                            isForeground = ((MyApplication)activity.getApplication()).isForeground();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    AdmobUtil.isFullAdLoading = !isForeground;
                }
                @Override
                public void OnAdFailed() {
                    activity.m_CommonHandler.sendMessageDelayed(Message.obtain(activity.m_CommonHandler,
                            CommonActivity.PROCESS_END), 100);
                    boolean isForeground = false;
                    try{
                        if(activity.getApplication() instanceof MyApplication){
                            isForeground = ((MyApplication)activity.getApplication()).isForeground();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    AdmobUtil.isFullAdLoading = !isForeground;
                }
            });
        }
    }

    /**
     * Turns dev mode on only when pass equals the constant exactly; any other value, including
     * null, does nothing.
     */
    public static void setDevMode(Context context, String pass){
        if(!"12345678910".equals(pass)) return;
        SharedPreferences.Editor edit = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
        edit.putBoolean(AdmobUtil.KEY_DEV_MODE, true);
        edit.commit();
    }

    /**
     * Callback for one load request: OnAdLoaded when an ad loads, OnAdFailed when loading fails.
     */
    public interface OnAdLoadedListener {
        public void OnAdLoaded();
        public void OnAdFailed();
    }

    /**
     * Receives the translate URL left by connect, or null.
     */
    public interface ConnectListener{
        public void onFinish(String url);
    }

    /**
     * Downloads and parses the list on a new thread and handles only the first entry whose package
     * name matches this app. Dialog work is posted to the UI thread, and onFinish is posted after
     * it from the finally block, even when an exception was thrown.
     */
    public static void connect(final BaseActivity activity, final ConnectListener connectListener){
        new Thread(new Runnable() {
            // Written by the posted UI runnable and read by the onFinish runnable. That runnable
            // is queued after the dialog runnable on the UI thread, so it sees the value set
            // there. The value is cleared to null when either dialog branch runs to its end; early
            // returns leave the entry's value in place.
            private String translateUrl = null;
            @Override
            public void run() {
                try {
                    String updateString = null;
                    AdmobList admobList = null;
                    // Any download or parse error is only logged and leaves admobList null, which
                    // triggers the fallback below.
                    try {
                        updateString = CommonUtil.downloadUrl(ADMOB_URL);
                        admobList = new Gson().fromJson(updateString, AdmobList.class);
                    }
                    catch(Exception preE) {
                        preE.printStackTrace();
                    }
                    if(admobList == null) {
                        // Falls back to the JSON string returned by the activity's loadString for
                        // "update_json".
                        updateString = activity.loadString("update_json");
                        admobList = new Gson().fromJson(updateString, AdmobList.class);
                    }

                    // The break after posting means at most one matching entry is handled.
                    for(final AdmobList.Data data : admobList.getDataList()) {
                        LogUtil.e("AdmobUtils", data.toString());
                        if(activity.getPackageName().equals(data.getPackageName())) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    final String moveingApp = data.getMoveingName();
                                    String version = data.getVersionCode();
                                    final String code = data.getDownloadPkg();
                                    final String download_version = data.getDownloadApi();
                                    DialogInterface.OnClickListener listener = null;
                                    translateUrl = data.getTranslateUrl();
                                    // An entry with an empty versionCode triggers no prompt at
                                    // all.
                                    if(version != null && !"".equals(version)) {
                                        try {
                                            final SharedPreferences mPrefs = activity.getSharedPreferences(activity.getPackageName()
                                                                                                                   + "_preferences",
                                                                                                           Context.MODE_PRIVATE);
                                            String pre_download_date = mPrefs.getString("download", "");
                                            final Date date = new Date();
                                            final String update_date = new SimpleDateFormat("yyyyMMdd",
                                                                                            Locale.getDefault()).format(date);
                                            // isForce is true when moveingName is non-empty. A
                                            // forced entry prompts whatever the versions are and
                                            // ignores the once-a-day "download" marker. Otherwise
                                            // a prompt needs the installed versionCode below the
                                            // listed one: installed 12 and listed 15 prompts,
                                            // while installed 12 and listed 12 falls through to
                                            // the recommendation branch.
                                            boolean isForce = moveingApp != null && !"".equals(moveingApp);
                                            int currentVersion = CommonUtil.getVersionCode(activity);
                                            // A non-numeric version throws NumberFormatException,
                                            // which the catch below logs, so no dialog appears.
                                            int latestVersion = Integer.parseInt(version.trim());
                                            if(isForce || currentVersion < latestVersion) {
                                                // Choosing OK on a non-forced prompt stores today's
                                                // date, so the update prompt is not shown again that
                                                // day. Cancel stores nothing.
                                                if(!isForce && pre_download_date.equals(update_date)) return;
                                                final boolean isFinalForce = isForce;
                                                listener = new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        String marketPackage
                                                                = activity.getPackageName();
                                                        if(isFinalForce) {
                                                            // A forced prompt opens the store page of the
                                                            // moveingName package and finishes the activity
                                                            // instead of recording a date.
                                                            marketPackage = moveingApp;
                                                        }
                                                        CommonUtil.goMarket(activity, marketPackage);
                                                        if(isFinalForce) {
                                                            activity.finish();
                                                        }
                                                        else {
                                                            SharedPreferences.Editor edit = mPrefs.edit();
                                                            edit.putString("download", update_date);
                                                            edit.commit();
                                                        }
                                                    }
                                                };
                                                // 강제 이동 또는 업데이트 안내
                                                if(activity.isFinishing()) return;

                                                // The update dialog is shown only when the stored
                                                // "agree" value is "Y".
                                                if("Y".equals(activity.loadString("agree"))) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                    builder.setTitle(R.string.popup_title_noti);
                                                    builder.setMessage(R.string.popup_msg_update);
                                                    builder.setCancelable(false);
                                                    builder.setPositiveButton(R.string.btn_name_ok, listener);
                                                    // On a forced prompt, Cancel runs the same listener
                                                    // as OK, so both buttons leave for the store and
                                                    // finish the activity. On a non-forced prompt,
                                                    // Cancel just closes the dialog.
                                                    builder.setNegativeButton(R.string.btn_name_cancel,
                                                                              isForce ? listener : null);
                                                    AlertDialog alert = builder.create();
                                                    if(alert != null) {
                                                        if(!activity.isFinishing()) alert.show();
                                                    }
                                                }
                                                translateUrl = null;
                                            }
                                            else if(code != null && !"".equals(code)) {
                                                // The recommendation is skipped when the device API
                                                // level is below downloadApi. For example, a
                                                // downloadApi of "26" on API 24 returns here.
                                                if(download_version != null && !""
                                                        .equals(download_version)
                                                        && Build.VERSION.SDK_INT < Integer
                                                        .parseInt(download_version)) return;
                                                PackageManager packageManager = activity
                                                        .getPackageManager();
                                                List<ApplicationInfo> packages = packageManager
                                                        .getInstalledApplications(PackageManager.GET_META_DATA);
                                                // No prompt appears if the recommended package is
                                                // already installed.
                                                for(ApplicationInfo packageInfo : packages) {
                                                    if(packageInfo.packageName.equals(code)) {
                                                        return;
                                                    }
                                                }
                                                // Both buttons of this dialog store today's date, so
                                                // the recommendation appears at most once per day.
                                                if(pre_download_date.equals(update_date)) return;
                                                // 다운로드 패키지가 있는 경우 추천앱 다운로드 안내
                                                if(activity.isFinishing()) return;
                                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                                        activity);
                                                builder.setTitle(R.string.popup_title_noti);
                                                builder.setMessage(R.string.popup_msg_new_app_download);
                                                builder.setCancelable(false);
                                                builder.setPositiveButton(R.string.btn_name_ok,
                                                                          new DialogInterface
                                                                                  .OnClickListener() {
                                                                              @Override
                                                                              public void onClick(
                                                                                      DialogInterface dialog,
                                                                                      int which) {
                                                                                  CommonUtil
                                                                                          .goMarket(
                                                                                                  activity,
                                                                                                  code);
                                                                                  SharedPreferences.Editor edit = mPrefs
                                                                                          .edit();
                                                                                  edit.putString(
                                                                                          "download",
                                                                                          update_date);
                                                                                  edit.commit();
                                                                              }

                                                                          });
                                                builder.setNegativeButton(R.string.btn_name_cancel,
                                                                          new DialogInterface
                                                                                  .OnClickListener() {
                                                                              @Override
                                                                              public void onClick(
                                                                                      DialogInterface dialog,
                                                                                      int which) {
                                                                                  dialog.dismiss();
                                                                                  SharedPreferences.Editor edit = mPrefs
                                                                                          .edit();
                                                                                  edit.putString(
                                                                                          "download",
                                                                                          update_date);
                                                                                  edit.commit();
                                                                              }

                                                                          });
                                                AlertDialog alert = builder.create();
                                                if(alert != null) {
                                                    if(!activity.isFinishing()) alert.show();
                                                }
                                                translateUrl = null;
                                            }
                                        }
                                        catch(Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            // Stops after the first matching entry even though its UI runnable has
                            // not run yet.
                            break;
                        }
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after the dialog runnable on the UI thread, including when the
                    // download, the parse or the list iteration threw.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(connectListener != null) connectListener.onFinish(translateUrl);
                        }
                    });
                }
            }
        }).start();
    }

}
