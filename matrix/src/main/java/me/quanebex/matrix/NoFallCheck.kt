/*
 * Checks a player's fall and landing state each time that player deals damage, and reports through
 * flag, sometimes also cancelling the event. onMove records the last upward step taken on the
 * ground (fallDelta) and glide times, and onVelocity records when velocity was applied;
 * onDamageDealt reads these and resets fallDelta. checkFall and checkFallDistance compare the
 * current position with lastY from the previous check and with nearby blocks. The companion holds
 * tables that decrypt turns into config keys and flag texts, caching each result once built.
 */
package me.quanebex.matrix

import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerVelocityEvent
import org.bukkit.potion.PotionEffectType

class NoFallCheck(playerData: PlayerData) : AbstractCheck(playerData) {

    companion object {
        /**
         * Companion fields are shared by every instance; loadConfig overwrites them using the
         * defaults 5 and true.
         */
        private var checkSolidBlocks = false
        private var threshold = 0

        // Per-position mask applied while unpacking the string table
        private val UNPACK_MASK = intArrayOf(95, 112, 59, 20, 42, 3, 99)

        // Picks the key offset from the first char of an encrypted string
        private val KEY_TABLE = intArrayOf(
            30, 123, 132, 117, 78, 41, 237, 253, 255, 119,
            251, 180, 95, 233, 66, 16, 137, 32, 140, 71,
            61, 226, 62, 240, 88, 139, 214, 194, 106, 15,
            186, 195, 83, 17, 163, 149, 167, 231, 227, 198,
            47, 121, 199, 34, 141, 222, 70, 0, 209, 128,
            245, 145, 87, 104, 250, 234, 230, 91, 48, 130,
            122, 5, 114, 44, 185, 229, 75, 223, 92, 93,
            252, 39, 90, 232, 42, 165, 29, 36, 191, 239,
            79, 244, 54, 21, 107, 168, 72, 221, 246, 184,
            225, 228, 192, 154, 85, 18, 220, 236, 169, 43,
            58, 242, 46, 135, 179, 136, 254, 212, 120, 84,
            210, 81, 174, 129, 100, 77, 155, 64, 201, 11,
            108, 196, 57, 110, 203, 98, 9, 103, 208, 124,
            94, 20, 206, 248, 216, 80, 23, 82, 205, 63,
            118, 176, 188, 52, 190, 13, 238, 181, 156, 218,
            33, 37, 162, 207, 59, 134, 243, 213, 173, 144,
            217, 150, 204, 241, 99, 6, 193, 127, 235, 10,
            147, 151, 74, 187, 14, 166, 8, 153, 115, 31,
            247, 219, 27, 177, 249, 146, 197, 178, 138, 56,
            170, 2, 158, 157, 160, 53, 142, 189, 22, 89,
            183, 40, 175, 28, 26, 143, 49, 24, 224, 45,
            200, 152, 171, 105, 12, 65, 101, 4, 35, 7,
            60, 68, 161, 67, 172, 159, 111, 38, 96, 215,
            125, 126, 116, 109, 86, 113, 50, 25, 76, 3,
            69, 148, 133, 182, 202, 102, 51, 19, 211, 55,
            112, 97, 1, 164, 73, 131
        )

        /**
         * Filled in init by unpack and read by decrypt through the slot that decrypt computes from
         * an id.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Cache of decoded text, one slot per packed entry; a slot is filled on its first
         * successful decrypt and reused after that.
         */
        private val decryptedStrings = arrayOfNulls<String>(9)

        init {
            val strings = arrayOfNulls<String>(9)
            // The second unpack begins writing at the count returned by the first, so its entries
            // follow the first batch.
            val count = unpack("", '5'.code, 65, strings, 0)
            unpack("", '\u0012'.code, 23, strings, count)
            encryptedStrings = strings
        }

        // Splits a packed string into length-prefixed chunks and unmasks each one
        private fun unpack(packed: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
            // Format: the first chunk is firstLength chars long, and each later chunk is preceded
            // by one char whose code is its length. For example, with firstLength 3, chars 0 to 2
            // form a chunk and the code of char 3 gives the next length. The function returns the
            // next free slot in out.
            var index = start
            var position = 0
            var length = firstLength
            while (true) {
                // Empty input returns start without writing anything.
                if (packed.isEmpty()) return index
                val chars = packed.substring(position, position + length).toCharArray()
                for (j in chars.indices) {
                    // The mask index restarts at 0 for each chunk, so the mask repeats every seven
                    // chars within a chunk.
                    chars[j] = (chars[j].code xor (key xor UNPACK_MASK[j % 7])).toChar()
                }
                out[index++] = String(chars).intern()
                position += length
                if (position >= packed.length) {
                    return index
                }
                // The length prefix is read and then skipped, so position lands on the first char
                // of the next chunk.
                length = packed[position].code
                position++
            }
        }

        private fun decrypt(id: Int, key: Int): String {
            // The id is mapped to a slot. For example, 25832 is 0x64E8, and 0x64E8 xor 0x64EB
            // gives slot 3. The ids used below map to slots 0 to 8.
            val index = (id xor 0x64eb) and 0xffff
            if (decryptedStrings[index] == null) {
                // An empty slot returns "$" plus the id and caches nothing, so a later call tries
                // again.
                val chars = encryptedStrings[index]?.toCharArray() ?: return "\$" + id
                val offset = KEY_TABLE[chars[0].code and 0xff]
                // The even-position key comes from the low byte of key and the odd-position key
                // from the second byte, each minus the offset and wrapped into 0..255. For
                // example, 7408 is 0x1CF0, giving 240 and 28; with an offset of 30 these become
                // 210 and 254.
                var evenKey = (key and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        // The key is rotated right by 3 within 8 bits and then xored with the char
                        // just decoded, so each key depends on the earlier output at the same
                        // parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }

    /* Check specific fields */
    override fun loadConfig() {
        // Both config key names are decrypted, and the second argument is the default used when
        // the key is absent.
        threshold = config!!.getInt(decrypt(25832, 7408), 5)
        checkSolidBlocks = config!!.getBoolean(decrypt(25838, 16715), true)
    }

    /**
     * Holds the last positive y step; it is cleared at the end of onDamageDealt, except on that
     * method's early returns.
     */
    private var fallDelta = 0.0
    /**
     * Y of the last checkFall outside a cobweb; checkFallDistance compares the current y against
     * it.
     */
    private var lastY = 0.0

    init {
        checkType = CheckType.KILLAURA
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val p = event.player
        p.velocity
        // Only upward steps made on the ground more than 2000 ms after the last velocity event are
        // stored; other moves leave the value unchanged.
        if (PlayerUtil.isOnGround(p) && to.y - from.y > 0 && System.currentTimeMillis() - lastVelocityTime > 2000) {
            fallDelta = to.y - from.y
        }

        //1.9=======================================
        if (ServerVersion.getMinorVersion() >= 9) {
            if (p.isGliding) {
                // Gives onDamageDealt a 1000 ms grace period after gliding.
                lastGlideTime = TimeUtil.now()
            }
        }
    }

    private var lastVelocityTime: Long = 0

    override fun onVelocity(e: PlayerVelocityEvent) {
        lastVelocityTime = System.currentTimeMillis()
    }

    private var lastGlideTime: Long = 0

    override fun onDamageDealt(e: EntityDamageByEntityEvent) {
        // The cast requires the damager to be a Player.
        val p = e.damager as Player

        //Bypass flying
        if (p.gameMode != GameMode.SURVIVAL && p.gameMode != GameMode.ADVENTURE) return

        if (ServerVersion.getMinorVersion() >= 9) {
            if (p.isGliding) return
            if (TimeUtil.now() - lastGlideTime <= 1000) return
        }

        //1.13=======================================
        if (ServerVersion.getMinorVersion() >= 13) {
            if (p.isSwimming) return
        }
        // checkFall runs only when the player has a positive fall distance and every nested
        // exemption fails.
        if (p.fallDistance > 0) {
            if (!p.isFlying) {
                if (!p.isInsideVehicle) {
                    if (!p.hasPotionEffect(PotionEffectType.BLINDNESS)) {
                        if (!PlayerEnvironment.isInLiquid(p.location)) {
                            if (!PlayerEnvironment.isClimbableOrOpenDoor(p.location, false)) {
                                if (!MoveUtil.isNearLiquid(p.location)) {
                                    //Damaging
                                    checkFall(e, p)
                                }
                            }
                        }
                    }
                }
            }
        }
        fallDelta = 0.0
    }

    private fun checkFall(e: EntityDamageEvent, p: Player) {
        val loc = p.location
        val block = loc.block
        if (!MaterialTypes.isCobweb(block.type)) {
            checkFallDistance(e, p, loc)
            lastY = loc.y
        }
    }

    private fun checkFallDistance(e: EntityDamageEvent, p: Player, loc: Location) {
        run {
            // This fires when y equals the previous hit and sits less than 0.011 above the block's
            // integer floor, e.g. y 64.005 over block y 64 gives 0.005.
            if (loc.y == lastY) {
                if (checkSolidBlocks) {
                    if (loc.y - loc.block.y < 0.011) {
                        flag(
                            decrypt(25827, 14953),
                            decrypt(25835, 18178) + playerData.playerName + decrypt(25834, 29265) + (loc.y - loc.block.y) + "",
                            threshold
                        )
                        e.isCancelled = true
                    }
                }
            }
        }
        run {
            // Y%1 is 0 only for a whole-number y, meaning the feet are exactly on a block boundary
            // while that block is air and the one below is solid.
            if (loc.y % 1 == 0.0) {
                //loc is on block: y % 1 = 0
                if (MaterialTypes.isAir(loc.block.type)) {
                    if (checkSolidBlocks) {
                        if (loc.block.getRelative(BlockFace.DOWN).type.isSolid) {
                            flag(decrypt(25836, -19900), decrypt(25837, 28876), threshold)
                            e.isCancelled = true
                        }
                    }
                }
            }
        }
        // Only steps strictly between 0 and 0.41 go on; for example, 0.2 passes and 0.42 returns.
        if (fallDelta <= 0) return
        if (fallDelta >= 0.41) return
        if (BlockUtil.isAboveLiquid(p)) return
        if (!BlockUtil.isOnSolidGround(p)) return
        // Gliding, a soft landing or nearby honey each exempt the player from the final flag.
        var bypass = false
        //bypass special fall
        if (ServerVersion.getMinorVersion() >= 9) {
            if (p.isGliding) bypass = true
        }
        if (BlockUtil.hasSoftLanding(p)) {
            bypass = true
        }
        if (ServerVersion.getMinorVersion() >= 15) {
            if (PlayerEnvironment.isMaterialNear(loc, Material.HONEY_BLOCK)) {
                bypass = true
            }
        }


        //check fall distance
        if (!bypass) {
            run { flag(decrypt(25833, 15259), decrypt(25839, 31188) + fallDelta + "", threshold) }
        }
    }
}
