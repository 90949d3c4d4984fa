/*
 * Holds the target field name that FieldRefDef reads from the annotated holder field to look up
 * the real field.
 */
package com.galtenor.lebian.must.androidref;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the target class's field that a FieldRefDef or StaticFieldRefDef handles.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldInfo {
	String name();
}
