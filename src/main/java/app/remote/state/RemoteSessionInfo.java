/*
 * Builds a snapshot of this client and its call session, which toJson serializes under the keys in
 * the @Json annotations. It holds fixed mobile markers, the usecase id and product taken from the
 * session, a form-factor string, the current Rtcc user's display name and IP, and the session's
 * pincode and case report id.
 */
package app.remote.state;

import app.call.Identity;

import com.squareup.moshi.Json;

import app.core.universal.session.CallSession;
import app.universal.JsonHelper;
import app.universal.media.MediaSettings;

import android.content.Context;

import net.midanex.sdk.Rtcc;

public final class RemoteSessionInfo {

    @Json(name = "isMobile")
    private final boolean isMobile;

    @Json(name = "clientMode")
    private final String clientMode;

    @Json(name = "usecase")
    private final String usecaseId;

    @Json(name = "product")
    private final Integer product;

    @Json(name = "os")
    private final String os;

    @Json(name = "displayname")
    private final String displayName;

    @Json(name = "ip")
    private final String ip;

    @Json(name = "sixDigits")
    private final String pincode;

    @Json(name = "caseAttendee")
    private final String caseReportId;

    /**
     * context, callSession, its usecase and its parameters are all dereferenced, so none may be
     * null; mediaSettings may be null, which leaves product null.
     */
    public RemoteSessionInfo(Context context, CallSession callSession) {
        this.isMobile = true;
        this.clientMode = "mobileApp";
        this.usecaseId = callSession.usecase.id;
        final MediaSettings mediaSettings = callSession.usecase.mediaSettings;
        this.product = mediaSettings != null ? mediaSettings.productId : null;
        // Example: a smallest screen width of 720dp gives "apad" and 411dp gives "aphone"; exactly
        // 600 counts as "apad".
        this.os = context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "apad" : "aphone";
        final Identity user = Rtcc.instance().user();
        this.displayName = user != null ? user.displayName : null;
        // With no current Rtcc user, both this and displayName stay null.
        this.ip = user != null ? user.ipAddress : null;
        this.pincode = callSession.parameters.pincode;
        this.caseReportId = callSession.caseReportId();
    }

    public String toJson() {
        return JsonHelper.toJson(RemoteSessionInfo.class, this);
    }
}
