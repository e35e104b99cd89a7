package app.universal.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Universal's own preferences file ("universal_store").
 */
public class Store {

    public final SharedPreferences preferences;

    public Store(Context context) {
        preferences = context.getSharedPreferences("universal_store", Context.MODE_PRIVATE);
    }
}
