/*
 * Flags players who land melee hits while the server counts them as falling, yet their position
 * shows them on or just above a block surface, and cancels some of those hits. onMove records the
 * last upward Y step and the last glide time, and onVelocity stamps velocity events so that steps
 * within two seconds of one are ignored. onDamageByEntity filters the attacker by game mode,
 * gliding, swimming and several exemptions, then hands the hit to checkFallDamage. checkFallDamage
 * runs three independent tests and remembers the attacker's Y for the next hit. Every config key
 * and flag message comes from decodeString, which unpacks and caches nine encoded entries in the
 * companion object.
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
 * Per-player state lives in the instance fields, but the enable flag and violation limit live in
 * the companion, so every instance shares them.
 */
class KillAuraCheck(playerData: PlayerData) : FlagCheck(playerData) {

    /**
     * Y of the attacker from the previous checkFallDamage call that got past the no-damage-block
     * return; it starts at 0.0.
     */
    private var lastGroundY = 0.0
    /**
     * Last upward Y step recorded by onMove; onDamageByEntity clears it after each handled hit,
     * and a value strictly between 0 and 0.41 counts as a short hop.
     */
    private var yVelocity = 0.0
    /**
     * Wall-clock millis of the last velocity event; onMove ignores upward steps made within 2000
     * ms of it.
     */
    private var lastVelocityTime: Long = 0L
    /**
     * TimeUtil.now() of the last move made while gliding; onDamageByEntity skips hits within 1000
     * ms of it.
     */
    private var lastGlideTime = 0L
    
    init {
        checkType = CheckType.KILLAURA
    }
    
    override fun loadConfig() {
        // Both values go into companion fields, so loadConfig on any one instance changes them for
        // all; the key ids -17062 and -17058 resolve to slots 4 and 0.
        violationLimit = config.getInt(decodeString(-17062, 15253), 5)
        flagEnabled = config.getBoolean(decodeString(-17058, 24493), true)
    }
    
    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        player.velocity

        // Steps are recorded only for players that NearbyPlayers.isAffected accepts; for anyone
        // else, yVelocity keeps its old value until the next hit clears it.
        if (NearbyPlayers.isAffected(player)) {
            // Y差值要正数才记录 避免下落时对yvel的影响
            if (to.y > from.y) {
                // 距离上次velocity事件两秒以上才记录
                if ((System.currentTimeMillis() - lastVelocityTime) > 2000) {
                    // Example: from.y 64.0 and to.y 64.2 store 0.2, which checkFallDamage can
                    // later flag, while a step of 0.42 is at or above the 0.41 bound and passes.
                    this.yVelocity = to.y - from.y
                }
            }
        }
        // 滑翔
        if (ServerVersion.getVersion() < 9) {
            // isGliding is only reached when getVersion() is 9 or more, the same guard
            // onDamageByEntity uses; on lower versions lastGlideTime stays 0.
            return
        }
        if (player.isGliding) {
            lastGlideTime = TimeUtil.now()
        }
    }
    
    override fun onVelocity(event: PlayerVelocityEvent) {
        // Uses System.currentTimeMillis, the same clock as the 2000 ms comparison in onMove, not
        // TimeUtil.now.
        lastVelocityTime = System.currentTimeMillis()
    }
    
    override fun onDamageByEntity(event: EntityDamageByEntityEvent) {
        val damager = event.damager as Player
        val gameMode = damager.gameMode
        
        // 攻击者必须处于生存或冒险模式
        if (gameMode != GameMode.SURVIVAL && gameMode != GameMode.ADVENTURE) return

        if (ServerVersion.getVersion() >= 9) {
            // 正在滑翔 不检测
            if (damager.isGliding) return
            // 一秒内滑翔 不检测
            if (TimeUtil.now() - lastGlideTime <= 1000L) return
        }

        // 游泳时不检测
        if (ServerVersion.getVersion() >= 13 && damager.isSwimming) return
        
        // A positive fall distance means the attacker counts as falling, and the tests below look
        // for signs that it is actually standing. Any one failed exemption skips all three tests,
        // but yVelocity is still cleared below.
        if (damager.fallDistance > 0.0f) {
            if (!NearbyPlayers.isExempt(damager) && !damager.isInsideVehicle && !damager.hasPotionEffect(PotionEffectType.BLINDNESS) && !BlockUtil.isInLiquid(damager) && !BlockUtil.isOnSlime(damager) && playerData.movementState.exemptTicks == 0) {
                checkFallDamage(event, damager)
            }
        }

        // Cleared after every hit that gets past the game-mode, glide and swim returns, whether or
        // not a test ran, so one recorded step can feed at most one hit.
        yVelocity = 0.0
    }
    
    /**
     * Runs three independent tests, and any of them may flag. The first two also cancel the
     * damage, while the third only flags.
     */
    private fun checkFallDamage(event: EntityDamageEvent, damager: Player) {
        val location = damager.location
        val material = location.block.type
        
        // Returning here also skips the lastGroundY update at the end, so the next hit compares
        // against an older Y.
        if (MaterialUtil.isNoDamageBlock(material)) return
        
        // Exact double equality with the Y saved at the previous qualifying hit, so the test fires
        // only when two hits come from the very same height.
        if (location.y == lastGroundY) {
            if (flagEnabled) {
                // The offset is the height above the block's integer Y. Example: y 64.005 gives
                // 0.005, which is under 0.011, so the hit is flagged and cancelled; y 64.5 gives
                // 0.5 and passes.
                val offset = location.y - location.block.y
                
                if (offset < 0.011) {
                    flag(
                        decodeString(-17061, 12186),
                        decodeString(-17060, 11706) + playerData.info.describe() + decodeString(-17066, -13211) + offset + "",
                        violationLimit
                    )
                    // Cancelling the damage event stops the hit from dealing damage; this happens
                    // only together with a flag, so it needs flagEnabled.
                    event.isCancelled = true
                }
            }
        }
        
        // y % 1.0 is 0.0 only for a whole-number Y such as 65.0. Combined with a fall block at the
        // feet resting on a solid block below, this reads as standing on that block.
        if (location.y % 1.0 == 0.0 && MaterialUtil.isFallBlock(location.block.type)) {
            if (flagEnabled && location.block.getRelative(BlockFace.DOWN).type.isSolid) {
                flag(decodeString(-17057, -11829), decodeString(-17059, -546), violationLimit)
                event.isCancelled = true
            }
        }
        
        // Example: a stored step of 0.2 lies in (0, 0.41) and flags when the attacker is on ground
        // and not exempted, while 0.0 (cleared or never set) and 0.42 both skip.
        if (yVelocity > 0.0) {
            if (yVelocity < 0.41) {
                if (!BlockUtil.isClimbing(damager) && BlockUtil.isOnGround(damager)) {
                    // Gliding, a nearby web or being inside honey each suppresses the flag on its
                    // own; unlike the two tests above, this test never cancels the event.
                    var exempt = false
                    if (ServerVersion.getVersion() >= 9) { 
                        if (damager.isGliding) {
                            exempt = true
                        }
                    }
                    if (BlockUtil.isNearWeb(damager)) {
                        exempt = true
                    }
                    if (ServerVersion.getVersion() >= 15) { 
                        if (BlockUtil.isInBlock(location, Material.HONEY_BLOCK)) {
                            exempt = true
                        }
                    }
                    
                    if (!exempt) {
                        flag(decodeString(-17063, -28383), decodeString(-17064, 9828) + yVelocity + "", violationLimit)
                    }
                }
            }
        }
        
        // Saved after all three tests, so the equality test above always compares the current Y
        // with the previous hit, never with itself.
        lastGroundY = location.y
    }

    companion object {
        /**
         * Shared by every KillAuraCheck instance and written only by loadConfig.
         */
        private var flagEnabled = false
        private var violationLimit = 0

        /**
         * Set and read only through the two static accessors below; decodeString does not use it.
         */
        private var stringBuffer: Array<String>? = null

        @JvmStatic
        fun setStringBuffer(value: Array<String>?) {
            stringBuffer = value
        }

        @JvmStatic
        fun getStringBuffer(): Array<String>? {
            return stringBuffer
        }

        /**
         * Filled once when the companion initialises; decodeString reads it by slots 0 to 8.
         */
        private val encodedStrings: Array<String?> = buildEncodedStrings()

        /**
         * Cache of decoded entries with one slot per encoded entry; a null slot means the entry
         * has not been decoded yet.
         */
        private val decodedStrings = arrayOfNulls<String>(9)

        // Unpacks the length-prefixed entries of both packed blobs, each with its own XOR key
        private fun buildEncodedStrings(): Array<String?> {
            val result = arrayOfNulls<String>(9)
            var count = 0
            val blobs = arrayOf("", "")
            // Only the length of each blob's first chunk is listed here; each later length is the
            // code of the character that follows the previous chunk.
            val firstChunkLengths = intArrayOf(23, 15)
            val blobKeys = intArrayOf(8, 87)
            val masks = intArrayOf(6, 15, 4, 54, 90, 85, 124)
            for (blob in blobs.indices) {
                val packed = blobs[blob]
                var chunkLength = firstChunkLengths[blob]
                // pos starts at -1, so the increment at the top of the loop lands on 0 for the
                // first chunk and steps over the length character for later ones. Example: a first
                // chunk of 23 covers 0..22, the next length is read at 23, and the next chunk
                // starts at 24.
                var pos = -1
                while (true) {
                    pos++
                    val chars = packed.substring(pos, pos + chunkLength).toCharArray()
                    for (k in chars.indices) {
                        // The key is the blob key XORed with a mask that cycles every 7 positions,
                        // so the same position in the two blobs gets different keys.
                        chars[k] = (chars[k].code xor (blobKeys[blob] xor masks[k % 7])).toChar()
                    }
                    // count carries over between blobs, so the second blob's entries are stored
                    // after the first blob's.
                    result[count++] = String(chars).intern()
                    pos += chunkLength
                    if (pos >= packed.length) break
                    chunkLength = packed[pos].code
                }
            }
            return result
        }

        // Decodes and caches an entry; even and odd characters use separate rolling keys
        private fun decodeString(id: Int, seed: Int): String {
            // XOR with -17058 keeps only the bits in which the id differs. Example: -17058 gives
            // 0, -17057 gives 1 and -17066 gives 8; each of slots 0 to 8 is named by exactly one
            // id in this class.
            val realIndex = (id xor -17058) and 0xFFFF

            // When the slot is already filled, the method goes straight to the return, so each
            // entry's keys are derived only once.
            if (decodedStrings[realIndex] == null) {
                val bytes = encodedStrings[realIndex]!!.toCharArray()

                // The low byte of the entry's first character picks a base value from a fixed
                // 256-entry table, and both rolling keys start from it.
                val keyBase: Int = when (bytes[0].code and 0xFF) {
                    0 -> 137
                    1 -> 232
                    2 -> 80
                    3 -> 103
                    4 -> 123
                    5 -> 64
                    6 -> 213
                    7 -> 214
                    8 -> 90
                    9 -> 151
                    10 -> 3
                    11 -> 32
                    12 -> 18
                    13 -> 243
                    14 -> 141
                    15 -> 4
                    16 -> 54
                    17 -> 0
                    18 -> 52
                    19 -> 122
                    20 -> 172
                    21 -> 240
                    22 -> 37
                    23 -> 229
                    24 -> 60
                    25 -> 93
                    26 -> 127
                    27 -> 106
                    28 -> 95
                    29 -> 205
                    30 -> 114
                    31 -> 187
                    32 -> 164
                    33 -> 195
                    34 -> 209
                    35 -> 27
                    36 -> 98
                    37 -> 44
                    38 -> 170
                    39 -> 202
                    40 -> 71
                    41 -> 24
                    42 -> 19
                    43 -> 22
                    44 -> 204
                    45 -> 208
                    46 -> 199
                    47 -> 99
                    48 -> 14
                    49 -> 166
                    50 -> 116
                    51 -> 85
                    52 -> 146
                    53 -> 42
                    54 -> 147
                    55 -> 238
                    56 -> 142
                    57 -> 207
                    58 -> 117
                    59 -> 136
                    60 -> 76
                    61 -> 222
                    62 -> 124
                    63 -> 21
                    64 -> 104
                    65 -> 218
                    66 -> 155
                    67 -> 34
                    68 -> 180
                    69 -> 75
                    70 -> 239
                    71 -> 168
                    72 -> 138
                    73 -> 25
                    74 -> 33
                    75 -> 23
                    76 -> 235
                    77 -> 16
                    78 -> 244
                    79 -> 186
                    80 -> 237
                    81 -> 39
                    82 -> 189
                    83 -> 62
                    84 -> 8
                    85 -> 156
                    86 -> 61
                    87 -> 211
                    88 -> 47
                    89 -> 215
                    90 -> 154
                    91 -> 163
                    92 -> 46
                    93 -> 66
                    94 -> 59
                    95 -> 250
                    96 -> 228
                    97 -> 31
                    98 -> 35
                    99 -> 241
                    100 -> 2
                    101 -> 220
                    102 -> 162
                    103 -> 153
                    104 -> 13
                    105 -> 57
                    106 -> 6
                    107 -> 26
                    108 -> 143
                    109 -> 167
                    110 -> 223
                    111 -> 131
                    112 -> 184
                    113 -> 49
                    114 -> 140
                    115 -> 120
                    116 -> 63
                    117 -> 121
                    118 -> 65
                    119 -> 233
                    120 -> 230
                    121 -> 86
                    122 -> 30
                    123 -> 145
                    124 -> 10
                    125 -> 175
                    126 -> 183
                    127 -> 181
                    128 -> 94
                    129 -> 150
                    130 -> 12
                    131 -> 234
                    132 -> 78
                    133 -> 67
                    134 -> 20
                    135 -> 11
                    136 -> 249
                    137 -> 203
                    138 -> 81
                    139 -> 83
                    140 -> 193
                    141 -> 173
                    142 -> 107
                    143 -> 242
                    144 -> 110
                    145 -> 100
                    146 -> 194
                    147 -> 91
                    148 -> 53
                    149 -> 196
                    150 -> 178
                    151 -> 253
                    152 -> 40
                    153 -> 227
                    154 -> 70
                    155 -> 158
                    156 -> 51
                    157 -> 84
                    158 -> 74
                    159 -> 115
                    160 -> 216
                    161 -> 254
                    162 -> 97
                    163 -> 190
                    164 -> 73
                    165 -> 77
                    166 -> 201
                    167 -> 198
                    168 -> 56
                    169 -> 206
                    170 -> 36
                    171 -> 197
                    172 -> 144
                    173 -> 169
                    174 -> 28
                    175 -> 152
                    176 -> 133
                    177 -> 50
                    178 -> 245
                    179 -> 212
                    180 -> 171
                    181 -> 88
                    182 -> 126
                    183 -> 160
                    184 -> 247
                    185 -> 119
                    186 -> 113
                    187 -> 221
                    188 -> 134
                    189 -> 200
                    190 -> 157
                    191 -> 105
                    192 -> 87
                    193 -> 92
                    194 -> 231
                    195 -> 226
                    196 -> 236
                    197 -> 179
                    198 -> 48
                    199 -> 68
                    200 -> 58
                    201 -> 89
                    202 -> 5
                    203 -> 248
                    204 -> 217
                    205 -> 139
                    206 -> 177
                    207 -> 125
                    208 -> 15
                    209 -> 96
                    210 -> 108
                    211 -> 79
                    212 -> 219
                    213 -> 246
                    214 -> 135
                    215 -> 174
                    216 -> 29
                    217 -> 69
                    218 -> 118
                    219 -> 224
                    220 -> 192
                    221 -> 129
                    222 -> 148
                    223 -> 101
                    224 -> 225
                    225 -> 112
                    226 -> 161
                    227 -> 72
                    228 -> 252
                    229 -> 159
                    230 -> 111
                    231 -> 55
                    232 -> 176
                    233 -> 1
                    234 -> 149
                    235 -> 191
                    236 -> 255
                    237 -> 43
                    238 -> 130
                    239 -> 102
                    240 -> 7
                    241 -> 17
                    242 -> 41
                    243 -> 109
                    244 -> 251
                    245 -> 45
                    246 -> 82
                    247 -> 165
                    248 -> 188
                    249 -> 128
                    250 -> 182
                    251 -> 38
                    252 -> 210
                    253 -> 132
                    254 -> 9
                    else -> 185
                }

                // The seed splits into its low byte for even positions and its next byte for odd
                // positions, and each is reduced by keyBase modulo 256. Example: seed 15253 has
                // low byte 149 and next byte 59.
                var evenKey = (seed and 0xFF) - keyBase
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xFFFF) ushr 8) - keyBase
                if (oddKey < 0) {
                    oddKey += 256
                }

                // After each character is XORed, its key is rotated right by 3 bits within a byte
                // and XORed with the character just decoded. Each key therefore depends on every
                // earlier character of the same parity, so decoding must run strictly from front
                // to back.
                for (pos in bytes.indices) {
                    if (pos % 2 == 0) {
                        bytes[pos] = (bytes[pos].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor bytes[pos].code) and 0xFF
                    } else {
                        bytes[pos] = (bytes[pos].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor bytes[pos].code) and 0xFF
                    }
                }

                // Interning makes repeated calls for the same slot return one shared instance.
                decodedStrings[realIndex] = String(bytes).intern()
            }
            return decodedStrings[realIndex]!!
        }
    }
}
