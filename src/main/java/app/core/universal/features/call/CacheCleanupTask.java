/*
 * A Runnable that recursively empties the app cache directory, deleting each entry's children
 * before the entry itself.
 */
package app.core.universal.features.call;

import android.content.Context;

import java.io.File;

/**
 * Deletes the temporary files a call left in the app's cache directory.
 */
public class CacheCleanupTask implements Runnable {

    public final Context context;

    public CacheCleanupTask(Context context) {
        // Keeps the application context, so a task queued for later does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        // The list is null when the cache directory cannot be listed, and then nothing is deleted;
        // the cache directory itself is always kept.
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) delete(file);
        }
    }

    private static void delete(File file) {
        // listFiles returns null for plain files, which ends the recursion; directories are
        // emptied first because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }
}
