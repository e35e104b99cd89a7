package app.store.dispatch;

import e.a.a.b.h_2;

/**
 * Store skips NeverActions sources and relays the actions of every other source back into its
 * input.
 */
public interface ActionSource
{
    h_2<Action> actions();
}
