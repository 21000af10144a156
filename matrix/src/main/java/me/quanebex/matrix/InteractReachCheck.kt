/*
 * Flags players whose right-click on a block could not have reached it along their line of sight,
 * and cancels their next interaction once a buffer builds up. A right-click stores a
 * PendingInteraction. The next move event, or failing that the third tick, resolves it by casting
 * a ray from the eye and then clearing it. Misses and obstructions raise the shared buffer
 * `distance`, and clean checks decay it. The companion builds an encoded string table at class
 * load and decodes entries on demand for config keys, messages and the material filter.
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

class InteractReachCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    /**
     * Set when a flag fires and consumed by the next onInteractBlock call, so the cancellation
     * lands on the click after the one that was evaluated.
     */
    private var cancelling: Boolean = false
    /**
     * At most one interaction is pending; a new right-click replaces one that has not yet been
     * resolved.
     */
    private var interaction: PendingInteraction? = null
    /**
     * Violation buffer kept across interactions: a ray miss adds 1.0, an obstruction adds the
     * obstacle-to-target distance, and a check with no detection decays it.
     */
    private var distance: Double = 0.0

    init {
        checkType = CheckType.INTERACT
    }

    override fun loadConfig() {
        // Writes the companion-level flag, so each reload sets it for every instance; it defaults
        // to true when the key is absent.
        enabled = config!!.getBoolean(decrypt(23540, -10262), true)
    }

    override fun onInteractBlock(event: PlayerInteractEvent) {
        if (!enabled) {
            return
        }
        // Runs before the new interaction is recorded, so a cancelled click is still stored and
        // evaluated.
        if (cancelling) {
            cancelling = false
            event.isCancelled = true
        }

        val clickedBlock = event.clickedBlock

        // Only right-clicks on a block start a check; other actions only reach the debug output
        // below.
        if (clickedBlock != null && event.action == Action.RIGHT_CLICK_BLOCK) {
            beginInteraction(event.player, clickedBlock, event)
        }

        if (!DebugCommand.debugMode || clickedBlock == null) {
            return
        }

        val collision = BlockBoxes.getBlockBoxes(clickedBlock, BoxType.COLLISION)
        val bounding = BlockBoxes.getBlockBoxes(clickedBlock, BoxType.INTERACT)

        Bukkit.broadcastMessage(decrypt(23539, -15540) + clickedBlock.type.name.lowercase(Locale.ROOT))
        for (box in collision) {
            Bukkit.broadcastMessage(decrypt(23538, 15766) + box.toString())
        }

        for (box in bounding) {
            Bukkit.broadcastMessage(decrypt(23542, -22205) + box.toString())
        }

        // The server's own bounding box is broadcast only when the minor version is 17 or higher.
        if (ServerVersion.getMinorVersion() >= 17) {
            Bukkit.broadcastMessage(decrypt(23536, -13603) + clickedBlock.boundingBox.toString())
        }
    }

    private fun beginInteraction(player: Player, block: Block, event: PlayerInteractEvent) {
        // The origin is cloned so later changes to the player's location leave the stored copy
        // unchanged; waitTicks starts at 0 for onTick.
        this.interaction = PendingInteraction(player, block, block.type, player.location.clone(), null, event, 0)
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        if (interaction == null) {
            return
        }

        val interaction = interaction!!
        // Combines the position from before the move with the rotation after it, so the ray starts
        // where the player stood when clicking but looks where the move reports.
        interaction.checkLocation = from.clone()
        interaction.checkLocation!!.yaw = to.yaw
        interaction.checkLocation!!.pitch = to.pitch
        evaluate(interaction)
        // Cleared after evaluation so each click is judged once, and onTick then has nothing left
        // to do.
        this.interaction = null
    }

    override fun onTick() {
        if (interaction == null) {
            return
        }
        val interaction = interaction!!
        interaction.waitTicks++
        // Give the move packet a couple of ticks to arrive
        if (interaction.waitTicks <= 2) {
            return
        }

        // No move arrived in time, fall back to the location at the time of the click
        interaction.checkLocation = interaction.originLocation
        evaluate(interaction)
        this.interaction = null
    }

    private fun evaluate(interaction: PendingInteraction) {
        // Scaffolding clicks are exempt on minor version 14 and above.
        if (ServerVersion.getMinorVersion() >= 14 && interaction.material == Material.SCAFFOLDING) {
            return
        }
        // Players with a ping above 45 are skipped, and skipped checks leave the buffer unchanged,
        // with no decay.
        if (PingUtil.getPing(interaction.player) > 45) {
            return
        }
        if (interaction.player.isInsideVehicle) {
            return
        }

        val height = RayUtil.getEyeHeight(interaction.player, playerData) //player eye height
        val basicDistance = interaction.player.eyeLocation.distance(interaction.target.location)
        // Block location is its minimum corner, so this is a rough eye-to-corner distance; close
        // clicks under 3 end here without changing the buffer.
        if (basicDistance < 3) {
            return
        }
        var detected = false

        val blockSimpleBox = BlockBoxes.getBlockBox(interaction.target)

        //Lift up box for checks
        blockSimpleBox.maxY = blockSimpleBox.maxY + 0.5
        blockSimpleBox.inflate(0.1, 0.1, 0.1)

        // Eye height is added to the check location, and the ray direction comes from that
        // location's yaw and pitch.
        val rayOrigin = interaction.checkLocation!!.toVector().add(Vector(0.0, height, 0.0))
        val ray = Ray(rayOrigin, interaction.checkLocation!!.direction)
        val impact = blockSimpleBox.intersectRay(ray, 0.0f, 8.0f)
        if (impact == null) {
            detected = true
            // Starting from an empty buffer, the first miss gives 1.0 and the second consecutive
            // miss reaches 2.0 and flags; every further miss flags again.
            distance += 1.0

            if (distance >= 2) {
                cancelling = true
                flag(decrypt(23546, -23315),
                        String.format(decrypt(23547, -25091), interaction.material.name.lowercase(Locale.ROOT),
                                MathUtil.roundToThousandths(distance)), 0)
            }
        }

        if (!detected) {
            Matrix.getInstance().nmsManager.visitor

            // The neighbour on the clicked face, where a placed block would go.
            val placed = interaction.event.clickedBlock!!.getRelative(interaction.event.blockFace)
            val playerBox = BoundingBox2(interaction.player.location.toVector(), 0.30000001192092896, NukkitMath.getPlayerHeight(interaction.player))
            // Walks blocks along the sight line for up to 7 steps, ignoring excludedMaterials, and
            // stops once the target itself is reached.
            for (pathBlock in RayUtil.getLineOfSight(interaction.checkLocation!!, height, excludedMaterials, 7)) {
                val bb = BlockBoxes.getBlockBoxes(pathBlock, BoxType.INTERACT)
                if (pathBlock == interaction.target) {
                    break
                }
                // Blocks whose interact boxes overlap the player's own box are ignored, since the
                // player stands inside them.
                if (playerBox.intersectsAny(*bb)) {
                    continue
                }
                if (pathBlock.isLiquid) {  // Skip liquids
                    continue
                }
                if (pathBlock == placed) {  // Skip the block being placed
                    continue
                }
                // Damage per tick inverted and truncated gives ticks to break: damage 0.5 gives 2
                // and is skipped, 0.1 gives 10 and is checked; damage 0 gives infinity, which
                // converts to Int.MAX_VALUE and is checked.
                val digTime = (1.0f / Matrix.getInstance().nmsManager.visitor!!.getBlockDamage(interaction.player, pathBlock)).toInt() // skip blocks that break almost instantly
                if (digTime <= 2) {
                    continue
                }
                for (box in bb) {
                    val hit = box.intersectRay(ray, 0.0f, 7.0f)
                    if (hit != null) {
                        detected = true
                        // An obstacle right next to the target adds 1.0, and one two blocks away
                        // adds 2.0, enough to flag at once from an empty buffer.
                        distance += pathBlock.location.distance(interaction.target.location)

                        if (distance >= 2) {
                            cancelling = true

                            flag(decrypt(23543, 14140),
                                    String.format(decrypt(23537, -6645),
                                            interaction.material.name.lowercase(Locale.ROOT),
                                            pathBlock.type.name.lowercase(Locale.ROOT),
                                            MathUtil.roundToThousandths(distance)), 0)
                        }
                        // Leaves only the box loop, so later obstructing blocks on the path each
                        // add to the buffer as well.
                        break
                    }
                }
            }
        }

        if (detected) {
            return
        }

        // Decay example: 7.0 is halved to 3.5 and then lowered to 3.0; 1.0 drops to 0.5; values
        // below 0.5 floor at 0.
        if (distance > 5) {
            distance /= 2.0 // Halve a large buffer
        }

        distance = Math.max(0.0, distance - 0.5)
    }

    open class PendingInteraction(
        var player: Player,
        var target: Block,
        var material: Material,
        var originLocation: Location,
        var checkLocation: Location?,
        var event: PlayerInteractEvent,
        var waitTicks: Int
    ) {
        /**
         * Value equality over all seven fields; calling other.canEqual(this) lets a subclass that
         * overrides canEqual refuse equality with a base instance.
         */
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is PendingInteraction) return false
            if (!other.canEqual(this)) return false
            if (waitTicks != other.waitTicks) return false
            if (player != other.player) return false
            if (target != other.target) return false
            if (material != other.material) return false
            if (originLocation != other.originLocation) return false
            if (checkLocation != other.checkLocation) return false
            return event == other.event
        }

        protected open fun canEqual(other: Any?): Boolean {
            return other is PendingInteraction
        }

        override fun hashCode(): Int {
            val prime = 59
            var result = 1
            result = result * prime + waitTicks
            result = result * prime + player.hashCode()
            result = result * prime + target.hashCode()
            result = result * prime + material.hashCode()
            result = result * prime + originLocation.hashCode()
            // A null checkLocation contributes the constant 43 instead of a hash.
            result = result * prime + (checkLocation?.hashCode() ?: 43)
            result = result * prime + event.hashCode()
            return result
        }
    }

    companion object {
        /**
         * Shared by every instance of the check, not per player.
         */
        private var enabled: Boolean = false
        private val stringTable: Array<String?>
        private val stringCache: Array<String?>
        /**
         * Filled in init with every material whose name lacks a decoded prefix;
         * RayUtil.getLineOfSight receives it as the materials to exclude.
         */
        private val excludedMaterials: Set<Material>
        private val CHUNK_KEYS = intArrayOf(42, 85, 121, 123, 101, 75, 99)
        private val KEYS = intArrayOf(207, 93, 125, 156, 191, 240, 174, 90, 147, 23, 245, 223, 6, 145, 167, 198, 86, 60, 78, 114, 236, 173, 183, 87, 46, 190, 10, 138, 213, 19, 228, 162, 202, 97, 120, 219, 67, 17, 230, 168, 247, 188, 112, 246, 45, 176, 182, 62, 77, 1, 36, 64, 251, 175, 79, 205, 165, 244, 118, 160, 199, 232, 72, 66, 117, 85, 192, 14, 203, 157, 134, 30, 49, 152, 47, 239, 24, 35, 139, 44, 76, 193, 0, 65, 149, 92, 5, 161, 59, 54, 100, 99, 209, 215, 94, 226, 81, 15, 84, 155, 124, 96, 116, 178, 43, 132, 75, 249, 9, 38, 241, 250, 106, 51, 34, 110, 48, 18, 95, 217, 42, 252, 200, 254, 69, 123, 214, 234, 121, 4, 253, 28, 235, 71, 13, 108, 88, 153, 21, 148, 221, 136, 115, 197, 218, 55, 113, 32, 73, 25, 229, 242, 171, 29, 243, 210, 177, 80, 233, 74, 189, 181, 53, 216, 103, 37, 150, 8, 169, 184, 50, 130, 27, 146, 40, 151, 159, 61, 128, 26, 105, 16, 194, 187, 237, 129, 133, 231, 224, 137, 170, 11, 212, 2, 186, 196, 7, 227, 111, 142, 163, 12, 31, 222, 225, 89, 131, 144, 22, 3, 204, 102, 141, 206, 58, 126, 57, 39, 91, 164, 104, 238, 109, 41, 211, 119, 140, 63, 70, 143, 98, 135, 166, 56, 83, 107, 179, 20, 255, 154, 180, 158, 33, 195, 172, 208, 122, 82, 127, 68, 101, 220, 248, 201, 185)

        // Decodes and caches an entry of the string table
        private fun decrypt(id: Int, key: Int): String {
            // The ids passed in this class map to indices 0 to 9; for example, 23540 xor 23538
            // gives 6. This matches the ten slots of both arrays.
            val index = (id xor 0x5bf2) and 0xffff
            if (stringCache[index] == null) {
                // A missing table entry returns "$" plus the id and is not cached, so it is looked
                // up again on every call.
                val charArray = stringTable[index]?.toCharArray() ?: return "\$" + id
                val first = charArray[0].code and 0xff
                // The first encoded character picks a byte from KEYS, or 52 when its code is past
                // the table's end.
                val tableKey = if (first < KEYS.size) KEYS[first] else 52
                // The low byte of key seeds even positions and the next byte seeds odd ones, each
                // reduced by tableKey and wrapped into 0 to 255.
                var evenKey = (key and 0xff) - tableKey
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xffff) ushr 8) - tableKey
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (j in charArray.indices) {
                    if (j % 2 == 0) {
                        charArray[j] = (charArray[j].code xor evenKey).toChar()
                        // Rotates the 8-bit key right by 3 (1 becomes 32), then mixes in the
                        // character just decoded, so each key depends on earlier output.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor charArray[j].code) and 0xff
                    } else {
                        charArray[j] = (charArray[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor charArray[j].code) and 0xff
                    }
                }
                // Interned and cached, so each index is decoded at most once.
                stringCache[index] = String(charArray).intern()
            }
            return stringCache[index]!!
        }

        init {
            // Builds the string table from its two encoded parts
            val table = arrayOfNulls<String>(10)
            // Decoding stops as soon as the current part is empty.
            var count = 0
            var data = ""
            var dataLength = data.length
            var chunkLength = 13
            var chunkKey = 78
            var lastPart = false
            var offset = -1
            while (true) {
                offset++
                if (data.isEmpty()) break
                // The first chunk of each part has a fixed length, 13 and then 12; every later
                // chunk is preceded by one character whose code gives its length.
                val chars = data.substring(offset, offset + chunkLength).toCharArray()
                var j = 0
                do {
                    // Each character is XORed with the part key combined with a CHUNK_KEYS byte
                    // chosen by position modulo 7.
                    chars[j] = (chars[j].code xor (chunkKey xor CHUNK_KEYS[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                // Each chunk fills the next of the ten table slots.
                table[count++] = String(chars).intern()
                offset += chunkLength
                if (offset < dataLength) {
                    chunkLength = data[offset].code
                    continue
                }
                if (lastPart) {
                    break
                }
                // After the first part runs out, the loop switches once to the second part with
                // its own length and key; lastPart ends the loop after that.
                data = ""
                dataLength = data.length
                chunkLength = 12
                offset = -1
                chunkKey = 32
                lastPart = true
            }
            stringTable = table
            stringCache = arrayOfNulls<String>(10)

            excludedMaterials = Material.entries.filter { !it.name.startsWith(decrypt(23541, -28849)) }.toHashSet()
        }
    }
}
