/*
 * Marks a method with a free-text reason; SOURCE retention drops it at compile time, so it cannot
 * be read at runtime.
 */
package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface Justification {

    /**
     * @return the reason.
     */
    String reason() default "Unknown reason";
}
