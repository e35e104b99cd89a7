/*
 * Maps a flag index to its boolean resource id, and formats a flag as its resource name and value
 * read from the given context's resources.
 */
package sdk.feature.flags;

import android.content.Context;

import com.lanmezo.corporate.R;

/**
 * The feature flags, bool resources found by index: 5 automatic lifecycle, 6 guest-ready lifecycle (needs 5),
 * 8 push messaging (needs universal_feature_fcm_sender_id).
 */
public final class UniFlag {

    private UniFlag() {
    }

    public static int resourceId(int index) {
        switch (index) {
            case 5:
                return R.bool.universal_feature_automatic_lifecycle;
            case 6:
                return R.bool.universal_feature_guest_ready_lifecycle;
            case 8:
                return R.bool.universal_feature_fcm;
            default:
                // Indexes other than 5, 6 and 8 throw, and describe throws the same way because it
                // resolves the id first.
                throw new IllegalArgumentException("No feature flag at index " + index);
        }
    }

    /** The flag's resource name and value, e.g. "universal_feature_fcm=false". */
    public static String describe(int index, Context context) {
        int id = resourceId(index);
        // getResourceEntryName returns the bare name without package or type, which gives the
        // name=value form.
        return context.getResources().getResourceEntryName(id) + "=" + context.getResources().getBoolean(id);
    }
}
