/*
 * Watches player moves around cobwebs and flags or rubber-bands movement that goes past cobweb
 * limits. onMove first drops moves from players who fly, may fly, ride something, have an unusual
 * walk speed or are not in survival or adventure mode. It then runs three tests: a test for moves
 * while standing on top of a web, a vertical-speed test and a horizontal-distance test. The
 * horizontal allowance grows with recent damage, potions, knockback velocity, gliding and the
 * movement speed attribute. onEntityDamage stamps the time that the damage bonuses are measured
 * from, and lastVerticalMotion carries each move's Y change into the next call. Message texts, the
 * config key and the legacy material name come from a static table that decode unpacks and caches
 * per slot, and the threshold and cobweb material are shared by every instance.
 */
package me.quanebex.matrix

import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType
import kotlin.math.abs

/**
 * A check focussing on movement-related anticheats.
 */
class MovementCheck(playerData: PlayerData2?) : CheckBase(playerData) {
    /**
     * Y change of the previous processed move. The vertical test compares against it so that a
     * move which is slowing down, with a smaller absolute Y change than the last one, is never
     * flagged. It is updated only for moves that pass the early exemptions.
     */
    private var lastVerticalMotion = 0.0
    /**
     * Millisecond timestamp of the last damage event. It starts at 0, so no damage bonus applies
     * until the player has been hit.
     */
    private var lastDamageTime: Long = 0

    init {
        checkType = CheckType.MOVE // Assign the check type of this.
    }

    /**
     * Reads the threshold into the companion field, with a default of 30 when the key is absent.
     * Because the field is static, the last instance to load sets the threshold for every
     * instance.
     */
    public override fun loadConfig() {
        // Loads the Configuration of this Check.
        violationThreshold = checkType.getConfigManager().getConfig().getInt(decode(18034, 30278), 30);
    }

    /**
     * Checks movement in and around cobwebs.
     *
     * @param event the movement event.
     * @param from  old location.
     * @param to    new location.
     */
    public override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player: Player = event.getPlayer()
        // Gliding is looked up but does not exempt the player.
        var gliding = false
        // The version guard keeps isGliding from being called when the server's minor version is
        // below 9.
        if (ServerVersion.getMinorVersion() >= 9 && player.isGliding()) gliding = true
        // A list of various checks to avoid false-positives.
        if (player.isFlying()) return
        if (player.getAllowFlight()) return
        if (player.getVehicle() != null) return  // They are riding an animal or in a boat.
        // Any walk speed outside 0.18 to 0.22 skips the whole check; for example, 0.25 differs
        // from 0.2 by 0.05 and returns early.
        if (abs(player.getWalkSpeed() - 0.2f) > 0.02f) return  // Check if their ws is odd.
        val gm: GameMode = player.getGameMode()
        if (gm != GameMode.SURVIVAL && gm != GameMode.ADVENTURE) return  // Check game mode.

        // Cache the block on the eye level and legs level.
        val level = from.getBlock()
        // level is the block at the feet and eyeLevel is the block above it, both taken from the
        // start position. The in-cobweb test therefore fires when either part of the body began
        // the move inside a web.
        val eyeLevel: Block = from.getBlock().getRelative(BlockFace.UP)

        // Run checks when standing on top of a cobweb.
        if (level.getType() == Material.AIR && level.getRelative(BlockFace.DOWN).getType() == cobwebMaterial) {
            // The web under the player's feet, which is the centre for the neighbour scan below.
            val down: Block = from.getBlock().getRelative(BlockFace.DOWN)
            // Only moves that start on the ground are tested here; mid-air moves above a web skip
            // this block.
            if (PlayerUtil.isOnGround(player)) {

                // Checks if the player can jump on the blocks around them
                var canJumpNearCobweb = false
                // Any neighbour of the web beneath that is neither air nor cobweb counts as
                // something the player could have jumped from, so one solid neighbour is enough to
                // exempt the move.
                for (face in BlockUtil2.NEIGHBOUR_FACES) {
                    val bl: Block = down.getRelative(face)
                    if (bl.getType() != Material.AIR && bl.getType() != cobwebMaterial) {
                        canJumpNearCobweb = true
                    }
                }
                // Downward moves and moves that start at a fractional Y are also exempt. For
                // example, moving from Y 64.0 to 64.42 with only air and webs around is flagged,
                // while starting at 64.5 is not.
                if (to.getY() < from.getY()) canJumpNearCobweb = true
                if (from.getY() % 1.0 != 0.0) canJumpNearCobweb = true

                // When they are in the cobweb and jumped.
                if (!canJumpNearCobweb) {
                    // Flags with weight 3 and the Y change appended, then cancels the move by
                    // resetting to the start position, whatever the violation level is.
                    flag(decode(18041, -11322), decode(18047, -17326) + (to.getY() - from.getY()), 3)
                    event.setTo(from)
                }
            }
        }

        // Check if the player is in cobwebs.
        if (level.getType() == cobwebMaterial || eyeLevel.getType() == cobwebMaterial) {

            // Check for odd vertical movement in the cobweb.
            val motY: Double = to.getY() - from.getY()
            // Within 1200 ms of damage, the allowance gains the current vertical velocity from the
            // velocity data; otherwise the bonus is 0.
            var blockBonus: Double = if (TimeUtil.currentTime() - lastDamageTime > 1200L) 0.0 else playerData.getVelocityData().getVerticalVelocity()
            if (motY != 0.0) {
                // Both conditions must hold. With no bonus, a motY of 0.42 after a last motion of
                // 0.0 exceeds 0.1 and is not smaller, so it flags; 0.2 after 0.3 is accepted as
                // slowing down.
                if (abs(motY) > 0.1 + blockBonus && abs(motY) >= abs(lastVerticalMotion)  // Player is moving too fast in the y-axis.
                ) {
                    if (!BlockUtil2.isExempt(to) && !BlockUtil2.hasMaterial(from, Material.SOUL_SAND)) {
                        // Return to the original location when they moved too fast in the y-axis.

                        flag(decode(18040, 18761), decode(18045, -29088) + MathUtil.format(motY) + decode(18043, 28055), 2)

                        // Setback happens on roughly half of the flags by chance, but always when
                        // the player rises more than 0.5 in one move. Large downward moves still
                        // only get the random setback.
                        val random: Double = Math.random()
                        if (random < 0.5 || motY > 0.5) {
                            event.setTo(from)
                        }
                    }
                }
            }

            // Horizontal movement checks.
            val dH: Double = LocationUtil2.horizontalDistance(from, to)

            // Normal speed fluctuation
            var range: Double = 0.121

            // Ground state is read once here and reused both for the sneak reduction and for the
            // falling test below.
            val onGround: Boolean = PlayerUtil.isOnGround(player)
            // Bonus after taking damage.
            if (System.currentTimeMillis() - lastDamageTime < 1500) range += 0.9


            // Check for potion effects - speed.
            if (player.hasPotionEffect(PotionEffectType.SPEED)) {
                val speedAmplify: Int = PlayerUtil.getPotionLevel(player, PotionEffectType.SPEED)
                // Each potion level adds 0.005, so level 2 raises the allowance by 0.01.
                range += 0.005 * speedAmplify
            }

            // Velocity compensations here
            val veloBonus: Double = playerData.getVelocityData().getHorizontalVelocity()
            val veloInterval: Long = System.currentTimeMillis() - playerData.getVelocityData().getLastVelocityTime()
            // A velocity recorded within the last 1500 ms adds its horizontal part directly to the
            // allowance.
            if (veloInterval <= 1500) range += veloBonus

            // Lower the limit when the player sneaks on the ground.
            if (player.isSneaking() && onGround) {
                // For example, sneaking on the ground with no other bonus gives 0.121 - 0.06 =
                // 0.061.
                range -= 0.06
            }

            // Bonus when the player is gliding.
            if (ServerVersion.getMinorVersion() >= 9) {
                if (player.isGliding()) {
                    range += 0.2
                }
            }

            // Check for player's MS attribute value.
            var block_speed_mod: Float = 1f
            // The modifier is 1.0 when sprinting and 1.3 otherwise. An attribute of 0.11 becomes
            // 0.143 when not sprinting, passes 0.14 and adds 0.3, while 0.1 gives 0.13 and adds
            // nothing.
            if (!player.isSprinting) block_speed_mod += 0.3f // Raise the speed modifier when not sprinting.
            val normal_speed: Float = Matrix.getInstance().getNmsManager().getVisitor().getMovementSpeedAttributeValue(player) * block_speed_mod
            if (normal_speed > 0.14) range += 0.3

            // The destination block decides which limit applies: staying inside a web uses range,
            // and moving out of one uses range plus 0.2.
            if (to.getBlock().getType() == cobwebMaterial) {

                if (dH > range) {

                    flag(decode(18040, 18761), decode(18032, -26459) + MathUtil.format(dH) + decode(18035, -22382), 2)

                    // Set back only once the violation level reaches the configured threshold.
                    val vl: Int = playerData.getViolationManager().getViolationLevel(checkType)
                    // A threshold of -1 disables setbacks while flags are still raised. The
                    // setback keeps the new Y and reverts only the horizontal position to the
                    // start.
                    if (vl >= violationThreshold && violationThreshold != -1) {
                        val setBackLoc: Location = from.clone()
                        setBackLoc.setY(to.getY())

                        event.setTo(setBackLoc)

                    }
                }

                // Stricter limit while falling through the cobweb in mid-air.
                if (!onGround && to.getY() < from.getY()) {
                    // The falling limit replaces the accumulated range rather than adding to it:
                    // 0.075, plus 0.9 after recent damage, plus 0.01 when the minor version is 9
                    // or higher, so usually 0.085. A single move can flag both here and in the
                    // test above.
                    range = 0.075

                    if (System.currentTimeMillis() - lastDamageTime < 1500) range += 0.9
                    if (ServerVersion.getMinorVersion() >= 9) range += 0.01

                    if (dH > range) {

                        flag(decode(18040, 18761), decode(18042, 16725) + MathUtil.format(dH) + decode(18033, -4908), 4)

                        val vl: Int = playerData.getViolationManager().getViolationLevel(checkType)
                        if (vl >= violationThreshold && violationThreshold != -1) {
                            val setBackLoc: Location = from.clone()
                            setBackLoc.setY(to.getY())

                            event.setTo(setBackLoc)

                        }
                    }
                }
            } else {
                // Moving out of a web allows an extra 0.2, but every flag here resets the player
                // to the start position without consulting the violation level.
                if (dH > range + 0.2) {
                    flag(decode(18040, 18761), decode(18042, 16725) + MathUtil.format(dH) + decode(18046, -31984), 4)

                    event.setTo(from)

                }
            }
        }

        // Records the raw Y change even when event.setTo has changed the destination.
        lastVerticalMotion = to.getY() - from.getY()
    }

    /**
     * Records the time of the last damage taken; recent damage relaxes the cobweb limits.
     *
     * @param e the damage event
     */
    public override fun onEntityDamage(e: EntityDamageEvent) {
        // Damage of any cause stamps the time; the bonuses read it through 1200 ms and 1500 ms
        // windows.
        lastDamageTime = System.currentTimeMillis()
    }

    companion object {
        /**
         * Both arrays hold 12 entries, one for each slot that decode can address; decodedStrings
         * is filled lazily as a cache.
         */
        private var encodedStrings6: Array<String?> = arrayOfNulls<String>(12)
        private var decodedStrings: Array<String?> = arrayOfNulls<String>(12)
        /**
         * Shared by every instance; a value of -1 turns off setbacks in the horizontal test.
         */
        private var violationThreshold = 30
        private var cobwebMaterial: Material

        init {
            // Unpacks the string table: chunks of the packed data, each preceded by its length.
            var count = 0
            // Each pair is a packed string and its key. Every character is XORed with the key
            // XORed with a mask that cycles through seven values by position within the chunk.
            for ((packed, key) in arrayOf("" to 30, "" to 86)) {
                // The first chunk has a fixed length of 11. The pos++ at the top of each pass
                // steps over the length character read at the end of the previous pass.
                var chunkLength = 11
                var pos = -1
                while (true) {
                    pos++
                    val chars = packed.substring(pos, pos + chunkLength).toCharArray()
                    var n = 0
                    do {
                        val mask: Int = when (n % 7) {
                            0 -> 31
                            1 -> 6
                            2 -> 121
                            3 -> 69
                            4 -> 14
                            5 -> 36
                            else -> 113
                        }
                        chars[n] = (chars[n].code xor (key xor mask)).toChar()
                        n++
                    } while (n < chars.size)
                    encodedStrings6[count++] = String(chars).intern()
                    pos += chunkLength
                    if (pos >= packed.length) break
                    // The code of the character at the current position gives the length of the
                    // next chunk.
                    chunkLength = packed[pos].code
                }
            }

            // From minor version 13 the enum constant is referenced directly. On older versions
            // the name comes from the table, and Material.valueOf throws IllegalArgumentException
            // if it names no constant, which fails class initialisation.
            if (ServerVersion.getMinorVersion() >= 13) {
                cobwebMaterial = Material.COBWEB
            } else {
                cobwebMaterial = Material.valueOf(decode(18044, 27808))
            }
        }

        /**
         * Maps a numeric id to a slot, decodes the stored text on first use with a two-byte key
         * and returns it. The !! on the slot throws NullPointerException if that slot was never
         * filled by the unpacking loop.
         */
        private fun decode(id: Int, key: Int): String {
            // The id is XORed with 0x467A and masked. For example, 18034 is 0x4672, which gives
            // slot 8, and the ids used in this class map to slots 0 to 11.
            val slot: Int = id xor 0x467A and 0xFFFF
            if (decodedStrings[slot] == null) {
                val chars: CharArray = encodedStrings6.get(slot)!!.toCharArray()
                // The low byte of the first stored character selects a seed from a fixed table
                // covering all 256 byte values.
                val seed: Int = when ((chars[0].code and 255)) {
                    0 -> 6
                    1 -> 73
                    2 -> 99
                    3 -> 112
                    4 -> 169
                    5 -> 8
                    6 -> 95
                    7 -> 221
                    8 -> 148
                    9 -> 127
                    10 -> 192
                    11 -> 49
                    12 -> 167
                    13 -> 71
                    14 -> 211
                    15 -> 168
                    16 -> 132
                    17 -> 207
                    18 -> 27
                    19 -> 161
                    20 -> 147
                    21 -> 193
                    22 -> 181
                    23 -> 83
                    24 -> 0
                    25 -> 45
                    26 -> 111
                    27 -> 153
                    28 -> 232
                    29 -> 154
                    30 -> 166
                    31 -> 36
                    32 -> 12
                    33 -> 209
                    34 -> 96
                    35 -> 228
                    36 -> 69
                    37 -> 41
                    38 -> 118
                    39 -> 186
                    40 -> 124
                    41 -> 130
                    42 -> 218
                    43 -> 48
                    44 -> 93
                    45 -> 85
                    46 -> 42
                    47 -> 231
                    48 -> 201
                    49 -> 219
                    50 -> 128
                    51 -> 135
                    52 -> 194
                    53 -> 200
                    54 -> 191
                    55 -> 10
                    56 -> 247
                    57 -> 94
                    58 -> 106
                    59 -> 57
                    60 -> 251
                    61 -> 46
                    62 -> 160
                    63 -> 37
                    64 -> 121
                    65 -> 217
                    66 -> 184
                    67 -> 115
                    68 -> 195
                    69 -> 50
                    70 -> 122
                    71 -> 39
                    72 -> 149
                    73 -> 92
                    74 -> 74
                    75 -> 114
                    76 -> 164
                    77 -> 116
                    78 -> 62
                    79 -> 244
                    80 -> 55
                    81 -> 137
                    82 -> 155
                    83 -> 89
                    84 -> 64
                    85 -> 84
                    86 -> 197
                    87 -> 81
                    88 -> 26
                    89 -> 119
                    90 -> 86
                    91 -> 246
                    92 -> 29
                    93 -> 250
                    94 -> 22
                    95 -> 159
                    96 -> 187
                    97 -> 224
                    98 -> 40
                    99 -> 225
                    100 -> 14
                    101 -> 151
                    102 -> 175
                    103 -> 102
                    104 -> 97
                    105 -> 162
                    106 -> 9
                    107 -> 113
                    108 -> 199
                    109 -> 245
                    110 -> 178
                    111 -> 56
                    112 -> 1
                    113 -> 220
                    114 -> 241
                    115 -> 15
                    116 -> 68
                    117 -> 67
                    118 -> 65
                    119 -> 17
                    120 -> 188
                    121 -> 157
                    122 -> 252
                    123 -> 103
                    124 -> 43
                    125 -> 61
                    126 -> 215
                    127 -> 30
                    128 -> 20
                    129 -> 243
                    130 -> 32
                    131 -> 129
                    132 -> 203
                    133 -> 35
                    134 -> 133
                    135 -> 66
                    136 -> 108
                    137 -> 123
                    138 -> 249
                    139 -> 222
                    140 -> 144
                    141 -> 172
                    142 -> 143
                    143 -> 52
                    144 -> 237
                    145 -> 141
                    146 -> 179
                    147 -> 54
                    148 -> 70
                    149 -> 238
                    150 -> 255
                    151 -> 120
                    152 -> 4
                    153 -> 248
                    154 -> 101
                    155 -> 28
                    156 -> 91
                    157 -> 25
                    158 -> 196
                    159 -> 117
                    160 -> 24
                    161 -> 171
                    162 -> 87
                    163 -> 11
                    164 -> 236
                    165 -> 60
                    166 -> 80
                    167 -> 90
                    168 -> 5
                    169 -> 19
                    170 -> 79
                    171 -> 156
                    172 -> 136
                    173 -> 76
                    174 -> 110
                    175 -> 53
                    176 -> 44
                    177 -> 165
                    178 -> 253
                    179 -> 208
                    180 -> 77
                    181 -> 125
                    182 -> 82
                    183 -> 47
                    184 -> 170
                    185 -> 105
                    186 -> 3
                    187 -> 131
                    188 -> 38
                    189 -> 142
                    190 -> 204
                    191 -> 163
                    192 -> 240
                    193 -> 176
                    194 -> 107
                    195 -> 7
                    196 -> 212
                    197 -> 34
                    198 -> 189
                    199 -> 59
                    200 -> 210
                    201 -> 126
                    202 -> 100
                    203 -> 229
                    204 -> 58
                    205 -> 33
                    206 -> 72
                    207 -> 31
                    208 -> 242
                    209 -> 254
                    210 -> 152
                    211 -> 21
                    212 -> 214
                    213 -> 63
                    214 -> 140
                    215 -> 51
                    216 -> 2
                    217 -> 174
                    218 -> 13
                    219 -> 230
                    220 -> 134
                    221 -> 139
                    222 -> 223
                    223 -> 23
                    224 -> 202
                    225 -> 182
                    226 -> 213
                    227 -> 226
                    228 -> 177
                    229 -> 16
                    230 -> 234
                    231 -> 185
                    232 -> 190
                    233 -> 205
                    234 -> 145
                    235 -> 109
                    236 -> 235
                    237 -> 158
                    238 -> 198
                    239 -> 98
                    240 -> 206
                    241 -> 180
                    242 -> 75
                    243 -> 18
                    244 -> 239
                    245 -> 88
                    246 -> 233
                    247 -> 227
                    248 -> 150
                    249 -> 216
                    250 -> 146
                    251 -> 138
                    252 -> 173
                    253 -> 104
                    254 -> 183
                    else -> 78
                }
                // The key's low byte drives even positions and its second byte drives odd
                // positions, each minus the seed and wrapped into 0..255. For example, key 30278
                // is 0x7646, so the two start values are 70 and 118 minus the seed; a negative key
                // is masked first, so -11322 becomes 0xD3C6.
                var evenKey: Int = (key and 0xFF) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey: Int = ((key and 0xFFFF) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (pos in chars.indices) {
                    val parity: Int = pos % 2
                    val ch: Char = chars[pos]
                    if (parity == 0) {
                        chars[pos] = (ch.code xor evenKey).toChar()
                        // After each character the key is rotated left by 5 within 8 bits and
                        // XORed with the decoded character, so each output depends on every
                        // earlier character of the same parity.
                        evenKey = (evenKey shl 5 or (evenKey ushr 3) xor chars[pos].code) and 255
                    } else {
                        chars[pos] = (ch.code xor oddKey).toChar()
                        oddKey = (oddKey shl 5 or (oddKey ushr 3) xor chars[pos].code) and 255
                    }
                }
                // Each slot is decoded only once; later calls return the cached interned string.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }
}
