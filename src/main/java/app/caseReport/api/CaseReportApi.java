package app.caseReport.api;

import app.core.universal.api.ApiContext;
import app.core.universal.api.AuthToken;

import com.lanmezo.universal.internal.report.CaseReport;

import okhttp3.RequestBody;

import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit api for case reports.
 */
public interface CaseReportApi {

    /**
     * Updates a case report
     * @param authToken Auth token
     * @param id String id from case report
     * @param caseReport Case report
     * @return call
     */
    @PATCH("v1.7/external/case-reports/{id}")
    retrofit2.Call<Void> updateCaseReport(
            @Header("X-Authorization") AuthToken authToken,
            @Path("id") String id,
            @retrofit2.http.Body CaseReport caseReport);

    /**
     * Updates a case report through the user endpoint
     * @param token Api context
     * @param id String id
     * @param caseReport CaseReport
     * @return call
     */
    @PATCH("v1.7/user/case-reports/{id}")
    retrofit2.Call<Void> updateUserCaseReport(
            @Header("X-Authorization-Token") ApiContext token,
            @Path("id") String id,
            @retrofit2.http.Body CaseReport caseReport
    );

    /**
     * Creates a case report
     * @param authToken Auth token
     * @param caseReport Case Report
     * @return the created case report call
     */
    @POST("v1.7/external/case-reports")
    retrofit2.Call<CaseReport> createCaseReport(
            @Header("X-Authorization") AuthToken authToken,
            @retrofit2.http.Body CaseReport caseReport);

    /**
     * Patches a case report.
     * @param authToken Auth token
     * @param id Case report id
     * @param patch request body with the fields to patch
     * @return call
     */
    @PATCH("v1.7/external/case-reports/{id}")
    retrofit2.Call<Void> patchCaseReport(
            @Header("X-Authorization") AuthToken authToken,
            @Path("id") String id,
            @retrofit2.http.Body RequestBody patch);
}
