/*
 * Static entry points shared across the core: case-report API clients, the single annotation
 * holder, and toasts posted to the main thread.
 */
package app.core.universal;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

import app.core.universal.api.ApiFactory;
import app.core.universal.features.report.ReportService;
import app.universal.Universal;

public final class CoreUtils {

    /**
     * One holder for the whole process, created when the class loads, so annotationProvider()
     * always returns this same instance.
     */
    private static final AnnotationProviderImpl ANNOTATIONS = new AnnotationProviderImpl();

    private CoreUtils() {
    }

    /**
     * The case-report client of the API at serverUrl.
     */
    public static ReportService reportService(String serverUrl) {
        // Each call builds a new Retrofit client; ApiFactory uses the configured base URL in place
        // of serverUrl when one is set.
        return ApiFactory.create(ReportService.class, serverUrl);
    }

    /** The holder of the current call's annotation layer. */
    public static AnnotationProvider annotationProvider() {
        return ANNOTATIONS;
    }

    /** Shows the text on the main thread, whatever thread asks. */
    public static void showToast(Context context, int duration, @StringRes int text) {
        // Posting to the main handler lets background threads call this, because Toast needs a
        // thread with a Looper.
        Universal.MAIN_HANDLER.post(() -> Toast.makeText(context, text, duration).show());
    }
}
