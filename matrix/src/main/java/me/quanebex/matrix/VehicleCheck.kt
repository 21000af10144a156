/*
 * Watches the movement of players who ride a vehicle, reports motion that breaks the expected
 * physics, and blocks entry into vehicle types named in the config. loadConfig fills companion
 * fields that every instance shares. Each onMove call updates this player's air, glide and liquid
 * state, applies the boat, horse-family, llama and pig rules, and reports each hit through flag
 * with a label, a detail text and a weight. If a rule in this method set the local flag, the
 * violation count decides whether to move the player back or dismount them. Labels, config keys
 * and messages all come from decrypt, which caches each string after its first use.
 */
package me.quanebex.matrix

import java.util.Locale
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.attribute.Attribute
import org.bukkit.block.BlockFace
import org.bukkit.entity.AbstractHorse
import org.bukkit.entity.EntityType
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Llama
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.vehicle.VehicleEnterEvent

/**
 * One instance per player; every field outside the companion tracks only that player's ride.
 */
class VehicleCheck(playerData: PlayerData) : AbstractCheck(playerData) {

    companion object {
        /**
         * These settings live in the companion, so each loadConfig call replaces them for every
         * player at once.
         */
        private var enabled = false
        private var threshold = 0
        private var kickLimit = 0
        private var blockedVehicles: List<String>? = null

        // Per-position keys used when splitting the encoded string blobs
        private val CHUNK_KEYS = intArrayOf(45, 82, 78, 97, 99, 49, 1)

        // Start key chosen by the first character of an encoded string
        private val KEY_TABLE = intArrayOf(
            174, 230, 77, 61, 73, 155, 78, 191, 217, 65, 232, 126, 138, 141, 27, 100,
            106, 49, 56, 157, 160, 208, 216, 188, 183, 172, 206, 218, 70, 5, 145, 18,
            115, 3, 9, 221, 36, 66, 105, 128, 166, 1, 241, 209, 179, 186, 187, 152,
            32, 178, 227, 19, 133, 67, 13, 104, 45, 169, 131, 197, 51, 111, 207, 117,
            193, 33, 96, 59, 28, 84, 196, 109, 148, 39, 171, 114, 58, 142, 116, 124,
            201, 62, 94, 90, 107, 11, 203, 57, 158, 26, 147, 17, 212, 159, 99, 98,
            165, 153, 121, 123, 14, 127, 34, 88, 211, 101, 144, 92, 119, 139, 82, 72,
            149, 205, 0, 125, 47, 154, 195, 22, 53, 20, 156, 102, 55, 69, 79, 182,
            10, 247, 249, 87, 194, 245, 63, 170, 198, 31, 95, 255, 242, 6, 184, 248,
            177, 228, 237, 108, 91, 219, 135, 253, 15, 89, 180, 244, 235, 112, 226, 122,
            136, 30, 54, 43, 64, 162, 220, 215, 173, 81, 129, 24, 4, 7, 233, 151,
            46, 146, 204, 252, 150, 8, 48, 97, 164, 246, 192, 175, 86, 37, 103, 76,
            243, 234, 35, 38, 80, 83, 161, 50, 254, 113, 60, 140, 225, 213, 2, 167,
            163, 238, 29, 44, 21, 190, 239, 185, 120, 231, 85, 134, 199, 176, 250, 42,
            68, 210, 229, 214, 41, 12, 224, 251, 223, 202, 52, 222, 71, 189, 16, 110,
            74, 143, 25, 23, 200, 236, 130, 181, 118, 75, 137, 40, 168, 93, 240, 132
        )

        /**
         * Slots are filled in order by the init block below and are read by decrypt at the slot
         * index it derives from an id.
         */
        private val encryptedStrings: Array<String?>
        /**
         * A lazy cache with the same 25 slots, filled the first time decrypt asks for a slot.
         */
        private val decryptedStrings: Array<String?>

        /**
         * Reads two blobs in turn. The first chunk of each blob has a fixed length (6 with mask
         * 111, then 28 with mask 122). After each chunk, the character that follows gives the next
         * chunk's length through its char code. position starts at -1 and is incremented at the
         * top of the loop, which steps over that length character.
         */
        init {
            // Each blob holds length-prefixed chunks, one per string
            val strings = arrayOfNulls<String>(25)
            var count = 0
            var blob = ""
            var blobLength = blob.length
            var chunkLength = 6
            var position = -1
            var mask = 111
            var lastBlob = false
            while (true) {
                position++
                if (blob.isEmpty()) break
                // count moves forward once per chunk, so the strings fill consecutive slots from
                // 0.
                strings[count++] = decodeChunk(blob.substring(position, position + chunkLength), mask)
                position += chunkLength
                if (position < blobLength) {
                    chunkLength = blob[position].code
                    continue
                }
                // lastBlob is set when the second blob starts, so the loop ends when that blob
                // runs out.
                if (lastBlob) break
                blob = ""
                blobLength = blob.length
                chunkLength = 28
                position = -1
                mask = 122
                lastBlob = true
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(25)
        }

        /**
         * Each character is XORed with mask XOR a key that repeats every 7 positions. For example,
         * index 8 with mask 111 uses CHUNK_KEYS[1] = 82, which gives 111 xor 82 = 61.
         */
        private fun decodeChunk(chunk: String, mask: Int): String {
            val chars = chunk.toCharArray()
            var index = 0
            // The first character is decoded before the length is checked
            do {
                chars[index] = (chars[index].code xor (mask xor CHUNK_KEYS[index % 7])).toChar()
                index++
            } while (index < chars.size)
            return String(chars).intern()
        }

        /**
         * The id selects a slot, and the seed supplies two 8-bit keys: its low byte for even
         * positions and its second byte for odd positions. Each key is first reduced by a base
         * taken from KEY_TABLE and wrapped into 0..255. After each character is decoded, its key
         * is rotated within 8 bits and mixed with that decoded character, so each output depends
         * on all earlier characters at the same parity.
         */
        private fun decrypt(id: Int, seed: Int): String {
            // Example: id -8418 is 0xFFFFDF1E, and XOR with 0xFFFFDF1D leaves 3, so slot 3 is
            // used.
            val index = (id xor 0xffffdf1d.toInt()) and 0xffff
            if (decryptedStrings[index] == null) {
                // An empty slot returns a placeholder made from the id, and nothing is cached for
                // it.
                val chars = encryptedStrings[index]?.toCharArray() ?: return "\$" + id
                val base = KEY_TABLE[chars[0].code and 0xff]
                // Example: seed -13155 is 0xFFFFCC9D, giving a low byte of 157 here and a second
                // byte of 204 for oddKey, each minus base.
                var evenKey = (seed and 0xff) - base
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - base
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // The shifts by 3 and by 5 form an 8-bit right rotation once the result is
                        // masked with 0xff.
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

    /**
     * airTicks counts consecutive airborne moves and glideTicks counts consecutive descending
     * ones; both reset on ground or on a level solid rest.
     */
    private var airTicks = 0
    private var glideTicks = 0
    /**
     * Wall-clock milliseconds of the last move near liquid; the boat distance rule waits 2000 ms
     * after it.
     */
    private var lastLiquidTime = 0L
    /**
     * The previous move's vertical delta. It is not updated on moves that return early, including
     * cooldown moves.
     */
    private var lastMotionY = 0.0
    private var cooldown = 0

    init { checkType = CheckType.VEHICLE }

    override fun loadConfig() {
        // Defaults: enabled true, threshold 4, kickLimit 10.
        enabled = config!!.getBoolean(decrypt(-8418, -13155), true)
        threshold = config!!.getInt(decrypt(-8417, 9793), 4)
        kickLimit = config!!.getInt(decrypt(-8432, 22688), 10)
        blockedVehicles = config!!.getStringList(decrypt(-8438, -7206)) ?: mutableListOf()
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        if (!enabled) return
        val player = event.player
        if (!player.isInsideVehicle) return
        val vehicle = player.vehicle ?: return

        // Exempt situations pause the check for a while
        if (MoveUtil.isExempt(player) || MoveUtil.isExemptLocation(from)) cooldown = 100
        if (cooldown > 0) { cooldown--; return }

        if (MoveUtil.isNearLiquid(from) || MoveUtil.isInLiquid(player) || vehicle.location.block.isLiquid) {
            lastLiquidTime = System.currentTimeMillis()
        }

        var flag = false
        val yDiff = to.y - from.y

        // Air time tracking
        if (!vehicle.isOnGround && MoveUtil.isInAir(from) && !MoveUtil.isInLiquid(player)
            && MaterialUtil.isPassable(from.block.getRelative(BlockFace.DOWN).type)) {
            airTicks++
            if (yDiff < 0.0) glideTicks++
        }
        // Either the vehicle's own ground state or a ground test at the destination clears both
        // counters.
        if (vehicle.isOnGround || GroundUtil.isOnGround(to)) {
            airTicks = 0
            glideTicks = 0
        }
        // Resting exactly on top of a solid block
        if (yDiff == 0.0 && vehicle.location.y % 1.0 == 0.0
            && vehicle.location.block.getRelative(BlockFace.DOWN).type.isSolid) {
            airTicks = 0
            glideTicks = 0
        }
        // Any move that is level or rising breaks a glide, so glideTicks only counts an unbroken
        // descent.
        if (yDiff >= 0.0) glideTicks = 0

        // The boat rules run only when the start location is not near ground.
        if (vehicle.type == EntityType.BOAT && !MoveUtil.isNearGround(from)) {
            // Boat keeps its height or rises while airborne
            if (airTicks > 2 && yDiff >= 0.0) {
                flag(decrypt(-8422, 14736), decrypt(-8420, 4464) + MathUtil.roundToThousandths(yDiff) + decrypt(-8434, 22186) + vehicle.type.name.lowercase(Locale.getDefault()) + decrypt(-8426, 23543) + airTicks, 2)
                flag = true
            }
            if (yDiff < 0.0) {
                // Boat falls slower than expected from the last motion
                if (glideTicks > 1) {
                    // Example: lastMotionY -0.2 gives an expected value of -0.2399. A fall smaller
                    // than 0.2279 (95% of that) is flagged.
                    val expect = lastMotionY - 0.0399
                    if (expect < 0.0 && Math.abs(yDiff) < Math.abs(expect) * 0.95
                        && MaterialUtil.isPassable(to.block.type)
                        && MaterialUtil.isPassable(to.block.getRelative(BlockFace.DOWN).type)
                        && !PlayerEnvironment.isOnSpecialBlockBelow(from)
                        && !MoveUtil.isNearAny(from, MaterialUtil.getBypassMaterials())) {
                        flag(decrypt(-8428, -1380), decrypt(-8429, -2194) + MathUtil.roundToThousandths(yDiff) + decrypt(-8431, -25747) + MathUtil.roundToThousandths(expect) + decrypt(-8423, -6236) + vehicle.type.name.lowercase(Locale.getDefault()) + decrypt(-8433, -16195) + airTicks + glideTicks, 2)
                        flag = true
                    }
                }
                // Boat moves too far with nothing around it
                if (MaterialUtil.isPassable(from.block.getRelative(BlockFace.DOWN).type)
                    && System.currentTimeMillis() - lastLiquidTime > 2000L) {
                    // The box is widened by 0.5 sideways and 1.0 vertically, so blocks close by
                    // also count as support.
                    val box = BlockBoxes.getEntityBox(player).inflate(0.5, 1.0, 0.5)
                    if (!box.collidesWithBlocks(from.world)) {
                        val dist = GeometryUtil.distance2D(from, to)
                        // A horizontal step above 0.42 is flagged, and one above 1.0 also puts the
                        // player back at from.
                        if (dist > 0.42) {
                            flag(decrypt(-8439, 24595), decrypt(-8435, 9988) + MathUtil.roundToThousandths(dist) + decrypt(-8424, 14806), 2)
                            flag = true
                            if (dist > 1.0) event.setTo(from)
                        }
                    }
                }
            }
        }

        // Only these four entity types use the horse rules.
        if (vehicle.type == EntityType.HORSE || vehicle.type == EntityType.SKELETON_HORSE
            || vehicle.type == EntityType.ZOMBIE_HORSE || vehicle.type == EntityType.DONKEY) {
            val living = vehicle as LivingEntity
            // Riding a horse that the rider holds on a lead himself
            if (living.isLeashed && living.leashHolder?.uniqueId == player.uniqueId) {
                // The heaviest weight in this check (5).
                flag(decrypt(-8419, -31165), decrypt(-8430, -6836), 5)
                flag = true
            }
            if (!living.isLeashed) {
                // jumpStrength is used only in the detail text; the !! throws if the attribute is
                // missing.
                val jumpStrength = (vehicle as AbstractHorse).getAttribute(Attribute.HORSE_JUMP_STRENGTH)!!.value
                // Horse keeps rising after a long time in the air
                if (airTicks > 20 && yDiff >= 0.0 && !MoveUtil.isInLiquid(player)
                    && !(ServerVersion.getMinorVersion() >= 14 && PlayerEnvironment.isMaterialNear(from, Material.SCAFFOLDING))
                    && !MoveUtil.hasCollision(vehicle.location, false)
                    && !PlayerEnvironment.hasSolidNeighbourAt(vehicle.location)
                    && !PlayerEnvironment.isOnSpecialBlockBelow(from)) {
                    flag(decrypt(-8443, 25832), decrypt(-8437, -25159) + MathUtil.roundToThousandths(yDiff) + decrypt(-8421, -19260) + vehicle.type.name.lowercase(Locale.getDefault()) + decrypt(-8433, -16195) + airTicks + decrypt(-8425, 16144) + MathUtil.roundToThousandths(jumpStrength), 2)
                    flag = true
                }
                // Horse sinks too slowly for several ticks
                if (yDiff < 0.0 && lastMotionY < 0.0 && airTicks > 5 && !vehicle.isOnGround
                    && !MoveUtil.isNearGround(from)
                    && Math.abs(yDiff) < 0.075 && Math.abs(lastMotionY) < 0.075
                    && !GroundUtil.isOnGround(to)
                    && MaterialUtil.isPassableBlock(to.block)
                    && MaterialUtil.isPassable(to.block.getRelative(BlockFace.DOWN).type)
                    && !MoveUtil.isNearAny(from, MaterialUtil.getBypassMaterials())) {
                    // Weight 1, and the local flag is not set here, so this rule alone never leads
                    // to a setback or a dismount.
                    flag(decrypt(-8440, 20270), decrypt(-8427, 3458) + MathUtil.roundToThousandths(yDiff), 1)
                }
            }
        }

        // Llama keeps rising after a long time in the air
        if (ServerVersion.getMinorVersion() >= 12 && vehicle is Llama && airTicks > 20 && yDiff >= 0.0
            && !MoveUtil.isInLiquid(player)) {
            if (!(ServerVersion.getMinorVersion() >= 14 && PlayerEnvironment.isMaterialNear(from, Material.SCAFFOLDING))
                && !MoveUtil.hasCollision(vehicle.location, false)
                && !PlayerEnvironment.hasSolidNeighbourAt(vehicle.location)
                && !PlayerEnvironment.isOnSpecialBlockBelow(from)) {
                flag(decrypt(-8443, 25832), decrypt(-8437, -25159) + MathUtil.roundToThousandths(yDiff) + decrypt(-8421, -19260) + vehicle.type.name.lowercase(Locale.getDefault()) + decrypt(-8433, -16195) + airTicks, 2)
                flag = true
            }
        }

        // Pig keeps rising while in the air
        if (vehicle.type == EntityType.PIG && !(vehicle as LivingEntity).isLeashed && airTicks > 5 && yDiff >= 0.0
            && !MoveUtil.hasCollision(vehicle.location, false)
            && !PlayerEnvironment.hasSolidNeighbourAt(vehicle.location)) {
            flag(decrypt(-8443, 25832), decrypt(-8437, -25159) + MathUtil.roundToThousandths(yDiff) + decrypt(-8421, -19260) + vehicle.type.name.lowercase(Locale.getDefault()) + decrypt(-8433, -16195) + airTicks, 2)
            flag = true
        }

        // Set back and dismount once enough violations have built up
        if (flag) {
            // A threshold or kickLimit of 0 turns that response off. With the defaults, a setback
            // starts at 4 violations and a dismount at 10.
            if (threshold > 0 && getViolationCount() >= threshold) event.setTo(from)
            if (kickLimit > 0 && getViolationCount() >= kickLimit) player.leaveVehicle()
        }

        lastMotionY = yDiff
    }

    /**
     * Does nothing when the list is missing or empty, or when the entering entity is not a player.
     * Type names match without regard to case, so "boat" matches BOAT.
     */
    override fun onVehicleEnter(event: VehicleEnterEvent) {
        val blocked = blockedVehicles ?: return
        if (blocked.isEmpty()) return
        val entity = event.vehicle
        val player = event.entered as? Player ?: return

        val type = entity.type.name
        if (blocked.any { type.equals(it, true) }) {
            event.isCancelled = true
            player.sendMessage(decrypt(-8436, 22235))
        }
    }
}
