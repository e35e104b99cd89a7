package app.caseReport.api;

/**
 * Marker interface.
 */
public interface CaseReportMarker {
}
