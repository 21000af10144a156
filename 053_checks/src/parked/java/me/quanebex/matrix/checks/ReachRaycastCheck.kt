/*
 * Checks entity attacks against hitboxes by casting rays from the player's recorded position.
 * Interact-entity packets are buffered per entity id together with the player's position when they
 * arrive, and the next flying, pong or window-confirmation packet flushes them through
 * checkInteraction. That method builds two or three look directions, measures ray hits against the
 * target box, flags reach, misses and, optionally, attacks through blocking entities, and sets
 * flagged. onEntityDamage consumes flagged on the next damage event and may zero or cancel that
 * damage once violations reach cancel_vl.
 */
package me.quanebex.matrix.checks

import java.util.Locale
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.event.PacketReceiveEvent
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.entity.pose.EntityPose
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.entity.type.EntityTypes
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.packettype.PacketType
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.resources.ResourceLocation
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.PacketWrapper
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.play.client.WrapperPlayClientInteractEntity
import org.bukkit.GameMode
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.util.Vector
import kotlin.reflect.KClass

class ReachRaycastCheck(checkData: CheckData?) : Check(checkData, CheckType.HITBOX) {
    private val cancelWay by PropertyUtil.configValue(this, "cancel_way", "silent")
    /**
     * Keyed by entity id, so a second interaction with the same entity before a flush replaces the
     * first.
     */
    private val pendingInteractions = HashMap<Int, EntityInteraction>()
    private val checkRaycast by PropertyUtil.configValue(this, "raycast", false)
    /**
     * Set by every flag in checkInteraction or checkThroughEntities and cleared by the next
     * onEntityDamage call, whatever entity that damage concerns.
     */
    private var flagged = false
    private val cancelVl by PropertyUtil.configValue(this, "cancel_vl", 5)

    /**
     * Entities the tracker no longer knows are skipped silently. The map is cleared afterwards
     * either way, so each buffered interaction is judged at most once.
     */
    private fun flushPendingInteractions() {
        for ((entityId, interaction) in pendingInteractions) {
            val entity = getPlayerData().getEntityTracker().getEntity(entityId) ?: continue
            checkInteraction(entity, interaction)
        }
        pendingInteractions.clear()
    }

    override fun onPacketReceive(common: PacketTypeCommon, event: PacketReceiveEvent, wrapper: PacketWrapper<*>?): Boolean {
        // Flying, pong and window-confirmation packets all mark the point where buffered
        // interactions are judged; every branch returns false.
        return when {
            (PacketUtil.isFlying(event.packetType)
                || event.packetType == PacketType.Play.Client.PONG
                || event.packetType == PacketType.Play.Client.WINDOW_CONFIRMATION) -> {
                flushPendingInteractions()
                false
            }

            event.packetType == PacketType.Play.Client.INTERACT_ENTITY -> {
                // The companion toggle gates only the buffering, so flushing still runs while the
                // check is disabled.
                if (!isEnabled()) return false
                if (wrapper == null) return false
                val entity = wrapper as? WrapperPlayClientInteractEntity
                    ?: throw ClassCastException(describeCastFailure(wrapper.javaClass, WrapperPlayClientInteractEntity::class))
                // Stores the player's feet position, not the eye position; eye heights are added
                // later for each ray.
                pendingInteractions[entity.entityId] = EntityInteraction(
                    Vector(
                        getPlayerData().getMovement().getX().getCurrent(),
                        getPlayerData().getMovement().getY().getCurrent(),
                        getPlayerData().getMovement().getZ().getCurrent()
                    ),
                    entity.action,
                )
                false
            }

            else -> false
        }
    }

    /**
     * Returns one entry per direction and eye height, direction first. Two directions and three
     * eye heights give six entries. Each entry is null where the ray misses the box within 0 to 5
     * blocks, and otherwise is the distance from that eye point to the hit.
     */
    private fun computeDistances(
        directions: List<Vector>,
        rayPivot: Vector,
        entityBox: BoundingBox,
    ): ArrayList<Double?> {
        val results = ArrayList<Double?>()
        for (dir in directions) {
            for (eyeHeight in getPlayerData().getEyeHeights() as Iterable<Number>) {
                val ray = Vector(rayPivot.x, rayPivot.y + eyeHeight.toDouble(), rayPivot.z)
                val intersection = entityBox.intersect(Ray(ray, dir), 0.0f, 5.0f)
                if (intersection != null) {
                    results += intersection.distance(ray)
                } else {
                    results += null
                }
            }
        }
        return results
    }

    private fun joinCsv(first: String, second: String, third: String): String {
        return "$first, $second, $third"
    }

    /**
     * Builds the message for the ClassCastException thrown when an interact packet wrapper has
     * another class.
     */
    private fun describeCastFailure(c: Class<*>, kc: KClass<*>): String {
        return "Cannot cast ${c} to ${kc}"
    }

    private fun checkInteraction(entity: TrackedEntity, interaction: EntityInteraction) {
        // Exempt players, players riding a vehicle and every game mode other than survival or
        // adventure are not checked.
        if (getPlayerData().isExempt()) return
        if (getPlayer().isInsideVehicle) return
        if (getPlayerData().getGameMode() != GameMode.SURVIVAL && getPlayerData().getGameMode() != GameMode.ADVENTURE) return

        // Checks only living entities and end crystals
        if (!EntityTypes.isTypeInstanceOf(entity.getType(), EntityTypes.LIVINGENTITY)
            && entity.getType() != EntityTypes.END_CRYSTAL
        ) {
            return
        }

        // Ignored types and dying entities are dropped after the living-or-crystal filter.
        if (EntityTypeSets.getIgnoredTypes().contains(entity.getType())) return
        if (entity.getPose() == EntityPose.DYING) return

        val entityBox = getEntityBox(entity)

        // The first direction uses current yaw and pitch; the second pairs previous yaw with
        // current pitch.
        val angleList = arrayListOf(
            AngleUtil.getDirection(getPlayerData(), getPlayerData().getMovement().getYaw().getCurrent(), getPlayerData().getMovement().getPitch().getCurrent()),
            AngleUtil.getDirection(getPlayerData(), getPlayerData().getMovement().getYaw().getPrevious(), getPlayerData().getMovement().getPitch().getCurrent())
        )

        if (getPlayerData().getMoveType() > MoveType.LEGACY) {
            // Also try the previous pitch
            angleList += AngleUtil.getDirection(getPlayerData(), getPlayerData().getMovement().getYaw().getPrevious(), getPlayerData().getMovement().getPitch().getPrevious())
        }

        val distances = computeDistances(angleList, interaction.getPosition(), entityBox)
        // No hit at all yields 0.0, which also keeps the raycast step below from running.
        val minDistance = distances.filterNotNull().minOrNull() ?: 0.0

        // An entity updated more than once sets flagged without any flag call, so the next damage
        // event is still considered for cancelling.
        if (entity.getUpdateCount() > 1) {
            flagged = true
        }

        if (minDistance > 0.0 && checkRaycast) {
            checkThroughEntities(entity, interaction.getPosition(), entityBox, angleList, minDistance)
        }

        // Reach needs at least one hit with the closest above 3.0 and adds 1 violation. No hit at
        // all is a miss worth 2 violations, reported with the box size.
        if (distances.any { it != null }) {
            if (minDistance > 3.0) {
                flag("hb.reach", "reach further than normal", mapOf(
                    "dist" to DoubleFormatter.format(minDistance),
                    "type" to entity.getType().name.toString(),
                    "pose" to entity.getPose().name,
                    "action" to (interaction.getAction().name.lowercase(Locale.ROOT)),
                ), 1)
                flagged = true
            }
        } else {
            flag("hb.miss", "hit without any intersection", mapOf(
                "type" to entity.getType().name.toString(),
                "pose" to entity.getPose().name,
                "box" to joinCsv(
                    DoubleFormatter.format(entityBox.getSizeX()),
                    DoubleFormatter.format(entityBox.getSizeY()),
                    DoubleFormatter.format(entityBox.getSizeZ()),
                ),
                "action" to (interaction.getAction().name.lowercase(Locale.ROOT)),
            ), 2)
            flagged = true
        }
    }

    private fun formatKey(
        entityType: ResourceLocation,
        eyeHeight: Int,
    ) = "${entityType}#${eyeHeight}"

    override fun onEntityDamage(event: EntityDamageByEntityEvent) {
        if (flagged) {
            flagged = false
            val cancelVl = this.cancelVl
            // The range holds when cancelVl is not negative and not above the violation count.
            // With cancel_vl 5, four violations leave the damage alone and five apply the mode; a
            // negative cancel_vl never applies.
            if (cancelVl in 0..getViolations()) {
                when (CancelMode.Companion.fromName(cancelWay)) {
                    CancelMode.NONE -> {
                        // Do nothing
                    }

                    CancelMode.ZERO_DAMAGE -> {
                        event.damage = 0.0
                    }

                    CancelMode.CANCEL -> {
                        event.isCancelled = true
                    }
                }
            }
        }
    }


    /**
     * The 0.001 margin is requested only when isHitboxExpand is set. Fixed-box types always get a
     * fresh 2 by 2 box around their position with that margin, and players at or below the legacy
     * move type get a further 0.1 on every axis.
     */
    private fun getEntityBox(entity: TrackedEntity, isHitboxExpand: Boolean = true): BoundingBox {
        var box = entity.getBoundingBox()
        if (isHitboxExpand) box.expand(0.001, 0.001, 0.001)

        if (EntityTypeSets.getFixedBoxTypes().contains(entity.getType())) {
            box = BoundingBox.of(entity.getPosition(), 2.0f, 2.0f).expand(0.001, 0.001, 0.001)
        }

        // Wider margin at or below the legacy move type
        if (getPlayerData().getMoveType() <= MoveType.LEGACY) {
            box.expand(0.1, 0.1, 0.1)
        }
        return box
    }

    private fun checkThroughEntities(
        nearest: TrackedEntity,
        rayPivot: Vector,
        boundingBox: BoundingBox,
        rays: List<Vector>,
        distance: Double,
    ) {
        // Does nothing when the target itself is no longer valid.
        if (!nearest.isValid()) return

        // Closest thing to the target
        var ministSus: TrackedEntity? = null
        var ministSusDistance = distance

        // Candidates are tracked entities within 3.0 of the target's position. Of those, only
        // valid blocking types other than the target are tested, and their boxes get no 0.001
        // margin.
        for (entity in getPlayerData().getEntityTracker().getEntities()
            .map { it as TrackedEntity }.filter { AngleUtil.distance(it.getPosition(), nearest.getPosition()) < 3.0 }) {
            if (entity != nearest && entity.isValid() && entity.getType() in EntityTypeSets.getBlockingTypes()) {
                val entityBox = getEntityBox(entity, false)
                val distances = computeDistances(rays, rayPivot, entityBox)
                // A candidate counts when any of the same rays hits it closer than the target's
                // nearest hit. Because such a hit exists, the minimum here is non-null and below
                // distance.
                if (distances.any { it != null && it < distance }) {
                    val dist = distances.filterNotNull().minOrNull()!!
                    val isHittedOnNearest = getPlayerData().getEyeHeights().any { eyeHeight ->
                        // Skip entities whose box contains an eye position
                        entityBox.contains(Vector(rayPivot.x, rayPivot.y + eyeHeight.toDouble(), rayPivot.z))
                    }

                    // Blockers whose box contains any of the player's eye points are ignored,
                    // since every ray would start inside them.
                    if (isHittedOnNearest) continue

                    // Using <= means the later candidate wins a tie, so among equally close
                    // blockers the last one found is reported.
                    if (ministSus == null || dist <= ministSusDistance) {
                        ministSusDistance = dist
                        ministSus = entity
                    }
                }
            }
        }

        // At most one flag per interaction, worth 1 violation, naming the target id and the
        // blocker as type#id via formatKey.
        if (ministSus != null) {
            flag("hb.raycast", "attack entity passed through other entity", mapOf(
                "type" to nearest.getType().name.toString(),
                "target" to nearest.getId().toString(),
                "passed" to formatKey(ministSus.getType().name, ministSus.getId()),
                "pose" to nearest.getPose().name,
                "box" to joinCsv(
                    DoubleFormatter.format(boundingBox.getSizeX()),
                    DoubleFormatter.format(boundingBox.getSizeY()),
                    DoubleFormatter.format(boundingBox.getSizeZ()),
                )
            ), 1)
            flagged = true
        }
    }

    companion object {
        /**
         * Shared by every instance, so setEnabled switches interaction buffering for all players
         * at once.
         */
        private var enabled = false

        @JvmStatic
        fun setEnabled(value: Boolean) {
            enabled = value
        }

        @JvmStatic
        fun isEnabled() = enabled
    }
}
