/*
 * Reads a picture's metadata file, queues the picture and metadata on UploaderService's static
 * QUEUE, and starts that service, which does the sending.
 */
package app.universal.media;

import android.content.Context;
import android.content.Intent;

import com.lanmezo.universal.media.Metadata;
import com.lanmezo.universal.media.UploaderService;

/**
 * Queues pictures for upload by the UploaderService: as the registered agent when there is one,
 * else with the reference of the picture's metadata.
 */
public class MediaUploader {

    public final Context context;

    public MediaUploader(Context context) {
        this.context = context;
    }

    /**
     * Queues the picture with the metadata read from its file, and starts the uploads.
     */
    public void upload(Media media) {
        UploaderService.QUEUE.add(new PendingUpload(media, Metadata.read(media.metadataFile)));
        // Called on every upload. While the service is already running, this only delivers another
        // start command to the same instance.
        context.startService(new Intent(context, UploaderService.class));
    }
}
