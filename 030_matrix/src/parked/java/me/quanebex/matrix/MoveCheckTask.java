/*
 * Carries one move event to MoveCheck.handleMove, but only when ChunkUtils reports both the from
 * and to locations as loaded. When active, the task first stamps the check with the current time.
 * equals and hashCode cover the player, the event and both flags, but not check, so tasks that
 * differ only in check compare equal.
 */
package me.quanebex.matrix;

import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;

public
class MoveCheckTask implements Runnable {
    private boolean flipped;
    public final MoveCheck check;
    private Player player;
    private boolean active;
    private PlayerMoveEvent moveEvent;

    @Override
    public int hashCode() {
        int result = 1;
        // Each field is folded in by multiplying by 59. A null field adds 43, and a boolean adds
        // 79 for true or 97 for false.
        result = result * 59 + (player == null ? 43 : player.hashCode());
        result = result * 59 + (moveEvent == null ? 43 : moveEvent.hashCode());
        result = result * 59 + (flipped ? 79 : 97);
        result = result * 59 + (active ? 79 : 97);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MoveCheckTask)) return false;
        MoveCheckTask other = (MoveCheckTask) o;
        // The reverse canEqual call lets a subclass refuse equality even when the instanceof test
        // passed.
        if (!other.canEqual(this)) return false;
        if (player == null ? other.player != null : !player.equals(other.player)) return false;
        if (moveEvent == null ? other.moveEvent != null : !moveEvent.equals(other.moveEvent)) return false;
        if (flipped != other.flipped) return false;
        return active == other.active;
    }

    @Override
    public void run() {
        // 活动时刷新时间戳
        if (active) {
            // The timestamp is set before the chunk checks, so it advances even for moves that are
            // then skipped.
            MoveCheck.updateTimestamp(check, System.currentTimeMillis());
        }

        boolean currentChunk = ChunkUtils.isChunkLoaded(moveEvent.getFrom());
        // 不在该区块上活动
        if (!currentChunk) return;

        // If the event has no destination, requireNonNull throws NullPointerException and the move
        // is never handled.
        boolean nextChunk = ChunkUtils.isChunkLoaded(Objects.requireNonNull(moveEvent.getTo()));
        // 不打算该区块上活动
        if (!nextChunk) return;

        MoveCheck.handleMove(check, player, moveEvent, flipped, active);
    }

    public MoveCheckTask(MoveCheck check, Player player, PlayerMoveEvent moveEvent, boolean flipped, boolean active) {
        this.check = check;
        this.player = player;
        this.moveEvent = moveEvent;
        this.flipped = flipped;
        this.active = active;
    }

    public boolean canEqual(Object o) {
        return o instanceof MoveCheckTask;
    }
}
