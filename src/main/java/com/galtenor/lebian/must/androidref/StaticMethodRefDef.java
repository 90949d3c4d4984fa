/*
 * Wraps a MethodRefDef that is resolved the same way, and always passes a null receiver.
 */
package com.galtenor.lebian.must.androidref;

import java.lang.reflect.Field;

/**
 * Handle on a static method of the target class; invoke uses a null receiver.
 */
public class StaticMethodRefDef<T> {
	private MethodRefDef<T> method;
	
	public StaticMethodRefDef(Class clazz, Field field) throws Exception {
		method = new MethodRefDef<T>(clazz, field);
	}
	
	public T invoke(Object... args) {
		// An instance method reached here fails on the null receiver and returns null.
		return method.invoke(null, args);
	}
}
