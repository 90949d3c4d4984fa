/*
 * Forwards storage calls to a preferences class that is found by name at run time. Each accessor
 * loads that class with the class loader from getClassLoader, looks up a static method with an
 * exact parameter list, and invokes it with a null receiver. Any failure is printed and swallowed:
 * setters then do nothing, typed getters return the given default, and getAll returns null. The
 * MODULE_ constants are the names callers pass as the module argument.
 */
package com.galtenor.lebian.debug;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 本地数据存储工具类。通过反射的方式调用com.galtenor.lebian.preferences.PreferencesHelper中的接口，避免直接调用。
 */
public class PreferencesHelper {

  public static final String TAG = "PreferencesHelper";

  public static final String MODULE_BASE = "lebian_module_base";
  public static final String MODULE_USERINFO = "lebian_module_userinfo";
  public static final String MODULE_GAMEINFO = "lebian_module_gameinfo";
  public static final String MODULE_QUERYINFO = "lebian_module_queryinfo";
  public static final String MODULE_UPDATEINFO = "lebian_module_updateinfo";
  public static final String MODULE_MD5INFO = "lebian_module_md5info";
  public static final String MODULE_DLOADERROR = "lebian_module_dloaderror";
  public static final String MODULE_DLOADINFO = "lebian_module_dloadinfo";
  public static final String MODULE_EXTRACTINFO = "lebian_module_extractinfo";
  public static final String MODULE_OVERLAYINFO = "lebian_module_overlayinfo";
  public static final String MODULE_BWBXINFO = "lebian_module_bwbxinfo";

  public static final String MODULE_BWBXDLOADER_MULTI_THREAD =
      "lebian_module_bwbxdloader_multi_thread";
  public static final String MODULE_DLOADCOM_MULTI_THREAD1 =
      "lebian_module_dloadcom_multi_thread1";
  public static final String MODULE_DLOADCOM_MULTI_THREAD2 =
      "lebian_module_dloadcom_multi_thread2";
  public static final String MODULE_DLOADCOM_SINGLE_THREAD1 =
      "lebian_module_dloadcom_single_thread1";
  public static final String MODULE_DLOADCOM_SINGLE_THREAD2 =
      "lebian_module_dloadcom_single_thread2";

  public static final String MODULE_ABTEST = "lebian_module_abtest";
  public static final String MODULE_CRASH = "lebian_module_crash";
  public static final String MODULE_PROMPT = "lebian_module_prompt";
  public static final String MODULE_DOMAIN = "lebian_module_domain";
  public static final String MODULE_HU = "lebian_module_hu";

  /**
   * Class.forName with initialize set to false only delays static initialization. Invoking the
   * static method below still initializes the class.
   */
  public static void putBoolean(Context context, String module, String key, boolean value) {
    try {
      Class<?> c = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false,
          getClassLoader(context));
      // getDeclaredMethod matches the exact signature, so the target must take a primitive boolean
      // as its last parameter, not Boolean.
      Method m = c.getDeclaredMethod("putBoolean",
          new Class<?>[]{
              Context.class, String.class, String.class, boolean.class
          });
      m.setAccessible(true);
      m.invoke(null, context, module, key, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same lookup and error handling as putBoolean, with int as the value type.
   */
  public static void putInt(Context context, String module, String key, int value) {
    try {
      Class<?> c = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false,
          getClassLoader(context));
      Method m = c.getDeclaredMethod("putInt",
          new Class<?>[]{
              Context.class, String.class, String.class, int.class
          });
      m.setAccessible(true);
      m.invoke(null, context, module, key, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void putLong(Context context, String module, String key, long value) {
    try {
      Class<?> c = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false,
          getClassLoader(context));
      Method m = c.getDeclaredMethod("putLong",
          new Class<?>[]{
              Context.class, String.class, String.class, long.class
          });
      m.setAccessible(true);
      m.invoke(null, context, module, key, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void putString(Context context, String module, String key, String value) {
    try {
      Class<?> c = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false,
          getClassLoader(context));
      Method m = c.getDeclaredMethod("putString",
          new Class<?>[]{
              Context.class, String.class, String.class, String.class
          });
      m.setAccessible(true);
      m.invoke(null, context, module, key, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static boolean getBoolean(Context context, String module, String key,
      boolean defaultValue) {
    boolean value = defaultValue;
    try {
      Class<?> c = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false,
          getClassLoader(context));
      Method m = c.getDeclaredMethod("getBoolean",
          new Class<?>[]{
              Context.class, String.class, String.class, boolean.class
          });
      m.setAccessible(true);
      // If the target returns null, unboxing throws NullPointerException. The catch absorbs it, so
      // defaultValue is returned.
      value = (boolean) m.invoke(null, context, module, key, defaultValue);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }

  public static int getInt(Context context, String module, String key, int defaultValue) {
    int value = defaultValue;
    try {
      Class<?> c = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false,
          getClassLoader(context));
      Method m = c.getDeclaredMethod("getInt",
          new Class<?>[]{
              Context.class, String.class, String.class, int.class
          });
      m.setAccessible(true);
      // A result that is not an Integer fails this cast with ClassCastException, which is also
      // caught and leaves defaultValue.
      value = (int) m.invoke(null, context, module, key, defaultValue);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }

  public static long getLong(Context context, String module, String key, long defaultValue) {
    long value = defaultValue;
    try {
      Class<?> c = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false,
          getClassLoader(context));
      Method m = c.getDeclaredMethod("getLong",
          new Class<?>[]{
              Context.class, String.class, String.class, long.class
          });
      m.setAccessible(true);
      value = (long) m.invoke(null, context, module, key, defaultValue);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }

  public static String getString(Context context, String module, String key, String defaultValue) {
    String value = defaultValue;
    try {
      Class<?> c = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false,
          getClassLoader(context));
      Method m = c.getDeclaredMethod("getString",
          new Class<?>[]{
              Context.class, String.class, String.class, String.class
          });
      m.setAccessible(true);
      // Unlike the primitive getters, a null from the target is returned as is, so a caller can
      // receive null even when it passed a non-null default.
      value = (String) m.invoke(null, context, module, key, defaultValue);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }

  /**
   * Callers must handle null, because any failure returns null rather than an empty map.
   */
  public static Map<String, String> getAll(Context context, String module) {
    Map<String, String> map = null;
    try {
      Class<?> c = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false,
          getClassLoader(context));
      Method m = c.getDeclaredMethod("getAll",
          new Class<?>[]{
              Context.class, String.class
          });
      m.setAccessible(true);
      // The unchecked cast checks only that the result is a Map. Key and value types are not
      // checked until callers read entries.
      map = (Map<String, String>) m.invoke(null, context, module);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return map;
  }

  public static void remove(Context context, String module, String key) {
    try {
      Class<?> c = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false,
          getClassLoader(context));
      Method m = c.getDeclaredMethod("remove",
          new Class<?>[]{
              Context.class, String.class, String.class
          });
      m.setAccessible(true);
      m.invoke(null, context, module, key);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void clear(Context context, String module) {
    try {
      Class<?> c = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false,
          getClassLoader(context));
      Method m = c.getDeclaredMethod("clear",
          new Class<?>[]{
              Context.class, String.class
          });
      m.setAccessible(true);
      m.invoke(null, context, module);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 获取ClassLoader
  public static ClassLoader getClassLoader(Context context) {
    // The application context's loader is preferred. The context's own loader is used only when
    // getApplicationContext returns null.
    ClassLoader cl;
    if (context.getApplicationContext() != null) {
      cl = context.getApplicationContext().getClassLoader();
    } else {
      cl = context.getClassLoader();
    }
    return cl;
  }
}
