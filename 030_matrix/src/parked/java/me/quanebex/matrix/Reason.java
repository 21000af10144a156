/*
 * Method annotation holding a free-text reason; with SOURCE retention it exists only in source, so
 * reflection cannot see it.
 */
package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD})
public @interface Reason {
    String reason() default "Unknown reason";
}
