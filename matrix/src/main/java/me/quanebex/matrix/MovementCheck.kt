/*
 * Detects players moving through solid blocks on each move event and sets them back. onMove skips
 * vehicles, gliding, swimming, unusual poses, spectators, ladders, long moves and the window after
 * a respawn, world change or long teleport. It then traces the move through block collisions with
 * CollisionTrace. A clip counts only when no client-known block sits near the destination; it is
 * flagged with a weight based on distance and may set the player back to the last safe location.
 * Fast sneaking moves are first replayed as a short step through a recursive onMove call, guarded
 * by replaying, while the teleport, respawn and world-change handlers reset the timers and safe
 * location that onMove reads.
 */
package me.quanebex.matrix

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.entity.Player
import org.bukkit.entity.Pose
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.util.Vector
import java.util.Locale
import java.util.Optional

/**
 * Phase detection check.
 * Validates movement against block collisions and the blocks known to the client.
 */
class MovementCheck(playerData: PlayerData) : AbstractCheck(playerData) {

    /**
     * Starts at construction time, so the first 4000 ms after this check is created are skipped
     * just like the window after a respawn.
     */
    private var lastResetTime: Long = System.currentTimeMillis()
    /**
     * Stamped when a violation should open the grace window; starting at 0 means now minus 0 is
     * never below a realistic graceMillis, so no move is reverted before the first stamp.
     */
    private var lastMoveTime: Long = 0

    /**
     * Last confirmed safe location.
     * Used for rubber-banding players back to a valid position.
     */
    private var safeLocation: Location? = null

    /**
     * Set while a shortened move is replayed through onMove.
     */
    private var replaying: Boolean = false

    /**
     * Destination of the last teleport.
     * The move that arrives there is skipped once.
     */
    private var teleportVector: Vector? = null

    init {
        // Reports from this instance are filed under the phase check type.
        checkType = CheckType.PHASE
        if (Intrinsics.b() != null) {
            // stringCache lives in the companion object, so this replaces it for every instance,
            // not just this one.
            setStrings(arrayOfNulls(4))
        }
    }

    /**
     * Runs the filters, the optional short replay, the collision trace and then the flag and
     * set-back; state written here (safeLocation, lastMoveTime, teleportVector,
     * playerData.physicsCorrect) is read again on the next move.
     */
    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player: Player = event.player
        val world = event.from.world

        if (player.isInsideVehicle) return
        // Version guards keep the newer Player calls off servers whose minor version predates
        // them: gliding from 9, riptide and swimming from 13, pose from 14.
        if (ServerVersion.getMinorVersion() >= 9 && player.isGliding) return
        if (ServerVersion.getMinorVersion() >= 13 && (player.isRiptiding || player.isSwimming)) return
        if (ServerVersion.getMinorVersion() >= 14) {
            val pose = player.pose
            // Only standing and sneaking continue; any other pose, such as swimming or sleeping,
            // leaves the move unchecked.
            if (pose == Pose.STANDING || pose == Pose.SNEAKING) {
                // Normal poses, no bypass needed
            } else {
                return
            }
        }
        if (player.gameMode == GameMode.SPECTATOR) return
        // Skip moves shortly after a respawn, a world change or a long teleport
        if (System.currentTimeMillis() - lastResetTime < 4000) return
        // A move that starts inside a block the client was told about is not traced.
        if (PlayerEnvironment.isInsideClientBlock(from)) return
        if (from.block.type == Material.LADDER || to.block.type == Material.LADDER) return
        // Moves longer than 16 blocks are treated as teleports and ignored.
        if (from.distance(to) > 16.0) return

        // Grace period: moves right after a violation are reverted
        if (System.currentTimeMillis() - lastMoveTime < graceMillis) {
            // With the default graceMillis of 500, a violation stamped at time t reverts every
            // move until t+500, including replayed moves, which makes the outer move's replay
            // comparison fail as well.
            event.setTo(from)
            return
        }

        // Cleared on the first match, so only one arriving move is skipped; if no move lands
        // exactly there, the vector stays until the next teleport overwrites it.
        if (teleportVector != null && teleportVector == event.to!!.toVector()) {
            // Skip own teleport
            teleportVector = null
            return
        }

        // Reused for the replay threshold, the flag weight, the set-back test and the report text.
        val horizontalDistance = LocationUtil3.horizontalDistance(from, to)

        // False inside the replay, so the recursive call can never start another replay.
        val attemptClip = !replaying
        if (attemptClip && horizontalDistance > 0.4) {
            val moveSpeed = Matrix.getInstance().nmsManager.visitor!!.getMovementSpeedAttributeValue(player)
            // The replay happens only for a sneaking player with a movement speed attribute below
            // 0.14 who still covers more than 0.4 horizontally.
            if (moveSpeed < 0.14 && player.isSneaking) {
                // Unit direction of the move scaled to 0.05; a displacement of (0.6, 0, 0.8) has
                // length 1 and gives a step of (0.03, 0, 0.04).
                val vec = to.toVector().subtract(from.toVector()).normalize().multiply(0.05)
                val helpLoc: Location = Location(from.world, from.x, from.y, from.z).add(vec)
                // The fake event's to starts as helpLoc; any set-back or grace revert inside the
                // replay changes it, which is what the check below detects.
                val fakeMove = PlayerMoveEvent(player, from, helpLoc)

                // The flag must be set before the call so the nested onMove flags the step, sets
                // it back and skips the replay branch.
                replaying = true
                onMove(fakeMove, event.from, helpLoc)
                replaying = false

                // A changed destination means the short step itself failed, so the real move is
                // reverted and lastMoveTime opens a grace window.
                if (fakeMove.to != helpLoc) {
                    // Help location failed, correct back to origin
                    event.setTo(from)
                    lastMoveTime = System.currentTimeMillis()
                    return
                }
            }
        }

        // Raw displacement; its y part drives the set-back test and the whole vector appears in
        // the report.
        val vec = to.toVector().subtract(from.toVector())

        // Traces the segment from start to destination against block collisions for this player.
        val clipResult = CollisionTrace.trace(player, from.toVector(), to.toVector(), world, playerData)
        val blockOpt: Optional<Block> = clipResult.getClipBlock()
        val isPhysicsCorrect = clipResult.isPhysicsCorrect()

        if (isPhysicsCorrect) {
            // Only ever set to true here; nothing in this method sets it back to false.
            playerData.physicsCorrect = true
        }

        // No clip block means the move is clean without further checks.
        var safe = !blockOpt.isPresent

        // A clip through a block counts only when no client-side block is near the destination
        if (!safe) {
            safe = hasNearbySolidBlock(player, to)
        }

        if (!safe) {
            // Movement passed through a block — report as phase violation
            val checkName = decrypt(30915, 277)
            val reason = decrypt(30913, -1439) + blockOpt.get().type.name.lowercase(Locale.getDefault()) +
                    decrypt(30912, 702) + VectorFormat.formatVector(vec) +
                    decrypt(30914, -31641) + VectorFormat.formatLocation(to) + decrypt(30920, -21564) +
                    MathUtil.roundToThousandths(horizontalDistance) + decrypt(30919, 31069) + replaying
            // Moves wider than 0.3 horizontally weigh 4, shorter ones 2.
            val violationVl = if (horizontalDistance > 0.3) 4 else 2
            flag(checkName, reason, violationVl)

            // A small clip, such as y of 0.1 and a horizontal distance of 0.2 with three prior
            // violations, is only flagged; a rise of at least 0.4, a drop below -0.08, a wide
            // move, a fall over 4, a replay or a count above maxAirTicks also sets the player
            // back.
            if (vec.y >= 0.4 || vec.y < -0.08 || horizontalDistance > 0.4 || player.fallDistance > 4.0f ||
                replaying || getViolationCount() > maxAirTicks
            ) {
                // A null safeLocation, as after a world change, makes correctPosition fall back to
                // the event's start.
                correctPosition(event, player, safeLocation)
            }
            // A failed replayed step at a spot where stepping up is possible opens the grace
            // window.
            if (replaying && CollisionUtil.canStepUp(from)) {
                lastMoveTime = System.currentTimeMillis()
            }
            // Past ten violations, every further flagged move also opens the grace window.
            if (getViolationCount() > 10) {
                lastMoveTime = System.currentTimeMillis()
            }
        }

        if (safe) {
            // Stored only for unflagged, unskipped moves, including a replayed helpLoc; cloned so
            // later edits to the event's location cannot move it.
            safeLocation = to.clone()
        }
    }

    /**
     * Each guard returns early, so only a right-click on a block while holding an ender pearl is
     * cancelled, and only when interactCancel is on.
     */
    override fun onInteractBlock(event: PlayerInteractEvent) {
        if (!interactCancel) return
        if (event.clickedBlock == null) return
        if (event.action != Action.RIGHT_CLICK_BLOCK) return
        val item: ItemStack = event.item ?: return
        if (item.type != Material.ENDER_PEARL) return

        // Cancel ender pearl block interaction by player
        event.isCancelled = true
    }

    /**
     * Defaults are 500 ms, 5 and true; config must be set beforehand or the !! throws, and since
     * the fields are companion fields the last load applies to all instances.
     */
    override fun loadConfig() {
        graceMillis = config!!.getLong(decrypt(30916, 22224), 500L)
        maxAirTicks = config!!.getInt(decrypt(30917, -28526), 5)
        interactCancel = config!!.getBoolean(decrypt(30918, 12351), true)
    }

    /**
     * Sets the player back: to the stored setback location after a fall,
     * otherwise to the given location when it lies in the player's world.
     */
    private fun correctPosition(event: PlayerMoveEvent, player: Player, to: Location?) {
        // Fall-based set-backs use playerData.location and leave the move unchanged when it is
        // null; onMove's fall test (over 4) always lands in this branch.
        if (player.fallDistance > 3.0f) {
            if (playerData.location == null) return
            event.setTo(playerData.location)
        } else if (to == null) {
            // Without a safe location the player stays where the move started.
            event.setTo(event.from)
        } else if (to.world != null && to.world == player.world) {
            event.setTo(to)
        }
    }

    /**
     * Checks the block at the location, the block below and their horizontal
     * neighbours against the client block manager.
     */
    private fun hasNearbySolidBlock(player: Player, location: Location): Boolean {
        // Tests the destination block and the block under it, then the horizontal neighbours of
        // both, returning on the first block the manager contains.
        val clientBlockManager = Matrix.getInstance().clientBlockManager
        val currentBlock = location.block
        val blockBelow = currentBlock.getRelative(BlockFace.DOWN)

        if (clientBlockManager.containsBlock(currentBlock)) return true
        if (clientBlockManager.containsBlock(blockBelow)) return true

        for (face in PlayerEnvironment.HORIZONTAL_FACES) {
            val neighbor = currentBlock.getRelative(face)
            if (clientBlockManager.containsBlock(neighbor)) return true
            val neighborBelow = blockBelow.getRelative(face)
            if (clientBlockManager.containsBlock(neighborBelow)) return true
        }

        return false
    }

    /**
     * Opens the 4000 ms skip window in onMove.
     */
    override fun onRespawn(event: PlayerRespawnEvent) {
        lastResetTime = System.currentTimeMillis()
    }

    override fun onSwitchWorld(event: PlayerChangedWorldEvent) {
        // Dropping the safe location keeps set-backs from pointing into the old world.
        safeLocation = null
        lastResetTime = System.currentTimeMillis()
    }

    override fun onTeleport(event: PlayerTeleportEvent) {
        // The destination is recorded even for short teleports so the arriving move is skipped
        // once.
        val to = event.to ?: return
        teleportVector = to.toVector()
        // A cross-world teleport counts as infinitely far, so it always resets the timer; a
        // 30-block teleport resets it, a 10-block one does not.
        val distance = if (event.from.world == to.world) event.from.distance(to) else Double.POSITIVE_INFINITY
        // Large teleport resets movement check timer
        if (distance > 20.0) {
            lastResetTime = System.currentTimeMillis()
        }
    }

    companion object {
        /**
         * Replaced by the instance init and by the companion init through setStrings.
         */
        private var stringCache: Array<String?>? = null

        /**
         * Time in milliseconds after a violation during which moves are reverted.
         */
        private var graceMillis: Long = 0L

        /**
         * Violation level above which a flagged move is set back.
         */
        private var maxAirTicks: Int = 0

        /**
         * Whether right-clicking a block with an ender pearl is cancelled.
         */
        private var interactCancel: Boolean = false

        /**
         * Encoded entries produced by the companion init, indexed by decrypt.
         */
        private val encodedStrings: Array<String?>
        /**
         * Lazily filled decode cache with one slot per encoded entry.
         */
        private val decodedStrings: Array<String?>

        init {
            // Runs once when the companion is first loaded, before any instance init can replace
            // the cache.
            setStrings(arrayOfNulls(2))
            val strings = arrayOfNulls<String>(9)
            var count = 0
            var source = ""
            var length = source.length
            var chunkLength = 8
            var position = -1
            var key = 100
            var secondPass = false
            // Each chunk is prefixed by its length; the second source uses another key
            while (true) {
                position++
                if (source.isEmpty()) break
                strings[count++] = decodeChunk(source.substring(position, position + chunkLength), key)
                position += chunkLength
                if (position < length) {
                    chunkLength = source[position].code
                    continue
                }
                if (secondPass) break
                source = ""
                length = source.length
                chunkLength = 8
                position = -1
                key = 35
                secondPass = true
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(9)
        }

        /**
         * JvmStatic exposes these accessors as static methods to Java callers.
         */
        @JvmStatic
        fun setStrings(strings: Array<String?>?) {
            stringCache = strings
        }

        @JvmStatic
        fun getStrings(): Array<String?>? = stringCache

        private fun rethrow(e: RuntimeException): RuntimeException = e

        /**
         * Each character is XORed with the chunk key combined with a mask that repeats every seven
         * positions, and the result is interned.
         */
        private fun decodeChunk(chunk: String, key: Int): String {
            val chars = chunk.toCharArray()
            var index = 0
            do {
                val mask = when (index % 7) {
                    0 -> 4
                    1 -> 43
                    2 -> 95
                    3 -> 82
                    4 -> 65
                    5 -> 52
                    else -> 120
                }
                // XOR is its own inverse, so applying the same key and mask again would restore
                // the input.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
                index++
            } while (index < chars.size)
            return String(chars).intern()
        }

        /**
         * Maps an id to a table slot, decodes it on first use with keys derived from seed, and
         * returns the cached string afterwards.
         */
        private fun decrypt(id: Int, seed: Int): String {
            // Masking keeps the slot within 16 bits; id 30915 gives slot 3, and the ids used here
            // give slots 0 through 8.
            val index = (id xor 0x78c0) and 0xFFFF
            if (decodedStrings[index] == null) {
                // A missing encoded entry yields a "$" plus the id, which is not cached.
                val chars = encodedStrings[index]?.toCharArray() ?: return "\$" + id
                // The first character's low byte selects an offset that both starting keys
                // subtract.
                val offset = when (chars[0].code and 0xFF) {
                    0 -> 110
                    1 -> 234
                    2 -> 165
                    3 -> 117
                    4 -> 63
                    5 -> 148
                    6 -> 147
                    7 -> 49
                    8 -> 243
                    9 -> 86
                    10 -> 51
                    11 -> 27
                    12 -> 158
                    13 -> 67
                    14 -> 142
                    15 -> 76
                    16 -> 185
                    17 -> 246
                    18 -> 149
                    19 -> 143
                    20 -> 190
                    21 -> 233
                    22 -> 35
                    23 -> 171
                    24 -> 77
                    25 -> 172
                    26 -> 238
                    27 -> 170
                    28 -> 133
                    29 -> 94
                    30 -> 200
                    31 -> 93
                    32 -> 11
                    33 -> 247
                    34 -> 188
                    35 -> 99
                    36 -> 13
                    37 -> 251
                    38 -> 129
                    39 -> 224
                    40 -> 22
                    41 -> 97
                    42 -> 186
                    43 -> 162
                    44 -> 119
                    45 -> 242
                    46 -> 95
                    47 -> 226
                    48 -> 9
                    49 -> 55
                    50 -> 42
                    51 -> 209
                    52 -> 29
                    53 -> 184
                    54 -> 16
                    55 -> 181
                    56 -> 7
                    57 -> 10
                    58 -> 66
                    59 -> 194
                    60 -> 118
                    61 -> 167
                    62 -> 197
                    63 -> 156
                    64 -> 177
                    65 -> 211
                    66 -> 183
                    67 -> 114
                    68 -> 14
                    69 -> 164
                    70 -> 44
                    71 -> 100
                    72 -> 203
                    73 -> 204
                    74 -> 116
                    75 -> 91
                    76 -> 236
                    77 -> 58
                    78 -> 191
                    79 -> 168
                    80 -> 82
                    81 -> 141
                    82 -> 213
                    83 -> 163
                    84 -> 112
                    85 -> 199
                    86 -> 135
                    87 -> 89
                    88 -> 32
                    89 -> 88
                    90 -> 216
                    91 -> 25
                    92 -> 19
                    93 -> 227
                    94 -> 140
                    95 -> 26
                    96 -> 250
                    97 -> 104
                    98 -> 17
                    99 -> 154
                    100 -> 176
                    101 -> 153
                    102 -> 43
                    103 -> 52
                    104 -> 36
                    105 -> 159
                    106 -> 33
                    107 -> 215
                    108 -> 155
                    109 -> 228
                    110 -> 223
                    111 -> 69
                    112 -> 8
                    113 -> 62
                    114 -> 253
                    115 -> 244
                    116 -> 68
                    117 -> 196
                    118 -> 192
                    119 -> 252
                    120 -> 132
                    121 -> 214
                    122 -> 146
                    123 -> 178
                    124 -> 180
                    125 -> 48
                    126 -> 131
                    127 -> 85
                    128 -> 187
                    129 -> 40
                    130 -> 60
                    131 -> 122
                    132 -> 71
                    133 -> 152
                    134 -> 139
                    135 -> 21
                    136 -> 157
                    137 -> 121
                    138 -> 160
                    139 -> 248
                    140 -> 212
                    141 -> 230
                    142 -> 134
                    143 -> 90
                    144 -> 12
                    145 -> 120
                    146 -> 101
                    147 -> 106
                    148 -> 1
                    149 -> 103
                    150 -> 87
                    151 -> 127
                    152 -> 20
                    153 -> 111
                    154 -> 47
                    155 -> 179
                    156 -> 175
                    157 -> 166
                    158 -> 3
                    159 -> 222
                    160 -> 124
                    161 -> 150
                    162 -> 84
                    163 -> 75
                    164 -> 128
                    165 -> 221
                    166 -> 50
                    167 -> 57
                    168 -> 53
                    169 -> 123
                    170 -> 6
                    171 -> 255
                    172 -> 39
                    173 -> 218
                    174 -> 56
                    175 -> 113
                    176 -> 235
                    177 -> 0
                    178 -> 126
                    179 -> 231
                    180 -> 18
                    181 -> 237
                    182 -> 74
                    183 -> 64
                    184 -> 92
                    185 -> 173
                    186 -> 144
                    187 -> 4
                    188 -> 107
                    189 -> 210
                    190 -> 65
                    191 -> 206
                    192 -> 208
                    193 -> 79
                    194 -> 78
                    195 -> 239
                    196 -> 161
                    197 -> 5
                    198 -> 220
                    199 -> 105
                    200 -> 24
                    201 -> 38
                    202 -> 198
                    203 -> 28
                    204 -> 72
                    205 -> 137
                    206 -> 232
                    207 -> 46
                    208 -> 45
                    209 -> 108
                    210 -> 182
                    211 -> 241
                    212 -> 96
                    213 -> 80
                    214 -> 240
                    215 -> 59
                    216 -> 70
                    217 -> 54
                    218 -> 81
                    219 -> 151
                    220 -> 109
                    221 -> 41
                    222 -> 37
                    223 -> 145
                    224 -> 219
                    225 -> 130
                    226 -> 61
                    227 -> 115
                    228 -> 31
                    229 -> 23
                    230 -> 174
                    231 -> 83
                    232 -> 207
                    233 -> 189
                    234 -> 195
                    235 -> 225
                    236 -> 254
                    237 -> 229
                    238 -> 125
                    239 -> 30
                    240 -> 193
                    241 -> 98
                    242 -> 249
                    243 -> 102
                    244 -> 201
                    245 -> 2
                    246 -> 73
                    247 -> 245
                    248 -> 15
                    249 -> 205
                    250 -> 136
                    251 -> 202
                    252 -> 169
                    253 -> 217
                    254 -> 34
                    else -> 138
                }
                // Low byte of the seed minus the offset, wrapped into 0..255; seed 702 has low
                // byte 190.
                var evenKey = (seed and 0xFF) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                // Second byte of the seed minus the offset, wrapped the same way; seed 702 has
                // second byte 2.
                var oddKey = ((seed and 0xFFFF) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate keys, so the two interleaved streams decode
                // independently.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // After each character the key is rotated right by three bits within a
                        // byte and mixed with the decoded character, so every output depends on
                        // all earlier characters at the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xFF
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xFF
                    }
                }
                // Caching means each slot is decoded only once, whatever seed later calls pass.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
