/*
 * Method annotation carrying a free-text reason. With SOURCE retention it is discarded at compile
 * time and cannot be read by reflection.
 */
package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface Reason2 {
    String reason() default "Unknown reason";
}
