/*
 * Detects block placements whose click could not have been aimed at the clicked block, and cancels
 * a later click once a suspicion buffer grows large enough. A right-click stores a pending
 * Interaction. The next move event evaluates it using the position before the move and the
 * rotation after it. If no move arrives, onTick evaluates it from the click position on the third
 * tick. Evaluation ray-traces from the eye against an enlarged box of the target, then walks the
 * line of sight for hard-to-break blocks the ray passes through, adding to a per-instance buffer
 * that decays only on unflagged results.
 */
package me.quanebex.matrix

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.util.Vector

class ScaffoldingCheck(playerData: PlayerData) : AbstractCheck(playerData) {

    init {
        checkType = CheckType.INTERACT
    }

    /**
     * Set whenever the buffer reaches 2 during evaluation; the next block interaction is cancelled
     * and the flag cleared, so each set cancels one event.
     */
    private var setback = false

    override fun loadConfig() {
        // enabled lives in the companion object, so this value is shared by every ScaffoldingCheck
        // instance; it is true when the key is absent.
        enabled = config!!.getBoolean(decodeString(21339, 2084), true)
    }

    override fun onInteractBlock(event: PlayerInteractEvent) {
        if (!enabled) return

        // The cancelled event is still recorded below as a new pending interaction and evaluated
        // like any other.
        if (setback) {
            setback = false
            event.isCancelled = true
        }

        val block = event.clickedBlock
        // A new right-click replaces any interaction still pending, so only the latest click is
        // evaluated.
        if (block != null && event.action == Action.RIGHT_CLICK_BLOCK)
            startInteraction(event.player, block, event)

        // Debug output is broadcast to every online player and does not affect the check result.
        if (DebugCommand.debugMode) {
            if (block == null) return
            val b1 = BlockBoxes.getBlockBoxes(block, BoxType.COLLISION)
            val b2 = BlockBoxes.getBlockBoxes(block, BoxType.INTERACT)
            Bukkit.broadcastMessage(decodeString(21337, 3417) + "${block.type.name.lowercase()}")
            b1.forEach {
                Bukkit.broadcastMessage(decodeString(21343, 18701) + "$it")
            }
            b2.forEach {
                Bukkit.broadcastMessage(decodeString(21341, -6153) + "$it")
            }
            if (ServerVersion.getMinorVersion() >= 17) {
                Bukkit.broadcastMessage(decodeString(21338, -12772) + "${block.boundingBox}")
            }
        }
    }

    /**
     * checkLocation stays null until evaluation picks a viewpoint; waitTicks counts ticks passed
     * without a move event.
     */
    data class Interaction(
        var player: Player,
        var target: Block,
        var material: Material,
        var originLocation: Location,
        var checkLocation: Location? = null,
        var event: PlayerInteractEvent,
        var waitTicks: Int = 0
    )

    private var interaction: Interaction? = null

    private fun startInteraction(player: Player, target: Block, event: PlayerInteractEvent) {
        interaction = Interaction(
            material = target.type,
            player = player,
            target = target,
            originLocation = player.location.clone(),
            event = event
        )
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val i = interaction ?: return

        // Create checkLocation from the previous position
        i.checkLocation = from.clone()

        // Copy yaw & pitch to checkLocation
        i.checkLocation!!.apply {
            yaw = to.yaw
            pitch = to.pitch
        }

        evaluateInteraction(i)
        // Clearing here means each interaction is evaluated at most once, by whichever of onMove
        // or onTick runs first.
        interaction = null
    }

    override fun onTick() {
        val i = interaction ?: return
        i.waitTicks++
        if (i.waitTicks > 2) {
            i.checkLocation = i.originLocation
            evaluateInteraction(i)
            interaction = null
        }
    }

    private var distance = 0.0

    private fun evaluateInteraction(it: Interaction) {
        // Interactions that are skipped here leave the buffer unchanged, neither raising nor
        // decaying it.
        if (ServerVersion.getMinorVersion() >= 14 && it.material == Material.SCAFFOLDING) return

        if (PingUtil.getPing(it.player) > 45) return

        if (it.player.isInsideVehicle) return

        val eyeHeight = RayUtil.getEyeHeight(it.player, playerData)

        // Block.location is the block's minimum corner, so this is eye-to-corner distance; clicks
        // closer than 3 are never checked. This local shadows the buffer field, which is reached
        // through this.distance.
        val distance = it.player.eyeLocation.distance(it.target.location)

        if (distance < 3) return

        var flagged = false

        val box = BlockBoxes.getBlockBox(it.target)
        // The top of the target box is raised by 0.5, then the box is inflated by 0.1 on each
        // axis, making the hit test more lenient.
        box.maxY = box.maxY + 0.5
        box.inflate(0.1, 0.1, 0.1)
        // calculate ray: player eye at check location, along its direction
        val ray = Ray(it.checkLocation!!.toVector().add(Vector(0.0, eyeHeight, 0.0)), it.checkLocation!!.direction)

        // ray trace
        val hit = box.intersectRay(ray, 0f, 8f)
        // A miss adds 1 to the buffer, e.g. starting at 1.0 it reaches 2.0, which triggers setback
        // and setbackMessage.
        if (hit == null) {
            flagged = true
            this.distance++

            if (this.distance >= 2) {
                setback = true
                setbackMessage(it)
            }
        }

        if (!flagged) {
            Matrix.getInstance().getNmsManager().visitor
            // The cell beside the clicked face, where the new block goes, is never counted as an
            // obstruction.
            val placed = it.event.clickedBlock!!.getRelative(it.event.blockFace)
            val playerBox = BoundingBox2(it.player.location.toVector(), 0.30000001192092896, NukkitMath.getPlayerHeight(it.player))
            // look for solid blocks between the eye and the target that the ray passes through
            for (pathBlock in RayUtil.getLineOfSight(it.checkLocation!!, eyeHeight, matchingMaterials, 7)) {
                val boxOfPath = BlockBoxes.getBlockBoxes(pathBlock, BoxType.INTERACT)
                if (pathBlock == it.target) break
                // Blocks overlapping the player's own box are ignored, so a block the player
                // stands inside cannot count as an obstruction.
                if (playerBox.intersectsAny(*boxOfPath)) continue
                if (pathBlock.isLiquid) continue
                if (pathBlock == placed) continue

                val damage = Matrix.getInstance().getNmsManager().visitor!!
                    .getBlockDamage(it.player, pathBlock)
                // Only blocks needing more than two hits count: damage 0.4 gives 2.5, truncated to
                // 2, and is skipped, while 0.25 gives 4 and is tested. Damage 0 gives Infinity,
                // which converts to Int.MAX_VALUE and is tested.
                val expectDigs = (1.0f / damage).toInt()
                if (expectDigs <= 2) continue

                // A hit adds the obstruction-to-target distance to the buffer; break leaves only
                // this inner loop, so later path blocks can add more in the same evaluation.
                for (pathBox in boxOfPath) {
                    if (pathBox.intersectRay(ray, 0f, 7f) != null) {
                        flagged = true
                        this.distance += pathBlock.location.distance(it.target.location)
                        if (this.distance >= 2) {
                            setback = true
                            flag(
                                decodeString(21336, 4114),
                                String.format(
                                    decodeString(21329, -31941),
                                    it.material.name.lowercase(),
                                    pathBlock.type.name.lowercase(),
                                    Format.format(this.distance)
                                ),
                                0
                            )
                        }
                        break
                    }
                }
            }
        }

        // the buffer only decays when nothing was flagged
        if (flagged) return

        // Decay halves large buffers, then subtracts 0.5 with a floor of zero: 6.0 becomes 3.0
        // then 2.5, and 0.3 becomes 0.
        if (this.distance > 5) this.distance /= 2
        this.distance = Math.max(0.0, this.distance - 0.5)
    }

    /**
     * Reports a ray miss with the clicked material and the current buffer value from the field,
     * not the local distance.
     */
    private fun setbackMessage(it: Interaction) {
        flag(
            decodeString(21340, 23079),
            String.format(
                decodeString(21328, 14067),
                it.material.name.lowercase(),
                Format.format(distance)
            ),
            0
        )
    }

    companion object {
        /**
         * Indexed by the low byte of an encoded string's first character; decodeString subtracts
         * the entry from each seed byte to get its two starting keys.
         */
        private val SHIFT = intArrayOf(
            55, 186, 119, 60, 23, 20, 165, 160, 156, 131, 144, 15, 190, 115, 155, 48,
            168, 219, 143, 223, 88, 250, 198, 123, 199, 43, 112, 134, 243, 52, 77, 35,
            167, 72, 46, 225, 194, 240, 22, 99, 217, 251, 90, 70, 237, 228, 125, 204,
            207, 189, 196, 244, 89, 12, 152, 140, 116, 29, 50, 83, 205, 224, 100, 24,
            74, 69, 44, 1, 95, 174, 248, 195, 229, 111, 232, 85, 241, 162, 127, 231,
            105, 57, 185, 142, 101, 114, 108, 158, 132, 239, 218, 180, 147, 221, 170, 9,
            173, 181, 121, 201, 86, 150, 210, 78, 118, 169, 61, 71, 59, 113, 5, 42,
            27, 191, 81, 49, 212, 151, 211, 159, 145, 164, 82, 206, 16, 102, 122, 136,
            230, 242, 19, 6, 84, 213, 183, 30, 26, 255, 187, 161, 203, 141, 45, 106,
            149, 10, 104, 157, 135, 236, 98, 18, 146, 2, 79, 233, 97, 163, 133, 222,
            7, 39, 40, 130, 67, 96, 245, 47, 172, 197, 215, 234, 65, 75, 31, 76,
            92, 80, 110, 246, 62, 235, 33, 93, 124, 32, 153, 63, 103, 214, 252, 253,
            188, 37, 208, 182, 3, 51, 53, 28, 34, 14, 216, 209, 91, 179, 227, 139,
            41, 200, 54, 66, 0, 73, 254, 126, 129, 64, 238, 175, 184, 178, 154, 247,
            17, 8, 128, 56, 4, 87, 120, 148, 21, 68, 138, 58, 249, 192, 202, 171,
            220, 38, 117, 166, 13, 25, 107, 226, 137, 11, 176, 109, 94, 36, 193, 177
        )

        // per-position keys used when unpacking the string table
        private val UNPACK_KEYS = intArrayOf(15, 93, 35, 41, 107, 118, 14)

        private var enabled = false

        private var tag: String? = null

        private val encodedStrings: Array<String?>

        private val decodedCache: Array<String?>

        private val matchingMaterials: Set<Material>

        init {
            // Each segment is XORed character by character with key xor UNPACK_KEYS[pos % 7], and
            // the character following a segment gives the next segment's length. When a source is
            // used up, a second pass runs with key 99 and a first length of 'C'; the results fill
            // at most 10 slots.
            val strings = arrayOfNulls<String>(10)
            var count = 0
            var source = ""
            var length = source.length
            var segmentLength = 12
            var index = -1
            var key = 108
            var lastPart = false
            setTag("")
            while (true) {
                index++
                if (source.isEmpty()) break
                val chars = source.substring(index, index + segmentLength).toCharArray()
                for (pos in chars.indices) {
                    chars[pos] = (chars[pos].code xor (key xor UNPACK_KEYS[pos % 7])).toChar()
                }
                strings[count++] = String(chars).intern()
                index += segmentLength
                if (index < length) {
                    segmentLength = source[index].code
                    continue
                }
                if (lastPart) break
                source = ""
                length = source.length
                segmentLength = 'C'.code
                index = -1
                key = 99
                lastPart = true
            }
            encodedStrings = strings
            // decodedCache mirrors encodedStrings slot for slot, so each slot is decoded once and
            // reused.
            decodedCache = arrayOfNulls(10)
            // every material whose name does not start with the decoded prefix
            matchingMaterials = Material.values().filter { !it.name.startsWith(decodeString(21342, -29215)) }.toSet()
        }

        private fun decodeString(id: Int, seed: Int): String {
            // The id selects the slot: 21336 maps to 0, 21343 to 7, and 21329 to 9. An empty slot
            // yields "$" followed by the id.
            val slot = (id xor 0x5358) and 0xffff
            decodedCache[slot]?.let { return it }
            val cs = encodedStrings[slot]?.toCharArray() ?: return "\$" + id
            var key1 = (seed and 0xff) - SHIFT[cs[0].code and 0xff]
            if (key1 < 0) key1 += 256
            // key1 starts from the low seed byte and key2 from the next byte, each reduced by the
            // same SHIFT entry and wrapped into 0 to 255.
            var key2 = ((seed and 0xffff) ushr 8) - SHIFT[cs[0].code and 0xff]
            if (key2 < 0) key2 += 256
            // Even and odd positions use separate keys; after each character its key is rotated
            // right by 3 within a byte and XORed with the decoded character, so each output
            // depends on all earlier ones at that parity.
            for (index in cs.indices) {
                if (index % 2 == 0) {
                    cs[index] = (cs[index].code xor key1).toChar()
                    key1 = ((key1 ushr 3) or (key1 shl 5)) xor cs[index].code and 0xff
                } else {
                    cs[index] = (cs[index].code xor key2).toChar()
                    key2 = ((key2 ushr 3) or (key2 shl 5)) xor cs[index].code and 0xff
                }
            }
            return String(cs).intern().also { decodedCache[slot] = it }
        }

        @JvmStatic
        fun setTag(tagName: String?) {
            tag = tagName
        }

        @JvmStatic
        fun getTag(): String? {
            return tag
        }
    }
}
