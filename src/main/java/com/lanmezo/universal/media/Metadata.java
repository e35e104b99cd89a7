/*
 * Maps a JSON object with the keys local-group, environment and reference onto public fields
 * through Moshi's @Json names, and reads one from a file.
 */
package com.lanmezo.universal.media;

import app.universal.Checks;
import app.universal.JsonHelper;

import com.squareup.moshi.Json;

import java.io.File;
import java.io.IOException;

import okio.BufferedSource;

/**
 * The metadata of a picture, kept as JSON in the file beside it and uploaded with it: the call's
 * reference and environment (a guest uploads with them) and the group the picture belongs to on
 * the device, which the upload reports back.
 */
public class Metadata {

    @Json(name = "local-group")
    public String localGroup;
    @Json(name = "environment")
    public String environment;
    @Json(name = "reference")
    public String reference;

    /**
     * The metadata in file, or null when it cannot be read.
     */
    public static Metadata read(File file) {
        // try-with-resources closes both sources. An IOException while reading returns null
        // instead of throwing.
        try (BufferedSource source = Checks.bufferSource(Checks.fileSource(file))) {
            // readUtf8 loads the whole file as one string before parsing.
            return JsonHelper.fromJson(Metadata.class, source.readUtf8());
        } catch (IOException e) {
            return null;
        }
    }
}
