/*
 * Logs a version table for three components once, when the provider is created, and serves no
 * data. onCreate reads named build fields through a BuildConfigReader for each of the Rtcc
 * package, the Universal package and the hosting app. It passes some of those fields through the
 * static helpers below to format them, then hands a header row and a grid of rows to TextTable.
 * The query, insert, update, delete and type methods return empty results.
 */
package com.lanmezo.extras.versions;

import app.universal.config.BuildConfigReader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.call.util.AppLabel;
import app.call.util.TextTable;

public class UniversalVersionsProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        // Without a context nothing is logged, but the provider still reports a successful start.
        if(context != null){
            final BuildConfigReader rtcc = new BuildConfigReader(net.midanex.sdk.BuildConfig.class.getPackage().getName());
            final BuildConfigReader core = new BuildConfigReader(com.lanmezo.universal.BuildConfig.class.getPackage().getName());
            final BuildConfigReader self = new BuildConfigReader(context, UniversalVersionsProvider.class);
            // The first column holds row labels, and the next three columns are, in order, Rtcc,
            // Universal and the app name from AppLabel; every content row must keep this order.
            final String[] header = new String[] { "\u00a9 2017 Example Vendor", "Rtcc", "Universal", String.valueOf(AppLabel.of(context))};
            // String.valueOf turns an absent value into the text "null" in the table, while the
            // helpers get a real null through toStringOrNull.
            final String[][] content = new String[][] {
                    {"Type (" + NAME_TYPE + ")", String.valueOf(rtcc.get(NAME_TYPE)), String.valueOf(core.get(NAME_TYPE)), String.valueOf(self.get(NAME_TYPE))},
                    {"Version (" + NAME_NAME + ")" , String.valueOf(versionWithBuild(toStringOrNull(rtcc.get(NAME_NAME)), toStringOrNull(rtcc.get(NAME_BUILD)))), String.valueOf(versionWithBuild(toStringOrNull(core.get(NAME_NAME)), toStringOrNull(core.get(NAME_BUILD)))), String.valueOf(versionWithBuild(toStringOrNull(self.get(NAME_NAME)), toStringOrNull(self.get(NAME_BUILD))))},
                    {"Code (" + NAME_CODE + ")", String.valueOf(rtcc.get(NAME_CODE)), String.valueOf(core.get(NAME_CODE)), String.valueOf(self.get(NAME_CODE))},
                    {"Date (" + NAME_DATE + ")", String.valueOf(rtcc.get(NAME_DATE)), String.valueOf(core.get(NAME_DATE)), String.valueOf(self.get(NAME_DATE))},
                    {"Git (" + NAME_COMMIT + ")", String.valueOf(prefixHash(toStringOrNull(rtcc.get(NAME_COMMIT)))), String.valueOf(prefixHash(toStringOrNull(core.get(NAME_COMMIT)))), String.valueOf(prefixHash(toStringOrNull(self.get(NAME_COMMIT))))}
            };
            // The leading newline puts the whole table below the log prefix, so its columns stay
            // aligned.
            Log.i(TAG, "\n" + TextTable.format(header, content));
        }
        return true;
    }

    /**
     * A null value stays null instead of becoming "null", so prefixHash and versionWithBuild can
     * tell an absent field from a present one.
     */
    public final String toStringOrNull(final Object object) {
        return object == null ? null : String.valueOf(object);
    }

    public static String prefixHash(final String commit) {
        // null stays null, empty becomes empty, and anything else gets a hash prefix, e.g.
        // "312c1eb" gives "#312c1eb".
        return commit == null ? null : TextUtils.isEmpty(commit) ? NO_STRING : "#" + commit;
    }

    public static String versionWithBuild(final String name, final String build) {
        // A build number is appended only when it is non-empty and not "0", e.g. ("4.4.0", "0")
        // gives "4.4.0" and ("4.4.0", "12") gives "4.4.0 (12)"; a null name gives null.
        return name == null ? null : TextUtils.isEmpty(build) || "0".equals(build) ? name : name + " (" + build + ")";
    }

    private static final String NO_STRING = "";
    private static final String TAG = "Versions";
    private static final String NAME_TYPE = "BUILD_TYPE";
    private static final String NAME_NAME = "VERSION_NAME";
    private static final String NAME_CODE = "VERSION_CODE";
    private static final String NAME_DATE = "BUILD_DATE";
    private static final String NAME_COMMIT = "GIT_SHA";
    private static final String NAME_BUILD = "VERSION_BUILD";

    /**
     * No content is exposed; the provider exists only for its onCreate logging.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
