/*
 * Checks that the required permissions are exactly internet, camera, microphone and phone state,
 * in that order, and that the manifest declares every one. A permission missing from the manifest
 * could never be granted at runtime.
 */
package app.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionSetsTest {

    @Test
    public void requiresCameraMicrophoneNetworkAndPhoneStateAllDeclared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        String[] required = PermissionSets.getRequiredPermissions(context);

        assertArrayEquals(new String[] {Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, required);
        // Reads the permissions the package requests from its merged manifest.
        List<String> declared = Arrays.asList(context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(declared.containsAll(Arrays.asList(required)));
    }
}
