package app.store.dispatch;

import e.a.a.b.h_2;

/**
 * Seeds the initial state pair. Store's NotNeverActions drops it by type before actions() is
 * called.
 */
public final class NeverActions implements ActionSource
{
    public static final NeverActions INSTANCE = new NeverActions();

    @Override
    public h_2<Action> actions()
    {
        return e.a.a.f.e.d.c_2.a;
    }
}
