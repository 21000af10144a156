/*
 * Checks each player move for passing through solid blocks and flags or reverts moves that do.
 * onMove skips players in states it does not check, then traces a collision path from the old
 * position to the new one with CollisionTrace. A hit is excused when blocks the client knows of
 * lie near the target. Otherwise it is flagged, and the player may be set back to the last move
 * that had no hit. Respawn, world change and long teleports start a 4-second pause through
 * lastResetMillis. A setback can start a freeze of delayMillis through lastTeleportMillis. The
 * config values are static, so every instance shares them.
 */
package me.quanebex.matrix

import java.util.Locale
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.entity.Player
import org.bukkit.entity.Pose
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.util.Vector

class PhaseCheck(playerData: PlayerData) : AbstractCheck(playerData) {

    companion object {
        /**
         * Length of the freeze after a setback, in milliseconds; loadConfig sets it, default 500.
         */
        @JvmStatic
        private var delayMillis: Long = 0

        /**
         * Any hit while the violation count is above this also sets the player back; default 5.
         */
        @JvmStatic
        private var threshold: Int = 0

        /**
         * Read only by onInteractBlock; onMove ignores it.
         */
        @JvmStatic
        private var enabled = false

        // per-position xor mask for the packed string chunks
        private val PACKED_MASK = intArrayOf(34, 42, 108, 1, 12, 8, 68)

        // seed table indexed by the first char of an encoded string
        private val KEY_TABLE = intArrayOf(
            150, 113, 56, 110, 246, 212, 166, 23, 99, 252,
            202, 189, 145, 193, 17, 2, 71, 154, 155, 104,
            98, 237, 213, 167, 215, 115, 65, 195, 29, 180,
            55, 97, 122, 160, 14, 8, 239, 133, 129, 120,
            230, 187, 146, 42, 224, 128, 72, 147, 232, 106,
            76, 36, 236, 87, 33, 185, 82, 139, 11, 38,
            190, 198, 69, 84, 211, 80, 126, 162, 208, 205,
            247, 159, 124, 175, 96, 140, 240, 74, 173, 27,
            19, 183, 121, 191, 101, 112, 186, 229, 251, 254,
            253, 15, 201, 3, 89, 164, 54, 226, 241, 210,
            223, 100, 244, 217, 16, 60, 132, 152, 28, 161,
            114, 234, 30, 178, 41, 47, 209, 26, 111, 151,
            192, 86, 32, 59, 93, 163, 231, 248, 118, 199,
            39, 148, 81, 1, 228, 52, 214, 238, 225, 37,
            216, 119, 58, 222, 51, 68, 70, 66, 0, 168,
            235, 138, 62, 73, 34, 105, 116, 207, 203, 130,
            141, 21, 43, 40, 156, 172, 10, 169, 233, 137,
            136, 142, 44, 249, 12, 9, 108, 131, 206, 158,
            176, 221, 102, 177, 24, 250, 182, 218, 7, 95,
            179, 103, 149, 49, 143, 194, 50, 134, 57, 242,
            170, 90, 85, 79, 107, 78, 88, 45, 64, 53,
            157, 144, 67, 219, 196, 127, 243, 31, 25, 48,
            4, 245, 123, 94, 188, 75, 77, 92, 165, 117,
            174, 22, 61, 204, 83, 18, 181, 220, 171, 5,
            13, 63, 200, 35, 125, 197, 153, 46, 20, 135,
            109, 227, 255, 91, 6, 184
        )

        /**
         * The decoded cache is filled one slot at a time, so each entry is decoded at most once;
         * the ids used here map to slots 0 to 8.
         */
        private val encodedStrings = arrayOfNulls<String>(9)
        private val decodedStrings = arrayOfNulls<String>(9)

        /**
         * The second call starts at the index the first one returned, so the two runs fill slots
         * one after another.
         */
        init {
            val count = unpackStrings("", 8, 114, 0)
            unpackStrings("", 6, 115, count)
        }

        // each chunk is followed by the length of the next one
        private fun unpackStrings(packed: String, firstLength: Int, key: Int, start: Int): Int {
            var index = start
            var length = firstLength
            var pos = 0
            while (true) {
                if (packed.isEmpty()) return index
                val chars = packed.substring(pos, pos + length).toCharArray()
                for (i in chars.indices) {
                    chars[i] = (chars[i].code xor (key xor PACKED_MASK[i % 7])).toChar()
                }
                encodedStrings[index++] = String(chars).intern()
                pos += length
                if (pos >= packed.length) {
                    return index
                }
                length = packed[pos].code
                pos++
            }
        }

        private fun decodeString(id: Int, key: Int): String {
            // For example, id 29983 gives slot 3 and id 29972 gives slot 8.
            val index = (id xor 0x751c) and 0xffff
            if (decodedStrings[index] == null) {
                // A missing entry returns "$" plus the id and is not cached.
                val chars = encodedStrings[index]?.toCharArray() ?: return "\$" + id
                val seed = KEY_TABLE[chars[0].code and 0xff]
                // Both running keys start as one byte of key minus the table seed, wrapped into
                // 0..255. Key 300 gives low byte 44 and high byte 1 before the seed is subtracted;
                // a negative key is first masked to 16 bits.
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate keys. After each char, its key is rotated
                // right by 3 within 8 bits and xored with the char just decoded, so each output
                // depends on all earlier chars of the same parity.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }

    /**
     * Moves are ignored for 4000 ms after this. It is set at construction, so a new check also
     * waits.
     */
    private var lastResetMillis: Long = 0

    /**
     * Set whenever a setback should freeze the player; moves within delayMillis of it are
     * cancelled.
     */
    private var lastTeleportMillis: Long = 0
    /**
     * Destination of the last move without a hit. It is null after a world change, and then a
     * setback returns the player to event.from.
     */
    private var lastSafeLocation: Location? = null

    //上一次teleport的目标位置
    private var lastTeleportVector: Vector? = null

    /**
     * True only during the nested onMove call. It blocks further nesting and forces a setback on
     * any hit.
     */
    private var inRecheck = false

    init {
        checkType = CheckType.PHASE
        lastResetMillis = System.currentTimeMillis()
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        val world = event.from.world
        if (player.isInsideVehicle) {
            return
        }
        if (ServerVersion.getMinorVersion() >= 9 && player.isGliding) {
            return
        }
        if (ServerVersion.getMinorVersion() >= 13 && (player.isRiptiding || player.isSwimming)) {
            return
        }
        // Only standing and sneaking poses are traced on 1.14 and later.
        if (ServerVersion.getMinorVersion() >= 14 && player.pose != Pose.STANDING && player.pose != Pose.SNEAKING) {
            return
        }
        if (player.gameMode == GameMode.SPECTATOR) {
            return
        }
        if (System.currentTimeMillis() - lastResetMillis < 4000) {
            return
        }

        if (PlayerEnvironment.isClimbableOrOpenDoor(from, false)) {
            return
        }

        //天梯猫梯
        if (from.block.type == Material.LADDER)
            return
        if (to.block.type == Material.LADDER)
            return

        // Jumps over 16 blocks are left to teleport handling.
        if (from.distance(to) > 16) {
            return
        }
        // Setting the destination to from makes the client stay put for the whole freeze window.
        if (System.currentTimeMillis() - lastTeleportMillis < delayMillis) {
            event.setTo(from) //cancel event
            return
        }
        //如果有teleport了 检查移动后的位置是否与以前teleport的相同 相同则忽略
        if (lastTeleportVector?.equals(event.to.toVector()) == true) {
            // Cleared so that only the first move that lands exactly on the teleport target is
            // skipped.
            lastTeleportVector = null
            return
        }

        val dist = LocationUtil3.horizontalDistance(from, to)
        // Applies only to slow, sneaking players moving over 0.4 horizontally. From (0,64,0) to
        // (0.6,64,0) the trial step is (0.05,0,0), so onMove is run again on a synthetic event to
        // (0.05,64,0). If that nested run changes its destination, the real move is cancelled and
        // the freeze starts.
        if (!inRecheck && dist > 0.4 && Matrix.getInstance().nmsManager.visitor!!.getMovementSpeedAttributeValue(player) < 0.14) {
            if (player.isSneaking) {
                // retry the move as a small step and cancel it if that step is set back
                val movement = to.toVector().subtract(from.toVector()).normalize().multiply(0.05)
                val newTo = Location(from.world, from.x, from.y, from.z).add(movement)
                val newEvent = PlayerMoveEvent(player, from, newTo)
                inRecheck = true
                onMove(newEvent, event.from, newTo)
                inRecheck = false

                if (!newEvent.to.equals(newTo)) {
                    event.setTo(from)
                    lastTeleportMillis = System.currentTimeMillis()
                    return
                }

            }
        }
        // The full 3D movement is used for the vertical limits below and for the verbose text.
        val movement = to.toVector().subtract(from.toVector())
        val pair = CollisionTrace.trace(
            player,
            from.toVector(),
            to.toVector(),
            world,
            playerData
        )
        val clipBlock = pair.getClipBlock()
        if (pair.isPhysicsCorrect()) {
            // Only ever set to true here, never reset.
            playerData.physicsCorrect = true
        }
        var hit = clipBlock.isPresent

        // blocks the client knows of near the target make the move legal
        if (hit && hasNearbySolidBlock(player, to)) {
            hit = false
        }

        if (hit) {
            // The verbose text joins decoded pieces with the lowercased material, movement,
            // target, rounded distance and recheck flag.
            val name = decodeString(29983, 300)
            val verbose =
                decodeString(29982, 4414) + clipBlock.get().type.name.lowercase(Locale.getDefault()) +
                    decodeString(29977, 12687) + VectorFormat.formatVector(movement) + decodeString(29979, 11370) + VectorFormat.formatLocation(
                    to
                ) + decodeString(29980, -26754) + MathUtil.roundToThousandths(dist) + decodeString(29976, 4717) + inRecheck.toString()
            // A larger horizontal step counts double, e.g. dist 0.35 gives 4.
            var vl = 2
            if (dist > 0.3) {
                vl = 4
            }
            flag(name, verbose, vl)

            // Small hits are only flagged. Rising 0.4 or more, dropping faster than 0.08, moving
            // over 0.4 sideways, falling over 4, being in a recheck, or exceeding threshold also
            // sets the player back, e.g. movement.y 0.42.
            if (movement.y >= 0.4 || movement.y < -0.08 || dist > 0.4 || player.fallDistance > 4f ||
                inRecheck || getViolationCount() > threshold
            ) {
                restoreSafeLocation(event, player, lastSafeLocation)
            }
            // A recheck hit where a step-up is possible, or more than 10 violations, also starts
            // the freeze.
            if (inRecheck && CollisionUtil.canStepUp(from)) {
                lastTeleportMillis = System.currentTimeMillis()
            }
            if (getViolationCount() > 10) {
                lastTeleportMillis = System.currentTimeMillis()
            }
        }

        if (!hit) {
            // Cloned so later changes to the event location do not move the stored point.
            lastSafeLocation = to.clone()
        }
    }

    /**
     * When enabled, cancels right-clicking a block while holding an ender pearl.
     */
    override fun onInteractBlock(event: PlayerInteractEvent) {
        if (!enabled) {
            return
        }
        if (event.clickedBlock == null) {
            return
        }
        if (event.action != Action.RIGHT_CLICK_BLOCK) {
            return
        }
        val item = event.item ?: return
        if (item.type != Material.ENDER_PEARL) {
            return
        }
        event.isCancelled = true
    }

    /**
     * A fall deeper than 3 restores the ground location from playerData, or does nothing if that
     * is null. Otherwise it uses the given point, or event.from when that is null. A point in
     * another world leaves the move as it is.
     */
    private fun restoreSafeLocation(event: PlayerMoveEvent, player: Player, to: Location?) {
        if (player.fallDistance > 3) {
            val groundLocation = playerData.location ?: return
            event.setTo(groundLocation)
        } else {
            if (to == null) {
                event.setTo(event.from)
                return
            }
            val world = to.world ?: return
            if (world == player.world) {
                event.setTo(to)
            }
        }
    }

    /**
     * Returns true at the first client-known block among the target block, the block below it, and
     * the horizontal neighbours of both.
     */
    private fun hasNearbySolidBlock(player: Player, location: Location): Boolean {
        val clientBlockManager = Matrix.getInstance().clientBlockManager
        val block = location.block
        val blockDown = block.getRelative(BlockFace.DOWN)

        if (clientBlockManager.containsBlock(block)) {
            return true
        }

        if (clientBlockManager.containsBlock(blockDown)) {
            return true
        }

        for (face in PlayerEnvironment.HORIZONTAL_FACES) {
            val faceBlock = block.getRelative(face)
            if (clientBlockManager.containsBlock(faceBlock)) {
                return true
            }

            val downFaceBlock = blockDown.getRelative(face)
            if (clientBlockManager.containsBlock(downFaceBlock)) {
                return true
            }
        }
        return false
    }

    override fun onRespawn(event: PlayerRespawnEvent) {
        lastResetMillis = System.currentTimeMillis()
    }

    override fun onSwitchWorld(event: PlayerChangedWorldEvent) {
        lastSafeLocation = null
        lastResetMillis = System.currentTimeMillis()
    }

    /**
     * The target is kept for the move check. A teleport over 20 blocks, or across worlds where the
     * distance is infinite, also starts the 4-second pause.
     */
    override fun onTeleport(event: PlayerTeleportEvent) {
        val to = event.to ?: return
        lastTeleportVector = to.toVector()
        val distance = if (event.from.world == to.world) event.from.distance(to) else Double.POSITIVE_INFINITY
        if (distance > 20) {
            lastResetMillis = System.currentTimeMillis()
        }
    }

    /**
     * The keys come from decodeString; the defaults are 500, 5 and true. config must be set first
     * or !! throws.
     */
    override fun loadConfig() {
        delayMillis = config!!.getLong(decodeString(29981, 19511), 500L)
        threshold = config!!.getInt(decodeString(29978, -23211), 5)
        enabled = config!!.getBoolean(decodeString(29972, 11483), true)
    }

}
