/*
 * Marks a method with a reason text, and SOURCE retention drops it at compile time, so nothing
 * reads it at runtime.
 */
package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface ViolationReason {

    String reason() default "Unknown reason";


}
