/*
 * Checks whether a player's right-click on a block could actually have been aimed at that block
 * from where they stood. Each right-click stores a PendingInteraction. The next move event
 * resolves it using the start of the move with the new view angles. If no move comes, the third
 * tick after the click resolves it from the click position. checkInteraction casts a ray from eye
 * height against the target's enlarged box, then walks the blocks along the view looking for an
 * obstruction. Misses and obstructions raise accumulatedDistance; reaching 2 flags and sets
 * warned, which cancels the player's next interaction, while clean checks shrink the score.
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
import java.util.Locale
import java.util.stream.Collectors
import java.util.stream.Stream

/**
 * One instance exists per PlayerData, so pending, warned and the score are per player, while
 * enabled and the lookup tables in the companion are shared by all instances.
 */
class BlockInteractCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    // 冲突标记
    private var warned = false

    // 待处理交互
    private var pending: PendingInteraction? = null

    /**
     * Suspicion score: a missed ray adds exactly 1 and an obstruction adds its distance to the
     * target; any value of 2 or more flags, and clean checks lower it.
     */
    private var accumulatedDistance = 0.0

    companion object {
        /**
         * Written only by loadConfig and read by every instance; while false, onInteractBlock
         * returns before recording, so onMove and onTick never find anything pending.
         */
        private var enabled = false
        /**
         * Filled once by the companion init and indexed by the slot computed in decryptString, so
         * every slot used must lie in 0..9.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Lazy per-slot cache of decryptString results, the same size as encryptedStrings.
         */
        private val decryptedStrings: Array<String?>
        /**
         * Material set handed to TraceUtil.traceBlocks as the materials the view trace works with,
         * built once from every Material whose name lacks a given prefix.
         */
        private val matchingMaterials: Set<Material>

        // Builds the encoded string table on class load
        init {
            // Each segment is XORed with mask xor a key that repeats every 7 characters, interned
            // and stored; the character just after a segment gives the next segment's length, and
            // once the first source runs out a second one with its own mask and length is read,
            // and lastSource stops the loop after it.
            val table = arrayOfNulls<String>(10)
            var count = 0
            var source = ""
            var sourceLength = source.length
            var segmentLength = 12
            var offset = -1
            var mask = 52
            var lastSource = false
            while (true) {
                offset++
                if (source.isEmpty()) break
                val chars = source.substring(offset, offset + segmentLength).toCharArray()
                for (i in chars.indices) {
                    val key = when (i % 7) {
                        0 -> 1; 1 -> 40; 2 -> 80; 3 -> 26; 4 -> 39; 5 -> 40; else -> 68
                    }
                    chars[i] = (chars[i].code xor (mask xor key)).toChar()
                }
                table[count++] = String(chars).intern()
                offset += segmentLength
                if (offset < sourceLength) {
                    segmentLength = source[offset].code
                    continue
                }
                if (lastSource) {
                    break
                }
                source = ""
                sourceLength = source.length
                segmentLength = 10
                offset = -1
                mask = 123
                lastSource = true
            }
            encryptedStrings = table
            decryptedStrings = arrayOfNulls(10)
            // This must come after both tables are assigned, because decryptString reads them
            // while the filter runs.
            matchingMaterials = Stream.of(*Material.values()).filter { material: Material ->
                !material.name.startsWith(decryptString(-11746, 27559))
            }.collect(Collectors.toSet())
        }

        // Decodes one entry of the string table and caches the result
        private fun decryptString(id: Int, seed: Int): String {
            // XOR with the constant and a 16-bit mask turns the id into a slot, e.g. -11746 is
            // 0xFFFFD21E, which gives slot 5, and -11757 gives slot 8.
            val slot = (id xor 0xffffd21b.toInt()) and 0xffff
            if (decryptedStrings[slot] == null) {
                // A null table entry yields "$" followed by the id and is not cached, so it is
                // rebuilt on every call.
                val chars = encryptedStrings[slot]?.toCharArray() ?: return "\$" + id
                // The low byte of the first stored character picks a base value from this 256-case
                // lookup, and both keys are derived from that base.
                val base = when (chars[0].code and 0xff) {
                    0 -> 234; 1 -> 196; 2 -> 23; 3 -> 46; 4 -> 214; 5 -> 169; 6 -> 183; 7 -> 203
                    8 -> 137; 9 -> 223; 10 -> 70; 11 -> 81; 12 -> 216; 13 -> 43; 14 -> 118; 15 -> 79
                    16 -> 239; 17 -> 230; 18 -> 142; 19 -> 45; 20 -> 249; 21 -> 165; 22 -> 148; 23 -> 19
                    24 -> 2; 25 -> 20; 26 -> 253; 27 -> 146; 28 -> 250; 29 -> 215; 30 -> 101; 31 -> 113
                    32 -> 4; 33 -> 102; 34 -> 67; 35 -> 167; 36 -> 221; 37 -> 244; 38 -> 72; 39 -> 3
                    40 -> 63; 41 -> 87; 42 -> 177; 43 -> 194; 44 -> 184; 45 -> 240; 46 -> 174; 47 -> 112
                    48 -> 173; 49 -> 182; 50 -> 201; 51 -> 176; 52 -> 209; 53 -> 75; 54 -> 89; 55 -> 80
                    56 -> 160; 57 -> 207; 58 -> 18; 59 -> 226; 60 -> 189; 61 -> 179; 62 -> 41; 63 -> 48
                    64 -> 195; 65 -> 0; 66 -> 212; 67 -> 17; 68 -> 208; 69 -> 11; 70 -> 186; 71 -> 232
                    72 -> 97; 73 -> 99; 74 -> 131; 75 -> 130; 76 -> 119; 77 -> 133; 78 -> 235; 79 -> 77
                    80 -> 138; 81 -> 254; 82 -> 175; 83 -> 238; 84 -> 206; 85 -> 252; 86 -> 117; 87 -> 116
                    88 -> 105; 89 -> 227; 90 -> 33; 91 -> 149; 92 -> 199; 93 -> 51; 94 -> 83; 95 -> 1
                    96 -> 246; 97 -> 155; 98 -> 57; 99 -> 82; 100 -> 125; 101 -> 225; 102 -> 202; 103 -> 222
                    104 -> 127; 105 -> 65; 106 -> 236; 107 -> 107; 108 -> 129; 109 -> 50; 110 -> 144; 111 -> 193
                    112 -> 188; 113 -> 39; 114 -> 26; 115 -> 229; 116 -> 76; 117 -> 231; 118 -> 124; 119 -> 86
                    120 -> 192; 121 -> 36; 122 -> 73; 123 -> 122; 124 -> 111; 125 -> 151; 126 -> 53; 127 -> 22
                    128 -> 219; 129 -> 114; 130 -> 181; 131 -> 24; 132 -> 30; 133 -> 156; 134 -> 204; 135 -> 123
                    136 -> 190; 137 -> 54; 138 -> 162; 139 -> 91; 140 -> 233; 141 -> 47; 142 -> 42; 143 -> 255
                    144 -> 10; 145 -> 134; 146 -> 37; 147 -> 71; 148 -> 145; 149 -> 32; 150 -> 61; 151 -> 245
                    152 -> 217; 153 -> 9; 154 -> 140; 155 -> 59; 156 -> 40; 157 -> 241; 158 -> 109; 159 -> 237
                    160 -> 110; 161 -> 98; 162 -> 121; 163 -> 159; 164 -> 108; 165 -> 104; 166 -> 132; 167 -> 93
                    168 -> 180; 169 -> 74; 170 -> 92; 171 -> 120; 172 -> 44; 173 -> 21; 174 -> 197; 175 -> 150
                    176 -> 78; 177 -> 14; 178 -> 90; 179 -> 211; 180 -> 205; 181 -> 128; 182 -> 35; 183 -> 29
                    184 -> 13; 185 -> 210; 186 -> 55; 187 -> 100; 188 -> 126; 189 -> 34; 190 -> 60; 191 -> 88
                    192 -> 27; 193 -> 103; 194 -> 172; 195 -> 213; 196 -> 153; 197 -> 247; 198 -> 136; 199 -> 38
                    200 -> 147; 201 -> 106; 202 -> 135; 203 -> 52; 204 -> 251; 205 -> 49; 206 -> 31; 207 -> 5
                    208 -> 154; 209 -> 243; 210 -> 6; 211 -> 220; 212 -> 228; 213 -> 96; 214 -> 158; 215 -> 143
                    216 -> 166; 217 -> 171; 218 -> 68; 219 -> 170; 220 -> 66; 221 -> 157; 222 -> 28; 223 -> 62
                    224 -> 187; 225 -> 139; 226 -> 178; 227 -> 115; 228 -> 15; 229 -> 185; 230 -> 16; 231 -> 198
                    232 -> 85; 233 -> 69; 234 -> 7; 235 -> 218; 236 -> 200; 237 -> 12; 238 -> 141; 239 -> 95
                    240 -> 191; 241 -> 56; 242 -> 94; 243 -> 164; 244 -> 8; 245 -> 168; 246 -> 152; 247 -> 58
                    248 -> 25; 249 -> 248; 250 -> 163; 251 -> 224; 252 -> 242; 253 -> 84; 254 -> 161
                    else -> 64
                }
                // The low byte of seed minus base gives the key for even positions, wrapped into
                // 0..255, e.g. 10 - 200 = -190 becomes 66.
                var evenKey = (seed and 0xff) - base
                if (evenKey < 0) {
                    evenKey += 256
                }
                // The second byte of seed, minus the same base and wrapped the same way, gives the
                // key for odd positions.
                var oddKey = ((seed and 0xffff) ushr 8) - base
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate keys; after each character its key is
                // rotated right by 3 within 8 bits and mixed with the just-produced character, so
                // each output depends on the earlier ones of the same parity.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Interned and cached, so later calls with the same slot skip the work above.
                decryptedStrings[slot] = String(chars).intern()
            }
            return decryptedStrings[slot]!!
        }
    }

    init {
        // Tags every flag raised by this check with the interact category.
        checkType = CheckType.INTERACT
    }

    override fun onInteractBlock(event: PlayerInteractEvent) {
        if (!enabled) {
            return
        }
        // warned is consumed here, so a single flag cancels exactly one following interaction and
        // then resets.
        if (warned) {
            warned = false
            event.isCancelled = true
        }

        // Record the interaction for later check
        val block = event.clickedBlock
        // A new right-click replaces any interaction that has not been resolved yet, so at most
        // one is pending per player.
        if (block != null && event.action == Action.RIGHT_CLICK_BLOCK) {
            recordInteraction(event.player, block, event)
        }
        // Everything below only broadcasts diagnostics to all online players and does not affect
        // the score.
        if (!ToggleCommand.strictMode) {
            return
        }
        if (block == null) {
            return
        }
        var collision = BlockBoxes.getBlockBoxes(
                block, BoxType.COLLISION)
        var interactShape = BlockBoxes.getBlockBoxes(
                block, BoxType.INTERACT)
        Bukkit.broadcastMessage(decryptString(-11757, 4375) + block.type.name.lowercase(Locale.ROOT))
        for (simpleBox in collision) {
            Bukkit.broadcastMessage(decryptString(-11758, 11195) + simpleBox.toString())
        }
        for (simpleBox in interactShape) {
            Bukkit.broadcastMessage(decryptString(-11747, 10761) + simpleBox.toString())
        }
        // The bounding-box line is sent only when the server's minor version is 17 or higher.
        if (ServerVersion.getMinorVersion() >= 17) {
            Bukkit.broadcastMessage(decryptString(-11752, 12036) + block.boundingBox.toString())
        }
    }

    private fun recordInteraction(player: Player, block: Block, event: PlayerInteractEvent) {
        // The player location is cloned so later movement cannot change the stored origin;
        // checkLocation stays null and waitTicks starts at 0 until onMove or onTick resolves it.
        pending = PendingInteraction(player, block, block.type,
                player.location.clone(), null, event, 0)
    }

    /**
     * The check uses the position before the move with the rotation after it; clearing pending
     * afterwards means each interaction is checked at most once.
     */
    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val interaction = pending ?: return
        interaction.checkLocation = from.clone()
        interaction.checkLocation!!.yaw = to.yaw
        interaction.checkLocation!!.pitch = to.pitch
        checkInteraction(interaction)
        pending = null
    }

    /**
     * waitTicks starting at 0 goes to 1 and 2 and returns, so the check runs on the third tick,
     * falling back to the location and view captured at the click.
     */
    override fun onTick() {
        val interaction = pending ?: return
        interaction.waitTicks++
        if (interaction.waitTicks <= 2) return
        interaction.checkLocation = interaction.originLocation
        checkInteraction(interaction)
        pending = null
    }

    /**
     * Returns early for scaffolding on 1.14+, ping above 45, riding a vehicle, or a nearby target;
     * otherwise it runs the hit test and then the obstruction test, and updates
     * accumulatedDistance.
     */
    private fun checkInteraction(interaction: PendingInteraction) {
        val player = interaction.player
        // 1.14以上搭脚手架动作类似方块交互，绕过
        if (ServerVersion.getMinorVersion() >= 14 && interaction.material == Material.SCAFFOLDING) {
            return
        }
        if (PingUtil.getPing(player) > 45) {
            return
        }
        if (player.isInsideVehicle) {
            return
        }
        val height = TraceUtil.getEyeHeightFor(player, playerData)
        // Measured from the eye to the block's corner location, e.g. dx 1.5 plus dz 1.2 gives 2.7,
        // which is under 3.0 and skips the check.
        val basicDistance = MathUtil2.manhattanHorizontalDistance(interaction.player.eyeLocation, interaction.target.location)

        if (basicDistance < 3.0) {
            return
        }
        // Set once the ray misses the target or passes through another block
        var suspicious = false
        // 创建目标方块的边界
        val blockSimpleBox = BlockBoxes.getBlockBox(interaction.target)
        // Raising the top by 0.5 and then inflating by 0.1 gives a full block a target box
        // spanning -0.1 to 1.6 in y, which tolerates small aim and position errors.
        blockSimpleBox.maxY = blockSimpleBox.maxY + 0.5
        blockSimpleBox.inflate(0.1, 0.1, 0.1) // adjust the size of the target block

        // 创建射线
        val ray = Ray(interaction.checkLocation!!.toVector().add(Vector(0.0, height, 0.0)),
                interaction.checkLocation!!.direction)

        // The ray is limited to 8 blocks here but to 7 when testing obstructions below.
        val point = blockSimpleBox.intersectRay(ray, 0.0f, 8.0f)
        if (point == null) {
            // 射线未击中
            suspicious = true
            // A miss adds exactly 1, so two misses in a row flag: 0 to 1, then 2; a clean check in
            // between takes 1 down to 0.5, and then the next miss only reaches 1.5.
            accumulatedDistance++
            if (accumulatedDistance >= 2) {
                warned = true
                flag(
                        decryptString(-11749, -2259),
                        String.format(decryptString(-11745, -14343),
                                interaction.material.name.lowercase(Locale.ROOT), NumberUtils.roundDoubleToThousandths(accumulatedDistance)),
                        0
                )
            }
        }

        // The obstruction pass runs only when the ray actually reached the target box.
        if (!suspicious) {
            // 从目标方块到射线起点的所有方块
            Matrix.getInstance().getNmsManager().visitor
            // The block beside the clicked face is where the click may place a block, and it is
            // excluded below so that block does not count as an obstruction.
            val placed = interaction.event.clickedBlock!!.getRelative(interaction.event.blockFace)

            // 玩家的边界
            val playerBox = BoundingBox2(interaction.player.location.toVector(),
                    0.3f.toDouble(),
                    NukkitMath.getPlayerHeight(interaction.player))

            // The trace starts from the same check location and eye height as the ray, reaches 7
            // blocks, and each result is cast to Block.
            for (x in TraceUtil.traceBlocks(interaction.checkLocation!!,
                    height, matchingMaterials, 7)) {
                val pathBlock = x as Block
                val boxOfPath = BlockBoxes.getBlockBoxes(pathBlock, BoxType.INTERACT)

                // stop at the target block
                if (pathBlock == interaction.target) {
                    // Blocks beyond the target cannot block the line of sight, so the walk ends
                    // there.
                    break
                }
                // continue when block intersects player
                if (playerBox.intersectsAny(*boxOfPath)) {
                    continue
                }
                // 玩家下半身可能会进入方块，把液体也排除吧
                if (pathBlock.isLiquid) {
                    continue
                }
                // continue when block placed
                if (pathBlock == placed) {
                    continue
                }

                // 最大方块伤害大于0.5会消耗两次交互，忽略这些方块
                val damage = Matrix.getInstance().getNmsManager().visitor!!.getBlockDamage(interaction.player, pathBlock)

                // For example, damage 0.5 gives 2 digs and is skipped, 0.3 gives 3 and is checked,
                // and 0 gives Infinity, which converts to Int.MAX_VALUE, so unbreakable blocks are
                // always checked.
                val expectDigs = (1 / damage).toInt()

                if (expectDigs <= 2) {
                    continue
                }
                for (simpleBox in boxOfPath) {
                    // 检查起点到目标方块之间是否有方块
                    val hit = simpleBox.intersectRay(ray, 0.0f, 7.0f)

                    if (hit != null) {
                        // 检查目标方块和玩家之间是否有方块
                        suspicious = true
                        // For example, an obstruction 2 blocks from the target adds 2.0 and flags
                        // at once.
                        accumulatedDistance += pathBlock.location.distance(interaction.target.location)
                        if (accumulatedDistance >= 2) {
                            warned = true
                            flag(
                                    decryptString(-11748, -25535),
                                    String.format(decryptString(-11750, -7284),
                                            interaction.material.name.lowercase(Locale.ROOT),
                                            pathBlock.type.name.lowercase(Locale.ROOT), NumberUtils.roundDoubleToThousandths(accumulatedDistance)),
                                    0
                            )
                        }
                        // This leaves only the box loop; the outer walk goes on, so several
                        // obstructing blocks can each add their distance in one check.
                        break
                    }
                }
            }
        }

        // A suspicious result keeps its full score and skips the decay below.
        if (suspicious) {
            return
        }

        // decay by 50%
        if (accumulatedDistance > 5) {
            // For example, a score of 6 becomes 3 and then 2.5 after the subtraction; scores of 5
            // or less only lose 0.5, and the result never goes below 0.
            accumulatedDistance /= 2
        }

        accumulatedDistance = Math.max(0.0, accumulatedDistance - 0.5)
    }

    override fun loadConfig() {
        // Reads the check's on/off flag from its config, defaulting to true when the key is
        // absent.
        enabled = config!!.getBoolean(decryptString(-11751, 23050), true)
    }

    /**
     * A mutable snapshot of one right-click; onMove or onTick fills checkLocation and onTick
     * advances waitTicks before checkInteraction reads it.
     */
    open class PendingInteraction(
        var player: Player,
        var target: Block,
        var material: Material,
        var originLocation: Location,
        var checkLocation: Location?,
        var event: PlayerInteractEvent,
        var waitTicks: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is PendingInteraction) return false
            // The reverse canEqual test keeps equals symmetric when a subclass redefines canEqual.
            if (!other.canEqual(this)) return false
            if (waitTicks != other.waitTicks) return false
            if (player != other.player) return false
            if (target != other.target) return false
            if (material != other.material) return false
            if (originLocation != other.originLocation) return false
            if (checkLocation != other.checkLocation) return false
            return event == other.event
        }

        protected fun canEqual(other: Any?): Boolean {
            return other is PendingInteraction
        }

        override fun hashCode(): Int {
            // Mixes the same fields that equals compares, using 59 as the multiplier and 43 in
            // place of a null checkLocation, so equal objects get equal hashes.
            val prime = 59
            var result = 1
            result = result * prime + waitTicks
            result = result * prime + player.hashCode()
            result = result * prime + target.hashCode()
            result = result * prime + material.hashCode()
            result = result * prime + originLocation.hashCode()
            result = result * prime + (checkLocation?.hashCode() ?: 43)
            result = result * prime + event.hashCode()
            return result
        }
    }
}
