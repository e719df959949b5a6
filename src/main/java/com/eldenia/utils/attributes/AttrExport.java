package com.eldenia.utils.attributes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation type used to specify an exported method of an object
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AttrExport
{
	/**
	 * RUNTIME retention lets reflection read these members from annotated methods.
	 */
	String name() default "";
	boolean scalable() default false;
	int points() default 3; // decimal points number
	boolean enabled() default true;
	boolean nestedArray() default false;
}
