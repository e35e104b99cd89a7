// Stand-in for the annotation module (outside code that can't be had here), which draws the remote party's annotations and marker over the video: it only keeps them.
package app.core.annotation;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation layer of one call: the remote party's annotations and marker selection (kept here, where the module
 * would show them over the video), and who this side draws as (sender id and colour) with the way its annotations go
 * out. Cleared when the call ends.
 */
public class CallUiController {

    /** Driven: the remote party leads the drawing (driven audio mode); Standalone: both sides draw. */
    public enum Mode {Driven, Standalone}

    public interface SenderIdGetter {
        int get();
    }

    public interface AnnotationSender {
        void send(Annotation annotation);
    }

    public interface StateHandler {
        void onError(Throwable error);

        void onReady();
    }

    public static final class SenderColor {
        public final String hex;

        public SenderColor(String hex) {
            this.hex = hex;
        }
    }

    public static final class SettingsUrl {
        public final String url;

        public SettingsUrl(String url) {
            this.url = url;
        }
    }

    public static final class Annotation {
        public final String payload;

        public Annotation(String payload) {
            this.payload = payload;
        }
    }

    public static final class MarkerSelection {
        public final String marker;

        public MarkerSelection(String marker) {
            this.marker = marker;
        }
    }

    public final SenderIdGetter senderIdGetter;
    public final SenderColor senderColor;
    public final AnnotationSender annotationSender;
    public final StateHandler stateHandler;
    public final SettingsUrl settingsUrl;
    public final List<Annotation> annotations = new ArrayList<>();
    public Mode mode;
    public MarkerSelection selection;

    public CallUiController(SenderIdGetter senderIdGetter, SenderColor senderColor, AnnotationSender annotationSender,
                            StateHandler stateHandler, SettingsUrl settingsUrl) {
        this.senderIdGetter = senderIdGetter;
        this.senderColor = senderColor;
        this.annotationSender = annotationSender;
        this.stateHandler = stateHandler;
        this.settingsUrl = settingsUrl;
    }

    /** The layer is ready once it knows who leads. */
    public synchronized void setMode(Mode mode) {
        this.mode = mode;
        stateHandler.onReady();
    }

    public synchronized void receive(Annotation annotation) {
        annotations.add(annotation);
    }

    public synchronized void select(MarkerSelection selection) {
        this.selection = selection;
    }

    public synchronized void clear() {
        annotations.clear();
        selection = null;
    }
}
