/*
 * Tracks one living entity through a weak reference and keeps its 20 most recent timestamped
 * locations, plus a count of every move since the last reset. Callers bind an entity with
 * setEntity, call recordMove on each movement, then read the history. Binding a different entity
 * clears all of it.
 */
package me.quanebex.matrix;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.bukkit.entity.LivingEntity;

public class MovementTracker {
    /**
     * Weak, so the tracker does not keep a removed entity alive; getEntity returns null once it is
     * collected.
     */
    private WeakReference<LivingEntity> entity;
    private int moveCount;
    private final Queue<Movement.MovePos> moves;

    public MovementTracker() {
        this.moves = new ArrayDeque<Movement.MovePos>();
    }

    public void recordMove() {
        final LivingEntity current = this.getEntity();
        if (current == null) {
            return;
        }
        ++this.moveCount;
        // The location is cloned, so later moves of the entity leave stored entries unchanged.
        this.moves.add(new Movement.MovePos(current.getLocation().clone(), Strings.currentTime()));
        // Adding the 21st move polls the oldest, which keeps the queue at 20, while moveCount
        // keeps growing.
        if (this.moves.size() <= 20) {
            return;
        }
        this.moves.poll();
    }

    public LivingEntity getEntity() {
        return (LivingEntity)((this.entity == null) ? null : this.entity.get());
    }

    public Queue<Movement.MovePos> getMoves() {
        return this.moves;
    }

    public void setEntity(final LivingEntity entity) {
        final LivingEntity currentEntity = this.getEntity();
        if (currentEntity == null) {
            this.reset();
            this.entity = new WeakReference<LivingEntity>(entity);
        }
        else if (!currentEntity.equals(entity)) {
            this.reset();
            this.entity = new WeakReference<LivingEntity>(entity);
        }
    }

    public void reset() {
        this.moveCount = 0;
        this.entity = null;
        this.moves.clear();
    }

    /**
     * Builds a new list, in recording order, of the moves whose time is at or after the given one.
     */
    public List<Movement.MovePos> getMovesSince(final long time) {
        final List recentMoves = new ArrayList();
        for (final Movement.MovePos pos : this.moves) {
            if (pos.getTime() >= time) {
                recentMoves.add(pos);
            }
        }
        return recentMoves;
    }

    public int getMoveCount() {
        return this.moveCount;
    }
}
