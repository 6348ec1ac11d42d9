/*
 * Shows a file browser in an AlertDialog whose rows come from a FileManager rooted at a given
 * path, or at the external storage directory when none is given. Each click rebuilds the shared
 * fileList and reopens the dialog. "Up" moves to the parent, a directory moves into it, and a file
 * goes to the registered OnFileSelectedListener, which can end browsing by returning true. The
 * adapter holds fileList itself, so the list must be cleared and refilled in place before each
 * reshow. Alert helpers report permission and folder-creation problems and return to the current
 * folder when closed.
 */
package com.simple.apps.backup.contacts.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.simple.apps.backup.contacts.R;
import com.simple.apps.backup.contacts.adapter.FileArrayAdapter;

import java.io.File;
import java.util.ArrayList;

public class ChooseFolder  {

    /**
     * Assigned only by setMediaPath here, and set back to null when a clicked entry can't be read.
     */
    private String	mediaPath;
    /**
     * Row texts in click order. Index 0 is "Up" except at "/", so the click index maps straight
     * into this list.
     */
    private ArrayList<String> 	fileList   = null;
    private FileManager	fileManager = null;
    private FileArrayAdapter 	fileAdapter = null;
    private OnFileSelectedListener	fileSelectedListener = null;
    private boolean 	isExecutable = false;

    /* UI */
    private Activity activity;

    public ChooseFolder(Activity context) {
        this(context, null);
    }
    public ChooseFolder(Activity context, String path) {
        this(context, path, false);
    }
    /**
     * initFileList runs before setHomeDir, so whether "Up" leads the first list depends on the
     * FileManager's current directory at that point, not on path.
     */
    public ChooseFolder(Activity context, String path, boolean isExecutable) {
        activity = context;
        this.isExecutable = isExecutable;

        fileManager = new FileManager();
        fileManager.setShowHiddenFiles(false);
        fileManager.setSortType(FileManager.SORT_FOLDERS_FIRST);

        fileList = new ArrayList<String>();
        initFileList();
        if(path == null) {
            path = StorageUtil.getExternalStorageDirectory(context);
        }
        fileList.addAll(fileManager.setHomeDir(path));
        // The adapter wraps fileList itself, so later clear and add calls on the list change what
        // it shows.
        fileAdapter = new FileArrayAdapter(context, android.R.layout.select_dialog_item, fileList, fileManager);
    }

    public void setMediaPath(String path) {
        mediaPath = path;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    /**
     * Builds a fresh dialog on every call. Choosing a row closes it, and browsing continues
     * because refreshFolder calls back into here.
     */
    public void showDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setTitle(R.string.choose_file);
        b.setAdapter(fileAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String fileClicked = fileList.get(which);
                // The child path is joined with "/". For "Up" this names a file such as /sdcard/Up
                // that normally doesn't exist, so row 0 named "Up" skips the read check below.
                final File sel = new File(fileManager.getCurrentDir() + "/" + fileClicked);
                /*
                 * Test permission first.
                 */
                if (!(sel.canRead() || (which == 0 && fileClicked.equalsIgnoreCase("Up")))) {
                    // Closing the alert reopens the browser on the same folder.
                    mediaPath = null;
                    showAlert("Can't read file due to permissions", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            refreshFolder();
                        }
                    });
                } else {
                    if (which == 0 && fileClicked.equalsIgnoreCase("Up")) {
                        refreshFolder(FileManager.DIR_CURSOR.PREV, null, null);
                    } else if (sel.isDirectory()) {
                        refreshFolder(FileManager.DIR_CURSOR.NEXT, sel, null);
                    } else if (sel.isFile()) {
                        // A file doesn't move the cursor. Only the listener decides whether the
                        // browser reopens.
                        refreshFolder(FileManager.DIR_CURSOR.CURRENT, sel, fileSelectedListener);
                    }
                }
            }
        });
        b.setCancelable(true);

        b.setNegativeButton(R.string.btn_name_cancel, null).show();
    }

    private void refreshFolder() {
        refreshFolder(FileManager.DIR_CURSOR.CURRENT, null, null);
    }

    private void refreshFolder(FileManager.DIR_CURSOR direction) {
        refreshFolder(direction, null, null);
    }

    /**
     * If the current directory is unreadable, the dialog reopens with the old list unchanged.
     * Otherwise the cursor moves first, so the rebuilt list and its "Up" row match the new
     * directory.
     */
    private void refreshFolder(FileManager.DIR_CURSOR direction, File sel, OnFileSelectedListener onFileSelect) {
        if(!new File(fileManager.getCurrentDir()).canRead()) {
            showDialog();
            return;
        }
        if (direction == FileManager.DIR_CURSOR.PREV) {
            fileManager.setPreviousDir();
        }
        if (direction == FileManager.DIR_CURSOR.NEXT) {
            // Adjust path just before going into the folder
            fileManager.setNextDir(sel.getName(), false);
        }
        // True from the listener ends browsing here. False, or no listener, rebuilds and reshows
        // the folder.
        if (onFileSelect != null && onFileSelect.OnSelectedFile(sel)) {
            return;
        }
        initFileList();
        for(String node : fileManager.populateList())
            fileList.add(node);
        // A new adapter is made per refresh, and initFileList has already stopped thumbnail work
        // on the previous one.
        fileAdapter = new FileArrayAdapter(activity, android.R.layout.select_dialog_item, fileList, fileManager);
        showDialog();
    }

    /**
     * Stops the old adapter's thumbnail creation before its list is cleared. It then puts "Up"
     * first unless the current directory is exactly "/".
     */
    private void initFileList() {
        if(fileAdapter != null) {
            fileAdapter.setStopThumbCreator();
        }
        if(fileList != null) {
            fileList.clear();
            if (!("/".equalsIgnoreCase(fileManager.getCurrentDir())))
                fileList.add("Up");
        }
    }

    /**
     * Asks for a folder name. A blank or whitespace-only name shows an alert that asks again.
     * Otherwise mkdirs creates the folder in the current directory and the browser reopens, with
     * an alert first if creation fails.
     */
    private void makeFolder() {
        final View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.input_edit, null);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.new_folder)
                .setView(view)
                .setNegativeButton(R.string.btn_name_cancel, null)
                .setPositiveButton(R.string.btn_name_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String dirName = ((EditText) view.findViewById(R.id.input_edit)).getText().toString();
                        if ("".equals(dirName.trim())) {
                            showAlert(R.string.enter_folder_name, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    makeFolder();
                                }
                            });
                        } else {
                            File newFolder = new File(fileManager.getCurrentDir() + File.separator + dirName);
                            // When the name already exists, the prompt just closes and nothing
                            // else is shown.
                            if(!newFolder.exists()) {
                                if(newFolder.mkdirs())
                                    refreshFolder();
                                else
                                    showAlert(R.string.cannot_create_folder, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            refreshFolder();
                                        }
                                    });
                            }
                        }
                    }
                }).show();
    }

    protected void showAlert(int fid) {
        showAlert(fid, null);
    }
    /**
     * The close button runs listener, and a null listener only dismisses the alert.
     */
    private void showAlert(int fid, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.directory_icon)
                .setTitle(R.string.popup_title_noti)
                .setMessage(fid)
                .setNegativeButton(R.string.btn_name_close, listener)
                .show();
    }

    protected void showAlert(String message) {
        showAlert(message, null);
    }
    private void showAlert(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.directory_icon)
                .setTitle(R.string.popup_title_noti)
                .setMessage(message)
                .setNegativeButton(R.string.btn_name_close, listener)
                .show();
    }

    private boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Free bytes equal available blocks times block size, for example 1000 blocks of 4096 bytes
     * gives 4,096,000. The result is 0 when external storage isn't mounted.
     */
    private long getAvailableExternalMemorySize(String path) {
        if (externalMemoryAvailable()) {
            File file = new File(path);
            StatFs stat = new StatFs(file.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * Returning true means the selection was handled and the browser is not reopened. Returning
     * false reshows the current folder.
     */
    public interface OnFileSelectedListener {
        boolean OnSelectedFile(File f);
    }

    public void setOnFileSelected(OnFileSelectedListener listener) {
        fileSelectedListener = listener;
    }

    public OnFileSelectedListener getOnFileSelected() {
        return fileSelectedListener;
    }
}
