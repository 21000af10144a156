/*
 * Holds mutable movement state as public JVM fields: a location, a tick count, distance, flags, a
 * timestamp, an optional PreparedData and a PistonRegistry.
 */
package me.quanebex.matrix

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.Location

class MovementData {
    @JvmField
    var location: Location? = null
    @JvmField
    var tickCount = 0
    @JvmField
    var distance = 0.0
    @JvmField
    var active = false
    @JvmField
    var extending = false
    @JvmField
    var timestamp = 0L
    @JvmField
    var pistons: PistonRegistry = PistonRegistry()
    @JvmField
    var controller: PreparedData? = null
    @JvmField
    var locked = false
    @JvmField
    var ready = false

    init {
        // This body runs only when checkState returns 0, which happens only while the shared state
        // is nonzero.
        if (checkState() == 0) {
            var count = Intrinsics.b()
            count++
            Intrinsics.b(count)
        }
    }

    companion object {
        /**
         * One value for all instances, starting at 0.
         */
        private var state = 0

        init {
            if (checkState() == 0) {
                setState(26)
            }
        }

        @JvmStatic
        fun setState(j: Int) {
            state = j
        }

        @JvmStatic
        fun getState(): Int {
            return state
        }

        @JvmStatic
        fun checkState(): Int {
            val b = getState()
            // Turns the state into a flag: a state of 0 gives 7, and any other state gives 0.
            return if (b == 0) 7 else 0
        }
    }
}
