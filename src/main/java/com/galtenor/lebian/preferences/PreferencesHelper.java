/*
 * Maps every call to one private SharedPreferences file named by the module, so callers pass the
 * Context and module each time and nothing is kept here. Writes go through apply, and reads return
 * the stored value or the caller's default. remove and clear touch only the named file.
 */
package com.galtenor.lebian.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The store that both PreferencesHelper facades reach by reflection: each module is the app's
 * SharedPreferences file of that name.
 */
public class PreferencesHelper {

  private static SharedPreferences prefs(Context context, String module) {
    return context.getSharedPreferences(module, Context.MODE_PRIVATE);
  }

  public static void putBoolean(Context context, String module, String key, boolean value) {
    // apply updates memory at once and writes to disk in the background, so a following get in the
    // same process already sees the value.
    prefs(context, module).edit().putBoolean(key, value).apply();
  }

  public static void putInt(Context context, String module, String key, int value) {
    prefs(context, module).edit().putInt(key, value).apply();
  }

  public static void putLong(Context context, String module, String key, long value) {
    prefs(context, module).edit().putLong(key, value).apply();
  }

  public static void putString(Context context, String module, String key, String value) {
    prefs(context, module).edit().putString(key, value).apply();
  }

  public static boolean getBoolean(Context context, String module, String key,
      boolean defaultValue) {
    // The default is returned only when the key is absent; a key stored with another type makes
    // the get throw ClassCastException.
    return prefs(context, module).getBoolean(key, defaultValue);
  }

  public static int getInt(Context context, String module, String key, int defaultValue) {
    return prefs(context, module).getInt(key, defaultValue);
  }

  public static long getLong(Context context, String module, String key, long defaultValue) {
    return prefs(context, module).getLong(key, defaultValue);
  }

  public static String getString(Context context, String module, String key, String defaultValue) {
    return prefs(context, module).getString(key, defaultValue);
  }

  public static Map<String, ?> getAll(Context context, String module) {
    // The returned map must not be modified.
    return prefs(context, module).getAll();
  }

  public static void remove(Context context, String module, String key) {
    prefs(context, module).edit().remove(key).apply();
  }

  public static void clear(Context context, String module) {
    prefs(context, module).edit().clear().apply();
  }
}
