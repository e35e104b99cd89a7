/*
 * Runs when PixelCopy finishes copying the AR view for a save. On success it turns the bitmap
 * upright by the recorded rotation and writes it as a JPEG, plus a JSON metadata file with the
 * same base name, in the media directory. It then hands the pair to the uploader. A failed copy or
 * write leaves nothing behind and uploads nothing.
 */
package app.internal.extras.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.PixelCopy;

import app.core.universal.session.CallSession;
import app.internal.universal.model.DistanceType;
import app.universal.JsonHelper;
import app.universal.Universal;
import app.universal.media.Media;
import app.universal.media.MediaFiles;

import com.lanmezo.universal.ar.ArPosition;
import com.lanmezo.universal.media.Metadata;
import com.squareup.moshi.Json;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Saves the copied AR scene, turned upright, as a picture of the call with the models' positions in its metadata,
 * and queues it for upload.
 */
public class SnapshotCopyListener implements PixelCopy.OnPixelCopyFinishedListener {

    public static final String PREFIX = "ar_";

    public final ArSnapshot snapshot;
    public final Bitmap bitmap;
    public final int rotation;

    public SnapshotCopyListener(ArSnapshot snapshot, Bitmap bitmap, int rotation) {
        this.snapshot = snapshot;
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    /**
     * The metadata of an AR picture: the upload's, with the placed models.
     */
    public static class ArMetadata extends Metadata {
        /**
         * Serialized through Moshi under these keys, on top of the inherited metadata fields.
         */
        @Json(name = "anchors")
        public ArPosition[] anchors;
        @Json(name = "unit")
        public DistanceType unit;
    }

    @Override
    public void onPixelCopyFinished(int result) {
        if (result != PixelCopy.SUCCESS) {
            ArRenderer.LOG.e("AR snapshot not copied [%d]", result);
            return;
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // At rotation 0 the copied bitmap is used as it is; otherwise a filtered, rotated copy is
        // made, and a 90 or 270 turn swaps width and height, e.g. 1080x1920 becomes 1920x1080.
        final Bitmap picture = rotation == 0 ? bitmap
                : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        final Context context = Universal.instance.context;
        // The millisecond timestamp gives both files one base name, and localGroup carries that
        // name so the picture and its metadata stay paired.
        final String name = PREFIX + System.currentTimeMillis();
        final File directory = MediaFiles.directory(context);
        final File image = new File(directory, name + ".jpg");
        final File metadataFile = new File(directory, name + ".json");

        final ArMetadata metadata = new ArMetadata();
        metadata.localGroup = name;
        final CallSession session = snapshot.session;
        // Without a session, the reference and environment stay unset.
        if (session != null) {
            metadata.reference = session.getReference();
            metadata.environment = session.getEnvironment().name();
        }
        metadata.anchors = snapshot.anchors;
        metadata.unit = ArUnits.distanceType;
        try (FileOutputStream imageOut = new FileOutputStream(image);
             FileOutputStream metadataOut = new FileOutputStream(metadataFile)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, imageOut);
            metadataOut.write(JsonHelper.toJson(ArMetadata.class, metadata).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            ArRenderer.LOG.error(e);
            // Both files are removed on any write failure, so a half-written pair is never
            // uploaded.
            image.delete();
            metadataFile.delete();
            return;
        }
        // The upload starts only after both files are complete.
        Universal.instance.uploader.upload(new Media(image, metadataFile));
    }
}
