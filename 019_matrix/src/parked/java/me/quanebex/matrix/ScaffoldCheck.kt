/*
 * Detects pillar-style block placement done too quickly on a Bukkit server. onPlace filters each
 * BlockPlaceEvent: it skips flying players, jump boost, exempt locations, and levitation once
 * ActionCounter reaches 12. It remembers the last placed block and the player's height, and hands
 * only straight-up placements made against the block beneath to checkPlacementSpeed. That method
 * keeps a sliding window of delays between such placements and flags when their average falls
 * below a minimum, cancelling the placement once violations reach the configured threshold. The
 * settings are companion fields shared by every instance, and cancelEnabled starts false, so
 * onPlace does nothing until loadConfig has run.
 */
package me.quanebex.matrix

import java.util.ArrayDeque
import java.util.Queue
import kotlin.math.pow
import kotlin.math.sqrt
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.potion.PotionEffectType

class ScaffoldCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    /**
     * Coordinates of the last block that passed the filters in onPlace; a placement counts as a
     * pillar step only when it lands exactly one block above these.
     */
    private var lastX = 0
    private var lastY = 0
    private var lastZ = 0
    /**
     * Player height at the previous filtered placement; a pillar step where the player's y has not
     * changed since then is not timed.
     */
    private var lastPlayerY = 0.0
    /**
     * Starts at construction time and is updated only by checkPlacementSpeed, so the first
     * measured delay runs from creation of the check and later ones run between timed pillar steps
     * only.
     */
    private var lastPlaceTime = TimeUtil.now()
    /**
     * Zero until the first same-level placement, so the 200 ms bonus cannot apply before one
     * happens.
     */
    private var lastSameYTime = 0L
    /**
     * Sliding window of delays between timed pillar steps; it holds at most four entries between
     * calls and five while the average is checked.
     */
    private val delays: Queue<Long> = ArrayDeque()

    init {
        setCheckType(CheckType.SCAFFOLD)
        // Replaces the companion-wide state with a fresh four-element array only when
        // Intrinsics.b() returns non-null, so it affects every instance.
        if (Intrinsics.b() != null) {
            setState(IntArray(4))
        }
    }

    override fun loadConfig() {
        // Every setting is written to companion fields, so calling loadConfig on any instance
        // reconfigures all of them; buildThreshold defaults to 10 and cancelEnabled to true.
        buildThreshold = config.getInt(decrypt2(-16989, -635), 10)
        val state = getState()
        cancelEnabled = config.getBoolean(decrypt2(-16981, -5484), true)
        alertLevel = config.getInt(decrypt2(-16987, 17787))
        if (state == null) Intrinsics.b(arrayOfNulls<Intrinsics>(2))
    }

    override fun onPlace(event: BlockPlaceEvent) {
        if (event.isCancelled) {
            return
        }
        // The whole check is gated here, including the position tracking, so while cancelEnabled
        // is false the last block coordinates and player height stay frozen.
        if (cancelEnabled) {
            val newBlock = event.blockPlaced
            val player = event.player
            if (player.isFlying) {
                return
            }
            // Levitation exempts the player only when ActionCounter.getCount() is at least 12;
            // without that count, levitation alone does not skip the check.
            if (!(ActionCounter.getCount() >= 12 && player.hasPotionEffect(PotionEffectType.LEVITATION)) && !BlockUtil.isExempt(player.location)) {
                if (player.hasPotionEffect(PotionEffectType.JUMP)) {
                    return
                }
                val against = event.blockAgainst
                // the block sits directly above the previous one and was placed against the block below it
                if (newBlock.y == lastY + 1 && newBlock.x == lastX && newBlock.z == lastZ) {
                    if (against.x == newBlock.x && against.z == newBlock.z && against.y == newBlock.y - 1) {
                        val distances = measureDistances(player, newBlock)
                        // The player must be close to the block (under 1.36 overall, under 1.13
                        // horizontally) and standing above it by at most 2 blocks. For example,
                        // feet at y 65.0 over a block at y 64 give distances 0.5 and 0.0 and pass.
                        if (distances.second < 1.13 && distances.first < 1.36 && player.location.y > newBlock.y && player.location.y <= newBlock.y + 2 && player.location.y != lastPlayerY) {
                            checkPlacementSpeed(event, newBlock, against, distances)
                        }
                    }
                }
                // A block placed against one at its own height is a sideways placement; its time
                // feeds the bonus in checkPlacementSpeed.
                if (newBlock.y == against.y) {
                    lastSameYTime = TimeUtil.now()
                }
                // These updates run for every placement that passed the filters, not only pillar
                // steps, so the next comparison is always against the most recent filtered block.
                lastX = newBlock.x
                lastY = newBlock.y
                lastZ = newBlock.z
                lastPlayerY = player.location.y
            }
        }
    }

    private fun checkPlacementSpeed(
        event: BlockPlaceEvent,
        newBlock: Block,
        against: Block,
        distances: ValuePair<Double, Double>,
    ) {
        val time = TimeUtil.now()
        // Measured before lastPlaceTime is overwritten, so it is the gap since the previous timed
        // pillar step.
        val deltaTime = time - lastPlaceTime
        lastPlaceTime = time
        delays.add(deltaTime)
        // Nothing is judged until five delays are collected. With delays 250, 260, 240, 270 and
        // 230 ms the average is 250, below 297, so it is flagged. After a same-level placement
        // within 500 ms the minimum becomes 97 and the same window passes.
        if (delays.size >= 5) {
            val avg = MathUtil.average(ArrayList<Long>(delays))
            // a recent placement on the same level lowers the allowed delay
            val bonus = if (TimeUtil.now() - lastSameYTime <= 500L) 200L else 0L
            val minDelay = 297L - bonus
            // Flags only when ping is under 160 and server TPS is above 19, so lag cannot push the
            // average below the minimum.
            if (avg < minDelay && playerData.ping < 160 && MovementUtil.getTps() > 19.0) {
                // The message uses the newest delay, the minimum, both distances, the average and
                // whether the block type is a block; alertLevel is passed with it.
                flag(
                    decrypt2(-16990, 25034),
                    decrypt2(-16988, 20195) + deltaTime.toString() + "" + minDelay + decrypt2(-16986, -6451) + DoubleFormatter.format(
                        distances.first
                    ) + decrypt2(-16992, -18366) + DoubleFormatter.format(distances.second) + decrypt2(-16985,
                        -858
                    ) + avg.toString() + decrypt2(-16991, 7202) + newBlock.type.isBlock + "", alertLevel
                )
                // Below buildThreshold the placement is only flagged; once violations reach it,
                // the build is denied and the event cancelled.
                if (violations >= buildThreshold) {
                    event.setBuild(false)
                    event.isCancelled = true
                }
            }
            // Drops the oldest delay so the window slides by one each time a new delay arrives.
            delays.poll()
        }
    }

    // first: distance to the block centre, second: horizontal distance only
    private fun measureDistances(player: Player, newBlock: Block): ValuePair<Double, Double> {
        val loc = player.location
        // Measures from the player's feet location to the block centre, hence the 0.5 added to
        // each block coordinate.
        val blockX = newBlock.x + 0.5
        val blockY = newBlock.y + 0.5
        val blockZ = newBlock.z + 0.5
        val x = blockX - loc.x
        val y = blockY - loc.y
        val z = blockZ - loc.z
        return ValuePair(sqrt((x.pow(2.0) + y.pow(2.0) + z.pow(2.0))),
            sqrt((x.pow(2.0) + z.pow(2.0))))
    }

    companion object {
        /**
         * Shared by all instances and set only through loadConfig.
         */
        private var buildThreshold = 0
        private var cancelEnabled = false
        private var alertLevel = 0
        /**
         * Companion-wide array reached through setState and getState; the class init may replace
         * it per instance.
         */
        private var state: IntArray? = null

        /**
         * Raw table entries built by decodeBlock, indexed 0 to 8 to match the indices decrypt2
         * derives from its ids.
         */
        private val encoded: Array<String?>

        /**
         * Decoded strings by the same index, filled lazily by decrypt2 so each entry is decoded at
         * most once.
         */
        private val cache: Array<String?>

        init {
            val decoded = arrayOfNulls<String>(9)
            // Runs once when the class loads, before any instance init, so an instance may later
            // replace this five-element state.
            setState(IntArray(5))
            // the string table is stored in two blocks of length-prefixed chunks
            val count = decodeBlock("", 9, 57, decoded, 0)
            decodeBlock("", '$'.code, 12, decoded, count)
            encoded = decoded
            cache = arrayOfNulls(9)
        }

        /**
         * Splits data into chunks and writes each one to target from start onward. The first chunk
         * has firstLength chars, and each later chunk's length is the char just before it. It
         * returns the next free slot, which the second call uses as its start.
         */
        private fun decodeBlock(data: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
            var count = start
            var length = firstLength
            var offset = 0
            while (true) {
                val chars = data.substring(offset, offset + length).toCharArray()
                var index = 0
                do {
                    // The per-position mask cycles through seven values and is combined with key
                    // before being xored into each char.
                    val mask = when (index % 7) {
                        0 -> 57
                        1 -> 25
                        2 -> 65
                        3 -> 56
                        4 -> 86
                        5 -> 108
                        else -> 95
                    }
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < chars.size)
                target[count++] = String(chars).intern()
                offset += length
                if (offset >= data.length) {
                    return count
                }
                // Reads the length prefix of the next chunk and steps past it.
                length = data[offset].code
                offset++
            }
        }

        private fun decrypt2(id: Int, key: Int): String {
            // Maps an id to a table slot. For example, -16989 is 0xFFFFBDA3, so the xor gives slot
            // 0, and -16990 gives slot 1; the ids used here map to slots 0 through 8.
            val index = (id xor 0xffffbda3.toInt()) and 0xffff
            var value = cache[index]
            if (value == null) {
                val chars = encoded[index]!!.toCharArray()
                // The seed is picked by the low byte of the first stored char, before any char is
                // changed.
                val seed = when (chars[0].code and 0xff) {
                    0 -> 175
                    1 -> 92
                    2 -> 12
                    3 -> 44
                    4 -> 136
                    5 -> 33
                    6 -> 233
                    7 -> 222
                    8 -> 60
                    9 -> 253
                    10 -> 63
                    11 -> 48
                    12 -> 160
                    13 -> 249
                    14 -> 51
                    15 -> 68
                    16 -> 81
                    17 -> 209
                    18 -> 112
                    19 -> 84
                    20 -> 23
                    21 -> 235
                    22 -> 147
                    23 -> 17
                    24 -> 157
                    25 -> 152
                    26 -> 14
                    27 -> 252
                    28 -> 245
                    29 -> 85
                    30 -> 116
                    31 -> 226
                    32 -> 47
                    33 -> 115
                    34 -> 195
                    35 -> 250
                    36 -> 90
                    37 -> 18
                    38 -> 77
                    39 -> 212
                    40 -> 170
                    41 -> 130
                    42 -> 206
                    43 -> 50
                    44 -> 135
                    45 -> 140
                    46 -> 186
                    47 -> 108
                    48 -> 254
                    49 -> 126
                    50 -> 199
                    51 -> 105
                    52 -> 219
                    53 -> 189
                    54 -> 217
                    55 -> 3
                    56 -> 67
                    57 -> 102
                    58 -> 45
                    59 -> 156
                    60 -> 238
                    61 -> 9
                    62 -> 79
                    63 -> 244
                    64 -> 74
                    65 -> 30
                    66 -> 69
                    67 -> 216
                    68 -> 203
                    69 -> 164
                    70 -> 169
                    71 -> 13
                    72 -> 192
                    73 -> 204
                    74 -> 120
                    75 -> 132
                    76 -> 127
                    77 -> 29
                    78 -> 193
                    79 -> 220
                    80 -> 137
                    81 -> 183
                    82 -> 197
                    83 -> 230
                    84 -> 103
                    85 -> 24
                    86 -> 133
                    87 -> 97
                    88 -> 182
                    89 -> 96
                    90 -> 41
                    91 -> 122
                    92 -> 2
                    93 -> 119
                    94 -> 196
                    95 -> 32
                    96 -> 35
                    97 -> 163
                    98 -> 72
                    99 -> 113
                    100 -> 83
                    101 -> 159
                    102 -> 73
                    103 -> 88
                    104 -> 198
                    105 -> 66
                    106 -> 131
                    107 -> 117
                    108 -> 40
                    109 -> 218
                    110 -> 125
                    111 -> 146
                    112 -> 98
                    113 -> 237
                    114 -> 167
                    115 -> 71
                    116 -> 19
                    117 -> 109
                    118 -> 241
                    119 -> 231
                    120 -> 7
                    121 -> 139
                    122 -> 240
                    123 -> 49
                    124 -> 214
                    125 -> 207
                    126 -> 236
                    127 -> 229
                    128 -> 188
                    129 -> 232
                    130 -> 36
                    131 -> 4
                    132 -> 201
                    133 -> 42
                    134 -> 143
                    135 -> 202
                    136 -> 104
                    137 -> 213
                    138 -> 205
                    139 -> 181
                    140 -> 178
                    141 -> 16
                    142 -> 25
                    143 -> 191
                    144 -> 64
                    145 -> 110
                    146 -> 10
                    147 -> 31
                    148 -> 91
                    149 -> 251
                    150 -> 243
                    151 -> 37
                    152 -> 22
                    153 -> 52
                    154 -> 93
                    155 -> 246
                    156 -> 242
                    157 -> 144
                    158 -> 145
                    159 -> 1
                    160 -> 194
                    161 -> 54
                    162 -> 86
                    163 -> 39
                    164 -> 200
                    165 -> 173
                    166 -> 6
                    167 -> 134
                    168 -> 168
                    169 -> 153
                    170 -> 80
                    171 -> 59
                    172 -> 100
                    173 -> 118
                    174 -> 101
                    175 -> 70
                    176 -> 56
                    177 -> 190
                    178 -> 82
                    179 -> 65
                    180 -> 176
                    181 -> 184
                    182 -> 78
                    183 -> 248
                    184 -> 172
                    185 -> 5
                    186 -> 46
                    187 -> 0
                    188 -> 179
                    189 -> 95
                    190 -> 211
                    191 -> 154
                    192 -> 142
                    193 -> 165
                    194 -> 57
                    195 -> 208
                    196 -> 8
                    197 -> 255
                    198 -> 166
                    199 -> 149
                    200 -> 141
                    201 -> 221
                    202 -> 158
                    203 -> 28
                    204 -> 185
                    205 -> 106
                    206 -> 99
                    207 -> 128
                    208 -> 114
                    209 -> 111
                    210 -> 174
                    211 -> 215
                    212 -> 38
                    213 -> 62
                    214 -> 15
                    215 -> 223
                    216 -> 123
                    217 -> 150
                    218 -> 27
                    219 -> 43
                    220 -> 234
                    221 -> 124
                    222 -> 53
                    223 -> 138
                    224 -> 55
                    225 -> 87
                    226 -> 34
                    227 -> 162
                    228 -> 225
                    229 -> 94
                    230 -> 247
                    231 -> 21
                    232 -> 177
                    233 -> 161
                    234 -> 228
                    235 -> 239
                    236 -> 61
                    237 -> 151
                    238 -> 227
                    239 -> 121
                    240 -> 58
                    241 -> 187
                    242 -> 26
                    243 -> 20
                    244 -> 155
                    245 -> 76
                    246 -> 129
                    247 -> 180
                    248 -> 210
                    249 -> 89
                    250 -> 148
                    251 -> 224
                    252 -> 11
                    253 -> 75
                    254 -> 107
                    else -> 171
                }
                // Both starting keys are a byte of key minus the seed, wrapped into 0 to 255. For
                // example, key -635 has low byte 133, and with a seed of 200 the result is -67 +
                // 256 = 189.
                var low = (key and 0xff) - seed
                if (low < 0) {
                    low += 256
                }
                var high = ((key and 0xffff) ushr 8) - seed
                if (high < 0) {
                    high += 256
                }
                // even and odd positions use separate rolling keys
                for (pos in chars.indices) {
                    if (pos % 2 == 0) {
                        chars[pos] = (chars[pos].code xor low).toChar()
                        // Rotates the key right by three bits within a byte, then mixes in the
                        // char just produced, so each key depends on the previously decoded char
                        // of the same parity.
                        low = (((low ushr 3) or (low shl 5)) xor chars[pos].code) and 0xff
                    } else {
                        chars[pos] = (chars[pos].code xor high).toChar()
                        high = (((high ushr 3) or (high shl 5)) xor chars[pos].code) and 0xff
                    }
                }
                // Interned and cached, so later calls with the same id return the stored string
                // without decoding.
                value = String(chars).intern()
                cache[index] = value
            }
            return value
        }

        @JvmStatic
        fun setState(obj: IntArray?) {
            state = obj
        }

        @JvmStatic
        fun getState(): IntArray? {
            return state
        }
    }
}
