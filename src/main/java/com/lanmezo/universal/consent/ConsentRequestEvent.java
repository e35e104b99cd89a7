package com.lanmezo.universal.consent;

/**
 * Posted on the bus when the agent's consent is needed; an integrator subscribes to it.
 */
public class ConsentRequestEvent {
}
