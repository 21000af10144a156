/*
 * Declares an annotation that marks methods with a text reason and is discarded after compilation.
 */
package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Source-only method marker carrying a reason
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface Exemption {
    /**
     * Used when the annotation gives no reason.
     */
    String reason() default "Unknown reason";
}
