package app.caseReport.api;

import app.core.universal.api.ApiContext;
import app.core.universal.api.AuthToken;

import com.lanmezo.universal.internal.report.CaseReport;

import i.k0;

import k.c0.i_2;
import k.c0.n;
import k.c0.o;
import k.c0.s;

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
    @n("v1.7/external/case-reports/{id}")
    k.d_2<Void> updateCaseReport(
            @i_2("X-Authorization") AuthToken authToken,
            @s("id") String id,
            @k.c0.a_2 CaseReport caseReport);

    /**
     * Updates a case report through the user endpoint
     * @param token Api context
     * @param id String id
     * @param caseReport CaseReport
     * @return call
     */
    @n("v1.7/user/case-reports/{id}")
    k.d_2<Void> updateUserCaseReport(
            @i_2("X-Authorization-Token") ApiContext token,
            @s("id") String id,
            @k.c0.a_2 CaseReport caseReport
    );

    /**
     * Creates a case report
     * @param authToken Auth token
     * @param caseReport Case Report
     * @return the created case report call
     */
    @o("v1.7/external/case-reports")
    k.d_2<CaseReport> createCaseReport(
            @i_2("X-Authorization") AuthToken authToken,
            @k.c0.a_2 CaseReport caseReport);

    /**
     * Patches a case report.
     * @param authToken Auth token
     * @param id Case report id
     * @param patch request body with the fields to patch
     * @return call
     */
    @n("v1.7/external/case-reports/{id}")
    k.d_2<Void> patchCaseReport(
            @i_2("X-Authorization") AuthToken authToken,
            @s("id") String id,
            @k.c0.a_2 k0 patch);
}
