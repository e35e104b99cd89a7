/*
 * Models each outcome of parsing a deep link as a subclass whose execute carries it out with a
 * Context. The outcomes are: do nothing, show an invalid or unsupported toast, switch the debug
 * settings, or start a scenario. Outcomes without state are shared singletons (Empty, Invalid,
 * Unsupported, and Debug's ENABLED and DISABLED), while Start carries its steps. The static
 * helpers parseParams and hasSegments are used when building these objects from a link.
 */
package app.universal.deeplink;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import app.call.util.Logger;
import app.universal.Universal;
import app.universal.params.CallParams;

import com.lanmezo.corporate.R;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.scenario.Scenario;
import com.lanmezo.universal.scenario.Step;
import com.lanmezo.universal.util.UniversalSettings;

/**
 * What a deep link asks for, parsed by {@link Universal#startFromIntent}; {@link #execute} carries it out.
 */
public abstract class DeepLink {

    public static final Logger LOG = Logger.create("UniversalDeepLink", "UniversalDeepLink");

    public abstract void execute(Context context);

    /** The environment, and the query's "lanmezo" reference and "pincode". */
    public static CallParams parseParams(Uri uri, Environment environment) {
        CallParams params = new CallParams();
        params.environment = environment;
        // getQueryParameter throws on opaque URIs such as mailto:x, so the query is read only for
        // hierarchical ones. An opaque link yields params with the environment set and null
        // reference and pincode.
        if (uri.isHierarchical()) {
            // Each value is null when its query parameter is absent.
            params.reference = uri.getQueryParameter("lanmezo");
            params.pincode = uri.getQueryParameter("pincode");
        }
        return params;
    }

    /**
     * True when there are at least count path segments. For example, segments [start, abc] pass
     * with count 2 and fail with count 3.
     */
    public static boolean hasSegments(List<String> segments, int count) {
        return segments.size() >= count;
    }

    /** A link without anything to do. */
    public static final class Empty extends DeepLink {
        public static final Empty INSTANCE = new Empty();

        @Override
        public void execute(Context context) {
            LOG.debug("Nothing to start");
        }
    }

    /** A known action with missing or wrong values. */
    public static final class Invalid extends DeepLink {
        public static final Invalid INSTANCE = new Invalid();

        @Override
        public void execute(Context context) {
            Toast.makeText(context, R.string.universal_deeplink_invalid, Toast.LENGTH_LONG).show();
        }
    }

    /** An action this version does not know. */
    public static final class Unsupported extends DeepLink {
        public static final Unsupported INSTANCE = new Unsupported();

        @Override
        public void execute(Context context) {
            Toast.makeText(context, R.string.universal_deeplink_unsupported, Toast.LENGTH_LONG).show();
        }
    }

    /** Turns the debug settings on or off: verbose logs and API traffic logging. */
    public static final class Debug extends DeepLink {
        public static final Debug ENABLED = new Debug(true);
        public static final Debug DISABLED = new Debug(false);

        public final boolean enabled;

        private Debug(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void execute(Context context) {
            // Reads the settings from the Universal singleton, so Universal.instance must already
            // be set when this runs.
            UniversalSettings settings = Universal.instance.settings;
            settings.apiInterceptor().set(enabled);
            // Disabling lowers verbosity to WARN rather than turning logging off, so warnings and
            // errors are still logged.
            settings.loggerVerbosity().set(enabled ? Log.VERBOSE : Log.WARN);
            Toast.makeText(context, enabled ? R.string.universal_deeplink_debug_enabled : R.string.universal_deeplink_debug_disabled,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /** Starts a scenario of the step, then next when there is one. */
    public static final class Start extends DeepLink {
        public final Step step;
        public final Step next;

        public Start(Step step, Step next) {
            this.step = step;
            this.next = next;
        }

        @Override
        public void execute(Context context) {
            // Only next decides which Scenario constructor is used; step is passed on as it is.
            Universal.startScenario(next == null ? new Scenario(step) : new Scenario(step, next));
        }
    }
}
