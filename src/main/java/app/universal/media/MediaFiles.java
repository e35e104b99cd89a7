/*
 * Static helpers that map paths under the app's private files directory to File objects, creating
 * the directories on every call.
 */
package app.universal.media;

import android.content.Context;

import java.io.File;

/**
 * Where the pictures of the calls and their metadata are kept, in the app's files.
 */
public final class MediaFiles {

    private MediaFiles() {
    }

    /**
     * The pictures waiting for upload: an image file and its metadata file per picture.
     */
    public static File directory(Context context) {
        return subdirectory(context, "universal/pictures/");
    }

    /**
     * The directory at path in the app's files, made if it is not there.
     */
    public static File subdirectory(Context context, String path) {
        File directory = new File(context.getFilesDir(), path);
        // The result of mkdirs is ignored. It is false both when the directory already exists and
        // when it cannot be made, so the File is returned either way and callers must cope with a
        // missing directory.
        directory.mkdirs();
        return directory;
    }
}
