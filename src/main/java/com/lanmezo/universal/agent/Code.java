/*
 * Turns a Pincode resource into a flat record that can be serialized. The constructor copies the
 * pincode id and attributes, maps the pincode's Media onto this class's own Media, and reduces the
 * usecase and case-report relationships to plain ids. matches identifies a code by its value and
 * use case alone.
 */
package com.lanmezo.universal.agent;

import app.universal.jsonapi.Relationship;
import app.universal.jsonapi.ResourceIdentifier;
import com.squareup.moshi.Json;

import android.text.TextUtils;

public class Code {

    public enum Media {
        @Json(name = "sms") SMS,
        @Json(name = "email") EMAIL,
        @Json(name = "url") URL
    }

    public Code(final Pincode pincode) {
        this.value = pincode.getId();
        this.mpi = pincode.attributes.mpi;
        this.reference = pincode.attributes.reference;
        this.recipient = pincode.attributes.recipient;
        this.url = pincode.attributes.url;
        // Switching on an enum throws NullPointerException when the value is null, so the pincode
        // must carry a media value.
        switch(pincode.attributes.media){
            case EMAIL: this.media = Media.EMAIL; break;
            case SMS: this.media = Media.SMS; break;
            case URL: this.media = Media.URL; break;
        }
        // When Relationship.dataOf returns null, the id stays null rather than failing.
        final ResourceIdentifier usecase = Relationship.dataOf(pincode.relationships.usecase);
        this.usecaseId = usecase != null ? usecase.getId() : null;
        final ResourceIdentifier caseReport = Relationship.dataOf(pincode.relationships.caseReport);
        this.caseReportId = caseReport != null ? caseReport.getId() : null;
    }

    @Json(name = "value")
    public final String value;

    @Json(name = "recipient")
    public final String recipient;

    @Json(name = "reference")
    public final String reference;

    @Json(name = "url")
    public final String url;

    @Json(name = "media")
    public Media media;

    @Json(name = "mpi")
    public final String mpi;

    @Json(name = "resent")
    public boolean resent;

    @Json(name = "deleted")
    public boolean deleted;

    @Json(name = "usecase")
    public final String usecaseId;

    @Json(name = "caseReportId")
    public String caseReportId;

    /**
     * Null gives false. TextUtils.equals treats two nulls as equal, so codes with the same value
     * and no use case match, while resent, deleted and the other fields are not compared.
     */
    public boolean matches(final Code other) {
        if(other == null){
            return false;
        }
        return TextUtils.equals(other.value, value) && TextUtils.equals(other.usecaseId, usecaseId);
    }

}
