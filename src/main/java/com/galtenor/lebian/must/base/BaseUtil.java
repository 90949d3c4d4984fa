/*
 * Hands code under must the class loader chosen by the debug PreferencesHelper, by delegating to
 * it with the given context.
 */
package com.galtenor.lebian.must.base;

import android.content.Context;

public class BaseUtil {

    /**
     * The loader that the preferences helper is looked up in, chosen as the debug facade does.
     */
    public static ClassLoader getClassLoader(Context context) {
        return com.galtenor.lebian.debug.PreferencesHelper.getClassLoader(context);
    }
}
