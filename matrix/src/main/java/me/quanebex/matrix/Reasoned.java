/*
 * Declares a method-only annotation that carries a reason string, and SOURCE retention means the
 * compiler drops it, so it is absent at runtime.
 */
package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.SOURCE)
@Target(value = {ElementType.METHOD})
public @interface Reasoned {

    // Reason attached to the annotated method
    String reason() default "Unknown reason";
}
