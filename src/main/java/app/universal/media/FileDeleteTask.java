package app.universal.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import app.universal.channel.actions.DeleteFilesAction;

import com.lanmezo.universal.internal.model.DataChannelAction;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * For each name, deletes every matching file in the media directory, then sends the names that
 * were fully deleted.
 */
public class FileDeleteTask extends AsyncTask<Void, Void, List<String>> {

  @SuppressLint("StaticFieldLeak")
  public final Context context;
  public final List<String> fileNames;
  public final Listener listener;

  public FileDeleteTask(Context context, List<String> fileNames, Listener listener) {
    this.context = context;
    this.fileNames = fileNames;
    this.listener = listener;
  }

  @Override
  public List<String> doInBackground(Void[] objects) {
    List<String> files = new LinkedList<>();
    for (String fileName : fileNames) {
      File directory = MediaFiles.directory(context);
      // listFiles returns null when the directory cannot be read; in that case nothing is deleted
      // for this name.
      File[] singleFiles = directory.listFiles(new NameFilter(fileName));
      List<String> fileDeleteAccomplished = new ArrayList<>();
      if (singleFiles != null) {
        for (File file : singleFiles) {
          if (file.delete()) {
            fileDeleteAccomplished.add(file.getName());
          }
        }
      }
      //Don't add the name if not all files are deleted
      if (fileDeleteAccomplished.size() == 2) {
        // A name counts only when exactly two matching files were deleted. One or three deletions
        // leave it out even though files are gone.
        files.add(fileName);
      }
    }
    return files;
  }

  @Override
  public void onPostExecute(List<String> nameFiles) {
    super.onPostExecute(nameFiles);
    // The listener must be a non-null DeleteFilesAction, or this throws before anything is sent.
    Objects.requireNonNull((DeleteFilesAction) listener);
    // Sends the deleted names as a JSON array of strings
    StringBuilder builder = new StringBuilder();
    // For example, names a and b become ["a","b"], and an empty list becomes [].
    builder.append("[");
    for (int i = 0; i < nameFiles.size(); i++) {
      builder.append("\"");
      builder.append(nameFiles.get(i));
      builder.append("\"");
      if (i != nameFiles.size() - 1) {
        builder.append(",");
      }
    }
    builder.append("]");
    DataChannelAction.UHD_DELETED.send(builder.toString());
  }

  public interface Listener {
  }
}
