/*
 * Method annotation carrying a reason string; with source retention it is discarded at compile
 * time.
 */
package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface Reason {
    String reason() default "Unknown reason";
}
