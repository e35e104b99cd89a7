/*
 * Validates data-channel messages and queues them for sending: send addresses a user by uid, while
 * sendInBand targets the current active call. Both convert the payload to bytes and throw on bad
 * arguments. They return false when the client or the call is not in the required state. Otherwise
 * they queue a send task on the owner's single-thread executor, which hands the bytes to the
 * native layer in the order they were submitted.
 */
package app.call;

import android.util.Log;

import app.call.DataChannel.ExecutorHolder.DataChannelOwner;
import app.call.util.IdentifierFormat;
import app.call.util.Logger;
import app.universal.Checks;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;

public class DataChannel {

    public static final Logger logger = Logger.create(3);

    /**
     * Returned by toBytes for any other payload type, so its callers always get a non-null array.
     */
    public static final byte[] EMPTY_PAYLOAD = new byte[]{};

    public final Rtcc rtcc;
    public final ExecutorHolder owner;

    public DataChannel(Rtcc rtcc, ExecutorHolder owner) {

        this.rtcc = rtcc;
        this.owner = owner;
    }

    /**
     * Strings are encoded with the platform default charset, and a byte array is returned as the
     * same instance, so a queued task holds the caller's array.
     */
    public static byte[] toBytes(Object payload) {

        if (payload instanceof String) {
            return ((String) payload).getBytes();
        }

        if (payload instanceof byte[]) {
            return ((byte[]) payload);
        }

        return EMPTY_PAYLOAD;
    }

    /**
     * Null stays null, bytes are decoded with the default charset, and anything else goes through
     * String.valueOf.
     */
    public static String toText(Object payload) {

        if (payload == null) {
            return null;
        }

        if (payload instanceof byte[]) {
            return new String((byte[]) payload);
        }

        return String.valueOf(payload);
    }

    /**
     * Returns true once the task is queued, not when the native send finishes. The argument checks
     * throw before any state check, so a bad payload throws even while disconnected.
     */
    public boolean send(Object payload, int id, String uid) {

        if (logger.debugEnabled) logger.debug("send(payload=%s, id=%d, uid=%s)", toText(payload), id, uid);

        { // Preconditions

            if (payload == null) {
                throw Checks.nullArgument("[payload] must not be null");
            }

            //+ valid payload type
            if (!(payload instanceof String || payload instanceof byte[])) {
                throw Checks.illegalArgument("[payload] type must be String or String[]");
            }

            //+ valid payload length
            byte[] bytes = toBytes(payload);
            // The limit counts encoded bytes, not characters: 1536 bytes pass and 1537 throw, and
            // 800 characters of two bytes each give 1600 bytes and throw.
            if (bytes.length > 1536) {
                throw Checks.illegalArgument(String.format(Locale.US, "[payload] length must be in range [0 - %d] but is [%d]", 1536, bytes.length));
            }

            //+ valid uid
            if (uid == null) {
                throw Checks.nullArgument("[uid] must not be null");
            }
            // Null is rejected first because the uid has to be a string before it can be matched
            // against IdentifierFormat.UID.
            if (!IdentifierFormat.UID.matches(uid)) {
                throw Checks.illegalArgument(String.format("[uid] must be [%s] but is [%s]", IdentifierFormat.UID, uid));
            }

            //+ required status
            if (!Checks.checkRtccStatus(logger, this.rtcc, Rtcc.Status.CONNECTED)) {
                return false;
            }

            //+ registered user
            if (!Checks.isRegistered(logger, this.rtcc.user(), Identity.RegistrationState.REGISTERED)) {
                return false;
            }
        }

        // The cast needs the holder to be a DataChannelOwner; any other ExecutorHolder throws
        // ClassCastException here, after every check has passed.
        DataChannelOwner owner = (DataChannelOwner)this.owner;
        owner.executor.execute(new OutOfBandSendTask(owner, toBytes(payload), id, uid));
        return true;
    }

    /**
     * Sends <code>payload</code> in band within the current active call.
     * Return true if message was enqueued in the dataChannel.
     */
    public boolean sendInBand(Object payload) {

        if (logger.debugEnabled) logger.debug("sendInBand(payload=%s)", toText(payload));

        { // Preconditions

            //+ not null payload
            if (payload == null) {
                throw Checks.nullArgument("[payload] must not be null");
            }

            //+ valid payload type
            if (!(payload instanceof String || payload instanceof byte[])) {
                throw Checks.illegalArgument("[payload] type must be String or String[]");
            }

            //+ valid payload length
            byte[] bytes = toBytes(payload);
            if (bytes.length > 1536) {
                throw Checks.illegalArgument(String.format(Locale.US, "[payload] length must be in range [0 - %d] but is [%d]", 1536, bytes.length));
            }

            //+ required status
            if (!Checks.checkRtccStatus(logger, this.rtcc, Rtcc.Status.CONNECTED)) {
                return false;
            }

            //+ exising call
            Call call = this.rtcc.call().call;
            // A missing call logs a warning and returns false rather than throwing, unlike the
            // argument checks above.
            if (this.rtcc.call().call == null) {
                if (logger.warnEnabled) Log.w(logger.tag, "Precondition: A [call] must exist");
                return false;
            }

            //+ active call
            if (!Checks.checkCallStatus(logger, call, Call.CallStatus.ACTIVE)) {
                return false;
            }
        }

        DataChannelOwner owner = (DataChannelOwner)this.owner;
        owner.executor.execute(new InBandSendTask(owner,toBytes(payload)));
        return true;
    }

    public interface ExecutorHolder {

        /**
         * One executor is built when the interface is first initialized and shared by every
         * DataChannel given DEFAULT, so all of their sends run one at a time on the same thread.
         */
        ExecutorHolder DEFAULT = new DataChannelOwner();

        class DataChannelOwner implements ExecutorHolder {

            public final ExecutorService executor;

            public DataChannelOwner() {
                this.executor = Executors.newSingleThreadExecutor();
            }
        }
    }
}
