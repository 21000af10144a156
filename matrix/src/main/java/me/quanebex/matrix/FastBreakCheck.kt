/*
 * Flags block breaks that finish after fewer arm swings than the block's damage per swing
 * predicts. Swing animations raise a counter, left-clicks on a block clear it, upward movement on
 * the ground grants leniency, and dig packets mark a stopped dig and a haste window. A break is
 * judged only after a stop packet has been seen; the expected swing count is then adjusted for
 * Efficiency, liquid neighbours, excluded materials and recent haste swings before being compared
 * with the counter.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.wrappers.EnumWrappers
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.enchantments.Enchantment
import org.bukkit.event.block.Action
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.player.PlayerAnimationEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType
import java.util.Locale
import java.util.Objects
import kotlin.math.abs

class FastBreakCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    /**
     * Arm swings since the last left-click on a block or judged break; onBreak also bumps it for
     * leniency.
     */
    private var digCount = 0
    private var movingUp = false
    private var hasteActive = false
    /**
     * Set by a STOP_DESTROY_BLOCK packet and cleared by onBreak, so each stop packet allows one
     * judged break.
     */
    private var digStopped = false
    /**
     * Only updated while hasteActive is set and the player has FAST_DIGGING.
     */
    private var lastSwingTime = 0L

    init {
        checkType = CheckType.BLOCK
    }

    override fun loadConfig() {
        // The cancel threshold defaults to 10; the other two values read from config, whose !!
        // throws if it is null.
        cancelThreshold = Config.getConfiguration().getInt(decryptString(-21502, 14522), 10)
        liquidCheck = config!!.getBoolean(decryptString(-21490, -10096), true)
        alertLimit = config!!.getInt(decryptString(-21492, 14308))
    }

    override fun onBreak(event: BlockBreakEvent) {
        val player = event.player
        val block = event.block
        if (!digStopped) return
        digStopped = false
        // Reciprocal of the block damage, truncated: a damage of 0.15 gives 6.67, so 6 swings are
        // expected.
        var expectDigs =
            (1 / Matrix.getInstance().nmsManager.visitor!!.getBlockDamage(player, block)).toInt()

        // one swing short of the expected count still counts
        if ((digCount < expectDigs) && abs(digCount - expectDigs) <= 1)
            // With 6 expected and 5 counted the difference is 1, so the count becomes 6 and
            // passes.
            digCount++

        // moving up: more than 75% of the expected digs is enough
        if (movingUp && digCount < expectDigs && digCount > expectDigs * 0.75)
            // With 12 expected, 10 counted is above 9.0, so the count is raised to 12; with 8
            // expected this never adds to the step above.
            digCount = expectDigs

        //效率对该方块伤害计算的影响
        val itemStack = PlayerUtil.getHeldItem(player)
        // Efficiency above level 5 skips the check; this return, like the one for excluded
        // materials, leaves digCount and movingUp as they are.
        if (itemStack.isPresent) {
            val item = itemStack.get()
            if (item.hasItemMeta()) {
                // Throws NullPointerException with the stored message if the item reports meta but
                // returns none.
                if (Objects.requireNonNull(item.itemMeta, decryptString(-21497, -20875))
                        .hasEnchant(Enchantment.DIG_SPEED)
                ) {
                    if (item.itemMeta!!.getEnchantLevel(Enchantment.DIG_SPEED) > 5)
                        return
                }
            }
        }

        //圆石或者石头
        if (block.type == Material.COBBLESTONE || block.type == Material.STONE) {
            // Set when any face listed in BlockUtil.FACES touches liquid.
            var isInstantBlock = false
            BlockUtil.FACES.forEach {
                val relative = block.getRelative(it)
                if (relative.isLiquid)
                    isInstantBlock = true
            }
            if (block.getRelative(BlockFace.UP).isLiquid
                || block.getRelative(BlockFace.DOWN).isLiquid
                || isInstantBlock
            ) {
                // Integer division: 12 becomes 3 and anything below 4 becomes 0, which the count
                // can never fall short of.
                expectDigs /= 4
            }
        }
        //快速挖掘方块
        if (instantBreakMaterials.contains(block.type)) {
            return
        }
        // a recent swing under haste lowers the expected count
        if ((TimeUtil.now() - lastSwingTime <= 1000L + expectDigs * 50L) && digCount >= 2) {
            // Since this branch needs at least 2 swings, cutting the expectation to 2 means the
            // comparison below passes. The window grows 50 ms per expected swing: 10 expected
            // gives 1500 ms.
            expectDigs = 2
        }

        // The flag read into liquidCheck decides whether any comparison happens.
        if (liquidCheck) {
            if (digCount < expectDigs) {
                // While checks are paused the state is cleared and nothing is flagged.
                if (Toggles.isPaused()) {
                    digCount = 0
                    movingUp = false
                    return
                }
                // The event is cancelled only if the flag is raised and the violation count has
                // reached cancelThreshold.
                if (flagIfAllowed(
                        decryptString(-21491, -31591), decryptString(-21500, -14227) + digCount
                                + expectDigs + decryptString(-21503, -14527)
                                + block.type.name.lowercase(Locale.getDefault())
                                + decryptString(-21504, 2100) + movingUp, alertLimit
                    ) && getViolationCount() >= cancelThreshold
                ) event.isCancelled = true
            }
        }
        // Cleared so the next block is counted from zero.
        digCount = 0
        movingUp = false
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        // Only ground movement matters; movingUp then stays set until a break or left-click clears
        // it.
        if (!PlayerUtil.isOnGround(event.player)) return
        if (to.y - from.y > 0.0) movingUp = true
    }

    override fun onArmSwing(animationEvent: PlayerAnimationEvent) {
        // Every swing counts, whatever it was aimed at.
        digCount++
        if (!hasteActive) return
        // hasteActive is true only between a START packet and an ABORT or STOP packet.
        if (animationEvent.player.hasPotionEffect(PotionEffectType.FAST_DIGGING)) {
            lastSwingTime = TimeUtil.now()
        }
    }

    override fun onInteractBlock(event: PlayerInteractEvent) {
        // Only a left-click on a block starts a fresh count.
        if (event.action != Action.LEFT_CLICK_BLOCK) return
        digCount = 0
        movingUp = false
    }

    /**
     * Returns false on every path; it only reads dig packets.
     */
    override fun onPacketReceiving(packetType: PacketType, packetContainer: PacketContainer): Boolean {
        if (packetType != PacketType.Play.Client.BLOCK_DIG) return false
        val digType = packetContainer.playerDigTypes.read(0)
        if (digType == EnumWrappers.PlayerDigType.START_DESTROY_BLOCK) {
            hasteActive = true
        }
        if (digType == EnumWrappers.PlayerDigType.ABORT_DESTROY_BLOCK) {
            hasteActive = false
        }
        //他挖完方块了
        if (digType == EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK) {
            digStopped = true
            hasteActive = false
        }
        return false
    }

    companion object {
        /**
         * Mask applied in unpackStrings by character position modulo 7.
         */
        private val SEGMENT_MASKS = intArrayOf(31, 5, 34, 19, 10, 73, 52)

        /**
         * Indexed by the low byte of a stored string's first character; the value is subtracted
         * from both key bytes in decryptString.
         */
        private val SUBSTITUTION = intArrayOf(
            119, 10, 170, 232, 122, 8, 97, 191, 197, 35, 101, 113, 199, 90, 71, 253,
            171, 154, 144, 7, 245, 31, 244, 49, 161, 178, 75, 39, 102, 92, 123, 145,
            233, 114, 59, 116, 61, 251, 109, 120, 224, 160, 63, 117, 174, 23, 168, 42,
            136, 173, 76, 134, 157, 139, 32, 29, 205, 156, 138, 162, 2, 127, 26, 249,
            192, 129, 66, 175, 100, 14, 204, 25, 150, 146, 219, 238, 93, 50, 141, 189,
            222, 225, 62, 43, 106, 38, 247, 159, 0, 176, 130, 182, 190, 98, 125, 194,
            164, 167, 187, 53, 213, 236, 248, 252, 74, 89, 9, 91, 135, 115, 45, 188,
            206, 27, 107, 239, 166, 60, 230, 243, 118, 18, 186, 126, 67, 121, 47, 5,
            231, 51, 15, 16, 79, 216, 246, 78, 177, 105, 131, 99, 180, 179, 183, 142,
            85, 165, 34, 55, 77, 137, 95, 12, 152, 210, 151, 46, 158, 19, 3, 184,
            86, 250, 13, 30, 172, 255, 128, 198, 94, 40, 202, 214, 56, 242, 111, 41,
            96, 196, 163, 237, 228, 69, 104, 181, 200, 132, 149, 82, 73, 133, 108, 148,
            169, 124, 33, 87, 241, 221, 155, 147, 54, 211, 234, 208, 223, 20, 140, 153,
            1, 58, 52, 48, 36, 37, 185, 70, 80, 28, 193, 218, 4, 195, 209, 44,
            68, 226, 6, 88, 57, 84, 21, 24, 207, 83, 11, 110, 240, 235, 103, 22,
            217, 254, 227, 201, 203, 215, 64, 220, 229, 17, 212, 112, 65, 81, 72, 143
        )

        /**
         * Declared before instantBreakMaterials, whose initializer calls decryptString; moving it
         * below would leave the arrays null during companion initialization.
         */
        private val encryptedStrings: Array<String?> = unpackStrings()
        private val decryptedStrings = arrayOfNulls<String>(11)

        //哪些方块不会校验
        private val instantBreakMaterials = Material.values().asSequence().filter {
            !it.name.startsWith(decryptString(-21498, -9882))
        }.filter {
            it.name.contains(decryptString(-21501, -30119)) || it.name.contains(decryptString(-21499, -9105))
        }.toSet()
        private var liquidCheck = false
        private var alertLimit = 0
        private var cancelThreshold = 0

        // each packed literal holds length-prefixed segments masked with its own key
        private fun unpackStrings(): Array<String?> {
            val result = arrayOfNulls<String>(11)
            var count = 0
            // Each Triple is packed text, the first segment's length, and the key.
            for ((data, firstLength, key) in listOf(Triple("", 0x1c, 73), Triple("", 10, 24))) {
                var segmentLength = firstLength
                var index = -1
                while (true) {
                    // index starts at -1 so the first segment begins at 0; later it steps past the
                    // length character.
                    index++
                    if (data.isEmpty()) break
                    val chars = data.substring(index, index + segmentLength).toCharArray()
                    for (pos in chars.indices) {
                        chars[pos] = (chars[pos].code xor (key xor SEGMENT_MASKS[pos % 7])).toChar()
                    }
                    // count runs across both literals into the 11 slots.
                    result[count++] = String(chars).intern()
                    index += segmentLength
                    if (index >= data.length) break
                    // The character after a segment gives the next segment's length.
                    segmentLength = data[index].code
                }
            }
            return result
        }

        // strings are decoded on first use and cached
        private fun decryptString(id: Int, key: Int): String {
            // Low 16 bits of id xor the constant pick the slot: -21502 is 0xFFFFAC02, giving slot
            // 6.
            val index = (id xor 0xffffac04.toInt()) and 0xffff
            decryptedStrings[index]?.let { return it }
            // An empty slot yields a dollar sign followed by the id.
            val chars = encryptedStrings[index]?.toCharArray() ?: return "\$" + id
            val shift = SUBSTITUTION[chars[0].code and 0xff]
            // Key bytes minus the shift, wrapped into 0..255: key 14522 is 0x38BA, giving 186 and
            // 56 before the shift.
            var evenKey = (key and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((key and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            for (pos in chars.indices) {
                if (pos % 2 == 0) {
                    chars[pos] = (chars[pos].code xor evenKey).toChar()
                    // Each key rotates right by 3 within a byte and mixes in the decoded
                    // character, so characters must be decoded in order.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
                } else {
                    chars[pos] = (chars[pos].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
                }
            }
            val result = String(chars).intern()
            decryptedStrings[index] = result
            return result
        }
    }

}
