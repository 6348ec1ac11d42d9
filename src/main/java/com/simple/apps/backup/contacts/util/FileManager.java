package com.simple.apps.backup.contacts.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Keeps the folder that ChooseFolder shows and lists the names in it.
 */
public class FileManager {

    public enum DIR_CURSOR {PREV, NEXT, CURRENT}

    /** Sort types for setSortType: as listed, or folders first and then by name. */
    public static final int SORT_NONE = 0;
    public static final int SORT_FOLDERS_FIRST = 2;

    private boolean showHiddenFiles = false;
    private int sortType = SORT_NONE;
    private String currentDir;

    public void setShowHiddenFiles(boolean show) {
        showHiddenFiles = show;
    }

    public void setSortType(int type) {
        sortType = type;
    }

    /**
     * Makes path the current folder and returns the names in it.
     */
    public ArrayList<String> setHomeDir(String path) {
        currentDir = path;
        return populateList();
    }

    public String getCurrentDir() {
        return currentDir;
    }

    /**
     * Moves to the parent folder; the root stays where it is.
     */
    public void setPreviousDir() {
        String parent = new File(currentDir).getParent();
        if (parent != null) currentDir = parent;
    }

    /**
     * Moves into name, a child of the current folder, or the full path itself when isFullPath.
     */
    public void setNextDir(String name, boolean isFullPath) {
        currentDir = isFullPath ? name : new File(currentDir, name).getPath();
    }

    /**
     * The names in the current folder, hidden ones only when shown, sorted by the sort type. An
     * unreadable folder gives an empty list.
     */
    public ArrayList<String> populateList() {
        ArrayList<String> names = new ArrayList<>();
        final File dir = new File(currentDir);
        String[] list = dir.list();
        if (list == null) return names;
        for (String name : list) {
            if (showHiddenFiles || !name.startsWith(".")) names.add(name);
        }
        if (sortType == SORT_FOLDERS_FIRST) {
            Collections.sort(names, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    boolean aDir = new File(dir, a).isDirectory();
                    boolean bDir = new File(dir, b).isDirectory();
                    if (aDir != bDir) return aDir ? -1 : 1;
                    return a.compareToIgnoreCase(b);
                }
            });
        }
        return names;
    }
}
