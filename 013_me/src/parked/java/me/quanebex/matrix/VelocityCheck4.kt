/*
 * Flags a player who, after the server sends them a small upward velocity, makes no matching
 * vertical move within a configured number of ticks. A qualifying ENTITY_VELOCITY packet stores
 * the vector and starts a countdown. Each move during the countdown compares its vertical step
 * with the stored y and clears the state on a match. When onTick brings the countdown to zero with
 * the vector still stored, isExempt decides whether the situation is ordinary enough to flag;
 * teleport and respawn times feed into that decision. Tuning values live in the companion object,
 * shared by every instance, and config keys and flag text come from a cached, encoded string
 * table.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.events.PacketEvent
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector

/**
 * velocity, pendingCheck and ticksLeft together form one pending measurement, which reset() clears
 * as a unit.
 */
class VelocityCheck4(playerData: PlayerData) : FlagCheck(playerData) {
    /**
     * Expected vector for onMove; non-null only between an accepted packet and the next reset().
     */
    private var velocity: Vector? = null

    init {
        setCheckType(CheckType.VELOCITY)
    }

    private var pendingCheck = false
    /**
     * Ticks left before onTick judges the stored velocity; 0 means no measurement is running.
     */
    private var ticksLeft = 0
    /**
     * Writes the three tuning values into the companion, so a reload changes them for every
     * instance; the second argument of each getter is the default used when the key is absent.
     */
    override fun loadConfig() {
        delayTicks =
            getConfig().getInt(VelocityCheck4.Companion.decryptString(-30832, 7687), 20)
        checkEnabled =
            getConfig().getBoolean(VelocityCheck4.Companion.decryptString(-30826, -21847), true)
        threshold = getConfig().getInt(VelocityCheck4.Companion.decryptString(-30831, 29047), 5)
    }

    override fun onVelocityPacket(
        packetType: PacketType,
        packetContainer: PacketContainer,
        event: PacketEvent
    ): Boolean {
        // Only entity-velocity packets matter; the type is compared by identity against the shared
        // constant.
        if (packetType !== PacketType.Play.Server.ENTITY_VELOCITY) return false
        // A cancelled packet is skipped, so no matching move is expected from it.
        if (event.isCancelled) return false
        val id = packetContainer.integers.read(0)
        val player = event.player ?: return false
        // The player also receives velocity packets for other entities; only those for the
        // player's own entity id count.
        if (id != player.entityId) return false
        // Packet fields hold velocity in 1/8000 block per tick, so a raw 3360 becomes 0.42.
        val dx = packetContainer.integers.read(1) as Int / 8000.0
        val dy = packetContainer.integers.read(2) as Int / 8000.0
        val dz = packetContainer.integers.read(3) as Int / 8000.0
        // A negative threshold from config turns the check off; threshold is not used for anything
        // else in this class.
        if (threshold < 0) return false
        // Only moderate upward pushes are tracked: dy must lie in (0.1, 0.5], so 0.42 passes while
        // 0.1 or 0.6 are ignored.
        if (dy <= 0.1) return false
        if (dy > 0.5) return false
        // Strong horizontal pushes are ignored; dx and dz must each be strictly under 1 block per
        // tick in magnitude.
        if (Math.abs(dx) >= 1) return false
        if (Math.abs(dz) >= 1) return false
        // A new packet replaces any measurement still in progress instead of stacking with it.
        reset()
        velocity = Vector(dx, dy, dz)
        pendingCheck = false
        // Starts the countdown; with the default delayTicks of 20, the verdict comes on the
        // twentieth onTick call.
        ticksLeft = delayTicks
        // Every path returns false, whether or not a measurement was started.
        return false
    }

    /**
     * Counts the window down once per call and evaluates only on the call that takes ticksLeft
     * from 1 to 0; while ticksLeft is 0, calls return at once until a new packet arrives.
     */
    override fun onTick() {
        if (ticksLeft <= 0) return
        ticksLeft--
        if (ticksLeft != 0) return
        // A null velocity here means onMove already matched the move, so nothing is flagged.
        velocity?.run {
            if (!pendingCheck) {
                val player = playerData.player ?: return@run
                // isExempt returns true when the situation is ordinary enough to judge, so a true
                // result is what leads to the flag; the message appends the formatted expected
                // vector, and 5 is passed as the last argument to flag.
                if (isExempt(player.location, player)) {
                    flag(
                        VelocityCheck4.Companion.decryptString(-30830, 28817),
                        VelocityCheck4.Companion.decryptString(-30829, -10934) + VectorFormat.format(this),
                        5
                    )
                }
            }
        }
        // Clears the measurement whether or not it flagged, so each accepted packet yields at most
        // one verdict.
        reset()
    }

    /**
     * Compares each move's vertical step with the expected y while the window is open.
     */
    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val velo = velocity ?: return
        if (ticksLeft <= 0) return
        // Example: an expected y of 0.42 and a move from y 64.0 to 64.42 give a diff of 0, a
        // match; a move to 64.40 gives 0.02, which is not a match.
        val diff = Math.abs(velo.y - (to.y - from.y))
        if (diff < 0.001) {
            pendingCheck = true
            // Clearing velocity here is what stops onTick from flagging when the countdown ends.
            reset()
        }
    }

    /**
     * Returns the three measurement fields to their idle state; lastResetTime3 is separate and
     * left untouched.
     */
    private fun reset() {
        velocity = null
        pendingCheck = false
        ticksLeft = 0
    }

    /**
     * Time in milliseconds of the player's last teleport or respawn; isExempt refuses to judge for
     * 2000 ms after it.
     */
    private var lastResetTime3 = 0L
    override fun onTeleport(event: PlayerTeleportEvent) {
        lastResetTime3 = System.currentTimeMillis()
    }

    override fun onRespawn(event: PlayerRespawnEvent) {
        lastResetTime3 = System.currentTimeMillis()
    }

    /**
     * Returns true only when none of the conditions below holds, meaning the upward move should
     * have matched the packet. The checks run in order, and the first one that applies returns
     * false and suppresses the flag.
     */
    private fun isExempt(location: Location, player: Player): Boolean {
        if (player.isDead) return false
        // Example: teleport at time t and evaluation at t+1500 ms returns false, while evaluation
        // at t+2100 ms carries on to the later checks.
        if (System.currentTimeMillis() - lastResetTime3 <= 2000) {
            return false
        }
        // Jump boost, a fall of more than 3 blocks, flight, riding a vehicle and sleeping each
        // alter vertical movement, so each excludes the case.
        if (player.hasPotionEffect(PotionEffectType.JUMP)) return false
        if (player.fallDistance > 3) return false
        if (player.isFlying) return false
        if (player.isInsideVehicle) return false
        if (player.isSleeping) return false
        // The player must stand on ground with no block directly overhead, as decided by BlockUtil
        // from the location.
        if (!BlockUtil.isOnGround(location)) return false
        if (BlockUtil.hasBlockAbove(location)) return false
        if (BlockUtil.isInLiquid(player)) return false
        if (BlockUtil.isOnClimbable(player)) return false
        if (BlockUtil.isInWeb(player)) return false
        // With checkEnabled true, the player must have taken damage within the last 1000 ms, tying
        // the packet to recent damage; with it false, this condition is skipped.
        if (checkEnabled && System.currentTimeMillis() - playerData.lastDamageTime > 1000) return false
        // Gliding and levitation exist only from minor version 9, and swimming and riptide only
        // from 13, so those calls are guarded by the running server version.
        if (ServerVersion.getMinorVersion() >= 9) {
            if (player.isGliding) return false
            if (player.hasPotionEffect(PotionEffectType.LEVITATION)) return false
        }
        if (ServerVersion.getMinorVersion() >= 13) {
            if (player.isSwimming) return false
            if (player.isRiptiding) return false
        }
        // The default walk speed is 0.2; a speed differing from it by more than 0.02, such as 0.25
        // (a difference of 0.05), excludes the player.
        val walkSpeed = Math.abs(.2f - player.walkSpeed)
        if (walkSpeed > 0.02f) return false
        // An invulnerability window shorter than 10 ticks excludes the player.
        if (player.maximumNoDamageTicks < 10) {
            return false
        }
        val world = player.world
        // Positions within 5 blocks of the world border edge are excluded.
        if (isNearBorder(world, location)) return false
        // Below minor version 9 the horizontal speed limit is not applied, and the case counts as
        // judgeable.
        if (ServerVersion.getMinorVersion() < 9) return true
        // The horizontal speed limit is 0.135 plus 0.0265 per Speed level; Speed II (amplifier 1)
        // gives 0.135 + 0.053 = 0.188.
        var maxSpeed = 0.135
        if (player.hasPotionEffect(PotionEffectType.SPEED)) {
            maxSpeed += 0.0265 * (player.getPotionEffect(PotionEffectType.SPEED)!!.amplifier + 1)
        }
        // The case is judged only if the value from NearbyPlayers.getSpeed does not exceed the
        // limit.
        val speed = NearbyPlayers.getSpeed(player)
        return speed <= maxSpeed
    }

    /**
     * Measures each axis separately against half the border size around its center, so both sides
     * of the edge count: with size 1000 (half 500), an x offset of 497 or 503 from the center
     * gives 3, which is under 5.
     */
    private fun isNearBorder(world: World, location: Location): Boolean {
        val worldBorder = world.worldBorder
        val cord = worldBorder.center
        val size = worldBorder.size / 2
        if (Math.abs(Math.abs(location.x - cord.x) - size) < 5) {
            return true
        }
        return Math.abs(Math.abs(location.z - cord.z) - size) < 5
    }

    /**
     * Holds configuration and string tables for all instances; loadConfig on any instance
     * overwrites the values that every instance reads.
     */
    companion object {
        private var delayTicks = 0
        private var checkEnabled = false
        /**
         * Only compared against zero, in onVelocityPacket.
         */
        private var threshold = 0
        /**
         * Encoded entries filled by the init block below; decodedStrings caches the decoded form
         * for each index.
         */
        private var encodedStrings: Array<String?> = arrayOfNulls(0)
        private var decodedStrings: Array<String?> = arrayOfNulls(0)

        // Decodes an entry of the string table on first use and caches it
        private fun decryptString(id: Int, key: Int): String {
            // Maps the id to a table index by xoring it with a fixed value and masking to 16 bits;
            // id -30830 maps to 0.
            val index = id xor -30830 and '\uffff'.toInt()
            // Decodes only once; later calls with the same index return the cached string.
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                run {
                    val seed: Int
                    // The low byte of the first character selects a seed from this table.
                    seed = when (chars[0].toInt() and 255) {
                        0 -> 97
                        1 -> 231
                        2 -> 94
                        3 -> 214
                        4 -> 227
                        5 -> 103
                        6 -> 224
                        7 -> 21
                        8 -> 225
                        9 -> 200
                        10 -> 18
                        11 -> 197
                        12 -> 185
                        13 -> 57
                        14 -> 56
                        15 -> 125
                        16 -> 120
                        17 -> 139
                        18 -> 109
                        19 -> 220
                        20 -> 248
                        21 -> 61
                        22 -> 4
                        23 -> 7
                        24 -> 216
                        25 -> 158
                        26 -> 17
                        27 -> 207
                        28 -> 203
                        29 -> 230
                        30 -> 44
                        31 -> 36
                        32 -> 190
                        33 -> 133
                        34 -> 64
                        35 -> 232
                        36 -> 2
                        37 -> 210
                        38 -> 91
                        39 -> 151
                        40 -> 172
                        41 -> 229
                        42 -> 157
                        43 -> 59
                        44 -> 252
                        45 -> 147
                        46 -> 87
                        47 -> 205
                        48 -> 102
                        49 -> 77
                        50 -> 249
                        51 -> 209
                        52 -> 123
                        53 -> 254
                        54 -> 20
                        55 -> 1
                        56 -> 117
                        57 -> 35
                        58 -> 13
                        59 -> 74
                        60 -> 170
                        61 -> 16
                        62 -> 24
                        63 -> 188
                        64 -> 128
                        65 -> 181
                        66 -> 236
                        67 -> 212
                        68 -> 105
                        69 -> 241
                        70 -> 63
                        71 -> 253
                        72 -> 215
                        73 -> 111
                        74 -> 202
                        75 -> 245
                        76 -> 179
                        77 -> 131
                        78 -> 135
                        79 -> 159
                        80 -> 84
                        81 -> 82
                        82 -> 81
                        83 -> 14
                        84 -> 83
                        85 -> 144
                        86 -> 223
                        87 -> 194
                        88 -> 50
                        89 -> 222
                        90 -> 228
                        91 -> 51
                        92 -> 226
                        93 -> 114
                        94 -> 90
                        95 -> 176
                        96 -> 116
                        97 -> 251
                        98 -> 166
                        99 -> 180
                        100 -> 85
                        101 -> 96
                        102 -> 25
                        103 -> 53
                        104 -> 163
                        105 -> 86
                        106 -> 32
                        107 -> 195
                        108 -> 143
                        109 -> 118
                        110 -> 29
                        111 -> 40
                        112 -> 167
                        113 -> 146
                        114 -> 15
                        115 -> 42
                        116 -> 60
                        117 -> 3
                        118 -> 239
                        119 -> 132
                        120 -> 106
                        121 -> 5
                        122 -> 88
                        123 -> 208
                        124 -> 201
                        125 -> 99
                        126 -> 121
                        127 -> 213
                        128 -> 192
                        129 -> 37
                        130 -> 182
                        131 -> 196
                        132 -> 142
                        133 -> 46
                        134 -> 137
                        135 -> 73
                        136 -> 218
                        137 -> 149
                        138 -> 71
                        139 -> 219
                        140 -> 119
                        141 -> 67
                        142 -> 62
                        143 -> 93
                        144 -> 221
                        145 -> 193
                        146 -> 95
                        147 -> 28
                        148 -> 127
                        149 -> 108
                        150 -> 154
                        151 -> 138
                        152 -> 41
                        153 -> 242
                        154 -> 43
                        155 -> 155
                        156 -> 113
                        157 -> 69
                        158 -> 49
                        159 -> 244
                        160 -> 38
                        161 -> 11
                        162 -> 33
                        163 -> 235
                        164 -> 243
                        165 -> 6
                        166 -> 240
                        167 -> 206
                        168 -> 160
                        169 -> 30
                        170 -> 45
                        171 -> 238
                        172 -> 234
                        173 -> 156
                        174 -> 66
                        175 -> 0
                        176 -> 23
                        177 -> 168
                        178 -> 54
                        179 -> 72
                        180 -> 211
                        181 -> 34
                        182 -> 98
                        183 -> 124
                        184 -> 115
                        185 -> 145
                        186 -> 246
                        187 -> 136
                        188 -> 191
                        189 -> 217
                        190 -> 233
                        191 -> 100
                        192 -> 10
                        193 -> 237
                        194 -> 255
                        195 -> 19
                        196 -> 9
                        197 -> 58
                        198 -> 122
                        199 -> 31
                        200 -> 175
                        201 -> 150
                        202 -> 76
                        203 -> 199
                        204 -> 173
                        205 -> 26
                        206 -> 101
                        207 -> 148
                        208 -> 178
                        209 -> 27
                        210 -> 39
                        211 -> 247
                        212 -> 89
                        213 -> 55
                        214 -> 68
                        215 -> 186
                        216 -> 22
                        217 -> 92
                        218 -> 174
                        219 -> 78
                        220 -> 141
                        221 -> 8
                        222 -> 52
                        223 -> 162
                        224 -> 80
                        225 -> 164
                        226 -> 177
                        227 -> 250
                        228 -> 161
                        229 -> 110
                        230 -> 189
                        231 -> 79
                        232 -> 165
                        233 -> 198
                        234 -> 134
                        235 -> 65
                        236 -> 184
                        237 -> 48
                        238 -> 130
                        239 -> 107
                        240 -> 187
                        241 -> 171
                        242 -> 169
                        243 -> 129
                        244 -> 153
                        245 -> 104
                        246 -> 75
                        247 -> 112
                        248 -> 140
                        249 -> 183
                        250 -> 47
                        251 -> 70
                        252 -> 152
                        253 -> 126
                        254 -> 12
                        else -> 204
                    }
                    val offset = seed
                    // The seed is subtracted from the key's low byte and from its high byte, and
                    // each result is wrapped into 0..255.
                    var low = (key and 255) - offset
                    if (low < 0) low += 256
                    var high = ((key and '\uffff'.toInt()) ushr 8) - offset
                    if (high < 0) high += 256
                    // Even positions use the low rolling key and odd positions the high one. After
                    // each character is decoded, its key is rotated left by 5 bits within a byte
                    // and xored with that decoded character, so each output depends on all earlier
                    // characters of the same parity.
                    for (position in chars.indices) {
                        if (position % 2 == 0) {
                            chars[position] = (chars[position].toInt() xor low).toChar()
                            low = (low shl 5 or (low ushr 3) xor chars[position].toInt()) and 255
                        } else {
                            chars[position] = (chars[position].toInt() xor high).toChar()
                            high = (high shl 5 or (high ushr 3) xor chars[position].toInt()) and 255
                        }
                    }
                }
                // Interning lets equal decoded strings share one instance.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }

        // Unpacks the string table from two length-prefixed, xor-masked data blocks
        init {
            // Five slots, matching the size of the decoded cache allocated below.
            val strings = arrayOfNulls<String>(5)
            var count = 0
            var data = ""
            var dataLength = "".length
            var chunkLength = 10
            var position = -1
            var mask = 105
            var secondPart = false
            // Each pass reads one chunk starting at position, unmasks it and stores it, then reads
            // the character after the chunk as the next chunk's length. position is incremented at
            // the top of each pass because it still points at that length character from the
            // previous pass.
            while (true) {
                position++
                val chars = data.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    // Each character is xored with the block's mask combined with a salt that
                    // cycles through seven values by position.
                    val salt = when (index % 7) {
                        0 -> 18
                        1 -> 29
                        2 -> 65
                        3 -> 73
                        4 -> 116
                        5 -> 17
                        else -> 26
                    }
                    chars[index] = (chars[index].toInt() xor (mask xor salt)).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()
                position += chunkLength
                if (position < dataLength) {
                    chunkLength = data[position].toInt()
                    continue
                }
                // When the first block runs out, the loop switches once to the second block with
                // its own starting chunk length and mask; running out of the second block ends the
                // loop.
                if (secondPart) break
                data = ""
                dataLength = "".length
                chunkLength = 15
                position = -1
                mask = 17
                secondPart = true
            }
            // Publishes the table and sets the defaults used until loadConfig runs: a 20-tick
            // delay, with the recent-damage condition in isExempt switched on.
            encodedStrings = strings
            decodedStrings = arrayOfNulls(5)
            delayTicks = 20
            checkEnabled = true
        }
    }
}
