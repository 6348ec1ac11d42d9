/*
 * Builds thumbnails of a folder's image files on this worker thread. createNewThumbnail runs on
 * the caller's thread, adds image paths to a queue and wakes the worker. run takes the paths one
 * at a time, decodes each, scales it to width×height and stores it by path. After each new
 * thumbnail it sends message 0 so the handler can read it back through isBitmapCached. The queue
 * and the cache each have their own lock, and setCancelThumbnails(true) ends the loop.
 */
package com.simple.apps.backup.contacts.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Makes thumbnails of the image files of a folder on its own thread, keeps them by path and
 * messages the handler after each new one.
 */
public class ThumbCreator extends Thread {

    private final int width;
    private final int height;
    /**
     * Entries are never removed; keys are dir + "/" + name as built when queuing.
     */
    private final HashMap<String, Bitmap> cache = new HashMap<>();
    private final LinkedList<String> queue = new LinkedList<>();
    private Handler handler;
    /**
     * Volatile so the worker sees the change without taking a lock.
     */
    private volatile boolean cancelThumbnails = false;

    public ThumbCreator(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Bitmap isBitmapCached(String path) {
        synchronized (cache) {
            return cache.get(path);
        }
    }

    /**
     * Queues every image file among names in dir.
     */
    public void createNewThumbnail(ArrayList<String> names, String dir, Handler handler) {
        this.handler = handler;
        synchronized (queue) {
            // Iterates a copy so the caller may change names while this runs.
            for (String name : new ArrayList<>(names)) {
                String path = dir + "/" + name;
                String mimeType = FileUtil.getMimeTypeFromUrl(path);
                // A path already waiting is not queued twice, so queuing the same folder again
                // adds only new files.
                if (mimeType.startsWith("image/") && !queue.contains(path)) queue.add(path);
            }
            queue.notifyAll();
        }
    }

    public void setCancelThumbnails(boolean cancel) {
        cancelThumbnails = cancel;
        synchronized (queue) {
            // Wakes a worker blocked in wait so it rechecks the flag and leaves.
            queue.notifyAll();
        }
    }

    @Override
    public void run() {
        while (!cancelThumbnails) {
            String path;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                    // Loops back rather than taking a path, because the wake may come from a
                    // cancel with the queue still empty.
                    continue;
                }
                path = queue.removeFirst();
            }
            // Decoding runs outside the queue lock so producers aren't held up; paths already
            // cached or no longer a file are skipped.
            if (isBitmapCached(path) != null || !new File(path).isFile()) continue;
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // A file that can't be decoded gets no cache entry, so queuing it again retries it.
            if (bitmap == null) continue;
            Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, width, height);
            synchronized (cache) {
                cache.put(path, thumb);
            }
            // No message after a cancel; the handler is whichever one the latest
            // createNewThumbnail call passed.
            if (handler != null && !cancelThumbnails) handler.sendEmptyMessage(0);
        }
    }
}
