/*
 * Action source that never emits or terminates. Store seeds its fold with it and filters it out
 * before subscribing to action sources.
 */
package app.store.dispatch;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;

public final class NeverActions implements ActionSource
{
    public static final NeverActions INSTANCE = new NeverActions();

    @Override
    public SingleSource<Action> actions()
    {
        return Single.never();
    }
}
