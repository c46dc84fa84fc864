package com.aldelin.sgcp.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a form behaviour (util.tvf.behavior) with the name that a form configuration gives in a
 * view's {@code type} attribute. ControllerCore finds the behaviours by this annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Type {
	String type();
}
