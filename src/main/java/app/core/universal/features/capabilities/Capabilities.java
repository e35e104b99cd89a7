/*
 * A process-wide singleton that keeps the offered codes in insertion order. Removals are staged in
 * pendingRemovals and take effect only in commit(). If a remote party has subscribed, commit()
 * then sends the current list tagged with that party's requestId. setEnabled goes through commit,
 * so toggling it also applies any staged removals.
 */
package app.core.universal.features.capabilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lanmezo.universal.internal.model.DataChannelAction;

/**
 * The capability codes this device offers the remote party ("gs", "ts", "pe", the AR ones...). A party that asked with
 * updates on (CallStep, CAPABILITIES_REQUEST) is subscribed: each commit() and each switch of setEnabled sends it a
 * CAPABILITIES_RESPONSE {"requestId":..., "caps":[...]}, with no caps while disabled.
 */
public class Capabilities {

    private static final Capabilities instance = new Capabilities();

    /** The uid of the local user, as the last request found it. */
    public static String localUid;

    /**
     * Insertion order is kept, so caps are sent in the order the codes were added.
     */
    public final Set<String> supported = Collections.synchronizedSet(new LinkedHashSet<String>());
    /** Codes to drop at the next commit(). */
    public final Collection<String> pendingRemovals = Collections.synchronizedList(new ArrayList<String>());
    /**
     * While this is false, commit only applies removals and sends nothing.
     */
    public boolean subscribed;
    /**
     * Echoed in every response, so the requester can match the response to its request.
     */
    public String requestId;
    private boolean enabled = true;

    public static Capabilities get() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        commit();
    }

    public void commit() {
        // Removals are applied before sending, so a code that was added and then staged for
        // removal is left out; e.g. supported {gs, ts} with pending {ts} sends caps ["gs"].
        supported.removeAll(pendingRemovals);
        pendingRemovals.clear();
        if (!subscribed) return;
        JSONObject update = new JSONObject();
        try {
            update.put("requestId", requestId);
            // When disabled, an empty list is still sent, so the subscriber learns that nothing is
            // offered, while the supported set stays intact for re-enabling.
            update.put("caps", enabled ? new JSONArray(supported) : new JSONArray());
        } catch (JSONException e) {
        }
        DataChannelAction.CAPABILITIES_RESPONSE.send(update.toString());
    }
}
