/*
 * Constructed with a context it ignores; it has no fields or methods.
 */
package app.universal.store;

import android.content.Context;

/**
 * Universal's store ({@code Universal.instance.store}); nothing in this build keeps anything in it.
 */
public class Store {

    public Store(Context context) {
    }
}
