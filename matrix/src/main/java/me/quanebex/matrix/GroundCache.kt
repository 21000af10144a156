/*
 * Caches an on-ground flag per exact position and falls back to a step-up collision check for
 * positions with no entry. Every method locks the cache instance, so writes, lookups and purges
 * never interleave. Entries leave only through purgeStale or clear.
 */
package me.quanebex.matrix

import org.bukkit.Location

class GroundCache {
    private val groundStates = HashMap<Position, Boolean>()

    // Equality and hash cover only the coordinates, so a lookup by location matches a stored position
    // regardless of its move time.
    open class Position {
        val x: Double
        val y: Double
        val z: Double
        val moveTime: Long

        constructor(x: Double, y: Double, z: Double) {
            this.x = x
            this.y = y
            this.z = z
            this.moveTime = TimeUtil.now()
        }

        constructor(x: Double, y: Double, z: Double, moveTime: Long) {
            this.x = x
            this.y = y
            this.z = z
            this.moveTime = moveTime
        }

        constructor(location: Location) {
            this.x = location.x
            this.y = location.y
            this.z = location.z
            // Lookup keys get move time 0, which does not matter because equality ignores it.
            this.moveTime = 0L
        }

        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is Position) return false
            // Asking the other side too keeps equality symmetric if a subclass narrows canEqual.
            if (!other.canEqual(this)) return false
            // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0,
            // matching the doubleToLongBits hashing below.
            if (java.lang.Double.compare(x, other.x) != 0) return false
            if (java.lang.Double.compare(y, other.y) != 0) return false
            return java.lang.Double.compare(z, other.z) == 0
        }

        protected open fun canEqual(other: Any?): Boolean = other is Position

        override fun hashCode(): Int {
            var result = 1
            val xBits = java.lang.Double.doubleToLongBits(x)
            // Each coordinate's 64 bits are folded to 32 by xoring the high and low halves.
            result = result * 59 + (xBits ushr 32 xor xBits).toInt()
            val yBits = java.lang.Double.doubleToLongBits(y)
            result = result * 59 + (yBits ushr 32 xor yBits).toInt()
            val zBits = java.lang.Double.doubleToLongBits(z)
            result = result * 59 + (zBits ushr 32 xor zBits).toInt()
            return result
        }
    }

    fun setGround(pos: Position, ground: Boolean) = synchronized(this) {
        groundStates[pos] = ground
    }

    fun isOnGround(location: Location): Boolean = synchronized(this) {
        // A fallback result is returned but not stored.
        groundStates[Position(location)] ?: CollisionUtil.canStepUp(location)
    }

    fun purgeStale() = synchronized(this) {
        val time = TimeUtil.now()
        // Stale keys are copied into a list first, so removal does not modify the key set while it
        // is being iterated.
        val staleKeys = groundStates.keys.filter {
            // With now at 50000, entries older than 40000 are dropped, and one at exactly 40000
            // stays.
            it.moveTime < (time - 10 * 1000)
        }
        staleKeys.forEach {
            groundStates.remove(it)
        }
    }

    fun clear() = synchronized(this) {
        groundStates.clear()
    }
}
