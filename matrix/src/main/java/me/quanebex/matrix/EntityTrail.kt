/*
 * Keeps a time-stamped trail of one living entity's positions, capped at 20 samples, holding the
 * entity only weakly. setEntity must pick the entity before recordPosition samples anything; a new
 * entity, or a lost reference, clears the trail and count.
 */
package me.quanebex.matrix

import java.lang.ref.WeakReference
import java.util.ArrayDeque
import java.util.Queue

import me.quanebex.matrix.MoveHistoryListener.MoveEntry
import org.bukkit.entity.LivingEntity

class EntityTrail {
    private var entityRef: WeakReference<LivingEntity>? = null
    private val history: Queue<MoveEntry> = ArrayDeque()
    /**
     * Counts every sample ever recorded since the last reset, including evicted ones, so it can
     * exceed 20.
     */
    private var sampleCount = 0


    fun setEntity(livingEntity: LivingEntity?) {
        // An unset or garbage-collected reference resets, even when the same entity is passed
        // again.
        if (getEntity() == null) {
            reset()
            entityRef = WeakReference(livingEntity)
        } else if (getEntity() != livingEntity) {
            reset()
            entityRef = WeakReference(livingEntity)
        }
    }

    fun recordPosition() {
        val livingEntity = getEntity() ?:return
        ++sampleCount
        history.add(MoveEntry(livingEntity.location.clone(), TimeUtil.now()))
        // Keep only the 20 most recent samples
        if (history.size > 20) {
            history.poll()
        }
    }

    fun getPositionsSince(minTime: Long): List<MoveEntry> {
        val list: MutableList<MoveEntry> = ArrayList()
        for (moveEntry in history) {
            // The bound is inclusive, so a sample taken exactly at minTime is returned.
            if (moveEntry.moveTime >= minTime) {
                list.add(moveEntry)
            }
        }
        return list
    }

    fun getEntity(): LivingEntity? {
        return if (entityRef == null) null else entityRef!!.get()
    }

    fun reset() {
        sampleCount = 0
        entityRef = null
        history.clear()
    }

    fun getHistory(): Queue<MoveEntry> {
        return history
    }

    fun getSampleCount(): Int {
        return sampleCount
    }
}
