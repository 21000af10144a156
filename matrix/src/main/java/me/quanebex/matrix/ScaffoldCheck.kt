/*
 * Flags block clicks where the player's look ray misses the clicked block or first crosses another
 * block that takes more than two ticks to break. A right-click stores one pending interaction. The
 * next move event checks it from the previous position with the new look angles. If no move
 * arrives, the tick handler checks it from the click position on the third tick. Each check adds
 * to a per-instance distance buffer, flags once the buffer reaches 2 and arms cancelInteract so
 * the player's next interact event is cancelled. Checks that add nothing let the buffer decay.
 */
package me.quanebex.matrix

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.util.Vector
import kotlin.math.max

class ScaffoldCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    /**
     * One-shot switch set when a flag fires; it is consumed by the next onInteractBlock call, so
     * it is the following click that gets cancelled, not the one being checked.
     */
    private var cancelInteract = false
    /**
     * At most one click waits for validation; it is cleared after each validation, so every click
     * is checked at most once.
     */
    private var interaction: Interaction? = null
    /**
     * Violation buffer kept across clicks: it grows on each miss or obstruction and shrinks in
     * validateInteraction when nothing was added.
     */
    private var distance = 0.0

    init {
        checkType = CheckType.INTERACT
    }

    override fun loadConfig() {
        // enabled lives in the companion, so loading config on any instance switches the check for
        // every player; a missing key defaults to true.
        enabled = config!!.getBoolean(decodeString(19273, 17807), true)
    }

    override fun onInteractBlock(event: PlayerInteractEvent) {
        if(!enabled) return
        // Runs before the new interaction is recorded, so cancellation applies to this click even
        // though it is validated later.
        if (cancelInteract) {
            cancelInteract = false
            event.setCancelled(true)
        }

        val clicked = event.clickedBlock
        // A fresh right-click replaces any interaction still pending, so only the latest click of
        // a burst is validated.
        if (clicked != null && event.action == Action.RIGHT_CLICK_BLOCK) {
            this.startInteraction(event.player, clicked, event)
        }

        // Debug output broadcasts the clicked block's collision and interact boxes to the whole
        // server.
        if (!DebugCommand.debugMode) return
        if (clicked == null) return
        val collisions = BlockBoxes.getBlockBoxes(clicked, BoxType.COLLISION)
        val bounding = BlockBoxes.getBlockBoxes(clicked, BoxType.INTERACT)

        Bukkit.broadcastMessage(decodeString(19266,25863) + clicked.type.name.lowercase() + "")
        for (box in collisions) {
            Bukkit.broadcastMessage(decodeString(19276,32132) + box.toString())
        }

        for (box in bounding) {
            Bukkit.broadcastMessage(decodeString(19279,-10416) + box.toString())
        }
        // The block's own bounding box is only printed on minor version 17 and above.
        if (ServerVersion.getMinorVersion() < 17) return
        Bukkit.broadcastMessage(decodeString(19267,-14230) + clicked.boundingBox.toString())
    }

    private fun startInteraction(player: Player, block: Block, event: PlayerInteractEvent) {
        // Stores a snapshot of the click position as origin; check stays null until onMove or
        // onTick fills it, and ticks starts at 0.
        this.interaction =
            Interaction(player, block, block.type, player.location.clone(), null, event, 0)
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {

        if (this.interaction == null) return
        // Uses the position before the move combined with the angles after it, i.e. where the
        // player stood when turning to look at the block.
        val newLoc = from.clone()

        newLoc.yaw = to.yaw
        newLoc.pitch = to.pitch
        this.interaction!!.check = newLoc
        this.validateInteraction(this.interaction!!)

        this.interaction = null
    }

    override fun onTick() {
        if (this.interaction == null) return
        // The counter goes 1, 2, 3 over successive ticks, so without a move event the click is
        // validated on the third tick using the click-time location and angles.
        if (++this.interaction!!.ticks > 2) {
            this.interaction!!.check = this.interaction!!.origin
            this.validateInteraction(this.interaction!!)

            this.interaction = null
        }
    }

    /**
     * Holds everything validateInteraction needs after the event has fired: who clicked, which
     * block and its type at click time, the click location, the location to cast from, the event
     * itself and the tick count.
     */
    private data class Interaction(
        var player: Player,
        var block: Block,
        var material: Material,
        var origin: Location,
        var check: Location?,
        var event: PlayerInteractEvent,
        var ticks: Int
    )


    private fun validateInteraction(interaction: Interaction) {
        // Scaffolding placements are skipped on 1.14+
        if (ServerVersion.getMinorVersion() >= 14 && interaction.material == Material.SCAFFOLDING) return

        /**
         * Players whose ping reads above 45 are not checked, and neither are players riding a
         * vehicle.
         */
        val ping = PingUtil.getPing(interaction.player)

        // Skip players with high ping
        if (ping > 45) return
        if (interaction.player.isInsideVehicle) return

        var hit = false

        val height = RayUtil.getEyeHeight(interaction.player, playerData)
        /**
         * Measured from the eyes to the block's corner location; anything under 3 blocks is
         * skipped, so only farther clicks are checked.
         */
        val exact = interaction.player.eyeLocation.distance(interaction.block.location)

        if (exact < 3) return

        // The look ray must hit the clicked block's box, slightly enlarged.
        val aabb = BlockBoxes.getFullBlockBox(interaction.block)

        /**
         * The box is raised by half a block and grown by 0.1, giving some tolerance before a miss
         * is counted.
         */
        aabb.maxY = aabb.maxY + 0.5

        aabb.inflate(0.1, 0.1, 0.1)

        val location = interaction.check
        /**
         * Both callers assign check before validating, so the non-null assertion holds; the ray
         * starts at the check location raised by eye height and follows its look direction.
         */
        val vector = location!!.toVector().add(Vector(0.0, height, 0.0))
        val ray = Ray(vector, location.direction)

        /**
         * No intersection within 8 units counts as a miss: distance rises by one, so starting from
         * 0 the second miss reaches 2 and flags.
         */
        if (aabb.intersectRay(ray, 0.0f, 8.0f) == null) {
            distance++

            hit = true
            if (distance >= 2) {
                this.cancelInteract = true
                flag(
                    decodeString(19275,9766),
                    String.format(
                        decodeString(19277,1856),
                        interaction.material.name
                            .lowercase(), MathUtil.roundToThousandths(distance)
                    ),
                    0
                )
            }
        }

        /**
         * The obstruction scan only runs when the look ray did reach the target box.
         */
        if (!hit) {
            val visitor = Matrix.getInstance().nmsManager.visitor
            val placed = interaction.event.clickedBlock!!.getRelative(interaction.event.blockFace)
            // A box around the player's feet position with 0.3 and the player's height, used to
            // ignore blocks the player is standing in.
            val bb = BoundingBox2(
                interaction.player.location.toVector(),
                0.3f.toDouble(),
                NukkitMath.getPlayerHeight(interaction.player)
            )

            // Walks up to 7 blocks along the line of sight from the check location at eye height,
            // limited to the materials in blockTypes, and stops at the target block.
            label@ for (block in RayUtil.getLineOfSight(location, height.toDouble(), blockTypes, 7)) {
                val boxes = BlockBoxes.getBlockBoxes(block, BoxType.INTERACT)
                // If block is actually the block we intend to interact with
                if (block == interaction.block) break
                // Skip blocks the player's own box overlaps
                if (bb.intersectsAny(*boxes)) continue

                // Skip liquids
                if (block.isLiquid) continue

                // Check if block being hit is the block player intended to place
                if (block == placed) continue
                // Blocks that break within two ticks are not treated as obstacles: progress 0.5
                // gives 2 ticks and is skipped, while 0.25 gives 4 and is tested. A progress of 0
                // gives infinity, which toInt turns into Int.MAX_VALUE, so it is tested.
                val progress = visitor!!.getBlockDamage(interaction.player, block)
                val ticks = (1.0f / progress).toInt()
                if (ticks <= 2) continue

                for (box in boxes) {
                    if (box.intersectRay(ray, 0.0f, 7.0f) != null) {
                        hit = true
                        // Adds the obstacle's distance to the target block, so a single obstacle
                        // about 2 blocks away is enough to flag.
                        distance += block.location.distance(
                            interaction!!.block.location
                        )

                        if (distance >= 2) {
                            this.cancelInteract = true
                            flag(
                                decodeString(19274,3084),
                                String.format(
                                    decodeString(19278,4195),
                                    interaction.material.name
                                        .lowercase(), block.type.name.lowercase(), MathUtil.roundToThousandths(distance)
                                ),
                                0
                            )
                        }
                        // Exits only the box loop; the outer walk continues, so several obstacles
                        // on the same line can each add to the buffer.
                        break
                    }
                }
            }
        }

        /**
         * Any miss or obstruction keeps the buffer untouched by decay.
         */
        if (hit) return

        // Handle decay
        if (distance > 5.0) {
            // Large buffers halve first, then lose 0.5 with a floor of 0: 7 becomes 3.5 and then
            // 3.0, 1.2 becomes 0.7, and 0.3 becomes 0.
            distance /= 2.0
        }

        distance = max(0.0, distance - 0.5)
    }

    companion object {
        /**
         * Shared by every instance of this check.
         */
        private var enabled = false

        // Obfuscator key array; only ever null-checked
        private var keys: IntArray? = IntArray(4)

        // Encrypted string table and its decrypted cache
        private val strings: Array<String?> = unpackStrings()
        /**
         * Both arrays have 10 slots, so every decoded index must fall in 0..9.
         */
        private val stringCache: Array<String?> = arrayOfNulls<String>(10)

        /**
         * Every material whose name lacks one decoded prefix; the line-of-sight walk only
         * considers these types.
         */
        private val blockTypes = Material.values().filter {
            !it.name
                .startsWith(decodeString(19272,-4391))
        }.toMutableSet()

        fun setKeys(value: IntArray) {
            keys = value
        }

        fun getKeys(): IntArray? = keys

        /**
         * Splits each packed run into strings whose first length is given and whose later lengths
         * are read from the character just before each string, then XORs every character with the
         * run key combined with a mask chosen by position.
         */
        private fun unpackStrings(): Array<String?> {
            val table = arrayOfNulls<String>(10)
            var index = 0
            // Two packed runs of length-prefixed strings, each with its own XOR key
            for ((packed, firstLength, key) in listOf(Triple("", 12, 117), Triple("", 10, 7))) {
                var pos = 0
                var length = firstLength
                while (true) {
                    if (packed.isEmpty()) break
                    val chars = packed.substring(pos, pos + length).toCharArray()
                    for (j in chars.indices) {
                        // The mask repeats every 7 characters, so character 7 uses the same mask
                        // as character 0.
                        val mask = when (j % 7) {
                            0 -> 21
                            1 -> 21
                            2 -> 102
                            3 -> 20
                            4 -> 19
                            5 -> 109
                            else -> 3
                        }
                        chars[j] = (chars[j].code xor (key xor mask)).toChar()
                    }
                    // The index carries over from the first run into the second, so the two runs
                    // together fill at most the 10 table slots.
                    table[index++] = String(chars).intern()
                    pos += length
                    if (pos >= packed.length) break
                    length = packed[pos].code
                    pos++
                }
            }
            return table
        }

        private fun decodeString(i: Int, i1: Int): String {
            // The caller's first argument XORed with a constant picks the cache slot; a result
            // outside 0..9 throws on the array access.
            val i11 = (i xor 0x4b4a) and 0xffff
            if (stringCache[i11] == null) {
                // A slot with no packed entry returns "$" followed by the raw argument, and that
                // result is not cached.
                val cs: CharArray = strings[i11]?.toCharArray() ?: return "\$" + i
                // The first character's low byte is passed through a fixed 256-entry substitution
                // to get an offset shared by both starting keys.
                val i2 = when (cs[0].code and 0xff) {
                0-> 250
                1-> 140
                2-> 124
                3-> 144
                4-> 7
                5-> 216
                6-> 11
                7-> 178
                8-> 253
                9-> 215
                10-> 166
                11-> 125
                12-> 190
                13-> 68
                14-> 112
                15-> 98
                16-> 231
                17-> 44
                18-> 129
                19-> 191
                20-> 25
                21-> 73
                22-> 137
                23-> 51
                24-> 145
                25-> 237
                26-> 81
                27-> 55
                28-> 15
                29-> 100
                30-> 243
                31-> 161
                32-> 69
                33-> 103
                34-> 173
                35-> 143
                36-> 109
                37-> 40
                38-> 225
                39-> 123
                40-> 208
                41-> 20
                42-> 242
                43-> 197
                44-> 241
                45-> 146
                46-> 35
                47-> 27
                48-> 248
                49-> 222
                50-> 0
                51-> 198
                52-> 201
                53-> 33
                54-> 66
                55-> 29
                56-> 186
                57-> 244
                58-> 34
                59-> 226
                60-> 79
                61-> 111
                62-> 234
                63-> 251
                64-> 104
                65-> 99
                66-> 180
                67-> 255
                68-> 119
                69-> 223
                70-> 171
                71-> 2
                72-> 18
                73-> 4
                74-> 135
                75-> 162
                76-> 245
                77-> 232
                78-> 23
                79-> 153
                80-> 238
                81-> 88
                82-> 200
                83-> 94
                84-> 121
                85-> 54
                86-> 84
                87-> 60
                88-> 13
                89-> 151
                90-> 62
                91-> 21
                92-> 130
                93-> 64
                94-> 118
                95-> 10
                96-> 101
                97-> 48
                98-> 213
                99-> 192
                100-> 207
                101-> 45
                102-> 65
                103-> 183
                104-> 83
                105-> 167
                106-> 206
                107-> 8
                108-> 128
                109-> 67
                110-> 172
                111-> 136
                112-> 159
                113-> 90
                114-> 240
                115-> 176
                116-> 52
                117-> 187
                118-> 72
                119-> 96
                120-> 164
                121-> 58
                122-> 138
                123-> 233
                124-> 5
                125-> 105
                126-> 165
                127-> 6
                128-> 106
                129-> 184
                130-> 31
                131-> 127
                132-> 70
                133-> 149
                134-> 114
                135-> 247
                136-> 57
                137-> 227
                138-> 221
                139-> 254
                140-> 142
                141-> 218
                142-> 158
                143-> 30
                144-> 36
                145-> 209
                146-> 63
                147-> 217
                148-> 32
                149-> 246
                150-> 179
                151-> 195
                152-> 46
                153-> 37
                154-> 85
                155-> 26
                156-> 16
                157-> 182
                158-> 189
                159-> 1
                160-> 107
                161-> 61
                162-> 87
                163-> 24
                164-> 196
                165-> 14
                166-> 157
                167-> 239
                168-> 92
                169-> 102
                170-> 131
                171-> 74
                172-> 50
                173-> 126
                174-> 160
                175-> 174
                176-> 199
                177-> 19
                178-> 42
                179-> 17
                180-> 141
                181-> 76
                182-> 193
                183-> 152
                184-> 82
                185-> 75
                186-> 155
                187-> 169
                188-> 229
                189-> 28
                190-> 252
                191-> 163
                192-> 39
                193-> 194
                194-> 236
                195-> 86
                196-> 211
                197-> 22
                198-> 219
                199-> 202
                200-> 53
                201-> 212
                202-> 115
                203-> 97
                204-> 77
                205-> 122
                206-> 89
                207-> 56
                208-> 230
                209-> 148
                210-> 133
                211-> 154
                212-> 235
                213-> 59
                214-> 9
                215-> 134
                216-> 249
                217-> 49
                218-> 224
                219-> 93
                220-> 175
                221-> 156
                222-> 210
                223-> 150
                224-> 12
                225-> 71
                226-> 220
                227-> 47
                228-> 80
                229-> 110
                230-> 214
                231-> 205
                232-> 117
                233-> 170
                234-> 120
                235-> 139
                236-> 132
                237-> 147
                238-> 181
                239-> 203
                240-> 3
                241-> 177
                242-> 228
                243-> 113
                244-> 188
                245-> 116
                246-> 43
                247-> 91
                248-> 78
                249-> 38
                250-> 41
                251-> 168
                252-> 185
                253-> 108
                254->204
                else ->95
            }
                val i3 = i2
                // Low and high bytes of the second argument each have the offset subtracted modulo
                // 256; for example, 10 minus an offset of 30 gives 236.
                var i4 = (i1 and 0xff) - i3
                if (i4 < 0) {
                    i4 += 256
                }
                var i5 = ((i1 and 0xffff) ushr 8) - i3
                if (i5 < 0) {
                    i5 += 256
                }
                // Even and odd positions use separate keys, and after each character its key is
                // rotated right by 3 within 8 bits and XORed with the decoded character.
                for (i6 in cs.indices) {
                    val i7 = i6 % 2
                    val c = cs[i6]
                    if (i7 == 0) {
                        cs[i6] = (c.code xor i4).toChar()
                        i4 = ((i4 ushr 3 or (i4 shl 5)) xor cs[i6].code) and 0xff
                    } else {
                        cs[i6] = (c.code xor i5).toChar()
                        i5 = ((i5 ushr 3 or (i5 shl 5)) xor cs[i6].code) and 0xff
                    }
                }
                // Decoded once per slot; later calls with the same index return the cached string.
                stringCache[i11] = String(cs).intern()
            }
            return stringCache[i11]!!
        }
    }
}
