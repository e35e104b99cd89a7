package app.common.universal.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

    private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("test", Context.MODE_PRIVATE);

    @Test
    public void loadHandsTheStoredValueToSetAndNullRestoresTheDefault() {
        new EnumPreference<>(preferences, "unit", TimeUnit.class, TimeUnit.SECONDS).set(TimeUnit.DAYS);
        List<TimeUnit> applied = new ArrayList<>();
        EnumPreference<TimeUnit> unit = new EnumPreference<TimeUnit>(preferences, "unit", TimeUnit.class, TimeUnit.SECONDS) {
            @Override
            public void set(TimeUnit value) {
                super.set(value);
                applied.add(value);
            }
        };

        unit.load();
        unit.set(null);

        assertEquals(TimeUnit.DAYS, applied.get(0));
        assertEquals(TimeUnit.SECONDS, unit.get());
        assertNull(new IntPreference(preferences, "level", null).get());
    }
}
