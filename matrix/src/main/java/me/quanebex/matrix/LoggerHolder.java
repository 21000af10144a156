/*
 * Holds three public static logger references from the bundled logging classes, shared by direct
 * field access; each is null until some code assigns it.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.thirdparty.org.apache.commons.logging.impl.LogFactoryImpl;
import me.quanebex.matrix.thirdparty.org.apache.commons.logging.impl.SimpleLog;
import me.quanebex.matrix.thirdparty.org.apache.logging.log4j.simple.SimpleLogger;

public class LoggerHolder {
   public static SimpleLogger simpleLogger;
   public static LogFactoryImpl logFactory;
   public static SimpleLog simpleLog;
}
