/*
 * Keeps named Check objects in a map and creates them on demand through the synchronized open
 * method, giving each new check the same shared queue of PendingEvent items and the current
 * stopped flag. clearAll empties both the map and that queue. The list getters return copies, so
 * callers can change the returned lists without touching the registry.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class CheckManager implements ConfigProvider {
   public final LinkedBlockingQueue<PendingEvent> pendingEvents;
   public final Map<String, Check> checksByName;
   /**
    * Passed by value when a check is created, so stop() changes only what checks created
    * afterwards receive.
    */
   public boolean stopped = false;

   public void stop() {
      this.stopped = true;
   }

   public LinkedBlockingQueue<PendingEvent> getEventQueue() {
      return this.pendingEvents;
   }

   public List<String> getCheckNames() {
      return new ArrayList<>(this.checksByName.keySet());
   }

   public void clearAll() {
      this.checksByName.clear();
      this.pendingEvents.clear();
   }

   // Returns the check registered under the name, creating it when missing.
   public synchronized Keyed open(String name) {
      int flag = ControlFlags.getState();
      Check check = this.checksByName.get(name);
      // When ControlFlags.getState() returns 0, an unknown name returns null instead of a new
      // check.
      if (flag != 0 && check == null) {
         check = new Check(name, this.pendingEvents, this.stopped);
         this.checksByName.put(name, check);
      }

      return check;
   }

   public List<Check> getChecks() {
      return new ArrayList<>(this.checksByName.values());
   }

   public CheckManager() {
      this.checksByName = new HashMap<>();
      this.pendingEvents = new LinkedBlockingQueue<>();
   }
}
