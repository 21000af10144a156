/*
 * Cancellable Bukkit event that carries a player, a hack type and a command string. It is marked
 * asynchronous whenever it is built off the server's main thread. Construction also raises
 * PlayerViolationEvent's shared counter when PacketCheck's flag is false.
 */
package me.quanebex.matrix.api.events;

import me.quanebex.matrix.PacketCheck;
import me.quanebex.matrix.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerViolationCommandEvent extends Event implements Cancellable {
    private Player player;
    private String command;
    private HackType hackType;
    private boolean cancelled = false;

    public String getCommand() {
        return this.command;
    }

    public Player getPlayer() {
        return this.player;
    }

    public PlayerViolationCommandEvent(Player player, HackType hackType, String command) {
        // Bukkit requires events fired from other threads to be flagged as async.
        super(!Bukkit.isPrimaryThread());
        int counter = PlayerViolationEvent.getFlowCounter();
        this.player = player;
        this.hackType = hackType;
        this.command = command;
        // The counter is read before the fields are set and written back only on this branch.
        if (!PacketCheck.getFlowFlag()) {
            counter++;
            PlayerViolationEvent.setFlowCounter(counter);
        }
    }

    /**
     * Get the handlers
     *
     * @return Handlers
     */
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Get handler list
     *
     * @return Handlers
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

    /**
     * getHandlers and getHandlerList return this same static list, which Bukkit needs in order to
     * register listeners.
     */
    private static final HandlerList handlers = new HandlerList();

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    public HackType getHackType() {
        return this.hackType;
    }

    @Override
    public void setCancelled(boolean b) {
        this.cancelled = b;
    }
}
