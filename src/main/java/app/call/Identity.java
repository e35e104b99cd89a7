/*
 * Describes one user identity that a connection is made with: a fixed app id, label and host, plus
 * session state that other code reads and writes directly (display name, secret, mute and pause
 * flags, IP address, registration state, attempt count). Three nested subclasses each carry the
 * credential of one login kind: uid and suffix, token, or pin and suffix. Each subclass has a
 * builder whose build() creates the identity with Host.EMPTY and then runs apply() to copy the
 * shared builder fields. A display name is checked against a format and stored, and it reaches the
 * native layer only when the Rtcc is connected. Session and user ids are read back from that layer
 * on every call.
 */
package app.call;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.SecureRandom;

import app.universal.Checks;
import app.call.util.IdentifierFormat;
import app.call.util.Logger;
import net.midanex.sdk.Jni;
import net.midanex.sdk.Rtcc;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public abstract class Identity {

  public static final Logger log = Logger.get(23);

  // Filled by IdentityBuilder.apply through putAll, so entries added to the builder's bundle later
  // do not appear here.
  public final Bundle extras = new Bundle();

  @NonNull
  public final Host host;
  // Stays null until it is assigned elsewhere, and pushDisplayName does nothing while it is null.
  @Nullable
  public Rtcc rtcc;

  @NonNull
  public final String appId;
  @NonNull
  public final String label;
  public boolean autoReconnect;
  public boolean autoConnect;
  @Nullable
  public String displayName;
  public String secret;
  public boolean muted;
  public boolean paused;
  /** This user's IP address, as the peer asks it (GET_IP_ADDRESS) and the session info reports it; null if unknown. */
  @Nullable
  public String ipAddress;

  // Starts as NOT_REGISTERED; nothing in this class changes it or attempts.
  @NonNull
  public RegistrationState registration = RegistrationState.NOT_REGISTERED;
  public int attempts = 0;

  public Identity(@NonNull Host host, @NonNull String appId, @NonNull String label) {
    this.host = host;
    this.appId = appId;
    this.label = label;
  }

  /**
   * Logs an error and keeps the previous value if [displayName] does not match {@link IdentifierFormat#DISPLAY_NAME}.
   */
  public void setDisplayName(@Nullable String displayName) {
    log.debug("displayName(%s)", displayName);
    final IdentifierFormat format = IdentifierFormat.DISPLAY_NAME;
    // If the name fails the format, both the stored name and the value already pushed stay as they
    // were.
    if (!format.matches(displayName)) {
      log.error("[displayName] must be [%s] but is [%s]", format, displayName);
      return;
    }
    // Stored before the push, so if the push is skipped because Rtcc is absent or not connected, a
    // later pushDisplayName call can still send it.
    this.displayName = displayName;
    pushDisplayName();
  }

  @NonNull
  public String getSessionId() {
    // Not cached: each call asks the native layer again.
    return Jni.nGetSid();
  }

  @NonNull
  public String getUserId() {
    return Jni.nGetUid();
  }

  /**
   * Push current [displayName] in case it was previously set.
   */
  public void pushDisplayName() {
    if (rtcc == null) {
      if (log.warnEnabled) Log.w(log.tag, "Precondition: Rtcc must not be null");
      return;
    }
    if (!Checks.checkRtccStatus(log, rtcc, Rtcc.Status.CONNECTED))
      return;
    // A null name is sent as the empty string.
    Jni.nSetDisplayName(displayName == null ? "" : displayName);
  }

  public enum RegistrationState {
    REGISTERED,
    NOT_REGISTERED
  }

  public interface Host {

    /**
     * Implements no methods; every builder in this file passes it as the host.
     */
    Host EMPTY = new Host() {
    };
  }

  // U is the identity type that build() returns, and B is the concrete builder type itself.
  public abstract static class IdentityBuilder<U extends Identity, B extends IdentityBuilder<U, B>> {

    public final String appId;
    public final Bundle extras = new Bundle();
    /**
     * apply does not copy timeoutMs, forceRegistration or forceNew, so these stay on the builder.
     */
    public int timeoutMs;
    public boolean forceRegistration;
    public boolean forceNew;
    public boolean autoReconnect;
    public boolean autoConnect;
    public String displayName;
    public String secret;

    public IdentityBuilder(String appId) {
      this.appId = appId;
    }

    /** The identity Rtcc.connect connects. */
    @NonNull
    public abstract U build();

    /** Copies what every identity takes from its builder. */
    protected U apply(U identity) {
      // Runs after the subclass constructor, so that constructor never sees these values;
      // displayName is set on the field directly, so no format check or native push happens here.
      identity.extras.putAll(extras);
      identity.autoReconnect = autoReconnect;
      identity.autoConnect = autoConnect;
      identity.displayName = displayName;
      identity.secret = secret;
      return identity;
    }
  }

  public static class ExternalIdentity extends Identity {

    @NonNull
    public final String uid;
    @NonNull
    public final String suffix;

    public ExternalIdentity(@NonNull Host host, @NonNull String appId, @NonNull String label, @NonNull String uid, @NonNull String suffix) {
      super(host, appId, label);
      this.uid = uid;
      this.suffix = suffix;
    }

    @NonNull
    @Override
    public String toString() {
      return "External{" +
              "uid='" + uid + '\'' +
              ", suffix='" + suffix + '\'' +
              '}';
    }

    public static class ExternalBuilder extends IdentityBuilder<ExternalIdentity, ExternalBuilder> {

      @NonNull
      public final String uid;
      /**
       * A fresh 16-character random value for each builder; it is not final, so callers can
       * replace it before build().
       */
      @NonNull
      public String suffix = randomSuffix();

      public ExternalBuilder(@NonNull String appId, @NonNull String uid) {
        super(appId);
        this.uid = uid;
      }

      @NonNull
      @Override
      public ExternalIdentity build() {
        // The uid serves as both the label and the uid.
        return apply(new ExternalIdentity(Host.EMPTY, appId, uid, uid, suffix));
      }

      @NonNull
      @Override
      public String toString() {
        return "Builder-External{" +
                "appid='" + appId + '\'' +
                ", uid='" + uid + '\'' +
                ", suffix='" + suffix + '\'' +
                ", displayName='" + displayName + '\'' +
                ", extras=" + extras +
                '}';
      }
    }
  }

  public static class InternalIdentity extends Identity {

    @NonNull
    public final String token;

    public InternalIdentity(@NonNull Host host, @NonNull String appId, @NonNull String label, @NonNull String token) {
      super(host, appId, label);
      this.token = token;
    }

    @Override
    public String toString() {
      return "Internal{" +
              "token='" + token + '\'' +
              '}';
    }

    public static class InternalBuilder extends IdentityBuilder<InternalIdentity, InternalBuilder> {

      public final String token;

      public InternalBuilder(@NonNull String appId, @NonNull String token) {
        super(appId);
        this.token = token;
      }

      @NonNull
      @Override
      public InternalIdentity build() {
        // The app id doubles as the label.
        return apply(new InternalIdentity(Host.EMPTY, appId, appId, token));
      }

      @Override
      public String toString() {
        return "Builder-Internal{" +
                "appid='" + appId + '\'' +
                ", token='" + token + '\'' +
                ", displayName='" + displayName + '\'' +
                ", extras=" + extras +
                '}';
      }
    }
  }

  public static class SixDigitsIdentity extends Identity {

    @NonNull
    public final String pin;
    @NonNull
    public final String suffix;

    public SixDigitsIdentity(@NonNull Host host, @NonNull String appId, @NonNull String label, @NonNull String pin, @NonNull String suffix) {
      super(host, appId, label);
      this.pin = pin;
      this.suffix = suffix;
    }

    @NonNull
    @Override
    public String toString() {
      return "SixDigits{" +
              "pin='" + pin + '\'' +
              ", suffix='" + suffix + '\'' +
              '}';
    }

    public static class SixDigitsBuilder extends IdentityBuilder<SixDigitsIdentity, SixDigitsBuilder> {

      @NonNull
      public final String pin;
      @NonNull
      public String suffix = randomSuffix();

      public SixDigitsBuilder(@NonNull String appId, @NonNull String pin) {
        super(appId);
        this.pin = pin;
      }

      @NonNull
      @Override
      public SixDigitsIdentity build() {
        // The pin serves as both the label and the pin.
        return apply(new SixDigitsIdentity(Host.EMPTY, appId, pin, pin, suffix));
      }

      @Override
      public String toString() {
        return "Builder-SixDigits{" +
                "appid='" + appId + '\'' +
                ", pin='" + pin + '\'' +
                ", suffix='" + suffix + '\'' +
                ", displayName='" + displayName + '\'' +
                ", extras=" + extras +
                '}';
      }
    }
  }

  @NonNull
  public static String randomSuffix() {
    // 62 characters, made of ten digits, 26 lowercase and 26 uppercase letters, so 16 draws give
    // 62^16 possible suffixes.
    final char[] alphabet = "0123456789azertyuiopqsdfghjklmwxcvbnAZERTYUIOPQSDFGHJKLMWXCVBN".toCharArray();
    final SecureRandom random = new SecureRandom();
    final StringBuilder suffix = new StringBuilder(16);
    // nextInt(62) picks each index uniformly in 0..61, using a new SecureRandom on every call.
    for (int i = 0; i < 16; i++)
      suffix.append(alphabet[random.nextInt(alphabet.length)]);
    return suffix.toString();
  }
}
