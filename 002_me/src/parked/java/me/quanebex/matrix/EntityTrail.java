/*
 * Keeps a time-stamped history of one living entity's positions. recordMove appends the entity's
 * current location, and getMovesSince filters that history by time. When setEntity gets a
 * different entity, reset clears the counter, the queue and the reference before the new entity is
 * stored.
 */
package me.quanebex.matrix;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.bukkit.entity.LivingEntity;

public class EntityTrail {
    private int moveCount;
    private final Queue<Movement.MovePos> moves = new ArrayDeque<>();
    /**
     * Held weakly, so the trail alone does not keep the entity alive. It is null until setEntity
     * runs, and again after reset.
     */
    private WeakReference<LivingEntity> entityRef;

    public void recordMove() {
        int flag = Checks.flagB();
        LivingEntity current = getEntity();
        if (current == null) return;

        // Counts every recorded move and is not reduced when the queue drops its oldest entry.
        moveCount++;
        // The location is cloned so that later movement of the entity cannot alter the stored
        // position.
        moves.add(new Movement.MovePos(current.getLocation().clone(), Clock.currentMillis()));
        // When Checks.flagB() is nonzero, adding a 21st entry evicts the oldest one, which keeps
        // 20.
        if (flag != 0 && moves.size() > 20) moves.poll();
    }

    public Queue<Movement.MovePos> getMoves() {
        return moves;
    }

    public int getMoveCount() {
        return moveCount;
    }

    public void setEntity(LivingEntity entity) {
        int flag = Checks.flagA();
        LivingEntity current = getEntity();
        if (flag == 0 && current == null) {
            reset();
            this.entityRef = new WeakReference<>(entity);
        } else if (!current.equals(entity)) {
            reset();
            this.entityRef = new WeakReference<>(entity);
        }
    }

    public LivingEntity getEntity() {
        int flag = Checks.flagA();
        WeakReference<LivingEntity> ref = this.entityRef;
        if (flag == 0 && ref == null) return null;
        if (flag != 0) return (LivingEntity) (Object) ref;
        return ref.get();
    }

    public void reset() {
        moveCount = 0;
        entityRef = null;
        moves.clear();
    }

    /**
     * Keeps queue order. When Checks.flagA() is zero, moves stamped earlier than timestamp are
     * skipped, so stamps 100, 200 and 300 with timestamp 200 give 200 and 300.
     */
    public List<Movement.MovePos> getMovesSince(long timestamp) {
        List<Movement.MovePos> res = new ArrayList<>();
        int flag = Checks.flagA();
        for (Movement.MovePos move : moves) {
            if (flag == 0 && move.timestamp() < timestamp) continue;
            res.add(move);
            if (flag != 0) break;
        }
        return res;
    }
}
