/*
 * Builds one multipart form in the constructor and delegates every RequestBody method to it.
 * Retrofit sends that form, while this object keeps the two File references for toString.
 */
package app.universal.media;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * The multipart body of one upload: the picture under "file" and its metadata JSON under
 * "metadata", both read from their files when sent.
 */
public final class UploadRequest extends RequestBody {

    public final File image;
    public final File metadata;
    private final MultipartBody body;

    public UploadRequest(File image, File metadata) {
        this.image = image;
        this.metadata = metadata;
        // The form's boundary is fixed here, so contentType and writeTo always agree on it.
        // contentLength is computed from the files' sizes each time it is asked.
        this.body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", image.getName(), RequestBody.create(MediaType.get("image/jpeg"), image))
                .addFormDataPart("metadata", metadata.getName(), RequestBody.create(MediaType.get("application/json"), metadata))
                .build();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        body.writeTo(sink);
    }

    @Override
    public String toString() {
        return "UploadRequest{image=" + image + ", metadata=" + metadata + '}';
    }
}
