/*
 * Mutable holder of public settings fields; the constructor sets active, visible and enabled to
 * false, as the Java defaults already do, so numbers start at zero and location at null.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class PluginSettings {
   public long startTime;
   public long endTime;
   public long duration;
   public Location location;
   public int maxHealth;
   public int minLevel;
   public int count;
   public int amount;
   public double multiplier;
   public boolean enabled;
   public boolean active;
   public long cooldown;
   public long delay;
   public boolean locked;
   public long expiry;
   public int bonus;
   public double ratio;
   public boolean visible;
   public boolean hidden = false;

   public PluginSettings() {
      this.active = false;
      this.visible = false;
      this.enabled = false;
   }
}
