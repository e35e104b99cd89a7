/*
 * Parses the remote deletion request and hands the picture names to a FileDeleteTask, with this
 * object as its listener.
 */
package app.universal.channel.actions;

import android.content.Context;

import app.universal.JsonHelper;
import app.universal.media.FileDeleteTask;

import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.List;

/**
 * The remote party's request to delete pictures kept on the device: a JSON array of picture
 * names. The names whose files are all deleted are sent back (UHD_DELETED).
 */
public class DeleteFilesAction implements FileDeleteTask.Listener {

    public final Context context;

    public DeleteFilesAction(Context context) {
        this.context = context;
    }

    public void execute(String names) {
        List<String> list;
        try {
            // Malformed JSON (IOException) or a wrong shape such as a non-string element (a Moshi
            // runtime exception) counts as no request, so nothing is deleted or reported.
            list = JsonHelper.MOSHI.<List<String>>adapter(Types.newParameterizedType(List.class, String.class)).fromJson(names);
        } catch (IOException | RuntimeException e) {
            list = null;
        }
        // The JSON literal null also parses to a null list, so it is skipped the same way.
        if (list != null) {
            new FileDeleteTask(context, list, this).execute();
        }
    }
}
