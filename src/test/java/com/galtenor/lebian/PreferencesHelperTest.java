/*
 * Checks that the debug and must PreferencesHelper facades share one store. For each type, values
 * written through one facade are read back through the other. remove and clear are confined to one
 * key or one module. Both modules come from the debug facade's constants.
 */
package com.galtenor.lebian;

import static com.galtenor.lebian.debug.PreferencesHelper.MODULE_BASE;
import static com.galtenor.lebian.debug.PreferencesHelper.MODULE_CRASH;
import static org.junit.Assert.*;

import android.content.Context;

import com.galtenor.lebian.debug.PreferencesHelper;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Both facades reach the same store, so what one puts the other reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesHelperTest {

  /**
   * Robolectric gives each test a fresh application, and the exact key-set check in the second
   * test relies on that.
   */
  private final Context app = RuntimeEnvironment.getApplication();

  @Test
  public void typedValuesPutThroughOneFacadeReadBackThroughTheOther() {
    PreferencesHelper.putBoolean(app, MODULE_BASE, "b", true);
    PreferencesHelper.putInt(app, MODULE_BASE, "i", 7);
    // 1L << 40 is 1099511627776, beyond int range, so reading it back shows the long is stored
    // without narrowing.
    PreferencesHelper.putLong(app, MODULE_BASE, "l", 1L << 40);
    PreferencesHelper.putString(app, MODULE_BASE, "s", "v");
    assertTrue(com.galtenor.lebian.must.PreferencesHelper.getBoolean(app, MODULE_BASE, "b", false));
    assertEquals(7, com.galtenor.lebian.must.PreferencesHelper.getInt(app, MODULE_BASE, "i", 0));
    assertEquals(1L << 40, com.galtenor.lebian.must.PreferencesHelper.getLong(app, MODULE_BASE, "l", 0));
    assertEquals("v", com.galtenor.lebian.must.PreferencesHelper.getString(app, MODULE_BASE, "s", null));

    com.galtenor.lebian.must.PreferencesHelper.putBoolean(app, MODULE_CRASH, "b", true);
    com.galtenor.lebian.must.PreferencesHelper.putInt(app, MODULE_CRASH, "i", 8);
    com.galtenor.lebian.must.PreferencesHelper.putLong(app, MODULE_CRASH, "l", 9L);
    com.galtenor.lebian.must.PreferencesHelper.putString(app, MODULE_CRASH, "s", "w");
    assertTrue(PreferencesHelper.getBoolean(app, MODULE_CRASH, "b", false));
    assertEquals(8, PreferencesHelper.getInt(app, MODULE_CRASH, "i", 0));
    assertEquals(9L, PreferencesHelper.getLong(app, MODULE_CRASH, "l", 0));
    assertEquals("w", PreferencesHelper.getString(app, MODULE_CRASH, "s", null));

    // Keys never written return the caller's default through either facade: -1 and "d" here.
    assertEquals(-1, PreferencesHelper.getInt(app, MODULE_BASE, "never", -1));
    assertEquals("d", com.galtenor.lebian.must.PreferencesHelper.getString(app, MODULE_BASE, "never", "d"));
  }

  @Test
  public void removeAndClearTouchOnlyTheirKeyAndModule() {
    PreferencesHelper.putString(app, MODULE_BASE, "a", "1");
    PreferencesHelper.putString(app, MODULE_BASE, "b", "2");
    PreferencesHelper.putString(app, MODULE_CRASH, "c", "3");
    assertEquals(new HashSet<>(Arrays.asList("a", "b")),
        PreferencesHelper.getAll(app, MODULE_BASE).keySet());
    assertEquals("3", com.galtenor.lebian.must.PreferencesHelper.getAll(app, MODULE_CRASH).get("c"));

    PreferencesHelper.remove(app, MODULE_BASE, "a");
    // Removing a key that was never written is a no-op and must not throw.
    com.galtenor.lebian.must.PreferencesHelper.remove(app, MODULE_BASE, "x");
    // Comparing as a list confirms that exactly one key, b, remains after a is removed.
    assertEquals(Arrays.asList("b"),
        Arrays.asList(PreferencesHelper.getAll(app, MODULE_BASE).keySet().toArray()));

    com.galtenor.lebian.must.PreferencesHelper.clear(app, MODULE_BASE);
    assertTrue(PreferencesHelper.getAll(app, MODULE_BASE).isEmpty());
    // The crash module is a separate file, so clearing the base module leaves c untouched.
    assertEquals("3", PreferencesHelper.getString(app, MODULE_CRASH, "c", null));

    PreferencesHelper.clear(app, MODULE_CRASH);
    // After its own clear, c reads back as the null default.
    assertNull(com.galtenor.lebian.must.PreferencesHelper.getString(app, MODULE_CRASH, "c", null));
  }
}
