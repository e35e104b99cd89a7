/*
 * Holds no fields and does nothing in its constructor. The picture directories come from
 * MediaFiles' static methods.
 */
package app.universal.files;

import android.content.Context;

/**
 * Universal's files ({@code Universal.instance.files}); the pictures of the calls are kept where
 * {@link app.universal.media.MediaFiles} says, each directory made when first used.
 */
public class FileManager {

    public FileManager(Context context) {
    }
}
