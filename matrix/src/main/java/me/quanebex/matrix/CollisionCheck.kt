/*
 * Flags block interactions made without a clear line of sight. A right-click on a block is stored
 * as a pending Interaction and checked on the player's next move, or from the click position once
 * more than two ticks pass without a move. Validation casts a ray from the eye toward the target
 * box and through the blocks along the line of sight. The running score rises when the ray misses
 * the target or first hits a block that is hard to break, and a score of 2 or more flags. A flag
 * sets cancelInteract, which cancels the next interact event, and decrypt supplies the config key
 * and messages from a packed table.
 */
package me.quanebex.matrix

import kotlin.math.max
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.util.Vector

class CollisionCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    /**
     * Set by validateInteraction on a flag and consumed by the next onInteractBlock call, so the
     * cancelled event is the one after the flagged interaction, not the flagged one itself.
     */
    private var cancelInteract = false

    init {
        checkType = CheckType.INTERACT
    }

    /**
     * A pending right-click: check holds the position the ray is cast from and is filled only just
     * before validation, while waitTicks counts onTick calls since the click.
     */
    private data class Interaction(
        val player: Player,
        val target: Block,
        val material: Material,
        val origin: Location,
        var check: Location?,
        val event: PlayerInteractEvent,
        var waitTicks: Int
    )

    companion object {
        /**
         * Lives in the companion, so one loadConfig call applies to every player's check.
         */
        private var configEnabled = true

        // Per-position masks used when unpacking the string table
        private val CHUNK_MASK = intArrayOf(127, 29, 107, 49, 112, 73, 97)

        // Initial key offset, looked up by the first character of an encoded string
        private val SHIFT_TABLE = intArrayOf(
            87, 252, 214, 44, 195, 33, 31, 39, 155, 204,
            147, 158, 59, 51, 78, 177, 63, 130, 64, 22,
            21, 132, 217, 20, 85, 247, 228, 207, 215, 10,
            231, 117, 14, 98, 52, 70, 81, 16, 86, 142,
            239, 168, 115, 107, 233, 141, 245, 194, 134, 224,
            148, 210, 113, 74, 73, 135, 203, 149, 229, 71,
            137, 202, 114, 227, 124, 180, 45, 61, 5, 49,
            35, 126, 92, 216, 94, 96, 225, 221, 182, 41,
            143, 235, 56, 97, 95, 127, 234, 218, 67, 101,
            54, 104, 188, 57, 133, 106, 136, 244, 238, 34,
            183, 232, 197, 240, 58, 88, 222, 102, 151, 91,
            42, 108, 250, 122, 208, 167, 37, 123, 164, 55,
            254, 82, 237, 205, 131, 2, 255, 165, 66, 138,
            25, 30, 169, 116, 140, 26, 192, 184, 13, 90,
            3, 47, 84, 48, 99, 201, 170, 253, 206, 160,
            220, 213, 156, 219, 1, 161, 93, 179, 176, 246,
            28, 129, 50, 79, 103, 110, 111, 223, 163, 38,
            100, 251, 166, 248, 154, 65, 7, 121, 144, 185,
            193, 75, 77, 18, 19, 190, 181, 60, 153, 189,
            15, 125, 198, 68, 159, 242, 43, 83, 36, 162,
            4, 211, 241, 23, 24, 212, 9, 120, 46, 150,
            146, 53, 89, 72, 32, 62, 128, 118, 209, 196,
            230, 191, 174, 80, 12, 76, 178, 69, 119, 236,
            8, 109, 226, 145, 139, 187, 173, 152, 29, 186,
            199, 0, 11, 200, 175, 243, 27, 40, 172, 105,
            157, 17, 112, 171, 6, 249
        )

        /**
         * Companion properties initialize in declaration order, and the materials filter below
         * already calls decrypt, so both arrays must be declared above materials or they would
         * still be null during that call.
         */
        private val ENCRYPTED_STRINGS = loadStrings()
        private val DECRYPTED_STRINGS = arrayOfNulls<String>(10)

        /**
         * Passed to RayUtil.getLineOfSight; keeps every Material whose name does not start with
         * the decrypted prefix.
         */
        private val materials = Material.values()
            .filter {
                !it.name.startsWith(
                    decrypt(28682, 25811)
                )
            }
            .toSet()

        // Splits the two packed blocks into length-prefixed chunks and unmasks each of them
        private fun loadStrings(): Array<String?> {
            // Ten slots, matching the index range 0 to 9 that decrypt derives from its ids.
            val strings = arrayOfNulls<String>(10)
            var index = 0
            var data = ""
            var length = data.length
            // The first chunk length is fixed; each later length is read from the character just
            // after the previous chunk.
            var chunkLength = 'C'.code
            var offset = -1
            var xorKey = 126
            var secondBlock = false
            while (true) {
                // offset starts at -1 so this increment lands on index 0, and after each chunk it
                // steps past the length character just read.
                offset++
                if (data.isEmpty()) break
                val chunk = data.substring(offset, offset + chunkLength)
                strings[index++] = unscramble(chunk, xorKey)
                offset += chunkLength
                if (offset < length) {
                    chunkLength = data[offset].code
                    continue
                }
                // Once the first block runs out, the loop switches to the second block with its
                // own key and first chunk length, and it stops when that block also ends.
                if (secondBlock) break
                data = ""
                length = data.length
                chunkLength = 7
                offset = -1
                xorKey = 107
                secondBlock = true
            }
            return strings
        }

        private fun unscramble(chunk: String, xorKey: Int): String {
            val chars = chunk.toCharArray()
            var i = 0
            do {
                // Each character is XORed with the block key combined with a mask picked by
                // position modulo 7, so positions 0 and 7 share a mask.
                chars[i] = (chars[i].code xor (xorKey xor CHUNK_MASK[i % 7])).toChar()
                i++
            } while (i < chars.size)
            return String(chars).intern()
        }

        private fun decrypt(id: Int, key: Int): String {
            // Ids map to slots by XOR with 0x7002: 28682 is 0x700A, giving slot 8, and 28677 gives
            // slot 7.
            val index = (id xor 0x7002) and 0xffff
            if (DECRYPTED_STRINGS[index] == null) {
                // An empty slot yields a dollar sign followed by the id and is not cached, so
                // later calls read the slot again.
                val chars = ENCRYPTED_STRINGS[index]?.toCharArray() ?: return "\$" + id
                // The low byte of the first encoded character selects the offset that is
                // subtracted from both key bytes.
                val shift = SHIFT_TABLE[chars[0].code and 0xff]
                // Even positions use the key's low byte and odd positions bits 8 to 15; for -11491
                // the low 16 bits are 0xD31D, giving 29 and 211 before the offset is subtracted
                // and the result is wrapped into 0 to 255.
                var evenKey = (key and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // The key is rotated right by 3 within 8 bits and mixed with the decoded
                        // character, so each output depends on every earlier character of the same
                        // parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Because the result is cached, the key argument only matters on the first call
                // for an id.
                DECRYPTED_STRINGS[index] = String(chars).intern()
            }
            return DECRYPTED_STRINGS[index]!!
        }
    }

    override fun loadConfig() {
        // The check stays enabled when the key is absent from the config.
        configEnabled = config!!.getBoolean(decrypt(28677, -11491), true)
    }

    override fun onInteractBlock(event: PlayerInteractEvent) {
        if (!configEnabled) return
        if (cancelInteract) {
            cancelInteract = false
            event.isCancelled = true
        }
        val block = event.clickedBlock
        // Only a right-click on a block starts an interaction, and it replaces any interaction
        // still pending.
        if (block != null && event.action == Action.RIGHT_CLICK_BLOCK) {
            startInteraction(event.player, block, event)
        }
        // Debug output is broadcast to the whole server and is sent for any action that has a
        // clicked block, not only right-clicks.
        if (!DebugCommand.debugMode) return
        if (block == null) return
        val collision = BlockShapes.getBoxes(block, BoxType.COLLISION)
        val bounding = BlockShapes.getBoxes(block, BoxType.INTERACT)
        Bukkit.broadcastMessage(decrypt(28675, 24688) + block.type.name.lowercase() + "")
        collision.forEach {
            Bukkit.broadcastMessage(decrypt(28676, -21314) + it.toString())
        }
        bounding.forEach {
            Bukkit.broadcastMessage(decrypt(28678, 3952) + it.toString())
        }
        // Block.boundingBox is only queried on minor version 17 or later.
        if (ServerVersion.getMinorVersion() >= 17) {
            Bukkit.broadcastMessage(decrypt(28672, 16989) + block.boundingBox.toString())
        }
    }

    private var interaction: Interaction? = null
    /**
     * Running score across interactions: misses and obstructions raise it, validateInteraction
     * lowers it when neither happens, and a value of 2 or more flags.
     */
    private var distance = 0.0

    private fun startInteraction(player: Player, block: Block, event: PlayerInteractEvent) {
        interaction = Interaction(
            player,
            block,
            block.type,
            player.location.clone(),
            null,
            event,
            0
        )
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val interaction = this.interaction ?: return
        // The ray starts from the position before the move but uses the new yaw and pitch.
        interaction.check = from.clone()
        interaction.check!!.yaw = to.yaw
        interaction.check!!.pitch = to.pitch

        // Validate
        validateInteraction(interaction)
        // Clearing the pending interaction means each click is validated once, so onTick will not
        // test it again.
        this.interaction = null
    }

    override fun onTick() {
        // 处理交互
        this.interaction?.apply {
            // With no move, the third tick brings waitTicks to 3 and validates from the position
            // recorded at the click.
            waitTicks++
            if (waitTicks > 2) {
                this.check = this.origin
                validateInteraction(this)
                this@CollisionCheck.interaction = null
            }
        }
    }

    private fun validateInteraction(interaction: Interaction) {
        // Scaffolding interactions are skipped on 1.14 and later
        if (ServerVersion.getMinorVersion() >= 14) {
            if (interaction.material == Material.SCAFFOLDING) return
        }
        // Skipped while the inherited lagPoints is above 45 and while the player rides a vehicle.
        if (lagPoints > 45) return
        if (interaction.player.isInsideVehicle) return
        val player = interaction.player
        val height = RayUtil.getEyeHeight(player, playerData)
        var cancel = false
        val distance = MathUtils.horizontalManhattan(player.eyeLocation, interaction.target.location)
        // Only interactions from at least 3 blocks away are checked
        if (distance < 3) return
        // 处理目标方块视线
        var pass = false
        val targetBox = BlockShapes.getBlockBox(interaction.target)
        // The target box loses half a block from below and gains 0.1 on every side before being
        // tested against a ray up to 8 blocks long.
        targetBox.minY += 0.5
        targetBox.inflate(0.1, 0.1, 0.1)
        val ray = Ray(interaction.check!!.toVector().add(Vector(0.0, height, 0.0)), interaction.check!!.direction)
        val targetResult = targetBox.intersectRay(ray, 0f, 8f)
        // A miss adds 1, so two misses without decay in between flag; pass then skips the
        // obstruction scan.
        if (targetResult == null) {
            pass = true
            this.distance += 1
            if (this.distance >= 2) {
                cancel = true
                flag(
                    decrypt(28683, -20706),
                    String.format(
                        decrypt(28674, 19461),
                        interaction.material.name.lowercase(), MathUtil.roundToThousandths(this.distance)
                    ),
                    0
                )
            }
        }
        // 检查路径上可能阻碍的碰撞箱
        if (!pass) {
            Matrix.getInstance().nmsManager.visitor
            val playerBox =
                BoundingBox2(player.location.toVector(), 0.3f.toDouble(), BlockShapes.getHitbox(player).sizeY)
            // The block in front of the clicked face is ignored, as is any block whose interact
            // boxes overlap the player's own box.
            val checkBlock = interaction.event.clickedBlock!!.getRelative(interaction.event.blockFace)
            val paths = RayUtil.getLineOfSight(interaction.check!!, height, materials, 7)
            for (pathBlock in paths) {
                val collisionBox =
                    BlockShapes.getBoxes(pathBlock, BoxType.INTERACT)
                if (pathBlock == interaction.target) break
                if (playerBox.intersectsAny(*collisionBox)) continue
                if (pathBlock.isLiquid) continue
                if (pathBlock == checkBlock) continue
                val damage = Matrix.getInstance().nmsManager.visitor!!.getBlockDamage(player, pathBlock)
                // The reciprocal of the damage value, truncated: 0.5 gives 2 and the block is
                // skipped, while 0.25 gives 4 and it is checked; a damage of 0 gives Infinity,
                // whose toInt is Int.MAX_VALUE, so such a block is checked.
                val expectDigs = (1.0f / damage).toInt()
                if (expectDigs <= 2) continue
                for (data in collisionBox) {
                    val result = data.intersectRay(ray, 0f, 7f)
                    if (result != null) {
                        pass = true
                        // Adds the distance from the blocking block to the target, so obstructions
                        // nearer the target add less.
                        this.distance += pathBlock.location.distance(interaction.target.location)
                        if (this.distance >= 2) {
                            cancel = true
                            flag(
                                decrypt(28679, 24552),
                                String.format(
                                    decrypt(28673, -26157),
                                    interaction.material.name.lowercase(), pathBlock.type.name.lowercase(),
                                    MathUtil.roundToThousandths(this.distance)
                                ),
                                0
                            )
                        }
                        // Leaves only the box loop; the path loop goes on, so several blocks can
                        // each add to the score.
                        break
                    }
                }
            }
        }
        // Decay when nothing was found: a score of 7 halves to 3.5 and then drops to 3.0, while
        // 0.3 stops at 0.
        if (!pass) {
            if (this.distance > 5) {
                this.distance /= 2
            }
            this.distance = max(0.0, this.distance - 0.5)
        }

        if (cancel) {
            cancelInteract = true
        }
    }
}
