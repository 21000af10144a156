/*
 * Method annotation carrying a reason text; SOURCE retention means the compiler discards it, so it
 * is absent at runtime.
 */
package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface FailureReason {
    String reason() default "Unknown reason";
}
