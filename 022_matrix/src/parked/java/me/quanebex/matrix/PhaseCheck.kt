/*
 * Watches each player's moves for passing through solid blocks, reports a violation when a move
 * clips into a block that no nearby client-side block excuses, and may pull the player back.
 * onMove first skips vehicles, gliding, riptide, swimming, non-standing poses, spectators,
 * ladders, exempt blocks, jumps over 16 blocks and a grace window, then asks CollisionResult for a
 * clipped block. The respawn, world-change and teleport handlers share lastRespawnTime,
 * lastSafeLocation and teleportTarget with onMove. Config keys and report text come from
 * decryptString, and the thresholds stay at zero until loadConfig runs.
 */
package me.quanebex.matrix

import java.util.Locale
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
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

/**
 * Fields in the class hold one player's state, while the companion's settings are static and
 * shared by every instance.
 */
class PhaseCheck(playerData: PlayerData2) : Check(playerData) {

    /**
     * Start of the 4000 ms grace window: set on creation, on respawn, on world change and on
     * teleports longer than 20 blocks.
     */
    private var lastRespawnTime: Long = 0
    /**
     * Once set, every move within moveDelay ms afterwards is sent back to its start.
     */
    private var lastMoveTime: Long = 0
    /**
     * Copy of the last destination that clipped nothing, used by handleFallBack.
     */
    private var lastSafeLocation: Location? = null
    /**
     * True only while onMove runs a nested probe on itself.
     */
    private var simulatingMove = false
    /**
     * The first move landing exactly on this teleport destination is skipped and clears it.
     */
    private var teleportTarget: Vector? = null

    companion object {
        /**
         * These are static, so loadConfig on any instance changes them for all players.
         */
        private var moveDelay: Long = 0
        private var violationThreshold: Int = 0
        private var interactEnabled: Boolean = false

        // Per-position masks for unpacking the string table
        private val CHAR_MASKS = intArrayOf(75, 98, 122, 113, 105, 120, 60)

        // Substitution table selected by the first character of a packed string
        private val STRING_SHIFTS = intArrayOf(
            23, 18, 248, 15, 43, 113, 13, 249, 125, 7,
            178, 203, 194, 96, 165, 119, 61, 210, 40, 65,
            70, 38, 211, 62, 67, 86, 200, 246, 252, 22,
            133, 175, 56, 107, 68, 27, 196, 128, 57, 2,
            235, 220, 231, 97, 238, 174, 51, 110, 163, 32,
            183, 123, 247, 82, 176, 20, 213, 14, 80, 30,
            126, 185, 103, 118, 177, 159, 151, 124, 250, 173,
            25, 152, 12, 139, 138, 79, 140, 0, 66, 182,
            19, 169, 188, 9, 115, 26, 132, 44, 240, 228,
            186, 154, 72, 223, 84, 155, 6, 225, 3, 120,
            105, 150, 137, 190, 60, 39, 142, 49, 189, 83,
            218, 46, 148, 255, 78, 89, 92, 50, 216, 93,
            87, 208, 10, 102, 59, 134, 184, 146, 77, 75,
            232, 230, 104, 29, 205, 224, 198, 172, 143, 242,
            71, 162, 99, 108, 74, 237, 193, 81, 54, 167,
            111, 160, 197, 58, 21, 8, 158, 245, 116, 201,
            145, 98, 109, 37, 195, 204, 36, 117, 157, 191,
            164, 28, 254, 91, 239, 219, 33, 73, 4, 17,
            202, 31, 222, 147, 149, 90, 11, 94, 106, 42,
            168, 69, 130, 127, 41, 181, 209, 136, 241, 114,
            212, 156, 214, 52, 1, 199, 215, 45, 53, 16,
            112, 47, 253, 5, 34, 170, 101, 206, 217, 221,
            243, 24, 234, 153, 135, 55, 207, 171, 64, 180,
            95, 161, 233, 166, 100, 63, 121, 226, 192, 88,
            76, 229, 129, 85, 35, 122, 179, 236, 244, 144,
            187, 48, 251, 227, 141, 131
        )

        /**
         * encryptedStrings holds the unpacked entries by slot, and decryptedStrings caches each
         * decoded one on first use.
         */
        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        init {
            // Nine slots are filled in order across both blobs, and count is the next free slot.
            val strings = arrayOfNulls<String>(9)
            var count = 0
            // Two packed blobs: the first entry's length is given, every further entry is prefixed by its length
            val blobs = arrayOf("", "")
            val firstLengths = intArrayOf(30, 11)
            val blobKeys = intArrayOf(4, 44)
            for (blobIndex in 0 until 2) {
                val blob = blobs[blobIndex]
                var length = firstLengths[blobIndex]
                var position = 0
                while (true) {
                    val chars = blob.substring(position, position + length).toCharArray()
                    var charIndex = 0
                    do {
                        // Each char is XORed with the blob key combined with the mask for its
                        // position modulo 7, so the masks repeat every seven chars.
                        chars[charIndex] = (chars[charIndex].code xor (blobKeys[blobIndex] xor CHAR_MASKS[charIndex % 7])).toChar()
                        charIndex++
                    } while (charIndex < chars.size)
                    strings[count++] = String(chars).intern()
                    position += length
                    if (position >= blob.length) break
                    // The char after an entry is read as the next entry's length and then skipped.
                    length = blob[position].code
                    position++
                }
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(9)
        }

        /**
         * Maps id to a slot by XOR with 0x511 (id 1302 is 0x516, giving slot 7) and decodes that
         * slot once; later calls return the cached string whatever key is passed.
         */
        private fun decryptString(id: Int, key: Int): String {
            val index = (id xor 0x511) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The first encoded char, masked to 0..255, picks a shift that is subtracted from
                // both key bytes; adding 256 keeps each result in 0..255.
                val shift = STRING_SHIFTS[chars[0].code and 0xff]
                var evenKey = (key and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                // The key's low byte drives even positions and its second byte drives odd
                // positions.
                var oddKey = ((key and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // After each char is decoded, its key is rotated right 3 bits within a
                        // byte and XORed with the decoded char, so each output depends on all
                        // earlier chars of the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }

    init {
        checkType = CheckType.PHASE
        // Starting the grace window here leaves a new player's first four seconds of moves
        // unchecked.
        lastRespawnTime = System.currentTimeMillis()
    }

    override fun loadConfig() {
        // Defaults are a 500 ms delay, a threshold of 5 and interaction blocking switched on.
        moveDelay = config.getLong(decryptString(1302, -27125), 500)
        violationThreshold = config.getInt(decryptString(1299, 19797), 5)
        interactEnabled = config.getBoolean(decryptString(1297, -6735), true)
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.getPlayer()
        val world = event.getFrom().getWorld()
        // Every early return leaves the move untouched and does not update lastSafeLocation.
        if (player.isInsideVehicle) return
        // Calls missing on older servers are gated by minor version: gliding from 9, riptide and
        // swimming from 13, pose from 14.
        if (ServerVersion.getMinorVersion() >= 9 && player.isGliding()) return
        if (ServerVersion.getMinorVersion() >= 13) {
            if (player.isRiptiding()) return
            if (player.isSwimming()) return
        }
        if (ServerVersion.getMinorVersion() >= 14) {
            val pose = player.getPose()
            if (pose != Pose.STANDING && pose != Pose.SNEAKING) return
        }
        if (player.getGameMode() == GameMode.SPECTATOR) return

        // Ignore a few seconds after respawning, switching worlds or teleporting far
        if (System.currentTimeMillis() - lastRespawnTime < 4000) return
        if (BlockUtil2.isInExemptBlock(from)) return
        if (from.getBlock().getType() == Material.LADDER) return
        if (to.getBlock().getType() == Material.LADDER) return
        if (LocationUtil2.distance(from, to) > 16) return
        // During the penalty window each move is reverted to its start without refreshing
        // lastMoveTime, so the window ends moveDelay ms after it began.
        if (System.currentTimeMillis() - lastMoveTime < moveDelay) {
            event.setTo(from)
            return
        }
        // Vector equality compares exact coordinates, so only a move landing precisely on the
        // teleport destination is let through.
        if (teleportTarget != null && teleportTarget == event.getTo()!!.toVector()) {
            teleportTarget = null
            return
        }
        val distance = LocationUtil2.moveDistance(from, to)
        // A sneaking move longer than 0.4 with a speed attribute below 0.14 is probed by
        // re-running this method on a 0.05-long step in the same direction, and simulatingMove
        // stops the probe from probing again.
        if (!simulatingMove && distance > 0.4 && Matrix.getInstance().getNmsManager().getVisitor().getMovementSpeedAttributeValue(player) < 0.14 && player.isSneaking()) {
            // For example, a move from (0, 64, 0) to (0.6, 64, 0) gives the probe destination
            // (0.05, 64, 0).
            val simulatedTo = to.toVector().subtract(from.toVector()).normalize().multiply(0.05).toLocation(from.getWorld()).add(from)
            val simulatedMoveEvent = PlayerMoveEvent(player, from, simulatedTo)
            simulatingMove = true
            onMove(simulatedMoveEvent, event.getFrom(), simulatedTo)
            simulatingMove = false
            // The nested run changes the probe's destination only when it reverts it or falls
            // back, so a changed destination means even the short step failed; the real move is
            // then reverted and the penalty window starts.
            if (simulatedMoveEvent.getTo() != simulatedTo) {
                event.setTo(from)
                lastMoveTime = System.currentTimeMillis()
                return
            }
        }
        var movementVector = to.toVector().subtract(from.toVector())
        val collisionResult = CollisionResult.check(player, from.toVector(), to.toVector(), world, playerData)
        var hit: Block? = collisionResult.getClipBlock().orElse(null)
        // collided is set for any collision, even when no clip block is found or the clip is later
        // excused.
        if (collisionResult.isCollided()) playerData.getMovementData().collided = true
        if (hit != null) {
            // A clip is excused when a client-side block sits at or below the destination or
            // beside either of them.
            if (hasSupportingBlock(player, to)) hit = null
        }
        if (hit != null) {
            // The report weight is 4 for moves over 0.3 and 2 otherwise.
            flag(
                decryptString(1301, 5182),
                decryptString(1305, -20192) + hit!!.type.name.lowercase(Locale.getDefault()) +
                    decryptString(1298, -32314) + LocationUtil.formatVector(movementVector) +
                    decryptString(1300, 18862) + LocationUtil.formatLocation(to) +
                    decryptString(1303, 25761) + MathUtil.format(distance) +
                    decryptString(1296, -1334) + simulatingMove,
                if (distance > 0.3) 4 else 2
            )
            // Fallback happens for steep vertical moves, fast moves, falls over 4 blocks, probe
            // runs, or once the inherited threshold exceeds violationThreshold; otherwise the clip
            // is only reported.
            if (movementVector.getY() >= 0.4 || movementVector.getY() < -0.08 || distance > 0.4 || player.getFallDistance() > 4 || simulatingMove || threshold > violationThreshold) {
                handleFallBack(event, player, lastSafeLocation)
            }
            // Inside a probe the penalty window starts only if the start point is inside a block,
            // while a threshold above 10 starts it for any clip.
            if (simulatingMove && BlockUtil2.isInsideBlock(from)) {
                lastMoveTime = System.currentTimeMillis()
            }
            if (threshold > 10) {
                lastMoveTime = System.currentTimeMillis()
            }
        } else {
            // Cloned so that later mutation of to does not move the saved point.
            lastSafeLocation = to.clone()
        }
    }

    override fun onInteractBlock(event: PlayerInteractEvent) {
        if (!interactEnabled) return
        if (event.getClickedBlock() == null) return
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return
        val item = event.getItem() ?: return
        if (item.getType() != Material.ENDER_PEARL) return
        // While interaction blocking is enabled, right-clicking a block with an ender pearl in
        // hand is cancelled.
        event.setCancelled(true)
    }

    private fun handleFallBack(event: PlayerMoveEvent, player: Player, lastSafeLocation: Location?) {
        if (player.getFallDistance() > 3) {
            // Players who have fallen more than 3 blocks are sent to the last ground location; if
            // none is stored, the move stays as it is.
            event.setTo(playerData.getMovementData().lastGroundLocation ?: return)
            return
        }
        // Without a safe point the move is reverted, and a safe point in another world is ignored,
        // leaving the move unchanged.
        if (lastSafeLocation == null) {
            event.setTo(event.getFrom())
        } else {
            val lastSafeLocationWorld = lastSafeLocation.getWorld() ?: return
            if (lastSafeLocationWorld == player.getWorld()) {
                event.setTo(lastSafeLocation)
            }
        }
    }

    /**
     * Checks the destination block, the block below it and each NEIGHBOR_FACES neighbour of both
     * against the client block manager.
     */
    private fun hasSupportingBlock(player: Player, location: Location): Boolean {
        val clientBlockManager = Matrix.getInstance().getClientBlockManager()
        val to = location.getBlock()
        var below = to.getRelative(BlockFace.DOWN)
        if (clientBlockManager.isClientBlock(to)) return true
        if (clientBlockManager.isClientBlock(below)) return true
        for (face in BlockUtil2.NEIGHBOR_FACES) {
            if (clientBlockManager.isClientBlock(to.getRelative(face))) return true
            if (clientBlockManager.isClientBlock(below.getRelative(face))) return true
        }
        return false
    }

    override fun onRespawn(event: PlayerRespawnEvent) {
        lastRespawnTime = System.currentTimeMillis()
    }

    override fun onSwitchWorld(event: PlayerChangedWorldEvent) {
        // Clearing the safe point keeps fallback from using a location in the old world.
        lastSafeLocation = null
        lastRespawnTime = System.currentTimeMillis()
    }

    override fun onTeleport(event: PlayerTeleportEvent) {
        if (event.getTo() == null) return
        // Every teleport records its target, and only those over 20 blocks also restart the grace
        // window.
        teleportTarget = event.getTo()!!.toVector()
        if (LocationUtil2.distance(event.getFrom(), event.getTo()!!) <= 20) return
        lastRespawnTime = System.currentTimeMillis()
    }
}
