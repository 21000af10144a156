// Stand-in for the Bukkit API (org.bukkit.event.entity.EntityExplodeEvent): an entity explodes; the blocks in blockList() are destroyed.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityExplodeEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final List<Block> blocks;
    private boolean cancel;

    public EntityExplodeEvent(Entity what, Location location, List<Block> blocks, float yield) {
        super(what);
        this.blocks = blocks;
    }

    /** The blocks the explosion destroys; changes to the list change what is destroyed. */
    public List<Block> blockList() {
        return blocks;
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
