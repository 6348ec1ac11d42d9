/*
 * Finds storage roots on an Android device and reports their size. The state checks compare
 * Environment's external storage state with the mounted constants. Directory lookups try several
 * sources in turn: the primary directory from Environment, then StorageManager volumes reached by
 * reflection, then the app's external files directories cut at their "/Android" segment.
 * getStorageDirectories(Context) merges environment variables, the app files roots or a fixed path
 * list, and a user id read from the primary path into one set; the no-argument variant parses the
 * output of the mount command instead. The size queries pass the chosen directory to StatFs.
 */
package com.simple.apps.backup.contacts.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class StorageUtil {

    /**
     * Splits a path into its folder names so the last one can be tested as a numeric user id.
     */
    private static final Pattern DIR_SEPARATOR = Pattern.compile("/");

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks if external storage is available for read and write
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Checks if external storage is available to at least read
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as readable here but does not count as writable above.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * @return All available storage directories.
     */
    public static String[] getStorageDirectories(Context context) {
        // Final set of paths
        final Set<String> availableDirectoriesSet = new HashSet<>();
        // Primary physical SD-CARD (not emulated)
        final String externalStorage = System.getenv("EXTERNAL_STORAGE");

        // All Secondary SD-CARDs (all exclude primary) separated by ":"
        final String secondaryStorage = System.getenv("SECONDARY_STORAGE");

        // When this is set, the device exposes emulated storage under this root, and the branch
        // below may append a user id to it.
        final String emulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

        boolean noEmulatedTarget = TextUtils.isEmpty(emulatedStorageTarget);

        // No emulated storage target is set
        if (noEmulatedTarget) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Use the storage roots of all app-specific external files directories
                File[] files = ContextCompat.getExternalFilesDirs(context, null);
                // getExternalFilesDirs can hold null entries for volumes that are not available,
                // so those entries are skipped.
                for (File file : files) {
                    if (file != null) {
                        String path = file.getAbsolutePath();
                        int offset = path.indexOf("Android/data");
                        // Cuts each path at its Android/data segment and keeps the trailing slash,
                        // e.g. /storage/emulated/0/Android/data/pkg/files becomes
                        // /storage/emulated/0/.
                        availableDirectoriesSet.add(path.substring(0, offset));
                    }
                }
            } else {
                // Before M, the EXTERNAL_STORAGE value is used when it is set; otherwise every
                // candidate from getPhysicalPaths is added, whether or not it exists.
                if (TextUtils.isEmpty(externalStorage)) {
                    // Fall back to known physical paths
                    availableDirectoriesSet.addAll(Arrays.asList(getPhysicalPaths()));
                } else {
                    availableDirectoriesSet.add(externalStorage);
                }
            }
        } else {
            // Device has emulated storage; the path may carry the userId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // get userId
                String path = getExternalStorageDirectory(context);
                // Reads the final folder of the primary storage path; for /storage/emulated/0 the
                // last folder is 0.
                final String[] folders = DIR_SEPARATOR.split(path);
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    // The parsed value is discarded and only tells whether the folder name is an
                    // integer; a name like sdcard throws and leaves isDigit false.
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                String userId = isDigit ? lastFolder : "";
                // use the id from current directory instead since the storage
                // path could be
                // used by different users
                if (TextUtils.isEmpty(userId)) {
                    availableDirectoriesSet.add(emulatedStorageTarget);
                } else {
                    // For target /storage/emulated and folder 0 this adds /storage/emulated/0.
                    availableDirectoriesSet.add(emulatedStorageTarget + File.separator + userId);
                }
            } else {
                availableDirectoriesSet.add(emulatedStorageTarget);
            }
        }

        // add all secondary storage
        if (!TextUtils.isEmpty(secondaryStorage)) {
            // All Secondary SD-CARDs split into array
            Collections.addAll(availableDirectoriesSet, secondaryStorage.split(File.pathSeparator));
        }

        // The entries come from a HashSet, so the order of the returned array is not defined and a
        // path found by several sources appears once.
        return availableDirectoriesSet.toArray(new String[availableDirectoriesSet.size()]);
    }

    /**
     * @return External storage memory space
     */
    public static long getExternalStorageMemorySize(Context context, Boolean external) {
        // Defaults to the total size rather than the free size.
        return getExternalStorageMemorySize(context, external, false);
    }

    /**
     * @return External storage memory space
     */
    public static long getExternalStorageMemorySize(
            Context context, Boolean external, Boolean get4FreeMemSize) {
        long blockSize = 0;
        long blockCount = 0;
        long freeBlockCount = 0;
        // StatFs reads the filesystem that holds the directory chosen by
        // getExternalStorageDirectory(context, external).
        StatFs fs = new StatFs(getExternalStorageDirectory(context, external));
        // Above JELLY_BEAN_MR2 the long getters are used; older releases only offer the int
        // getters, whose values are widened to long here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = fs.getBlockSizeLong();
            blockCount = fs.getBlockCountLong();
            freeBlockCount = fs.getFreeBlocksLong();
        } else {
            blockSize = fs.getBlockSize();
            blockCount = fs.getBlockCount();
            freeBlockCount = fs.getFreeBlocks();
        }
        // Bytes are block size times block count, e.g. 4096-byte blocks and 1,000,000 free blocks
        // give 4,096,000,000 bytes when get4FreeMemSize is true.
        return get4FreeMemSize ? blockSize * freeBlockCount : blockSize * blockCount;
    }

    /**
     * @return Get TF/SD Card Directory
     */
    public static String getExternalStorageDirectory(Context context) {
        return getExternalStorageDirectory(context, false);
    }

    /**
     * @param external if external is false, return the path of internal SD card. Otherwise return
     *                 the path of external SD card
     * @return Get External Storage Directory
     */
    public static String getExternalStorageDirectory(Context context, boolean external) {
        // Starts empty, so a failed Environment lookup falls through to the StorageManager and
        // files-dir fallbacks.
        String path = "";
        try {
            File directory = Environment.getExternalStorageDirectory();
            if (directory != null) {
                path = directory.getAbsolutePath();
                // For the internal card the primary directory is returned at once; for the
                // external card it is only kept in path as a fallback.
                if (!TextUtils.isEmpty(path) && !external) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StorageManager manager =
                (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // StorageVolume and getVolumeList are reached by reflection, so a missing class or
            // method lands in the catch blocks below and the method moves on to its fallbacks.
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = manager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(manager);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String volumePath = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                // Returns the first volume whose removable flag matches the request: non-removable
                // for internal, removable for external.
                if (external == removable) {
                    return volumePath;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // When no volume matched, the Environment path found above is returned; the app files-dir
        // lookup is tried only when that path is empty.
        if (TextUtils.isEmpty(path)) {
            return getExternalStoragePath(context, external);
        }
        return path;
    }

    public static String getExternalStoragePath(Context context) {
        return getExternalStoragePath(context, false);
    }

    /**
     * @param external if external is false, return the path of internal SD card. Otherwise return
     *                 the path of external SD card
     */
    public static String getExternalStoragePath(Context context, boolean external) {
        try {
            // Index 0 of getExternalFilesDirs is the primary volume and any later indexes are
            // secondary volumes.
            File files[] = ContextCompat.getExternalFilesDirs(context, null);
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (null != file) {
                    if (external) {
                        if (i != 0) {
                            // Returns the first non-null secondary entry cut before /Android, e.g.
                            // /storage/ABCD-1234/Android/data/pkg/files gives /storage/ABCD-1234.
                            return file.toString().split("/Android")[0];
                        }
                    } else {
                        if (i == 0) {
                            return file.toString().split("/Android")[0];
                        } else {
                            // For the internal card only index 0 counts; if that entry is null,
                            // the loop stops and the empty string is returned.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty string means no matching volume was found or the lookup threw.
        return "";
    }

    public static String getExternalFilesDir(Context context) {
        File directory = context.getExternalFilesDir(null);
        if (null != directory) {
            return directory.getAbsolutePath();
        }
        // When the app files directory is unavailable, the path is built from the primary storage
        // root in Android's layout for app-specific files.
        return getExternalStorageDirectory(context)
                + "/Android/data/"
                + context.getPackageName()
                + "/files";
    }

    public static boolean isExternalFilesDir(Context context, String path) {
        // Null and empty paths are rejected before the prefix test against the app files
        // directory.
        return !TextUtils.isEmpty(path) && path.startsWith(getExternalFilesDir(context));
    }

    /**
     * Returns the first entry under /storage that Environment reports as removable, or null when
     * none is found or on releases before LOLLIPOP.
     */
    private File getExternalStorageDirectory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final File storageDirectory = new File("/storage");
            if (storageDirectory.exists()) {
                for (final File file : storageDirectory.listFiles()) {
                    if (file.exists()) {
                        try {
                            if (Environment.isExternalStorageRemovable(file)) {
                                return file;
                            }
                        } catch (Exception e) {
                            LogUtil.e("TAG", e.toString());
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return All available storage directories.
     */
    public static HashSet<String> getStorageDirectories() {
        final HashSet<String> storageDirectories = new HashSet<>();

        String rawStorageDirectories = "";
        try {
            // Runs the shell mount command with stderr merged into stdout, so a single stream
            // carries all of its output.
            final ProcessBuilder processBuilder = new ProcessBuilder().command("mount").redirectErrorStream(true);
            final Process process = processBuilder.start();

            final InputStream inputStream = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                // Each chunk is decoded with the platform charset and appended as it arrives.
                rawStorageDirectories += new String(buffer, 0, read);
            }
            inputStream.close();
            // Waits for "mount" to exit only after reading all its combined stdout/stderr, so a
            // full pipe can't hold it. Any failure leaves the text empty and the result an empty
            // set.
            process.waitFor();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each line of mount output describes one mounted filesystem.
        final String[] rawStorageDirectoriesArray = rawStorageDirectories.split("\n");
        for (final String arrayPath : rawStorageDirectoriesArray) {
            if (!arrayPath.toLowerCase().contains("asec")) {
                // Keeps only lines that mention vold, then one of the listed filesystem types,
                // then rw, in that order and ignoring case, e.g. a line with a vold device, a vfat
                // type and rw options.
                if (arrayPath.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                    final String[] lines = arrayPath.split(" ");
                    for (final String line : lines) {
                        // From a kept line, every space-separated token that starts with / and
                        // does not contain vold is added, which keeps the mount point and drops
                        // the vold device path.
                        if (line.startsWith("/") && !line.toLowerCase().contains("vold")) {
                            storageDirectories.add(line);
                        }
                    }
                }
            }
        }

        return storageDirectories;
    }

    /**
     * Fixed candidate mount points that getStorageDirectories(Context) uses before M when
     * EXTERNAL_STORAGE is unset; they are returned without any check that they exist.
     */
    private static String[] getPhysicalPaths() {
        return new String[]{
                "/storage/sdcard0",
                "/storage/sdcard1",
                "/storage/extsdcard",
                "/storage/sdcard0/external_sdcard",
                "/storage/external_SD",
                "/storage/ext_sd",
                "/storage/removable/sdcard1",
                "/storage/microsd",
                "/mnt/external1",
                "/mnt/extsdcard",
                "/mnt/extSdCard",
                "/mnt/sdcard-ext",
                "/mnt/sdcard/external_sd",
                "/mnt/sdcard/_ExternalSD",
                "/mnt/sdcard/external SD",
                "/mnt/external_sd",
                "/mnt/ext_card",
                "/mnt/media_rw/sdcard1",
                "/mnt/emmc",
                "/sdcard1",
                "/sdcard2",
                "/removable/microsd",
                "/data/sdext",
                "/data/sdext2",
                "/data/sdext3",
                "/data/sdext4"
        };
    }

}
