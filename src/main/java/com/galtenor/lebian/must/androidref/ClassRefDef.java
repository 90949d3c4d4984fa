/*
 * Binds reference-holder classes to real classes by reflection. init scans the static fields of a
 * holder class. For each field whose declared type is one of the five RefDef wrapper types, it
 * builds a wrapper against the target class and stores it in that field. The wrappers read the
 * field's annotations to find the member to bind. parseMethodInfo turns a MethodInfo or
 * MethodInfo2 annotation into a method name and an array of parameter types.
 */
package com.galtenor.lebian.must.androidref;

import android.util.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ClassRefDef {
	public static Class init(Class refDef, Class clazzTarget) {
		Field[] fields = refDef.getDeclaredFields();
		// getDeclaredFields gives an empty array for a holder with no fields; the target class is
		// then returned with nothing bound.
		if (fields == null || fields.length == 0) {
			return clazzTarget;
		}
		
		for (Field field : fields) {
			Class<?> type = field.getType();

			// Instance fields are skipped because field.set(null, ...) below can only write static
			// fields.
			if ((field.getModifiers() & Modifier.STATIC) == 0) {
				continue;
			}
			
			try {
				Object refImpl = null;
				// The declared type is compared exactly, so a field typed as a subclass of a
				// wrapper is left unset.
				if (type == MethodRefDef.class) {
					refImpl = new MethodRefDef(clazzTarget, field);
				} else if (type == StaticMethodRefDef.class) {
					refImpl = new StaticMethodRefDef(clazzTarget, field);
				} else if (type == FieldRefDef.class) {
					refImpl = new FieldRefDef(clazzTarget, field);
				} else if (type == StaticFieldRefDef.class) {
					refImpl = new StaticFieldRefDef(clazzTarget, field);
				} else if (type == CtorRefDef.class) {
					refImpl = new CtorRefDef(clazzTarget, field);
				}
				
				// Fields of other types produce no wrapper and keep their value.
				if (refImpl != null) {
					field.setAccessible(true);
					field.set(null, refImpl);
				} 
			} catch (Exception e) {

			} 
		}
		
		return clazzTarget;
	}
	public static Class init(Class refDef, String className) {
		try {
			// On any failure this returns null, and none of the holder's fields are bound.
			Class<?> clazzTarget = Class.forName(className);
			return ClassRefDef.init(refDef, clazzTarget);
		} catch (Exception e) {

		}
		return null;
	}
	
	public static Pair<String, Class[]> parseMethodInfo(Field field) throws Exception {
		String methodName;
		Class[] methodParamsType;

		if (field.isAnnotationPresent(MethodInfo.class)) {
			MethodInfo methodInfo = field.getAnnotation(MethodInfo.class);
			methodName = methodInfo.name();
			methodParamsType = methodInfo.value();
		} else if (field.isAnnotationPresent(MethodInfo2.class)) {
			MethodInfo2 methodInfo = field.getAnnotation(MethodInfo2.class);
			TypeItem[] typeItems = methodInfo.value();
			List<Class> paramsList = new ArrayList<Class>();
			
			// Parameter types are concatenated in annotation order. For example, items {classes
			// IBinder, Intent} then {type 1, strings "android.app.IServiceConnection"} give
			// IBinder, Intent, IServiceConnection. Items with any other type value add nothing.
			for (int i = 0; i < typeItems.length; i++) {
				TypeItem item = typeItems[i];
				// type 0: classes given directly, type 1: class names to resolve
				if (item.type() == 0) {
					Class[] tmp = item.classes();
					for (int j = 0; j < tmp.length; j++) {
						paramsList.add(tmp[j]);
					}
				} else if (item.type() == 1) {
					String[] tmp = item.strings();
					for (int j = 0; j < tmp.length; j++) {
						// If a named class cannot be loaded, the exception leaves this method, and
						// init's catch leaves the field null.
						paramsList.add(Class.forName(tmp[j]));
					}
				}
			}
			
			methodName = methodInfo.name();
			methodParamsType = paramsList.toArray(new Class[paramsList.size()]);
		} else {
			// A field with neither annotation cannot be bound as a method.
			throw new NoSuchMethodException(field.getName());
		}
		
		return new Pair<String, Class[]>(methodName, methodParamsType);
	}
}
