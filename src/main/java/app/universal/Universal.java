/*
 * Bootstraps a process-wide singleton that owns the module's services (settings, store, agents,
 * uploads, scenarios, files and more) and routes work into them. init must run before
 * startFromIntent or startScenario, because both read the instance field without a check.
 * startFromIntent turns an intent's URI into a DeepLink action and executes it with the
 * application context. startScenario hands a scenario to the shared ScenarioManager under that
 * manager's lock. The instance registers itself on Rtcc's event bus while it is built, so its
 * subscriber methods handle pings, undelivered consent requests and permission results.
 */
package app.universal;

import app.call.event.Subscribe;
import app.call.util.Logger;
import app.call.util.Preconditions;
import app.universal.agents.Agents;
import app.universal.deeplink.DeepLink;
import app.universal.files.FileManager;
import app.universal.media.MediaUploader;
import app.universal.params.CallParams;
import app.scenario.notification.ScenarioManager;
import app.call.step.CallStep;
import app.universal.scenario.steps.RegisterStep;
import app.universal.agent.RecordingService;
import app.universal.store.Store;
import app.core.universal.sync.SyncQueue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.ar.ArSupport;
import com.lanmezo.universal.consent.ConsentRequestEvent;
import com.lanmezo.universal.fcm.GuestReadyHandler;
import com.lanmezo.universal.fcm.messages.Ping;
import com.lanmezo.universal.internal.ui.CallOverlay;
import com.lanmezo.universal.internal.ui.UniversalNotification;
import com.lanmezo.universal.permission.PermissionsEvent;
import com.lanmezo.universal.scenario.Scenario;
import com.lanmezo.universal.scenario.Step;
import com.lanmezo.universal.util.UniversalSettings;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.util.DeadEvent;

/**
 * Entry point of the Universal module, kept as a singleton.
 */
public final class Universal {
  /**
   * Shared logger; this class also passes its tag and locale straight to android.util.Log.
   */
  public static final Logger LOG = Logger.create("UNIVERSAL", "UNIVERSAL");
  /**
   * Assigned in the static block to a Handler on the main looper, so anything posted through it
   * runs on the UI thread.
   */
  public static final Handler MAIN_HANDLER;
  /**
   * Set once by init and null until then; the static start methods below dereference it directly.
   */
  @SuppressLint("StaticFieldLeak")
  public static Universal instance;

  /**
   * Always the application context, so the long-lived singleton does not hold on to an Activity.
   */
  public final Context context;
  public final RecordingService recordingService;
  public final Agents agents;
  public final FileManager files;
  public final Store store;
  public final MediaUploader uploader;
  public final ScenarioManager scenarios;
  public final UniversalSettings settings;
  public final GuestReadyHandler guestReadyHandler;
  public final SyncQueue syncQueue;
  public final ArSupport ar;

  static {
    // Build details logged once when the class loads, passed as format arguments rather than
    // concatenated.
    Object[] args = {"4.4.0-mucl-b02c6b9", 40400000, "2021-05-21 15:50:48 UTC", "312c1eb", "release"};
    try {
      Log.v(LOG.tag, String.format(LOG.locale, "Version:%s, Code:%d, Date:%s, Git:#%s, Type:%s", args));
    } catch (IllegalFormatException e) {
      // If the arguments do not fit the pattern, the raw pattern, the argument array and the
      // exception are logged instead, so a format mismatch does not break class loading.
      Log.v(LOG.tag, "Version:%s, Code:%d, Date:%s, Git:#%s, Type:%s" + " -> " + Arrays.toString(args), e);
    }
    MAIN_HANDLER = new Handler(Looper.getMainLooper());
  }

  public Universal(Context context) {
    // The object joins the event bus before any service is created, which makes its @Subscribe
    // methods handlers for pings, dead events and permission events.
    Universal.register(this);
    this.context = context.getApplicationContext();
    settings = new UniversalSettings(this.context);
    store = new Store(this.context);
    recordingService = new RecordingService(this.context);
    agents = new Agents(this.context);
    uploader = new MediaUploader(this.context);
    scenarios = new ScenarioManager();
    files = new FileManager(this.context);
    // Called only for its effect with the application context; the return value is not kept.
    CallOverlay.instance(this.context);
    guestReadyHandler = new GuestReadyHandler(this.context);
    syncQueue = new SyncQueue();
    ar = new ArSupport(this.context);
  }

  /**
   * Initializes the {@link Universal} singleton.
   *
   * @param context the context, it will be used to get the {@link Context#getApplicationContext() Application context}.
   */
  public static void init(Context context) {
    // Rtcc.init runs on every call, even when the singleton already exists; only the construction
    // below is guarded.
    Rtcc.init(context);
    // Checked once without the lock and again inside it, so only the first caller to take the lock
    // builds the instance and later calls skip the lock entirely.
    if (instance == null) {
      synchronized (Universal.class) {
        if (instance == null) {
          instance = new Universal(context);
        }
      }
    }
  }

  /**
   * Registers a listener to Universal events.
   *
   * @param listener the listener to register
   * @see #unregister
   */
  public static void register(Object listener) {
    // The listener is checked against null before it reaches the bus.
    Preconditions.checkNotNull(listener, "listener");
    Rtcc.instance().bus().register(listener);
  }

  /**
   * Start Universal when receiving a deep-link.
   *
   * @param intent the deep-link used to open this app's activity.
   */
  public static void startFromIntent(Intent intent) {
    Logger log = LOG;
    log.i(String.format("Universal.start(intent=%s)", intent));
    // A null intent is logged as an error and no action is executed.
    if (intent == null) {
      log.e("[%s] must not be null", "intent");
      return;
    }
    Uri uri = intent.getData();
    Logger parserLog = DeepLink.LOG;
    parserLog.debug("parse(%s)", uri);
    DeepLink action;
    // An intent without a URI becomes the Empty action, which is still executed at the end.
    if (uri == null) {
      action = DeepLink.Empty.INSTANCE;
    } else {
      String scheme = uri.getScheme();
      // http and https links carry the action in the path, and the parameters' environment is
      // taken from the host.
      if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
        CallParams params = DeepLink.parseParams(uri, Environment.with(uri.getHost()));
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
          action = DeepLink.Empty.INSTANCE;
        } else {
          String segment = segments.get(0);
          switch (segment) {
            case "mobile":
            case "call":
            case "noapp":
            case "noapp_webrtc":
            case "app_webrtc": {
              // All five of these aliases need a second segment holding the reference; without it
              // the link is Invalid.
              if (!DeepLink.hasSegments(segments, 2)) {
                action = DeepLink.Invalid.INSTANCE;
                break;
              }
              params.reference = segments.get(1);
              Step step = CallStep.from(params);
              action = new DeepLink.Start(step, null);
              break;
            }
            // The second segment is used as the registration token.
            case "register": {
              if (!DeepLink.hasSegments(segments, 2)) {
                action = DeepLink.Invalid.INSTANCE;
                break;
              }
              String token = segments.get(1);
              action = new DeepLink.Start(new RegisterStep(token, params), null);
              break;
            }
            case "debug": {
              if (!DeepLink.hasSegments(segments, 2)) {
                action = DeepLink.Invalid.INSTANCE;
                break;
              }
              String value = segments.get(1);
              String lowerValue = value.toLowerCase(Locale.ROOT);
              if (lowerValue.equals("true")) {
                action = DeepLink.Debug.ENABLED;
              } else if (lowerValue.equals("false")) {
                action = DeepLink.Debug.DISABLED;
              } else {
                parserLog.e("Unsupported debug value [%s]", value);
                action = DeepLink.Invalid.INSTANCE;
              }
              break;
            }
            // Any other first segment is logged and yields Unsupported rather than Invalid.
            default:
              parserLog.e("Unsupported action [%s]", segment);
              action = DeepLink.Unsupported.INSTANCE;
              break;
          }
        }
      } else {
        // Other schemes carry their data in query parameters, with the environment taken from the
        // path; an empty scheme-specific part or one that is just // counts as an empty link.
        String schemeSpecificPart = uri.getSchemeSpecificPart();
        if (!TextUtils.isEmpty(schemeSpecificPart) && !"//".equalsIgnoreCase(schemeSpecificPart)) {
          CallParams params = DeepLink.parseParams(uri, Environment.with(uri.getPath()));
          // mode=register requires a token query parameter; any other link needs a non-empty
          // reference from the parsed parameters, or it is Invalid.
          if (TextUtils.equals("register", uri.getQueryParameter("mode"))) {
            String token = uri.getQueryParameter("token");
            if (token == null) {
              if (parserLog.errorEnabled) {
                Log.e(parserLog.tag, "Expected [token] as query parameter!");
              }
              action = DeepLink.Invalid.INSTANCE;
            } else {
              action = new DeepLink.Start(new RegisterStep(token, params), null);
            }
          } else if (TextUtils.isEmpty(params.reference)) {
            if (parserLog.errorEnabled) {
              Log.e(parserLog.tag, "Expected [lanmezo] as query parameter!");
            }
            action = DeepLink.Invalid.INSTANCE;
          } else {
            action = new DeepLink.Start(CallStep.from(params), null);
          }
        } else {
          action = DeepLink.Empty.INSTANCE;
        }
      }
    }
    // Every branch above assigns an action, and it runs with the singleton's context, which needs
    // init to have run.
    action.execute(instance.context);
  }

  public static void startScenario(Scenario scenario) {
    LOG.i(String.format("Universal.start(scenario=%s)", scenario));
    ScenarioManager scenarios = instance.scenarios;
    // The whole check-and-replace runs under the manager's lock so two callers cannot both install
    // a scenario.
    synchronized (scenarios.lock) {
      Logger log = ScenarioManager.LOG;
      log.debug("start(%s)", ScenarioManager.describeScenario(scenario));
      Preconditions.checkNotNull(scenario, "scenario");
      Scenario.Status status = scenario.status;
      Scenario.Status idle = Scenario.Status.IDLE;
      // Only an IDLE scenario can start; any other status is logged and the call returns.
      if (status != idle) {
        log.e("Scenario must be in [%s] status to be started, but was [%s]", idle, status);
        return;
      }
      Scenario current = scenarios.scenario;
      if (current != null) {
        // An ENDED current scenario is replaced, an ACTIVE one blocks the start and is told
        // through notifyRunning, and any other status also lets the new scenario take its place.
        switch (current.status) {
          case ENDED:
            log.debug("Replacing [%s] with [%s]", ScenarioManager.describeScenario(current), ScenarioManager.describeScenario(scenario));
            break;
          case ACTIVE:
            if (log.errorEnabled) {
              Log.e(log.tag, "Can't start a new Scenario while another Scenario is currently running...");
            }
            current.notifyRunning();
            return;
          default:
            break;
        }
      }
      // The manager's field is set before start(), so the scenario is already current when it
      // begins.
      scenarios.scenario = scenario;
      scenario.start();
    }
  }

  /**
   * Shows a notification for each received {@link Ping}.
   */
  @Subscribe
  public void onPing(Ping ping) {
    // Invoked by the bus for each Ping because this instance registered itself in the constructor.
    UniversalNotification.PING.show(context, ping);
  }

  /**
   * Logs consent requests that no listener received.
   *
   * @param event dead event, a message emitted but no listeners were found
   */
  @Subscribe
  public void onDeadEvent(DeadEvent<?> event) {
    // Only undelivered ConsentRequestEvents are logged; other dead events are dropped silently.
    if (event.event instanceof ConsentRequestEvent) {
      if (LOG.errorEnabled) {
        Log.e(LOG.tag, "Consent requested but there is currently no listener!");
      }
    }
  }

  /**
   * Logs the event when no permission was denied.
   */
  @Subscribe
  public void onPermissionsEvent(PermissionsEvent event) {
    // The event is logged only when no grant result equals PERMISSION_DENIED; an empty result
    // array counts as nothing denied and is logged.
    boolean denied = false;
    for (int result : event.grantResults) {
      if (result == PackageManager.PERMISSION_DENIED) {
        denied = true;
        break;
      }
    }
    if (!denied) {
      LOG.i(event.toString());
    }
  }

  /**
   * Unregisters a listener previously registered using {@link #register(Object)}.
   *
   * @param listener the listener to unregister
   * @see #register
   */
  public static void unregister(Object listener) {
    // Mirrors register: the same null check, then removal from the same bus.
    Preconditions.checkNotNull(listener, "listener");
    Rtcc.instance().bus().unregister(listener);
  }
}
