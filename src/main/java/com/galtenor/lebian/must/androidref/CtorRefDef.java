/*
 * Resolves one constructor of a target class when the handle is built and makes it accessible, so
 * newInstance only has to call it.
 */
package com.galtenor.lebian.must.androidref;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Handle on a constructor of the target class, found by the parameter types of the field's
 * MethodInfo or MethodInfo2.
 */
public class CtorRefDef<T> {
	private Constructor<?> targetCtor;
	
	public CtorRefDef(Class clazz, Field field) throws Exception {
		// If no constructor matches, construction throws, so a handle that could never work is
		// never built.
		targetCtor = clazz.getDeclaredConstructor(ClassRefDef.parseMethodInfo(field).second);
		targetCtor.setAccessible(true);
	}
	
	public T newInstance(Object... args) {
		Object ret = null;
		try {
			// Any failure is swallowed and newInstance returns null.
			ret = targetCtor.newInstance(args);
		} catch (Exception e) {

		}
		return (T) ret;
	}
}
