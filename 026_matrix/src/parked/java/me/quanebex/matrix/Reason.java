package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for methods. A possible reason for a violation.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface Reason {
	
	/**
	 * @return the reason message.
	 */
	String reason() default "Unknown reason";
}
