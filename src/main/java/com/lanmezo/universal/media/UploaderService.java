/*
 * Runs as a started service that drains the static QUEUE one upload at a time. onCreate posts an
 * UploaderStarter to the main looper, and processNext does nothing until started is true.
 * onStartCommand and each end call processNext, which polls the next PendingUpload or stops the
 * service when the queue is empty. current marks the one upload in flight; end runs the upload's
 * end task, clears current and chains to the next upload.
 */
package com.lanmezo.universal.media;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.call.util.Logger;
import app.universal.media.MediaEvent;
import app.universal.media.MetadataFailureTask;
import app.universal.media.NoOpTask;
import app.universal.media.PendingUpload;
import app.universal.media.PictureFailureTask;
import app.universal.media.UploadCallbackRunner;
import app.universal.media.UploadRequest;
import app.universal.media.UploaderClient;
import app.universal.media.UploaderStarter;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.midanex.sdk.Rtcc;

/**
 * Uploads the queued pictures one at a time, then stops. An uploaded picture is deleted; one whose
 * upload still fails after RETRIES attempts, or whose metadata can't be read, is moved to the
 * failures directory.
 */
public class UploaderService extends Service {

    public static final Logger LOG = Logger.create("UploaderService", "UploaderService");
    /**
     * Counts total attempts, not extra retries: the first upload plus two retries.
     */
    public static final int RETRIES = 3;
    /**
     * The wait before each retry, so three attempts involve at least 10 s of delay.
     */
    public static final long RETRY_DELAY_MS = 5000;

    /** The pictures waiting for upload. */
    public static final Queue<PendingUpload> QUEUE = new ConcurrentLinkedQueue<>();

    /**
     * On the main looper, so the starter and the retries run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Set once the service runs; uploads begin then. */
    public boolean started;
    private PendingUpload current;

    @Override
    public void onCreate() {
        super.onCreate();
        handler.post(new UploaderStarter(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        processNext();
        // START_NOT_STICKY means the system does not restart the service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Uploads the next picture unless one is uploading; stops when there is none.
     */
    public void processNext() {
        // Calls made before start or during an upload return at once; the pictures stay in the
        // queue.
        if (!started || current != null) {
            return;
        }
        // current is set before any callback, so a re-entrant call sees an upload in progress. On
        // an empty queue, it is null again.
        final PendingUpload upload = current = QUEUE.poll();
        if (upload == null) {
            stopSelf();
            return;
        }
        // Missing metadata skips the upload and goes straight to the picture failure task.
        if (upload.metadata == null) {
            end(new PictureFailureTask(this, upload.media, this));
            return;
        }
        LOG.debug("upload %s", upload.media);
        UploadRequest request = new UploadRequest(upload.media.imageFile, upload.media.metadataFile);
        UploaderClient.upload(upload.metadata, request, new UploaderClient.UploadCallback(upload.metadata, request) {
            // The number of attempts made so far; it starts at 1 for the upload just sent.
            int attempts = 1;

            @Override
            public void onFailure() {
                // Post-increment: failures after attempts 1 and 2 schedule a retry, and the third
                // failure ends the upload, giving three attempts in all when RETRIES is 3.
                if (attempts++ < RETRIES) {
                    handler.postDelayed(new UploadCallbackRunner(this, this), RETRY_DELAY_MS);
                } else {
                    end(new MetadataFailureTask(UploaderService.this, upload.media, UploaderService.this, upload.metadata));
                }
            }

            @Override
            public void onSuccess(String fileName, String fileId) {
                LOG.debug("uploaded %s as %s", fileName, fileId);
                upload.media.delete();
                // The event is posted after the files are deleted.
                Rtcc.instance().bus().post(new MediaEvent(upload.media, upload.metadata, MediaEvent.UPLOADED));
                end(new NoOpTask());
            }
        });
    }

    /** The current upload is over: runs its end task, then the next upload. */
    private void end(Runnable task) {
        // The task runs before current is cleared, so a processNext inside it cannot start another
        // upload.
        task.run();
        current = null;
        processNext();
    }
}
