/*
 * Method-only marker carrying a free-text reason; source retention means it is dropped when
 * compiled and unseen at runtime.
 */
package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface Note {
    String reason() default "Unknown reason";
}
