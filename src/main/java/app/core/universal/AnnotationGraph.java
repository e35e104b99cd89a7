/*
 * Turns the callbacks set on a Builder into a Component that owns one CallUiController. Builder
 * and Component are inner, non-static classes, so creating either needs an AnnotationGraph
 * instance, such as the one AnnotationProviderImpl holds.
 */
package app.core.universal;

import app.call.step.CallStep;
import app.core.annotation.CallUiController;
import app.core.universal.session.SessionInfo;

/**
 * Builds the annotation component of a call from what its builder is given.
 */
public class AnnotationGraph {

    public class Builder {
        public CallUiController.SenderIdGetter senderIdGetter;
        public CallUiController.SenderColor senderColor;
        public CallUiController.AnnotationSender annotationSender;
        public CallUiController.StateHandler stateHandler;
        public CallUiController.SettingsUrl settingsUrl;
        public SessionInfo sessionInfo;
        public AnnotationComponent.Module module;
    }

    public class Component implements AnnotationComponent {
        public final CallUiController controller;

        /**
         * Passes the builder's five controller callbacks as they stand, so they must be filled in
         * before this runs; each component creates its controller once.
         */
        public Component(Builder builder) {
            controller = new CallUiController(builder.senderIdGetter, builder.senderColor, builder.annotationSender,
                    builder.stateHandler, builder.settingsUrl);
        }

        @Override
        public void inject(CallStep step) {
            // Assigns the field directly, so the step and this component hold the same controller
            // instance.
            step.controller = controller;
        }

        @Override
        public CallUiController controller() {
            return controller;
        }
    }
}
