/*
 * Checks whether a right-clicked block could really be reached along the player's line of sight,
 * and builds up a score across clicks that flags and cancels later interactions. A right click is
 * stored as an Interaction, which is checked either on the player's next move (from the position
 * they moved from) or after a few ticks with no move (from the position at the click). The check
 * casts a ray from eye height and counts a miss of the block's padded box, or a hard block in the
 * way, as suspicious. Clean checks slowly lower the shared score and suspicious ones raise it.
 * Strings come from packed tables that are decoded once in the companion and cached.
 */
package me.quanebex.matrix

import java.util.Locale
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.util.Vector

/**
 * Keeps at most one pending interaction per check instance; a new right click replaces any
 * interaction that has not been checked yet.
 */
class ScaffoldingCheck(playerData: PlayerData?) : Check(playerData) {
    /**
     * Set when a flag is raised and used up by the next interact event, which is cancelled, so the
     * punishment lands on the click after the one that was flagged.
     */
    private var flagged = false
    private var interaction: Interaction? = null
    /**
     * Running suspicion score, not a distance: it grows on misses and obstructions, and each clean
     * check shrinks it.
     */
    private var distance = 0.0

    init {
        setType(CheckType.INTERACT)
    }

    /**
     * The enabled switch lives in the companion, so this load sets it for every instance at once,
     * with true as the default.
     */
    override fun loadConfig() {
        enabled = config.getBoolean(decrypt(22772, -22172), true)
    }

    override fun onInteractBlock(event: PlayerInteractEvent) {
        if (!enabled) return
        // Runs before the new click is recorded, so an earlier flag cancels this event whatever
        // this click turns out to be.
        if (flagged) {
            flagged = false
            event.isCancelled = true
        }

        val block = event.clickedBlock
        // Only right clicks on a block are queued for checking; left clicks and air clicks only go
        // on to the debug output below.
        if (block != null && event.action == Action.RIGHT_CLICK_BLOCK) {
            recordInteraction(event.player, block, event)
        }

        if (!Config2.debug) return
        if (block == null) return
        val collision = BlockBoxes.getBoxes(block, BoxType.COLLISION)
        val bounding = BlockBoxes.getBoxes(block, BoxType.INTERACT)
        Bukkit.broadcastMessage(decrypt(22768, 32453) + block.type.name.lowercase(Locale.ROOT) + "")
        for (box in collision) {
            Bukkit.broadcastMessage(decrypt(22774, 25977) + box.toString())
        }
        for (box in bounding) {
            Bukkit.broadcastMessage(decrypt(22773, 26908) + box.toString())
        }
        // The block's own bounding box is only printed on server versions 17 and up.
        if (ServerVersion.getVersion() < 17) return
        Bukkit.broadcastMessage(decrypt(22771, -2831) + block.boundingBox.toString())
    }

    private fun recordInteraction(player: Player, block: Block, event: PlayerInteractEvent) {
        // The player's location is cloned so later movement does not change the origin used by the
        // tick fallback; checkLocation starts null until onMove or onTick fills it.
        interaction = Interaction(player, block, block.type, player.location.clone(), null, event, 0)
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        if (interaction == null) return

        // Uses the position before the move, paired with the new yaw and pitch, so the ray starts
        // where the client stood while aiming with its latest rotation.
        interaction!!.checkLocation = from.clone()
        interaction!!.checkLocation!!.yaw = to.yaw
        interaction!!.checkLocation!!.pitch = to.pitch

        checkInteraction(interaction!!)
        interaction = null
    }

    override fun onTick() {
        if (interaction == null) return

        // waitTicks starts at 0, so the fallback check runs on the third tick without a move event
        // and uses the location saved at the click.
        interaction!!.waitTicks++
        if (interaction!!.waitTicks <= 2) return

        interaction!!.checkLocation = interaction!!.originLocation

        checkInteraction(interaction!!)
        interaction = null
    }

    /**
     * Returns early, without changing the score, for scaffolding on version 14 and up, for ping
     * above 45, for players in vehicles, and for targets closer than 3 blocks to the eye.
     */
    private fun checkInteraction(interaction: Interaction) {
        if (ServerVersion.getVersion() >= 14 && interaction.material == Material.SCAFFOLDING) return
        if (ping > 45) return
        if (interaction.player.isInsideVehicle) return

        val height: Double = CollisionUtil.getEyeHeight(interaction.player, playerData)

        val basicDistance = LocationUtil.getDistance(interaction.player.eyeLocation, interaction.target.location)
        if (basicDistance < 3) return

        // set when the ray misses the clicked block or passes through another block first
        var suspicious = false

        val blockSimpleBox = BlockBoxes.getSimpleBox(interaction.target)

        // Pads the target's box by half a block upward and then by 0.1 on each axis as Box.expand
        // defines it, which leaves room for small aim errors.
        blockSimpleBox.setMaxY(blockSimpleBox.getMaxY() + 0.5)
        blockSimpleBox.expand(0.1, 0.1, 0.1)

        val ray =
            Ray(interaction.checkLocation!!.toVector().add(Vector(0.0, height, 0.0)), interaction.checkLocation!!.direction)
        // The ray is tested from 0 to 8 blocks; a miss adds 1 to the score, so two misses in a row
        // (1, then 2) reach the flag threshold of 2.
        val point = blockSimpleBox.intersect(ray, 0.0f, 8.0f)
        if (point == null) {
            suspicious = true
            distance++
            if (distance >= 2) {
                flagged = true
                flag(
                    decrypt(22769, 32182), String.format(
                        decrypt(22775, -12662), interaction.material.name
                            .lowercase(Locale.ROOT), MathUtil.round(distance)
                    ), 0
                )
            }
        }

        if (!suspicious) {
            Matrix.getInstance().nmsManager.getVisitor()
            // The block the click would place into is found from the clicked face, so it is not
            // counted as an obstruction.
            val placed = interaction.event.clickedBlock!!.getRelative(interaction.event.blockFace)

            // Approximates the player's own body, 0.3 wide and as tall as CollisionTracer reports,
            // so blocks the player stands inside are ignored.
            val playerBox = Box(
                interaction.player.location.toVector(),
                0.30000001192092896,
                CollisionTracer.getHeight(interaction.player)
            )

            for (o in CollisionUtil.getBlocksInSight(
                interaction.checkLocation!!, height, targetMaterials,
                7
            )) {
                val pathBlock = o as Block

                val boxOfPath = BlockBoxes.getBoxes(pathBlock, BoxType.INTERACT)
                // Blocks are walked along the sight line up to 7 blocks out, and the walk stops at
                // the target, so only blocks in front of it can count.
                if (pathBlock == interaction.target) break
                if (playerBox.collides(boxOfPath)) continue
                if (pathBlock.isLiquid) continue
                if (pathBlock == placed) continue

                val damage = Matrix.getInstance().nmsManager.getVisitor().getBlockDamage(
                    interaction.player,
                    pathBlock
                )
                // Estimates how many hits the block needs: damage 0.25 gives 4 and counts, damage
                // 0.5 gives 2 and is skipped, and damage 0 gives Int.MAX_VALUE through the
                // infinite quotient and counts.
                val expectDigs = (1.0f / damage).toInt()
                if (expectDigs > 2) {
                    for (box in boxOfPath) {
                        if (box.intersect(ray, 0.0f, 7.0f) != null) {
                            suspicious = true
                            // Adds the gap between the obstructing block and the target, so a
                            // blocker far in front raises the score more than one next to it.
                            distance += pathBlock.location.distance(interaction.target.location)
                            if (distance >= 2) {
                                flagged = true
                                flag(
                                    decrypt(22770, 28661), String.format(
                                        decrypt(22782, 19881),
                                        interaction.material.name.lowercase(Locale.ROOT),
                                        pathBlock.type.name.lowercase(Locale.ROOT),
                                        MathUtil.round(distance)
                                    ), 0
                                )
                            }
                            // Only the first box of a block that the ray hits counts, but later
                            // blocks on the path can still add to the score.
                            break
                        }
                    }
                } else {
                    continue
                }
            }
        }

        if (suspicious) return

        // Decay on a clean check: a score above 5 is halved first and then 0.5 is taken off with a
        // floor of 0, so 6 becomes 3 and then 2.5, and 1 becomes 0.5.
        if (distance > 5) {
            distance /= 2.0
        }

        distance = Math.max(0.0, distance - 0.5)
    }

    /**
     * Snapshot of one click; the event is kept so the clicked face can be read when the check runs
     * later.
     */
    data class Interaction(
        var player: Player,
        var target: Block,
        var material: Material,
        var originLocation: Location,
        var checkLocation: Location?,
        var event: PlayerInteractEvent,
        var waitTicks: Int
    )

    companion object {
        private var enabled = false

        /**
         * Lookup table indexed by the low byte of an encoded string's first character; it gives
         * the shift subtracted from both seed bytes in decrypt.
         */
        private val SUBSTITUTION = intArrayOf(
            97, 226, 127, 215, 186, 57, 74, 10, 134, 102,
            105, 222, 85, 103, 177, 112, 243, 166, 83, 16,
            132, 251, 89, 46, 114, 4, 40, 73, 245, 5,
            201, 232, 15, 76, 176, 48, 11, 51, 84, 61,
            24, 113, 23, 165, 143, 135, 111, 168, 219, 170,
            173, 8, 67, 147, 209, 72, 144, 167, 204, 213,
            172, 195, 174, 109, 225, 162, 87, 47, 180, 236,
            157, 53, 12, 207, 86, 230, 22, 122, 130, 128,
            218, 227, 156, 99, 238, 39, 115, 149, 18, 116,
            58, 69, 150, 17, 27, 55, 164, 151, 175, 123,
            206, 56, 140, 183, 190, 200, 246, 153, 210, 34,
            0, 211, 137, 182, 185, 7, 25, 189, 71, 233,
            93, 152, 179, 234, 197, 66, 119, 235, 214, 30,
            100, 29, 188, 94, 205, 159, 216, 77, 240, 125,
            33, 118, 45, 184, 63, 31, 81, 62, 117, 32,
            169, 65, 92, 160, 78, 161, 154, 9, 241, 198,
            44, 82, 52, 104, 138, 145, 212, 95, 38, 90,
            26, 231, 181, 2, 171, 36, 254, 193, 129, 126,
            133, 107, 148, 131, 43, 223, 37, 196, 54, 203,
            28, 191, 239, 110, 108, 158, 155, 124, 224, 248,
            21, 6, 64, 142, 242, 247, 41, 249, 1, 141,
            136, 146, 187, 178, 120, 221, 20, 101, 199, 202,
            194, 98, 79, 75, 252, 139, 229, 228, 255, 121,
            96, 50, 59, 3, 14, 35, 220, 217, 88, 19,
            244, 49, 106, 42, 70, 80, 253, 60, 13, 163,
            68, 91, 237, 250, 192, 208
        )

        /**
         * Encoded strings by slot, filled once in the companion init; decoded holds the lazily
         * decoded copy for each slot.
         */
        private val encoded: Array<String?>
        private val decoded: Array<String?>
        /**
         * Every Material except those whose name starts with a decoded prefix, passed to the
         * sight-line walk as the set of block types to look at.
         */
        private val targetMaterials: Set<Material>

        init {
            // Splits the two packed string tables into length-prefixed segments
            val strings = arrayOfNulls<String>(10)
            var count = 0
            var data = ""
            var dataLength = data.length
            var segmentLength = '\r'.code
            var offset = -1
            var key = 39
            var firstPass = true
            while (true) {
                // Each segment starts one past the current offset, and the character after it
                // gives the next segment's length, so the tables are read as chains of
                // length-prefixed pieces.
                offset++
                strings[count++] = unmask(data.substring(offset, offset + segmentLength), key)
                offset += segmentLength
                if (offset < dataLength) {
                    segmentLength = data[offset].code
                    continue
                }
                // After the first table is read, the loop reloads its state with the second table,
                // a new first length and a new key, then stops when that one is used up.
                if (!firstPass) break
                firstPass = false
                data = ""
                dataLength = data.length
                segmentLength = '?'.code
                offset = -1
                key = 75
            }
            encoded = strings
            decoded = arrayOfNulls(10)
            targetMaterials = Material.values().filter { !it.name.startsWith(decrypt(22783, -17212)) }.toSet()
        }

        private fun unmask(segment: String, key: Int): String {
            val chars = segment.toCharArray()
            for (j in chars.indices) {
                // The XOR key for each character is the table key combined with a mask that
                // repeats every 7 positions.
                val mask = when (j % 7) {
                    0 -> 16
                    1 -> 48
                    2 -> 46
                    3 -> 88
                    4 -> 75
                    5 -> 3
                    else -> 22
                }
                chars[j] = (chars[j].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }

        // Decodes a packed string constant and caches the result
        private fun decrypt(id: Int, seed: Int): String {
            // Slot is id XOR 0x58f6 cut to 16 bits, so each call site's id picks one fixed entry,
            // decoded only once.
            val index = (id xor 0x58f6) and 0xffff
            if (decoded[index] == null) {
                val chars = encoded[index]!!.toCharArray()
                val shift = SUBSTITUTION[chars[0].code and 0xff]
                // The even and odd keys come from the seed's low and high bytes, each lowered by
                // the table shift and wrapped into 0 to 255.
                var evenKey = (seed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        // Each key is rotated right by 3 within a byte and mixed with the
                        // character just decoded, so every output character depends on the ones
                        // before it in the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                decoded[index] = String(chars).intern()
            }
            return decoded[index]!!
        }
    }
}
