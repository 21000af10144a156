/*
 * A movement check that flags survival or adventure players in two situations: standing level on a
 * cactus with negative vertical velocity and no neighbouring block top at their feet, or standing
 * on a sweet berry bush with only air or more bushes around them. The move handler reports through
 * the base class's flag call, using a label and detail text fetched from the companion decoder. It
 * damages the player in the cactus case, and in the berry case it sends them back to their start
 * point. The companion loads an encoded string table once, when the class loads, then decodes each
 * entry on first use and caches it by index.
 */
package me.quanebex.matrix

import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.event.player.PlayerMoveEvent

class CactusBerryCheck(playerData: PlayerData2) : CheckBase(playerData) {
    init {
        checkType = CheckType.MOVE
    }

    override fun onMove(event: PlayerMoveEvent?, from: Location, to: Location) {
        // Asserts the event is present; a null event throws a NullPointerException here.
        event!!
        val ground = PlayerUtil.isOnGround(event.player)
        val player = event.player
        val gameMode = player.gameMode
        // Creative and spectator players skip both checks.
        if (gameMode != GameMode.SURVIVAL && gameMode != GameMode.ADVENTURE) return

        // check cactus
        if (ground && from.y % 1 == 0.0 &&
            to.y % 1 == 0.0 && to.y == from.y
        ) {
            // Only reached when both Y values are whole and equal, e.g. 65.0 to 65.0 passes but
            // 65.5 does not. The cactus may be under either position, but the neighbour scan uses
            // the block under `to`.
            if (from.block.getRelative(BlockFace.DOWN).type == Material.CACTUS || to.block.getRelative(BlockFace.DOWN).type == Material.CACTUS) {
                val cactusBlock = to.block.getRelative(BlockFace.DOWN)
                // a neighbouring block whose top is at the player's height means the player stands beside the cactus
                var bypass = false
                for (blockFace in BlockUtil2.faces) {
                    val e =
                        BlockShapes.maxY(BlockShapes.getShape(cactusBlock.getRelative(blockFace), ShapeType.COLLISION))
                    // Exact double comparison against to.y, so a top that differs by any fraction
                    // does not count as a neighbour.
                    if (e == to.y) {
                        bypass = true
                        break
                    }
                }
                if (!bypass) {
                    // Flags with weight 10 only while falling, then deals 2.0 damage.
                    if (player.velocity.y < 0) {
                        flag(
                            decryptString(25536, -25358),
                            decryptString(25538, -15153),
                            10
                        )
                        player.damage(2.0)
                    }
                }
            }
        }

        // check sweet berry bush
        if (ServerVersion.current() < 14) return
        // The berry check also needs server version 14 or later, the player on the ground, and no
        // downward move.
        if (!ground) return
        if (to.y < from.y) return
        // Despite the name, this is the block under `from`, and it must be a sweet berry bush.
        val cactusBlock = from.block.getRelative(BlockFace.DOWN)
        if (cactusBlock.type != Material.SWEET_BERRY_BUSH) return
        var notCheck = false
        // Any block that is neither air nor a bush skips the flag.
        for (block in BlockUtil.getBlocks(from)) {
            if (block.type == Material.AIR) continue
            if (block.type != Material.SWEET_BERRY_BUSH) {
                notCheck = true
                break
            }
        }
        if (notCheck) return
        flag(decryptString(25539, -29121), decryptString(25537, 23121) + LocationUtil.toShortString(
            from
        ), 5)
        // Resets the destination to a copy of the start point, so later edits to the destination
        // leave `from` unchanged.
        event.to = event.from.clone()
    }

    companion object {
        /**
         * Cycled by j % 7 while unpacking.
         */
        private val CHUNK_MASKS = intArrayOf(72, 46, 94, 122, 27, 93, 41)

        /**
         * Indexed by the low byte of an entry's first character to get that entry's decoding seed.
         */
        private val KEY_TABLE = intArrayOf(
            115, 192, 241, 62, 8, 65, 161, 71, 239, 98,
            120, 255, 158, 59, 129, 180, 22, 83, 27, 69,
            164, 52, 5, 228, 166, 26, 218, 249, 67, 73,
            162, 20, 209, 55, 86, 105, 44, 132, 119, 72,
            50, 114, 14, 210, 230, 85, 18, 49, 34, 0,
            112, 42, 58, 144, 140, 117, 206, 197, 111, 33,
            7, 13, 165, 24, 195, 221, 215, 109, 154, 138,
            107, 54, 152, 183, 253, 2, 31, 184, 234, 169,
            16, 229, 93, 173, 148, 90, 172, 51, 47, 74,
            224, 89, 222, 147, 78, 187, 245, 167, 95, 139,
            32, 177, 121, 176, 106, 126, 91, 194, 102, 246,
            191, 207, 92, 211, 175, 149, 81, 155, 188, 248,
            116, 46, 96, 3, 181, 179, 122, 252, 242, 76,
            213, 124, 146, 159, 247, 12, 136, 217, 80, 94,
            61, 143, 108, 235, 127, 60, 40, 238, 53, 214,
            68, 216, 163, 37, 28, 88, 231, 198, 225, 29,
            236, 142, 145, 118, 223, 232, 30, 128, 174, 160,
            193, 243, 45, 153, 100, 212, 185, 104, 38, 75,
            186, 189, 43, 134, 35, 233, 99, 103, 25, 6,
            113, 125, 171, 196, 77, 205, 56, 41, 203, 82,
            227, 170, 70, 123, 19, 182, 254, 15, 84, 199,
            63, 150, 226, 157, 137, 23, 250, 220, 131, 168,
            79, 151, 141, 9, 48, 135, 11, 130, 39, 133,
            190, 10, 208, 237, 36, 21, 219, 201, 57, 178,
            101, 244, 17, 156, 1, 251, 110, 240, 4, 202,
            87, 64, 204, 200, 97, 66
        )

        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        /**
         * Both calls fill one four-slot array; the second starts at the count returned by the
         * first.
         */
        init {
            val strings = arrayOfNulls<String>(4)
            val count = unpackStrings("", 17, 91, strings, 0)
            unpackStrings("", 9, 22, strings, count)
            encodedStrings = strings
            decodedStrings = arrayOfNulls(4)
        }

        // Splits a packed block of length-prefixed strings and removes its XOR layer
        private fun unpackStrings(packed: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
            var count = start
            var pos = 0
            var length = firstLength
            // The first chunk's length is firstLength; each later chunk's length is read from the
            // character just after the previous chunk.
            while (true) {
                val chars = packed.substring(pos, pos + length).toCharArray()
                var j = 0
                do {
                    chars[j] = (chars[j].code xor (key xor CHUNK_MASKS[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                out[count++] = String(chars).intern()
                pos += length
                if (pos >= packed.length) break
                length = packed[pos].code
                pos++
            }
            return count
        }

        private fun decryptString(id: Int, key: Int): String {
            // Maps the id to a slot, e.g. 25536 xor 25537 gives 1; the slot must fall below 4.
            val index = (id xor 0x63c1) and 0xFFFF
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                val seed = KEY_TABLE[chars[0].code and 0xFF]
                // The low byte of key, minus the seed, wrapped into 0..255, decodes even
                // positions; the second byte decodes odd ones.
                var evenKey = (key and 0xFF) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xFFFF) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        // Rotates the 8-bit key right by 3 and mixes in the decoded character, so
                        // each character depends on earlier ones of the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xFF
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xFF
                    }
                }
                // Cached, so each slot is decoded only once.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
