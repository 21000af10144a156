/*
 * Records piston block coordinates with their creation times and answers whether a location lies
 * inside a small box around a recent piston. addPiston stamps each entry with TimeUtil.now().
 * isNearAnyPiston accepts only entries at most 2000 ms old, while removeExpired drops entries 2500
 * ms or older, so entries between those ages stay stored but no longer match. Entries are keyed by
 * coordinates alone, so adding the same block again keeps the existing entry and its older
 * timestamp.
 */
package me.quanebex.matrix

import org.bukkit.Location
import org.bukkit.block.Block
import java.util.HashSet
import kotlin.math.abs

class PistonRegistry {
    private val positions = HashSet<PistonEntry>()

    fun addPiston(block: Block) {
        positions.add(PistonEntry(block.x, block.y, block.z))
    }

    /**
     * For example, a piston at (10, 64, 10) added 1500 ms ago matches a location at (12, 66.5, 9),
     * but the same piston added 2100 ms ago does not.
     */
    fun isNearAnyPiston(location: Location): Boolean {
        for (piston in positions) {
            if (piston.isNear(location)) {
                val l = TimeUtil.now() - piston.getCreatedAt()
                if (l <= 2000L) {
                    return true
                }
            }
        }
        return false
    }

    fun removeExpired() {
        // Returns early when the set is empty, without reading the clock.
        if (positions.size == 0) {
            return
        }

        val now = TimeUtil.now()
        positions.removeIf { next -> now - next.getCreatedAt() >= 2500L }
    }

    /**
     * Returns the backing set itself, so later adds and removals show through it.
     */
    fun getPistons(): Set<PistonEntry> {
        return positions
    }

    class PistonEntry(private val x: Int, private val y: Int, private val z: Int) {
        private var createdAt: Long = TimeUtil.now()

        fun getX(): Int = x
        fun getY(): Int = y
        fun getZ(): Int = z

        fun getCreatedAt(): Long = createdAt

        fun setCreatedAt(movingTime: Long) {
            this.createdAt = movingTime
        }

        /**
         * The box reaches 3 blocks up or down and 2 blocks along x and z, with inclusive bounds,
         * measured from the block's integer coordinates.
         */
        fun isNear(location: Location): Boolean {
            if (abs(location.y - y.toDouble()) > 3.0) {
                return false
            }
            if (abs(location.z - z.toDouble()) > 2.0) {
                return false
            }
            return (abs(location.x - x.toDouble()) <= 2.0)
        }

        /**
         * Equality and hashCode use only x, y and z, so changing createdAt through setCreatedAt
         * leaves an entry's place in the HashSet unchanged.
         */
        override fun equals(o: Any?): Boolean {
            if (o === this) {
                return true
            }
            if (o !is PistonEntry) {
                return false
            }
            val other = o
            if (!other.canEqual(this)) {
                return false
            }
            return x == other.x && y == other.y && z == other.z
        }

        protected fun canEqual(other: Any?): Boolean {
            return other is PistonEntry
        }

        override fun hashCode(): Int {
            val PRIME = 59
            var result = 1
            result = result * PRIME + this.x
            result = result * PRIME + this.y
            result = result * PRIME + this.z
            return result
        }
    }
}
