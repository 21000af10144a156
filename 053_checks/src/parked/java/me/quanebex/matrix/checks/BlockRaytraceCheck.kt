/*
 * Records each block placement and dig-start packet with the player's last known position and look
 * angles, then casts rays from several eye heights to see whether the claimed block face was in
 * view. The next movement packet adds a second rotation to each waiting record, and onTick
 * supplies one after 6 ticks if none arrives. Each Bukkit interact event re-checks the queue:
 * records that pass, throw or are judged get removed. A miss that has a rotation alerts and raises
 * cancelCount, and each unit of that count cancels one later place, break or interact event.
 * Teleports empty the queue.
 */
package me.quanebex.matrix.checks

import me.quanebex.matrix.Matrix
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.event.PacketReceiveEvent
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.packettype.PacketType
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.player.DiggingAction
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.PacketWrapper
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerBlockPlacement
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerDigging
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerFlying
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.util.Vector

class BlockRaytraceCheck(data: CheckData) : Check(data) {
    init {
        setType(CheckType.INTERACT)
    }

    /**
     * When true, interacts on a block whose records still lack a rotation are cancelled outright.
     */
    private val strict by Setting.property(this, "strict", false)

    private val records = RecordQueue<InteractRecord>(40)

    /**
     * Increases by one per record, so every record gets a distinct sequence number.
     */
    private var nextSequence = 0L
    /**
     * Shared budget of events still to cancel; onTick caps it at 5, and each cancelled place,
     * break or interact event uses one.
     */
    private var cancelCount = 0
    private var lastX = 0.0
    private var lastY = 0.0
    private var lastZ = 0.0
    private var lastYaw = 0f
    private var lastPitch = 0f

    override fun onPlayerTeleport(event: PlayerTeleportEvent) {
        records.clear()
    }

    private fun isVersionSupported(): Boolean {
        // Supported minors are 8 through 12 and 19 or higher; for example, 16 gives false and 20
        // gives true.
        if (ServerVersion.minorVersion() !in 8..12 && ServerVersion.minorVersion() < 19) return false
        return true
    }

    private fun removeInvalidRecords() {
        if (records.isEmpty()) return
        records.all().forEach { record ->
            if (runCatching { checkRaytrace(record) }.getOrDefault(true)) {
                records.remove(record)
            }
        }
    }

    private fun checkRaytrace(record: InteractRecord): Boolean {
        // Empty hands and vehicles are exempt and pass without a trace.
        if (!isHoldingItem(player)) return true
        if (player.isInsideVehicle) return true
        if (ServerVersion.minorVersion() >= 17) {
            if (record.blockAt(player.world).let { it.type == Material.SCAFFOLDING }) return true
        }
        
        // Raytrace origin to block
        val angles = arrayListOf(record.origin.let { it.yaw to it.pitch })
        // With a rotation, the origin and rotation angles are also mixed, giving four yaw/pitch
        // pairs in all.
        record.rotation?.let {
            angles.add(it.yaw to it.pitch)
            angles.add(record.origin.yaw to it.pitch)
            angles.add(it.yaw to record.origin.pitch)
        }
        // Common eye heights plus the player's current one
        val eyeHeights = mutableSetOf(1.62, 1.54, 1.27) + player.eyeHeight
        // All rays start at the origin position even when a later rotation exists. With a rotation
        // and eye height 1.62 that is 4 angles times 3 heights, or 12 rays.
        val rays = angles.flatMap { angle ->
            eyeHeights.map { eyeHeight ->
                Ray(
                    origin = VectorUtil.add(record.origin.position, Vector(0.0, eyeHeight, 0.0)),
                    direction = AngleUtil.toVector(angle),
                )
            }
        }.toSet()

        val rayTracer = Matrix.instance.worldManager.rayTracer
        val rayHits = rays.map { ray ->
            rayTracer.trace(
                world = player.world,
                origin = ray.origin,
                direction = ray.direction,
                maxDistance = 6.0,
            )
        }.filterNotNull()

        // Passes only if some ray reaches the exact recorded block coordinates through the same
        // face the packet named.
        if (rayHits.any {
                it.block?.let { b -> b.x == record.x && b.y == record.y && b.z == record.z } == true
                        && it.face == record.face
            }) {
            // Verified just now
            if (angles.size == 1) {
                record.verified = true
            }
            return true
        } else {
            // Verified just now
            if (angles.size == 1) {
                record.verified = false
            }
        }

        // With only the origin angle, a miss is not final, so the record stays queued until a
        // rotation arrives.
        if (angles.size == 1) return false

        // Debug
        val hit = rayHits.mapNotNull { it.block }.joinToString(", ") { block ->
            formatBlockLabel(block.type.name, block.location.format())
        }
        val block = record.blockAt(player.world)
        // If the block is now air, the record is dropped without an alert.
        if (block.type == Material.AIR) return true
        alert("interact.ray", interactMessage(block.format(), hit), 0)
        // Each flagged miss lets one more later event be cancelled.
        cancelCount++
        return true
    }

    override fun onTick() {
        if (cancelCount > 5) {
            cancelCount = 5
        }

        if (records.isEmpty()) return
        // Only records still waiting for a movement packet age.
        val recordList = records.all().filter { it.rotation == null }
        
        // Records that never received a rotation fall back to their origin after 6 ticks
        recordList.forEach {
            it.age++
            if (it.age > 6) {
                // On the seventh tick without movement, the origin doubles as the rotation, so the
                // next check judges the record instead of waiting.
                it.rotation = it.origin
            }
        }
    }

    override fun onBlockPlace(event: BlockPlaceEvent) {
        // Consumes one unit of the shared budget per cancelled event.
        if (cancelCount > 0) {
            cancelCount--
            event.isCancelled = true
            return
        }
    }

    override fun onBlockBreak(event: BlockBreakEvent) {
        if (cancelCount > 0) {
            cancelCount--
            event.isCancelled = true
            return
        }
    }

    override fun onPlayerInteract(event: PlayerInteractEvent) {
        // Stale records are checked first, so an alert raised here can cancel this same event
        // below.
        removeInvalidRecords()
        if (records.isNotEmpty()) {
            val clickedBlock = event.clickedBlock ?: return
            val recordsAtBlock = records.filter {
                it.rotation == null
                        && it.x == clickedBlock.x && it.y == clickedBlock.y && it.z == clickedBlock.z
                        && !it.isBlockChecked
            }
            if (strict && recordsAtBlock.isNotEmpty()) {
                event.isCancelled = true
            }
        }
        // Events without a clicked block never use the cancel budget.
        if (event.clickedBlock == null) return
        if (cancelCount > 0) {
            cancelCount--
            event.isCancelled = true
            return
        }
    }

    override fun onPacketReceive(packetTypeCommon: PacketTypeCommon, event: PacketReceiveEvent, packet: PacketWrapper<*>?): Boolean {
        // Always returns false, including on unsupported versions.
        if (!isVersionSupported()) return false
        
        // Placement
        if (isBlockPlacement(packetTypeCommon)) {
            val wrapper = packet as? WrapperPlayClientPlayerBlockPlacement ?: castPacket(packet)
            val position = wrapper.blockPosition
            val face = wrapper.face
            // Coordinates of -1 on any axis are skipped, since such a placement names no block.
            if (position.x == -1 || position.y == -1 || position.z == -1) return false
            // Face names are mapped across enums by name; valueOf throws if the name has no
            // matching Bukkit BlockFace.
            records.add(InteractRecord(nextSequence++, RecordSource.PLACEMENT, position.x, position.y, position.z,
                BlockFace.valueOf(face.name), PositionRotation(lastX, lastY, lastZ, lastYaw, lastPitch)))
        } else if (packetTypeCommon === PacketType.Play.Client.PLAYER_DIGGING) {
            val wrapper = packet as? WrapperPlayClientPlayerDigging ?: castPacket(packet)
            // Only the start of digging is recorded; other digging actions are ignored.
            if (wrapper.action != DiggingAction.START_DIGGING) return false
            val position = wrapper.blockPosition
            val blockFace = wrapper.blockFace
            records.add(InteractRecord(nextSequence++, RecordSource.DIGGING, position.x, position.y, position.z,
                BlockFace.valueOf(blockFace.name), PositionRotation(lastX, lastY, lastZ, lastYaw, lastPitch)))
        } else if (isMovement(packetTypeCommon)) {
            val wrapper = packet as? WrapperPlayClientPlayerFlying ?: castPacket(packet)

            val hasPos = wrapper.hasPositionChanged()
            val hasRot = wrapper.hasRotationChanged()
            // Fields missing from the packet keep the last known values, so a rotation-only packet
            // reuses the old position.
            val tempX = if (hasPos) wrapper.location.x else lastX
            val tempY = if (hasPos) wrapper.location.y else lastY
            val tempZ = if (hasPos) wrapper.location.z else lastZ
            val tempYaw = if (hasRot) wrapper.location.yaw else lastYaw
            val tempPitch = if (hasRot) wrapper.location.pitch else lastPitch

            if (records.isNotEmpty()) {
                // Every record still waiting takes this packet's pose as the rotation that follows
                // its action.
                records.forEachRecord {
                    if (it.rotation == null) {
                        it.rotation = PositionRotation(tempX, tempY, tempZ, tempYaw, tempPitch)
                    }
                }
            }

            // Updated after the records are filled, so later placements and digs use this pose as
            // their origin.
            lastX = tempX
            lastY = tempY
            lastZ = tempZ
            lastYaw = tempYaw
            lastPitch = tempPitch
        }
        return false
    }

    private fun formatBlockLabel(type: String, location: String) = "($type) $location"

    private fun interactMessage(block: String, hit: String) = "interact with $block but raytrace to $hit"

    companion object {
        @JvmStatic
        var enabled = false
    }
}
