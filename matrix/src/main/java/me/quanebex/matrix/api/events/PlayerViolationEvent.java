/*
 * Cancellable Bukkit event describing one detected violation: player, check type, component name,
 * message and violation count, all fixed at construction. A static flow-state array starts null,
 * and once another class has set it, each new event also sets the MatrixUtils marker.
 */
package me.quanebex.matrix.api.events;

import me.quanebex.matrix.api.HackType;
import me.quanebex.matrix.MatrixUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerViolationEvent extends Event implements Cancellable{
    private Player player;
    private HackType hackType;
    private String component;
    private int violations;
    private String message;
    private boolean cancelled = false;
    private static String[] flowState;

    static {
        setFlowState(null);
    }

    public HackType getHackType() {
        return hackType;
    }

    public PlayerViolationEvent(Player player, String component, HackType hackType, String message, int violations) {
        // Marked asynchronous when built off the main thread, so Bukkit accepts it when fired from
        // other threads.
        super(!Bukkit.isPrimaryThread());
        this.player = player;
        this.hackType = hackType;
        this.component = component;
        this.message = message;
        this.violations = violations;
        if (getFlowState() != null) {
            MatrixUtils.setMarker("xD7DE");
        }
    }

    /**
     * Bukkit finds listeners through this static method, so it returns the same list as
     * getHandlers.
     */
    public static HandlerList getHandlerList() {
        return handlerList;
    }

    public String getMessage() {
        return message;
    }

    public String getComponent() {
        return component;
    }

    public Player getPlayer() {
        return player;
    }

    public int getViolations() {
        return violations;
    }

    private static final HandlerList handlerList = new HandlerList();

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public HandlerList getHandlers() {
        return handlerList;
    }

    /**
     * PlayerViolationCommandEvent writes this when MatrixUtils holds a marker, and the caller's
     * array itself is stored, not a copy.
     */
    public static void setFlowState(String[] flowState) {
        PlayerViolationEvent.flowState = flowState;
    }

    public static String[] getFlowState() {
        return flowState;
    }
}
