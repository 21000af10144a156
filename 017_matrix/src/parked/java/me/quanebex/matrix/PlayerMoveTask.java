/*
 * Holds one player move event, together with the player's ground and sneaking flags taken at
 * construction, for later execution as a Runnable. When it runs, it checks through RegionChecker
 * that the chunks at both the start and the destination of the move are loaded. Only then does it
 * pass the owner, player, event and flags to MoveHandler.processMove. Equality and hashing cover
 * the player, the event and both flags, but not the owner.
 */
package me.quanebex.matrix;

import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;

public class PlayerMoveTask implements Runnable {
    public final MoveHandler owner;
    private Player player;
    private PlayerMoveEvent moveEvent;
    private boolean onGround;
    private boolean sneaking;

    /**
     * onGround and sneaking are snapshots taken here, and run does not read them again.
     */
    public PlayerMoveTask(MoveHandler owner, Player player, PlayerMoveEvent moveEvent, boolean onGround, boolean sneaking) {
        this.owner = owner;
        this.player = player;
        this.moveEvent = moveEvent;
        this.onGround = onGround;
        this.sneaking = sneaking;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof PlayerMoveTask))
            return false;
        PlayerMoveTask other = (PlayerMoveTask) o;
        if (!other.canEqual(this))
            return false;
        if (player == null ? other.player != null : !player.equals(other.player))
            return false;
        if (moveEvent == null ? other.moveEvent != null : !moveEvent.equals(other.moveEvent))
            return false;
        if (onGround != other.onGround)
            return false;
        return sneaking == other.sneaking;
    }

    // Lets subclasses refuse equality with plain tasks
    public boolean canEqual(Object o) {
        return o instanceof PlayerMoveTask;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 59 + (player == null ? 43 : player.hashCode());
        result = result * 59 + (moveEvent == null ? 43 : moveEvent.hashCode());
        // A boolean adds 79 when true and 97 when false.
        result = result * 59 + (onGround ? 79 : 97);
        result = result * 59 + (sneaking ? 79 : 97);
        return result;
    }

    @Override
    public void run() {
        // When either chunk is unloaded, the move is dropped without being processed.
        if (!RegionChecker.isChunkLoaded(moveEvent.getFrom()))
            return;

        // A move event with no destination throws NullPointerException here, before processMove is
        // reached.
        if (!RegionChecker.isChunkLoaded(Objects.requireNonNull(moveEvent.getTo())))
            return;

        MoveHandler.processMove(owner, player, moveEvent, onGround, sneaking);
    }
}
