/*
 * Value holder for a command outcome: an enabled flag, a list of names and an integer level, all
 * set once in the constructor. The list reference is kept as passed.
 */
package me.quanebex.matrix;

import java.util.List;

public class CommandResult {
   private boolean enabled;
   private List<String> names;
   private int level;

   public boolean isEnabled() {
      return this.enabled;
   }

   public List<String> getNames() {
      return this.names;
   }

   public int getLevel() {
      return this.level;
   }

   public CommandResult(boolean enabled, List<String> names, int level) {
      this.enabled = enabled;
      this.names = names;
      this.level = level;
   }
}
