package me.quanebex.matrix

import me.quanebex.matrix.compatibility.CompatibilityMarker
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics

import com.comphenix.protocol.ProtocolLibrary
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.Player
import java.util.UUID

@CompatibilityMarker
class PlayerData(val uuid: UUID, val playerName: String) {
    var location: Location? = null
    var index = 0
    var distance = 0.0
    var flagged: Boolean = false
    var active: Boolean = false
    var timestamp = 0L
    var tracker: TrackerState
    var history: PlayerHistory? = null
    var scanned: Boolean = false
    // A move's box met a block the way a move stopped by it does (the phase check's trace)
    var physicsCorrect = false
    var isExempt: Boolean = false
    var isReady: Boolean = false
    var isVerbose: Boolean = false
    var dead = false
    var ignoreNextVelocity = false
    @JvmField
    var lastPacketTime = 0L
    // When a living entity last hurt the player
    @JvmField
    var lastHitTime = 0L
    // The protocol number of the player's client, as ProtocolLib reads it at the start
    @JvmField
    var protocolVersion = ProtocolLibrary.getProtocolManager().getProtocolVersion(Bukkit.getPlayer(uuid))
    val clientVersion: ProtocolVersion
        get() = ProtocolVersion.fromProtocol(protocolVersion)
    val velocityTracker = VelocityTracker()
    val teleportTracker = TeleportTracker()
    val positionTracker = ClientPositionTracker()
    // The last moves the move check recorded, and the ground states the client reported per position
    val moveHistory = MoveHistory()
    val groundCache = GroundCache()
    var lagPoints = 0.0
    var alertTarget: UUID? = null
    val violationManager = ViolationManager()
    val violationLog = ViolationLog()
    val sessionInfo = SessionInfo()

    val player: Player?
        get() = Bukkit.getPlayer(uuid)

    fun isExempt(checkType: CheckType?): Boolean = isExempt

    // Alerts go to the players who may see them (matrix.notify) while the checks file leaves alerts on
    fun hasAlertsEnabled(): Boolean = CheckConfigLoader.alertsEnabled && player?.hasPermission("matrix.notify") == true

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
        this.isExempt = false
        if (!wasBypassed) {
            Intrinsics.b("")
        }
    }

    val checkManager = CheckManager(this)
}
