/*
 * Gives the rest of the code a typed key-value preference API, split into named modules, without a
 * compile-time dependency on the class that stores the values. Every put, get, remove and clear
 * call does the same steps. It resolves the implementation class through the context's class
 * loader from BaseUtil, looks up the static method with exactly matching parameter types, and
 * invokes it with the caller's arguments. Nothing is cached, so the class and method lookup runs
 * again on every call. The MODULE_ constants are the values callers pass as the module argument.
 */
package com.galtenor.lebian.must;

import android.content.Context;

import com.galtenor.lebian.must.base.BaseUtil;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Forwards each call by reflection to the static method of the same name and signature in
 * com.galtenor.lebian.preferences.PreferencesHelper, loaded through BaseUtil's class loader for
 * the context. Every method catches all exceptions and prints them, so a missing class or method
 * never reaches the caller.
 */
public class PreferencesHelper {
    public static final String TAG = "PreferencesHelper";

    /**
     * Module names for the module argument of the methods below; they are forwarded to the
     * implementation class unchanged.
     */
    public static final String MODULE_BWBXINFO = "lebian_module_bwbxinfo";
    public static final String MODULE_BASE = "lebian_module_base";
    public static final String MODULE_UPDATEINFO = "lebian_module_updateinfo";
    public static final String MODULE_PROMPT = "lebian_module_prompt";
    public static final String MODULE_GAMEINFO = "lebian_module_gameinfo";
    public static final String MODULE_HU = "lebian_module_hu";
    public static final String MODULE_USERINFO = "lebian_module_userinfo";
    public static final String MODULE_CRASH = "lebian_module_crash";
    public static final String MODULE_ABTEST = "lebian_module_abtest";
    public static final String MODULE_DOMAIN = "lebian_module_domain";
    public static final String MODULE_QUERYINFO = "lebian_module_queryinfo";
    public static final String MODULE_DLOADINFO = "lebian_module_dloadinfo";
    public static final String MODULE_OVERLAYINFO = "lebian_module_overlayinfo";
    public static final String MODULE_EXTRACTINFO = "lebian_module_extractinfo";
    public static final String MODULE_DLOADERROR = "lebian_module_dloaderror";
    public static final String MODULE_BWBXDLOADER_MULTI_THREAD = "lebian_module_bwbxdloader_multi_thread";
    public static final String MODULE_MD5INFO = "lebian_module_md5info";

    /**
     * These four names follow the same pattern and are forwarded just like the ones above.
     */
    public static final String MODULE_DLOADCOM_SINGLE_THREAD1 = "lebian_module_dloadcom_single_thread1";
    public static final String MODULE_DLOADCOM_SINGLE_THREAD2 = "lebian_module_dloadcom_single_thread2";
    public static final String MODULE_DLOADCOM_MULTI_THREAD1 = "lebian_module_dloadcom_multi_thread1";
    public static final String MODULE_DLOADCOM_MULTI_THREAD2 = "lebian_module_dloadcom_multi_thread2";


    /**
     * Any failure, whether the class or method is not found or the call throws, drops the write
     * apart from the printed stack trace, so a caller cannot tell whether the value was stored.
     */
    public static void putBoolean(Context context, String module, String key, boolean value) {
        try {
            // Passing false for initialize defers the target class's static initializer until
            // invoke first runs one of its methods. The loader from BaseUtil decides which class
            // of this name is found for the context.
            Class clazz = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false, BaseUtil.getClassLoader(context));
            // The lookup is by exact signature, so boolean.class must match a primitive boolean
            // parameter (Boolean.class would not). getDeclaredMethod also does not search
            // superclasses.
            Method method = clazz.getDeclaredMethod("putBoolean", Context.class, String.class, String.class, boolean.class);
            // Lets the call reach the method even when it is not public.
            method.setAccessible(true);
            // A null receiver works only because the target method is static; the boolean is
            // autoboxed for invoke.
            method.invoke(null, context, module, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as putBoolean, with int.class as the last parameter type; an int method is not
     * found as a long one, because matching is exact.
     */
    public static void putInt(Context context, String module, String key, int value) {
        try {
            Class clazz = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false, BaseUtil.getClassLoader(context));
            Method method = clazz.getDeclaredMethod("putInt", Context.class, String.class, String.class, int.class);
            method.setAccessible(true);
            method.invoke(null, context, module, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putLong(Context context, String module, String key, long value) {
        try {
            Class clazz = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false, BaseUtil.getClassLoader(context));
            Method method = clazz.getDeclaredMethod("putLong", Context.class, String.class, String.class, long.class);
            method.setAccessible(true);
            method.invoke(null, context, module, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putString(Context context, String module, String key, String value) {
        try {
            Class clazz = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false, BaseUtil.getClassLoader(context));
            Method method = clazz.getDeclaredMethod("putString", Context.class, String.class, String.class, String.class);
            method.setAccessible(true);
            method.invoke(null, context, module, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored value, or defaultValue when the lookup or the call fails; the same
     * default is also handed to the target method.
     */
    public static boolean getBoolean(Context context, String module, String key, boolean defaultValue) {
        try {
            Class clazz = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false, BaseUtil.getClassLoader(context));
            Method method = clazz.getDeclaredMethod("getBoolean", Context.class, String.class, String.class, boolean.class);
            method.setAccessible(true);
            // invoke returns a boxed Boolean. If it returned null, unboxing throws before the
            // assignment, the exception is caught, and the original default is returned.
            defaultValue = (Boolean) method.invoke(null, context, module, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static int getInt(Context context, String module, String key, int defaultValue) {
        try {
            Class clazz = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false, BaseUtil.getClassLoader(context));
            Method method = clazz.getDeclaredMethod("getInt", Context.class, String.class, String.class, int.class);
            method.setAccessible(true);
            // Example: getInt(ctx, MODULE_BASE, "k", 5) returns 5 when the implementation class
            // cannot be loaded.
            defaultValue = (Integer) method.invoke(null, context, module, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static long getLong(Context context, String module, String key, long defaultValue) {
        try {
            Class clazz = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false, BaseUtil.getClassLoader(context));
            Method method = clazz.getDeclaredMethod("getLong", Context.class, String.class, String.class, long.class);
            method.setAccessible(true);
            defaultValue = (Long) method.invoke(null, context, module, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Unlike the primitive getters, a null result from the target is returned as is.
     */
    public static String getString(Context context, String module, String key, String defaultValue) {
        try {
            Class clazz = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false, BaseUtil.getClassLoader(context));
            Method method = clazz.getDeclaredMethod("getString", Context.class, String.class, String.class, String.class);
            method.setAccessible(true);
            defaultValue = (String) method.invoke(null, context, module, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Returns null, not an empty map, when reflection fails, so callers have to check for null.
     */
    public static Map<String, String> getAll(Context context, String module) {
        Map<String, String> map = null;
        try {
            Class clazz = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false, BaseUtil.getClassLoader(context));
            Method method = clazz.getDeclaredMethod("getAll", Context.class, String.class);
            method.setAccessible(true);
            // The cast is unchecked because of erasure. A non-String entry would only fail where a
            // caller reads it as a String.
            map = (Map<String, String>) method.invoke(null, context, module);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static void remove(Context context, String module, String key) {
        try {
            Class clazz = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false, BaseUtil.getClassLoader(context));
            Method method = clazz.getDeclaredMethod("remove", Context.class, String.class, String.class);
            method.setAccessible(true);
            method.invoke(null, context, module, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards clear for one module with the same reflective steps; failures are printed and
     * ignored.
     */
    public static void clear(Context context, String module) {
        try {
            Class clazz = Class.forName("com.galtenor.lebian.preferences.PreferencesHelper", false, BaseUtil.getClassLoader(context));
            Method method = clazz.getDeclaredMethod("clear", Context.class, String.class);
            method.setAccessible(true);

            method.invoke(null, context, module);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
