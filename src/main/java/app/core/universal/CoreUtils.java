package app.core.universal;

import app.core.universal.api.ApiFactory;
import app.core.universal.features.report.ReportService;

public final class CoreUtils {

    private CoreUtils() {
    }

    /**
     * The case-report client of the API at serverUrl.
     */
    public static ReportService reportService(String serverUrl) {
        return ApiFactory.create(ReportService.class, serverUrl);
    }
}
