/*
 * Click handler that uploads the signature drawn on the dialog's pad. It encodes the pad bitmap as
 * PNG bytes and logs how long the encoding took. It then wraps the bytes in a multipart part and
 * enqueues the upload with a SignCallback. Finally it stores the call as dialog.signCall, recycles
 * the bitmap and refreshes the dialog.
 */
package app.proposition.dialog;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import app.core.universal.api.AuthToken;
import app.core.universal.session.CallSession;
import app.shared.text.strings.StringBuilders;

import com.lanmezo.universal.internal.proposition.PropositionDialogFragment;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.ByteArrayOutputStream;

import app.call.util.Logger;

/**
 * The {@link View.OnClickListener} that uploads the drawn signature as a PNG.
 */
public class SignClickListener implements View.OnClickListener {

    public final PropositionDialogFragment dialog;

    public SignClickListener(PropositionDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Bitmap signatureBitmap = dialog.signaturePad.getBitmap();
        CallSession session = dialog.callSession;
        String id = dialog.proposition.id;
        SignHandler handler = new SignHandler(dialog);
        Logger log = PropositionClient.LOG;
        if (log.debugEnabled) {
            Log.d(log.tag, "sign()");
        }
        // The timer covers only PNG encoding and copying the bytes, not the network request.
        long start = SystemClock.elapsedRealtime();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        RequestBody body = RequestBody.create(MediaType.get("image/png"), stream.toByteArray());
        log.debug(StringBuilders.builder("toByteArray in ").append(SystemClock.elapsedRealtime() - start).append("ms")
                .toString());
        PropositionApi api = PropositionClient.createPropositionApi(session.getEnvironment());
        String token = session.getToken();
        retrofit2.Call<Void> call = api.uploadSignature(new AuthToken(token), id,
                MultipartBody.Part.createFormData("signature", "signature.png", body));
        call.enqueue(new SignCallback(handler));
        dialog.signCall = call;
        // Safe to recycle only here, after compress() has copied the pixels into the byte array
        // held by the request body.
        signatureBitmap.recycle();
        dialog.refresh();
    }
}
