/*
 * Builds a reducer-driven state store from reactive streams. Actions from the view and actions fed
 * back through viewEvents are merged and replayed. Once the initial state arrives, scan folds them
 * through the reducer into (state, action source) pairs, and one published stream of pairs feeds
 * two branches. The states branch exposes distinct states and replays the latest. The action
 * branch subscribes to each new non-placeholder source's single action and pushes the result back
 * into viewEvents, which closes the loop. The constructor gathers its subscriptions in disposables
 * and connects both connectable streams last.
 */
package app.store.dispatch;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.observables.ConnectableObservable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReferenceImpl;

import java.util.Objects;

public final class Store<S>
{
    /**
     * Hot stream of pairs shared by the states and action branches; both branches attach before it
     * is connected, so neither misses a pair.
     */
    public final ConnectableObservable<Pair<S, ActionSource>> publishedState;

    /**
     * Distinct states; replay(1) hands late subscribers the most recent one.
     */
    public final Observable<S> states;

    public final ConnectableObservable<Action> replayedActions;
    /**
     * Entry point through which actions produced by action sources re-enter the merged action
     * stream.
     */
    public final PublishSubject<Action> viewEvents;

    /**
     * Receives the store, the previous (state, source) pair and an action, and returns the next
     * pair.
     */
    public final Function3<Store<S>, Pair<? extends S, ? extends ActionSource>, Action, Pair<S, ActionSource>> reducer;

    public final CompositeDisposable disposables;

    public Store(SingleSource<S> initialState, Observable<Action> viewActions, Function3<? super Store<S>, ? super Pair<? extends S, ? extends ActionSource>, ? super Action, ? extends Pair<? extends S, ? extends ActionSource>> reducer)
    {
        // The raw double cast narrows the wildcard parameter types to the field's exact type; it
        // is unchecked.
        this.reducer = (Function3<Store<S>, Pair<? extends S, ? extends ActionSource>, Action, Pair<S, ActionSource>>) (Function3) reducer;
        this.disposables = new CompositeDisposable();
        this.viewEvents = PublishSubject.create();

        {
            // view actions merged with command actions, replayed; connected at the end
            Observable merged = Observable.merge(viewActions, viewEvents);
            // replay() keeps every action from connect onward. The scan subscribes here only after
            // initialState emits, so it still receives any actions dispatched before that.
            this.replayedActions = merged.replay();
        }

        // folds the actions into (state, action source) pairs, starting from the initial state
        Function function = new Function() {

            @Override
            public Object apply(Object state) {
                Observable actions = replayedActions.filter(AlwaysTrue.INSTANCE);
                BiFunction accumulator = new ReduceWithAction(Store.this);
                Objects.requireNonNull(actions);

                // scan emits its seed first. For initial S0 and actions A1 and A2 the pairs are
                // (S0, NeverActions), then r1 = reducer(S0, A1), then reducer(r1, A2).
                return actions.scan(new Pair<>(state, NeverActions.INSTANCE), accumulator);
            }

        };

        // The fold starts only when initialState succeeds; an error from it reaches both branches,
        // and a source that never emits produces no pairs at all.
        Observable stateSource = Single.wrap(initialState).flatMapObservable(function);

        // publish shares one scan, and therefore one subscription to replayedActions, between both
        // branches.
        publishedState = stateSource.publish();

        Observable states = publishedState.map(StateOf.INSTANCE);
        Objects.requireNonNull(states);

        {
            // distinct states, replaying the latest; each subscription is kept in disposables
            states = states.distinctUntilChanged().replay(1).autoConnect(0, new Consumer() {
                @Override
                public void accept(Object next) {
                    Disposable disposable = (Disposable) next;

                    // autoConnect(0) connects at once and passes the connection's Disposable here,
                    // so disposing disposables also stops the state replay.
                    Store.this.disposables.add(disposable);
                }
            });
        }


        this.states = states;
        // Keeps the second half of each pair and drops the NeverActions placeholder, so the seed
        // pair never triggers a subscription.
        Observable actionsFlow = publishedState.map(ActionSourceSelector.INSTANCE).filter(NotNeverActions.INSTANCE);
        Objects.requireNonNull(actionsFlow);
        {
            // distinctUntilChanged compares consecutive sources with equals. A reducer that
            // returns the same source for actions A1 and A2 therefore gets it subscribed once, and
            // flatMapSingle runs the subscribed sources concurrently.
            actionsFlow = actionsFlow.distinctUntilChanged().flatMapSingle(ActionsOf.INSTANCE);
        }
        // Each action a source yields goes into viewEvents, then through replayedActions, and
        // reaches the reducer again.
        ActionRelay commandActions = new ActionRelay(viewEvents);

        // Errors and completion go to the shared handlers. The subscription is kept in disposables
        // alongside the state subscriptions.
        // Keep every subscription above the two calls below; the merge comment calls those the
        // connection step.
        disposables.add(actionsFlow.subscribe(new FunctionConsumer(commandActions)));

        // publishedState connects first, which subscribes to initialState. replayedActions
        // connects after, which starts the merged upstream actions once both branches are
        // attached.
        publishedState.connect();
        replayedActions.connect();
    }

    /**
     * Extracts the first half, the state, from a published pair.
     */
    public static final class StateOf<T, R> implements Function {
        public static final StateOf INSTANCE = new StateOf<>();

        @Override
        public Object apply(Object it) {
            return ((Pair) it).getFirst();
        }
    }

    /**
     * Extracts the second half; anything other than an ActionSource throws ClassCastException.
     */
    public static final class ActionSourceSelector<T, R> implements Function {
        public static final ActionSourceSelector INSTANCE = new ActionSourceSelector<>();

        @Override
        public Object apply(Object it) {
            return (ActionSource) ((Pair) it).getSecond();
        }
    }

    /**
     * Maps an ActionSource to its single action, for flatMapSingle in the action branch.
     */
    public static final class ActionsOf<T, R> implements Function {
        public static final ActionsOf INSTANCE = new ActionsOf<>();

        @Override
        public Object apply(Object t) {
            return ((ActionSource) t).actions();
        }
    }

    /**
     * Rejects only NeverActions instances; an item that is not an ActionSource makes the cast
     * throw ClassCastException.
     */
    public static final class NotNeverActions<T> implements Predicate {
        public static final NotNeverActions INSTANCE = new NotNeverActions<>();

        @Override
        public boolean test(Object t) {
            return !((ActionSource) t instanceof NeverActions);
        }
    }

    // forwards each action to the subject's onNext
    public static final class ActionRelay extends FunctionReferenceImpl implements Function1 {

        public ActionRelay(PublishSubject viewEvents)
        {
            // The arity and the name and signature strings describe the reference to
            // FunctionReferenceImpl; invoke below calls onNext on the receiver directly.
            super(1, viewEvents, PublishSubject.class, "onNext", "onNext(Ljava/lang/Object;)V", 0);
        }

        @Override
        public Object invoke(Object action)
        {
            // A non-Action argument throws ClassCastException here. Unit is returned because
            // Function1 must return a value.
            Action event = (Action) action;
            ((PublishSubject) receiver).onNext(event);
            return Unit.INSTANCE;
        }
    }
}
