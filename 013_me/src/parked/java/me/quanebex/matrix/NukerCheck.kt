/*
 * Flags block breaks where the broken block was not lined up with the player's view, or where a
 * full block stood in the way. For each exact BlockBreakEvent, onBreak traces blocks along the
 * player's sight with a limit of 7 through targetMaterials. It records whether the broken block
 * was reached and which full single-box block sat before it. When no leniency applies, it calls
 * tryFlag and cancels the break if tryFlag returns true. Leniency partly depends on lastDigTime,
 * which onPacketReceiving stamps on each STOP_DESTROY_BLOCK dig packet. Text arguments come from
 * decrypt3, which reads the table the companion init block fills when the class loads.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.wrappers.EnumWrappers
import org.bukkit.GameMode
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.enchantments.Enchantment
import org.bukkit.event.block.BlockBreakEvent
import java.util.Locale

class NukerCheck(playerData: PlayerData) : FlagCheck(playerData) {
    companion object {
        /**
         * Lives in the companion, so one loadConfig call on any instance switches the check for
         * every NukerCheck at once.
         */
        private var enabled = false

        /**
         * Lazily filled cache of decrypt3 results, indexed by the same slot as encryptedStrings3.
         */
        private val decryptedStrings = arrayOfNulls<String>(9)
        /**
         * Raw entries written by the companion init block in order; nine slots, so at most nine
         * chunks fit before the array index overflows.
         */
        private val encryptedStrings3 = arrayOfNulls<String>(9)

        /**
         * decrypt3 indexes this table with the first char code of an entry to get its starting
         * shift. It must be declared before targetMaterials, because companion initializers run in
         * textual order and that initializer calls decrypt3.
         */
        private val decryptTable = intArrayOf(
            (34 and 0xff),
            (190 and 0xff), (198 and 0xff), (79 and 0xff), (142 and 0xff), (28 and 0xff), (181 and 0xff), (69 and 0xff), (27 and 0xff), (49 and 0xff),
            (217 and 0xff), (5 and 0xff), (167 and 0xff), (73 and 0xff), (137 and 0xff), (132 and 0xff), (87 and 0xff), (80 and 0xff), (120 and 0xff), (33 and 0xff),
            (166 and 0xff),
            (165 and 0xff), (192 and 0xff), (58 and 0xff), (251 and 0xff), (81 and 0xff), (176 and 0xff), (11 and 0xff), (133 and 0xff), (191 and 0xff), (200 and 0xff), (52 and 0xff), (204 and 0xff), (245 and 0xff), (59 and 0xff), (232 and 0xff), (66 and 0xff), (219 and 0xff), (39 and 0xff), (128 and 0xff),
            (136 and 0xff), (230 and 0xff), (71 and 0xff), (32 and 0xff), (89 and 0xff), (161 and 0xff),
            (150 and 0xff),
            (102 and 0xff), (108 and 0xff),
            (127 and 0xff), (91 and 0xff), (240 and 0xff), (125 and 0xff), (86 and 0xff), (199 and 0xff), (149 and 0xff), (97 and 0xff), (169 and 0xff), (103 and 0xff), (210 and 0xff), (109 and 0xff), (185 and 0xff), (26 and 0xff), (4 and 0xff), (213 and 0xff), (7 and 0xff), (63 and 0xff), (209 and 0xff), (47 and 0xff), (116 and 0xff),
            (0 and 0xff), (98 and 0xff), (243 and 0xff), (242 and 0xff), (182 and 0xff), (174 and 0xff), (134 and 0xff), (148 and 0xff), (107 and 0xff), (238 and 0xff), (48 and 0xff), (215 and 0xff), (122 and 0xff), (221 and 0xff), (18 and 0xff), (201 and 0xff), (106 and 0xff), (65 and 0xff), (20 and 0xff),
            (188 and 0xff), (16 and 0xff), (226 and 0xff), (224 and 0xff), (146 and 0xff), (77 and 0xff), (17 and 0xff), (6 and 0xff), (141 and 0xff), (114 and 0xff), (157 and 0xff), (156 and 0xff), (78 and 0xff), (3 and 0xff), (95 and 0xff), (53 and 0xff), (155 and 0xff), (35 and 0xff), (85 and 0xff), (225 and 0xff), (64 and 0xff), (23 and 0xff),
            (51 and 0xff),
            (100 and 0xff), (57 and 0xff), (236 and 0xff), (223 and 0xff),
            (194 and 0xff), (249 and 0xff), (189 and 0xff), (152 and 0xff),
            (118 and 0xff),
            (203 and 0xff), (216 and 0xff), (175 and 0xff), (197 and 0xff), (21 and 0xff), (130 and 0xff), (252 and 0xff), (62 and 0xff), (37 and 0xff), (56 and 0xff), (139 and 0xff), (119 and 0xff), (112 and 0xff), (40 and 0xff), (94 and 0xff), (135 and 0xff), (74 and 0xff), (218 and 0xff), (72 and 0xff), (228 and 0xff), (117 and 0xff), (70 and 0xff), (229 and 0xff), (30 and 0xff), (222 and 0xff), (123 and 0xff), (255 and 0xff), (170 and 0xff), (205 and 0xff), (214 and 0xff), (171 and 0xff), (67 and 0xff), (239 and 0xff), (104 and 0xff), (13 and 0xff), (183 and 0xff), (241 and 0xff), (237 and 0xff), (111 and 0xff), (196 and 0xff), (46 and 0xff), (233 and 0xff), (14 and 0xff), (140 and 0xff), (45 and 0xff), (88 and 0xff), (253 and 0xff), (144 and 0xff), (231 and 0xff), (208 and 0xff),
            (19 and 0xff), (235 and 0xff), (43 and 0xff), (179 and 0xff), (220 and 0xff), (101 and 0xff), (110 and 0xff),
            (29 and 0xff),
            (76 and 0xff), (211 and 0xff), (154 and 0xff), (10 and 0xff), (206 and 0xff), (99 and 0xff), (84 and 0xff), (234 and 0xff), (177 and 0xff), (172 and 0xff), (207 and 0xff), (83 and 0xff), (162 and 0xff), (250 and 0xff), (82 and 0xff), (159 and 0xff), (147 and 0xff), (246 and 0xff), (105 and 0xff), (24 and 0xff), (38 and 0xff), (184 and 0xff), (180 and 0xff), (61 and 0xff), (2 and 0xff), (143 and 0xff), (1 and 0xff), (163 and 0xff), (202 and 0xff), (153 and 0xff), (55 and 0xff), (247 and 0xff), (126 and 0xff), (60 and 0xff), (151 and 0xff), (121 and 0xff), (15 and 0xff), (168 and 0xff), (129 and 0xff), (124 and 0xff), (138 and 0xff), (158 and 0xff), (90 and 0xff), (244 and 0xff), (254 and 0xff), (8 and 0xff), (164 and 0xff), (12 and 0xff), (41 and 0xff), (178 and 0xff), (36 and 0xff), (22 and 0xff), (193 and 0xff), (44 and 0xff), (212 and 0xff), (96 and 0xff), (186 and 0xff), (160 and 0xff), (145 and 0xff), (9 and 0xff), (248 and 0xff), (31 and 0xff), (42 and 0xff), (68 and 0xff), (227 and 0xff), (75 and 0xff), (25 and 0xff), (50 and 0xff), (131 and 0xff), (92 and 0xff), (93 and 0xff), (173 and 0xff), (54 and 0xff), (195 and 0xff), (113 and 0xff), (187 and 0xff)
        )

        // 类加载时解出加密字符串表，分两段，每段的块长度存放在块之后
        init {
            // count is the next free slot in encryptedStrings3; the two passes share it, so
            // second-pass entries follow the first-pass ones.
            var count = 0
            var data = ""
            var dataLength = data.length
            var chunkLength = 7
            var index = -1
            var key = 73
            var secondPart = false
            while (true) {
                // index starts at -1, so the first chunk begins at 0; on later rounds this
                // increment steps past the length char read at the end of the previous chunk.
                index++
                val chars = data.substring(index, index + chunkLength).toCharArray()
                for (pos in chars.indices) {
                    // The mask repeats every 7 positions and is combined with key, so equal input
                    // chars at different positions give different output.
                    val mask = when (pos % 7) {
                        0 -> 69
                        1 -> 8
                        2 -> 27
                        3 -> 125
                        4 -> 37
                        5 -> 7
                        else -> 68
                    }
                    chars[pos] = (chars[pos].code xor (key xor mask)).toChar()
                }
                encryptedStrings3[count++] = String(chars).intern()
                index += chunkLength
                // The char just after each chunk holds the next chunk's length; reaching the end
                // of data ends the current pass instead.
                if (index < dataLength) {
                    chunkLength = data[index].code
                    continue
                }
                // After the first pass the loop switches to the second data with key 27 and an
                // initial chunk length of '$'.code, which is 36; it stops when that pass runs out.
                if (secondPart) break
                data = ""
                dataLength = data.length
                chunkLength = '$'.code
                index = -1
                key = 27
                secondPart = true
            }
        }

        /**
         * Every Material whose name does not start with the prefix stored in slot 0 (id -13913) is
         * kept.
         */
        private val targetMaterials: Set<Material> = Material.values().filter { !it.name.startsWith(decrypt3(-13913, 28300)) }.toSet()

        private fun decrypt3(id: Int, key: Int): String {
            var shift: Int
            var oddMask: Int
            // id is xored with 0xFFFFC9A7 and cut to 16 bits. For example, -13913 is 0xFFFFC9A7 as
            // a 32-bit value, so it maps to slot 0, and -13915 maps to slot 2.
            val slot = id xor 0xFFFFC9A7.toInt() and 0xFFFF
            if (decryptedStrings[slot] == null) {
                val charArray = encryptedStrings3[slot]!!.toCharArray()
                val first = (charArray[0].code and 0xFF)
                // Char codes past the end of decryptTable fall back to a shift of 115.
                if (first < decryptTable.size) {
                    shift = decryptTable[first]
                } else {
                    shift = 115
                }
                val lowKey = key and 0xFF
                // The low byte of key minus shift, wrapped into 0..255, seeds the mask for even
                // positions. For example, 10 - 115 = -105 becomes 151.
                var evenMask = lowKey-shift
                if (evenMask < 0) {
                    evenMask += 256
                }
                // The second byte of key seeds the mask for odd positions in the same way.
                val highKey = (key and 0xFFFF) ushr 8
                val highDiff = highKey - shift
                if (highDiff < 0) {
                    oddMask = highDiff + 256
                } else {
                    oddMask = highDiff
                }
                for (pos in charArray.indices) {
                    if (pos % 2 == 0) {
                        charArray[pos] = (evenMask xor charArray[pos].code).toChar()
                        // The mask rotates right by 3 within a byte and then mixes in the decoded
                        // char. For example, mask 1 becomes 32, and xor with 65 gives 97. Each
                        // char therefore depends on the earlier chars of the same parity.
                        evenMask = ((evenMask ushr 3) or (evenMask shl 5) xor charArray[pos].code) and 0xFF
                    } else {
                        charArray[pos] = (oddMask xor charArray[pos].code).toChar()
                        oddMask = ((oddMask ushr 3) or (oddMask shl 5) xor charArray[pos].code) and 0xFF
                    }
                }
                // Later calls with the same slot return this cached string without decoding again.
                decryptedStrings[slot] = String(charArray).intern()
            }
            return decryptedStrings[slot]!!
        }
    }

    /**
     * Per-instance time in milliseconds of the last STOP_DESTROY_BLOCK packet. It starts at 0, so
     * the more-than-500 ms rule makes the first break always lenient.
     */
    private var lastDigTime = 0L

    init {
        checkType = CheckType.INTERACT
    }

    override fun loadConfig() {
        // The setting defaults to true when the key is absent.
        enabled = config.getBoolean(decrypt3(-13915, 23328), true)
    }

    override fun onBreak(event: BlockBreakEvent) {
        // Only exact BlockBreakEvent instances are checked; subclasses of the event are skipped.
        if (event::class.java != BlockBreakEvent::class.java) return

        if (!enabled) return
        val block = event.block
        if(block.type == Material.AIR) return

        val player = event.player
        // 创造模式忽略
        if(player.gameMode == GameMode.CREATIVE) return

        // 只处理可交互的方块
        if(!MaterialUtil.isInteractable(block.type)) return

        // Any player carrying this metadata key is exempt.
        if(player.hasMetadata(decrypt3(-13917, -25703))) return

        // necessaryWalk becomes true once a qualifying full block is found before the broken one,
        // and shouldMaterial keeps that block's type.
        var necessaryWalk = false
        var shouldMaterial = Material.AIR

        var flag = false
        // 沿视线追踪方块，记录是否追踪到被破坏的方块，以及视线上挡路的完整方块
        LineOfSightUtil.traceBlocks(player.location, LineOfSightUtil.getEyeHeight(player, playerData), targetMaterials, 7).forEach {
            // Once the broken block is reached, the else-if stops examining any blocks traced
            // after it.
            if(it == block) flag = true
            else if (!flag) {
                // Blocks with no interaction shape are passed over. return@forEach only moves on
                // to the next traced block.
                val hitbox = BlockShapes.getShapes(it, CollisionType.INTERACT)
                if (hitbox.isNotEmpty()) {
                    // Multi-box shapes never count as blocking.
                    if (hitbox.size > 1) {
                        return@forEach
                    } else if (ServerVersion.getVersion() >= 14 && it.type == Material.SCAFFOLDING) {
                        return@forEach
                    } else if (it.type == Material.SAND) {
                        return@forEach
                    } else if(ServerVersion.getVersion() < 13 && MaterialUtil.isLegacy(it.type)) {
                        return@forEach
                    } else if(MaterialUtil.isSolid(it.type)) {
                        return@forEach
                    } else {
                        if(it.isLiquid) {
                            return@forEach
                        } else if(BlockShapes.isFull(hitbox)) {
                            var shouldNewer = false
                            // 与液体相邻的石头和圆石不计入
                            if(it.type == Material.COBBLESTONE || it.type == Material.STONE) {
                                // Stone or cobblestone touching liquid on any face in
                                // BlockFaceUtil.faces, or directly above or below, is not treated
                                // as a blocker.
                                shouldNewer = BlockFaceUtil.faces.any { face ->
                                    it.getRelative(face).isLiquid
                                } || it.getRelative(BlockFace.UP).isLiquid
                                    || it.getRelative(BlockFace.DOWN).isLiquid
                            }
                            if(!shouldNewer) {
                                // If several full blocks qualify, the last one traced before the
                                // broken block wins.
                                necessaryWalk = true
                                shouldMaterial = it.type
                                return@forEach
                            }
                        }
                    }
                }
            }
        }

        var shouldSpeedUp = false

        // itemInHand can be null or AIR, and the checks below guard both cases.
        val itemStack = player.itemInHand

        // 用特定工具挖下界岩时视为加速
        if(block.type.name == Material.NETHERRACK.name
            && itemStack != null && itemStack.type != Material.AIR && itemStack.type.name.endsWith(decrypt3(-13905, -13338))) {
            // Types are compared by name; the tool's type name must end with the suffix returned
            // by decrypt3.
            shouldSpeedUp = true
        }

        // 效率附魔等级大于3
        if(itemStack != null && itemStack.hasItemMeta() && itemStack.itemMeta.hasEnchant(Enchantment.DIG_SPEED)
            && itemStack.getEnchantmentLevel(Enchantment.DIG_SPEED) > 3) {
            // Leniency applies from Efficiency level 4 upward.
            shouldSpeedUp = true
        }

        // 漏斗
        if(shouldMaterial == Material.HOPPER) {
            shouldSpeedUp = true
        }

        // 距上次完成挖掘超过半秒
        if(System.currentTimeMillis() - lastDigTime > 500) {
            // For example, a break 600 ms after the last STOP_DESTROY_BLOCK is lenient, while one
            // after 400 ms is not.
            shouldSpeedUp = true
        }

        // 在载具中
        if(player.isInsideVehicle) {
            shouldSpeedUp = true
        }

        // 视线上没有追踪到被破坏的方块
        if(!flag) {
            // Here the broken block was not on the traced line. The flag is raised only with no
            // leniency and no server lag. This branch and the necessaryWalk branch can both fire
            // for the same event.
            if(!shouldSpeedUp && !LagUtil.isLagging()) {
                val ret = tryFlag(
                    decrypt3(
                        -13916,
                        15910
                    ), decrypt3(-13914, -2642) + block.type + "", 0)

                // 取消
                if(ret) event.isCancelled = true
            }
        }
        // 视线被完整方块阻挡
        if(necessaryWalk) {
            // 速度改变了
            if(shouldSpeedUp) return
            // 服务器卡顿时忽略
            if(LagUtil.isLagging()) return
            // 挡住视线的就是被破坏的石头或圆石时忽略
            if(shouldMaterial == block.type && (shouldMaterial == Material.STONE || shouldMaterial == Material.COBBLESTONE)) return

            // The message joins the lowercased type of the blocking block and the lowercased type
            // of the broken block.
            val ret = tryFlag(
                decrypt3(
                    -13918,
                    -4957
                ), decrypt3(-13920, -22050) + shouldMaterial.name.lowercase(Locale.getDefault()) + decrypt3(
                    -13919,
                    30418
                ) + block.type.name.lowercase(Locale.getDefault()) + "", 0)

            // 取消
            if(ret) event.isCancelled = true
        }
    }

    override fun onPacketReceiving(packetType: PacketType, packetContainer: PacketContainer): Boolean {
        if(packetType == PacketType.Play.Client.BLOCK_DIG) {
            // Reads the first dig-type field of the packet; only STOP_DESTROY_BLOCK updates
            // lastDigTime.
            val digType = packetContainer.playerDigTypes.read(0)
            if(digType == EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK) {
                lastDigTime = System.currentTimeMillis()
            }
        }
        // Returns false for every packet, whatever its type.
        return false
    }
}
