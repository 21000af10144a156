/*
 * Holds one player's move event so it can be handled later, passing it with its owner and two
 * check flags to MovementListener.handleMove when run.
 */
package me.quanebex.matrix;

import java.util.Objects;

import lombok.EqualsAndHashCode;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;

@EqualsAndHashCode(exclude = "owner")
public class MoveEventTask implements Runnable {

    private Player player;

    private PlayerMoveEvent moveEvent;

    private boolean checkTo, checkFrom;

    @Override
    public void run() {
        // The last-move time is recorded before the chunk checks, so it updates even when handling
        // is skipped.
        if (checkFrom)
            MovementListener.setLastMoveTime(owner, System.currentTimeMillis());
        if (!ChunkUtil.isChunkLoaded(moveEvent.getFrom()))
            return;
        // Handling needs loaded chunks at both ends; a null destination throws instead of
        // returning.
        if (!ChunkUtil.isChunkLoaded(Objects.requireNonNull(moveEvent.getTo())))
            return;
        MovementListener.handleMove(owner, player, moveEvent, checkTo, checkFrom);
    }

    public final MovementListener owner;

    public MoveEventTask(MovementListener owner, Player player, PlayerMoveEvent moveEvent, boolean checkTo, boolean checkFrom) {
        this.owner = owner;
        this.player = player;
        this.moveEvent = moveEvent;
        this.checkTo = checkTo;
        this.checkFrom = checkFrom;
    }
}
