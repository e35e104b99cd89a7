/*
 * Regions a lead belongs to, read and written by Moshi under lowercase JSON codes.
 */
package com.lanmezo.universal.agent;

import com.squareup.moshi.Json;

public enum LeadRegion {
    /**
     * The JSON code "amer" maps to AMERICAS, not to AMER.
     */
    @Json(name = "apac") APAC,
    @Json(name = "emea") EMEA,
    @Json(name = "amer") AMERICAS
}
