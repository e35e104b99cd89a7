/*
 * Deletes media files off the main thread and reports which names were fully removed. For each
 * requested name, doInBackground deletes the files in the media directory that a NameFilter
 * matches. onPostExecute then sends the list of fully removed names as a JSON array of strings
 * through the UHD_DELETED data-channel action.
 */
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
  public List<String> doInBackground(Void[] params) {
    List<String> deletedNames = new LinkedList<>();
    for (String fileName : fileNames) {
      File directory = MediaFiles.directory(context);
      // listFiles returns null when the directory cannot be listed; in that case nothing is
      // deleted and the name is not reported.
      File[] matchingFiles = directory.listFiles(new NameFilter(fileName));
      List<String> deletedFiles = new ArrayList<>();
      if (matchingFiles != null) {
        for (File file : matchingFiles) {
          if (file.delete()) {
            deletedFiles.add(file.getName());
          }
        }
      }
      //Don't add the name if not all files are deleted
      if (deletedFiles.size() == 2) {
        // A name counts only when exactly two matching files were deleted; none, one or three
        // leaves it out.
        deletedNames.add(fileName);
      }
    }
    return deletedNames;
  }

  @Override
  public void onPostExecute(List<String> deletedNames) {
    super.onPostExecute(deletedNames);
    // The listener must be a non-null DeleteFilesAction, otherwise the cast or the null check
    // throws before anything is sent.
    Objects.requireNonNull((DeleteFilesAction) listener);
    // Sends the deleted names as a JSON array of strings
    StringBuilder builder = new StringBuilder();
    builder.append("[");
    // Names a and b become ["a","b"], and an empty list becomes [].
    for (int i = 0; i < deletedNames.size(); i++) {
      builder.append("\"");
      builder.append(deletedNames.get(i));
      builder.append("\"");
      if (i != deletedNames.size() - 1) {
        builder.append(",");
      }
    }
    builder.append("]");
    DataChannelAction.UHD_DELETED.send(builder.toString());
  }

  public interface Listener {
  }
}
