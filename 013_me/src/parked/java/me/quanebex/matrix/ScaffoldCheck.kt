/*
 * Watches block placements and flags players who build a tower beneath themselves, placing each
 * block directly on top of the last one faster than a minimum average delay allows. onPlace drops
 * the cases it does not judge: cancelled or disabled events, flight, levitation, exempt locations
 * and jump boost. It records the last placed block and the player's height, and passes qualifying
 * tower placements to checkDelay. checkDelay keeps a short sliding window of delays between those
 * placements and flags when their average falls below a threshold. The config values and the flow
 * state live in the companion object, so every instance shares them, and loadConfig must run
 * before checks read limit, enabled and debugLevel.
 */
package me.quanebex.matrix

import java.util.ArrayDeque
import java.util.Queue
import kotlin.math.sqrt
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.potion.PotionEffectType

/**
 * Scaffold
 *
 * Flags players who build straight up beneath themselves with too short delays between placements.
 */
class ScaffoldCheck(playerData: PlayerData)
    : FlagCheck(playerData) {

    /**
     * Sets the check type and reads the shared flow state. The state is raised by one only when
     * Intrinsics.b() returns null, which moves every later call in every instance off the branches
     * that require a state of zero.
     */
    init {
        val flowState = getState()
        this.checkType = CheckType.SCAFFOLD
        if (Intrinsics.b() == null) {
            setState(flowState + 1)
        }
    }

    /**
     * Coordinates of the last placed block that got past the filters in onPlace; they start at 0,
     * so the first placement is compared against the origin.
     */
    private var lastX = 0
    private var lastY = 0
    private var lastZ = 0
    /**
     * Player height at the last recorded placement, so that several blocks placed from one height
     * count only once.
     */
    private var lastPlayerY = 0.0

    /**
     * Starts at construction, so the first measured delay is the time since this check was
     * created. It is updated only inside checkDelay, so it spans qualifying tower placements, not
     * every placement.
     */
    private var lastPlaceTime = TimeUtil.now()
    /**
     * Delay window: the first four qualifying placements only add a delay, the fifth averages five
     * delays and then polls one, so each later check averages the newest five.
     */
    private val delays: Queue<Long> = ArrayDeque()
    /**
     * Time of the last placement that allows a shorter minimum delay in checkDelay.
     */
    private var lastAlignTime = 0L

    /**
     * Reads limit (default 10), enabled (default true) and debugLevel from config keys produced by
     * decrypt2. getPenalty is 37 only when the flow state is zero, so Intrinsics.b is called only
     * in the other states.
     */
    override fun loadConfig() {
        val penalty = getPenalty()
        limit = getConfig().getInt(decrypt2(-9345, -28190), 10)
        enabled = getConfig().getBoolean(decrypt2(-9350, 28936), true)
        debugLevel = getConfig().getInt(decrypt2(-9346, 5509))
        if (penalty == 0) {
            Intrinsics.b(IntArray(2))
        }
    }

    /**
     * Entry point for each placement: filters the event, tests for a straight upward step, and
     * stores the block and player height for the next call.
     */
    override fun onPlace(event: BlockPlaceEvent) {
        val flowState = getState()
        // In state zero, cancelled events and a disabled check stop here; in any other state, only
        // events that are already cancelled go on.
        if (flowState == 0) {
            // Don't check blocks which were already cancelled
            if (event.isCancelled) return

            // Disabled
            if (!enabled) return
        } else if (!event.isCancelled) return
        val block = event.blockPlaced
        val player = event.player

        // Flying~
        if (player.isFlying) return
        if (flowState == 0) {
            // The levitation test runs only when the server minor version is at least 12, and only
            // in state zero.
            if (ServerVersion.getMinorVersion() >= 12 && player.hasPotionEffect(PotionEffectType.LEVITATION)) return

            // Exempt locations
            if (BlockUtil.isExemptLocation(player.location)) return

            // Jump boost can place block high
            if (player.hasPotionEffect(PotionEffectType.JUMP)) return
        }

        // The block the new block was placed against, used to require that the new block sits on
        // the one below it.
        val againstBlock = event.blockAgainst
        // In a non-zero state, only a one-block rise over the last y is tracked, as an aligned
        // placement time.
        if (flowState != 0) {
            if (block.y == lastY + 1) {
                lastAlignTime = TimeUtil.now()
            }
        } else {
            // Placed straight on top of the last block, against the block below?
            if (block.y == lastY + 1
                    && block.x == lastX
                    && block.z == lastZ
                    && againstBlock.x == block.x
                    && againstBlock.z == block.z
                    && againstBlock.y == block.y - 1) {

                // 3D and horizontal distance to the block
                val distance = calculateDistance(player, block)

                // first is the 3D distance and second the horizontal distance to the block centre.
                // For a block at (10,64,10) and a player at (10.5,65.0,10.5), first is 0.5 and
                // second is 0, so it goes on; a horizontal offset of 1.2 stops it.
                if (distance.second >= 1.13 || distance.first >= 1.36) {
                    // Too far
                } else if (player.location.y > block.y && player.location.y <= block.y + 2) {
                    // The player's feet must be within two blocks above the placed block's y, and
                    // their height must have changed since the last placement.
                    if (player.location.y != lastPlayerY)
                    checkDelay(event, block, againstBlock, distance)
                }
            }
            // A block placed level with the one it was put against sets the time that lowers the
            // minimum delay.
            if (block.y == againstBlock.y) {
                lastAlignTime = TimeUtil.now()
            }
        }
        // Stored for every placement that passes the early filters, whether or not checkDelay ran.
        lastX = block.x
        lastY = block.y
        lastZ = block.z
        lastPlayerY = player.location.y
    }

    /**
     * Measures the delay since the previous qualifying placement, adds it to the window and
     * decides from the window average whether to flag or cancel.
     */
    private fun checkDelay(event: BlockPlaceEvent, block: Block, againstBlock: Block, distance: ValuePair<Double, Double>) {
        // Update delay
        val now = TimeUtil.now()
        // Updated before the size check, so placements during warm-up still set the base for the
        // next delay.
        val delay = (now - lastPlaceTime)
        lastPlaceTime = now
        val flowState = getState()
        delays.add(delay)

        // Check
        if (delays.size < 5) return
        // Mean of the five delays now in the window.
        val avg = MathUtil.average(delays.toList())

        // Milliseconds since the last level placement. In state zero it becomes 200 if that was
        // within 500 ms, otherwise 0.
        var time = TimeUtil.now() - lastAlignTime
        if (flowState == 0) {
            // Allow 200ms more if a level placement happened within the last 500ms
            time = if (time <= 500) 200L else 0L
        }
        // In state zero, minDelay is 97 ms just after a level placement and 297 ms otherwise. An
        // average of 250 ms flags with no recent level placement but not 300 ms after one.
        val minDelay = 297 - time

        // In a non-zero state, TPS is reduced to 1 (above 19), 0 (exactly 19) or -1, and the
        // placement is cancelled when that value is at least limit.
        if (flowState != 0) {
            val tps = TpsUtil.getTps()
            val tpsOrder = if (tps > 19.0) 1 else if (tps == 19.0) 0 else -1
            if (tpsOrder >= limit) {
                event.setBuild(false)
                event.isCancelled = true
            }
        } else if (avg < minDelay && playerData.getPing() < 160 && TpsUtil.getTps() > 19) {
            // FLAG
            flag(decrypt2(-9351, -21670),
                    decrypt2(-9356, -1005) + delay + "" + minDelay + decrypt2(-9347, -24953)
                            + NumberFormat.format(distance.first) + decrypt2(-9349, -11046)
                            + NumberFormat.format(distance.second) + decrypt2(-9352, 27468) + avg + decrypt2(-9348, -21052)
                            + block.type.isBlock + "", debugLevel)
            // Once violationLevel reaches the configured limit, the placement is refused as well
            // as flagged.
            if (violationLevel >= limit) {
                // Cancel
                event.setBuild(false)
                event.isCancelled = true
            }
        }
        // Drops the oldest delay so the window holds four entries until the next qualifying
        // placement.
        delays.poll()
    }

    /**
     * Returns the 3D and horizontal distances from the player's location to the block centre. For
     * a block at (0,64,0) the centre is (0.5,64.5,0.5); a player at (0.5,65,0.5) gives 0.5 and 0.
     */
    private fun calculateDistance(player: Player, block: Block): ValuePair<Double, Double> {
        val playerLoc = player.location
        val blockLoc = block.getLocation().add(0.5, 0.5, 0.5)
        return ValuePair(
                sqrt(Math.pow((blockLoc.x - playerLoc.x), 2.0) + Math.pow((blockLoc.y - playerLoc.y), 2.0) + Math.pow((
                        blockLoc
                                .z - playerLoc.z), 2.0)),
                sqrt(Math.pow((blockLoc.x - playerLoc.x), 2.0) + Math.pow((blockLoc.z - playerLoc.z), 2.0))
        )
    }

    /**
     * Shared by all instances: config values, the flow state and the string table with its cache.
     */
    companion object {

        /**
         * Violation count needed before placements are cancelled, and in a non-zero state the
         * bound the TPS value is compared with.
         */
        private var limit = 0
        private var enabled = false

        private var debugLevel = 0

        // Flow state shared through the static accessors below
        private var state = 0

        /**
         * Built once when the class is first loaded. buildTable also resets the flow state to zero
         * before any instance exists.
         */
        private val encryptedStrings2 = buildTable()
        /**
         * One cache slot for each of the nine table entries; decrypt2 fills each slot on first
         * use.
         */
        private val decryptCache2 = arrayOfNulls<String?>(9)

        @JvmStatic
        fun setState(s: Int) {
            state = s
        }

        @JvmStatic
        fun getState(): Int {
            return state
        }

        /**
         * Returns 37 in state zero and 0 otherwise; loadConfig tests only whether it is zero.
         */
        @JvmStatic
        fun getPenalty(): Int {
            var c = getState()
            if (c == 0) return 37
            return 0
        }

        /**
         * Unpacks two pools into nine slots in order. The first entry of each pool has the given
         * length, and every later entry is preceded by a char whose code is its length. Each char
         * is XORed with one of seven constants, chosen by its position modulo 7 and combined with
         * the pool's mask.
         */
        private fun buildTable(): Array<String?> {
            var arrays = Array<String?>(9) {null}
            var cont = 0
            setState(0)
            // Two packed pools: data, length of its first entry, xor mask
            for ((code, firstLength, mask) in listOf(Triple("", 9, 80), Triple("", 7, 29))) {
                // Length of the entry about to be read.
                var assiste = firstLength
                // Starts at -1 so the first increment lands on index 0. Later increments skip the
                // length char that precedes each entry.
                var temp = -1
                while (true) {
                    temp++
                    var chars = code.substring(temp, temp + assiste).toCharArray()
                    for (i in chars.indices) {
                        when (i % 7) {
                            0 -> chars[i] = chars[i].toInt().xor(45 xor mask).toChar()
                            1 -> chars[i] = chars[i].toInt().xor(48 xor mask).toChar()
                            2 -> chars[i] = chars[i].toInt().xor(47 xor mask).toChar()
                            3 -> chars[i] = chars[i].toInt().xor(99 xor mask).toChar()
                            4 -> chars[i] = chars[i].toInt().xor(11 xor mask).toChar()
                            5 -> chars[i] = chars[i].toInt().xor(43 xor mask).toChar()
                            else -> chars[i] = chars[i].toInt().xor(13 xor mask).toChar()
                        }
                    }
                    // Entries are filled in pool order, so the first pool's entries take the
                    // lowest indexes.
                    arrays[cont] = (String(chars)).intern()
                    cont++
                    temp += assiste
                    // The pool ends when the index after an entry reaches the pool's length;
                    // otherwise the char there gives the next entry's length.
                    if (temp >= code.length) break
                    assiste = code[temp].toInt()
                }
            }
            return arrays
        }

        /**
         * Returns the table string at index (start xor -9348) masked to 16 bits, decoding and
         * caching it on first use. For example, -9345 gives index 3 and -9356 gives 8, so the
         * calls here use indexes 0 to 8.
         */
        private fun decrypt2(start: Int, end: Int): String {
            val key = ((start xor -9348) and 0xFFFF)
            if (decryptCache2[key] == null) {
                var chars = encryptedStrings2[key]!!.toCharArray()
                var xor = 0
                // The low byte of the entry's first char selects a value from a fixed 256-case
                // lookup. That value is subtracted from both bytes of end to seed two counters.
                when (chars[0].toInt() and 0xFF) {
                    0 -> xor = 78
                    1 -> xor = 124
                    2 -> xor = 90
                    3 -> xor = 243
                    4 -> xor = 77
                    5 -> xor = 248
                    6 -> xor = 185
                    7 -> xor = 25
                    8 -> xor = 151
                    9 -> xor = 72
                    10 -> xor = 177
                    11 -> xor = 153
                    12 -> xor = 144
                    13 -> xor = 125
                    14 -> xor = 146
                    15 -> xor = 14
                    16 -> xor = 22
                    17 -> xor = 241
                    18 -> xor = 197
                    19 -> xor = 187
                    20 -> xor = 210
                    21 -> xor = 115
                    22 -> xor = 220
                    23 -> xor = 51
                    24 -> xor = 99
                    25 -> xor = 23
                    26 -> xor = 36
                    27 -> xor = 206
                    28 -> xor = 208
                    29 -> xor = 13
                    30 -> xor = 236
                    31 -> xor = 122
                    32 -> xor = 100
                    33 -> xor = 174
                    34 -> xor = 239
                    35 -> xor = 105
                    36 -> xor = 188
                    37 -> xor = 136
                    38 -> xor = 48
                    39 -> xor = 214
                    40 -> xor = 49
                    41 -> xor = 129
                    42 -> xor = 104
                    43 -> xor = 138
                    44 -> xor = 195
                    45 -> xor = 237
                    46 -> xor = 190
                    47 -> xor = 12
                    48 -> xor = 83
                    49 -> xor = 69
                    50 -> xor = 193
                    51 -> xor = 198
                    52 -> xor = 139
                    53 -> xor = 81
                    54 -> xor = 0
                    55 -> xor = 29
                    56 -> xor = 39
                    57 -> xor = 202
                    58 -> xor = 19
                    59 -> xor = 74
                    60 -> xor = 176
                    61 -> xor = 179
                    62 -> xor = 5
                    63 -> xor = 229
                    64 -> xor = 182
                    65 -> xor = 58
                    66 -> xor = 107
                    67 -> xor = 8
                    68 -> xor = 31
                    69 -> xor = 155
                    70 -> xor = 1
                    71 -> xor = 21
                    72 -> xor = 246
                    73 -> xor = 20
                    74 -> xor = 173
                    75 -> xor = 114
                    76 -> xor = 9
                    77 -> xor = 85
                    78 -> xor = 3
                    79 -> xor = 158
                    80 -> xor = 6
                    81 -> xor = 161
                    82 -> xor = 141
                    83 -> xor = 131
                    84 -> xor = 230
                    85 -> xor = 59
                    86 -> xor = 226
                    87 -> xor = 43
                    88 -> xor = 92
                    89 -> xor = 227
                    90 -> xor = 212
                    91 -> xor = 4
                    92 -> xor = 167
                    93 -> xor = 154
                    94 -> xor = 101
                    95 -> xor = 204
                    96 -> xor = 46
                    97 -> xor = 252
                    98 -> xor = 199
                    99 -> xor = 112
                    100 -> xor = 123
                    101 -> xor = 18
                    102 -> xor = 231
                    103 -> xor = 98
                    104 -> xor = 215
                    105 -> xor = 127
                    106 -> xor = 157
                    107 -> xor = 118
                    108 -> xor = 50
                    109 -> xor = 2
                    110 -> xor = 79
                    111 -> xor = 196
                    112 -> xor = 10
                    113 -> xor = 172
                    114 -> xor = 121
                    115 -> xor = 163
                    116 -> xor = 222
                    117 -> xor = 143
                    118 -> xor = 89
                    119 -> xor = 253
                    120 -> xor = 255
                    121 -> xor = 117
                    122 -> xor = 249
                    123 -> xor = 16
                    124 -> xor = 88
                    125 -> xor = 86
                    126 -> xor = 216
                    127 -> xor = 156
                    128 -> xor = 30
                    129 -> xor = 150
                    130 -> xor = 149
                    131 -> xor = 180
                    132 -> xor = 65
                    133 -> xor = 162
                    134 -> xor = 135
                    135 -> xor = 168
                    136 -> xor = 234
                    137 -> xor = 200
                    138 -> xor = 110
                    139 -> xor = 254
                    140 -> xor = 120
                    141 -> xor = 126
                    142 -> xor = 60
                    143 -> xor = 119
                    144 -> xor = 189
                    145 -> xor = 96
                    146 -> xor = 70
                    147 -> xor = 191
                    148 -> xor = 164
                    149 -> xor = 178
                    150 -> xor = 106
                    151 -> xor = 103
                    152 -> xor = 108
                    153 -> xor = 211
                    154 -> xor = 95
                    155 -> xor = 67
                    156 -> xor = 111
                    157 -> xor = 203
                    158 -> xor = 55
                    159 -> xor = 134
                    160 -> xor = 27
                    161 -> xor = 152
                    162 -> xor = 251
                    163 -> xor = 32
                    164 -> xor = 148
                    165 -> xor = 142
                    166 -> xor = 64
                    167 -> xor = 170
                    168 -> xor = 93
                    169 -> xor = 250
                    170 -> xor = 61
                    171 -> xor = 45
                    172 -> xor = 15
                    173 -> xor = 73
                    174 -> xor = 102
                    175 -> xor = 219
                    176 -> xor = 244
                    177 -> xor = 213
                    178 -> xor = 87
                    179 -> xor = 233
                    180 -> xor = 91
                    181 -> xor = 224
                    182 -> xor = 38
                    183 -> xor = 232
                    184 -> xor = 242
                    185 -> xor = 132
                    186 -> xor = 209
                    187 -> xor = 71
                    188 -> xor = 11
                    189 -> xor = 62
                    190 -> xor = 171
                    191 -> xor = 44
                    192 -> xor = 82
                    193 -> xor = 166
                    194 -> xor = 75
                    195 -> xor = 217
                    196 -> xor = 42
                    197 -> xor = 54
                    198 -> xor = 26
                    199 -> xor = 66
                    200 -> xor = 160
                    201 -> xor = 109
                    202 -> xor = 35
                    203 -> xor = 57
                    204 -> xor = 228
                    205 -> xor = 28
                    206 -> xor = 247
                    207 -> xor = 221
                    208 -> xor = 181
                    209 -> xor = 183
                    210 -> xor = 207
                    211 -> xor = 205
                    212 -> xor = 245
                    213 -> xor = 192
                    214 -> xor = 40
                    215 -> xor = 37
                    216 -> xor = 175
                    217 -> xor = 17
                    218 -> xor = 223
                    219 -> xor = 240
                    220 -> xor = 47
                    221 -> xor = 159
                    222 -> xor = 76
                    223 -> xor = 165
                    224 -> xor = 80
                    225 -> xor = 63
                    226 -> xor = 186
                    227 -> xor = 130
                    228 -> xor = 218
                    229 -> xor = 128
                    230 -> xor = 147
                    231 -> xor = 33
                    232 -> xor = 116
                    233 -> xor = 97
                    234 -> xor = 169
                    235 -> xor = 41
                    236 -> xor = 201
                    237 -> xor = 225
                    238 -> xor = 24
                    239 -> xor = 34
                    240 -> xor = 133
                    241 -> xor = 94
                    242 -> xor = 56
                    243 -> xor = 140
                    244 -> xor = 194
                    245 -> xor = 84
                    246 -> xor = 184
                    247 -> xor = 235
                    248 -> xor = 68
                    249 -> xor = 145
                    250 -> xor = 238
                    251 -> xor = 137
                    252 -> xor = 7
                    253 -> xor = 53
                    254 -> xor = 52
                    else -> xor = 113
                }
                // Seed for even positions: the low byte of end minus the looked-up value, wrapped
                // into 0..255. For example, 10 minus 25 gives 241.
                var counter1 = (end and 0xFF) - xor
                if (counter1 < 0)
                    counter1 += 256
                // Seed for odd positions, taken from the second byte of end in the same way.
                var counter2 = ((end and 0xFFFF) ushr 8) - xor
                if (counter2 < 0)
                    counter2 += 256
                // Even and odd positions use separate counters. After each char, its counter is
                // rotated left by five bits within a byte and XORed with the decoded char, so each
                // char depends on those before it in the same stream.
                for (i in chars.indices) {
                    when (i % 2) {
                        0 -> {
                            chars[i] = chars[i].toInt().xor(
                                    counter1).toChar()
                            counter1 = ((counter1 shl 5) or (counter1 ushr 3)).xor(chars[i].toInt()) and 0xFF
                        }
                        else -> {
                            chars[i] = chars[i].toInt().xor(
                                    counter2).toChar()
                            counter2 = ((counter2 shl 5) or (counter2 ushr 3)).xor(chars[i].toInt()) and 0xFF
                        }
                    }
                }
                // Interned and cached, so later calls with the same start return the stored string
                // without decoding again.
                decryptCache2[key] = (String(chars)).intern()
            }
            return decryptCache2[key]!!
        }
    }

}
