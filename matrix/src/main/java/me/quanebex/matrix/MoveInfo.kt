/*
 * Records one player movement step from a PlayerMoveEvent, together with the ground contact,
 * sneak, sprint, speed attribute and potion types that the caller supplies. The create factory
 * derives the positions and distances from the event. It starts invalid as false, tags empty and
 * the three prediction values at zero, so later code can fill them in. hashCode mixes mutable
 * fields such as to, tags and the predictions, so changing them after insertion into a hash-based
 * collection changes the hash.
 */
package me.quanebex.matrix

import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector

data class MoveInfo(
    val player: Player,
    val world: World,
    val from: Vector,
    var to: Vector,
    var verticalDist: Double,
    val horizontalDist: Double,
    val fromGround: Boolean,
    val toGround: Boolean,
    var ignoreMoveCheck: Boolean,
    var invalid: Boolean,
    var tags: MutableList<String>,
    var prePredictHorizonMove: Double,
    var speedAttribute: Float,
    var predX: Double,
    var predZ: Double,
    var sneak: Boolean,
    val sprint: Boolean,
    val potions: Set<PotionEffectType>
) {
    /**
     * blockX, blockY and blockZ floor the coordinates, so x = -0.5 maps to block -1.
     */
    fun getFromBlock(): Block {
        return world.getBlockAt(this.from.blockX, this.from.blockY, this.from.blockZ)
    }

    /**
     * Reads the current to, which may have been reassigned since creation.
     */
    fun getToBlock(): Block {
        return world.getBlockAt(this.to.blockX, this.to.blockY, this.to.blockZ)
    }

    // Prime 59, booleans hash to 79/97, primitives first and then objects.
    override fun hashCode(): Int {
        var result = 1
        val verticalDistBits = verticalDist.toBits()
        // Folds the 64-bit pattern into an Int by XORing its high and low halves.
        result = result * 59 + (verticalDistBits ushr 32 xor verticalDistBits).toInt()
        val horizontalDistBits = horizontalDist.toBits()
        result = result * 59 + (horizontalDistBits ushr 32 xor horizontalDistBits).toInt()
        result = result * 59 + if (fromGround) 79 else 97
        result = result * 59 + if (toGround) 79 else 97
        result = result * 59 + if (ignoreMoveCheck) 79 else 97
        result = result * 59 + if (invalid) 79 else 97
        val prePredictHorizonMoveBits = prePredictHorizonMove.toBits()
        result = result * 59 + (prePredictHorizonMoveBits ushr 32 xor prePredictHorizonMoveBits).toInt()
        // A Float's bits already fit in an Int, so no folding is needed.
        result = result * 59 + speedAttribute.toBits()
        val predXBits = predX.toBits()
        result = result * 59 + (predXBits ushr 32 xor predXBits).toInt()
        val predZBits = predZ.toBits()
        result = result * 59 + (predZBits ushr 32 xor predZBits).toInt()
        result = result * 59 + if (sneak) 79 else 97
        result = result * 59 + if (sprint) 79 else 97
        // Object fields use their own hashCode, so tags and potions hash by content.
        result = result * 59 + player.hashCode()
        result = result * 59 + world.hashCode()
        result = result * 59 + from.hashCode()
        result = result * 59 + to.hashCode()
        result = result * 59 + tags.hashCode()
        result = result * 59 + potions.hashCode()
        return result
    }

    companion object {
        @JvmStatic
        fun create(
            event: PlayerMoveEvent,
            fromGround: Boolean,
            toGround: Boolean,
            ignoreForFlyCheck: Boolean,
            speedAttribute: Float,
            sneak: Boolean,
            sprint: Boolean,
            typeSet: Set<PotionEffectType>
        ): MoveInfo {
            // verticalDist is signed: going from y 64.0 to 64.42 gives 0.42, and falling gives a
            // negative value.
            return MoveInfo(
                event.player, event.from.world, event.from.toVector(), event.to.toVector(),
                event.to.y - event.from.y, // vertical dist
                MathUtils.horizontalDistance(event.from, event.to), //horizontalDist
                fromGround, toGround, ignoreForFlyCheck, false, mutableListOf(),
                0.0, speedAttribute, 0.0, 0.0, sneak, sprint, typeSet
            )
        }
    }
}
