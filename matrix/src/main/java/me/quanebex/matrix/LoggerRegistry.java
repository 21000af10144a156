package me.quanebex.matrix;

import me.quanebex.matrix.thirdparty.org.apache.commons.logging.impl.LogFactoryImpl;
import me.quanebex.matrix.thirdparty.org.apache.commons.logging.impl.SimpleLog;
import me.quanebex.matrix.thirdparty.org.apache.logging.log4j.simple.SimpleLogger;
import me.quanebex.matrix.thirdparty.org.jetbrains.annotations.NotNull;
import me.quanebex.matrix.thirdparty.org.jetbrains.annotations.Nullable;

/**
 * Process-wide holder for three optional logging objects; all state is static, so every caller
 * shares one slot per logger. No field is ever set at construction, so each getter returns null
 * until its setter runs.
 */
public final class LoggerRegistry {
   @NotNull
   public static final LoggerRegistry instance = new LoggerRegistry();
   @Nullable
   private static SimpleLogger simpleLogger;
   @Nullable
   private static LogFactoryImpl logFactory;
   @Nullable
   private static SimpleLog simpleLog;

   /**
    * Private so no second registry can be created.
    */
   private LoggerRegistry() {
   }

   @Nullable
   public static final SimpleLogger getSimpleLogger() {
      return simpleLogger;
   }

   /**
    * Overwrites any earlier logger; passing null empties the slot.
    */
   public static final void setSimpleLogger(@Nullable SimpleLogger logger) {
      simpleLogger = logger;
   }

   // Empty holder for the property's annotations.
   @me.quanebex.matrix.thirdparty.kotlin.jvm.AnnotationsHolder
   public static void simpleLoggerAnnotations() {
   }

   @Nullable
   public static final LogFactoryImpl getLogFactory() {
      return logFactory;
   }

   /**
    * Replaces the shared factory for all callers; null clears it.
    */
   public static final void setLogFactory(@Nullable LogFactoryImpl factory) {
      logFactory = factory;
   }

   // Empty holder for the property's annotations.
   @me.quanebex.matrix.thirdparty.kotlin.jvm.AnnotationsHolder
   public static void logFactoryAnnotations() {
   }

   @Nullable
   public static final SimpleLog getSimpleLog() {
      return simpleLog;
   }

   public static final void setSimpleLog(@Nullable SimpleLog log) {
      simpleLog = log;
   }

   // Empty holder for the property's annotations.
   @me.quanebex.matrix.thirdparty.kotlin.jvm.AnnotationsHolder
   public static void simpleLogAnnotations() {
   }
}
