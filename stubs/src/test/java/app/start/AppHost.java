// The app's process under Robolectric with the host stand-ins (ApiServer as the backend, ShadowJni as the realtime core),
// run as the system would: StartApp and the end-to-end tests start it, pump it and end it through this.
package app.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.core.universal.api.ApiFactory;
import app.core.universal.api.ApiServer;
import app.extras.debug.UncaughtHandler;
import app.universal.Universal;

import com.lanmezo.extras.debug.Debug;
import com.lanmezo.universal.internal.ui.CallActivity;
import com.lanmezo.universal.internal.ui.CallOverlay;
import com.lanmezo.universal.internal.ui.DeepLinkActivity;
import com.lanmezo.universal.media.UploaderService;
import com.lanmezo.uvc.DeviceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import realtime.standin.ShadowJni;

public class AppHost implements AutoCloseable {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ApiServer server = new ApiServer();
    /** The activities the app started, in the order it started them. */
    public final List<Intent> screens = new ArrayList<>();
    /** How far each step moves the main looper's clock. */
    public Duration tick = Duration.ZERO;
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * What Android does at process start: the manifest's providers, in its order. The SDK's singletons, the USB device
     * manager and the upload queue belong to the process too, which Robolectric does not reset between tests.
     */
    public static void startProcess() {
        Universal.instance = null;
        ReflectionHelpers.setStaticField(CallOverlay.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceManager.class, "singleton", null);
        UploaderService.QUEUE.clear();
        ReflectionHelpers.setStaticField(Debug.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        UncaughtHandler.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        // the settings the providers applied stop services that never ran: not what a test looks for
        while (shadowOf(app).getNextStoppedService() != null) {
        }
    }

    /** The process, on the backend stand-in. */
    public AppHost() throws Exception {
        startProcess();
        server.start();
        Universal.instance.settings.apiBaseUrl().set(server.url());
    }

    /** Runs the started services as the system would, lets the stand-ins answer and keeps the started activities. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void step() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                services.put(name, service = Robolectric.buildService((Class) Class.forName(name), intent).create());
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        ShadowJni.settle();
        int at = screens.size(); // Robolectric hands the newest first
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) screens.add(at, intent);
        shadowOf(Looper.getMainLooper()).idleFor(tick);
    }

    /** Steps until the condition holds, for some seconds at most; it must hold then. */
    public void pump(BooleanSupplier until) throws Exception {
        for (int i = 0; i < 300 && !until.getAsBoolean(); i++) {
            step();
            Thread.sleep(10);
        }
        assertTrue(until.getAsBoolean());
    }

    /** The running service of this type. */
    public <T extends Service> T service(Class<T> type) {
        return type.cast(services.get(type.getName()).get());
    }

    /** Where the first started activity of this type is in {@link #screens}, or -1. */
    public int screen(Class<?> type) {
        for (int i = 0; i < screens.size(); i++) if (screens.get(i).getComponent().getClassName().equals(type.getName())) return i;
        return -1;
    }

    /** Opens the call link of the session and waits for the call to be active. */
    public void call(String reference) throws Exception {
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://qualif.example.org/call/" + reference))).setup();
        pump(() -> Rtcc.instance().call().call != null && Rtcc.instance().call().call.status == Call.CallStatus.ACTIVE);
    }

    /** The guest calls agent-7 through the link of ref-1 (a session of app-1). */
    public void call() throws Exception {
        server.session("ref-1", "app-1", "agent-7");
        call("ref-1");
    }

    /** The guest's call, then the call screen it opens. */
    public ActivityController<CallActivity> callScreen() throws Exception {
        call();
        pump(() -> screen(CallActivity.class) >= 0);
        return Robolectric.buildActivity(CallActivity.class, screens.get(screen(CallActivity.class))).setup();
    }

    /** Ends a call left running (its step stops what it started process-wide), then the backend. */
    @Override
    public void close() throws Exception {
        if (Rtcc.instance().call().call != null) {
            ShadowJni.hangUp();
            pump(() -> Universal.instance.scenarios.scenario == null);
        }
        ApiFactory.config().baseUrl = null;
        server.close();
    }
}
