package app.proposition.dialog;

import app.core.universal.api.ApiFactory;

import com.lanmezo.universal.api.Environment;

import app.call.util.Logger;

/**
 * The client provides access to the Proposition API.
 */
public class PropositionClient {

    /**
     * Shared by all listeners and callbacks here. Its debugEnabled and errorEnabled flags gate the
     * direct Log calls.
     */
    public static final Logger LOG = Logger.create("PropositionClient", "PropositionClient");

    /**
     * The listener for the accept request.
     */
    public interface AcceptRequestListener {
    }

    /**
     * The listener for the cancel request.
     */
    public interface CancelRequestListener {
    }

    /**
     * The listener for the sign request.
     */
    public interface SignRequestListener {
    }

    /**
     * A new api object is built on every click from the session's environment; nothing is cached
     * here.
     */
    public static PropositionApi createPropositionApi(Environment env) {
        return ApiFactory.create(PropositionApi.class, env);
    }
}
