package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings store keeps numbers as decimal strings and still reads values stored natively. */
@RunWith(RobolectricTestRunner.class)
public class DefaultPrefs2Test {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void numbersRoundTripAsStringsAndNativeValuesStillRead() {
        DefaultPrefs2.putLongPref(context, "k_long", 1234567890123L);
        assertEquals("1234567890123", PreferenceManager.getDefaultSharedPreferences(context).getString("k_long", null));
        assertEquals(1234567890123L, DefaultPrefs2.getLongPref(context, "k_long", 0));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("k_int", 42).commit();
        assertEquals(42, DefaultPrefs2.getIntPref(context, "k_int", 7));
    }

    @Test
    public void missingOrUnparsableValuesGiveTheDefault() {
        assertEquals(7, DefaultPrefs2.getIntPref(context, "absent", 7));
        DefaultPrefs2.putStringPref(context, "k_bad", "abc");
        assertEquals(7, DefaultPrefs2.getIntPref(context, "k_bad", 7));
        assertEquals(9L, DefaultPrefs2.getLongPref(context, "k_bad", 9L));
    }
}
