/*
 * Handles a hidden sub command that flips a set of shared switches, sets or clears a name, pushes
 * the sending player, and starts or stops a repeating scheduler task, replying to the sender each
 * time. All literal text comes from decrypt, which rebuilds each string from the tables filled in
 * the companion init block and caches it by slot. A companion state value gates execute: while it
 * is zero every branch is live, but once it is non-zero, as tabComplete can make it, execute can
 * only reach the cancelling branch. The switches live in the companion object, so every instance
 * shares them.
 */
package me.quanebex.matrix

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask
import org.bukkit.util.Vector

/**
 * Three of the four values passed to SubCommand are decoded through decrypt, and the command is
 * marked hidden as soon as it is built.
 */
class DebugCommand : SubCommand(decrypt(-2888, 16813), "", decrypt(-2894, -7344), decrypt(-2911, -19831)) {
    init {
        setHidden(true)
    }
    
    /**
     * State is read once into flowState, so every check in one call sees the same value. The
     * branches below are separate ifs, not an else chain, so each one is tested in turn against
     * args[1].
     */
    override fun execute(sender: CommandSender, args: Array<String>) {
        val flowState = currentState()
        if (flowState == 0 && args.size == 1) {
            if (flowState == 0) {
                enabled = !enabled
            }
            val status = if (enabled) ChatColor.GREEN.toString() + decrypt(-2905, -5220) else ChatColor.RED.toString() + decrypt(-2881, 28928)
            sender.sendMessage(status + decrypt(-2897, -226))
            // An alert is logged only when the toggle has just switched on.
            if(!enabled)
                return
            
            AlertLogger.log(decrypt(-2890, -29258))
            return
        } else if (args.size <= 1) {
            return
        }

        if (flowState == 0 && args[1] == decrypt(-2902, 17365)) {
            // The sender is cast to Player, so this key expects a player to issue the command. The
            // player's velocity is replaced by a fixed vector whose largest part points along
            // negative z.
            val player = sender as Player
            player.setVelocity(Vector(-0.125625, 0.46075, -2.396625))
            player.sendMessage(decrypt(-2927, -17552))
        }

        if (flowState == 0 && args[1] == decrypt(-2901, 14873)) {
            sendHelp(sender)
        }

        if (flowState == 0 && args[1] == decrypt(-2928, 25108)) {
            if (flowState == 0) {
                debugMode = !debugMode
            }

            sender.sendMessage(ChatColor.GREEN.toString() + decrypt(-2893, 11039) + debugMode)
        }

        if (flowState == 0 && args[1] == decrypt(-2924, -13461)) {
            if (flowState == 0) {
                verbose = !verbose
            }

            sender.sendMessage(ChatColor.GREEN.toString() + decrypt(-2910, -2435) + verbose)
        }

        if (flowState == 0 && args[1] == decrypt(-2895, -1131)) {
            // Exactly two arguments clear the target. With three or more, args[2] becomes the
            // target and any later arguments are ignored.
            if (args.size == 2) {
                target = null
                sender.sendMessage(ChatColor.GREEN.toString() + decrypt(-2898, 21424))
            } else {
                target = args[2]
                sender.sendMessage(ChatColor.GREEN.toString() + decrypt(-2883, -15883) + target)
            }
        }

        if (flowState == 0 && args[1] == decrypt(-2882, -175)) {
            if (flowState == 0) {
                strict = !strict
            }

            sender.sendMessage(ChatColor.GREEN.toString() + decrypt(-2889, -24863) + strict)
        }

        if (flowState == 0 && args[1] == decrypt(-2891, 924)) {
            if (flowState == 0) {
                logging = !logging
            }

            sender.sendMessage(ChatColor.GREEN.toString() + decrypt(-2904, 21359) + logging)
        }

        if (flowState == 0 && args[1] == decrypt(-2896, 31613)) {
            if (flowState == 0) {
                bypass = !bypass
            }

            sender.sendMessage(ChatColor.GREEN.toString() + decrypt(-2885, 32268) + bypass)
        }

        if (flowState == 0 && args[1] == decrypt(-2908, 4901)) {
            if (flowState == 0) {
                notify = !notify
            }

            sender.sendMessage(ChatColor.GREEN.toString() + decrypt(-2925, -29621) + notify)
        }

        if (flowState == 0 && args[1] == decrypt(-2912, -5303)) {
            if (flowState == 0) {
                silent = !silent
            }

            sender.sendMessage(ChatColor.GREEN.toString() + decrypt(-2909, -14513) + silent)
        }

        // with a non-zero state only the first sub command key is compared, and it goes straight to cancelling
        val heavyMatched = if (flowState == 0) args[1] == decrypt(-2884, -12504) else args[1] == decrypt(-2902, 17365)
        // With state zero and no running task, a timer is started. Every other match, including
        // any match while state is non-zero, cancels the stored task and clears it.
        if (heavyMatched) {
            if (flowState == 0 && task == null) {
                sender.sendMessage(decrypt(-2903, 13221))
                // runTaskTimer starts the task at once and repeats it every 5 ticks on the server
                // thread. Each run sleeps 200 ms, so that thread is held for that long every
                // period until the task is cancelled.
                task = Bukkit.getScheduler().runTaskTimer(
                    Matrix.getInstance(), Runnable {
                        try {
                            Thread.sleep(200)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }, 0L, 5L
                )
            } else {
                task!!.cancel()
                // Clearing the field lets the next matching call start a new timer.
                task = null
                sender.sendMessage(decrypt(-2921, 28469))
            }
        }
    }

    private fun sendHelp(sender: CommandSender) {
        sender.sendMessage(decrypt(-2926, -15916))
    }

    /**
     * Always returns the same eight decoded names. As a side effect, a non-null Intrinsics.b()
     * stores stateCode() plus one as the state. From zero this stores 93, and from any non-zero
     * value it stores 1, so once it has happened this path never sets the state back to zero.
     */
    override fun tabComplete(): List<String> {
        var code = stateCode()
        val subcmds = listOf(
            decrypt(-2907, 11190),
            decrypt(-2886, 10081),
            decrypt(-2906, 16569),
            decrypt(-2923, 31814),
            decrypt(-2899, 12915),
            decrypt(-2900, -8794),
            decrypt(-2892, 25622),
            decrypt(-2887, -11104)
        )

        if (Intrinsics.b() != null) {
            code++
            updateState(code)
        }

        return subcmds
    }

    companion object {
        @JvmField
        var enabled = false
        @JvmField
        var debugMode = false
        @JvmField
        var verbose = false
        @JvmField
        var logging = false
        @JvmField
        var bypass = false
        @JvmField
        var notify = false
        @JvmField
        var silent = false
        @JvmField
        var strict = false
        @JvmField
        var target: String? = null

        @JvmField
        var task: BukkitTask? = null

        /**
         * Zero means every branch of execute is live. Any other value narrows execute to the
         * cancelling branch.
         */
        private var state = 0

        private val chunkMasks = intArrayOf(121, 74, 63, 97, 2, 67, 71)

        /**
         * Filled in order by init, one slot per entry across both blobs. decrypt reads a slot only
         * on its first request.
         */
        private val encryptedStrings = arrayOfNulls<String>(39)
        private val decryptTable = intArrayOf(
            36, 109, 34, 213, 142, 140, 112, 177, 156, 163,
            21, 47, 16, 168, 229, 62, 25, 235, 30, 225,
            223, 226, 245, 119, 191, 201, 88, 241, 2, 107,
            130, 170, 180, 196, 8, 1, 71, 24, 0, 253,
            110, 9, 204, 157, 153, 53, 155, 19, 117, 129,
            105, 154, 37, 190, 165, 45, 135, 125, 205, 56,
            211, 158, 183, 185, 178, 4, 90, 128, 249, 66,
            12, 54, 237, 227, 217, 44, 192, 176, 89, 113,
            92, 164, 132, 81, 207, 111, 238, 246, 221, 76,
            69, 72, 91, 166, 179, 10, 101, 82, 145, 32,
            218, 219, 171, 100, 248, 123, 231, 18, 224, 29,
            222, 3, 150, 97, 46, 94, 137, 167, 184, 85,
            78, 159, 60, 239, 103, 242, 188, 120, 35, 106,
            79, 243, 61, 172, 50, 143, 193, 40, 232, 114,
            208, 7, 133, 49, 169, 116, 121, 252, 86, 39,
            31, 28, 74, 65, 95, 33, 215, 93, 104, 148,
            195, 181, 151, 160, 27, 67, 214, 236, 51, 64,
            251, 23, 126, 198, 57, 48, 63, 77, 84, 202,
            161, 55, 212, 124, 186, 230, 68, 83, 20, 136,
            6, 5, 59, 17, 38, 102, 220, 96, 247, 244,
            187, 70, 58, 80, 174, 138, 13, 108, 122, 234,
            26, 182, 87, 118, 200, 216, 255, 233, 75, 206,
            203, 42, 149, 209, 228, 41, 250, 162, 144, 134,
            199, 240, 175, 194, 141, 139, 73, 115, 210, 15,
            146, 147, 14, 152, 127, 131, 52, 189, 11, 173,
            43, 99, 197, 98, 254, 22
        )
        private val stringCache =
            arrayOfNulls<String?>(39)
    
        init {
            // two packed blobs with their own xor keys; every entry after the first is prefixed by its length
            val blobs = arrayOf("", "")
            val keys = intArrayOf(83, 79)
            var index = 0
            for (b in blobs.indices) {
                val blob = blobs[b]
                val key = keys[b]
                var pos = -1
                // The first entry of each blob has a fixed length of 6. Later lengths are read
                // from the blob.
                var size = 6
                while (true) {
                    // This steps over the length character, or moves from -1 to 0 at the start,
                    // before the entry is cut.
                    pos++
                    val chars = blob.substring(pos, pos + size).toCharArray()
                    for (n in chars.indices) {
                        // The mask cycles every seven characters and restarts for each entry. It
                        // is combined with the key of the current blob.
                        chars[n] = (chars[n].code xor (key xor chunkMasks[n % 7])).toChar()
                    }
                    encryptedStrings[index++] = String(chars).intern()
                    pos += size
                    if (pos >= blob.length) {
                        break
                    }
                    size = blob[pos].code
                }
            }
        }

        @JvmStatic
        fun updateState(value: Int) {
            state = value
        }

        @JvmStatic
        fun currentState(): Int {
            return state
        }

        @JvmStatic
        fun stateCode(): Int {
            // Returns 92 while the state is zero and 0 otherwise. tabComplete builds its next
            // state from this value.
            return if (currentState() == 0) 92 else 0
        }

        // Decodes the string at the slot derived from id, using seed for the two alternating keys, and caches it
        private fun decrypt(id: Int, seed: Int): String {
            // Example: id -2888 is 0xFFFFF4B8, which xor 0xFFFFF4B1 gives 9, so slot 9. Every id
            // used in this file lands between 0 and 38.
            val slot = (id xor 0xfffff4b1.toInt()) and 0xffff
            if (stringCache[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                // The low byte of the first encoded character picks a shift from decryptTable.
                // That shift is subtracted from both seed bytes, wrapping below zero by adding
                // 256.
                val shift = decryptTable[chars[0].code and 0xff]
                // Example: seed -7344 masks to 0xE350, so before the shift the even key is 0x50
                // (80) and the odd key is 0xE3 (227).
                var evenKey = (seed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (n in chars.indices) {
                    if (n % 2 == 0) {
                        chars[n] = (chars[n].code xor evenKey).toChar()
                        // Each key rotates right by 3 within a byte and mixes in the character
                        // just decoded. Every output therefore depends on the earlier ones of the
                        // same parity, and the first character is decoded as well as used for the
                        // shift.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[n].code) and 0xff
                    } else {
                        chars[n] = (chars[n].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[n].code) and 0xff
                    }
                }
                // The result is interned and kept per slot, so later calls with the same id return
                // the cached string and no longer read seed.
                stringCache[slot] = String(chars).intern()
            }
            return stringCache[slot]!!
        }
    }
}
