/*
 * Flags a player who damages an entity while falling if their position or recent upward motion
 * does not fit a real fall, and may cancel that damage event. Movement events feed per-player
 * state: onMove records the latest upward step and the last glide time, and onVelocity records the
 * time of each velocity event. onDamageByEntity filters out game modes, gliding, swimming,
 * vehicles, liquids and exempt players before calling checkFall. checkFall runs three tests
 * against the location and the stored verticalSpeed, then keeps the current Y for the next call.
 * Config keys and flag texts are held as an encoded table in the companion object and decoded on
 * demand by decrypt, which caches each result.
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

/**
 * One instance exists per PlayerData, so lastGroundY, verticalSpeed and the two timestamps belong
 * to one player, while threshold and enabled in the companion are shared by every instance.
 */
class NoFallCheck(playerData: PlayerData) : Check(playerData) {
    /**
     * Y of the player at the previous checkFall call, whether or not they were on the ground. It
     * starts at 0.0, so the first call compares against 0.0.
     */
    private var lastGroundY = 0.0
    /**
     * Upward Y delta of the latest qualifying move. onMove sets it, and the end of
     * onDamageByEntity clears it to 0.0 only when that method gets past its early returns.
     */
    private var verticalSpeed = 0.0

    private var lastVelocityTime = 0L // Time of the last velocity event
    private var lastGlideTime = 0L // Time the player was last seen gliding

    companion object {
        /**
         * A loadConfig on any instance overwrites these for all instances. Until loadConfig runs,
         * threshold is 0 and enabled is false, which blocks the two enabled-gated flags in
         * checkFall.
         */
        private var threshold = 0
        private var enabled = false
        /**
         * Nine strings, one per slot from 0 to 8, after the first unpacking pass; decrypt applies
         * a second, key-dependent pass.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Per-slot cache of decrypt results. A slot is filled on first use and never recomputed,
         * so any key passed on later calls for that slot is ignored.
         */
        private val decryptCache = arrayOfNulls<String>(9)

        init {
            // Unpack the encoded string table
            val decoded = arrayOfNulls<String>(9)
            // Next free entry in decoded; each chunk that is read adds one.
            var count = 0
            var source = ""
            var sourceLength = source.length
            // Length of the first chunk only; each later length is taken from the character just
            // before its chunk.
            var chunkLength = 4
            var salt = 20
            // Starts at -1 because the loop increments before reading. For later chunks the same
            // increment steps over the length character.
            var pos = -1
            var secondPart = false
            while (true) {
                pos++
                val chars = source.substring(pos, pos + chunkLength).toCharArray()
                var index = 0
                do {
                    // Each character is XORed with salt XOR a mask chosen by its index modulo 7;
                    // indexes 5 and 6 share one mask.
                    val mask = when (index % 7) {
                        0 -> 104
                        1 -> 113
                        2 -> 117
                        3 -> 54
                        4 -> 88
                        5 -> 117
                        else -> 117
                    }
                    chars[index] = (chars[index].code xor (salt xor mask)).toChar()
                    index++
                } while (index < chars.size)
                decoded[count++] = String(chars).intern()
                pos += chunkLength
                // If characters remain, the one at pos gives the next chunk's length, and the
                // pos++ at the top of the loop then skips it.
                if (pos < sourceLength) {
                    chunkLength = source[pos].code
                    continue
                }
                // The second time the source runs out, the table is complete. The first time, the
                // loop switches to the second source with its own first chunk length and salt.
                if (secondPart) {
                    break
                }
                source = ""
                sourceLength = source.length
                chunkLength = '5'.code
                salt = 32
                pos = -1
                secondPart = true
            }
            encryptedStrings = decoded
        }

        /**
         * Maps index to a slot by XOR with 0x5432, keeping the low 16 bits: 21559 gives 5 and
         * 21562 gives 8. The indexes used in this file hit each of slots 0 to 8 once, and any
         * index mapping outside 0..8 throws ArrayIndexOutOfBoundsException.
         */
        private fun decrypt(index: Int, key: Int): String {
            val slot = index xor 0x5432 and 0xffff
            if (decryptCache[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                // The seed is looked up from the low byte of the stored entry's first character,
                // before that character is itself decoded below. The else branch covers 255, so
                // every byte value has a seed.
                val seed = when (chars[0].code and 0xff) {
                    0 -> 145
                    1 -> 120
                    2 -> 77
                    3 -> 193
                    4 -> 92
                    5 -> 39
                    6 -> 218
                    7 -> 29
                    8 -> 199
                    9 -> 223
                    10 -> 35
                    11 -> 83
                    12 -> 151
                    13 -> 230
                    14 -> 240
                    15 -> 161
                    16 -> 49
                    17 -> 78
                    18 -> 173
                    19 -> 94
                    20 -> 2
                    21 -> 232
                    22 -> 24
                    23 -> 79
                    24 -> 7
                    25 -> 67
                    26 -> 15
                    27 -> 71
                    28 -> 228
                    29 -> 89
                    30 -> 61
                    31 -> 90
                    32 -> 70
                    33 -> 182
                    34 -> 149
                    35 -> 195
                    36 -> 225
                    37 -> 87
                    38 -> 105
                    39 -> 124
                    40 -> 184
                    41 -> 117
                    42 -> 75
                    43 -> 248
                    44 -> 189
                    45 -> 154
                    46 -> 25
                    47 -> 34
                    48 -> 48
                    49 -> 104
                    50 -> 137
                    51 -> 131
                    52 -> 20
                    53 -> 81
                    54 -> 57
                    55 -> 187
                    56 -> 45
                    57 -> 130
                    58 -> 14
                    59 -> 100
                    60 -> 97
                    61 -> 52
                    62 -> 129
                    63 -> 221
                    64 -> 4
                    65 -> 51
                    66 -> 150
                    67 -> 204
                    68 -> 185
                    69 -> 98
                    70 -> 253
                    71 -> 139
                    72 -> 72
                    73 -> 138
                    74 -> 156
                    75 -> 163
                    76 -> 198
                    77 -> 183
                    78 -> 107
                    79 -> 26
                    80 -> 142
                    81 -> 171
                    82 -> 205
                    83 -> 91
                    84 -> 241
                    85 -> 8
                    86 -> 55
                    87 -> 207
                    88 -> 66
                    89 -> 245
                    90 -> 190
                    91 -> 12
                    92 -> 214
                    93 -> 135
                    94 -> 113
                    95 -> 191
                    96 -> 18
                    97 -> 229
                    98 -> 13
                    99 -> 38
                    100 -> 176
                    101 -> 114
                    102 -> 251
                    103 -> 123
                    104 -> 206
                    105 -> 234
                    106 -> 169
                    107 -> 31
                    108 -> 43
                    109 -> 192
                    110 -> 254
                    111 -> 62
                    112 -> 19
                    113 -> 119
                    114 -> 159
                    115 -> 238
                    116 -> 179
                    117 -> 36
                    118 -> 3
                    119 -> 93
                    120 -> 16
                    121 -> 164
                    122 -> 1
                    123 -> 244
                    124 -> 60
                    125 -> 197
                    126 -> 59
                    127 -> 166
                    128 -> 21
                    129 -> 99
                    130 -> 73
                    131 -> 54
                    132 -> 146
                    133 -> 37
                    134 -> 88
                    135 -> 250
                    136 -> 180
                    137 -> 108
                    138 -> 252
                    139 -> 125
                    140 -> 157
                    141 -> 211
                    142 -> 136
                    143 -> 27
                    144 -> 86
                    145 -> 208
                    146 -> 158
                    147 -> 233
                    148 -> 203
                    149 -> 202
                    150 -> 172
                    151 -> 118
                    152 -> 243
                    153 -> 237
                    154 -> 231
                    155 -> 56
                    156 -> 174
                    157 -> 224
                    158 -> 47
                    159 -> 30
                    160 -> 140
                    161 -> 28
                    162 -> 5
                    163 -> 69
                    164 -> 65
                    165 -> 44
                    166 -> 127
                    167 -> 85
                    168 -> 222
                    169 -> 165
                    170 -> 188
                    171 -> 216
                    172 -> 175
                    173 -> 112
                    174 -> 74
                    175 -> 0
                    176 -> 209
                    177 -> 249
                    178 -> 186
                    179 -> 177
                    180 -> 133
                    181 -> 220
                    182 -> 121
                    183 -> 6
                    184 -> 141
                    185 -> 116
                    186 -> 255
                    187 -> 68
                    188 -> 201
                    189 -> 162
                    190 -> 167
                    191 -> 227
                    192 -> 110
                    193 -> 82
                    194 -> 217
                    195 -> 239
                    196 -> 101
                    197 -> 246
                    198 -> 247
                    199 -> 236
                    200 -> 219
                    201 -> 32
                    202 -> 111
                    203 -> 134
                    204 -> 33
                    205 -> 147
                    206 -> 53
                    207 -> 41
                    208 -> 106
                    209 -> 194
                    210 -> 170
                    211 -> 132
                    212 -> 96
                    213 -> 80
                    214 -> 95
                    215 -> 153
                    216 -> 242
                    217 -> 9
                    218 -> 46
                    219 -> 155
                    220 -> 50
                    221 -> 181
                    222 -> 210
                    223 -> 226
                    224 -> 178
                    225 -> 122
                    226 -> 152
                    227 -> 128
                    228 -> 11
                    229 -> 42
                    230 -> 213
                    231 -> 143
                    232 -> 63
                    233 -> 17
                    234 -> 115
                    235 -> 102
                    236 -> 22
                    237 -> 76
                    238 -> 126
                    239 -> 40
                    240 -> 148
                    241 -> 215
                    242 -> 109
                    243 -> 212
                    244 -> 235
                    245 -> 10
                    246 -> 58
                    247 -> 23
                    248 -> 196
                    249 -> 144
                    250 -> 64
                    251 -> 84
                    252 -> 168
                    253 -> 200
                    254 -> 103
                    else -> 160
                }
                // The key is split into two bytes, and the seed is subtracted from each modulo
                // 256. For key -6453, whose low 16 bits are 0xE6CB, the even key starts from 203
                // and the odd key from 230, each minus the seed.
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) evenKey += 256
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) oddKey += 256
                // Even and odd positions use separate running keys. After each character its key
                // is rotated right by 3 within 8 bits and XORed with that character's decoded
                // code, keeping the low 8 bits, so each output depends on all earlier outputs of
                // the same parity.
                for (pos in chars.indices) {
                    val c1 = chars[pos]
                    if (pos % 2 == 0) {
                        chars[pos] = (c1.code xor evenKey).toChar()
                        evenKey = ((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code
                        evenKey = evenKey and 0xff
                    } else {
                        chars[pos] = (c1.code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code
                        oddKey = oddKey and 0xff
                    }
                }
                // Interned and stored, so every later call for this slot returns the same String.
                decryptCache[slot] = String(chars).intern()
            }
            return decryptCache[slot]!!
        }
    }

    init {
        checkType = CheckType.KILLAURA
    }

    override fun loadConfig() {
        // Defaults are 5 and true when a key is missing from config.
        threshold = config.getInt(decrypt(21559, -6453), 5)
        enabled = config.getBoolean(decrypt(21556, -8716), true)
    }

    /**
     * verticalSpeed changes only on moves that go up and arrive more than 2000 ms after the last
     * velocity event, so rises right after such an event are not recorded. Flat or downward moves
     * leave the stored value unchanged.
     */
    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        player.velocity
        if (PlayerUtil.shouldTrackMotion(player)) {
            if (to.y > from.y) {
                // More than 2 seconds since the last velocity: record the vertical speed
                if (System.currentTimeMillis() - lastVelocityTime > 2000) {
                    // Example: a move from y 64.0 to y 64.25 stores 0.25, which checkFall would
                    // later count as a low rise.
                    verticalSpeed = (to.y - from.y)
                }
            }
        }

        // Refreshed on every move while gliding; onDamageByEntity gives 1000 ms of grace after the
        // last refresh.
        if (ServerVersion.getMinor() >= 9) { // If server >= 1.9, remember when the player was gliding
            if (player.isGliding) {
                lastGlideTime = TimeUtil.now()
            }
        }
    }

    /**
     * Only the time is kept; the event's velocity is not read.
     */
    override fun onVelocity(event: PlayerVelocityEvent) {
        lastVelocityTime = System.currentTimeMillis()
    }

    /**
     * The damager is the player being tested. Any early return below leaves verticalSpeed
     * unchanged, so an old rise can persist until a later damage event passes all the guards.
     */
    override fun onDamageByEntity(event: EntityDamageByEntityEvent) {
        // 若玩家处于求生或冒险模式，则执行以下代码
        val player = event.damager as Player
        val gameMode = player.gameMode
        if (gameMode != GameMode.SURVIVAL && gameMode != GameMode.ADVENTURE) {
            return
        }

        // 若服务器版本不低于1.9，则判断玩家是否在滑翔，若否，再判断当前时间与上次滑翔的时间差是否不超过1秒.
        if (ServerVersion.getMinor() >= 9) {
            if (player.isGliding) {
                return
            }
            val currentTime = TimeUtil.now()
            if (currentTime - lastGlideTime <= 1000) {
                return
            }
        }

        if (ServerVersion.getMinor() >= 13) {
            if (player.isSwimming) {
                return
            }
        }

        // 如果玩家正在下落，且没有被豁免、没有乘坐载具、没有失明效果，就进行NoFall检测
        if (player.fallDistance > 0) {
            // liquidTicks must be exactly 0, so any liquid count in the movement data skips
            // checkFall.
            if (!PlayerUtil.isExempt(player) && !player.isInsideVehicle && !player.hasPotionEffect(PotionEffectType.BLINDNESS) && !BlockUtil.isOnSpecialBlock(
                    player
                ) && !BlockUtil.isInSpecialBlock(player) && playerData.movementData().liquidTicks == 0
            ) {
                checkFall(event, player)
            }

        }

        // Reset vertical speed
        verticalSpeed = 0.0
    }

    /**
     * Runs three separate tests. The first two can both flag in one call and cancel the damage;
     * the third only flags. The cobweb return is the only path that skips updating lastGroundY.
     */
    private fun checkFall(event: EntityDamageEvent, player: Player) {
        val location = player.location

        // Check if player is in web and return
        if(MaterialUtils.isCobweb(location.block.type)) return

        // Same Y as at the last check
        if (location.y == lastGroundY) {
            // Height above the block's base
            val dist = location.y - location.block.y

            // The enclosing test is exact double equality with the Y from the previous call. dist
            // is the offset above the block's integer Y: at y 64.005 over block y 64, dist is
            // 0.005, below 0.011, so the player is flagged and the damage is cancelled; at y 64.02
            // nothing happens.
            if (enabled && (dist < 0.011)) {
                flag(
                    name = decrypt(21562, -27006),
                    reason = decrypt(21557, -17011) + playerData.positionData()
                        .describe() + decrypt(21554, 31358) + dist,
                    maxViolation = threshold
                )

                event.isCancelled = true // 取消事件
            }
        }
        // Whole-block Y, inside air, with a solid block below
        if (location.y % 1.0 == 0.0) {
            // Needs an exactly whole Y: y 70.0 in an air block above a solid block flags and
            // cancels, while y 70.0001 is ignored. A whole Y that also equals lastGroundY meets
            // both tests with dist 0 and gives two flags in one call.
            if (MaterialUtils.isAir(location.block.type)) {
                if (enabled && location.block.getRelative(BlockFace.DOWN).type.isSolid) {
                    flag(decrypt(21552, 22967), decrypt(21553, -3526), threshold)

                    event.isCancelled = true // 取消事件
                }
            }
        }

        // Flags a recorded rise strictly between 0 and 0.41: 0.3 can flag, while 0.41 or more, or
        // the 0.0 left after a reset, cannot. Ladder and liquid cases are skipped first.
        if(verticalSpeed > 0) {
            if (verticalSpeed < 0.41) {
                if (!BlockUtil.isOnLadder(player)) {
                    if (BlockUtil.isNotInLiquid(player)) {
                        // Collects exemptions. Gliding (minor version 9 or above), a nearby bed or
                        // wall, or a nearby honey block (minor version 15 or above) each suppress
                        // this flag.
                        var patch = false

                        if (ServerVersion.getMinor() >= 9) {
                            if (player.isGliding) {
                                patch = true
                            }
                        }

                        if (BlockUtil.isNearBedOrWall(player)) {
                            patch = true
                        }

                        // Fix Honey Block
                        if (ServerVersion.getMinor() >= 15) {
                            if (BlockUtil.isNear(location, Material.HONEY_BLOCK)) {
                                patch = true
                            }
                        }

                        if (!patch) {
                            // Unlike the other two tests, this flag is not gated on enabled, so it
                            // fires even when enabled is false.
                            flag(
                                name = decrypt(21558, -24756),
                                reason = decrypt(21555, 29095) + verticalSpeed,
                                maxViolation = threshold
                            )

                            // 不要取消，只警告
                        }
                    }

                }
            }
        }

        // Update Status
        lastGroundY = location.y
    }
}
