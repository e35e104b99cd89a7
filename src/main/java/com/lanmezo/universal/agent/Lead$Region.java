package com.lanmezo.universal.agent;

import lib.json.JsonField;

public enum Lead$Region {
    /**
     * The JSON code "amer" maps to AMERICAS, not to AMER.
     */
    @JsonField(name = "apac") APAC,
    @JsonField(name = "emea") EMEA,
    @JsonField(name = "amer") AMERICAS
}
