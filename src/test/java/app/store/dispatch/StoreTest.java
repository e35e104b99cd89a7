/*
 * Checks a store that folds actions into a stream of distinct states, and a node tree whose
 * pending state depends on settling. The reducer returns the next state together with a source of
 * follow-up actions. That source's output is fed back into the same fold.
 */
package app.store.dispatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.store.tree.Node;
import app.store.tree.Settleable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.observers.TestObserver;
import io.reactivex.rxjava3.subjects.PublishSubject;
import kotlin.Pair;
import org.junit.Test;

public class StoreTest {

    /**
     * The only action the reducer handles; the reducer casts every action to Add.
     */
    static final class Add implements Action {
        final int amount;

        Add(int amount) {
            this.amount = amount;
        }
    }

    @Test
    public void foldsViewActionsAndSourceActionsIntoDistinctStates() {
        PublishSubject<Action> view = PublishSubject.create();
        ActionSource tenMore = () -> Single.just(new Add(10));
        Store<Integer> store = new Store<>(Single.just(0), view, (owner, pair, action) -> {
            int amount = ((Add) action).amount;
            // Only an amount of 1 triggers the follow-up source; any other amount returns
            // NeverActions, which adds nothing.
            return new Pair<>(pair.getFirst() + amount, amount == 1 ? tenMore : NeverActions.INSTANCE);
        });
        TestObserver<Integer> states = store.states.test();

        view.onNext(new Add(0));
        view.onNext(new Add(1));

        // Add(0) folds 0 into 0, a repeat of the initial state, so it is dropped. Add(1) gives 1
        // and returns tenMore, whose Add(10) gives 11. That leaves exactly 0, 1, 11.
        states.assertValues(0, 1, 11);
    }

    /**
     * A node whose settled flag the test flips directly.
     */
    static final class Settling extends Node<String> implements Settleable {
        boolean settled;

        Settling(boolean settled) {
            super("node");
            this.settled = settled;
        }

        @Override
        public boolean isSettled() {
            return settled;
        }

        @Override
        public void onDispose() {
        }
    }

    @Test
    public void aNodeIsPendingWhileItsHeadChildOrItselfIsNotSettled() {
        Settling root = new Settling(true);
        assertFalse(root.isPending());
        Settling child = new Settling(false);
        // push makes the child the head of the children, the one the pending check looks at.
        root.children.push(child);
        assertTrue(root.isPending());
        child.settled = true;
        root.settled = false;
        // With the child settled, the root's own unsettled flag keeps the root pending.
        assertTrue(root.isPending());
    }
}
