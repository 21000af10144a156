/*
 * Detects illegal elytra flight by keeping per-player glide state across packets and movement
 * events. onPacketReceiving counts START_FALL_FLYING actions that arrive close together. For
 * clients at 1.17 or above it also banks block-place packets into a cooldown, which later swallows
 * up to five flags. onMove runs each gliding move through several tests built on an energy value,
 * half the squared move distance, compared with the previous move. It then reverts the move or
 * stops gliding, depending on violation level and config. Config values live in the companion
 * object, so every instance shares them, and every message and key string is produced by
 * decryptString from the table the companion init fills.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.wrappers.EnumWrappers
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.entity.Entity
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType

/**
 * One instance is built per PlayerData, and the counters below persist between that player's
 * moves.
 */
class GlideCheck(playerData: PlayerData?) : Check(playerData) {
    /**
     * Time of the last gliding move with a firework nearby. Later tests exempt 500 ms or 1000 ms
     * after it, and setback on a high ratio needs 4000 ms since it.
     */
    private var lastBoostTime: Long = 0
    /**
     * Time of the last move seen riptiding; tests exempt 1000 ms or 9000 ms after it.
     */
    private var lastRiptideTime: Long = 0
    /**
     * Bank of suppressed flags, from 0 to 5, filled by block-place packets and drained by
     * consumeCooldown.
     */
    private var cooldown = 0
    /**
     * Consecutive gliding moves, set to 0 on any non-gliding move. The first test in onMove reads
     * it before the increment, so a 0 there means the previous move was not gliding.
     */
    private var badMoveCount = 0
    /**
     * Start of a 500 ms freeze after a move over 3.2 blocks; -1 when no freeze is running.
     */
    private var lastMoveCheckTime: Long = -1
    private var glideStartTime: Long = 0
    /**
     * Energy of the previous gliding move, used as the baseline for energyDiff.
     */
    private var lastEnergy = 0.0
    /**
     * Consecutive qualifying water moves; reset when a gliding move fails the water conditions.
     */
    private var hoverCount = 0
    /**
     * Run of START_FALL_FLYING actions under 75 ms apart; each slower one lowers it by one, never
     * below 0.
     */
    private var fallFlyingCount = 0
    /**
     * Gliding moves with no vertical change in open air, summed over the whole glide. It is reset
     * only when gliding stops or the client is unsupported, not by a move that changes height.
     */
    private var stuckCount = 0

    init {
        setCheckType(CheckType.ELYTRA)
    }

    override fun loadConfig() {
        // Keys come from decryptString, and the defaults are 5, 20 and true. These write companion
        // fields, so the most recent load applies to every instance.
        flagThreshold = checkConfig.getInt(decryptString(16576, -4629), 5)
        maxViolations = checkConfig.getInt(decryptString(16590, 2660), 20)
        cancelOnFlag = checkConfig.getBoolean(decryptString(16579, 10429), true)
    }

    override fun onPacketReceiving(packetType: PacketType, packetContainer: PacketContainer): Boolean {
        if (packetType === PacketType.Play.Client.ENTITY_ACTION) {
            val action = PacketUtil.readFirst(packetContainer.playerActions)
            if (action === EnumWrappers.PlayerAction.START_FALL_FLYING) {
                val now = TimeUtil.now()
                // Gap since the previous START_FALL_FLYING. On the very first one glideStartTime
                // is 0, so the gap is large and only lowers the count.
                val delta = now - glideStartTime
                if (delta < 75) {
                    fallFlyingCount++
                    if (fallFlyingCount >= 5) {
                        // Example: actions arriving 50 ms apart raise the count each time; the
                        // fifth and every later fast one flag with weight 3.
                        flag(decryptString(16581, 12821), decryptString(16605, 5344) + (System.currentTimeMillis() - glideStartTime) + decryptString(16580, 26466) + fallFlyingCount + "", 3)
                    }
                } else {
                    fallFlyingCount = Math.max(0, fallFlyingCount - 1)
                }
                glideStartTime = System.currentTimeMillis()
            }
        }

        if (packetType === PacketType.Play.Client.BLOCK_PLACE) {
            // Only clients at 1.17 or above bank cooldown. Each place adds one, capped at 5, so at
            // most five later flags are swallowed.
            if (ClientVersionUtil.getVersion(player).ordinal >= ServerVersion.V1_17_X.ordinal) {
                cooldown++
                if (cooldown > 5) {
                    cooldown = 5
                }
            }
        }
        // Returns false for every packet type.
        return false
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        // Below 15 TPS the whole method is skipped, so no counter, energy value or freeze time
        // changes on those moves.
        if (TpsUtil.getTps() < 15.0) {
            return
        }
        val isGliding = player.isGliding
        // Gliding started on the first tick with nothing below the player
        if (isGliding && playerData.getMovementTracker().isValid(to) && BlockUtil.isInAir(to) && !LocationChecks.isObstructed(
                to
            ) && to.block.getRelative(BlockFace.DOWN).type === Material.AIR && badMoveCount == 0
        ) {
            // Fires only on the first gliding move after a non-gliding one, because badMoveCount
            // is still 0; the move is reverted at once and flagged with weight 1.
            event.setTo(from)
            flag(decryptString(16624, 23426), decryptString(16636, 31846) + StringFormat.formatVector(to.toVector().subtract(from.toVector())), 1)
        }
        val now = TimeUtil.now()

        var isRiptiding = false
        // isRiptiding is only queried when the minor version is 13 or above; below that it stays
        // false and lastRiptideTime never changes.
        if (ServerVersion2.getMinorVersion() >= 13) {
            isRiptiding = player.isRiptiding
            if (isRiptiding) {
                lastRiptideTime = now
            }
        }

        val yMovement = to.y - from.y
        // Example: three gliding moves after a walk give 1, 2 and 3; one non-gliding move drops it
        // back to 0.
        badMoveCount = if (!isGliding) 0 else badMoveCount + 1
        // flagged decides whether the violation handling at the end runs; shouldSetback
        // additionally allows a revert plus a glide stop.
        var flagged = false
        var shouldSetback = false
        // While a freeze is active every move is reverted. The first move after 500 ms ends the
        // freeze and is itself skipped, so no test sees it.
        if (lastMoveCheckTime > 0) {
            if (TimeUtil.now() - lastMoveCheckTime <= 500L) {
                event.setTo(from)
                return
            }
            lastMoveCheckTime = -1
            return
        }

        if (!isGliding || ClientVersionUtil.isUnsupported(player)) {
            stuckCount = 0
        }
        // All movement tests need gliding without riptide; a riptiding glide skips them and leaves
        // lastEnergy unchanged.
        if (isGliding && !isRiptiding) {
            // Any firework entity near the start point counts as a boost.
            val hasNearbyFireworks = this.hasNearbyFirework(player, from)
            if (hasNearbyFireworks) {
                lastBoostTime = now
            }
            val dist = to.distance(from)
            // Example: a 1.0 block move gives 0.5. If the previous move was 0.3 blocks (0.045),
            // energyDiff is 0.455.
            val currentEnergy = 0.5 * Math.pow(dist, 2.0)
            val energyDiff = currentEnergy - lastEnergy

            // Speed gained right after starting to glide
            if (badMoveCount < 5) {
                // Inside this branch badMoveCount is at least 1, so this covers moves 1 to 4
                // without fireworks. Both cases need over 0.4 blocks horizontal: the first move
                // may gain up to 0.5 energy, later moves only 0.2. Either flag weighs 5 and asks
                // for setback.
                if (!hasNearbyFireworks) {
                    val horiDist = BlockBoxes.horizontalDistance(from, to)
                    if (badMoveCount > 1) {
                        if (horiDist > 0.4 && energyDiff > 0.2) {
                            flag(decryptString(16578, -28950), decryptString(16602, 28616) + DoubleFormat.format(horiDist) + decryptString(16634, 25230) + DoubleFormat.format(energyDiff) + decryptString(16637, -8608) + badMoveCount, 5)
                            flagged = true
                            shouldSetback = true
                        }
                    } else if (badMoveCount == 1 && horiDist > 0.4 && energyDiff > 0.5) {
                        flag(decryptString(16626, 3204), decryptString(16586, -31164) + DoubleFormat.format(horiDist) + decryptString(16582, 13553) + DoubleFormat.format(energyDiff) + decryptString(16598, -2199), 5)
                        flagged = true
                        shouldSetback = true
                    }
                }
            }

            // Energy gained while gliding through water
            if (badMoveCount > 5 && dist > 0.5 && (BlockUtil.isInWater(player) || to.block.isLiquid && from.block.isLiquid)
                && !hasNearbyFireworks && now - lastBoostTime > 500L
                && now - playerData.getVelocityTracker().getLastVelocityTime() >= 1000L
                && now - lastRiptideTime > 9000L && energyDiff >= 0.0
            ) {
                // Dolphins Grace is only checked at 1.13 or above. With it active, the move
                // neither counts toward nor resets hoverCount.
                var hasDolphinsGrace = false
                if (ServerVersion2.getMinorVersion() >= 13 && player.hasPotionEffect(PotionEffectType.DOLPHINS_GRACE)) {
                    hasDolphinsGrace = true
                }
                if (!hasDolphinsGrace) {
                    hoverCount++
                    if ((hoverCount > 2 || energyDiff > 0.6) && consumeCooldown()) {
                        flag(decryptString(16632, 30887), decryptString(16604, 149) + DoubleFormat.format(currentEnergy) + decryptString(16589, -26087) + DoubleFormat.format(energyDiff) + decryptString(16603, 10425), 2)
                        flagged = true
                    }
                }
            } else {
                // Any gliding move that fails a water condition restarts the run.
                hoverCount = 0
            }

            if (badMoveCount > 5 && !hasNearbyFireworks) {
                // True whenever no server velocity was applied in the last 1500 ms.
                val hovering = now - playerData.getVelocityTracker().getLastVelocityTime() >= 1500L
                if (hovering && now - lastRiptideTime > 1000L) {
                    val movement = BlockBoxes.horizontalDistance(from, to)

                    // Rising almost straight up without looking up
                    if (movement < 0.02 && yMovement > 0.43 && from.pitch > -80.0f && consumeCooldown()) {
                        flag(decryptString(16599, 11266), decryptString(16587, -16845) + StringFormat.formatVector(to.toVector().subtract(from.toVector())) + decryptString(16633, 10662) + yMovement + "", 2)
                        flagged = true
                    }
                    // This flag neither sets flagged nor calls consumeCooldown, so it adds a
                    // violation but never triggers the revert or glide stop below.
                    if (yMovement == 0.0 && player.velocity.y < -1.0 && BlockBoxes.horizontalDistance(from, to) > 0.2 && MaterialUtil.isAir(from.block.type)) {
                        flag(decryptString(16585, -4853), decryptString(16639, 30490) + StringFormat.formatVector(to.toVector().subtract(from.toVector())) + decryptString(16591, 25586) + DoubleFormat.format(yMovement) + "", 2)
                    }
                }
            }

            // Firework boost moving too far in one tick
            if (hasNearbyFireworks) {
                val boostDist = BlockBoxes.horizontalDistance(from, to)
                // More than 2 blocks horizontal with a firework nearby flags with weight 3; more
                // than 3 blocks also asks for setback.
                if (boostDist > 2.0 && consumeCooldown()) {
                    flag(decryptString(16601, 11855), decryptString(16597, -22648) + DoubleFormat.format(boostDist), 3)
                    flagged = true
                    if (boostDist > 3.0) {
                        shouldSetback = true
                    }
                }
            }

            // No vertical movement while gliding in the open
            if (!ClientVersionUtil.isUnsupported(player) && yMovement == 0.0 && BlockUtil.isInAir(from) && BlockUtil.isInOpenSpace(from)
                && !BlockUtil.isNear(from, MaterialUtil.getIgnoredMaterials())
            ) {
                // Counts only moves with exactly zero vertical change. The third such move and
                // later ones flag with weight 4, unless a sweet berry bush is near on 1.14 or
                // above.
                stuckCount++
                if (stuckCount > 2) {
                    var ignore = false
                    if (ServerVersion2.getMinorVersion() >= 14 && BlockUtil.isNear(from, Material.SWEET_BERRY_BUSH)) {
                        ignore = true
                    }
                    if (!ignore && consumeCooldown()) {
                        flag(decryptString(16635, 6249), decryptString(16596, 21059) + stuckCount, 4)
                        flagged = true
                    }
                }
            }

            // Energy gained without boost, riptide or velocity
            if (energyDiff >= 0.0 && now - lastRiptideTime > 9000L && !hasNearbyFireworks && now - lastBoostTime > 1000L
                && now - playerData.getVelocityTracker().getLastVelocityTime() >= 1000L && !BlockUtil.isExempt(player)
            ) {
                // A move over 3.2 blocks here also starts the 500 ms freeze handled near the top
                // of the method.
                val thisMove = BlockBoxes.horizontalDistance(from, to)
                if (thisMove > 3.2 && consumeCooldown()) {
                    flag(decryptString(16638, -9426), decryptString(16588, -24819) + DoubleFormat.format(thisMove) + decryptString(16600, 24612) + badMoveCount + decryptString(16584, -18533) + DoubleFormat.format(yMovement) + "", 2)
                    flagged = true
                    shouldSetback = true
                    lastMoveCheckTime = TimeUtil.now()
                }
                if (yMovement < 0.0) {
                    // Energy gained per block of descent
                    val ratio = energyDiff / -yMovement
                    // A ratio of exactly 0 means no energy gain; it flags unless the descent is
                    // within 0.001 of 0.072.
                    if ((ratio > 0.13 || ratio == 0.0 && Math.abs(yMovement + 0.072) > 0.001) && badMoveCount > 5) {
                        var ignore = false
                        if (ServerVersion2.getMinorVersion() >= 14 && BlockUtil.isNear(from, Material.SWEET_BERRY_BUSH)) {
                            ignore = true
                        }
                        // A descent within 0.01 of 0.033 into a block that MaterialUtil treats as
                        // slowing is exempt.
                        if (!ignore && Math.abs(yMovement + 0.033) <= 0.01 && MaterialUtil.isSlowingBlock(to.block.type)) {
                            ignore = true
                        }
                        // On 1.15 or above, a nearby honey block exempts descents steeper than
                        // 0.09.
                        if (!ignore && ServerVersion2.getMinorVersion() >= 15 && yMovement < -0.09 && BlockUtil.isNear(from, Material.HONEY_BLOCK)) {
                            ignore = true
                        }
                        if (!ignore && consumeCooldown()) {
                            // Weight is 3 when the energy gained exceeds the descent (ratio above
                            // 1), otherwise 1. Only that larger case can ask for setback, and only
                            // 4000 ms after the last boost.
                            flag(decryptString(16594, -11734), decryptString(16607, -15826) + DoubleFormat.format(currentEnergy) + decryptString(16583, -16077) + DoubleFormat.format(energyDiff) + decryptString(16592, 31372) + DoubleFormat.format(yMovement) + decryptString(16595, 22810) + DoubleFormat.format(ratio), if (ratio > 1.0) 3 else 1)
                            flagged = true
                            if (ratio > 1.0 && TimeUtil.now() - lastBoostTime >= 4000L) {
                                shouldSetback = true
                            }
                        }
                    }
                } else if (badMoveCount >= 3 && !BlockUtil.isNearWall(from)
                    && (!BlockUtil.isInOpenSpace(from) || thisMove < 0.25 && yMovement > 0.421 || player.velocity.y < -1.0)
                    && !BlockUtil.isNear(from, MaterialUtil.getIgnoredMaterials()) && consumeCooldown()
                ) {
                    flag(decryptString(16606, 14314), decryptString(16577, -3341) + DoubleFormat.format(currentEnergy) + decryptString(16583, -16077) + DoubleFormat.format(energyDiff) + decryptString(16627, -10204) + DoubleFormat.format(yMovement) + decryptString(16593, -11261) + badMoveCount, 2)
                    flagged = true
                    shouldSetback = true
                }
            }

            // Updated on every gliding, non-riptide move, flagged or not; after a break in gliding
            // it keeps the last glide's value.
            lastEnergy = currentEnergy
        }

        if (!flagged) {
            return
        }
        // Read after this move's flags have been added.
        val currentVL = violationLevel
        // A threshold of -1 disables this revert; likewise, -1 for maxViolations disables the
        // glide stop.
        if (flagThreshold != -1 && currentVL >= flagThreshold) {
            event.setTo(from)
        }
        if (maxViolations != -1 && currentVL >= maxViolations) {
            player.isGliding = false
        }
        if (!shouldSetback) {
            return
        }
        if (!cancelOnFlag) {
            return
        }
        // Reached only when a test asked for setback and cancelOnFlag is on. The move is then
        // reverted and gliding stopped, whatever the violation level.
        if (flagThreshold != -1) {
            event.setTo(from)
            player.isGliding = false
        }
    }

    /**
     * Returns true when nothing is banked. Otherwise it spends one unit and returns false, so the
     * caller skips its flag. Example: a cooldown of 2 swallows the next two would-be flags.
     */
    private fun consumeCooldown(): Boolean {
        if (cooldown <= 0) {
            return true
        } else {
            --cooldown
            return false
        }
    }

    private fun hasNearbyFirework(player: Player, location: Location): Boolean {
        val world = player.world
        // The box reaches 4 blocks each way horizontally and 5 vertically around the location.
        // Only the entity type is checked, not who launched the firework.
        val stream = world.getNearbyEntities(location, 4.0, 5.0, 4.0).stream().filter { entity: Entity -> entity.type === EntityType.FIREWORK }
        val count = stream.count()
        return count > 0
    }

    companion object {
        /**
         * Shared by all instances and set by loadConfig.
         */
        private var flagThreshold = 0
        private var maxViolations = 0
        private var cancelOnFlag = false
        private var stringTable: Array<String?>? = null
        private val encryptedStrings2: Array<String?>
        /**
         * One slot per decoded string, filled lazily by decryptString.
         */
        private val decryptCache = arrayOfNulls<String>(43)
        /**
         * Seven-entry cycle mixed with the per-call key in unpackStrings.
         */
        private val xorKeys = intArrayOf(96, 117, 73, 34, 95, 80, 30)
        /**
         * Indexed by the low byte of a string's first char; gives the seed subtracted from both
         * key bytes.
         */
        private val charTable = intArrayOf(
            83,
            28,
            213,
            152,
            253,
            29,
            90,
            36,
            201,
            47,
            183,
            64,
            12,
            221,
            252,
            245,
            103,
            199,
            77,
            43,
            66,
            85,
            122,
            136,
            80,
            110,
            150,
            113,
            54,
            141,
            134,
            46,
            61,
            117,
            168,
            76,
            195,
            220,
            102,
            234,
            177,
            250,
            9,
            182,
            2,
            125,
            96,
            192,
            86,
            203,
            58,
            88,
            147,
            238,
            3,
            208,
            100,
            97,
            148,
            14,
            114,
            129,
            15,
            78,
            98,
            44,
            93,
            106,
            140,
            207,
            7,
            248,
            163,
            158,
            116,
            175,
            160,
            244,
            215,
            212,
            10,
            70,
            205,
            246,
            33,
            123,
            162,
            189,
            6,
            166,
            144,
            254,
            225,
            240,
            174,
            218,
            31,
            165,
            224,
            73,
            32,
            167,
            26,
            37,
            41,
            198,
            241,
            19,
            82,
            52,
            170,
            232,
            108,
            154,
            217,
            111,
            48,
            196,
            133,
            187,
            229,
            223,
            145,
            249,
            16,
            22,
            161,
            72,
            75,
            155,
            153,
            146,
            40,
            0,
            180,
            131,
            193,
            210,
            181,
            4,
            109,
            209,
            92,
            24,
            112,
            156,
            179,
            13,
            51,
            87,
            120,
            18,
            17,
            190,
            219,
            230,
            39,
            124,
            151,
            119,
            226,
            233,
            191,
            23,
            171,
            53,
            68,
            107,
            115,
            231,
            202,
            138,
            25,
            56,
            49,
            214,
            5,
            63,
            197,
            8,
            236,
            50,
            135,
            126,
            21,
            143,
            59,
            67,
            222,
            71,
            30,
            227,
            74,
            34,
            42,
            1,
            79,
            128,
            104,
            172,
            184,
            95,
            186,
            204,
            118,
            69,
            45,
            200,
            62,
            139,
            255,
            173,
            188,
            243,
            38,
            105,
            142,
            239,
            216,
            157,
            60,
            178,
            55,
            185,
            94,
            81,
            99,
            206,
            237,
            211,
            137,
            169,
            84,
            164,
            35,
            235,
            27,
            57,
            194,
            89,
            127,
            159,
            247,
            242,
            121,
            91,
            132,
            65,
            251,
            228,
            149,
            101,
            20,
            11,
            176,
            130
        )

        init {
            // Both unpack passes write into this 43-slot array. The second pass starts where the
            // first stopped, using the count it returned.
            val strings = arrayOfNulls<String>(43)
            setStringTable(arrayOfNulls(3))
            val count = unpackStrings("", 24, 107, strings, 0)
            unpackStrings("", 9, 13, strings, count)
            encryptedStrings2 = strings
        }

        @JvmStatic
        fun setStringTable(stringTable: Array<String?>?) {
            Companion.stringTable = stringTable
        }

        @JvmStatic
        fun getStringTable(): Array<String?>? {
            return stringTable
        }

        // Splits a packed string into length-prefixed chunks and XOR-decodes each one into out
        private fun unpackStrings(packed: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
            var count = start
            var length = firstLength
            // pos starts at -1 so the first loop lands on 0. The first chunk has no prefix and
            // uses firstLength; each later chunk is preceded by one char whose code is its length.
            var pos = -1
            while (true) {
                pos++
                val chars = packed.substring(pos, pos + length).toCharArray()
                for (index in chars.indices) {
                    // Each char is XORed with the key mixed with xorKeys by position, so char 7
                    // reuses the mask of char 0.
                    chars[index] = (chars[index].code xor (key xor xorKeys[index % 7])).toChar()
                }
                out[count++] = String(chars).intern()
                pos += length
                // Stops once a chunk ends at or past the end of packed. The returned count is the
                // next free slot.
                if (pos >= packed.length) {
                    return count
                }
                length = packed[pos].code
            }
        }

        // Decodes and caches the string at the slot derived from index
        private fun decryptString(index: Int, key: Int): String {
            // Example: index 16576 is 0x40C0, and 0x40C0 xor 0x40DA is 0x1A, which is slot 26. The
            // mask keeps the slot non-negative.
            val slot = (index xor 0x40da) and 0xffff
            if (decryptCache[slot] == null) {
                val chars = encryptedStrings2[slot]!!.toCharArray()
                // The seed is taken from the still-encoded first char, before the loop overwrites
                // it.
                val seed = charTable[chars[0].code and 255]
                // Low byte of key minus seed, wrapped into 0 to 255. For a key of -4629, the low
                // byte is 235 in two's complement.
                var evenKey = (key and 255) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                // Bits 8 to 15 of the key, also minus seed and wrapped; for -4629 this byte is
                // 237.
                var oddKey = (key and 65535 ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (pos in chars.indices) {
                    val c = chars[pos]
                    // Even and odd positions use separate running keys.
                    if (pos % 2 == 0) {
                        chars[pos] = (c.code xor evenKey).toChar()
                        // The key becomes its 8-bit rotation right by three, XORed with the
                        // decoded char and masked to a byte. Each char therefore depends on every
                        // decoded char before it at the same parity.
                        evenKey = evenKey ushr 3 or (evenKey shl 5) xor chars[pos].code and 255
                    } else {
                        chars[pos] = (c.code xor oddKey).toChar()
                        oddKey = oddKey ushr 3 or (oddKey shl 5) xor chars[pos].code and 255
                    }
                }
                // Cached per slot, so any key passed on later calls for the same index is ignored.
                decryptCache[slot] = String(chars).intern()
            }
            return decryptCache[slot]!!
        }
    }
}
