/*
 * Wraps one static field of a target class, found by the name in the holder field's FieldInfo
 * annotation. It offers get and set, and any errors from either are ignored.
 */
package com.galtenor.lebian.must.androidref;

import java.lang.reflect.Field;

public class StaticFieldRefDef<T> {
	private Field targetField;
	
	public StaticFieldRefDef(Class clazz, Field field) throws Exception {
		if (field.isAnnotationPresent(FieldInfo.class)) {
			FieldInfo fieldInfo = field.getAnnotation(FieldInfo.class);
			String fieldName = fieldInfo.name();
			
			targetField = clazz.getDeclaredField(fieldName);
			targetField.setAccessible(true);
		} else {
			throw new NoSuchFieldException(field.getName());
		}
	}
	
	/**
	 * Returns null if reading fails. The cast to T is unchecked, so a wrong type only surfaces
	 * where the caller uses the value.
	 */
	public T get() {
		Object ret = null;
		try {
			ret = targetField.get(null);
		} catch (Exception e) {

		}
		return (T) ret;
	}
	
	public void set(T value) {
		try {
			targetField.set(null, value);
		} catch (Exception e) {
			
		}
	}
}
