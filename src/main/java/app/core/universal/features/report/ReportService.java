/*
 * Retrofit interface with two PATCH calls that send a CaseReport body to a caller-given URL; the
 * two differ only in the auth header.
 */
package app.core.universal.features.report;

import app.core.universal.api.ApiContext;
import app.core.universal.api.AuthToken;

import com.lanmezo.universal.internal.report.CaseReport;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.Url;

/**
 * Updates the session's case report at its URL (absolute, or relative to the client's base URL):
 * as the agent (the CaseReportApi user endpoint's header) or as a guest (the external one's).
 */
public interface ReportService {

    @PATCH
    Call<Void> postAgentReport(
            @Header("X-Authorization-Token") ApiContext auth,
            @Url String url,
            @Body CaseReport caseReport);

    /**
     * Same request with the guest's AuthToken under X-Authorization; a null token leaves the
     * header out.
     */
    @PATCH
    Call<Void> postGuestReport(
            @Header("X-Authorization") AuthToken auth,
            @Url String url,
            @Body CaseReport caseReport);
}
