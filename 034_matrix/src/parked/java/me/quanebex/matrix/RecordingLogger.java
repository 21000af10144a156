/*
 * Implements LoggingFacade by turning each logging call into a LogEvent appended to a queue rather
 * than printing it. Every public log method picks a LogLevel and either calls enqueue with its
 * marker or goes through logAt, which supplies a null marker. enqueue then stamps the time,
 * logger, name and thread. All the enabled checks return true, so nothing is filtered before
 * recording. The queue and logger come from the constructor, and the queue is shared by reference
 * with whoever created it.
 */
package me.quanebex.matrix;

import java.util.Queue;

public class RecordingLogger implements LoggingFacade {
   /**
    * The queue given to the constructor, held by reference so its owner can drain recorded events;
    * concurrency and capacity behaviour are those of the supplied Queue.
    */
   public Queue<LogEvent> eventQueue;
   /**
    * Attached to every event through setResponse.
    */
   public NamedLogger logger;
   /**
    * Read from logger.getName() once in the constructor and copied into each event's title.
    */
   public String name;

   /**
    * ERROR level with marker and throwable; the argument array is left null.
    */
   public void errorWithMarker(LogMarker marker, String message, Throwable error) {
      this.enqueue(LogLevel.ERROR, marker, message, (Object[])null, error);
   }

   /**
    * The marker is not recorded, since logAt always passes a null marker; level TRACE, message
    * only.
    */
   public void traceWithMarker(LogMarker marker, String message) {
      this.logAt(LogLevel.TRACE, message, (Object[])null, (Throwable)null);
   }

   /**
    * Records at INFO, keeping the marker and a one-element argument array.
    */
   public void debugWithMarker(LogMarker marker, String message, Object arg) {
      this.enqueue(LogLevel.INFO, marker, message, new Object[]{arg}, (Throwable)null);
   }

   /**
    * Records at DEBUG with the throwable; the event has no marker and no arguments.
    */
   public void errorThrowable(String message, Throwable error) {
      this.logAt(LogLevel.DEBUG, message, (Object[])null, error);
   }

   /**
    * WARN level; both arguments go into a two-element array in call order.
    */
   public void infoTwoArgs(String message, Object arg1, Object arg2) {
      this.logAt(LogLevel.WARN, message, new Object[]{arg1, arg2}, (Throwable)null);
   }

   public void warnWithMarker(LogMarker marker, String message, Object arg) {
      this.enqueue(LogLevel.ERROR, marker, message, new Object[]{arg}, (Throwable)null);
   }

   /**
    * ERROR level; the varargs array is passed to enqueue unchanged, so a null array stays null.
    */
   public void warnVarargs(String message, Object... args) {
      this.logAt(LogLevel.ERROR, message, args, (Throwable)null);
   }

   /**
    * Like every is...Enabled check here, this is constant true, so callers that guard on it always
    * reach the queue.
    */
   public boolean isTraceEnabled() {
      return true;
   }

   public void errorWithArg(LogMarker marker, String message, Object arg) {
      this.enqueue(LogLevel.DEBUG, marker, message, new Object[]{arg}, (Throwable)null);
   }

   public void traceVarargs(String message, Object... args) {
      this.logAt(LogLevel.TRACE, message, args, (Throwable)null);
   }

   public void warnWithThrowable(LogMarker marker, String message, Throwable error) {
      this.enqueue(LogLevel.INFO, marker, message, (Object[])null, error);
   }

   public void infoThrowable(String message, Throwable error) {
      this.logAt(LogLevel.TRACE, message, (Object[])null, error);
   }

   public void debugWithArg(String message, Object arg) {
      this.logAt(LogLevel.DEBUG, message, new Object[]{arg}, (Throwable)null);
   }

   public boolean isDebugEnabled(LogMarker marker) {
      return true;
   }

   public void errorTwoArgs(String message, Object arg1, Object arg2) {
      this.logAt(LogLevel.ERROR, message, new Object[]{arg1, arg2}, (Throwable)null);
   }

   /**
    * WARN level with the varargs array and no marker.
    */
   public void debugVarargs(String message, Object... args) {
      this.logAt(LogLevel.WARN, message, args, (Throwable)null);
   }

   public void traceWithArg(LogMarker marker, String message, Object arg) {
      this.enqueue(LogLevel.WARN, marker, message, new Object[]{arg}, (Throwable)null);
   }

   public void debugWithThrowable(LogMarker marker, String message, Throwable error) {
      this.enqueue(LogLevel.DEBUG, marker, message, (Object[])null, error);
   }

   /**
    * INFO level; the throwable is kept and the arguments stay null.
    */
   public void errorWithThrowableOnly(String message, Throwable error) {
      this.logAt(LogLevel.INFO, message, (Object[])null, error);
   }

   public boolean isErrorEnabled() {
      return true;
   }

   /**
    * ERROR level with the throwable and no marker.
    */
   public void traceThrowable(String message, Throwable error) {
      this.logAt(LogLevel.ERROR, message, (Object[])null, error);
   }

   public boolean isWarnEnabledMarker(LogMarker marker) {
      return true;
   }

   public boolean isInfoEnabled(LogMarker marker) {
      return true;
   }

   /**
    * Single funnel for the marker-less calls: it forwards to enqueue with a null marker, so events
    * from here never carry one.
    */
   private void logAt(LogLevel level, String message, Object[] args, Throwable error) {
      this.enqueue(level, (LogMarker)null, message, args, error);
   }

   public void warnWithArg(String message, Object arg) {
      this.logAt(LogLevel.WARN, message, new Object[]{arg}, (Throwable)null);
   }

   /**
    * ERROR level, message only.
    */
   public void debugMessage(String message) {
      this.logAt(LogLevel.ERROR, message, (Object[])null, (Throwable)null);
   }

   public void errorWithMarkerMessage(LogMarker marker, String message, Object... args) {
      this.enqueue(LogLevel.DEBUG, marker, message, args, (Throwable)null);
   }

   public void infoMarkerArgs(LogMarker marker, String message, Object... args) {
      this.enqueue(LogLevel.WARN, marker, message, args, (Throwable)null);
   }

   /**
    * Returns the name captured at construction rather than asking the logger again.
    */
   public String getName2() {
      return this.name;
   }

   public void traceMarkerVarargs(LogMarker marker, String message, Object... args) {
      this.enqueue(LogLevel.TRACE, marker, message, args, (Throwable)null);
   }

   public void traceMarkerTwoArgs(LogMarker marker, String message, Object arg1, Object arg2) {
      this.enqueue(LogLevel.TRACE, marker, message, new Object[]{arg1, arg2}, (Throwable)null);
   }

   public boolean isWarnEnabledAlt() {
      return true;
   }

   public void traceWithArgOnly(String message, Object arg) {
      // INFO level, with one argument wrapped in an array.
      this.logAt(LogLevel.INFO, message, new Object[]{arg}, (Throwable)null);
   }

   public void traceTwoArgs(String message, Object arg1, Object arg2) {
      this.logAt(LogLevel.DEBUG, message, new Object[]{arg1, arg2}, (Throwable)null);
   }

   public void warnWithMarkerThrowable(LogMarker marker, String message, Throwable error) {
      this.enqueue(LogLevel.TRACE, marker, message, (Object[])null, error);
   }

   public void traceWithMarkerThrowable(LogMarker marker, String message, Throwable error) {
      this.enqueue(LogLevel.WARN, marker, message, (Object[])null, error);
   }

   public void traceArg(String message, Object arg) {
      this.logAt(LogLevel.TRACE, message, new Object[]{arg}, (Throwable)null);
   }

   public boolean isInfoEnabledAlt() {
      return true;
   }

   public void debugWithMarkerTwoArgs(LogMarker marker, String message, Object arg1, Object arg2) {
      this.enqueue(LogLevel.DEBUG, marker, message, new Object[]{arg1, arg2}, (Throwable)null);
   }

   /**
    * WARN level with the marker, no arguments and no throwable.
    */
   public void infoMarkerNoArgs(LogMarker marker, String message) {
      this.enqueue(LogLevel.WARN, marker, message, (Object[])null, (Throwable)null);
   }

   public void infoWithMarkerOnly(LogMarker marker, String message) {
      this.enqueue(LogLevel.DEBUG, marker, message, (Object[])null, (Throwable)null);
   }

   public void errorMessage(String message) {
      this.logAt(LogLevel.ERROR, message, (Object[])null, (Throwable)null);
   }

   public void errorTwoArgsAlt(String message, Object arg1, Object arg2) {
      this.logAt(LogLevel.INFO, message, new Object[]{arg1, arg2}, (Throwable)null);
   }

   public void warnMarkerTwoArgs(LogMarker marker, String message, Object arg1, Object arg2) {
      this.enqueue(LogLevel.ERROR, marker, message, new Object[]{arg1, arg2}, (Throwable)null);
   }

   public boolean isDebugEnabledAlt() {
      return true;
   }

   public boolean isErrorEnabledAlt(LogMarker marker) {
      return true;
   }

   public void errorWithMarkerOnly(LogMarker marker, String message) {
      this.enqueue(LogLevel.ERROR, marker, message, (Object[])null, (Throwable)null);
   }

   /**
    * INFO level with the marker only.
    */
   public void errorWithMarkerNoArgs(LogMarker marker, String message) {
      this.enqueue(LogLevel.INFO, marker, message, (Object[])null, (Throwable)null);
   }

   public void errorVarargsAlt(String message, Object... args) {
      this.logAt(LogLevel.DEBUG, message, args, (Throwable)null);
   }

   /**
    * Builds one LogEvent per call and sets every field before adding it: epoch-millisecond time,
    * the level via setRequestType, the wrapped logger via setResponse, the cached name via
    * setTitle and the marker via setHandler. Message, arguments and throwable follow. The message
    * is stored unformatted, with its arguments kept separately for whoever reads the queue.
    */
   private void enqueue(LogLevel level, LogMarker marker, String message, Object[] args, Throwable error) {
      LogEvent event = new LogEvent();
      event.setTimestamp(System.currentTimeMillis());
      event.setRequestType(level);
      event.setResponse(this.logger);
      event.setTitle(this.name);
      event.setHandler(marker);
      event.setMessage(message);
      event.setArguments(args);
      event.setError(error);
      // The thread name is taken at call time, so events logged from different threads can be told
      // apart.
      event.setHost(Thread.currentThread().getName());
      // Queue.add throws IllegalStateException on a full capacity-bounded queue, which would
      // surface in the logging caller.
      this.eventQueue.add(event);
   }

   public void debugMarkerTwoArgs(LogMarker marker, String message, Object arg1, Object arg2) {
      this.enqueue(LogLevel.WARN, marker, message, new Object[]{arg1, arg2}, (Throwable)null);
   }

   /**
    * Takes a marker but routes through logAt, so the marker is lost; TRACE level with one
    * argument.
    */
   public void debugMarkerArgAlt(LogMarker marker, String message, Object arg) {
      this.logAt(LogLevel.TRACE, message, new Object[]{arg}, (Throwable)null);
   }

   public void infoMessage(String message) {
      this.logAt(LogLevel.INFO, message, (Object[])null, (Throwable)null);
   }

   public void infoMarkerTwoArgs(LogMarker marker, String message, Object arg1, Object arg2) {
      this.enqueue(LogLevel.INFO, marker, message, new Object[]{arg1, arg2}, (Throwable)null);
   }

   public boolean warnEnabledMarkerAlt(LogMarker marker) {
      return true;
   }

   public void warnTwoArgsAlt(String message, Object arg1, Object arg2) {
      this.logAt(LogLevel.TRACE, message, new Object[]{arg1, arg2}, (Throwable)null);
   }

   public void infoMarkerVarargs(LogMarker marker, String message, Object... args) {
      this.enqueue(LogLevel.INFO, marker, message, args, (Throwable)null);
   }

   public void warnThrowable(String message, Throwable error) {
      this.logAt(LogLevel.WARN, message, (Object[])null, error);
   }

   /**
    * Has no marker parameter; ERROR level with a single argument.
    */
   public void warnWithMarkerMessage(String message, Object arg) {
      this.logAt(LogLevel.ERROR, message, new Object[]{arg}, (Throwable)null);
   }

   public void errorWithMarkerArgs(LogMarker marker, String message, Object... args) {
      this.enqueue(LogLevel.ERROR, marker, message, args, (Throwable)null);
   }

   /**
    * logger must be non-null because its name is read here; the queue is kept by reference, not
    * copied.
    */
   public RecordingLogger(NamedLogger logger, Queue<LogEvent> eventQueue) {
      this.logger = logger;
      this.name = logger.getName();
      this.eventQueue = eventQueue;
   }

   public void traceMarkerNoArgs(String message) {
      this.logAt(LogLevel.TRACE, message, (Object[])null, (Throwable)null);
   }

   public void warnMessage(String message) {
      this.logAt(LogLevel.WARN, message, (Object[])null, (Throwable)null);
   }

   public void infoVarargs(String message, Object... args) {
      this.logAt(LogLevel.INFO, message, args, (Throwable)null);
   }
}
