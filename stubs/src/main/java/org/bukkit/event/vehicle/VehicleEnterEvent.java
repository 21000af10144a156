// Stand-in for the Bukkit API (org.bukkit.event.vehicle.VehicleEnterEvent): an entity gets into a vehicle.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class VehicleEnterEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Vehicle vehicle;
    private final Entity entered;
    private boolean cancel;

    public VehicleEnterEvent(Vehicle vehicle, Entity entered) {
        super();
        this.vehicle = vehicle;
        this.entered = entered;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public Entity getEntered() {
        return entered;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
