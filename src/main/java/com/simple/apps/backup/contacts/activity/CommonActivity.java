/*
 * Base activity that routes UI work through one Handler, created in onCreate, which picks an
 * action by message code: toasts, a shared progress dialog, simple alert dialogs, list adapter
 * refreshes, a press-twice-to-exit toast and custom callbacks. SimpleDialog and SimpleProgress
 * only post messages to the Handler they are given, so that Handler must belong to a created
 * CommonActivity. A static list tracks activities between onCreate and onDestroy so that
 * exitAllActivity can finish them all. onResume and onPause watch the lock screen and call empty
 * subclass hooks once the device is unlocked. Execute opens a file with an ACTION_VIEW intent
 * whose MIME type comes from the file extension.
 */
package com.simple.apps.backup.contacts.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.simple.apps.backup.contacts.R;
import com.simple.apps.backup.contacts.util.AdmobUtil;
import com.simple.apps.backup.contacts.util.ViewUnbindHelper;

import java.io.File;
import java.util.ArrayList;

public abstract class CommonActivity extends AppCompatActivity {
    /**
     * Message codes for m_CommonHandler. Each what value selects one case in handleMessage, and
     * obj carries that case's payload: a String, SimpleDialog, SimpleProgress, ArrayAdapter or
     * AsyncHandler.
     */
    public static final int TOAST = 1;
    public static final int PROCESS_START = 2;
    public static final int PROCESS_END = 3;
    public static final int NOTIFY_DATASET_CHANGED = 4;
    public static final int SHOW_SIMPLE_DIALOG = 5;
    public static final int ASYNC_HANDLER = 6;
    public static final int EXIT_TOAST = 7;
    public static final int EXIT_TOAST_CONFIRM = 8;

    /**
     * Holds every activity that has run onCreate and not yet onDestroy. addActivity removes an
     * entry before adding it, so no activity appears twice.
     */
    private static final ArrayList<Activity> activityList = new ArrayList<Activity>();
    public static final int DEFAULT_POSTDELAY_INTERVAL = 300;
    public Handler m_CommonHandler;

    /**
     * Read when the progress dialog is created, to decide whether it is cancelable and whether
     * Back closes it. Any dismissal of that dialog sets it back to false.
     */
    public boolean isFullAds = false;

    protected Toast m_Toast;
    protected Toast m_ExitToast;
    protected Dialog m_ProcessDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it is null before then, and any SimpleDialog or SimpleProgress
        // built earlier would get a null Handler.
        m_CommonHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case SHOW_SIMPLE_DIALOG: {
                        // obj must be a SimpleDialog. If building or showing the dialog fails, for
                        // example while the activity is finishing, the error is printed and
                        // dropped.
                        SimpleDialog dialog = (SimpleDialog)msg.obj;
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CommonActivity.this);
                            builder.setTitle(dialog.getTitle());
                            builder.setMessage(dialog.getMessage());
                            builder.setPositiveButton(dialog.getOkButtonTitle(), dialog.getOkClickListener());
                            builder.setNegativeButton(dialog.getCancelButtonTitle(), dialog.getCancelClickListener());
                            builder.show();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    }
                    case EXIT_TOAST: {
                        // A second request while the confirm message is pending finishes the activity
                        try {
                            // hasMessages sees the EXIT_TOAST_CONFIRM queued by the first request
                            // only until it runs 3000 ms later. Example: requests at 0 ms and 2000
                            // ms finish the activity, while requests at 0 ms and 3500 ms just show
                            // the toast twice.
                            if (hasMessages(EXIT_TOAST_CONFIRM)) {
                                if (m_ExitToast != null) {
                                    m_ExitToast.cancel();
                                    m_ExitToast = null;
                                }
                                finish();
                            } else {
                                m_ExitToast = Toast.makeText(CommonActivity.this, (String) msg.obj, Toast.LENGTH_LONG);
                                m_ExitToast.show();
                                // The message is obtained with this Handler as its target, which
                                // is what lets hasMessages above find it.
                                sendMessageDelayed(Message.obtain(this, EXIT_TOAST_CONFIRM), 3000);
                            }
                        }
                        catch (Exception ex){
                        }
                        break;

                    }
                    case EXIT_TOAST_CONFIRM: {
                        try {
                            // Closing the toast here ends the exit window. m_ExitToast keeps its
                            // reference, and finish cancels it again harmlessly.
                            if (m_ExitToast != null) {
                                m_ExitToast.cancel();
                            }
                        }
                        catch (Exception ex){
                        }
                        break;
                    }
                    case TOAST: {
                        try {
                            // Cancelling the previous toast first makes rapid messages replace
                            // each other on screen instead of queueing up.
                            if(m_Toast != null) {
                                m_Toast.cancel();
                            }
                            m_Toast = Toast.makeText(CommonActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
                            m_Toast.show();
                        }
                        catch (Exception ex){
                        }
                        break;
                    }
                    case PROCESS_START: {
                        // Locks on the Handler itself. PROCESS_START and PROCESS_END share this
                        // lock around m_ProcessDialog.
                        synchronized(this) {
                            try{
                                // Only one progress dialog exists at a time. If it is already up,
                                // any PROCESS_END still waiting in the queue is removed so the
                                // dialog stays open, and the new SimpleProgress is attached to the
                                // existing dialog.
                                if(m_ProcessDialog != null){
                                    removeMessages(PROCESS_END);
                                    onProgressShown(msg.obj);
                                    return;
                                }
                            }catch(Exception ex){
                            }

                            try{
                                m_ProcessDialog = new Dialog(CommonActivity.this);
                                // The dialog has no title, a transparent background and the
                                // progressing layout. The SimpleProgress title, message and
                                // indeterminate values are not applied to it.
                                m_ProcessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                m_ProcessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                m_ProcessDialog.setContentView(R.layout.progressing);

                                m_ProcessDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        // Every key event is consumed because this returns true.
                                        // Back closes the dialog only when isFullAds is set, and
                                        // other keys do nothing.
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            if( isFullAds ){
                                                if( dialog != null ) {
                                                    dialog.dismiss();
                                                }

                                                if(m_ProcessDialog != null){
                                                    m_ProcessDialog.dismiss();
                                                    m_ProcessDialog = null;
                                                }

                                                isFullAds = false;
                                            }
                                        }
                                        return true;
                                    }
                                });

                                m_ProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        isFullAds = false;
                                    }
                                });

                                // Cancelability comes from isFullAds at creation time, not from
                                // SimpleProgress.getCancelable, and its cancel listener is never
                                // attached here.
                                m_ProcessDialog.setCancelable(isFullAds);

                                m_ProcessDialog.show();
                                onProgressShown(msg.obj);
                            }catch(Exception ex){
                            }
                        }
                        break;
                    }
                    case PROCESS_END: {
                        synchronized(this) {
                            try {
                                // Any PROCESS_END closes the one shared dialog, whichever
                                // SimpleProgress sent it. A null dialog means there is nothing to
                                // close.
                                if(m_ProcessDialog != null){
                                    m_ProcessDialog.dismiss();
                                    m_ProcessDialog = null;
                                }
                            }catch(Exception ex){
                            }
                        }
                        break;
                    }
                    case NOTIFY_DATASET_CHANGED: {
                        try {
                            // arg1 is the ListView id and obj is its adapter. The first message
                            // binds the adapter because the list has none yet, and later ones only
                            // refresh it. A missing view or wrong payload type is silently
                            // ignored.
                            ListView listView = findViewById(msg.arg1);
                            ArrayAdapter<?> adapter = (ArrayAdapter<?>) msg.obj;

                            if (listView.getAdapter() == null) {
                                listView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        }catch (Exception e){
                        }
                        break;
                    }
                    case ASYNC_HANDLER:{
                        try {
                            ((AsyncHandler)msg.obj).onHandleMessage(msg);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        };

        // Registers the activity only after the Handler exists. onDestroy removes it again.
        addActivity(this);
    }

    /**
     * A SimpleProgress that posted PROCESS_START gets the shared dialog, and its show listener, if
     * any, is called.
     */
    private void onProgressShown(Object obj) {
        // Payloads other than SimpleProgress are ignored. A SimpleProgress gets the shared dialog,
        // and its show listener, if any, receives that dialog.
        if (obj instanceof SimpleProgress) {
            SimpleProgress progress = (SimpleProgress) obj;
            progress.setDialog(m_ProcessDialog);
            if (progress.getShowListener() != null) {
                progress.getShowListener().onShow(m_ProcessDialog);
            }
        }
    }

    @Override
    public void finish() {
        // Cancels both toasts so neither keeps showing after the activity closes.
        if(m_Toast != null) {
            m_Toast.cancel();
        }

        if(m_ExitToast != null) {
            m_ExitToast.cancel();
        }

        // Forces a collection and logs the free heap size. It has no effect on the finish itself.
        System.gc();
        System.out.println("Runtime.getRuntime().freeMemory() = " + Runtime.getRuntime().freeMemory());

        super.finish();
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
    }

    @Override
    protected void onDestroy() {
        // Taken out of the static list first, so exitAllActivity no longer reaches an activity
        // that is being destroyed.
        removeActivity(this);

        if( findViewById(getRootViewId()) != null ) {
            System.out.println("Detect view for unbind References");
        } else {
            System.out.println("No view for unbind References");
        }
        // Unbinds from the view with getRootViewId. Subclasses whose layout root has another id
        // override that method. The two log lines above only report whether that view exists.
        ViewUnbindHelper.unbindReferences(this, getRootViewId());
        System.gc();
        System.out.println("Runtime.getRuntime().freeMemory() = " + Runtime.getRuntime().freeMemory());
        super.onDestroy();
    }

    /**
     * Default root id, R.id.container. getRootView below always uses that id directly, even when
     * this method is overridden.
     */
    protected int getRootViewId(){
        return R.id.container;
    }

    @Override
    protected void onPause() {
        AdmobUtil.onPause();
        try {
            // The receiver is registered only when onResume found the device locked, and it
            // unregisters itself on unlock, so this call can throw. The exception is ignored.
            unregisterReceiver( userPresentReceiver );
        }catch (Exception ex){
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        // If the lock screen is up, the hooks wait for ACTION_USER_PRESENT. Otherwise
        // onAutoReleaseLockScreen and then onReleaseLockScreen run at once. So onReleaseLockScreen
        // runs on every unlocked resume, and the other two hooks tell the two paths apart.
        if( km.inKeyguardRestrictedInputMode() ) {
            registerReceiver(userPresentReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        } else {
            onAutoReleaseLockScreen();
            onReleaseLockScreen();
        }
    }

    public Handler getCommonHandler(){
        return m_CommonHandler;
    }

    public View getRootView(){
        return findViewById(R.id.container);
    }

    public static void addActivity(Activity activity)
    {
        // Removing before adding moves an existing entry to the end instead of duplicating it.
        activityList.remove(activity);
        activityList.add(activity);
    }

    public static void removeActivity(Activity activity)
    {
        activityList.remove(activity);
    }

    public static void exitAllActivity()
    {
        // finish here does not change the list, since removal happens in each activity's
        // onDestroy.
        for(Activity activity : activityList)
        {
            activity.finish();
        }
    }
    /**
     * Shows a notice with one OK button that only closes it. Back cannot dismiss it because it is
     * not cancelable.
     */
    void alert(int nMessageID)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.popup_title_noti);
        builder.setMessage(nMessageID);
        builder.setNegativeButton(R.string.btn_name_ok, null);
        builder.setCancelable(false);
        AlertDialog alert = builder.create();

        if(alert != null)
        {
            alert.show();
        }
    }

    /**
     * Back cannot dismiss this dialog either, so one of the two buttons must be pressed. A null
     * listener makes that button just close the dialog.
     */
    void confirm(int nMessageID, DialogInterface.OnClickListener cancelClick, DialogInterface.OnClickListener okClick)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.popup_title_noti);
        builder.setMessage(nMessageID);
        builder.setNegativeButton(R.string.btn_name_cancel, cancelClick);
        builder.setPositiveButton(R.string.btn_name_ok, okClick);
        builder.setCancelable(false);
        AlertDialog alert = builder.create();

        if(alert != null)
        {
            alert.show();
        }
    }

    /**
     * Opens the given file with a viewer chosen by its extension.
     * @param f file to open
     */
    public void Execute(final File f) {
        String extension;
        String temp = f.toString();
        // Takes the text after the last dot in the full path. With no dot, lastIndexOf is -1, so
        // "/sdcard/notes" yields the whole path. A dot in a folder name, as in "/a.b/notes",
        // yields "b/notes". Both fall through to the final branch.
        extension = temp.substring(temp.lastIndexOf(".") + 1);
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);
        Uri data = Uri.fromFile(f);

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            data = FileProvider.getUriForFile( getApplicationContext(), "com.simple.apps.backup.contacts.provider", f); // file:// URIs cannot be shared on Nougat and later
            // setFlags replaces all existing flags on the intent and grants the viewer read access
            // to the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The audio, image, video and apk branches do not catch ActivityNotFoundException, so a
        // missing viewer throws to the caller of Execute.
        if ( (extension.equalsIgnoreCase("m4a")) ||
            (extension.equalsIgnoreCase("m4p")) ||
            (extension.equalsIgnoreCase("wma")) ||
            (extension.equalsIgnoreCase("ogg")) ||
            (extension.equalsIgnoreCase("wav")) ||
            (extension.equalsIgnoreCase("flac")) ||
            (extension.equalsIgnoreCase("mp3"))) { intent.setDataAndType(data,"audio/*"); startActivity(intent);
        }
        else if ( (extension.equalsIgnoreCase("jpeg")) ||
                (extension.equalsIgnoreCase("jpg")) ||
                (extension.equalsIgnoreCase("png")) ||
                (extension.equalsIgnoreCase("gif")) ||
                (extension.equalsIgnoreCase("tiff"))) { intent.setDataAndType(data,"image/*"); startActivity(intent);
        }
        else if ((extension.equalsIgnoreCase("m4v"))
                 || (extension.equalsIgnoreCase("flv")) ||
                 (extension.equalsIgnoreCase("wmv")) ||
                 (extension.equalsIgnoreCase("3gp")) ||
                 (extension.equalsIgnoreCase("avi")) ||
                 (extension.equalsIgnoreCase("mpeg")) ||
                 (extension.equalsIgnoreCase("asf")) ||
                 (extension.equalsIgnoreCase("mp4")) ){
            intent.setDataAndType(data,"video/*");
            startActivity(intent);
        }
        else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx") ) {
            intent.setDataAndType(data,"application/vnd.ms-excel");
            try {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Sorry, couldn't find a excel viewer", Toast.LENGTH_SHORT).show();
            }
        }
        else if (extension.equalsIgnoreCase("pdf") ) {
            intent.setDataAndType(data,"application/pdf");
            try {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(this,"Sorry, couldn't find a pdf viewer", Toast.LENGTH_SHORT).show();
            }
        }
        else if (extension.equalsIgnoreCase("apk") ) {
            intent.setDataAndType(data,"application/vnd.android.package-archive");
            startActivity(intent);
        }
        else if (extension.equalsIgnoreCase("html") ) {
            intent.setDataAndType(data,"text/html");

            try {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Sorry, couldn't find a HTML viewer", Toast.LENGTH_SHORT).show();
            }
        }
        else if (extension.equalsIgnoreCase("txt")) {
            intent.setDataAndType(data,"text/plain");
            try {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                // Any text viewer will do; setType alone would drop the file's uri.
                intent.setDataAndType(data,"text/*");
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e2) {
                    Toast.makeText(this, "Sorry, couldn't find a text viewer", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else {

            // Any other extension is offered to viewers as plain text.
            intent.setDataAndType(data,"text/plain");
            try {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Sorry, couldn't find anything to open " + f.getName(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives ACTION_USER_PRESENT after onResume found the screen locked. It unregisters itself
     * first, so the hooks run once per unlock, and a failure in one hook does not stop the next.
     */
    protected final BroadcastReceiver userPresentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if( Intent.ACTION_USER_PRESENT.equals(intent.getAction()) ) {
                try {
                    unregisterReceiver( userPresentReceiver );
                }catch (Exception ex){}

                try {
                    onUserReleaseLockScreen();
                }
                catch (Exception ex){}

                try {
                    onReleaseLockScreen();
                }
                catch (Exception ex){}
            }
        }
    };

    /**
     * Empty hook for subclasses. It runs when a resume finds the device already unlocked.
     */
    protected void onAutoReleaseLockScreen(){

    }

    /**
     * Empty hook for subclasses. It runs when the user unlocks the screen while this activity is
     * resumed.
     */
    protected void onUserReleaseLockScreen(){

    }

    /**
     * Empty hook for subclasses. It runs after either of the two hooks above.
     */
    protected void onReleaseLockScreen(){

    }

    /**
     * Payload for ASYNC_HANDLER. It runs on the Handler's thread with the original Message.
     */
    public interface AsyncHandler{
        void onHandleMessage(Message msg);
    }

    /**
     * Building one is enough to show it: the constructor posts SHOW_SIMPLE_DIALOG to the given
     * Handler, whose activity builds an AlertDialog from these values.
     */
    public static class SimpleDialog{
        private String title;
        private String message;

        private String okButtonTitle;
        private String cancelButtonTitle;

        private DialogInterface.OnClickListener onOkClickListener;
        private DialogInterface.OnClickListener onCancelClickListener;

        public String getTitle(){
            return title;
        }

        public String getMessage(){
            return message;
        }

        public String getOkButtonTitle(){
            return okButtonTitle;
        }

        public String getCancelButtonTitle(){
            return cancelButtonTitle;
        }

        public DialogInterface.OnClickListener getOkClickListener(){
            return onOkClickListener;
        }

        public DialogInterface.OnClickListener getCancelClickListener(){
            return onCancelClickListener;
        }

        public SimpleDialog(Handler commonHandler, String title, String message,
                            String okButtonTitle, String cancelButtonTitle,
                            DialogInterface.OnClickListener onOkClickListener,
                            DialogInterface.OnClickListener onCancelClickListener){
            this.title = title;
            this.message = message;

            this.okButtonTitle = okButtonTitle;
            this.cancelButtonTitle = cancelButtonTitle;

            this.onOkClickListener = onOkClickListener;
            this.onCancelClickListener = onCancelClickListener;

            // Sent last, once every field is set, because the Handler may read them on its own
            // thread as soon as the message is queued.
            commonHandler.sendMessage(Message.obtain(commonHandler, SHOW_SIMPLE_DIALOG, this));
        }
    }

    /**
     * Requests the activity's shared progress dialog through PROCESS_START and PROCESS_END
     * messages. The Handler fills in dialog when it shows or reuses that dialog.
     */
    public static class SimpleProgress{
        private String title;
        private String message;
        private boolean indeterminate;
        private boolean cancelable;

        private DialogInterface.OnCancelListener onCancelListener;
        private DialogInterface.OnShowListener onShowListener;
        private DialogInterface.OnDismissListener onDismissListener;

        private Object userData;
        private Handler handler;
        private Dialog dialog;

        public String getTitle(){
            return title;
        }

        public String getMessage(){
            return message;
        }

        /**
         * Returns the primitive field autoboxed, so the value is never null.
         */
        public Boolean getIndeterminate(){
            return indeterminate;
        }

        public Boolean getCancelable(){
            return cancelable;
        }

        public DialogInterface.OnCancelListener getCancelListener(){
            return onCancelListener;
        }

        public DialogInterface.OnShowListener getShowListener(){
            return onShowListener;
        }

        public DialogInterface.OnDismissListener getDismissListener(){
            return onDismissListener;
        }

        public Object getUserData(){
            return userData;
        }

        public Dialog getDialog(){
            return this.dialog;
        }

        public boolean isShowing(){
            // Stays false until the Handler has processed PROCESS_START and called setDialog, and
            // again once the shared dialog has been closed.
            return (dialog != null && dialog.isShowing());
        }

        public void setTitle(String title){
            this.title = title;
        }

        public void setMessage(String message){
            this.message = message;
        }

        public void setIndeterminate(boolean indeterminate){
            this.indeterminate = indeterminate;
        }

        public void setCancelable(boolean cancelable){
            this.cancelable = cancelable;
        }

        public void setCancelListener(DialogInterface.OnCancelListener onCancelListener){
            this.onCancelListener = onCancelListener;
        }

        public void setDismissListener(DialogInterface.OnDismissListener onDismissListener){
            this.onDismissListener = onDismissListener;
        }

        public void setUserData(Object userData){
            this.userData = userData;
        }

        public void setDialog(Dialog dialog){
            this.dialog = dialog;
        }

        public SimpleProgress(Handler commonHandler, String title, String message,
                              boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener onCancelListener){
            this.handler = commonHandler;
            this.title = title;
            this.message = message;
            this.indeterminate = indeterminate;
            this.cancelable = cancelable;
            this.onCancelListener = onCancelListener;
        }

        /**
         * Same as show with a listener, except the show listener is left as it was.
         */
        @Deprecated
        public void show(){
            handler.sendMessage(Message.obtain(handler, PROCESS_START, this));
        }

        /**
         * Stores the listener before posting, so onProgressShown can call it with the dialog.
         */
        public void show(DialogInterface.OnShowListener onShowListener){
            this.onShowListener = onShowListener;
            handler.sendMessage(Message.obtain(handler, PROCESS_START, this));
        }

        public void hide(){
            // Posts PROCESS_END, which closes the shared dialog even if another SimpleProgress
            // opened it.
            handler.sendMessage(Message.obtain(handler, PROCESS_END, this));
        }
    }
}
