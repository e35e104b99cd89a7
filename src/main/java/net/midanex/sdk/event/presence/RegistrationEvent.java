/*
 * Event pairing the connected identity with its new registration state; a completed connect posts
 * it with REGISTERED.
 */
package net.midanex.sdk.event.presence;

import app.call.Identity;

/**
 * The registration of the connected user changed.
 */
public class RegistrationEvent {

    public final Identity user;
    public final Identity.RegistrationState state;

    public RegistrationEvent(Identity user, Identity.RegistrationState state) {
        this.user = user;
        this.state = state;
    }
}
