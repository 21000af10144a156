/*
 * Flags and cancels hits from survival or adventure players whose position looks ground-bound
 * while their fall distance is above zero, or who made a small upward step from the ground just
 * before the hit. onMove records the rise of the last upward move from the ground and the last
 * gliding time, onVelocity records when velocity was last applied, and onDamage reads both, runs
 * checkGroundPosition and then clears the rise. The strictness and violation settings live in the
 * companion object, so every instance shares them, and the flag texts come from decodeString,
 * which decodes a fixed table on first use.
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
 * 杀戮光环检测
 */
open class KillAuraCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    init {
        checkType = CheckType.KILLAURA
    }

    override fun loadConfig() {
        // Both values are written into companion fields, so the latest loadConfig call sets them
        // for every instance; the second arguments, 5 and true, are the fallbacks. The keys come
        // from decodeString slots 3 and 1.
        violationLimit2 = config.getInt(decodeString(-5691, 755), 5)
        strictMode = config.getBoolean(decodeString(-5689, -6583), true)
    }

    // move
    private var lastGroundY = 0.0
    /**
     * Rise of the last upward move that started on the ground. Moves that don't qualify leave it
     * unchanged, so it keeps its value until onDamage clears it.
     */
    private var verticalDelta = 0.0

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        player.velocity
        // Rises within 2000 ms of a velocity event are not recorded, so a lift caused by knockback
        // or other applied velocity never counts as a step.
        if (PlayerUtil.isOnGround(player) && to.y > from.y
            && System.currentTimeMillis() - lastVelocityTime > 2000) {
            verticalDelta = to.y - from.y
        }
        // Gliding is only queried on minor version 9 and above; on older servers lastGlideTime
        // stays 0.
        if(ServerVersion2.getMinorVersion() >= 9) {
            if(player.isGliding) {
                lastGlideTime = TimeUtil.currentTime()
            }
        }
    }

    // velocity
    private var lastVelocityTime: Long = 0

    /**
     * Any velocity event resets the 2000 ms window in onMove, whatever its size or direction.
     */
    override fun onVelocity(event: PlayerVelocityEvent) {
        lastVelocityTime = System.currentTimeMillis()
    }

    // check
    private var lastGlideTime = 0L
    override fun onDamage(event: EntityDamageByEntityEvent) {
        // Expects the damager to be a Player, because the cast has no type check.
        val player = event.damager as Player
        // 在创造模式下不检测
        if(player.gameMode == GameMode.SURVIVAL || player.gameMode == GameMode.ADVENTURE) {
            // A hit made while gliding, or within 1000 of the last move seen gliding, returns
            // early and also skips the reset of verticalDelta below.
            if(ServerVersion2.getMinorVersion() >= 9) {
                if(player.isGliding) return
                val lastGlideGap = TimeUtil.currentTime() - this.lastGlideTime
                if(lastGlideGap <= 1000) return
            }
            // Swimming hits return early too, only on minor version 13 and above.
            if(ServerVersion2.getMinorVersion() >= 13 && player.isSwimming) return

            // The double negation reduces to: fall distance above 0 and none of the exemptions
            // apply. Only then does checkGroundPosition run.
            if(!(!(player.fallDistance > 0f)
                || PlayerUtil.isExempt(player)
                || player.isInsideVehicle
                || player.hasPotionEffect(PotionEffectType.BLINDNESS)
                || Directions.hasDamageBypass(player)
                || Directions.hasAttackBypass(player)
                || playerData.getExemptState().exempt)
            ) checkGroundPosition(event, player)
            // Runs for every survival or adventure hit that gets past the early returns, whether
            // or not the check ran, so a step recorded before one hit cannot count toward a later
            // hit.
            verticalDelta = 0.0 // 清除之前的竖直延迟
        }
    }

    /**
     * Runs three independent tests, so a single hit can flag more than once. The first two tests
     * also cancel the damage event; the step test only flags.
     */
    private fun checkGroundPosition(event: EntityDamageEvent, player: Player) {
        val location = player.location
        // Returning here skips the lastGroundY update at the end, so the next hit compares against
        // an older Y.
        if (BlockUtil.isIgnoredBlock(location.block.type)) return
        // Exact equality means the Y is unchanged since the previous checked hit, even though the
        // player reports a fall distance.
        if (location.y == lastGroundY) {
            // block.y is the whole block coordinate at the feet, so this is the offset above that
            // block's base; at Y 70.005 it is 0.005, which passes the 0.011 limit below.
            val heightToBelowBlock = location.y - location.block.y
            if (strictMode && heightToBelowBlock < 0.011) {
                // 此时可能踩着另一个方块
                flag(decodeString(-5696, -31859), decodeString(-5690, -10606) + playerData.getMoveData()
                    .getSummary() + decodeString(-5692, -15648) + "$heightToBelowBlock", violationLimit2)
                event.isCancelled = true
            }
        }
        // Kotlin's % on doubles keeps the sign: 65.0 gives 0.0 and 65.5 gives 0.5, and a negative
        // whole Y such as -3.0 gives -0.0, which still equals 0.0.
        val fractionalPart = location.y % 1.0
        // A whole-number Y while the feet are in a partial block that sits on a solid block is
        // flagged and cancelled, but only in strict mode.
        if (fractionalPart == 0.0 && BlockUtil.isPartialBlock(location.block.type)
            && strictMode && location.block.getRelative(BlockFace.DOWN).type.isSolid) {
            flag(decodeString(-5695, 30938), decodeString(-5694, 32693), violationLimit2)
            event.isCancelled = true
        }
        // Only rises strictly between 0 and 0.41 qualify: a recorded 0.2 is tested, while 0.41 or
        // more is ignored. The step-bypass and grounded conditions must also hold.
        if (verticalDelta > 0 && verticalDelta < 0.41
            && !Directions.hasStepBypass(player) && Directions.isGrounded(player)) {
            // Each of the three conditions below can set bypass on its own, and any one of them
            // suppresses the flag.
            var bypass = false
            if (ServerVersion2.getMinorVersion() >= 9 && player.isGliding) bypass = true
            if (Directions.hasMotionBypass(player)) bypass = true
            // HONEY_BLOCK is only looked up on minor version 15 and above, so older servers never
            // evaluate it.
            if (ServerVersion2.getMinorVersion() >= 15 && Directions.isNearBlock(
                    location,
                    Material.HONEY_BLOCK
                )
            ) bypass = true
            if (!bypass) {
                flag(decodeString(-5693, 28261), decodeString(-5682, -20682) + "$verticalDelta", violationLimit2)
            }
        }
        // Stored after all three tests, so the next hit's equality test compares against this
        // position.
        lastGroundY = location.y
    }

    /**
     * Holds state shared by all instances: the two config values, the stage counter and the two
     * string tables.
     */
    companion object {
        /**
         * Both settings keep these defaults until some instance's loadConfig runs.
         */
        private var strictMode = false
        private var violationLimit2 = 0

        /**
         * Set to 0 during class initialisation; getFlagCode depends on it.
         */
        private var stage: Int = 0

        /**
         * Filled once in the init block below with nine entries, which decodeString reads by slot.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Same size as encryptedStrings; each slot stays null until decodeString first decodes it.
         */
        private val decryptedStrings: Array<String?>

        // 解码字符串表
        init {
            val strings = arrayOfNulls<String>(9)
            var count = 0
            var data = ""
            var dataLength = data.length
            // The first chunk length is the character code of '5', which is 53. After that, the
            // character right after each chunk gives the next chunk's length.
            var chunkLength = '5'.code
            setStage(0)
            var position = -1
            var key = 12
            var lastBlock = false
            // Each pass takes chunkLength characters starting after position, transforms them, and
            // stores the interned result in the next slot. When the current data is used up, it
            // switches once to the second data with length 18 and key 117; lastBlock ends the loop
            // after that one.
            while (true) {
                position++
                val chars = data.substring(position, position + chunkLength).toCharArray()
                var index = 0
                // 至少解密一个字符
                do {
                    // The mask repeats every 7 characters, chosen by index modulo 7.
                    val mask = when (index % 7) {
                        0 -> 8
                        1 -> 52
                        2 -> 109
                        3 -> 84
                        4 -> 55
                        5 -> 115
                        else -> 111
                    }
                    // Each character is XORed with key xor mask, and applying the same XOR again
                    // gives back the input.
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()
                position += chunkLength
                if (position < dataLength) {
                    chunkLength = data[position].code
                    continue
                }
                // Without this flag the loop would keep reloading the second data and never end.
                if (lastBlock) break
                data = ""
                dataLength = data.length
                chunkLength = 18
                position = -1
                key = 117
                lastBlock = true
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(9)
        }

        @JvmStatic
        fun setStage(value: Int) {
            Companion.stage = value
        }

        @JvmStatic
        fun getStage(): Int {
            return Companion.stage
        }

        @JvmStatic
        fun getFlagCode(): Int {
            // Returns 83 only while stage is 0, which the init block sets, and 0 for any other
            // stage.
            if (getStage() == 0) {
                return 83
            }
            return 0
        }

        private fun decodeString(id: Int, seed: Int): String {
            // XOR against -5690, keeping the low 16 bits, gives the slot. For example, -5689 maps
            // to 1, -5691 to 3 and -5682 to 8.
            val slot = (id xor -5690) and 65535
            // Decoding happens once per slot; later calls return the cached interned string.
            if (Companion.decryptedStrings.get(slot) == null) {
                val charArray = Companion.encryptedStrings.get(slot)!!.toCharArray()
                // The low byte of the first character picks the starting value from this fixed
                // 256-entry lookup; any other code falls to the else branch.
                val tableKey = when (charArray[0].code and 255) {
                    1 -> 30
                    2 -> 159
                    3 -> 120
                    4 -> 134
                    5 -> 207
                    6 -> 96
                    7 -> 194
                    8 -> 242
                    9 -> 69
                    10 -> 7
                    11 -> 25
                    12 -> 236
                    13 -> 102
                    14 -> 37
                    15 -> 184
                    16 -> 123
                    17 -> 161
                    18 -> 118
                    19 -> 156
                    20 -> 211
                    21 -> 81
                    22 -> 94
                    23 -> 144
                    24 -> 46
                    25 -> 27
                    26 -> 38
                    27 -> 185
                    28 -> 84
                    29 -> 32
                    30 -> 171
                    31 -> 113
                    32 -> 104
                    33 -> 4
                    34 -> 208
                    35 -> 241
                    36 -> 82
                    37 -> 23
                    38 -> 52
                    39 -> 188
                    40 -> 154
                    41 -> 68
                    42 -> 160
                    43 -> 142
                    44 -> 220
                    45 -> 57
                    46 -> 226
                    47 -> 33
                    48 -> 126
                    49 -> 173
                    50 -> 213
                    51 -> 199
                    52 -> 90
                    53 -> 148
                    54 -> 145
                    55 -> 9
                    56 -> 163
                    57 -> 13
                    58 -> 101
                    59 -> 103
                    60 -> 127
                    61 -> 210
                    62 -> 254
                    63 -> 174
                    64 -> 28
                    65 -> 135
                    66 -> 83
                    67 -> 85
                    68 -> 146
                    69 -> 143
                    70 -> 141
                    71 -> 45
                    72 -> 116
                    73 -> 75
                    74 -> 78
                    75 -> 172
                    76 -> 40
                    77 -> 62
                    78 -> 10
                    79 -> 223
                    80 -> 206
                    81 -> 49
                    82 -> 100
                    83 -> 246
                    84 -> 130
                    85 -> 162
                    86 -> 181
                    87 -> 251
                    88 -> 88
                    89 -> 222
                    90 -> 180
                    91 -> 0
                    92 -> 186
                    93 -> 43
                    94 -> 178
                    95 -> 230
                    96 -> 231
                    97 -> 34
                    98 -> 140
                    99 -> 158
                    100 -> 227
                    101 -> 137
                    102 -> 67
                    103 -> 59
                    104 -> 58
                    105 -> 8
                    106 -> 190
                    107 -> 176
                    108 -> 200
                    109 -> 192
                    110 -> 209
                    111 -> 36
                    112 -> 149
                    113 -> 91
                    114 -> 175
                    115 -> 165
                    116 -> 110
                    117 -> 247
                    118 -> 107
                    119 -> 237
                    120 -> 128
                    121 -> 106
                    122 -> 77
                    123 -> 152
                    124 -> 139
                    125 -> 234
                    126 -> 21
                    127 -> 92
                    128 -> 50
                    129 -> 61
                    130 -> 164
                    131 -> 217
                    132 -> 56
                    133 -> 86
                    134 -> 112
                    135 -> 221
                    136 -> 169
                    137 -> 117
                    138 -> 16
                    139 -> 193
                    140 -> 71
                    141 -> 26
                    142 -> 64
                    143 -> 119
                    144 -> 124
                    145 -> 18
                    146 -> 73
                    147 -> 191
                    148 -> 196
                    149 -> 248
                    150 -> 72
                    151 -> 105
                    152 -> 182
                    153 -> 39
                    154 -> 235
                    155 -> 150
                    156 -> 170
                    157 -> 218
                    158 -> 95
                    159 -> 2
                    160 -> 11
                    161 -> 255
                    162 -> 147
                    163 -> 189
                    164 -> 51
                    165 -> 24
                    166 -> 244
                    167 -> 168
                    168 -> 22
                    169 -> 93
                    170 -> 74
                    171 -> 136
                    172 -> 17
                    173 -> 44
                    174 -> 153
                    175 -> 252
                    176 -> 233
                    177 -> 215
                    178 -> 238
                    179 -> 29
                    180 -> 70
                    181 -> 131
                    182 -> 179
                    183 -> 111
                    184 -> 19
                    185 -> 195
                    186 -> 204
                    187 -> 65
                    188 -> 12
                    189 -> 245
                    190 -> 114
                    191 -> 167
                    192 -> 121
                    193 -> 129
                    194 -> 125
                    195 -> 48
                    196 -> 253
                    197 -> 201
                    198 -> 97
                    199 -> 249
                    200 -> 243
                    201 -> 79
                    202 -> 31
                    203 -> 151
                    204 -> 166
                    205 -> 132
                    206 -> 250
                    207 -> 80
                    208 -> 228
                    209 -> 41
                    210 -> 240
                    211 -> 225
                    212 -> 42
                    213 -> 183
                    214 -> 216
                    215 -> 212
                    216 -> 47
                    217 -> 63
                    218 -> 35
                    219 -> 157
                    220 -> 14
                    221 -> 229
                    222 -> 60
                    223 -> 55
                    224 -> 15
                    225 -> 3
                    226 -> 205
                    227 -> 20
                    228 -> 108
                    229 -> 87
                    230 -> 5
                    231 -> 122
                    232 -> 155
                    233 -> 219
                    234 -> 89
                    235 -> 198
                    236 -> 115
                    237 -> 232
                    238 -> 197
                    239 -> 138
                    240 -> 109
                    241 -> 6
                    242 -> 202
                    243 -> 99
                    244 -> 98
                    245 -> 187
                    246 -> 53
                    247 -> 133
                    248 -> 76
                    249 -> 1
                    250 -> 224
                    251 -> 177
                    252 -> 239
                    253 -> 54
                    254 -> 214
                    255 -> 203
                    else -> 66
                }
                // Low byte of seed minus tableKey, wrapped into 0..255: a low byte of 10 with a
                // tableKey of 30 gives -20, which becomes 236.
                var evenKey = (seed and 255) - tableKey
                if (evenKey < 0) {
                    evenKey += 256
                }
                // The seed's second byte, taken after masking to 16 bits so negative seeds work:
                // -6583 becomes 58953, and ushr 8 gives 230. It is then wrapped the same way.
                var oddKey = ((seed and 65535) ushr 8) - tableKey
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even positions use evenKey and odd positions use oddKey. After each character,
                // that key is rotated right by 3 within 8 bits and XORed with the decoded
                // character, so the characters must be decoded in order.
                for (pos in charArray.indices) {
                    charArray[pos] = charArray[pos].code.xor(
                        if (pos % 2 == 0) evenKey else oddKey
                    ).toChar()
                    if (pos % 2 == 0) {
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor charArray[pos].code) and 255
                    } else {
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor charArray[pos].code) and 255
                    }
                }
                // The decoded string is interned and cached, so decoding runs at most once per
                // slot, unless two threads reach an empty slot together.
                Companion.decryptedStrings.set(slot, String(charArray).intern())
            }
            return Companion.decryptedStrings.get(slot)!!
        }
    }
}
