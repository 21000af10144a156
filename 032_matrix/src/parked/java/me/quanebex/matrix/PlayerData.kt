package me.quanebex.matrix

import me.quanebex.matrix.compatibility.CompatibilityMarker
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics

import org.bukkit.Location

@CompatibilityMarker
class PlayerData {
    var location: Location? = null
    var index = 0
    var distance = 0.0
    var flagged: Boolean = false
    var active: Boolean = false
    var timestamp = 0L
    var tracker: TrackerState
    var history: PlayerHistory? = null
    var scanned: Boolean = false
    var exempt: Boolean = false

    companion object {
        private var bypassed = false

        val isBypassed: Boolean
            get() = bypassed

        val isAllowed: Boolean
            get() = !isBypassed

        fun setBypassed(bypassed: Boolean) {
            PlayerData.bypassed = bypassed
        }

        init {
            if (isAllowed) {
                setBypassed(true)
            }
        }
    }

    init {
        val wasBypassed = isBypassed
        this.flagged = false
        this.active = false
        this.tracker = TrackerState()
        this.scanned = false
        this.exempt = false
        if (!wasBypassed) {
            Intrinsics.b("")
        }
    }
}
