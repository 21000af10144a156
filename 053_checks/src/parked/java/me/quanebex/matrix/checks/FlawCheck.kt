/*
 * Flags combat timing patterns in one player's client packets under the kill-aura category. Each
 * type, B to E, is turned on by its own setting. onPacketReceive fills a four-slot packet history
 * and tests it for patterns B and C. It also keeps a sprint-attack counter for D, and for E it
 * watches movement after an attack, storing a target id that onTick reads and clears.
 * onEntityAttack arms shouldCancelConsume, and onItemConsume clears it. The B to E flags also need
 * the shared static alertsEnabled.
 */
package me.quanebex.matrix.checks

import me.quanebex.matrix.Matrix
import me.quanebex.matrix.misc.compatibility.FoliaSupport
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.event.PacketReceiveEvent
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.packettype.PacketType
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.player.DiggingAction
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.PacketWrapper
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientAnimation
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientEntityAction
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientInteractEntity
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerDigging
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerFlying
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientPlayerPositionAndRotation
import me.quanebex.matrix.thirdparty.kotlin.math.abs
import me.quanebex.matrix.thirdparty.kotlin.math.sqrt
import me.quanebex.matrix.thirdparty.kotlin.time.Duration.Companion.milliseconds
import org.bukkit.entity.Entity
import org.bukkit.entity.EntityType
import org.bukkit.event.player.PlayerItemConsumeEvent
import org.bukkit.util.Vector

/**
 * Each type has an enable switch and a vl weight, both read through setting with the defaults
 * shown here.
 */
class FlawCheck(data: CheckData): Check(data, Category.KILL_AURA) {
    private val flawTypeAEnable by setting("modules.flaw.type_a.enable", true)
    private val flawTypeAVl by setting("modules.flaw.type_a.vl", 3)
    private val flawTypeBEnable by setting("modules.flaw.type_b.enable", true)
    private val flawTypeBVl by setting("modules.flaw.type_b.vl", 10)
    private val flawTypeCEnable by setting("modules.flaw.type_c.enable", true)
    private val flawTypeCVl by setting("modules.flaw.type_c.vl", 10)
    private val flawTypeDEnable by setting("modules.flaw.type_d.enable", true)
    private val flawTypeDVl by setting("modules.flaw.type_d.vl", 10)
    private val flawTypeEEnable by setting("modules.flaw.type_e.enable", true)
    private val flawTypeEVl by setting("modules.flaw.type_e.vl", 5)

    // Cancel the consume that follows a flagged attack
    override fun onItemConsume(event: PlayerItemConsumeEvent) {
        // The flag is cleared before cancelling, so one flagged attack cancels at most the next
        // consume.
        if(shouldCancelConsume) {
            shouldCancelConsume = false
            event.isCancelled = true
        }
    }

    private val eventHistory = PacketQueue(3)
    // Recent flying, interact, release-use-item and animation packets, oldest first
    private val packetHistory = PacketQueue(4)
    // E
    private var targetEntityId = 0
    // D
    private var flawLevel = 0

    /**
     * A targetEntityId of zero means no pending E detection. The id is cleared after one check, so
     * each detection is tested in only one tick.
     */
    override fun onTick() {
        if(flawTypeEEnable && targetEntityId > 0) { //E
            // If the lookup returns null, the code does not flag, but the id is still cleared
            // below.
            val entity = FoliaSupport.getNearbyEntityById(player, targetEntityId)
            if(entity != null && entity.type == EntityType.PLAYER && !player.isFlying && alertsEnabled) {
                flag("ka.flaw.e",
                    "the player exhibits a flaw in combat",
                    mapOf("type" to "E"),
                    flawTypeEVl)
            }

            // The id is reset whether or not a flag was raised.
            targetEntityId = 0
        }
    }

    /**
     * Both the item tracker and the movement state must report item use before the attack counts.
     */
    override fun onEntityAttack(entity: Entity, entityLocations: List<Vector>) {
        if(Matrix.instance.playerManager.itemTracker.isUsingItem(player) && playerData.movement.has(
                MoveType.USING_ITEM)) {
            // This flag has a fixed vl of 5 and does not check alertsEnabled. shouldCancelConsume
            // is armed only when flag returns true.
            if(flag("ka.consume", "consume with other actions", mapOf("action" to "attack"), 5))
                shouldCancelConsume = true
        }
    }

    /**
     * Returns false on every path, including the early return for a null wrapper.
     */
    override fun onPacketReceive(packetType: PacketTypeCommon, event: PacketReceiveEvent, packet: PacketWrapper<*>?): Boolean {
        packet ?: return false

        val history = packetHistory
        // Digging packets enter the history only for the release-use-item action, so other dig
        // actions cannot push out entries.
        if(PacketUtil.isFlying(packetType) || packetType == PacketType.Play.Client.INTERACT_ENTITY || (packetType == PacketType.Play.Client.PLAYER_DIGGING && (packet as? WrapperPlayClientPlayerDigging)?.action == DiggingAction.RELEASE_USE_ITEM) || packetType == PacketType.Play.Client.ANIMATION) {
            history.queue.push(TimedPacket(packet, System.currentTimeMillis()))
            // Patterns B and C need four entries, so nothing is tested until the queue is full.
            if(history.queue.isFull()) {
                val eventList = history.queue.toList()

                // Release pattern: entry 0 is an attack and entry 1 is a digging packet. With ping
                // under 120 ms, their time gap must be between 40 and 60 inclusive.
                if(flawTypeBEnable && PacketUtil.isAttackPacket(eventList[0].packet) && eventList[1].packet is WrapperPlayClientPlayerDigging) {
                    if(playerData.ping < 120.milliseconds) {
                        val digDelta = TimeUtil.between(eventList[1].time, eventList[0].time)
                        if(digDelta in 40L.. 60L && alertsEnabled)
                            if(flag("ka.flaw.b",
                                    "the player exhibits a flaw in combat",
                                    mapOf("type" to "B", "pattern" to "release"),
                                    flawTypeBVl))
                        {

                        }
                    }
                }

                // Pattern C needs four entries in order: flying, release dig, animation, attack.
                // Entries 3 and 2, and entries 2 and 1, must each be at most 5 apart, while
                // entries 1 and 0 must be more than 40 apart.
                if(flawTypeCEnable && eventList[0].packet is WrapperPlayClientPlayerFlying && eventList[1].packet is WrapperPlayClientPlayerDigging && eventList[2].packet is WrapperPlayClientAnimation && PacketUtil.isAttackPacket(eventList[3].packet)) {
                    val flyingDelta = TimeUtil.between(eventList[3].time, eventList[2].time)
                    val animDelta = TimeUtil.between(eventList[2].time, eventList[1].time)
                    val digDelta = TimeUtil.between(eventList[1].time, eventList[0].time)
                    if(flyingDelta <= 5L && animDelta <= 5L && digDelta > 40L && alertsEnabled)
                        if(flag("ka.flaw.c",
                                "the player exhibits a flaw in combat",
                                mapOf("type" to "C", "pattern" to "rba"),
                                flawTypeCVl))
                        {

                        }
                }

                // Timing pattern over entries 3, 2 and 1, with entry 0 left free. For example, if
                // p3 is at 1000, p2 at 1004 and p1 at 1050, then hitDeltaA is 4 (under 10) and
                // hitDeltaB is 46 (over 45), so it flags.
                if(flawTypeBEnable) {
                    val p1 = eventList[3]
                    val p2 = eventList[2]
                    val p3 = eventList[1]

                    if(p1.packet is WrapperPlayClientPlayerFlying
                        && p2.packet is WrapperPlayClientPlayerDigging
                        && p3.packet is WrapperPlayClientPlayerFlying) {
                        val hitDeltaA = p2.time - p3.time
                        val hitDeltaB = p1.time - p2.time

                        if(hitDeltaA < 10L && hitDeltaB > 45L && alertsEnabled)
                            if(flag("ka.flaw.b",
                                    "the player exhibits a flaw in combat",
                                    mapOf("type" to "B", "pattern" to "timing"),
                                    flawTypeBVl))
                            {

                            }
                    }
                }
            }
        }

        // D
        if(packetType == PacketType.Play.Client.ENTITY_ACTION) {
            // A wrapper of the wrong type throws, and the exception leaves onPacketReceive.
            val actionPacket = packet as? WrapperPlayClientEntityAction
                ?: throw ClassCastException("Cannot cast ${packet.javaClass} to ${WrapperPlayClientEntityAction::class}")
            if(actionPacket.action == WrapperPlayClientEntityAction.Action.START_SPRINTING) {
                // The time comes from TimeUtil.now so it can be compared with TimeUtil.since
                // below.
                lastSprintTime = TimeUtil.now()
            }
        }

        // D
        if(PacketUtil.isAttack(event)) {
            // flawLevel stays between 0 and 5. It goes up on an attack within 5 of a sprint start
            // and down otherwise. Three quick sprint-attacks take it 0, 1, 2, 3 and flag on the
            // third. A slower attack then drops it to 2 and stops flagging.
            flawLevel = if (TimeUtil.since(lastSprintTime) <= 5L)
                (flawLevel + 1).coerceAtMost(5)
            else
                (flawLevel - 1).coerceAtLeast(0)

            // While the level stays at 3 or above, every qualifying attack flags again.
            if(flawLevel >= 3 && alertsEnabled && flawTypeDEnable) {
                simpleFlag("ka.flaw.d",
                        "the player exhibits a flaw in combat | type D",
                        flawTypeDVl)
            }
        }

        // E
        if(PacketUtil.isFlying(packetType)) {
            // Every flying packet is read through the common flying wrapper, which covers
            // position-only, rotation-only and plain flying packets alike.
            val flyingPacket = packet as? WrapperPlayClientPlayerFlying
                ?: throw ClassCastException("Cannot cast ${packet.javaClass} to ${WrapperPlayClientPlayerFlying::class}")
            // A packet without a position reuses the last coordinates, so its deltas are zero.
            val hasPos = flyingPacket.hasPositionChanged()
            val x = if(hasPos) flyingPacket.location.x else lastX
            val y = if(hasPos) flyingPacket.location.y else lastY
            val z = if(hasPos) flyingPacket.location.z else lastZ
            val deltaX = x - lastX
            val deltaY = y - lastY
            val deltaZ = z - lastZ

            // An attack sets interactState to 3 and each flying packet lowers it by one. Only the
            // first flying packet after the attack, at state 3, is tested.
            if(interactState > 0) {
                // dist is the 3D movement length of this packet and lastDist is that of the
                // previous flying packet.
                val dist = sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
                val lastDist =
                    sqrt(lastDeltaX * lastDeltaX + lastDeltaY * lastDeltaY + lastDeltaZ * lastDeltaZ)
                val distDelta = abs(dist - lastDist)

                if (interactState == 3) {
                    // Detection needs a movement length between 0.28 and 0.281 that differs from
                    // the previous length by under 0.001.
                    if (distDelta < 0.001 && dist in 0.28..0.281) {
                        // Zero means no attacked entity is recorded, so that case is skipped.
                        if (interactEntityId > 0) {
                            targetEntityId = interactEntityId
                        }
                    }
                }
            }

            // These values are stored only after the test, so the test compares against the
            // previous packet.
            lastX = x
            lastY = y
            lastZ = z
            lastDeltaX = deltaX
            lastDeltaY = deltaY
            lastDeltaZ = deltaZ

            // The countdown runs after the test, so the state-3 check happens once per attack.
            if(interactState > 0)
                interactState--
        }

        // This runs after the flying block. The attack packet starts a new window that the
        // following flying packets consume.
        if(PacketUtil.isAttack(event)) {
            interactState = 3
            val interactPacket = packet as? WrapperPlayClientInteractEntity
                ?: throw ClassCastException("Cannot cast ${packet.javaClass} to ${WrapperPlayClientInteractEntity::class}")
            interactEntityId = interactPacket.entityId
        }

        return false
    }

    /**
     * Set by onEntityAttack and cleared by onItemConsume.
     */
    private var shouldCancelConsume = false

    // D
    private var lastSprintTime = 0L

    // E
    private var interactEntityId = 0
    /**
     * A countdown from 3 to 0 that marks how many flying packets remain since the last attack.
     */
    private var interactState = 0
    /**
     * These hold the previous flying packet's position and deltas, starting at zero.
     */
    private var lastDeltaX = 0.0
    private var lastX = 0.0
    private var lastY = 0.0
    private var lastZ = 0.0
    private var lastDeltaY = 0.0
    private var lastDeltaZ = 0.0

    companion object {
        /**
         * Stored once for all instances and false by default, so checks B to E stay silent until
         * something sets it.
         */
        @JvmStatic
        var alertsEnabled = false
    }
}
