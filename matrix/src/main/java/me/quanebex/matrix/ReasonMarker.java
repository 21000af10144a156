package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * For marking a method with a reason.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface ReasonMarker {
    /**
     * Retention is SOURCE, so this reason is discarded at compile time and unreadable by
     * reflection.
     */
    String reason() default "Unknown reason";
}
