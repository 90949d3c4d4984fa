/*
 * Read by ClassRefDef.parseMethodInfo like MethodInfo; each TypeItem in value contributes
 * parameter types, given either as classes or as class names.
 */
package com.galtenor.lebian.must.androidref;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Like MethodInfo, with parameter types given by TypeItems, so hidden classes can be named by string.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MethodInfo2 {
	String name();

	TypeItem[] value();
}
