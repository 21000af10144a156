/*
 * Method-only annotation carrying a free-text reason; SOURCE retention means it vanishes after
 * compilation.
 */
package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface Justification {
    String reason() default "Unknown reason";
}
