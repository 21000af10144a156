/*
 * Detects players riding vehicles that stay airborne, fall too slowly or glide too far, and blocks
 * entry into configured vehicle types. A companion object holds settings shared by every instance
 * plus a small string store: its init block unpacks chunked blobs into an array once, and decrypt
 * turns one entry into readable text on first use and caches it. Each PlayerMoveEvent reaches
 * onMove, which updates per-rider air and fall counters, runs separate tests for boats, horse-like
 * mounts, llamas and pigs, and records whether any test fired. When one did, the rider is set back
 * or ejected once their violation count reaches the configured thresholds. loadConfig must run
 * before the checks read enabled, limit, maxWarnings or denyList, which otherwise keep their zero
 * or empty defaults.
 */
package me.quanebex.matrix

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
import kotlin.math.abs

class VehicleFlyCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    companion object {
        /**
         * Held in the companion, so these settings are shared by every VehicleFlyCheck instance,
         * and whichever instance last ran loadConfig sets them for all.
         */
        private var enabled = false
        private var limit = 0
        private var maxWarnings = 0
        private var denyList: MutableList<String> = ArrayList()

        /**
         * Cycled by character position during unpacking; each value is mixed with the blob's seed
         * before being XORed into a character.
         */
        private val CHUNK_KEY = intArrayOf(125, 117, 43, 10, 123, 70, 16)
        /**
         * Indexed by the low byte of a stored string's first character to pick the offset that
         * decrypt subtracts from each key byte.
         */
        private val SEED_TABLE = intArrayOf(
            156, 249, 19, 80, 239, 220, 10, 245, 88, 4,
            139, 47, 205, 140, 37, 193, 60, 180, 227, 108,
            18, 231, 62, 8, 41, 33, 143, 222, 211, 134,
            177, 91, 64, 181, 120, 92, 40, 22, 124, 198,
            89, 7, 202, 142, 207, 104, 105, 6, 184, 5,
            119, 24, 28, 191, 246, 112, 87, 117, 189, 122,
            132, 243, 35, 72, 20, 31, 199, 187, 206, 83,
            190, 131, 17, 173, 238, 224, 126, 138, 115, 195,
            94, 51, 165, 30, 70, 25, 21, 32, 252, 55,
            174, 169, 168, 42, 197, 0, 36, 3, 150, 79,
            2, 27, 38, 137, 203, 229, 185, 194, 73, 247,
            39, 210, 225, 167, 183, 209, 50, 1, 233, 242,
            125, 236, 136, 237, 157, 155, 147, 200, 235, 212,
            135, 34, 78, 82, 148, 96, 116, 52, 54, 14,
            48, 162, 141, 248, 158, 90, 230, 23, 61, 251,
            15, 121, 84, 129, 160, 100, 226, 53, 192, 250,
            164, 161, 81, 172, 45, 217, 43, 74, 204, 46,
            95, 59, 103, 175, 179, 201, 13, 176, 113, 56,
            106, 85, 58, 57, 111, 133, 102, 255, 253, 186,
            75, 151, 123, 68, 77, 109, 213, 97, 154, 12,
            182, 221, 67, 146, 218, 171, 166, 49, 159, 71,
            63, 208, 86, 66, 127, 240, 223, 144, 232, 241,
            69, 188, 65, 228, 128, 214, 9, 216, 196, 163,
            170, 26, 107, 149, 215, 178, 29, 145, 11, 99,
            98, 219, 44, 101, 153, 244, 110, 114, 234, 254,
            76, 16, 118, 152, 130, 93
        )
        /**
         * Unpacked but still encoded strings, filled once by the init block; a null entry means no
         * chunk landed in that slot.
         */
        private val encrypted: Array<String?>
        /**
         * Per-slot cache of decoded text, so each slot is decoded at most once.
         */
        private val decrypted = arrayOfNulls<String>(25)

        init {
            // Both blobs write into this one array through the shared count, so together they can
            // hold at most 25 chunks before the index runs past the end.
            val strings = arrayOfNulls<String>(25)
            var count = 0
            // Two packed blobs of length-prefixed chunks; the first chunk of each blob is 7 chars long
            for ((blob, seed) in arrayOf("" to 20, "" to 37)) {
                var pos = 0
                var chunkLength = 7
                // Each pass XORs the current chunk with seed xor CHUNK_KEY[j % 7] and stores it,
                // then reads the next character's code as the following chunk's length; a blob of
                // 7 chars, a char of code 3 and 3 more chars yields two strings.
                while (true) {
                    // An empty blob is skipped without adding any entry.
                    if (blob.isEmpty()) break
                    val chars = blob.substring(pos, pos + chunkLength).toCharArray()
                    for (j in chars.indices) {
                        chars[j] = (chars[j].code xor (seed xor CHUNK_KEY[j % 7])).toChar()
                    }
                    strings[count++] = String(chars).intern()
                    pos += chunkLength
                    // Stopping once pos reaches the end means the last chunk has no length
                    // character after it.
                    if (pos >= blob.length) break
                    chunkLength = blob[pos].code
                    pos++
                }
            }
            encrypted = strings
        }

        // Decodes a packed string on first use and caches it
        private fun decrypt(index: Int, key: Int): String {
            // Maps the caller's index into the range of the arrays; for example 5706 xor 0x1642 is
            // 8, and the indices used here, 5696 to 5722, all land within 0 to 24.
            val slot = (index xor 0x1642) and 0xffff
            if (decrypted[slot] == null) {
                // A slot with nothing stored returns a dollar sign followed by the index instead
                // of throwing, and that result is not cached.
                val chars = encrypted[slot]?.toCharArray() ?: return "\$" + index
                val seed = SEED_TABLE[chars[0].code and 0xff]
                // Each key byte minus the table seed, wrapped into 0..255; key 13318 is 0x3406, so
                // low starts from 6 and high from 52, and a seed of 10 would make low 6 - 10 + 256
                // = 252.
                var low = (key and 0xff) - seed
                if (low < 0) {
                    low += 256
                }
                var high = ((key and 0xffff) ushr 8) - seed
                if (high < 0) {
                    high += 256
                }
                // Even positions use the low stream and odd ones the high stream; after each
                // character is decoded, its stream byte is rotated right by 3 within 8 bits and
                // XORed with that decoded character, so every later character depends on earlier
                // output.
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor low).toChar()
                        low = (((low ushr 3) or (low shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor high).toChar()
                        high = (((high ushr 3) or (high shl 5)) xor chars[j].code) and 0xff
                    }
                }
                decrypted[slot] = String(chars).intern()
            }
            return decrypted[slot]!!
        }
    }

    /**
     * Counts consecutive airborne moves; ticksFalling counts the descending ones, and both are
     * reset by ground contact, a possible step-up or resting on a whole block.
     */
    private var ticksInAir = 0
    private var ticksFalling = 0
    /**
     * Time of the last move made near or in liquid; the boat glide test waits 2000 ms after it.
     */
    private var lastVehicleTime = 0L
    /**
     * The rider's dY from the last move that got past the early returns, used to predict the next
     * fall step.
     */
    private var lastMotionY = 0.0
    /**
     * Moves still to skip after an exemption.
     */
    private var cooldown = 0

    init {
        checkType = CheckType.VEHICLE
    }

    override fun loadConfig() {
        // Defaults are enabled, a setback limit of 4 and an ejection threshold of 10, and a
        // missing list becomes empty.
        enabled = config!!.getBoolean(decrypt(5706, -1131), true)
        limit = config!!.getInt(decrypt(5707, 13318), 4)
        maxWarnings = config!!.getInt(decrypt(5715, -5448), 10)
        denyList = config!!.getStringList(decrypt(5699, 9006)) ?: ArrayList()
    }

    override fun onVehicleEnter(event: VehicleEnterEvent) {
        if (denyList.isEmpty()) return
        val type = event.vehicle.type.name
        val player = event.entered as Player
        // Vehicle type names match entries ignoring case; the first match cancels entry, messages
        // the rider and returns from onVehicleEnter, since forEach is inline.
        denyList.forEach {
            if (type.equals(it, true)) {
                event.isCancelled = true
                player.sendMessage(decrypt(5701, 30053))
                return
            }
        }
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        if (!enabled) return
        if (!player.isInsideVehicle) return
        val vehicle = player.vehicle ?: return

        // While the rider or start position is exempt, cooldown is reset to 100 on every move, so
        // checking resumes only 100 moves after the last exempt one.
        if (MoveUtil.isExempt(player) || MoveUtil.isExemptLocation(from)) {
            cooldown = 100
        }

        // These early returns also skip the lastMotionY update at the end, so after a pause the
        // fall prediction starts from the value stored before it.
        if (cooldown > 0) {
            cooldown--
            return
        }

        // This timestamp gates the boat horizontal glide test further down.
        if (MoveUtil.isNearLiquid(from) || MoveUtil.isInLiquid(player) || vehicle.location.block.isLiquid) {
            lastVehicleTime = System.currentTimeMillis()
        }

        val dY = to.y - from.y
        var cancel = false

        // A move counts as airborne only if the vehicle is off the ground, the start is in air,
        // the rider is not in liquid and the block below the start is passable; descending moves
        // also add to ticksFalling.
        if (!vehicle.isOnGround && MoveUtil.isInAir(from) && !MoveUtil.isInLiquid(player) &&
            MaterialUtil.isPassable(from.block.getRelative(BlockFace.DOWN).type)
        ) {
            ticksInAir++

            if (dY < 0) {
                ticksFalling++
            }
        }

        if (vehicle.isOnGround || CollisionUtil.canStepUp(to)) {
            ticksInAir = 0
            ticksFalling = 0
        }

        // A vehicle resting with no vertical change at an exact whole-number height on a solid
        // block also clears the counters, e.g. y = 64.0 over stone.
        if (dY == 0.0 && vehicle.location.y % 1.0 == 0.0 && vehicle.location.block.getRelative(BlockFace.DOWN).type.isSolid) {
            ticksInAir = 0
            ticksFalling = 0
        }

        // Any rise or level move breaks a falling streak, so ticksFalling only counts consecutive
        // descending moves.
        if (dY >= 0) {
            ticksFalling = 0
        }
        // Boats away from ground: more than 2 airborne moves without descending is flagged at
        // once.
        if (vehicle.type == EntityType.BOAT && !MoveUtil.isNearGround(from)) {
            if (ticksInAir > 2 && dY >= 0) {
                flag(
                    decrypt(5712, -12131),
                    decrypt(5714,
                        -29492) + MathUtil.roundToThousandths(dY) + decrypt(
                        5711,
                        10031
                    ) + vehicle.type.name.lowercase() + decrypt(5716, 22799) + ticksInAir,
                    2
                )
                cancel = true
            }
            if (dY < 0) {
                // Falling slower than gravity would allow
                if (ticksFalling > 1) {
                    // Predicts this step as the previous one minus 0.0399 and flags a fall under
                    // 95% of it; with lastMotionY = -0.2, expect is -0.2399, the bar is about
                    // 0.228, so a dY of -0.1 is flagged.
                    val expect = lastMotionY - 0.0399
                    if (expect < 0 && abs(dY) < abs(expect) * 0.95 &&
                        MaterialUtil.isPassable(to.block.type) &&
                        MaterialUtil.isPassable(to.block.getRelative(BlockFace.DOWN).type) &&
                        !PlayerEnvironment.isOnSpecialBlockBelow(from) &&
                        !MoveUtil.isNearAny(from, MaterialUtil.getBypassMaterials())
                    ) {
                        flag(
                            decrypt(5717, 27217),
                            decrypt(5705, -20786) + MathUtil.roundToThousandths(dY) + decrypt(5702, 1828) +
                                MathUtil.roundToThousandths(expect) + decrypt(5708, -31098) +
                                vehicle.type.name.lowercase() + decrypt(5719, -3257) + ticksInAir + ticksFalling,
                            2
                        )
                        cancel = true
                    }
                }
                if (MaterialUtil.isPassable(from.block.getRelative(BlockFace.DOWN).type) &&
                    System.currentTimeMillis() - lastVehicleTime > 2000L
                ) {
                    // The rider's box is widened by 0.5 sideways and 1.0 vertically; horizontal
                    // speed is tested only when that larger box touches no blocks.
                    val box = BlockBoxes.getEntityBox(player).inflate(0.5, 1.0, 0.5)
                    if (!box.collidesWithBlocks(from.world)) {
                        val dist = LocationUtil3.horizontalDistance(from, to)
                        if (dist > 0.42) {
                            flag(
                                decrypt(5698, -5376),
                                decrypt(5709, 14970) + MathUtil.roundToThousandths(dist) + decrypt(5713, 30695),
                                2
                            )
                            cancel = true
                            // Moves over 1.0 blocks are set back immediately, without waiting for
                            // the limit checked at the end.
                            if (dist > 1.0) {
                                event.setTo(from)
                            }
                        }
                    }
                }
            }
        }
        if (vehicle.type == EntityType.HORSE || vehicle.type == EntityType.SKELETON_HORSE ||
            vehicle.type == EntityType.ZOMBIE_HORSE || vehicle.type == EntityType.DONKEY
        ) {
            // leashHolder is read only once isLeashed is true because && stops early; leading your
            // own mount passes 5 to flag instead of 2.
            if ((vehicle as LivingEntity).isLeashed && vehicle.leashHolder.uniqueId == player.uniqueId) {
                flag(decrypt(5697, 16076), decrypt(5718, 23447), 5)
                cancel = true
            }
            if (!vehicle.isLeashed) {
                // Jump strength is only read for the message text; no threshold uses it.
                val jumpStr = (vehicle as AbstractHorse).getAttribute(Attribute.HORSE_JUMP_STRENGTH)!!.value
                if (ticksInAir > 20 && dY >= 0 && !MoveUtil.isInLiquid(player)) {
                    var bypass = false
                    // Scaffolding near the start exempts the hover test, checked only on minor
                    // version 14 or later.
                    if (ServerVersion.getMinorVersion() >= 14 && PlayerEnvironment.isMaterialNear(from, Material.SCAFFOLDING)) {
                        bypass = true
                    }
                    if (!bypass && !MoveUtil.hasCollision(vehicle.location, false) &&
                        !PlayerEnvironment.hasSolidNeighbourAt(vehicle.location) && !PlayerEnvironment.isOnSpecialBlockBelow(from)
                    ) {
                        flag(
                            decrypt(5704, 26795),
                            decrypt(5703, 3839) + MathUtil.roundToThousandths(dY) + decrypt(5710, -21714) +
                                vehicle.type.name.lowercase() + decrypt(5719, -3257) + ticksInAir +
                                decrypt(5700, 23619) + MathUtil.roundToThousandths(jumpStr),
                            2
                        )
                        cancel = true
                    }
                }
                // Slow descent over several moves
                if (dY < 0 && lastMotionY < 0 && ticksInAir > 5 && !vehicle.isOnGround &&
                    !MoveUtil.isNearGround(from) && abs(dY) < 0.075 && abs(lastMotionY) < 0.075 &&
                    !CollisionUtil.canStepUp(to) && MaterialUtil.isPassableBlock(to.block) &&
                    MaterialUtil.isPassable(to.block.getRelative(BlockFace.DOWN).type) &&
                    !MoveUtil.isNearAny(from, MaterialUtil.getBypassMaterials())
                ) {
                    flag(decrypt(5722, -29704), decrypt(5696, -11477) + MathUtil.roundToThousandths(dY), 1)
                }
            }
        }
        // Llamas get the same hover test as unleashed horses, with the version check evaluated
        // before the type test and no jump strength in the message.
        if (ServerVersion.getMinorVersion() >= 12 && vehicle is Llama && ticksInAir > 20 && dY >= 0 &&
            !MoveUtil.isInLiquid(player)
        ) {
            var bypass = false
            if (ServerVersion.getMinorVersion() >= 14 && PlayerEnvironment.isMaterialNear(from, Material.SCAFFOLDING)) {
                bypass = true
            }
            if (!bypass && !MoveUtil.hasCollision(vehicle.location, false) &&
                !PlayerEnvironment.hasSolidNeighbourAt(vehicle.location) && !PlayerEnvironment.isOnSpecialBlockBelow(from)
            ) {
                flag(
                    decrypt(5704, 26795),
                    decrypt(5703, 3839) + MathUtil.roundToThousandths(dY) + decrypt(5710, -21714) +
                        vehicle.type.name.lowercase() + decrypt(5719, -3257) + ticksInAir,
                    2
                )
                cancel = true
            }
        }
        // Pigs are flagged sooner, after more than 5 airborne moves, and without the scaffolding
        // or special-block exemptions.
        if (vehicle.type == EntityType.PIG) {
            if (!(vehicle as LivingEntity).isLeashed && ticksInAir > 5 && dY >= 0 &&
                !MoveUtil.hasCollision(vehicle.location, false) && !PlayerEnvironment.hasSolidNeighbourAt(vehicle.location)
            ) {
                flag(
                    decrypt(5704, 26795),
                    decrypt(
                        5703,
                        3839
                    ) + MathUtil.roundToThousandths(dY) + decrypt(5710, -21714) + vehicle.type.name.lowercase() + decrypt(5719, -3257) + ticksInAir,
                    2
                )
                cancel = true
            }
        }
        if (cancel) {
            // A limit or maxWarnings of zero turns that response off; with the defaults, a flagged
            // move sets the rider back once the count reaches 4 and also ejects them from 10.
            if (limit > 0 && getViolationCount() >= limit) {
                event.setTo(from)
            }
            if (maxWarnings > 0 && getViolationCount() >= maxWarnings) {
                player.leaveVehicle()
            }
        }
        // Stored last so the next move's fall prediction sees this move's dY.
        lastMotionY = dY
    }
}
