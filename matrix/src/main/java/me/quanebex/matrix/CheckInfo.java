/*
 * Method annotation carrying a reason string that defaults to "Unknown reason". With SOURCE
 * retention it is dropped at compile time, so reflection cannot read it at run time.
 */
package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface CheckInfo {
    String reason() default "Unknown reason";
}
