package app.store.dispatch;

import app.universal.Checks;

import e.a.a.b.d_2;
import e.a.a.b.h_2;
import e.a.a.f.e.c.n;
import e.a.a.f.e.c.o;
import e.a.a.f.e.c.r;

import g.n.a.l;
import g.n.a.q;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Folds view actions, plus actions from sources the reducer returns, into (state, ActionSource)
 * pairs.
 */
public final class Store<S>
{
    public final e.a.a.g.a_2<g.d_2<S, ActionSource>> publishedState;

    public final d_2<S> states;

    public final e.a.a.g.a_2<Action> replayedState;
    public final e.a.a.j.a_2<Action> viewEvents;

    public final q<Store<S>, g.d_2<? extends S, ? extends ActionSource>, Action, g.d_2<S, ActionSource>> reducer;

    public final e.a.a.c.a_2 disposables;

    public Store(h_2<S> initialState, d_2<Action> viewActions, q<? super Store<S>, ? super g.d_2<? extends S, ? extends ActionSource>, ? super Action, ? extends g.d_2<? extends S, ? extends ActionSource>> reducer)
    {
        // An unchecked cast that only widens generics. A reducer returning mismatched types fails
        // later, at the casts in the fold.
        this.reducer = (q<Store<S>, g.d_2<? extends S, ? extends ActionSource>, Action, g.d_2<S, ActionSource>>) (q) reducer;
        this.disposables = new e.a.a.c.a_2();
        this.viewEvents = new e.a.a.j.a_2<>();

        {
            // view actions merged with command actions, replayed; connected at the end
            d_2 merged = d_2.j(viewActions, viewEvents);
            o.b_2 strategy = o.b;
            AtomicReference ref = new AtomicReference<>();
            o replayed = new o<>(new o.h_2<>(ref, strategy), merged, ref, strategy);
            this.replayedState = replayed;
        }

        // folds the actions into (state, action source) pairs, starting from the initial state
        e.a.a.e.e_2 function = new e.a.a.e.e_2() {

            @Override
            public Object apply(Object state) {
                // Each call starts a fresh fold seeded with the given state and NeverActions, so
                // the seed pair triggers no actions.
                d_2 temp = replayedState.d(AlwaysTrue.INSTANCE);
                g.d_2 temp2 = new g.d_2<>(state, NeverActions.INSTANCE);
                Object initialItem = temp2;
                e.a.a.e.b_2 accumulator = new ReduceWithAction(Store.this);
                Objects.requireNonNull(temp);

                return Checks.wrapObservable(new r<>(temp, new e.a.a.f.b.a_2.f_2<>(initialItem), accumulator));
            }

        };

        e.a.a.f.e.b.a_2 stateSource = new e.a.a.f.e.b.a_2<>(initialState, function);

        publishedState = new n<>(stateSource);

        // Carries only the state half of each published pair.
        d_2 states = publishedState.i(StateOf.INSTANCE);
        Objects.requireNonNull(states);

        {
            d_2 observable = states;
            e.a.a.e.e_2 identity = e.a.a.f.b.a_2.a_5;
            e.a.a.e.c_2 comparer = e.a.a.f.b.b_2.a;

            // distinct states, replaying the latest; each subscription is kept in disposables
            d_2 observable3 = new e.a.a.f.e.c.c_2<>(observable, identity, comparer).l(1).p(0, new e.a.a.e.d_2() {
                @Override
                public void accept(Object next) {
                    e.a.a.c.b_2 disposable = (e.a.a.c.b_2) next;

                    Store.this.disposables.c(disposable);
                }
            });

            states = observable3;
        }


        this.states = states;
        // Pairs whose source is NeverActions are filtered out before ActionsOf calls actions().
        d_2 actionsFlow = publishedState.i(ActionSourceSelector.INSTANCE).d(NotNeverActions.INSTANCE);
        Objects.requireNonNull(actionsFlow);
        {
            d_2 observable2 = actionsFlow;
            e.a.a.e.e_2 identity = e.a.a.f.b.a_2.a_5;
            e.a.a.e.c_2 comparer = e.a.a.f.b.b_2.a;
            e.a.a.f.e.c.c_2 observable = new e.a.a.f.e.c.c_2<>(observable2, identity, comparer);

            e.a.a.e.e_2 map = ActionsOf.INSTANCE;

            actionsFlow = new e.a.a.f.e.c.h_2<>(observable, map, false);
        }
        // Relays source actions into viewEvents, which is merged into the fold input, so they pass
        // through the reducer like view actions.
        ActionRelay commandActions = new ActionRelay(viewEvents);

        // Errors and completion go to the shared handlers. The subscription is kept in disposables
        // alongside the state subscriptions.
        e.a.a.c.b_2 disposable3 = actionsFlow.m(new FunctionConsumer(commandActions), e.a.a.f.b.a_2.e, e.a.a.f.b.a_2.c);

        // Keep every subscription above the two calls below; the merge comment calls those the
        // connection step.
        disposables.c(disposable3);

        ((n) publishedState).q(new e.a.a.f.h.c_2());
        ((o) replayedState).q(new e.a.a.f.h.c_2());
    }

    /**
     * Extracts field b, the state, from a published pair.
     */
    public static final class StateOf<T, R> implements e.a.a.e.e_2 {
        public static final StateOf INSTANCE = new StateOf<>();

        @Override
        public Object apply(Object it) {
            return ((g.d_2) it).b;
        }
    }

    /**
     * Extracts field c; anything other than an ActionSource throws ClassCastException.
     */
    public static final class ActionSourceSelector<T, R> implements e.a.a.e.e_2 {
        public static final ActionSourceSelector INSTANCE = new ActionSourceSelector<>();

        @Override
        public Object apply(Object it) {
            return (ActionSource) ((g.d_2) it).c;
        }
    }

    public static final class ActionsOf<T, R> implements e.a.a.e.e_2 {
        public static final ActionsOf INSTANCE = new ActionsOf<>();

        @Override
        public Object apply(Object t) {
            return ((ActionSource) t).actions();
        }
    }

    /**
     * Rejects only NeverActions instances; every other ActionSource passes.
     */
    public static final class NotNeverActions<T> implements e.a.a.e.f_2 {
        public static final NotNeverActions INSTANCE = new NotNeverActions<>();

        @Override
        public boolean test(Object t) {
            return !((ActionSource) t instanceof NeverActions);
        }
    }

    // forwards each action to the subject's onNext
    public static final class ActionRelay extends g.n.b.h_2 implements l {

        public ActionRelay(e.a.a.j.a_2 viewEvents)
        {
            // Arity 1 and the onNext name and signature describe the bound target.
            super(1, viewEvents, e.a.a.j.a_2.class, "onNext", "onNext(Ljava/lang/Object;)V", 0);
        }

        @Override
        public Object d(Object action)
        {
            // A non-Action item throws ClassCastException here.
            Action event = (Action) action;
            ((e.a.a.j.a_2) c).f(event);
            // The result is ignored by FunctionConsumer.
            return g.i_2.a;
        }
    }
}
