/*
 * Bukkit event carrying a player, the hack type and a command string, which listeners can cancel
 * through the Cancellable flag. The handler list is one static instance returned by both
 * getHandlers and the static getHandlerList, as Bukkit needs for registering listeners to this
 * event type.
 */
package me.quanebex.matrix.api.events;

import com.koloboke.collect.impl.AbstractContainer;

import me.quanebex.matrix.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerViolationCommandEvent extends Event implements Cancellable {
   private static final HandlerList HANDLER_LIST = new HandlerList();
   private String command;
   private HackType hackType;
   private Player player;
   private boolean cancelled;

   public Player getPlayer() {
      return this.player;
   }

   public HandlerList getHandlers() {
      return HANDLER_LIST;
   }

   public boolean isCancelled() {
      return this.cancelled;
   }

   public String getCommand() {
      return this.command;
   }

   public PlayerViolationCommandEvent(Player player, HackType hackType, String command) {
      // Bukkit needs events raised off the main server thread to be marked asynchronous, so the
      // flag follows the thread that constructs the event.
      super(!Bukkit.isPrimaryThread());
      PlayerViolationEvent.getFlags();
      // Starts not cancelled, and only setCancelled changes it.
      this.cancelled = false;
      this.player = player;
      this.hackType = hackType;
      this.command = command;
      if (AbstractContainer.b() != null) {
         PlayerViolationEvent.setFlags(new String[5]);
      }
   }

   public static HandlerList getHandlerList() {
      return HANDLER_LIST;
   }

   public HackType getHackType() {
      return this.hackType;
   }

   public void setCancelled(boolean b) {
      this.cancelled = b;
   }
}
