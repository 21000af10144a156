/*
 * Runs a per-player combat check that looks at how a player is moving whenever they hit an entity,
 * and reports or cancels suspicious hits. onMove and onVelocity record state between hits: the
 * last small upward step taken from the ground, the last velocity change and the last gliding
 * time. onDamageDealt uses that state to skip hits where the movement is expected, such as
 * gliding, swimming, liquids, vehicles, slime or blindness, then hands the rest to checkFall. The
 * companion object holds shared configuration and a lazily filled table of decoded message
 * strings, which are used as flag names and details.
 */
package me.quanebex.matrix

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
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
 * One instance per PlayerData. Its four fields are kept between events, so the check depends on
 * onMove and onVelocity having run before each hit.
 */
class KillAuraCheck4(playerData: PlayerData) : AbstractCheck(playerData) {
    /**
     * Y of the player at the previous checkFall call that got past the excluded-block test;
     * compared against the current Y to spot a height that has not changed between hits.
     */
    private var lastY = 0.0
    /**
     * Height gained in the last upward step made from the ground; cleared to 0 after each hit that
     * reaches the end of onDamageDealt.
     */
    private var verticalSpeed = 0.0
    /**
     * Wall-clock milliseconds of the last velocity event; upward steps within 2000 ms of it are
     * not recorded.
     */
    private var lastVelocityTime: Long = 0
    /**
     * TimeUtil.now() value of the last move made while gliding; hits within 1000 ms of it are
     * ignored.
     */
    private var lastGlideTime: Long = 0

    init {
        this.checkType = CheckType.KILLAURA
    }

    override fun loadConfig() {
        // threshold and cancelEnabled are companion fields, so the last loadConfig call sets them
        // for every instance. The threshold defaults to 5.
        threshold = config!!.getInt(decodeString(-1478, -3098), 5)
        // Defaults to true. It gates both the flag and the cancel in the first two checkFall
        // branches, but not the vertical-speed flag.
        cancelEnabled = config!!.getBoolean(decodeString(-1475, 1019), true)
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        player.velocity
        // Records a rise only when the player is on the ground and moving up. For example, from.y
        // 64.0 and to.y 64.2 gives 0.2. On any other move verticalSpeed keeps its old value.
        if (PlayerUtil.isOnGround(player)) {
            if (to.y > from.y) {
                if (System.currentTimeMillis() - lastVelocityTime > 2000) { // Skip movement right after a velocity change
                    verticalSpeed = to.y - from.y
                }
            }
        }
        // isGliding exists only from 1.9 on, hence the minor-version guard; swimming (13) and
        // honey blocks (15) below are guarded the same way.
        if (ServerVersion.getMinorVersion() >= 9) {
            if (player.isGliding) {
                lastGlideTime = TimeUtil.now()
            }
        }
    }

    override fun onVelocity(event: PlayerVelocityEvent) {
        lastVelocityTime = System.currentTimeMillis()
    }

    override fun onDamageDealt(event: EntityDamageByEntityEvent) {
        // Casts without a check, so the caller must only send events whose damager is a Player;
        // any other damager throws ClassCastException.
        val player = event.damager as Player
        val gameMode = player.gameMode
        if (gameMode != GameMode.SURVIVAL && gameMode != GameMode.ADVENTURE) {
            return  // Only survival and adventure players are checked
        }
        if (ServerVersion.getMinorVersion() >= 9) {
            if (player.isGliding) {
                return
            }
            // Also skips hits up to 1000 ms after the last gliding move seen by onMove, to cover
            // landing just after gliding.
            if (TimeUtil.now() - lastGlideTime <= 1000) {
                return
            }
        }
        if (ServerVersion.getMinorVersion() >= 13) {
            if (player.isSwimming) {
                return
            }
        }
        // Only hits made while fallDistance is above zero are inspected, and only when none of the
        // nested exemptions apply.
        if (player.fallDistance > 0) {
            if (!MoveUtil.isExempt(player) && !player.isInsideVehicle && !player.hasPotionEffect(PotionEffectType.BLINDNESS)) {
                if (!MoveUtil.isInLiquid(player)) {
                    // Reads the block 0.01 below the player's feet, so the slime test looks at the
                    // block being stood on rather than the block the feet are in.
                    if (!PlayerEnvironment.isSlimeBlock(player.location.subtract(0.0, 0.01, 0.0).block.type)) {
                        if (!this.playerData.isExempt) {
                            checkFall(event, player)
                        }
                    }
                }
            }
        }
        // Reached by every hit that did not return early, whether or not checkFall ran. Each
        // recorded rise is therefore judged by at most one hit.
        verticalSpeed = 0.0
        if (Intrinsics.b() != null) {
            setState(mask + 1)
        }
    }

    /**
     * Runs three independent tests, so one hit can raise up to three flags. All of them use the
     * shared threshold.
     */
    private fun checkFall(event: EntityDamageEvent, player: Player) {
        val playerLoc = player.location
        if (MaterialTypes.isExcluded(playerLoc.block.type)) {
            return
        }
        // Same Y as the previous checked hit while still falling. gab is the height above the
        // block's integer Y; for example, y 70.005 in block 70 gives 0.005, which is under 0.011,
        // so the hit is flagged and cancelled.
        if (playerLoc.y == lastY) {
            val gab = playerLoc.y - playerLoc.block.y
            if (cancelEnabled && gab < 0.011) {
                flag(decodeString(-1480, 26024), decodeString(-1479, -7626) + this.playerData.moveHistory.current + decodeString(-1477, -6062) + gab + "", threshold)
                event.isCancelled = true
            }
        }
        // Y is an exact whole number while falling, and the block there is a checked type. If the
        // block below is solid, the hit is flagged and cancelled.
        if (playerLoc.y % 1.0 == 0.0) {
            if (MaterialTypes.isCheckedBlock(playerLoc.block.type)) {
                if (cancelEnabled) {
                    if (playerLoc.block.getRelative(BlockFace.DOWN).type.isSolid) {
                        flag(decodeString(-1482, -12403), decodeString(-1476, 4666), threshold)
                        event.isCancelled = true
                    }
                }
            }
        }
        // Flags a recorded rise strictly between 0 and 0.41 while the player is on the ground. For
        // example, 0.2 is flagged and 0.42 is not. Ladders and vines skip the test; gliding,
        // nearby cobweb and nearby honey set bypass.
        if (verticalSpeed > 0) {
            if (verticalSpeed < 0.41) {
                if (!PlayerEnvironment.isOnLadderOrVine(player)) {
                    if (PlayerUtil.isOnGround(player)) {
                        var bypass = false
                        if (ServerVersion.getMinorVersion() >= 9) {
                            if (player.isGliding) {
                                bypass = true
                            }
                        }
                        if (PlayerEnvironment.isMaterialNear(playerLoc, MaterialTypes.getCobweb())) {
                            bypass = true
                        }
                        if (ServerVersion.getMinorVersion() >= 15) {
                            if (PlayerEnvironment.isMaterialNear(playerLoc, Material.HONEY_BLOCK)) {
                                bypass = true
                            }
                        }
                        if (!bypass) {
                            flag(decodeString(-1474, 17275), decodeString(-1473, 28726) + verticalSpeed + "", threshold)
                        }
                    }
                }
            }
        }
        // Only updated here, so an excluded block type at the player's feet leaves lastY at its
        // older value.
        lastY = playerLoc.y
    }

    /**
     * Shared by all instances: configuration, a state value and the string tables.
     */
    companion object {
        private var threshold = 0
        private var cancelEnabled = false
        private var state = 0
        /**
         * Holds one entry per message id, filled once by init and read by decodeString.
         */
        private val encodedStrings: Array<String?>
        /**
         * Cache of decodeString results, filled on first use of each index.
         */
        private val decodedStrings: Array<String?>

        /**
         * Reads each block as a series of parts. A part is sliced from the current position,
         * XOR-ed in place, interned and stored in the next slot. The character right after it then
         * gives the next part's length. The first block uses key 95, and the second block uses key
         * 12.
         */
        init {
            // Unpacks the encoded string table: two blocks, each a run of length-prefixed parts
            val strings = arrayOfNulls<String>(9)
            var count = 0
            var data = ""
            var dataLength = data.length
            var partLength = 15
            var position = -1
            // A nonzero state makes mask read 0.
            setState(32)
            var key = 95
            var lastBlock = false
            while (true) {
                position++
                if (data.isEmpty()) break
                val chars = data.substring(position, position + partLength).toCharArray()
                var index = 0
                do {
                    // The salt repeats every 7 characters, so the mask applied to each character
                    // is key xor salt[index % 7].
                    val salt = when (index % 7) {
                        0 -> 35
                        1 -> 44
                        2 -> 51
                        3 -> 66
                        4 -> 62
                        5 -> 17
                        else -> 63
                    }
                    chars[index] = (chars[index].code xor (key xor salt)).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()
                position += partLength
                // While data remains, the character at the current position is a length prefix,
                // and position was already pushed past the last part.
                if (position < dataLength) {
                    partLength = data[position].code
                    continue
                }
                if (lastBlock) {
                    break
                }
                // Second block uses another key
                data = ""
                dataLength = data.length
                partLength = 53
                position = -1
                key = 12
                lastBlock = true
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(9)
        }

        fun setState(value: Int) {
            state = value
        }

        fun currentState(): Int {
            return state
        }

        /**
         * Returns 31 only while state is 0 and 0 otherwise; init sets state to 32.
         */
        val mask: Int
            get() = if (state == 0) 31 else 0

        /**
         * Returns its argument unchanged.
         */
        private fun rethrow(e: RuntimeException): RuntimeException {
            return e
        }

        /**
         * Maps an id to a slot by taking the low 16 bits of id xor 0xfffffa3e. For example, -1478
         * is 0x…FA3A, and xor 0x…FA3E gives index 4; the ids used here map to 0 through 8. The
         * result is decoded once and then served from the cache.
         */
        private fun decodeString(id: Int, seed: Int): String {
            val index = (id xor 0xfffffa3e.toInt()) and 0xffff
            if (decodedStrings[index] == null) {
                // If the slot holds no string, the fallback is "$" followed by the id.
                val chars = encodedStrings[index]?.toCharArray() ?: return "\$" + id
                // Per-string offset chosen by the first character
                val offset = when (chars[0].code and 0xff) {
                    0 -> 65
                    1 -> 68
                    2 -> 64
                    3 -> 233
                    4 -> 93
                    5 -> 180
                    6 -> 138
                    7 -> 168
                    8 -> 41
                    9 -> 96
                    10 -> 84
                    11 -> 110
                    12 -> 160
                    13 -> 247
                    14 -> 27
                    15 -> 153
                    16 -> 35
                    17 -> 112
                    18 -> 159
                    19 -> 91
                    20 -> 4
                    21 -> 226
                    22 -> 88
                    23 -> 13
                    24 -> 242
                    25 -> 53
                    26 -> 36
                    27 -> 16
                    28 -> 71
                    29 -> 142
                    30 -> 115
                    31 -> 176
                    32 -> 99
                    33 -> 248
                    34 -> 205
                    35 -> 42
                    36 -> 143
                    37 -> 15
                    38 -> 83
                    39 -> 254
                    40 -> 100
                    41 -> 19
                    42 -> 119
                    43 -> 129
                    44 -> 59
                    45 -> 182
                    46 -> 169
                    47 -> 161
                    48 -> 52
                    49 -> 56
                    50 -> 69
                    51 -> 125
                    52 -> 39
                    53 -> 219
                    54 -> 253
                    55 -> 79
                    56 -> 25
                    57 -> 154
                    58 -> 109
                    59 -> 192
                    60 -> 194
                    61 -> 188
                    62 -> 130
                    63 -> 230
                    64 -> 95
                    65 -> 155
                    66 -> 156
                    67 -> 26
                    68 -> 131
                    69 -> 200
                    70 -> 44
                    71 -> 187
                    72 -> 114
                    73 -> 117
                    74 -> 7
                    75 -> 86
                    76 -> 75
                    77 -> 60
                    78 -> 133
                    79 -> 227
                    80 -> 196
                    81 -> 158
                    82 -> 223
                    83 -> 243
                    84 -> 12
                    85 -> 17
                    86 -> 162
                    87 -> 184
                    88 -> 61
                    89 -> 118
                    90 -> 2
                    91 -> 146
                    92 -> 141
                    93 -> 28
                    94 -> 124
                    95 -> 166
                    96 -> 30
                    97 -> 54
                    98 -> 0
                    99 -> 132
                    100 -> 66
                    101 -> 198
                    102 -> 49
                    103 -> 126
                    104 -> 127
                    105 -> 77
                    106 -> 105
                    107 -> 87
                    108 -> 208
                    109 -> 252
                    110 -> 122
                    111 -> 43
                    112 -> 203
                    113 -> 152
                    114 -> 255
                    115 -> 14
                    116 -> 33
                    117 -> 55
                    118 -> 37
                    119 -> 239
                    120 -> 82
                    121 -> 50
                    122 -> 128
                    123 -> 224
                    124 -> 11
                    125 -> 97
                    126 -> 225
                    127 -> 204
                    128 -> 121
                    129 -> 193
                    130 -> 229
                    131 -> 228
                    132 -> 92
                    133 -> 173
                    134 -> 40
                    135 -> 245
                    136 -> 210
                    137 -> 22
                    138 -> 215
                    139 -> 10
                    140 -> 164
                    141 -> 48
                    142 -> 191
                    143 -> 140
                    144 -> 249
                    145 -> 179
                    146 -> 89
                    147 -> 32
                    148 -> 234
                    149 -> 51
                    150 -> 98
                    151 -> 235
                    152 -> 251
                    153 -> 238
                    154 -> 206
                    155 -> 6
                    156 -> 67
                    157 -> 185
                    158 -> 134
                    159 -> 195
                    160 -> 72
                    161 -> 177
                    162 -> 113
                    163 -> 8
                    164 -> 151
                    165 -> 3
                    166 -> 21
                    167 -> 148
                    168 -> 183
                    169 -> 212
                    170 -> 207
                    171 -> 85
                    172 -> 46
                    173 -> 199
                    174 -> 1
                    175 -> 136
                    176 -> 104
                    177 -> 149
                    178 -> 120
                    179 -> 209
                    180 -> 103
                    181 -> 240
                    182 -> 147
                    183 -> 150
                    184 -> 170
                    185 -> 172
                    186 -> 74
                    187 -> 181
                    188 -> 70
                    189 -> 174
                    190 -> 139
                    191 -> 218
                    192 -> 189
                    193 -> 108
                    194 -> 23
                    195 -> 29
                    196 -> 101
                    197 -> 214
                    198 -> 38
                    199 -> 145
                    200 -> 178
                    201 -> 135
                    202 -> 157
                    203 -> 106
                    204 -> 58
                    205 -> 201
                    206 -> 63
                    207 -> 190
                    208 -> 213
                    209 -> 202
                    210 -> 211
                    211 -> 165
                    212 -> 31
                    213 -> 116
                    214 -> 236
                    215 -> 175
                    216 -> 250
                    217 -> 217
                    218 -> 244
                    219 -> 197
                    220 -> 107
                    221 -> 246
                    222 -> 167
                    223 -> 73
                    224 -> 123
                    225 -> 78
                    226 -> 94
                    227 -> 163
                    228 -> 186
                    229 -> 241
                    230 -> 57
                    231 -> 81
                    232 -> 171
                    233 -> 47
                    234 -> 76
                    235 -> 216
                    236 -> 20
                    237 -> 18
                    238 -> 111
                    239 -> 231
                    240 -> 137
                    241 -> 237
                    242 -> 222
                    243 -> 24
                    244 -> 45
                    245 -> 5
                    246 -> 102
                    247 -> 80
                    248 -> 62
                    249 -> 34
                    250 -> 232
                    251 -> 221
                    252 -> 220
                    253 -> 90
                    254 -> 9
                    else -> 144
                }
                // The even-position key starts as the low byte of seed minus offset, wrapped into
                // 0..255. For example, 10 − 20 = −10 becomes 246.
                var evenKey = (seed and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                // The odd-position key uses bits 8 to 15 of seed in the same way.
                var oddKey = ((seed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate rolling keys fed by the decoded characters
                for (position in chars.indices) {
                    if (position % 2 == 0) {
                        chars[position] = (chars[position].code xor evenKey).toChar()
                        // The next key is the current key rotated right by 3 within 8 bits, XOR-ed
                        // with the character just decoded. For example, key 1 rotates to 32. Each
                        // key therefore depends on every earlier output at the same parity, so
                        // characters must be decoded in order.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                    } else {
                        chars[position] = (chars[position].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                    }
                }
                // Interning the result and storing it in the cache means later calls for the same
                // id skip the decoding loop.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
