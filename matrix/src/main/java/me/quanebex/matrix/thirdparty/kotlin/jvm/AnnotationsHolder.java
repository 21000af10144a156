package me.quanebex.matrix.thirdparty.kotlin.jvm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks the holder method of a property's annotations; the plug-in's build named it c in its relocated
 * copy of Kotlin.
 */
@Target(ElementType.METHOD)
public @interface AnnotationsHolder {
}
