/*
 * Looks up one declared field by its FieldInfo name when built and makes it accessible, then reads
 * and writes it on any receiver.
 */
package com.galtenor.lebian.must.androidref;

import java.lang.reflect.Field;

/**
 * Handle on an instance field of the target class, named by the field's FieldInfo.
 */
public class FieldRefDef<T> {
	private Field targetField;
	
	public FieldRefDef(Class clazz, Field field) throws Exception {
		// Without FieldInfo there is no name to look up, so the handle is never built.
		if (!field.isAnnotationPresent(FieldInfo.class)) {
			throw new NoSuchFieldException(field.getName());
		}
		targetField = clazz.getDeclaredField(field.getAnnotation(FieldInfo.class).name());
		targetField.setAccessible(true);
	}
	
	public T get(Object receiver) {
		Object ret = null;
		try {
			// Any access failure is swallowed and get returns null.
			ret = targetField.get(receiver);
		} catch (Exception e) {

		}
		return (T) ret;
	}
	
	public void set(Object receiver, T value) {
		try {
			targetField.set(receiver, value);
		} catch (Exception e) {
			
		}
	}
}
