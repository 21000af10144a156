package me.quanebex.matrix;

import java.util.Queue;

/**
 * Logger that records every call as an event in a queue; every level is reported as enabled.
 */

public class QueueLogger implements ChannelHandle {

  /**
   * These fields are public, so the backend, queue and name can be swapped after construction;
   * record() reads whatever they hold at the time of each call.
   */
  public Channel backend;
  public Queue<Message> queue;
  public String name;
  
  /**
   * The name is read from the channel once, here. getName2() returns this stored value, not a
   * fresh lookup on the channel.
   */
  public QueueLogger(Channel ch,Queue<Message> buffer) {
    backend = ch;
    name = ch.getName2();
    queue = buffer;
  }

  @Override
  public boolean isEnabledFor5(PatternNode level) {
    // Every level check returns true, so a caller that guards its logging with these checks always
    // goes on to log, and every call ends up as a queued event.
    return true;
  }

  @Override
  public boolean isEnabledFor(PatternNode level) {
    return true;
  }

  @Override
  public boolean isEnabledFor3(PatternNode level) {
    return true;
  }

  @Override
  public boolean isEnabledFor2(PatternNode level) {
    return true;
  }

  @Override
  public boolean isEnabledFor4(PatternNode level) {
    return true;
  }

  @Override
  public boolean isErrorEnabled() {
    return true;
  }

  @Override
  public boolean isTraceEnabled() {
    return true;
  }

  @Override
  public boolean isInfoEnabled() {
    return true;
  }

  @Override
  public boolean isWarnEnabled() {
    return true;
  }

  @Override
  public boolean isDebugEnabled() {
    return true;
  }

  /**
   * Builds one event per logging call. The timestamp and thread name are taken at the moment of
   * the call, so events carry the caller's thread and time, not the consumer's.
   */
  private void record(LogLevel level,PatternNode action,String msg,Object[] args,Throwable failure) {
    Message event = new Message();
    event.setTimestamp(System.currentTimeMillis());
    event.setOwner(level);
    event.setTarget(backend);
    event.setDetail(name);
    event.setHandler(action);
    event.setMessage(msg);
    event.setArguments(args);
    event.setCause(failure);
    event.setLabel(Thread.currentThread().getName());
    // The queue's own add() rules apply. A capacity-restricted queue throws IllegalStateException
    // when it is full, and that exception reaches the logging caller.
    queue.add(event);
  }
  
  /**
   * Calls without a PatternNode are recorded with a null handler. Consumers of the queue must
   * accept a null there.
   */
  private void dispatch(LogLevel level, String msg,Object[] args, Throwable failure) {
    record(level, null, msg, args, failure);
  }
  
  @Override
  public void trace(String event) {
    // With no arguments the event holds null, not an empty array.
    dispatch(LogLevel.TRACE, event, null, null);
  }

  @Override
  public void trace(String event, Object msg1) {
    // Fixed-arity overloads wrap their arguments in a new array, so a single argument yields an
    // array of length 1.
    dispatch(LogLevel.TRACE, event, new Object[] {msg1}, null);
  }

  @Override
  public void trace(String event, Object msg1, Object msg2) {
    dispatch(LogLevel.TRACE, event, new Object[] {msg1, msg2}, null);
  }

  @Override
  public void trace(String event, Throwable e) {
    // Throwable overloads store the exception as the cause and leave the arguments null.
    dispatch(LogLevel.TRACE, event, null, e);
  }

  @Override
  public void debug(String event) {
    dispatch(LogLevel.DEBUG, event, null, null);
  }

  @Override
  public void debug(String event, Object arg) {
    dispatch(LogLevel.DEBUG, event, new Object[] {arg}, null);
  }

  @Override
  public void debug(String event, Object arg1, Object arg2) {
    dispatch(LogLevel.DEBUG, event, new Object[] {arg1, arg2}, null);
  }

  @Override
  public void debug(String event, Throwable e) {
    dispatch(LogLevel.DEBUG, event, null, e);
  }

  @Override
  public void info(String event) {
    dispatch(LogLevel.INFO, event, null, null);
  }

  @Override
  public void info(String event, Object arg) {
    dispatch(LogLevel.INFO, event, new Object[] {arg}, null);
  }

  @Override
  public void info(String event, Object arg1, Object arg2) {
    dispatch(LogLevel.INFO, event, new Object[] {arg1, arg2}, null);
  }

  @Override
  public void info(String event, Throwable e) {
    dispatch(LogLevel.INFO, event, null, e);
  }

  @Override
  public void warn(String event) {
    dispatch(LogLevel.WARN, event, null, null);
  }

  @Override
  public void warn(String event, Object arg) {
    dispatch(LogLevel.WARN, event, new Object[] {arg}, null);
  }

  @Override
  public void warn(String event, Object arg1, Object arg2) {
    dispatch(LogLevel.WARN, event, new Object[] {arg1, arg2}, null);
  }

  @Override
  public void warn(String event, Throwable e) {
    dispatch(LogLevel.WARN, event, null, e);
  }

  @Override
  public void error(String event) {
    dispatch(LogLevel.ERROR, event, null, null);
  }

  @Override
  public void error(String event, Object arg) {
    dispatch(LogLevel.ERROR, event, new Object[] {arg}, null);
  }

  @Override
  public void error(String event, Object arg1, Object arg2) {
    dispatch(LogLevel.ERROR, event, new Object[] {arg1, arg2}, null);
  }

  @Override
  public void error(String event, Throwable e) {
    dispatch(LogLevel.ERROR, event, null, e);
  }

  @Override
  public void trace(PatternNode level, String event) {
    record(LogLevel.TRACE, level, event, null, null);
  }

  @Override
  public void trace(PatternNode level, String event, Object msg1) {
    record(LogLevel.TRACE, level, event, new Object[] {msg1}, null);
  }

  @Override
  public void trace(PatternNode level, String event, Object msg1, Object msg2) {
    record(LogLevel.TRACE, level, event, new Object[] {msg1, msg2}, null);
  }

  @Override
  public void trace(PatternNode level, String event, Throwable e) {
    record(LogLevel.TRACE, level, event, null, e);
  }

  @Override
  public void debug(PatternNode level, String event) {
    record(LogLevel.DEBUG, level, event, null, null);
  }

  @Override
  public void debug(PatternNode level, String event, Object arg) {
    record(LogLevel.DEBUG, level, event, new Object[] {arg}, null);
  }

  @Override
  public void debug(PatternNode level, String event, Object arg1, Object arg2) {
    record(LogLevel.DEBUG, level, event, new Object[] {arg1, arg2}, null);
  }

  @Override
  public void debug(PatternNode level, String event, Throwable e) {
    record(LogLevel.DEBUG, level, event, null, e);
  }

  @Override
  public void info(PatternNode level, String event) {
    record(LogLevel.INFO, level, event, null, null);
  }

  @Override
  public void info(PatternNode level, String event, Object arg) {
    record(LogLevel.INFO, level, event, new Object[] {arg}, null);
  }

  @Override
  public void info(PatternNode level, String event, Object arg1, Object arg2) {
    record(LogLevel.INFO, level, event, new Object[] {arg1, arg2}, null);
  }

  @Override
  public void info(PatternNode level, String event, Throwable e) {
    record(LogLevel.INFO, level, event, null, e);
  }
  
  @Override
  public void warn(PatternNode level, String event) {
    record(LogLevel.WARN, level, event, null, null);
  }

  @Override
  public void warn(PatternNode level, String event, Object arg) {
    record(LogLevel.WARN, level, event, new Object[] {arg}, null);
  }

  @Override
  public void warn(PatternNode level, String event, Object arg1, Object arg2) {
    record(LogLevel.WARN, level, event, new Object[] {arg1, arg2}, null);
  }

  @Override
  public void warn(PatternNode level, String event, Throwable e) {
    record(LogLevel.WARN, level, event, null, e);
  }

  @Override
  public void error(PatternNode level, String event) {
    record(LogLevel.ERROR, level, event, null, null);
  }

  @Override
  public void error(PatternNode level, String event, Object arg) {
    record(LogLevel.ERROR, level, event, new Object[] {arg}, null);
  }

  @Override
  public void error(PatternNode level, String event, Object arg1, Object arg2) {
    record(LogLevel.ERROR, level, event, new Object[] {arg1, arg2}, null);
  }

  @Override
  public void error(PatternNode level, String event, Throwable e) {
    record(LogLevel.ERROR, level, event, null, e);
  }

  /**
   * The varargs array is passed straight through. An explicit null array is recorded as null
   * arguments.
   */
  @Override
  public void trace(String event, Object... args) {
    dispatch(LogLevel.TRACE, event, args, null);
  }
  
  @Override
  public void debug(String event, Object... args) {
    dispatch(LogLevel.DEBUG, event, args, null);
  }
  
  @Override
  public void info(String event, Object... args) {
    dispatch(LogLevel.INFO, event, args, null);
  }
  
  @Override
  public void warn(String event, Object... args) {
    dispatch(LogLevel.WARN, event, args, null);
  }

  @Override
  public void error(String event, Object... args) {
    dispatch(LogLevel.ERROR, event, args, null);
  }

  @Override
  public void trace(PatternNode level, String event, Object... args) {
    record(LogLevel.TRACE, level, event, args, null);
  }
  
  @Override
  public void debug(PatternNode level, String event, Object... args) {
    record(LogLevel.DEBUG, level, event, args, null);
  }
  
  @Override
  public void info(PatternNode level, String event, Object... args) {
    record(LogLevel.INFO, level, event, args, null);
  }
  
  @Override
  public void warn(PatternNode level, String event, Object... args) {
    record(LogLevel.WARN, level, event, args, null);
  }
  
  @Override
  public void error(PatternNode level, String event, Object... args) {
    record(LogLevel.ERROR, level, event, args, null);
  }
  
  @Override
  public String getName2() {
    return name;
  }
  
}
