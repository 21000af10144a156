/*
 * Detects a player's move passing through solid blocks and sets the move back. The Check hooks
 * receive Bukkit move, teleport, respawn, world-change and interact events. onMove skips exempt
 * states, asks CollisionDetector for a clipped block, flags it, and may redirect the event to a
 * remembered safe spot. Timing state for each player lives on the instance: spawn grace, check
 * cooldown, pending teleport target and last safe location. The configured limits and the string
 * table sit in the companion, shared by every instance, and decrypt builds the config keys and
 * flag text at run time.
 */
package me.quanebex.matrix

import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World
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
import org.bukkit.inventory.ItemStack
import org.bukkit.util.Vector
import java.util.Locale
import java.util.Optional

class MovementCheck(playerData: PlayerData) : Check(playerData) {
    /**
     * Starts at construction, so the first 4000 ms after the check is created are never checked.
     */
    private var lastSpawnTime: Long = System.currentTimeMillis()
    private var lastCheckTime: Long = 0L
    private var lastSafeLocation: Location? = null
    /**
     * Set only while onMove re-runs itself on a synthetic step; it blocks a second nested run and
     * forces a setback on any flag.
     */
    private var simulatingMove: Boolean = false
    /**
     * Destination of the latest teleport, kept until a move ends exactly on it.
     */
    private var teleportVector: Vector? = null

    init {
        setCheckType(CheckType.PHASE)
    }

    public override fun loadConfig() {
        // These limits are companion fields, so loading on any instance changes them for all
        // players; defaults are 500 ms, 5 and true.
        cooldownMillis = config.getLong(decrypt(26301, -18796), 500L)
        violationThreshold = config.getInt(decrypt(26300, -21906), 5)
        enderPearlEnabled = config.getBoolean(decrypt(26296, -17300), true)
    }


    public override fun onMove(moveEvent: PlayerMoveEvent, from: Location, to: Location) {
        val player = moveEvent.player
        val world: World? = moveEvent.from.world
        
        if (player.isInsideVehicle) {
            return
        }
        
        if (ServerVersion.minorVersion() >= 9 && player.isGliding) {
            return
        }
        if (ServerVersion.minorVersion() >= 13) {
            if (player.isRiptiding) {
                return
            }
            if (player.isSwimming) {
                return
            }
        }
        
        if (ServerVersion.minorVersion() >= 14 && player.pose != Pose.STANDING && player.pose != Pose.SNEAKING) {
            return
        }
        if (player.gameMode == GameMode.SPECTATOR) {
            return
        }
        
        // Grace window restarted by respawn, world change and teleports longer than 20 blocks.
        if (System.currentTimeMillis() - lastSpawnTime < 4000) {
            return
        }
        
        if (BlockUtil.isExempt(from)) {
            return
        }
        
        if (from.block.type == Material.LADDER || to.block.type == Material.LADDER) {
            return
        }
        
        val distXZY = MathUtils.distance(from, to)
        if (distXZY > 16.0) {
            return
        }
        
        // While the cooldown runs, every move is reverted, so the player stays frozen; with the
        // default, that lasts 500 ms after lastCheckTime was set.
        if (System.currentTimeMillis() - lastCheckTime < cooldownMillis) {
            moveEvent.setTo(from)
            return
        }
        
        // The first move after a teleport lands exactly on the teleport target
        if (teleportVector != null && teleportVector == moveEvent.to!!.toVector()) {
            // Cleared so only the first matching move is skipped.
            teleportVector = null
            return
        }

        val deltaCurrent = MathUtils.horizontalDistance(from, to)
        // A sneaking player with a speed attribute under 0.14 that covers more than 0.4 blocks
        // horizontally gets a second test on a 0.05-block step toward the destination, which
        // checks the wall right next to the start.
        if (!simulatingMove && deltaCurrent > 0.4 && Matrix.getInstance().getNmsManager().visitor.getMovementSpeedAttributeValue(player) < 0.14 && player.isSneaking) {
            // Re-run the check on a short step in the same direction
            val vector = to.toVector().subtract(from.toVector()).normalize().multiply(0.05)
            val from2 = Location(from.world, from.x, from.y, from.z).add(vector)
            val syntheticEvent = PlayerMoveEvent(player, from, from2)
            // The nested call sees simulatingMove as true, so it cannot recurse again, and any
            // flag it raises always takes the setback branch.
            simulatingMove = true
            onMove(syntheticEvent, moveEvent.from, from2)
            simulatingMove = false
            // The destination differs only if the nested run redirected the short step; the real
            // move is then reverted and the cooldown starts.
            if (syntheticEvent.to != from2) {
                moveEvent.setTo(from)
                lastCheckTime = System.currentTimeMillis()
                return
            }
        }
        
        val deltaMovement = to.toVector().subtract(from.toVector())
        // The collision mark is stored on shared movement data, whether or not a block was
        // clipped.
        val collisionResult = CollisionDetector.check(player, from.toVector(), to.toVector(), world, playerData)
        val blockOptional: Optional<Block> = collisionResult.clipBlock
        if (collisionResult.hasCollision()) {
            playerData.movementData.collided = true
        }
        
        // Blocks the server marks as client-side at or under the destination, or beside either,
        // suppress the flag.
        if (blockOptional.isPresent && !hasNearbyClientBlock(player, to)) {
            // Weight is 4 for horizontal moves over 0.3 blocks, else 2; the details hold the block
            // type, the move vector, the destination, the distance and the simulation flag.
            flag(
                decrypt(26302, -27043),
                decrypt(26297, 587) + blockOptional.get().type.name.lowercase(Locale.getDefault()) +
                    decrypt(26298, -2220) + FormatUtil.formatVector(deltaMovement) +
                    decrypt(26288, -9639) + FormatUtil.formatLocation(to) +
                    decrypt(26303, 13981) + NumberUtil.format(deltaCurrent) +
                    decrypt(26299, -20440) + simulatingMove,
                if (deltaCurrent > 0.3) 4 else 2
            )
            // Small flat clips are only flagged, not reverted: a 0.35-block step with no vertical
            // change and violations at or below the threshold keeps its destination, while a
            // 0.45-block step or a rise of 0.4 is set back.
            if (deltaMovement.y >= 0.4 || deltaMovement.y < -0.08 || deltaCurrent > 0.4 || player.fallDistance > 4.0f || simulatingMove || violations > violationThreshold) {
                restoreSafeLocation(moveEvent, player, lastSafeLocation)
            }
            // Starts the cooldown when the simulated step began inside a block.
            if (simulatingMove && BlockUtil.isInsideBlock(from)) {
                lastCheckTime = System.currentTimeMillis()
            }
            if (violations > 10) {
                lastCheckTime = System.currentTimeMillis()
            }
        } else {
            // A separate copy of each clean destination becomes the next setback target.
            lastSafeLocation = to.clone()
        }
    }

    public override fun onInteractBlock(interactEvent: PlayerInteractEvent) {
        if (!enderPearlEnabled) {
            return
        }
        
        if (interactEvent.clickedBlock == null) {
            return
        }
        
        if (interactEvent.action != Action.RIGHT_CLICK_BLOCK) {
            return
        }
        
        val item: ItemStack = interactEvent.item ?: return
        if (item.type != Material.ENDER_PEARL) {
            return
        }
        
        // A right-click on a block holding an ender pearl is always cancelled while the option is
        // on.
        interactEvent.isCancelled = true
    }

    /**
     * The third parameter is the last safe location. When falling more than 3 blocks, the setback
     * location on the movement data is used instead, and nothing happens if it is null. With no
     * safe location, the move is reverted to its start. A safe location in another world is
     * ignored.
     */
    private fun restoreSafeLocation(moveEvent: PlayerMoveEvent, player: Player, from: Location?) {
        if (player.fallDistance > 3.0f) {
            val safe = playerData.movementData.setbackLocation ?: return
            moveEvent.setTo(safe)
        } else {
            val destination = from ?: run {
                moveEvent.setTo(moveEvent.from)
                return
            }
            val fromWorld = destination.world ?: return
            if (fromWorld == player.world) {
                moveEvent.setTo(destination)
            }
        }
    }

    /**
     * Looks for a client block in a 3x3 area: the target cell and the cell below it, plus their
     * neighbours on each face in BlockUtil.SURROUNDING_FACES.
     */
    private fun hasNearbyClientBlock(player: Player, location: Location): Boolean {
        val blockManager = Matrix.getInstance().clientBlockManager
        val block = location.block
        val below = block.getRelative(BlockFace.DOWN)
        
        if (blockManager.isClientBlock(block) || blockManager.isClientBlock(below)) {
            return true
        }
        
        for (face in BlockUtil.SURROUNDING_FACES) {
            val faced = block.getRelative(face)
            val facedBelow = below.getRelative(face)
            if (blockManager.isClientBlock(faced) || blockManager.isClientBlock(facedBelow)) {
                return true
            }
        }
        
        return false
    }

    public override fun onRespawn(respawnEvent: PlayerRespawnEvent) {
        lastSpawnTime = System.currentTimeMillis()
    }

    public override fun onSwitchWorld(switchEvent: PlayerChangedWorldEvent) {
        // The old safe spot belongs to another world, so it is dropped and a new grace window
        // starts.
        lastSafeLocation = null
        lastSpawnTime = System.currentTimeMillis()
    }

    public override fun onTeleport(teleportEvent: PlayerTeleportEvent) {
        val destination = teleportEvent.to ?: return
        
        teleportVector = destination.toVector()
        val teleportDistXZY = MathUtils.distance(teleportEvent.from, destination)
        // Long teleports also restart the 4000 ms grace window.
        if (teleportDistXZY > 20.0) {
            lastSpawnTime = System.currentTimeMillis()
        }
    }

    companion object {
        /**
         * Static values are written by loadConfig and read by every instance.
         */
        private var cooldownMillis: Long = 0
        private var violationThreshold: Int = 0
        private var enderPearlEnabled: Boolean = false

        private var data: Array<String?>? = null

        private val encryptedStrings: Array<String?>

        private val valueCache: Array<String?>

        /**
         * Indexed by the low byte of an entry's first character to derive decrypt's two starting
         * keys.
         */
        private val keyTable: IntArray = intArrayOf(
            96, 170, 136, 205, 246, 74, 60, 140, 198, 99, 163, 176, 193, 172, 228, 167,
            182, 75, 165, 157, 8, 227, 115, 58, 223, 3, 38, 145, 59, 2, 219, 117,
            178, 28, 46, 53, 255, 171, 128, 7, 211, 130, 35, 175, 160, 202, 86, 199,
            19, 124, 230, 141, 241, 32, 100, 122, 55, 21, 108, 41, 184, 189, 120, 166,
            179, 94, 56, 232, 151, 72, 51, 66, 129, 110, 244, 118, 162, 33, 103, 63,
            104, 218, 194, 213, 9, 54, 174, 158, 187, 6, 131, 40, 169, 62, 245, 181,
            207, 154, 186, 97, 105, 249, 197, 23, 69, 208, 10, 143, 188, 82, 200, 222,
            16, 70, 95, 243, 0, 192, 156, 91, 61, 125, 239, 17, 22, 42, 89, 126,
            93, 77, 216, 248, 146, 137, 48, 252, 34, 142, 240, 214, 5, 148, 127, 251,
            153, 206, 155, 49, 220, 88, 134, 180, 85, 44, 45, 196, 11, 57, 13, 68,
            111, 221, 225, 79, 109, 191, 101, 183, 102, 209, 226, 235, 119, 26, 47, 138,
            81, 107, 18, 78, 73, 90, 203, 173, 83, 168, 116, 204, 31, 144, 224, 177,
            231, 135, 43, 27, 190, 106, 92, 159, 50, 164, 4, 87, 52, 149, 113, 210,
            133, 67, 217, 237, 201, 254, 65, 25, 20, 98, 14, 15, 39, 37, 76, 185,
            71, 234, 236, 80, 215, 114, 150, 139, 121, 147, 161, 64, 29, 24, 212, 242,
            152, 253, 123, 195, 112, 84, 30, 36, 229, 1, 247, 132, 238, 12, 233, 250)

        /**
         * Runs once on class load: it fills encryptedStrings with nine entries and creates an
         * empty cache of the same size.
         */
        init {
            setData(arrayOfNulls(1))

            // Unpack the length-prefixed string chunks of both encoded sources
            val decoded = arrayOfNulls<String>(9)
            var count = 0
            var source = ""
            var sourceLength = source.length
            var chunkLength = 30
            var position = -1
            var salt = 40
            var lastPass = false
            // Each chunk is read at the current offset, and the character after it gives the next
            // chunk's length. When the first source is used up, a second source is read with
            // 8-character chunks and salt 17, and then the loop ends.
            while (true) {
                position++
                val chars = source.substring(position, position + chunkLength).toCharArray()
                var charIndex = 0
                do {
                    val mask = when (charIndex % 7) {
                        0 -> 127
                        1 -> 28
                        2 -> 19
                        3 -> 86
                        4 -> 126
                        5 -> 115
                        else -> 86
                    }
                    // Each character is XORed with the salt combined with a mask that repeats
                    // every seven positions.
                    chars[charIndex] = (chars[charIndex].code xor (salt xor mask)).toChar()
                    charIndex++
                } while (charIndex < chars.size)
                decoded[count++] = String(chars).intern()
                position += chunkLength
                if (position < sourceLength) {
                    chunkLength = source[position].code
                    continue
                }
                if (lastPass) {
                    break
                }
                source = ""
                sourceLength = source.length
                chunkLength = 8
                position = -1
                salt = 17
                lastPass = true
            }
            encryptedStrings = decoded
            valueCache = arrayOfNulls(9)
        }

        @JvmStatic
        fun setData(data: Array<String?>?) {
            this.data = data
        }

        @JvmStatic
        fun getData(): Array<String?>? {
            return data
        }

        /**
         * Returns the entry for an id, decoded once and then served from valueCache.
         */
        private fun decrypt(decryptionid: Int, ciphercode: Int): String {
            // The ids in use map to slots 0 to 8; for example, 26301 (0x66BD) XOR 0x66B8 gives
            // slot 5, and 26296 gives slot 0.
            val index = ((decryptionid xor 0x66b8) and 0xffff)
            val cached = valueCache[index]
            if (cached != null) return cached

            val codes = encryptedStrings[index]!!.toCharArray()
            // The low byte of ciphercode keys the even positions and the next byte keys the odd
            // ones, each minus the table value and wrapped into 0 to 255.
            var s1 = (ciphercode and 255) - keyTable[codes[0].code and 255]
            if (s1 < 0) s1 += 256

            var s2 = ((ciphercode and 65535) ushr 8) - keyTable[codes[0].code and 255]
            if (s2 < 0) s2 += 256

            var position = 0
            while (position < codes.size) {
                if ((position % 2 == 0)) {
                    codes[position] = (codes[position].code xor s1).toChar()
                    // The key rotates right by three bits inside a byte, then mixes in the decoded
                    // character; for example, a key of 1 becomes 32 before the XOR.
                    s1 = (((s1 ushr 3) or (s1 shl 5)) xor codes[position].code) and 255
                } else {
                    codes[position] = (codes[position].code xor s2).toChar()
                    s2 = (((s2 ushr 3) or (s2 shl 5)) xor codes[position].code) and 255
                }
                position++
            }
            val result: String = String(codes).intern()
            valueCache[index] = result
            return result
        }
    }
}
