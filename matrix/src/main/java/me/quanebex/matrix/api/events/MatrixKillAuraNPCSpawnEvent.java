package me.quanebex.matrix.api.events;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a kill-aura test NPC, a fake player only its owner sees, is shown to its owner.
 */
public class MatrixKillAuraNPCSpawnEvent extends Event {
    private static final HandlerList handlerList = new HandlerList();
    private final Player owner;
    private final int entityId;
    private final UUID uuid;
    private final String name;

    public MatrixKillAuraNPCSpawnEvent(Player owner, int entityId, UUID uuid, String name) {
        this.owner = owner;
        this.entityId = entityId;
        this.uuid = uuid;
        this.name = name;
    }

    public Player getOwner() {
        return owner;
    }

    public int getEntityId() {
        return entityId;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }
}
