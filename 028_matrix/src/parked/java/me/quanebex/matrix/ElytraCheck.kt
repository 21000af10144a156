/*
 * Flags implausible elytra gliding for one player and reacts by cancelling the move or stopping
 * the glide. Client packets feed two counters: quick repeated START_FALL_FLYING actions raise a
 * violation, and block-place packets from 1.17+ clients fill a small credit that checkCooldown
 * spends to suppress later flags. On each move while gliding without a riptide, kinetic energy
 * 0.5·speed² is compared with the previous move's value alongside horizontal distance and vertical
 * change, and several independent tests may call handleViolation and mark the move as flagged or
 * needing a setback. Afterwards the thresholds read by loadConfig decide whether the move is sent
 * back to from and whether gliding is switched off.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.wrappers.EnumWrappers
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow

class ElytraCheck(playerData: PlayerData) : Check(playerData) {
    companion object {
        /**
         * Shared by every instance; -1 disables it, otherwise a flagged move is cancelled once
         * violationLevel reaches it.
         */
        private var flagMinVl = 0
        /**
         * Shared by every instance; -1 disables it, otherwise gliding is turned off once
         * violationLevel reaches it.
         */
        private var flagMaxVl = 0
        /**
         * Consulted only for moves marked as needing a setback, and then only while flagMinVl is
         * not -1.
         */
        private var setbackEnabled = false
        /**
         * Set to true by the companion init, so isActive reports false until setBypassed(false) is
         * called.
         */
        private var bypassed = false
        /**
         * Filled once by the companion init; decryptString reads entries from here by index.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Lazy cache parallel to encryptedStrings; a slot stays null until decryptString first
         * resolves it.
         */
        private val decryptedStrings: Array<String?>

        /**
         * Runs once when the companion loads; reads length-prefixed chunks from two passes, each
         * with its own key, into a 43-slot pool, then allocates the empty cache.
         */
        init {
            setBypassed(true)

            // 解出加密字符串池，两段数据依次读取
            val pool = arrayOfNulls<String>(43)
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = '\t'.code
            var pos = -1
            var key = 45
            var secondPart = false
            while (true) {
                // pos starts at -1 and is advanced past the length character before slicing, so
                // the first chunk begins at index 0 and each later chunk begins right after its
                // length character.
                pos++
                pool[count++] = xorChunk(data.substring(pos, pos + chunkLength), key)
                pos += chunkLength
                if (pos < length) {
                    chunkLength = data[pos].code
                    continue
                }
                // The second pass runs once; when its data is used up the loop ends.
                if (secondPart) {
                    break
                }
                secondPart = true
                data = ""
                length = data.length
                chunkLength = '\n'.code
                pos = -1
                key = 75
            }
            encryptedStrings = pool
            decryptedStrings = arrayOfNulls(43)
        }

        @JvmStatic
        fun setBypassed(k: Boolean) {
            bypassed = k
        }

        @JvmStatic
        fun isBypassed(): Boolean {
            return bypassed
        }

        @JvmStatic
        fun isActive(): Boolean {
            return !isBypassed()
        }

        /**
         * Each character is XORed with key XOR a mask chosen by its position modulo 7, so the mask
         * pattern repeats every seven characters; the result is interned.
         */
        private fun xorChunk(part: String, key: Int): String {
            val chars = part.toCharArray()
            var i = 0
            do {
                val mask = when (i % 7) {
                    0 -> 83
                    1 -> 16
                    2 -> 42
                    3 -> 8
                    4 -> 85
                    5 -> 79
                    else -> 74
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
                i++
            } while (i < chars.size)
            return String(chars).intern()
        }

        /**
         * Maps id to a slot by XOR with 0x1e7 masked to 16 bits, for example 462 xor 487 = 41, and
         * returns the cached string if that slot is already filled, so seed matters only on the
         * first call per slot.
         */
        private fun decryptString(id: Int, seed: Int): String {
            val index = (id xor 0x1e7) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The first character's low byte selects a base from a fixed 256-entry table; the
                // base is subtracted from both seed bytes below.
                val base = when (chars[0].code and 0xff) {
                    0 -> 233; 1 -> 92; 2 -> 1; 3 -> 100; 4 -> 165; 5 -> 4; 6 -> 199; 7 -> 18
                    8 -> 185; 9 -> 26; 10 -> 206; 11 -> 149; 12 -> 167; 13 -> 22; 14 -> 201; 15 -> 232
                    16 -> 155; 17 -> 141; 18 -> 234; 19 -> 47; 20 -> 15; 21 -> 3; 22 -> 150; 23 -> 59
                    24 -> 169; 25 -> 75; 26 -> 183; 27 -> 67; 28 -> 12; 29 -> 62; 30 -> 157; 31 -> 205
                    32 -> 158; 33 -> 132; 34 -> 25; 35 -> 179; 36 -> 38; 37 -> 121; 38 -> 229; 39 -> 203
                    40 -> 69; 41 -> 76; 42 -> 156; 43 -> 209; 44 -> 118; 45 -> 36; 46 -> 144; 47 -> 172
                    48 -> 113; 49 -> 99; 50 -> 79; 51 -> 7; 52 -> 73; 53 -> 163; 54 -> 41; 55 -> 245
                    56 -> 120; 57 -> 218; 58 -> 37; 59 -> 240; 60 -> 53; 61 -> 250; 62 -> 11; 63 -> 138
                    64 -> 237; 65 -> 139; 66 -> 29; 67 -> 152; 68 -> 35; 69 -> 177; 70 -> 154; 71 -> 98
                    72 -> 105; 73 -> 146; 74 -> 131; 75 -> 31; 76 -> 162; 77 -> 253; 78 -> 2; 79 -> 81
                    80 -> 143; 81 -> 200; 82 -> 207; 83 -> 13; 84 -> 0; 85 -> 57; 86 -> 88; 87 -> 214
                    88 -> 208; 89 -> 227; 90 -> 231; 91 -> 23; 92 -> 130; 93 -> 110; 94 -> 95; 95 -> 178
                    96 -> 255; 97 -> 127; 98 -> 184; 99 -> 42; 100 -> 48; 101 -> 71; 102 -> 86; 103 -> 166
                    104 -> 213; 105 -> 32; 106 -> 249; 107 -> 87; 108 -> 182; 109 -> 202; 110 -> 186; 111 -> 248
                    112 -> 180; 113 -> 142; 114 -> 8; 115 -> 236; 116 -> 122; 117 -> 74; 118 -> 109; 119 -> 192
                    120 -> 244; 121 -> 136; 122 -> 181; 123 -> 211; 124 -> 235; 125 -> 103; 126 -> 33; 127 -> 252
                    128 -> 102; 129 -> 43; 130 -> 77; 131 -> 89; 132 -> 112; 133 -> 140; 134 -> 188; 135 -> 40
                    136 -> 195; 137 -> 61; 138 -> 224; 139 -> 82; 140 -> 254; 141 -> 198; 142 -> 46; 143 -> 215
                    144 -> 52; 145 -> 197; 146 -> 14; 147 -> 50; 148 -> 16; 149 -> 241; 150 -> 34; 151 -> 91
                    152 -> 170; 153 -> 175; 154 -> 96; 155 -> 128; 156 -> 148; 157 -> 68; 158 -> 226; 159 -> 246
                    160 -> 21; 161 -> 168; 162 -> 239; 163 -> 173; 164 -> 19; 165 -> 220; 166 -> 119; 167 -> 54
                    168 -> 51; 169 -> 70; 170 -> 6; 171 -> 49; 172 -> 93; 173 -> 176; 174 -> 228; 175 -> 55
                    176 -> 101; 177 -> 225; 178 -> 151; 179 -> 193; 180 -> 126; 181 -> 187; 182 -> 78; 183 -> 145
                    184 -> 123; 185 -> 60; 186 -> 20; 187 -> 115; 188 -> 94; 189 -> 189; 190 -> 134; 191 -> 64
                    192 -> 137; 193 -> 164; 194 -> 216; 195 -> 217; 196 -> 204; 197 -> 117; 198 -> 251; 199 -> 114
                    200 -> 242; 201 -> 153; 202 -> 230; 203 -> 191; 204 -> 72; 205 -> 107; 206 -> 174; 207 -> 108
                    208 -> 223; 209 -> 30; 210 -> 106; 211 -> 243; 212 -> 196; 213 -> 45; 214 -> 194; 215 -> 66
                    216 -> 9; 217 -> 116; 218 -> 83; 219 -> 222; 220 -> 80; 221 -> 85; 222 -> 17; 223 -> 190
                    224 -> 159; 225 -> 104; 226 -> 84; 227 -> 63; 228 -> 161; 229 -> 39; 230 -> 238; 231 -> 27
                    232 -> 160; 233 -> 44; 234 -> 24; 235 -> 147; 236 -> 10; 237 -> 90; 238 -> 97; 239 -> 247
                    240 -> 133; 241 -> 219; 242 -> 111; 243 -> 124; 244 -> 210; 245 -> 129; 246 -> 212; 247 -> 28
                    248 -> 125; 249 -> 65; 250 -> 135; 251 -> 5; 252 -> 58; 253 -> 56; 254 -> 221
                    else -> 171
                }
                // Wraps into 0..255; for example, with a low seed byte of 131 and a base of 200,
                // even starts at 131 - 200 + 256 = 187. A negative seed contributes its
                // two's-complement bits, so -2 gives low byte 254 and high byte 255.
                var even = (seed and 0xff) - base
                if (even < 0) {
                    even += 256
                }
                var odd = ((seed and 0xffff) ushr 8) - base
                if (odd < 0) {
                    odd += 256
                }
                // Even and odd positions use separate running keys; after each character its key
                // is rotated right by 3 within a byte and XORed with the character just produced,
                // so every output depends on the ones before it at the same parity.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor even).toChar()
                        even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }

    /**
     * Registers this check under CheckType.ELYTRA before any config is loaded.
     */
    init {
        setType(CheckType.ELYTRA)
    }

    // 放置方块计数，用作判定冷却
    private var blockPlaceCount = 0
    /**
     * Writes companion fields with defaults 5, 20 and true, so the instance that loads last sets
     * these values for all instances.
     */
    override fun loadConfig() {
        flagMinVl = config.getInt(decryptString(462, 30083), 5)
        flagMaxVl = config.getInt(decryptString(480, 22111), 20)
        setbackEnabled = config.getBoolean(decryptString(484, 2066), true)
    }

    /**
     * Returns false on every path; it only updates counters and reports violations.
     */
    override fun onPacketReceiving(
        packetType: PacketType,
        packetContainer: PacketContainer
    ): Boolean {
        // 检查玩家连续开启/关闭滑翔翼
        if (packetType == PacketType.Play.Client.ENTITY_ACTION) {
            val action = PacketUtil.first(packetContainer.playerActions)
            if (action == EnumWrappers.PlayerAction.START_FALL_FLYING) {
                // 判断切换间隔
                val interval = TimeUtil.now() - lastGlideStartTime
                // A start within 75 ms of the previous start adds one, and a slower start removes
                // one, floored at 0. For example, four quick starts reach 4, a slow one drops it
                // to 3, and two more quick starts reach 5 and flag with weight 3. The counter is
                // not reset by flagging, so each further quick start flags again.
                if (interval < 75) {
                    // 切换的间隔过小
                    if (++glideStartCount >= 5) {
                        handleViolation(
                            decryptString(454, 25511),
                            decryptString(
                                507,
                                -12952
                            ) + (System.currentTimeMillis() - lastGlideStartTime) + decryptString(
                                488,
                                -10200
                            ) + (glideStartCount) + "", 3
                        )
                    }
                } else {
                    // 软减少次数
                    glideStartCount = max(0, glideStartCount - 1)
                }
                // Updated on every start, quick or slow, so the next interval is always measured
                // from the immediately preceding start.
                lastGlideStartTime = System.currentTimeMillis()
            }
        }
        // 放置方块计数器
        if (packetType == PacketType.Play.Client.BLOCK_PLACE) {
            // 1.17前不需要
            if (NearbyPlayers.getVersion(player).ordinal >= ServerVersion2.V1_17_X.ordinal) {
                blockPlaceCount += 1

                // Capped at 5, so at most five consecutive checkCooldown calls are suppressed
                // after a burst of placements.
                if ((blockPlaceCount > 5)) {
                    blockPlaceCount = 5
                }
            }
        }
        return false
    }

    // 激流三叉戟最后使用时间
    private var lastRiptideTime: Long = 0
    // 切换滑翔的次数
    private var glideStartCount = 0
    /**
     * Set whenever a firework is found near the player during a glide; several tests require a
     * quiet period since then.
     */
    private var lastBoostTime: Long = 0
    /**
     * Holds the time of the last START_FALL_FLYING action.
     */
    private var lastGlideStartTime: Long = 0
    // 上次的动能，用于检测机械能守恒
    private var lastEnergy: Double = 0.0

    /**
     * Order matters: the launch test runs before consecutiveMoves is incremented, the freeze after
     * a distance setback returns before any test, and lastEnergy is updated only on gliding moves
     * without a riptide, so after a break the first energy difference is taken against an older
     * value.
     */
    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        // 检查 TPS
        if (TpsMonitor.getTps() < 15.0) {
            return
        }

        val isGliding = player.isGliding
        // 刚开始滑翔时脚下悬空，直接拉回
        if (isGliding && playerData.positionTracker.isAirborne(to) && BlockUtils.isInAir(to) &&
            !SolidBlockUtil.isSolid(to) && to.block.getRelative(BlockFace.DOWN).type == Material.AIR &&
            consecutiveMoves == 0
        ) {
            event.to = from
            handleViolation(
                decryptString(508, -32441),
                decryptString(
                    491,
                    12243
                ) + VectorFormatter.format(to.toVector().subtract(from.toVector())),
                1
            )
        }

        val now = TimeUtil.now()
        // 检测激流三叉戟，仅 1.13 以上
        var riptiding = false
        // isRiptiding is only queried when the server reports minor version 13 or above.
        if (ServerVersion.getMinor() >= 13) {
            if (player.isRiptiding) {
                riptiding = true
                lastRiptideTime = now
            }
        }

        val motY = to.y - from.y

        // 更新空中飞行连续移动的状态
        if (isGliding) {
            // The first gliding move after any non-gliding move sees 1 in the tests below.
            consecutiveMoves += 1
        } else {
            consecutiveMoves = 0
        }

        // lastSetbackTime is set only by the long-distance test; moves within 500 ms of it are
        // cancelled, and the first move after that only clears the timestamp and returns
        // unchecked.
        if (lastSetbackTime > 0) {
            // 拉回后的冻结期内保持原位
            if (TimeUtil.now() - lastSetbackTime <= 500) {
                event.to = from
                return
            }
            lastSetbackTime = -1L
            return
        }

        // The hover counter is cleared only here, so while the player keeps gliding it accumulates
        // across moves even when vertical movement resumes in between.
        if (!isGliding || NearbyPlayers.isExempt(player)) {
            // 重置不正常可以滞空的翅翼滥用计数
            suspiciousMoves = 0
        }

        var flagged = false
        var setback = false
        // Riptide moves skip every test and leave lastEnergy unchanged.
        if ((isGliding && riptiding.not())) {
            // 附近是否有烟花
            val boost = hasNearbyFireworks(player, from)
            if (boost) {
                lastBoostTime = now
            }

            // For example, speed 1.0 gives energy 0.5 and speed 1.2 gives 0.72, a difference of
            // 0.22.
            val speed = to.distance(from)
            val energy: Double =
                (0.5 * speed.pow(2))

            val energyDiff = (energy - lastEnergy)
            // 前5次
            if ((!boost && consecutiveMoves < 5)) {
                val d1 = MoveMath.horizontalDistance(from, to)
                if (consecutiveMoves > 1) {
                    if (d1 > 0.4 && energyDiff > 0.2) {
                        handleViolation(
                            decryptString(450, -15835),
                            decryptString(
                                501,
                                24165
                            ) + NumberFormatter.format(d1) + decryptString(499, 5986) + NumberFormatter.format(energyDiff) + decryptString(
                                494,
                                -10771
                            ) + consecutiveMoves, 5
                        )
                        flagged = true
                        setback = true
                    }
                } else if (consecutiveMoves == 1) {
                    if (d1 > 0.4 && energyDiff > 0.5) {
                        handleViolation(
                            decryptString(495, -9062),
                            decryptString(
                                510,
                                -15115
                            ) + NumberFormatter.format(d1) + decryptString(511, 4631) + NumberFormatter.format(energyDiff) + decryptString(
                                486,
                                -8891
                            ), 5
                        )
                        flagged = true
                        setback = true
                    }
                }
            }

            // 无外力时动能持续增加
            if (consecutiveMoves > 5 &&
                speed > 0.5 &&
                (BlockUtils.isClearPath(player) || (to.block.isLiquid && from.block.isLiquid)) &&
                boost.not() &&
                now - lastBoostTime > 500 &&
                (now - playerData.eventTracker.lastEventTime) >= 1000 &&
                now - lastRiptideTime > 9000
            ) {
                if (energyDiff >= 0.0) {
                    val dolphinsGrace = ServerVersion.getMinor() >= 13 &&
                            player.hasPotionEffect(PotionEffectType.DOLPHINS_GRACE)
                    // With Dolphin's Grace the strike count is neither increased nor reset.
                    if (!dolphinsGrace) {
                        energyStrikes += 1
                        // Flags on the third consecutive non-negative difference or on a single
                        // rise above 0.6; checkCooldown is evaluated last, so a placement credit
                        // is spent only when one of those already holds.
                        if ((energyStrikes > 2 || energyDiff > 0.6) && checkCooldown()) {
                            handleViolation(
                                decryptString(500, -7266),
                                decryptString(453, -6593) + NumberFormatter.format(energy) + decryptString(
                                    449,
                                    -2
                                ) + NumberFormatter.format(energyDiff) + decryptString(509, 9967), 2
                            )
                            flagged = true
                        }
                    }
                } else {
                    // Any drop in energy clears the streak.
                    energyStrikes = 0
                }
            } else {
                energyStrikes = 0
            }

            // 原地抬升检查
            if (consecutiveMoves > 5 && !boost &&
                now - playerData.eventTracker.lastEventTime >= 1500 &&
                now - lastRiptideTime > 1000
            ) {
                // Rising more than 0.43 per move with under 0.02 horizontal movement while not
                // facing nearly straight up counts as lifting in place.
                if (MoveMath.horizontalDistance(from, to) < 0.02 && motY > 0.43 && from.pitch > -80.0f && checkCooldown()) {
                    handleViolation(
                        decryptString(485, -25569),
                        decryptString(463, 26635) + VectorFormatter.format(
                            to.toVector().subtract(from.toVector())
                        ) + decryptString(461, -11445) + motY + "", 2
                    )
                    flagged = true
                }
                // Flags a move with no vertical change while the server-side vertical velocity is
                // below -1 and the player covers over 0.2 horizontally in a passable block; it
                // neither sets flagged nor consults checkCooldown, so it never causes a pullback.
                if (motY == 0.0 && player.velocity.y < -1.0 &&
                    MoveMath.horizontalDistance(from, to) > 0.2 &&
                    Materials.isPassable(from.block.type)
                ) {
                    handleViolation(
                        decryptString(502, 18091),
                        decryptString(496, 19735) + VectorFormatter.format(
                            to.toVector().subtract(from.toVector())
                        ) + decryptString(493, 13297) + NumberFormatter.format(motY) + "", 2
                    )
                }
            }

            // 烟花加速时的水平距离
            if (boost) {
                val dist = MoveMath.horizontalDistance(from, to)
                // Over 2.0 horizontal distance while a firework is nearby flags with weight 3;
                // over 3.0 also requests a setback.
                if (dist > 2.0 && checkCooldown()) {
                    handleViolation(decryptString(490, -10986), decryptString(483, 14697) + NumberFormatter.format(dist), 3)
                    flagged = true
                    if (dist > 3.0) {
                        setback = true
                    }
                }
            }

            // 悬停检查
            if (!NearbyPlayers.isExempt(player) && motY == 0.0 &&
                BlockUtils.isInAir(from) && BlockUtils.isOpenArea(from) &&
                !BlockUtils.isNearAny(from, Materials.bypassBlocks())
            ) {
                suspiciousMoves += 1
                if (suspiciousMoves > 2) {
                    var ignore = false
                    if (ServerVersion.getMinor() >= 14 && BlockUtils.isNearMaterial(from, Material.SWEET_BERRY_BUSH)) {
                        ignore = true
                    }
                    if (!ignore && checkCooldown()) {
                        handleViolation(decryptString(503, 15040), decryptString(489, 32271) + suspiciousMoves, 4)
                        flagged = true
                    }
                }
            }

            // 下落与移动距离检查
            if (energyDiff >= 0.0 &&
                now - lastRiptideTime > 9000 &&
                !boost &&
                now - lastBoostTime > 1000 &&
                now - playerData.eventTracker.lastEventTime >= 1000 &&
                !BlockUtils.isFlightExempt(player)
            ) {
                val thisMove = MoveMath.horizontalDistance(from, to)
                // Besides flagging, this starts the 500 ms freeze handled at the top of onMove.
                if (thisMove > 3.2 && checkCooldown()) {
                    handleViolation(
                        decryptString(452, -13535),
                        decryptString(498, 28008) + NumberFormatter.format(thisMove) + decryptString(504, -3503) +
                                consecutiveMoves + decryptString(487, -20877) + NumberFormatter.format(motY) + "", 2
                    )
                    flagged = true
                    setback = true
                    lastSetbackTime = TimeUtil.now()
                }
                if (motY < 0.0) {
                    // 下落时能量增加与下落高度之比
                    val ratio = energyDiff / -motY
                    // A ratio of exactly 0 also flags unless the drop lies within 0.001 of 0.072.
                    if ((ratio > 0.13 || (ratio == 0.0 && abs(motY + 0.072) > 0.001)) && consecutiveMoves > 5) {
                        var exempt = false
                        if (ServerVersion.getMinor() >= 14 && BlockUtils.isNearMaterial(from, Material.SWEET_BERRY_BUSH)) {
                            exempt = true
                        }
                        // A drop within 0.01 of 0.033 onto a slowing block is exempt.
                        if (!exempt && abs(motY + 0.033) <= 0.01 && Materials.isSlowingBlock(to.block.type)) {
                            exempt = true
                        }
                        // On 1.15+, a drop faster than 0.09 near a honey block is exempt.
                        if (!exempt && ServerVersion.getMinor() >= 15 && motY < -0.09 &&
                            BlockUtils.isNearMaterial(from, Material.HONEY_BLOCK)
                        ) {
                            exempt = true
                        }
                        if (!exempt && checkCooldown()) {
                            handleViolation(
                                decryptString(455, -6530),
                                decryptString(451, 4672) + NumberFormatter.format(energy) + decryptString(448, -20622) +
                                        NumberFormatter.format(energyDiff) + decryptString(506, 26116) +
                                        NumberFormatter.format(motY) + decryptString(497, 2554) + NumberFormatter.format(ratio),
                                if (ratio > 1.0) 3 else 1
                            )
                            flagged = true
                            if (ratio > 1.0 && TimeUtil.now() - lastBoostTime >= 4000) {
                                setback = true
                            }
                        }
                    }
                } else if (consecutiveMoves >= 3 && !BlockUtils.isNearStructure(from)) {
                    val suspicious = !BlockUtils.isOpenArea(from) ||
                            (thisMove < 0.25 && motY > 0.421) ||
                            player.velocity.y < -1.0
                    if (suspicious && !BlockUtils.isNearAny(from, Materials.bypassBlocks()) && checkCooldown()) {
                        handleViolation(
                            decryptString(505, -12748),
                            decryptString(492, -3624) + NumberFormatter.format(energy) + decryptString(448, -20622) +
                                    NumberFormatter.format(energyDiff) + decryptString(482, -18859) +
                                    NumberFormatter.format(motY) + decryptString(481, -27278) + consecutiveMoves, 2
                        )
                        flagged = true
                        setback = true
                    }
                }
            }
            // Stored only on gliding moves without a riptide, after every test has used the
            // previous value.
            lastEnergy = energy
        }

        // Only moves marked flagged reach the threshold handling.
        if (!flagged) {
            return
        }
        // For example, with thresholds 5 and 20, a level of 7 cancels the move but keeps the
        // glide, and a level of 20 also stops gliding.
        val currentVL = violationLevel
        if (flagMinVl != -1) {
            if (currentVL >= flagMinVl) {
                event.to = from
            }
        }
        if (flagMaxVl != -1) {
            if (currentVL >= flagMaxVl) {
                player.isGliding = false
            }
        }

        if (!setback) {
            return
        }
        // A setback cancels the move and stops gliding regardless of the current level, as long as
        // setbacks are enabled and flagMinVl is not -1.
        if (setbackEnabled) {
            if (flagMinVl != -1) {
                // 回滚位置
                event.to = from
                // 停止鞘翅
                player.isGliding = false
            }
        }
    }

    /**
     * Number of consecutive gliding moves, reset to 0 by any non-gliding move.
     */
    private var consecutiveMoves = 0
    // 能量增加的次数
    private var energyStrikes = 0
    // 悬停的次数
    private var suspiciousMoves = 0
    // 高速移动被拉回后的冻结时间戳
    private var lastSetbackTime: Long = -1

    /**
     * Returns true when no placement credit remains; otherwise spends one credit and returns
     * false, so a count of 2 suppresses the next two flags that reach this call and lets the third
     * through.
     */
    private fun checkCooldown(): Boolean {
        if (blockPlaceCount <= 0) {
            return true
        }
        // 递减冷却
        blockPlaceCount -= 1

        return false
    }

    /**
     * 检查附近是否有烟花火箭
     */
    private fun hasNearbyFireworks(player: Player, location: Location): Boolean {
        // Searches a box extending 4 blocks horizontally and 5 vertically around the given
        // location and counts any firework entity there, whoever launched it.
        val world = player.world
        return world.getNearbyEntities(location, 4.0, 5.0, 4.0).stream()
            .filter { entity -> entity.type == EntityType.FIREWORK }
            .count() > 0
    }
}
