/*
 * Immutable guest-ready push payload. It is built from the message's data map, and it is
 * Parcelable so it can travel inside intents and bundles.
 */
package com.lanmezo.universal.fcm.messages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * A push message ("type": "guest-ready"): a guest waits in the session "reference" of "environment"; "guest" names them.
 */
public class GuestReady implements Parcelable {

    public final String reference;
    public final String environment;
    public final String guest;

    public GuestReady(String reference, String environment, String guest) {
        this.reference = reference;
        this.environment = environment;
        this.guest = guest;
    }

    public static GuestReady from(Map<String, String> data) {
        // Any missing key leaves its field null.
        return new GuestReady(data.get("reference"), data.get("environment"), data.get("guest"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the read order in CREATOR.
        out.writeString(reference);
        out.writeString(environment);
        out.writeString(guest);
    }

    public static final Creator<GuestReady> CREATOR = new Creator<GuestReady>() {
        @Override
        public GuestReady createFromParcel(Parcel in) {
            // Reads reference, environment and guest in the order writeToParcel wrote them;
            // changing one order without the other swaps the fields.
            return new GuestReady(in.readString(), in.readString(), in.readString());
        }

        @Override
        public GuestReady[] newArray(int size) {
            return new GuestReady[size];
        }
    };
}
