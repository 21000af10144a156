/*
 * Marks a method with a free-text reason; the annotation is kept only in source, so nothing reads
 * it at runtime.
 */
package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD})
public @interface CheckReason {
   String reason() default "Unknown reason";
}
