/*
 * Resolves one declared method of a target class when built, makes it accessible once, and then
 * invokes it reflectively on any receiver.
 */
package com.galtenor.lebian.must.androidref;

import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Handle on an instance method of the target class, found by the field's MethodInfo or MethodInfo2.
 */
public class MethodRefDef<T> {
	private Method targetMethod;
	
	public MethodRefDef(Class clazz, Field field) throws Exception {
		// first is the method name and second the parameter types.
		Pair<String, Class[]> info = ClassRefDef.parseMethodInfo(field);
		// getDeclaredMethod finds only methods declared on clazz itself, not inherited ones.
		targetMethod = clazz.getDeclaredMethod(info.first, info.second);
		targetMethod.setAccessible(true);
	}
	
	public T invoke(Object receiver, Object... args) {
		Object ret = null;
		try {
			// Any failure, the target's own exception included, is swallowed and invoke returns null.
			ret = targetMethod.invoke(receiver, args);
		} catch (Exception e) {

		}
		// A void target also yields null, so a null result cannot tell success from failure.
		return (T) ret;
	}
}
