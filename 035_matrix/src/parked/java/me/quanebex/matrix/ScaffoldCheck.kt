/*
 * Checks whether a player's right-click on a block could have reached that block along their line
 * of sight, and cancels a later interaction when it could not. onInteractBlock records one pending
 * Interaction. The next onMove checks it from the previous position with the new rotation, or
 * onTick checks it from the original location once more than two ticks pass with no move.
 * checkInteraction ray-traces against the target and the blocks in the way, adding to a shared
 * distance buffer that decays on clean clicks. Reaching the threshold flags and sets
 * pendingCancel, which the next interact event consumes. Config keys and messages come from an
 * encoded string table decoded lazily in the companion.
 */
package me.quanebex.matrix

import java.util.Locale
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.util.Vector

/**
 * One instance per PlayerData, holding that player's pending interaction, violation buffer and
 * cancel flag, while the enabled switch and string tables in the companion are shared by every
 * instance.
 */
class ScaffoldCheck(playerData: PlayerData) : Check(playerData) {
    companion object {
        /**
         * Lives in the companion, so each loadConfig call sets it for all players at once.
         */
        private var enabled = false
        /**
         * Filled eagerly when the companion initialises, before materials is computed, because
         * materials already calls decode.
         */
        private val encodedStrings: Array<String?> = readStrings()
        /**
         * Per-index cache of decoded strings, the same size as the encoded table, so each entry is
         * decoded once at most.
         */
        private val decodedStrings = arrayOfNulls<String>(10)
        /**
         * Every Material whose name does not start with a decoded prefix; getPathBlocks takes this
         * set when it collects the blocks along the line of sight.
         */
        private val materials = Material.values().filter { !it.name.startsWith(decode(-15775, 9544)) }.toSet()

        // Builds the encoded string table from two length-prefixed blobs
        private fun readStrings(): Array<String?> {
            // Both readSegments calls write into this one array, the second starting at the count
            // the first returns, so their entries never overlap.
            val strings = arrayOfNulls<String>(10)
            val count = readSegments("", 12, 40, strings, 0)
            readSegments("", 13, 90, strings, count)
            return strings
        }

        /**
         * Splits the blob into segments, the first of firstLength chars and each later one sized
         * by the char just after the previous segment. Each segment is XOR-decoded and stored at
         * strings[count], and the next free index is returned.
         */
        private fun readSegments(blob: String, firstLength: Int, segmentKey: Int, strings: Array<String?>, start: Int): Int {
            var count = start
            var length = firstLength
            var index = 0
            while (true) {
                val chars = blob.substring(index, index + length).toCharArray()
                for (i in chars.indices) {
                    // The per-char mask cycles through seven values by position in the segment and
                    // is combined with segmentKey, so a repeated char encodes differently at
                    // different positions.
                    val mask = when (i % 7) {
                        0 -> 119
                        1 -> 58
                        2 -> 85
                        3 -> 105
                        4 -> 121
                        5 -> 16
                        else -> 104
                    }
                    chars[i] = (chars[i].code xor (segmentKey xor mask)).toChar()
                }
                strings[count++] = String(chars).intern()
                index += length
                // Ends when the index reaches the blob length; otherwise the char at index is
                // taken as the next segment's length and skipped.
                if (index >= blob.length) return count
                length = blob[index].code
                index++
            }
        }

        // Decodes a table entry on first use and caches it
        private fun decode(id: Int, key: Int): String {
            // Maps the caller's id onto a table index using the low 16 bits; for example id -15775
            // is 0xFFFFC261, which XOR 0xFFFFC263 gives index 2.
            val index = (id xor 0xffffc263.toInt()) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // The low byte of the first encoded char selects a shift from a 256-entry table,
                // and both key bytes are reduced by that shift.
                val shift = when (chars[0].code and 0xff) {
                    0 -> 92
                    1 -> 89
                    2 -> 15
                    3 -> 73
                    4 -> 194
                    5 -> 113
                    6 -> 123
                    7 -> 65
                    8 -> 155
                    9 -> 100
                    10 -> 235
                    11 -> 57
                    12 -> 142
                    13 -> 238
                    14 -> 174
                    15 -> 226
                    16 -> 102
                    17 -> 19
                    18 -> 71
                    19 -> 213
                    20 -> 91
                    21 -> 22
                    22 -> 61
                    23 -> 79
                    24 -> 147
                    25 -> 84
                    26 -> 161
                    27 -> 240
                    28 -> 222
                    29 -> 176
                    30 -> 165
                    31 -> 33
                    32 -> 224
                    33 -> 69
                    34 -> 187
                    35 -> 56
                    36 -> 23
                    37 -> 55
                    38 -> 221
                    39 -> 88
                    40 -> 229
                    41 -> 121
                    42 -> 86
                    43 -> 137
                    44 -> 160
                    45 -> 206
                    46 -> 39
                    47 -> 48
                    48 -> 180
                    49 -> 218
                    50 -> 202
                    51 -> 153
                    52 -> 117
                    53 -> 219
                    54 -> 230
                    55 -> 237
                    56 -> 27
                    57 -> 129
                    58 -> 60
                    59 -> 46
                    60 -> 162
                    61 -> 50
                    62 -> 248
                    63 -> 4
                    64 -> 246
                    65 -> 200
                    66 -> 108
                    67 -> 205
                    68 -> 78
                    69 -> 36
                    70 -> 163
                    71 -> 126
                    72 -> 225
                    73 -> 132
                    74 -> 81
                    75 -> 170
                    76 -> 53
                    77 -> 181
                    78 -> 80
                    79 -> 212
                    80 -> 12
                    81 -> 201
                    82 -> 186
                    83 -> 254
                    84 -> 203
                    85 -> 83
                    86 -> 67
                    87 -> 140
                    88 -> 31
                    89 -> 96
                    90 -> 168
                    91 -> 139
                    92 -> 216
                    93 -> 234
                    94 -> 6
                    95 -> 49
                    96 -> 5
                    97 -> 217
                    98 -> 241
                    99 -> 82
                    100 -> 135
                    101 -> 44
                    102 -> 227
                    103 -> 172
                    104 -> 119
                    105 -> 28
                    106 -> 54
                    107 -> 253
                    108 -> 196
                    109 -> 120
                    110 -> 231
                    111 -> 164
                    112 -> 90
                    113 -> 97
                    114 -> 159
                    115 -> 37
                    116 -> 185
                    117 -> 215
                    118 -> 34
                    119 -> 68
                    120 -> 239
                    121 -> 2
                    122 -> 3
                    123 -> 74
                    124 -> 183
                    125 -> 51
                    126 -> 157
                    127 -> 52
                    128 -> 72
                    129 -> 242
                    130 -> 107
                    131 -> 145
                    132 -> 228
                    133 -> 24
                    134 -> 64
                    135 -> 122
                    136 -> 182
                    137 -> 110
                    138 -> 131
                    139 -> 171
                    140 -> 245
                    141 -> 17
                    142 -> 167
                    143 -> 45
                    144 -> 136
                    145 -> 77
                    146 -> 195
                    147 -> 178
                    148 -> 148
                    149 -> 143
                    150 -> 13
                    151 -> 151
                    152 -> 149
                    153 -> 220
                    154 -> 243
                    155 -> 30
                    156 -> 210
                    157 -> 87
                    158 -> 109
                    159 -> 134
                    160 -> 252
                    161 -> 105
                    162 -> 95
                    163 -> 173
                    164 -> 25
                    165 -> 204
                    166 -> 26
                    167 -> 112
                    168 -> 32
                    169 -> 35
                    170 -> 118
                    171 -> 124
                    172 -> 127
                    173 -> 233
                    174 -> 189
                    175 -> 175
                    176 -> 111
                    177 -> 255
                    178 -> 115
                    179 -> 14
                    180 -> 98
                    181 -> 99
                    182 -> 9
                    183 -> 21
                    184 -> 85
                    185 -> 244
                    186 -> 114
                    187 -> 223
                    188 -> 211
                    189 -> 158
                    190 -> 75
                    191 -> 116
                    192 -> 125
                    193 -> 7
                    194 -> 66
                    195 -> 130
                    196 -> 47
                    197 -> 192
                    198 -> 191
                    199 -> 70
                    200 -> 197
                    201 -> 8
                    202 -> 251
                    203 -> 29
                    204 -> 169
                    205 -> 104
                    206 -> 154
                    207 -> 232
                    208 -> 247
                    209 -> 106
                    210 -> 141
                    211 -> 179
                    212 -> 16
                    213 -> 128
                    214 -> 18
                    215 -> 38
                    216 -> 150
                    217 -> 103
                    218 -> 101
                    219 -> 250
                    220 -> 207
                    221 -> 59
                    222 -> 0
                    223 -> 1
                    224 -> 190
                    225 -> 41
                    226 -> 10
                    227 -> 93
                    228 -> 177
                    229 -> 193
                    230 -> 146
                    231 -> 144
                    232 -> 214
                    233 -> 138
                    234 -> 236
                    235 -> 152
                    236 -> 133
                    237 -> 188
                    238 -> 156
                    239 -> 166
                    240 -> 76
                    241 -> 208
                    242 -> 42
                    243 -> 58
                    244 -> 43
                    245 -> 94
                    246 -> 184
                    247 -> 198
                    248 -> 62
                    249 -> 11
                    250 -> 20
                    251 -> 209
                    252 -> 199
                    253 -> 63
                    254 -> 249
                    else -> 40
                }
                // The low and high bytes of key seed separate streams; for key 9544 (0x2548) they
                // are 72 and 37 before the shift is subtracted and the result is wrapped back into
                // 0..255.
                var low = (key and 0xff) - shift
                if (low < 0) low += 256
                var high = ((key and 0xffff) ushr 8) - shift
                if (high < 0) high += 256
                // Even positions XOR with the low stream and odd ones with the high stream. After
                // each char, that stream is rotated right by 3 within 8 bits and mixed with the
                // decoded char, so every char depends on the earlier decoded chars of the same
                // parity.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor low).toChar()
                        low = (((low ushr 3) or (low shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor high).toChar()
                        high = (((high ushr 3) or (high shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }

    init {
        setCheckType(CheckPhase.INTERACT)
    }

    override fun loadConfig() {
        // Defaults to true when the key is absent from the check config.
        enabled = checkConfig.getBoolean(decode(-15771, 23035), true)
    }

    /**
     * Set when a flag fires. It is consumed by the next interact event of any action, not by the
     * click that was flagged, because that click is only checked later on a move or tick.
     */
    private var pendingCancel = false
    /**
     * Only one interaction waits at a time, so a second right-click before a move or the third
     * tick replaces the first unchecked.
     */
    private var interaction: Interaction? = null
    /**
     * Violation buffer shared across clicks: misses add 1, obstructed paths add the
     * block-to-target distance, and clean clicks decay it.
     */
    private var distance = 0.0

    override fun onInteractBlock(event: PlayerInteractEvent) {
        if (!enabled) return
        // Consumed before the enabled interaction is recorded, so the cancel always lands on the
        // event after the one that caused the flag.
        if (pendingCancel) {
            pendingCancel = false
            event.isCancelled = true
        }

        val block = event.clickedBlock

        // Track interaction
        if (block != null && event.action == Action.RIGHT_CLICK_BLOCK)
            // Only right-clicks on a block are tracked, and the player's location is cloned so
            // later movement cannot alter the stored origin.
            startInteraction(event.player, block, event)

        // Debug
        if (!Debug.enabled) return
        // The debug output broadcasts to every online player the clicked block's collision and
        // interact boxes, plus its Bukkit bounding box on version 17 and above.
        if (block == null) return
        val collision = BlockBoxes.getBoxes(block, BoxType.COLLISION)
        val bounding = BlockBoxes.getBoxes(block, BoxType.INTERACT)
        Bukkit.broadcastMessage(decode(-15766, -17096) + block.type.name.lowercase(Locale.ROOT) + "")
        for (box in collision) {
            Bukkit.broadcastMessage(decode(-15765, 19460) + box.toString())
        }
        for (box in bounding) {
            Bukkit.broadcastMessage(decode(-15774, 9968) + box.toString())
        }
        if (ServerVersion.getVersion() >= 17) {
            Bukkit.broadcastMessage(decode(-15769, 10929) + block.boundingBox.toString())
        }
    }

    private fun startInteraction(player: Player, block: Block, event: PlayerInteractEvent) {
        interaction = Interaction(player, block, block.type, player.location.clone(), null, event)
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        if (interaction == null) return

        run {
            // Check from the previous position with the new rotation
            val check = from.clone()
            check.yaw = to.yaw
            check.pitch = to.pitch
            interaction!!.check = check
        }

        // The interaction is cleared after a single check, so each click is evaluated once,
        // whichever of onMove or onTick comes first.
        checkInteraction(interaction!!)
        interaction = null
    }

    override fun onTick() {
        // Without a move after two ticks, check from the original location
        if (interaction == null) return

        // Reaching more than two means the check runs on the third tick without a move, using the
        // unrotated origin as the viewpoint.
        interaction!!.ticks++
        if (interaction!!.ticks > 2) {
            interaction!!.check = interaction!!.origin
            checkInteraction(interaction!!)
            interaction = null
        }
    }

    private fun checkInteraction(interaction: Interaction) {
        // Skip scaffolding on 1.14+
        if (ServerVersion.getVersion() >= 14 && interaction.material == Material.SCAFFOLDING) return

        // Low TPS
        if (lagPoints > 45) return

        // Ignore users in vehicles
        if (interaction.player.isInsideVehicle) return

        // Get height
        val height = ReachUtil.getHeight(interaction.player, playerData)

        // Baseline check
        val basicDistance =
            LocationUtil.distance(interaction.player.eyeLocation, interaction.target.location)
        // Clicks whose eye-to-block distance is under 3 are never ray-traced and leave the buffer
        // unchanged.
        if (basicDistance < 3) return

        val blockSimpleBox = BlockBoxes.getSimpleBox(interaction.target)
        // The box's y is raised by 0.5 and then grown by 0.1 on each axis as tolerance, before the
        // ray is tested against it.
        blockSimpleBox.y += 0.5

        // Tolerance
        blockSimpleBox.expand(0.1, 0.1, 0.1)

        // Check raytraces
        val check =
            interaction.check!!
        // The ray starts at the check location raised by the player's height from ReachUtil and
        // points along that location's direction.
        val ray = Ray(check.toVector().add(Vector(0.0, height, 0.0)), check.direction)
        val point = blockSimpleBox.rayTrace(ray, 0.0f, 8.0f)
        // A miss adds 1 and never decays, so from an empty buffer the first miss gives 1 without a
        // flag and the second gives 2 and flags.
        if (point == null) {
            if (++distance >= 2) {
                pendingCancel = true
                flag(decode(-15772, -22189), String.format(decode(-15770, -16909), interaction.material.name.lowercase(Locale.ROOT), round(distance)), 0)
            }
        } else {
            // Check blocks
            var hit = false
            Matrix.getInstance().nmsManager.visitor
            // The block adjacent to the clicked face, which is the placement spot, is excluded
            // from the obstruction scan.
            val placed = interaction.event.clickedBlock!!.getRelative(interaction.event.blockFace)
            val playerBox =
                BlockBox(interaction.player.location.toVector(), 0.3f.toDouble(), getWidth(interaction.player))
            // Path blocks are walked in the order ReachUtil returns them, at most 7, and the loop
            // stops at the target so only blocks reported before the target can obstruct.
            for (pathBlock in ReachUtil.getPathBlocks(check, height, materials, 7)) {
                val boxOfPath =
                    BlockBoxes.getBoxes(pathBlock, BoxType.INTERACT)

                // Stop once the path reaches the clicked block
                if (pathBlock == interaction.target) break

                // Check to see if they are standing in a block
                if (playerBox.intersects(boxOfPath)) continue

                // Check to see if the block they hit is a liquid
                if (pathBlock.isLiquid) continue

                // Skip the block being placed
                if (pathBlock == placed) continue

                // Skip blocks that break almost instantly
                val damage = Matrix.getInstance().nmsManager.visitor.getBlockDamage(
                    interaction.player,
                    pathBlock
                )
                // Blocks that break in two hits or fewer are ignored. A damage of 0.5 gives 2 and
                // is skipped, while 0.25 gives 4 and is checked; a damage of 0 makes the Float
                // infinite, which toInt turns into Int.MAX_VALUE, so that block is checked.
                val expectDigs = (1f / damage).toInt()
                if (expectDigs <= 2) continue

                // Check for ray intersection
                for (box in boxOfPath) {
                    if (box.rayTrace(ray, 0.0f, 7.0f) == null) continue
                    hit = true
                    // Adds the distance from the blocking block to the target, so obstructions
                    // farther from the target weigh more. The inner break stops at that block's
                    // first box hit, but the outer loop continues, so several path blocks can add
                    // on one click.
                    distance += pathBlock.location.distance(interaction.target.location)
                    if (distance >= 2) {
                        pendingCancel = true
                        flag(decode(-15773, 21393), String.format(decode(-15776, -6041), interaction.material.name.lowercase(Locale.ROOT), pathBlock.type.name.lowercase(Locale.ROOT), round(distance)), 0)
                    }
                    break
                }
            }
            // A click with an obstruction skips the decay below.
            if (hit) return
            // Reduce fast
            if (distance > 5) distance /= 2
            distance = (distance - 0.5).coerceAtLeast(0.0)
        }
    }

    /**
     * The mutable record of one pending click: check stays null until onMove or onTick assigns the
     * viewpoint, and ticks counts the onTick calls since the click.
     */
    data class Interaction(var player: Player, var target: Block, var material: Material, var origin: Location, var check: Location?, var event: PlayerInteractEvent, var ticks: Int = 0)
}
