package app.universal.files;

import android.content.Context;

import java.io.File;

/**
 * The directory that holds the files Universal writes ("universal" in the app's files directory).
 */
public class FileManager {

    public final File root;

    public FileManager(Context context) {
        root = new File(context.getFilesDir(), "universal");
        root.mkdirs();
    }
}
