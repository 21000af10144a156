// Stand-in for the Bukkit API (org.bukkit.event.world.ChunkLoadEvent): a chunk is loaded.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ChunkLoadEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Chunk chunk;

    public ChunkLoadEvent(Chunk chunk, boolean newChunk) {
        super();
        this.chunk = chunk;
    }

    public Chunk getChunk() {
        return chunk;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
