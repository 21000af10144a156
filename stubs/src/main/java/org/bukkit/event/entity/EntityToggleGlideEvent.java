// Stand-in for the Bukkit API (org.bukkit.event.entity.EntityToggleGlideEvent): an entity starts or stops gliding
// with elytra.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityToggleGlideEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final boolean gliding;
    private boolean cancel;

    public EntityToggleGlideEvent(LivingEntity who, boolean gliding) {
        super(who);
        this.gliding = gliding;
    }

    public boolean isGliding() {
        return gliding;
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
