/*
 * Caches on-ground results keyed by exact x, y and z coordinates, so repeated checks at one spot
 * can skip a block lookup. setGround records results, and isOnGround reads them, falling back to
 * BlockUtil on a miss. Every access to the plain HashMap holds the instance lock. Position's
 * equals and hashCode ignore time, so a key built without a timestamp still finds a stored entry.
 */
package me.quanebex.matrix

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.Location

class GroundCache {
    private val groundCache = HashMap<Position, Boolean>()

    fun setGround(pos: Position, ground: Boolean) {
        synchronized(this) {
            groundCache[pos] = ground
        }
    }

    fun isOnGround(location: Location): Boolean {
        val flag = ControlFlags.isPrimarySet()
        synchronized(this) {
            val pos = Position(location)
            val get = groundCache[pos]
            if (flag) return get!!
            // A miss is not written back into the cache, so an uncached spot reaches BlockUtil on
            // every call.
            return if (get != null) get else BlockUtil.isOnGround(location)
        }
    }

    fun removeStaleEntries() {
        synchronized(this) {
            val now = TimeUtil.now()
            // Keys are first collected into a separate list and only then removed, so the key set
            // is not modified while it is iterated; with now = 25000, any entry whose time is
            // below 15000 is dropped.
            groundCache.keys.filter {
                it.time < now - 10000
            }.forEach { groundCache.remove(it) }
        }
    }

    fun clear() {
        synchronized(this) {
            groundCache.clear()
        }
    }

    class Position {
        val posX: Double
        val posY: Double
        val posZ: Double
        val time: Long

        constructor(x: Double, y: Double, z: Double, time: Long) {
            this.posX = x
            this.posY = y
            this.posZ = z
            this.time = time
        }

        constructor(x: Double, y: Double, z: Double) {
            this.posX = x
            this.posY = y
            this.posZ = z
            this.time = TimeUtil.now()
        }

        /**
         * Time is fixed at 0 here, so such a key, if stored, falls below the cutoff as soon as now
         * exceeds 10000.
         */
        constructor(location: Location) {
            this.posX = location.x
            this.posY = location.y
            this.posZ = location.z
            this.time = 0
        }

        override fun equals(o: Any?): Boolean {
            val flag = ControlFlags.isPrimarySet()
            if(flag) return (o as Position).canEqual(this as Any?)
            if(o === this) return true
            if(o !is Position) return false

            val other = o as Position?
            if(!other!!.canEqual(this as Any?)) return false
            // Double.compare treats 0.0 and -0.0 as different and NaN as equal to itself, matching
            // the bit-based hash below.
            if(java.lang.Double.compare(this.posX, other.posX) != 0) return false
            if(java.lang.Double.compare(this.posY, other.posY) != 0) return false
            return java.lang.Double.compare(this.posZ, other.posZ) == 0
        }

        protected fun canEqual(other: Any?): Boolean {
            return other is Position
        }

        /**
         * Folds each coordinate's 64-bit pattern into 32 bits by XORing its high and low halves,
         * and accumulates them as result * 59 + part, so equal coordinates always give equal
         * hashes.
         */
        override fun hashCode(): Int {
            val PRIME = 59
            var result = 1
            var `$posX` = java.lang.Double.doubleToLongBits(this.posX)
            result = result * 59 + (`$posX`.ushr(32) xor `$posX`).toInt()
            `$posX` = java.lang.Double.doubleToLongBits(this.posY)
            val flag = ControlFlags.isSecondarySet()
            result = result * 59 + (`$posX`.ushr(32) xor `$posX`).toInt()
            `$posX` = java.lang.Double.doubleToLongBits(this.posZ)
            result = result * 59 + (`$posX`.ushr(32) xor `$posX`).toInt()
            if (Intrinsics.b() == null) ControlFlags.update(!flag)
            return result
        }
    }
}
