/*
 * The means by which a call step receives its annotation controller, either pushed by inject or
 * fetched with controller().
 */
package app.core.universal;

import app.call.step.CallStep;
import app.core.annotation.CallUiController;

/**
 * The annotation layer of one call, handed to its call step.
 */
public interface AnnotationComponent {

    /** Gives the step this call's controller. */
    void inject(CallStep step);

    CallUiController controller();

    /** Nothing to configure beyond the builder's values. */
    class Module {
    }
}
