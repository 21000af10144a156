/*
 * Holds mutable per-player state as plain Java fields: a Location, counters, flags, a ChecksState
 * and an optional ViolationHandler. A class-wide seed is checked each time an instance is built.
 */
package me.quanebex.matrix

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics

import org.bukkit.Location

class PlayerData() {
    @JvmField
    var location: Location? = null
    @JvmField
    var counter: Int = 0
    @JvmField
    var threshold: Double = 0.0
    @JvmField
    var active: Boolean = false
    @JvmField
    var frozen: Boolean = false
    @JvmField
    var timestamp: Long = 0L
    @JvmField
    var state: ChecksState = ChecksState()
    @JvmField
    var handler: ViolationHandler? = null
    @JvmField
    var enabled: Boolean = false
    @JvmField
    var cancelled: Boolean = false

    init {
        active = false
        frozen = false
        enabled = false
        cancelled = false
        // The companion sets seed to 76 on load, so this branch runs only if setSeed(0) was called
        // afterwards.
        if (getSeed() == 0) {
            Intrinsics.b(IntArray(1))
        }
    }

    companion object {
        @JvmStatic
        fun setSeed(value: Int) {
            seed = value
        }

        @JvmStatic
        fun getSeed(): Int {
            return seed
        }

        private var seed: Int = 0

        /**
         * This runs after seed is set to 0, so seedCheck returns 18 and the seed becomes 76.
         */
        init {
            if (seedCheck() != 0) {
                setSeed(76)
            }
        }

        @JvmStatic
        fun seedCheck(): Int {
            val current = getSeed()

            try {
                // Returns 18 while the seed is unset (0), and 0 otherwise.
                return if (current == 0) 18 else 0
            } catch (e: RuntimeException) {
                throw e
            }
        }
    }
}
