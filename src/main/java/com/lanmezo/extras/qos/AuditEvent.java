/*
 * Event types posted on the Rtcc bus to report the progress of a quality audit, each carrying the
 * QualityReport it concerns. Started, Aborted and Finished mark the audit's own lifecycle, Step
 * reports a section entering or leaving a phase, and Step.Call adds one local and one remote
 * quality figure per sample taken during the call section.
 */
package com.lanmezo.extras.qos;

import app.quality.CallSection;
import app.quality.QualityReport;
import app.quality.QualitySection;

public abstract class AuditEvent {
    public final QualityReport audit;

    /**
     * Package-private, so new direct subclasses can only be declared in this package.
     */
    AuditEvent(QualityReport audit) {
        this.audit = audit;
    }

    /**
     * Subclasses inherit this fixed text, so logging an event shows neither its type nor its
     * report.
     */
    @Override
    public String toString() {
        return "AuditEvent{}";
    }

    public static class Started extends AuditEvent {
        public Started(QualityReport audit) {
            super(audit);
        }
    }

    public static class Aborted extends AuditEvent {
        public Aborted(QualityReport audit) {
            super(audit);
        }
    }

    public static class Finished extends AuditEvent {
        public Finished(QualityReport audit) {
            super(audit);
        }
    }

    public static class Step extends AuditEvent {
        public final QualitySection step;

        public Step(QualityReport audit, QualitySection step) {
            super(audit);
            this.step = step;
        }

        public QualitySection getStep() {
            return step;
        }

        public static class Call extends Step {
            public final int localQuality;
            public final int remoteQuality;

            public Call(QualityReport audit, CallSection step, int localQuality, int remoteQuality) {
                super(audit, step);
                this.localQuality = localQuality;
                this.remoteQuality = remoteQuality;
            }

            /**
             * The cast checks the stored step is a CallSection, which the constructor already
             * requires; the declared return type is still QualitySection, so callers must cast
             * themselves.
             */
            @Override
            public QualitySection getStep() {
                return (CallSection) super.getStep();
            }
        }
    }
}
