/*
 * Detects moves whose path passes through a block, as traced by CollisionTracer, and flags them as
 * a PHASE violation. It either sends the player back to the last unflagged position or cancels the
 * step. onMove filters out vehicles, special poses, spectators and a 4000 ms window after a reset,
 * and only then traces the move. Respawn, world change and long teleports restart that window
 * through lastResetTime. A teleport's target is kept in teleportVector so the arriving move is
 * skipped once. The config values live in the companion, so loadConfig on any instance sets them
 * for every instance.
 */
package me.quanebex.matrix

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
import java.util.Locale

class MovementCheck(playerData: PlayerData) : Check(playerData) {
    companion object {
        private var graceMillis = 0L
        private var threshold = 0
        private var enabled = false

        private val SEGMENT_KEYS = intArrayOf(115, 14, 95, 106, 116, 40, 42)
        private val STRING_KEYS = intArrayOf(
            43, 46, 100, 154, 27, 240, 222, 245, 184, 140,
            123, 4, 189, 92, 211, 16, 104, 121, 149, 216,
            30, 94, 143, 55, 65, 250, 9, 208, 17, 247,
            248, 227, 213, 129, 151, 241, 0, 255, 88, 87,
            84, 5, 239, 34, 142, 91, 160, 40, 180, 83,
            15, 105, 12, 44, 26, 126, 229, 66, 168, 197,
            206, 185, 137, 191, 71, 19, 52, 75, 61, 139,
            158, 204, 107, 95, 230, 89, 73, 212, 166, 225,
            181, 219, 82, 98, 203, 24, 102, 14, 243, 11,
            119, 236, 231, 127, 125, 132, 215, 214, 29, 186,
            1, 106, 200, 175, 238, 114, 108, 112, 136, 155,
            224, 117, 190, 157, 138, 178, 179, 68, 20, 201,
            42, 57, 111, 133, 237, 80, 221, 177, 176, 8,
            131, 76, 60, 234, 122, 49, 195, 113, 242, 69,
            23, 218, 118, 199, 62, 86, 182, 152, 134, 96,
            21, 32, 196, 223, 90, 252, 254, 253, 128, 198,
            70, 135, 50, 188, 148, 58, 53, 37, 164, 31,
            74, 13, 67, 10, 130, 51, 167, 235, 116, 48,
            56, 232, 109, 162, 159, 209, 246, 210, 63, 85,
            144, 205, 25, 97, 47, 2, 174, 39, 147, 101,
            217, 28, 59, 18, 124, 141, 22, 81, 249, 228,
            115, 6, 45, 207, 165, 194, 7, 79, 145, 150,
            38, 233, 77, 33, 226, 36, 169, 156, 161, 3,
            202, 163, 103, 35, 146, 120, 244, 251, 72, 220,
            153, 170, 172, 54, 64, 183, 193, 192, 187, 93,
            78, 99, 173, 41, 171, 110
        )
        /**
         * Holds the nine raw entries built in init; decrypt reads them and stores the results in
         * decodedStrings by the same slot.
         */
        private val encodedStrings: Array<String?>
        private val decodedStrings = arrayOfNulls<String>(9)

        init {
            // Unpack the length-prefixed segments of both blobs into the string table
            val strings = arrayOfNulls<String>(9)
            var count = 0
            var blob = ""
            var blobLength = blob.length
            var segmentLength = 8
            var pos = -1
            var xorKey = 104
            var secondBlob = false
            while (true) {
                pos++
                val chars = blob.substring(pos, pos + segmentLength).toCharArray()
                var index = 0
                do {
                    // Each character is xored with xorKey combined with a SEGMENT_KEYS entry, and
                    // the key entry cycles every 7 positions.
                    chars[index] = (chars[index].code xor (xorKey xor SEGMENT_KEYS[index % 7])).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()
                pos += segmentLength
                if (pos < blobLength) {
                    // The character just after a segment gives the length of the next segment, so
                    // the first segment's length must be set before the loop.
                    segmentLength = blob[pos].code
                    continue
                }
                if (secondBlob) break
                blob = ""
                blobLength = blob.length
                segmentLength = 9
                pos = -1
                xorKey = 77
                secondBlob = true
            }
            encodedStrings = strings
        }

        // Decodes an entry of the string table once and caches it
        private fun decrypt(id: Int, seed: Int): String {
            // Each id passed in maps to one slot of the nine-entry table, and a decoded slot is
            // reused on later calls.
            val index = (id xor 0x3f3c) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // The low byte of the first stored character picks the base key subtracted from
                // both running keys.
                val key = STRING_KEYS[chars[0].code and 0xff]
                // Even positions start from the seed's low byte and odd positions from bits 8 to
                // 15, each wrapped into 0..255.
                var evenKey = (seed and 0xff) - key
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - key
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // The key is rotated right by 3 within a byte and then mixed with the
                        // decoded character, so each output depends on the earlier ones. For
                        // example 1 becomes 32 before the xor.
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

    init {
        setCheckType(CheckType.PHASE)
    }

    override fun loadConfig() {
        // The defaults are 500 ms of grace, a threshold of 5 violations and enabled.
        graceMillis = getConfig().getLong(decrypt(16185, 29125), 500L)
        threshold = getConfig().getInt(decrypt(16187, -1231), 5)
        enabled = getConfig().getBoolean(decrypt(16190, -31572), true)
    }

    /**
     * This starts at construction time, so a new instance also ignores moves for the first 4000
     * ms.
     */
    private var lastResetTime = System.currentTimeMillis()
    private var lastMoveTime = 0L
    private var safeLocation: Location? = null
    private var processingMove = false

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        val world = event.from.world
        if (player.isInsideVehicle) return
        // The version gates keep calls to API methods that do not exist on older servers from
        // running.
        if (ServerVersion.minorVersion() >= 9 && player.isGliding) return
        if (ServerVersion.minorVersion() >= 13) {
            if (player.isRiptiding) return
            if (player.isSwimming) return
        }
        // Crawling, sleeping and other poses besides standing and sneaking are skipped.
        if (ServerVersion.minorVersion() >= 14 && player.getPose() != Pose.STANDING && player.getPose() != Pose.SNEAKING) return
        if (player.gameMode == GameMode.SPECTATOR) return
        if (System.currentTimeMillis() - lastResetTime < 4000) return
        if (BlockUtils.isExemptLocation(from)) return
        if (from.block.type == Material.LADDER) return
        if (to.block.type == Material.LADDER) return

        val dist = from.distanceTo(to)
        // Jumps of more than 16 blocks are left to other handling and never traced.
        if (from.moveDistanceTo(to) > 16) {
            return
        }

        // While the grace period from the last flag runs, every move is snapped back to where it
        // started.
        if (System.currentTimeMillis() - lastMoveTime < graceMillis) {
            event.to = from
            return
        }

        // Only the first move landing exactly on the teleport target is skipped, because the
        // vector is cleared here.
        teleportVector?.run {
            if(this == event.to!!.toVector()) {
                teleportVector = null
                // Player was teleported
                return
            }
        }

        val movement = to.toVector().subtract(from.toVector())

        // Re-check a short step of the same move while sneaking slowly
        if (!processingMove && dist > 0.4 && Matrix.getInstance().getNmsManager().getVisitor().getMovementSpeedAttributeValue(player) < 0.14) {
            if (player.isSneaking) {
                // For example, a 0.5 block step along x gives a probe to from plus (0.05, 0, 0).
                val to0 = to.toVector().subtract(from.toVector()).normalize().multiply(0.05)
                val nextTo = Location(from.world, from.x, from.y, from.z).add(to0)
                val nextEvent = PlayerMoveEvent(player, from, nextTo)
                processingMove = true
                // The nested run can flag, move safeLocation and change nextEvent.to, and its from
                // is the real event's start.
                onMove(nextEvent, event.from, nextTo)
                processingMove = false
                // A changed target means the nested run reverted the probe, so the whole move is
                // cancelled and the grace period starts.
                if (nextEvent.to != nextTo) {
                    event.to = from
                    lastMoveTime = System.currentTimeMillis()
                    return
                }
            }
        }

        var cancel = false
        // Check if clip the block
        val collisionResult = CollisionTracer.trace(player, from.toVector(), to.toVector(), world, getPlayerData())
        val clipBlock = collisionResult.getClipBlock()
        // This marks the player's move data as collided for other readers even when no block was
        // clipped.
        if (collisionResult.isCollided()) {
            getPlayerData().getMoveData().collided = true
        }

        // A clip is ignored when a client block sits at, below or beside the destination.
        if (clipBlock.isPresent && !isNearSolidBlock(player, to)) {
            flag(
                decrypt(16184, 13716),
                decrypt(16180, 25287) + clipBlock.get().type.name.lowercase(Locale.getDefault()) +
                        decrypt(16188, 16543) + VectorFormatter.formatVector(movement) +
                        decrypt(16186, 12564) + VectorFormatter.formatLocation(to) +
                        decrypt(16191, -11537) + MathUtil.format(dist) +
                        decrypt(16189, 30903) + processingMove + "",
                if (dist > 0.3) 4 else 2
            )
            // Small flat clips below the threshold are only flagged. Steep, fast, long-falling,
            // nested or repeated clips are also sent back.
            if (movement.y >= 0.4 || movement.y < -0.08 || dist > 0.4 || player.fallDistance > 4
                || processingMove || getViolations() > threshold) {
                revertMovement(event, player, safeLocation)
            }
            if (processingMove && BlockUtils.isFlaggedLocation(from)) {
                lastMoveTime = System.currentTimeMillis()
            }
            // Past 10 violations every further clip starts the grace period, which freezes
            // movement for graceMillis.
            if (getViolations() > 10) {
                lastMoveTime = System.currentTimeMillis()
            }
            cancel = true
        }

        // Only clean moves become the revert target, so safeLocation always trails the last
        // unflagged position.
        if (!cancel) {
            safeLocation = to.clone()
        }
    }

    override fun onInteractBlock(event: PlayerInteractEvent) {
        // When enabled, right-clicking a block with an ender pearl is cancelled.
        if(!enabled) return
        if(event.clickedBlock == null) return
        if(event.action != Action.RIGHT_CLICK_BLOCK) return
        val item = event.item ?: return

        if(item.type == Material.ENDER_PEARL) {
            event.isCancelled = true
        }
    }

    private fun revertMovement(event: PlayerMoveEvent, player: Player, to: Location?) {
        // After more than 3 blocks of falling the move data's setbackLocation wins, and nothing
        // changes if it is null.
        if (player.fallDistance > 3.0f) {
            val prev = getPlayerData().getMoveData().setbackLocation ?: return
            event.to = prev
            return
        }
        // With no safe point, for example right after a world change, the player stays at the
        // move's start.
        if (to == null) {
            event.to = event.from
            return
        }
        if (to.world == null) return

        // A safe point from another world is not used, so the move goes through unchanged.
        if (to.world == player.world) {
            event.to = to
        }
    }

    /**
     * Checks the feet block, the block below and the side neighbours of both, returning true as
     * soon as any is a client block.
     */
    private fun isNearSolidBlock(player: Player, location: Location): Boolean {
        val clientBlockManager = Matrix.getInstance().getClientBlockManager()
        val feetBlock = location.block
        val feetBlockDown = feetBlock.getRelative(BlockFace.DOWN)
        if (clientBlockManager.isClientBlock(feetBlock)) return true
        if (clientBlockManager.isClientBlock(feetBlockDown)) return true
        for (f in BlockUtils.SIDE_FACES) {
            if (clientBlockManager.isClientBlock(feetBlock.getRelative(f))) {
                return true
            }
            if (clientBlockManager.isClientBlock(feetBlockDown.getRelative(f))) {
                return true
            }
        }
        return false
    }

    override fun onRespawn(event: PlayerRespawnEvent) {
        lastResetTime = System.currentTimeMillis()
    }

    override fun onSwitchWorld(event: PlayerChangedWorldEvent) {
        // Clearing this stops a revert from targeting a location in the old world.
        safeLocation = null
        lastResetTime = System.currentTimeMillis()
    }

    private var teleportVector: Vector? = null

    override fun onTeleport(event: PlayerTeleportEvent) {
        val to = event.to ?: return
        teleportVector = to.toVector()
        // Teleports over 20 blocks restart the 4000 ms window, while shorter ones rely only on the
        // skip for the matching move.
        if (event.from.moveDistanceTo(to) > 20) {
            lastResetTime = System.currentTimeMillis()
        }
    }
}
