package me.quanebex.matrix;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import lombok.Getter;
import org.bukkit.entity.LivingEntity;

/**
 * Tracks entity movement history.
 * This class records recent positions of a living entity
 * and supports querying based on timestamp.
 */
public class MoveTracker {

    /**
     * A reference to the target living entity being tracked.
     * Stored as a {@link WeakReference}.
     */
    private WeakReference<LivingEntity> target;

    /**
     * A deque storing the movement history (most recent movements),
     * capped to the last 20 positions.
     */
    @Getter
    private final Queue<PlayerMoveTracker.MovePos> history = new ArrayDeque<>();

    /**
     * Total number of position samples recorded.
     */
    @Getter
    private int count;

    /**
     * Clears the tracker, including history and entity reference.
     */
    public void reset() {
        target = null;
        count = 0;
        history.clear();
    }

    /**
     * Sets the entity to be tracked. Resets history if changed.
     *
     * @param livingEntity the new entity to track
     */
    public void setEntity(LivingEntity livingEntity) {
        LivingEntity entity = getEntity();
        // Tracking the same entity again keeps its history. Any other entity, or a collected one,
        // clears the samples first so they never mix.
        if (entity == null || !entity.equals(livingEntity)) {
            reset();
            this.target = new WeakReference<>(livingEntity);
        }
    }

    /**
     * Returns the entity being tracked, or null if none is set or it has been garbage collected.
     *
     * @return the tracked {@link LivingEntity}
     */
    public LivingEntity getEntity() {
        return target == null ? null : target.get();
    }

    /**
     * Records the current position of the tracked entity with timestamp.
     * Automatically caps the history size at 20 entries.
     */
    public void recordPosition() {
        LivingEntity entity = getEntity();
        // When the entity is gone, nothing is recorded and count stays unchanged.
        if (entity == null) return;

        // Counts every sample since the last reset, so it keeps growing after history reaches its
        // cap of 20.
        count++;
        // The clone stores a snapshot that later edits to the returned Location cannot alter.
        history.add(new PlayerMoveTracker.MovePos(entity.getLocation().clone(), TickClock.now()));

        // Adding before trimming evicts the oldest sample, so history stays in time order with at
        // most 20 entries.
        if (history.size() > 20) {
            history.poll();
        }
    }

    /**
     * Returns all recorded movement positions at or after the given timestamp.
     *
     * @param timestamp the minimum time to filter from
     * @return a filtered list of {@link PlayerMoveTracker.MovePos} at or after the given time
     */
    public List<PlayerMoveTracker.MovePos> getPositionsSince(long timestamp) {
        // A new list, empty when nothing qualifies, oldest first.
        List<PlayerMoveTracker.MovePos> result = new ArrayList<>();
        for (PlayerMoveTracker.MovePos pos : history) {
            if (pos.getTimestamp() >= timestamp) {
                result.add(pos);
            }
        }
        return result;
    }
}
