/*
 * Runs at app start as a ContentProvider whose only job is setup. attachInfo rejects a wrong
 * authority, then onCreate installs the SDK component graph, reads three boolean feature-flag
 * resources, checks that they fit together, and calls Universal.init. The query, insert, update,
 * delete and type methods serve no data.
 */
package com.lanmezo.universal.internal.provider;

import app.universal.core.AppModule;
import app.universal.core.Components;
import app.universal.core.SdkComponent;
import app.universal.Universal;
import app.universal.core.UniversalComponent;

import sdk.feature.flags.UniFlag;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.lanmezo.corporate.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

@Keep
public class UniversalInitProvider extends ContentProvider {

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Fails fast with a NullPointerException carrying this message, instead of failing later
        // inside super.attachInfo.
        Objects.requireNonNull(info, "UniversalInitProvider providerInfo cannot be null");
        // This check runs before super.attachInfo, so a provider declared with exactly this fixed
        // authority never attaches.
        if ("com.lanmezo.universal.universalinitprovider".equals(info.authority)) {
            throw new IllegalStateException("Incorrect provider authority in manifest. Most likely due to a missing applicationId variable in application's build.gradle.");
        }
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        // The component is registered globally before the flag checks, so it is already set even
        // if a check below throws.
        final SdkComponent sdkComponent = SdkComponent.builder()
                .appModule(new AppModule(context))
                .build();
        Components.setComponent(new UniversalComponent(sdkComponent));

        final Set<String> permissionSet = getDeclaredPermissions(context);
        // Feature flags are identified by their index
        final boolean gcmEnabled = context.getResources().getBoolean(UniFlag.resourceId(8));
        final boolean automaticLifecycle = context.getResources().getBoolean(UniFlag.resourceId(5));
        final boolean guestReadyLifecycle = context.getResources().getBoolean(UniFlag.resourceId(6));
        // This combination only logs a warning and startup continues.
        if (automaticLifecycle && !gcmEnabled) {
            Universal.LOG.warn(UniFlag.describe(5, context) + " BUT " + UniFlag.describe(8, context));
        }
        // Unlike the warning above, turning on guestReadyLifecycle without automaticLifecycle
        // stops provider creation with an exception.
        if (!automaticLifecycle && guestReadyLifecycle) {
            throw new RuntimeException(UniFlag.describe(5, context) + " BUT " + UniFlag.describe(6, context));
        }
        // TextUtils.isEmpty treats both null and an empty string as missing, so gcmEnabled needs a
        // non-empty sender id resource.
        if (gcmEnabled && TextUtils.isEmpty(context.getString(R.string.universal_feature_fcm_sender_id))) {
            throw new RuntimeException(UniFlag.describe(8, context) + " BUT universal_feature_fcm_sender_id and gcm_defaultSenderId are empty.\n" +
                    "Did you applied the google services plugin?");
        }

        // Reached only when every check passes; returning true reports the provider as loaded.
        Universal.init(context);
        return true;
    }

    /**
     * The provider exposes no data, so this and the other content methods below return null or 0.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns the permissions the package requests in its manifest. It returns an empty, immutable
     * set both when none are requested and when the package lookup fails, so callers never get
     * null.
     */
    private Set<String> getDeclaredPermissions(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;

            if (permissions == null) {
                return Collections.emptySet();
            }

            Set<String> permissionSet = new HashSet<>(permissions.length);
            Collections.addAll(permissionSet, permissions);

            return permissionSet;
        } catch (PackageManager.NameNotFoundException e) {
            return Collections.emptySet();
        }
    }

}
