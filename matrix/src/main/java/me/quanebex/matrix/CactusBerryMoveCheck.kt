/*
 * Checks each move of a survival or adventure player for two cases: standing at a whole block
 * height on a cactus with no horizontal neighbour whose collision top matches that height, and
 * standing on a sweet berry bush with only air or bushes beneath. The cactus case flags and
 * damages the player when vertical velocity is negative. The bush case flags and sends the player
 * back to the move's start. Flag texts come from decodeString, which reads the arrays filled once
 * in the companion's init and caches each result.
 */
package me.quanebex.matrix

import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.event.player.PlayerMoveEvent

class CactusBerryMoveCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    init {
        checkType = CheckType.MOVE
    }

    public override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        // Player Variable
        val player = event.player
        // Player Information
        val ground: Boolean = PlayerUtil.isOnGround(player)
        // Disable With Gamemode
        val gameMode = player.gameMode
        // Creative, spectator and any other mode skip both checks.
        if(!(gameMode == GameMode.SURVIVAL || gameMode == GameMode.ADVENTURE)) return

        // Cactus part: only when standing still vertically on a full block height
        run cactus@{
            if(!ground) return@cactus
            // y % 1 == 0.0 keeps only whole block heights, so 65.0 passes and 65.5 does not; to.y
            // == from.y also rules out vertical movement.
            if(!(from.y % 1 == 0.0 && to.y % 1 == 0.0 && to.y == from.y)) return@cactus

            val cactus = to.block.getRelative(BlockFace.DOWN)
            val oldBlock = from.block.getRelative(BlockFace.DOWN)
            // A cactus under either the old or the new position is enough to continue.
            if(oldBlock.type != Material.CACTUS && cactus.type != Material.CACTUS) return@cactus

            var pass = false
            // The search stops at the first horizontal neighbour of the block under `to` whose
            // collision top equals to.y; any match leaves the cactus part without flagging.
            for ( modifier in PlayerEnvironment.HORIZONTAL_FACES) {
                val col = cactus.getRelative(modifier)
                val maxY = BlockBoxes.getMaxY(BlockBoxes.getBlockBoxes(col, BoxType.COLLISION))
                if (maxY == to.y) {
                    pass = true
                    break
                }
            }

            if (pass) return@cactus

            // Only a negative vertical velocity flags, with weight 10, followed by 2.0 damage.
            if (player.velocity.y < 0.0) {
                flag(decodeString(-23250, 21288), decodeString(-23251, 16334), 10)
                player.damage(2.0)
            }
        }

        // Sweet berry bushes only exist from 1.14 on
        if (ServerVersion.getMinorVersion() < 14) return
        // Only ground moves that do not go down reach the bush test.
        if (!ground) return
        if (to.y < from.y) return

        if (from.block.getRelative(BlockFace.DOWN).type == Material.SWEET_BERRY_BUSH) {
            var notCheck = false
            // Any block under the start that is neither air nor bush skips the flag; an empty list
            // from getBlocksUnder leaves notCheck false, so the move flags.
            for (under in BlockUtil.getBlocksUnder(from)) {
                if (under.type == Material.AIR) continue
                if (under.type != Material.SWEET_BERRY_BUSH) {
                    notCheck = true
                    break
                }
            }
            if (!notCheck) {
                flag(decodeString(-23252, 797), decodeString(-23249, -4117) + VectorFormat.formatLocation(from), 5)
                // Setting `to` to a copy of `from` puts the player back at the start position
                // without cancelling the event.
                event.to = event.from.clone()
            }
        }
    }

    companion object {
        // String decoder
        private val encodedStrings: Array<String?>
        /**
         * Holds decoded results in the same slots as encodedStrings; decodeString fills them on
         * first use.
         */
        private val decodedStrings: Array<String?> = arrayOfNulls(4)

        private val xorMask = intArrayOf(0x2B, 0x2C, 0x2D, 0x56, 0x2E, 0x29, 0x06)
        private val shiftTable = intArrayOf(
            0xF2, 0x98, 0xEA, 0xA8, 0xB7, 0x9E, 0x5E, 0xF9, 0x64, 0x05, 0x7D, 0x1B, 0x9D, 0x3D, 0x04, 0xB4, 0x07, 0xA7, 0x18, 0x97,
            0x80, 0x1A, 0xE3, 0x52, 0x5A, 0x50, 0xE9, 0xCF, 0x66, 0x4E, 0x65, 0xEE, 0x11, 0x7B, 0x27, 0x09, 0x32, 0xA4, 0x0E, 0xFC,
            0x08, 0xFF, 0x8B, 0x1D, 0xCE, 0x25, 0x94, 0xD4, 0x13, 0x34, 0xCA, 0x93, 0x2E, 0x53, 0x95, 0x6C, 0xB3, 0x75, 0xDE, 0xFD,
            0x23, 0x8D, 0xFE, 0xE7, 0xDA, 0x26, 0xCB, 0x9A, 0x48, 0xFA, 0x1F, 0x3F, 0xE8, 0x92, 0xB9, 0x0B, 0x03, 0x76, 0xD8, 0xA0,
            0xA6, 0xD3, 0xAA, 0x9F, 0x36, 0x6B, 0x10, 0xF6, 0x16, 0xFB, 0x69, 0x37, 0xC7, 0xBF, 0xC1, 0x4C, 0x02, 0x5D, 0x2B, 0x41,
            0x24, 0x7E, 0x7C, 0xD2, 0x43, 0xB1, 0x59, 0xDF, 0x4D, 0xF7, 0xE1, 0xD6, 0x6D, 0x58, 0x6A, 0x46, 0x3A, 0x0C, 0x17, 0x56,
            0x68, 0x88, 0xA3, 0x73, 0xB5, 0x31, 0x42, 0xBD, 0x70, 0xD9, 0xA1, 0x3C, 0x99, 0xBA, 0xEB, 0xDB, 0x4B, 0xDC, 0xC8, 0x61,
            0x82, 0x67, 0x7A, 0x39, 0x01, 0x96, 0xF8, 0x15, 0x12, 0xF4, 0xA5, 0x1E, 0x72, 0xC0, 0xD7, 0x49, 0xE6, 0x06, 0x4F, 0xED,
            0xAC, 0x45, 0x0A, 0x14, 0x5C, 0x77, 0xCD, 0xF3, 0x79, 0xEF, 0x54, 0x8C, 0xC9, 0xC5, 0x78, 0xE4, 0x44, 0x57, 0xE0, 0xE2,
            0x2A, 0x2F, 0x21, 0xEC, 0xC4, 0x30, 0xDD, 0xAF, 0xC2, 0x81, 0x74, 0x8E, 0x1C, 0xAD, 0x6F, 0xC3, 0xAB, 0xF1, 0x63, 0x3B,
            0xE5, 0xF0, 0x91, 0xD0, 0xBB, 0x22, 0xA9, 0x51, 0x62, 0xCC, 0x8A, 0x87, 0x0D, 0xB8, 0xBC, 0x3E, 0xB0, 0x55, 0x60, 0x6E,
            0x28, 0xAE, 0xD1, 0x86, 0xA2, 0x38, 0xB6, 0x33, 0x90, 0x47, 0x5B, 0x4A, 0xD5, 0x29, 0x40, 0x83, 0xB2, 0x85, 0x35, 0x0F,
            0x9B, 0x2D, 0x89, 0xC6, 0x84, 0x00, 0x71, 0x5F, 0x8F, 0xF5, 0x7F, 0x9C, 0x20, 0x2C, 0x19
        )

        /**
         * Each pass reads chunkLength chars after pos, XORs char j with key xor xorMask[j % 7],
         * and stores the result. The char that follows then gives the next chunk's length. When
         * the data runs out, the loop switches once to a second segment with key 49 and a first
         * length of 9.
         */
        init {
            // Unpacks two length-prefixed segments; every chunk is XOR-ed with the segment key and the mask
            val result = arrayOfNulls<String>(4)
            var count = 0
            var data = ""
            var dataLength = data.length
            var chunkLength = 10
            var pos = -1
            var key = 127
            var lastSegment = false
            while (true) {
                // Steps past the length char read after the previous chunk; starting at -1 makes
                // the first chunk begin at index 0.
                pos++
                if (data.isEmpty()) break
                val chars = data.substring(pos, pos + chunkLength).toCharArray()
                for (j in chars.indices) {
                    chars[j] = (chars[j].code xor (key xor xorMask[j % 7])).toChar()
                }
                result[count++] = String(chars).intern()
                pos += chunkLength
                if (pos < dataLength) {
                    chunkLength = data[pos].code
                    continue
                }
                // lastSegment allows exactly one switch, so the loop ends after the second
                // segment.
                if (lastSegment) break
                lastSegment = true
                data = ""
                dataLength = data.length
                chunkLength = 9
                pos = -1
                key = 49
            }
            encodedStrings = result
        }

        private fun decodeString(key: Int, seed: Int): String {
            // The key XOR 0xFFFFA52E, cut to 16 bits, gives the slot: -23250 is 0xFFFFA52E, giving
            // slot 0, and -23249 gives slot 1.
            val idx = (key xor 0xFFFFA52E.toInt()) and 0x0000FFFF
            if (decodedStrings[idx] == null) {
                // A missing entry returns "$" plus the key and is not cached, so every such call
                // repeats this path.
                if (encodedStrings[idx] == null) return "\$" + key
                val chars = encodedStrings[idx]!!.toCharArray()
                // The low byte of the first char picks a shiftTable entry, falling back to 0xBE
                // when the byte is past the table's end.
                val tableIndex = (chars[0].code and 0xFF).let { b ->
                    if (b < shiftTable.size) shiftTable[b] else 0xBE
                }
                val shiftBase = tableIndex
                // mutState starts from seed's low byte and rotState from its second byte, each
                // minus shiftBase and wrapped into 0..255.
                var mutState = (seed and 0xFF) - shiftBase
                if (mutState < 0) mutState += 0x100
                var rotState = ((seed and 0xFFFF) ushr 8) - shiftBase
                if (rotState < 0) rotState += 0x100
                var i = 0
                val len = chars.size
                // Even positions use mutState and odd positions use rotState. After each XOR, the
                // state is rotated by three bits within a byte and XORed with the new char, so
                // each output depends on all earlier chars of the same parity.
                while (i < len) {
                    val step = (i % 2 == 0)
                    if (step) {
                        chars[i] = (chars[i].code xor mutState).toChar()
                        val rotHigh = (mutState shl 5) or (mutState ushr 3)
                        val rotHighMasked = rotHigh and 0xFF
                        mutState = rotHighMasked xor chars[i].code
                        mutState = mutState and 0xFF
                    } else {
                        chars[i] = (chars[i].code xor rotState).toChar()
                        val rotHigh = (rotState shl 5) or (rotState ushr 3)
                        val rotHighMasked = rotHigh and 0xFF
                        rotState = rotHighMasked xor chars[i].code
                        rotState = rotState and 0xFF
                    }
                    i += 1
                }
                // The cache is keyed by slot only, so later calls with the same key return this
                // text whatever seed they pass.
                decodedStrings[idx] = String(chars).intern()
            }
            return decodedStrings[idx]!!
        }

    }
}
