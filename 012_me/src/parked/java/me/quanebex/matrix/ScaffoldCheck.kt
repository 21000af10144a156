/*
 * Watches a player's block placements for a straight vertical column built under their own feet,
 * and flags or undoes placements that arrive faster than a time-based minimum. onPlace filters
 * each event and compares it with the previously recorded block and the block it was placed
 * against. Matching placements go to checkPlaceSpeed, which keeps a rolling window of delays,
 * while measureDistance supplies the distance gate. Settings and one on/off flag sit in the
 * companion object and are shared by every instance; message and config texts come through
 * toString, which decodes and caches them. onPlace's position and feet-height updates must run
 * after each handled event so the next placement is compared with this one.
 */
package me.quanebex.matrix

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.potion.PotionEffectType
import java.util.ArrayDeque
import java.util.Queue
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Holds per-player state, so each PlayerData gets its own column tracking and delay window.
 */
class ScaffoldCheck(playerData: PlayerData) : Check(playerData) {
    /**
     * lastX, lastY and lastZ are the block coordinates of the previous handled placement, used to
     * recognise a block placed directly above it.
     */
    private var lastX = 0
    private var lastY = 0
    /**
     * Feet height at the previous placement; an unchanged height means the player did not move
     * vertically between placements.
     */
    private var lastFeetY = 0.0
    private var lastZ = 0
    /**
     * Starts at construction time, so the first recorded delay measures from when this instance
     * was created.
     */
    private var lastPlaceTime = TimeUtil.now()
    /**
     * Stays 0 until a placement lands level with its supporting block, so the first
     * time-since-change is very large.
     */
    private var lastChangeTime = 0L
    /**
     * Delays between qualifying placements; it is trimmed after each average, so it never holds
     * more than five entries.
     */
    private val recentDelays: Queue<Long> = ArrayDeque()

    init {
        val disabled = isDisabled()
        // Tags this instance as the scaffold check.
        setCheckType(CheckType.SCAFFOLD)
        if (Intrinsics.b()) setEnabled(!disabled)
    }

    /**
     * Reloads settings into companion fields, so a reload applies to every player's instance at
     * once. threshold defaults to 10 and cancelOnFail to true.
     */
    override fun loadConfig() {
        val disabled = isDisabled()
        ScaffoldCheck.threshold = config.getInt(toString(-31131, 5855), 10)
        cancelOnFail = config.getBoolean(toString(-31130, 29038), true)
        alertVl = config.getInt(toString(-31133, -21232))
        if (!disabled) return
        Intrinsics.b(!Intrinsics.b())
    }

    /**
     * Runs per placement: filter the event, test the column pattern and distance, possibly check
     * speed, then record this placement as the new reference.
     */
    override fun onPlace(event: BlockPlaceEvent) {
        // The full check only runs while the shared flag is set
        val flowState = isEnabled()
        if (flowState) {
            // With the flag set, already-cancelled events are ignored, and nothing is checked at
            // all when cancelOnFail is false.
            if (event.isCancelled || !cancelOnFail) return
        } else if (!event.isCancelled) {
            return
        }
        val placed = event.blockPlaced
        val player = event.player
        // Flying players are skipped in both modes, and their placement is not recorded either.
        if (player.isFlying) return
        if (flowState) {
            // Levitation is only queried when ServerVersion reports 12 or higher; levitation, jump
            // boost and exempt locations all end the handling early.
            if (ServerVersion.getVersion() >= 12 && player.hasPotionEffect(PotionEffectType.LEVITATION)) return
            if (BlockUtil.isExemptLocation(player.location)) return
            if (player.hasPotionEffect(PotionEffectType.JUMP)) return
        }
        val against = event.blockAgainst
        // Column pattern: the block is one above the previous one in the same x/z column and is
        // placed against the block directly beneath it. Example: previous (10,64,20), placed
        // (10,65,20) against (10,64,20).
        if (flowState && placed.y == lastY + 1 && placed.x == lastX && placed.z == lastZ && against.x == placed.x && against.z == placed.z && against.y == placed.y - 1) {
            val distance = measureDistance(player, placed)
            // distance.second is horizontal and distance.first straight-line, both from the feet
            // to the block centre; the player must be almost on top of the block.
            if (distance.second < 1.13 && distance.first < 1.36) {
                val location = player.location
                // Feet must sit above the block's base and at most two blocks higher, and at a
                // different height than at the last placement, so repeats from one height are not
                // timed.
                if (location.y > placed.y && location.y <= placed.y + 2 && location.y != lastFeetY) {
                    checkPlaceSpeed(event, placed, against, distance)
                }
            }
        }
        // With the flag set, this marks when a block was placed level with its supporting block
        // rather than on top of it; checkPlaceSpeed relaxes its limit shortly after such a
        // placement.
        if (placed.y == if (flowState) against.y else lastY + 1) lastChangeTime = TimeUtil.now()
        // Recorded for every event that reaches here, whether or not the speed check ran.
        lastX = placed.x
        lastY = placed.y
        lastZ = placed.z
        lastFeetY = player.location.y
    }

    /**
     * Records the delay since the previous qualifying placement and, once five delays exist,
     * compares their average with a minimum delay.
     */
    private fun checkPlaceSpeed(
        event: BlockPlaceEvent,
        placed: Block,
        against: Block,
        distance: DoublePair<Double, Double>
    ) {
        val flowState = isEnabled()
        val now = TimeUtil.now()
        // lastPlaceTime is only updated here, so delays span qualifying placements only, not every
        // placement.
        val delay = now - lastPlaceTime
        lastPlaceTime = now
        recentDelays.add(delay)
        // Nothing is judged until five delays have been collected.
        if (recentDelays.size >= 5) {
            val average = MathUtils.averageLong(ArrayList(recentDelays))
            var sinceChange = TimeUtil.now() - lastChangeTime
            // Collapses the time since the last level placement: within 500 ms it becomes 200,
            // otherwise 0, giving a minimum delay of 97 or 297 ms. Example: average 250 ms with no
            // recent level placement is flagged because 250 < 297; after a level placement 300 ms
            // earlier the limit is 97 and it passes.
            if (flowState) sinceChange = if (sinceChange <= 500L) 200L else 0L
            val minDelay = 297L - sinceChange
            if (flowState) {
                // Only judged when the player's ping is under 160 and the server reports more than
                // 19 TPS.
                if (average < minDelay && getPlayerData().getPing() < 160 && ServerTps.getTps() > 19.0) {
                    // The flag message carries the last delay, the minimum delay, both distances,
                    // the average and whether the placed type is a block, with alertVl as the
                    // value passed.
                    flag(
                        toString(-31136, -10567),
                        toString(-31135, 2153) + delay + "" + minDelay + toString(-31134, -26560) +
                                MathUtil.format(distance.first) + toString(-31124, -15899) +
                                MathUtil.format(distance.second) + toString(-31129, 3679) + average + toString(-31132, -1516) +
                                placed.type.isBlock + "",
                        alertVl
                    )
                    // The placement is undone only once getThreshold has reached the configured
                    // threshold; below that it is just flagged.
                    if (getThreshold() >= ScaffoldCheck.threshold) {
                        event.setBuild(false)
                        event.isCancelled = true
                    }
                }
            } else {
                val tps = ServerTps.getTps()
                val tpsOrder = if (tps > 19.0) 1 else if (tps == 19.0) 0 else -1
                if (tpsOrder >= ScaffoldCheck.threshold) {
                    event.setBuild(false)
                    event.isCancelled = true
                }
            }
            // Dropping the oldest delay keeps the average over the five most recent delays.
            recentDelays.poll()
        }
    }

    /**
     * Aims at the block centre by adding 0.5 on each axis. Example: feet at (10.5, 66.2, 20.5) and
     * block (10,65,20) give deltas 0, -0.7, 0, so first is 0.7 and second is 0.
     */
    private fun measureDistance(player: Player, placed: Block): DoublePair<Double, Double> {
        val playerLocation = player.location
        val targetXFixed = placed.x + 0.5
        val targetYFixed = placed.y + 0.5
        val targetZFixed = placed.z + 0.5
        val deltaX = targetXFixed - playerLocation.x
        val deltaY = targetYFixed - playerLocation.y
        val deltaZ = targetZFixed - playerLocation.z
        val distance = sqrt(deltaX.pow(2.0) + deltaY.pow(2.0) + deltaZ.pow(2.0))
        val horizontalDistance = sqrt(deltaX.pow(2.0) + deltaZ.pow(2.0))
        return DoublePair(distance, horizontalDistance)
    }

    /**
     * Everything here is static, so all instances share the flag, the settings and the decoded
     * text tables.
     */
    companion object {
        private var enabled = false
        private var threshold = 0
        private var alertVl = 0
        private var cancelOnFail = false
        /**
         * encodedStrings is filled once at class load; stringCache starts empty and fills per
         * index as toString is called.
         */
        private val encodedStrings: Array<String?>
        private val stringCache: Array<String?>

        /**
         * Builds nine table entries from length-prefixed chunks in two segments, each with its own
         * first chunk length and key; every char is XORed with the key combined with a mask that
         * repeats every seven chars.
         */
        init {
            val decoded = arrayOfNulls<String>(9)
            var count = 0
            var data = ""
            var dataLength = data.length
            var chunkLength = 9
            var position = -1
            // The shared flag is set to true when the class loads, before any instance exists.
            setEnabled(true)
            var key = 24
            var secondPart = false
            while (true) {
                position++
                val chars = data.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    val mask = when (index % 7) {
                        0 -> 117
                        1 -> 38
                        2 -> 9
                        3 -> 81
                        4 -> 77
                        5 -> 86
                        else -> 18
                    }
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < chars.size)
                // Entries are interned, so equal texts share one instance.
                decoded[count++] = (String(chars) as java.lang.String).intern()
                position += chunkLength
                if (position < dataLength) {
                    // The char after each chunk gives the length of the next chunk.
                    chunkLength = data[position].code
                    continue
                }
                // After the second segment is used up the loop ends; otherwise it switches to the
                // second segment's data, chunk length and key.
                if (secondPart) break
                data = ""
                dataLength = data.length
                chunkLength = 23
                position = -1
                key = 85
                secondPart = true
            }
            encodedStrings = decoded
            stringCache = arrayOfNulls(9)
        }

        @JvmStatic
        fun setEnabled(value: Boolean) {
            enabled = value
        }

        @JvmStatic
        fun isEnabled(): Boolean {
            return enabled
        }

        @JvmStatic
        fun isDisabled(): Boolean {
            // Always the inverse of the shared flag.
            return !isEnabled()
        }

        // Strings are stored encrypted and decoded on first use
        private fun toString(id: Int, seed: Int): String {
            // Keeps only the low 16 bits after the XOR, so the id must map to an existing table
            // entry or the lookup fails.
            val index = (id xor 0xffff8664.toInt()) and 0xffff
            if (stringCache[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // The first char's low byte picks a base value through a fixed 256-entry
                // substitution; any other value falls to the else branch.
                val base = when (chars[0].code and 0xff) {
                    0 -> 176
                    1 -> 220
                    2 -> 254
                    3 -> 222
                    4 -> 120
                    5 -> 92
                    6 -> 59
                    7 -> 168
                    8 -> 76
                    9 -> 177
                    10 -> 150
                    11 -> 127
                    12 -> 215
                    13 -> 153
                    14 -> 62
                    15 -> 48
                    16 -> 65
                    17 -> 77
                    18 -> 147
                    19 -> 70
                    20 -> 90
                    21 -> 238
                    22 -> 218
                    23 -> 23
                    24 -> 107
                    25 -> 112
                    26 -> 191
                    27 -> 208
                    28 -> 135
                    29 -> 140
                    30 -> 39
                    31 -> 178
                    32 -> 206
                    33 -> 201
                    34 -> 219
                    35 -> 34
                    36 -> 18
                    37 -> 213
                    38 -> 49
                    39 -> 136
                    40 -> 145
                    41 -> 189
                    42 -> 185
                    43 -> 71
                    44 -> 146
                    45 -> 63
                    46 -> 32
                    47 -> 91
                    48 -> 104
                    49 -> 44
                    50 -> 17
                    51 -> 243
                    52 -> 66
                    53 -> 85
                    54 -> 10
                    55 -> 187
                    56 -> 198
                    57 -> 223
                    58 -> 207
                    59 -> 248
                    60 -> 24
                    61 -> 14
                    62 -> 233
                    63 -> 89
                    64 -> 117
                    65 -> 61
                    66 -> 143
                    67 -> 211
                    68 -> 245
                    69 -> 56
                    70 -> 158
                    71 -> 11
                    72 -> 190
                    73 -> 19
                    74 -> 137
                    75 -> 224
                    76 -> 237
                    77 -> 164
                    78 -> 3
                    79 -> 121
                    80 -> 236
                    81 -> 151
                    82 -> 38
                    83 -> 205
                    84 -> 100
                    85 -> 155
                    86 -> 29
                    87 -> 235
                    88 -> 40
                    89 -> 227
                    90 -> 214
                    91 -> 179
                    92 -> 132
                    93 -> 157
                    94 -> 230
                    95 -> 159
                    96 -> 35
                    97 -> 210
                    98 -> 183
                    99 -> 51
                    100 -> 64
                    101 -> 116
                    102 -> 28
                    103 -> 165
                    104 -> 41
                    105 -> 21
                    106 -> 123
                    107 -> 31
                    108 -> 255
                    109 -> 175
                    110 -> 50
                    111 -> 58
                    112 -> 152
                    113 -> 209
                    114 -> 26
                    115 -> 97
                    116 -> 252
                    117 -> 239
                    118 -> 124
                    119 -> 167
                    120 -> 53
                    121 -> 33
                    122 -> 250
                    123 -> 130
                    124 -> 83
                    125 -> 156
                    126 -> 12
                    127 -> 54
                    128 -> 161
                    129 -> 173
                    130 -> 182
                    131 -> 128
                    132 -> 36
                    133 -> 180
                    134 -> 234
                    135 -> 221
                    136 -> 129
                    137 -> 22
                    138 -> 114
                    139 -> 247
                    140 -> 186
                    141 -> 74
                    142 -> 78
                    143 -> 113
                    144 -> 216
                    145 -> 87
                    146 -> 149
                    147 -> 98
                    148 -> 101
                    149 -> 174
                    150 -> 246
                    151 -> 69
                    152 -> 138
                    153 -> 109
                    154 -> 200
                    155 -> 52
                    156 -> 106
                    157 -> 105
                    158 -> 232
                    159 -> 212
                    160 -> 68
                    161 -> 249
                    162 -> 46
                    163 -> 199
                    164 -> 20
                    165 -> 122
                    166 -> 204
                    167 -> 203
                    168 -> 126
                    169 -> 172
                    170 -> 73
                    171 -> 1
                    172 -> 8
                    173 -> 181
                    174 -> 86
                    175 -> 119
                    176 -> 195
                    177 -> 240
                    178 -> 242
                    179 -> 228
                    180 -> 30
                    181 -> 2
                    182 -> 81
                    183 -> 142
                    184 -> 88
                    185 -> 144
                    186 -> 253
                    187 -> 37
                    188 -> 141
                    189 -> 118
                    190 -> 94
                    191 -> 192
                    192 -> 60
                    193 -> 244
                    194 -> 194
                    195 -> 13
                    196 -> 0
                    197 -> 79
                    198 -> 166
                    199 -> 111
                    200 -> 93
                    201 -> 67
                    202 -> 197
                    203 -> 125
                    204 -> 7
                    205 -> 82
                    206 -> 102
                    207 -> 193
                    208 -> 160
                    209 -> 99
                    210 -> 43
                    211 -> 148
                    212 -> 196
                    213 -> 169
                    214 -> 134
                    215 -> 154
                    216 -> 6
                    217 -> 84
                    218 -> 4
                    219 -> 229
                    220 -> 80
                    221 -> 103
                    222 -> 108
                    223 -> 133
                    224 -> 72
                    225 -> 5
                    226 -> 96
                    227 -> 16
                    228 -> 47
                    229 -> 27
                    230 -> 241
                    231 -> 45
                    232 -> 202
                    233 -> 226
                    234 -> 171
                    235 -> 110
                    236 -> 217
                    237 -> 251
                    238 -> 131
                    239 -> 95
                    240 -> 25
                    241 -> 188
                    242 -> 184
                    243 -> 42
                    244 -> 139
                    245 -> 170
                    246 -> 163
                    247 -> 75
                    248 -> 162
                    249 -> 225
                    250 -> 231
                    251 -> 55
                    252 -> 57
                    253 -> 15
                    254 -> 115
                    else -> 9
                }
                // Two keys are made from the seed's low and high bytes minus the base, wrapped
                // into 0..255. Example: low byte 10 with base 50 gives -40, which becomes 216.
                var evenKey = (seed and 0xff) - base
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - base
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate keys; after each char its key is rotated
                // right by 3 within 8 bits and mixed with the decoded char, so each char depends
                // on the earlier ones of the same parity.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Caching means later calls with the same id return the stored string without
                // decoding again.
                stringCache[index] = (String(chars) as java.lang.String).intern()
            }
            return stringCache[index]!!
        }
    }
}
