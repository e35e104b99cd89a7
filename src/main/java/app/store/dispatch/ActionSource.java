/*
 * Supplies the next action to dispatch as a single-value reactive source.
 */
package app.store.dispatch;

import io.reactivex.rxjava3.core.SingleSource;

public interface ActionSource
{
    SingleSource<Action> actions();
}
