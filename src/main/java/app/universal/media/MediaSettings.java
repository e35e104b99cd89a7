/*
 * Moshi model of a usecase's media settings, mapping the hyphenated JSON names to fields.
 */
package app.universal.media;

import com.lanmezo.universal.agent.Usecase;
import com.squareup.moshi.Json;

/**
 * The media settings of a usecase: their id, the product they bill, and the media of each role.
 */
public class MediaSettings {

    @Json(name = "id")
    public int id;
    /**
     * productId is boxed, so an absent product-id reads as null. A missing id instead leaves the
     * int at 0.
     */
    @Json(name = "product-id")
    public Integer productId;
    @Json(name = "host")
    public Usecase.Media host;
    @Json(name = "guest")
    public Usecase.Media guest;
    @Json(name = "attendee")
    public Usecase.Media attendee;
}
