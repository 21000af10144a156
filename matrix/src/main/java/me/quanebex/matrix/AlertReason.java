/*
 * Method annotation holding a textual reason. SOURCE retention keeps it out of class files, so
 * reflection can't read it.
 */
package me.quanebex.matrix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface AlertReason {
    String reason() default "Unknown reason";
}
