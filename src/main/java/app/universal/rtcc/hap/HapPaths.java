/*
 * Joins an environment base and a path with exactly one slash between them.
 */
package app.universal.rtcc.hap;

import android.text.TextUtils;

/**
 * The realtime access point ("hap") of an agent: the realtime environment's address joined with the access path.
 */
public final class HapPaths {

    private HapPaths() {
    }

    public static String resolve(String rtccEnv, String hapPath) {
        // For example, ("env/", "//hap") gives "env/hap". An empty path returns rtccEnv unchanged,
        // and a path containing "://" is treated as absolute and returned as it is.
        if (TextUtils.isEmpty(hapPath)) return rtccEnv;
        if (TextUtils.isEmpty(rtccEnv) || hapPath.contains("://")) return hapPath;
        return rtccEnv.replaceAll("/+$", "") + "/" + hapPath.replaceAll("^/+", "");
    }
}
