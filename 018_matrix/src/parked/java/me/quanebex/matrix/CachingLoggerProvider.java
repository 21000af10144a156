/*
 * Hands out one NamedLogger per name, creating SimpleNamedLogger instances on demand and caching
 * them in a concurrent map so repeated lookups of a name return the same instance.
 */
package me.quanebex.matrix;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CachingLoggerProvider implements LoggerProvider {
   public ConcurrentMap<String, NamedLogger> entries;

   /**
    * After a clear, later lookups build fresh loggers, so new callers get different instances from
    * callers still holding old ones.
    */
   public void clearEntries() {
      this.entries.clear();
   }

   public NamedLogger lookup(String name) {
      int guard = FlowGuard.off();
      NamedLogger existing = this.entries.get(name);
      if (guard != 0) {
         return existing;
      }

      if (existing != null) {
         return existing;
      }

      SimpleNamedLogger created = new SimpleNamedLogger(name);
      // Another thread may have stored an instance first; that one wins.
      NamedLogger previous = this.entries.putIfAbsent(name, created);
      return previous == null ? created : previous;
   }

   public CachingLoggerProvider() {
      this.entries = new ConcurrentHashMap<>();
      // Runs SimpleNamedLogger's static setup before any lookup can create one.
      SimpleNamedLogger.initialize();
   }
}
