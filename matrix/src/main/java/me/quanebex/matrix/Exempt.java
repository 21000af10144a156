/*
 * Method annotation carrying a reason; SOURCE retention drops it from class files, so reflection
 * never sees it.
 */
package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD})
public @interface Exempt {
    String reason() default "Unknown reason";
}
