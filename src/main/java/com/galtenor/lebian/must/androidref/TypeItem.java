/*
 * Groups parameter types for MethodInfo2, either as Class objects or as names, with type selecting
 * which array is read.
 */
package com.galtenor.lebian.must.androidref;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A run of parameter types in MethodInfo2: type 0 takes classes, type 1 takes class names.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeItem {
	int type() default 0;

	Class[] classes() default {};

	String[] strings() default {};
}
