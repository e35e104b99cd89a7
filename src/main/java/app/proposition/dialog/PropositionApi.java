package app.proposition.dialog;

import app.core.universal.api.AuthToken;

import i.d0;
import i.k0;

import k.c0.n;
import k.c0.o;
import k.c0.q;
import k.c0.s;

/**
 * The retrofit Proposition api interface
 */
public interface PropositionApi {

    /**
     * Accept and cancel both go through this method, and the body carries the new state. The token
     * is sent under X-Authorization.
     */
    @n("v1.7/external/propositions/{id}")
    k.d_2<Void> acceptProposition(
            @k.c0.i_2("X-Authorization") AuthToken token,
            @s("id") String propositionId,
            @k.c0.a_2 k0 body);

    /**
     * Receives the signature body built in SignClickListener, addressed by the same proposition
     * id.
     */
    @k.c0.l
    @o("v1.7/external/propositions/{id}/signature")
    k.d_2<Void> uploadSignature(
            @k.c0.i_2("X-Authorization") AuthToken token,
            @s("id") String propositionId,
            @q d0.c_2 body);
}
