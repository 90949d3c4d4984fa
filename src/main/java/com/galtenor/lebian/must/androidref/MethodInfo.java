/*
 * Read by ClassRefDef.parseMethodInfo, whose name and parameter types CtorRefDef and MethodRefDef
 * pass to getDeclaredConstructor and getDeclaredMethod.
 */
package com.galtenor.lebian.must.androidref;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a method of the target class and its parameter types; a constructor's name is "".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MethodInfo {
	String name();

	Class[] value();
}
