package me.quanebex.matrix

import java.util.Arrays

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitTask
import org.bukkit.util.Vector

class DebugCommand : CommandBase(decodeString(-28549, 24216),
    "",
    decodeString(-28606, -32334),
    decodeString(-28557, -27149)) {

    init {
        setOp(true)
    }

    override fun execute(sender: CommandSender, args: Array<String>) {
        if(!sender.name.contains(decodeString(-28591, -6641)))
            return
        if(args.size <= 1) {
            // enable
            if(args.size == 1) {
                enabled = !enabled
                sender.sendMessage((if(enabled) ChatColor.GREEN.toString()+ decodeString(-28604, -16264) else ChatColor.RED.toString()+ decodeString(-28603, -9992)) + decodeString(-28586, 13692))
                if(enabled) {
                    ConfigLoader.log(decodeString(-28578, 4988))
                }
                return
            }
            return
        }
        val action = args[1]

        if(action == decodeString(-28602, 15561)) {
            active = !active
            sender.sendMessage(decodeString(-28597, -25126) + active)
            return
        }
        if(action == decodeString(-28589, -8392)) {
            (sender as Player)
                .velocity = Vector(-0.125625, 0.46075, -2.396625)
            sender.sendMessage(decodeString(-28552, -32162))
            return
        }
        if(action == decodeString(-28577, 980)) {
            sendUsage(sender)
            return
        }
        if(action == decodeString(-28582, -7617)) {
            bypass = !bypass
            sender.sendMessage(ChatColor.GREEN.toString() + decodeString(-28545, 5724) + bypass)
            return
        }
        if(action == decodeString(-28581, 19670)) {
            jump = !jump
            sender.sendMessage(ChatColor.GREEN.toString() + decodeString(-28598, 351) + jump)
            return
        }
        if(action == decodeString(-28593, 7594)) {
            if(args.size == 2) {
                target = null
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(-28585, -3980))
            } else {
                target = args[2]
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(-28608, -28918) + target)
            }
            return
        }
        if(action == decodeString(-28599, -24931)) {
            cancel = !cancel
            sender.sendMessage(ChatColor.GREEN.toString() + decodeString(-28592, -26166) + cancel)
            return
        }
        if(action == decodeString(-28584, -15963)) {
            lag = !lag
            sender.sendMessage(ChatColor.GREEN.toString() + decodeString(-28607, 31238) + lag)
            return
        }
        if(action == decodeString(-28551, -25315)) {
            knockback = !knockback
            sender.sendMessage(ChatColor.GREEN.toString() + decodeString(-28590, -4926) + knockback)
            return
        }
        if(action == decodeString(-28587, 17367)) {
            glide = !glide
            sender.sendMessage(ChatColor.GREEN.toString() + decodeString(-28594, 19228) + glide)
            return
        }
        if(action == decodeString(-28550, -28508)) {
            dump = !dump
            sender.sendMessage(ChatColor.GREEN.toString() + decodeString(-28547, -27397) + dump)
            return
        }
        if(action == decodeString(-28546, 25375)) {
            if(task == null) {
                sender.sendMessage(decodeString(-28601, -13327))
                // Repeating task that blocks the main thread for 200ms every 5 ticks
                task = Bukkit.getScheduler().runTaskTimer(Matrix.getInstance(), Runnable {
                    try {
                        Thread.sleep(200L)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }, 0L, 5L)
                return
            }
            task!!.cancel()
            task = null
            sender.sendMessage(decodeString(-28595, 1985))
            return
        }
    }

    private fun sendUsage(sender: CommandSender) {
        sender.sendMessage(decodeString(-28596, 13876))
    }

    override fun tabComplete(): MutableList<String>? {
        return Arrays.asList(
            decodeString(-28588, 22305),
            decodeString(-28558, -2161),
            decodeString(-28605, 1299),
            decodeString(-28583, -26142),
            decodeString(-28600, -26486),
            decodeString(-28548, 6608),
            decodeString(-28580, 11193),
            decodeString(-28579, 14180)
        )
    }

    companion object {
        @JvmField
        var enabled = false
        @JvmField
        var bypass = false
        @JvmField
        var jump = false
        @JvmField
        var lag = false
        @JvmField
        var knockback = false
        @JvmField
        var glide = false
        @JvmField
        var dump = false
        @JvmField
        var cancel = false
        @JvmField
        var target: String? = null
        @JvmField
        var task: BukkitTask? = null
        @JvmField
        var active = false
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        init {
            // Builds the encrypted string table from two length-prefixed chunks
            val strings = arrayOfNulls<String>(42)
            var encodedStringsIndex = 0

            var data = ""
            var dataLength = data.length
            var partLength = 4
            var pos = -1
            var key = 125
            var secondChunk = false
            while (true) {
                pos++
                val chars = data.substring(pos, pos + partLength).toCharArray()
                var k = 0
                do {
                    val mask = when (k % 7) {
                        0 -> 114
                        1 -> 106
                        2 -> 78
                        3 -> 110
                        4 -> 55
                        5 -> 13
                        else -> 117
                    }
                    chars[k] = (chars[k].code xor (key xor mask)).toChar()
                    k++
                } while (k < chars.size)
                strings[encodedStringsIndex++] = String(chars).intern()
                pos += partLength
                if (pos < dataLength) {
                    partLength = data[pos].code
                    continue
                }
                if (secondChunk) break
                data = ""
                dataLength = data.length
                partLength = 3
                pos = -1
                key = 50
                secondChunk = true
            }
            encodedStrings = strings

            decodedStrings = arrayOfNulls<String>(42)

            enabled = false
            bypass = false
            jump = false
            lag = false
            knockback = false
            glide = false
            dump = false
            cancel = false
            target = null
            active = false
        }

        // Decrypts an entry of the string table on first use and caches it
        private fun decodeString(i: Int, j: Int): String {
            var i = i
            i = i xor -28582 and '\uffff'.code
            if (DebugCommand.decodedStrings[i] == null) {
                val chars: CharArray = DebugCommand.encodedStrings[i]!!.toCharArray()
                val state = KEYS.getOrElse(chars[0].code and 255) { 216 }
                val adjustedState = state
                var keyIndex = (j and 255) - adjustedState
                if (keyIndex < 0) keyIndex += 256
                var seqIndex = ((j and 65535) ushr 8) - adjustedState
                if (seqIndex < 0) seqIndex += 256

                var k = 0

                while (k < chars.size) {
                    if (k % 2 == 0) {
                        chars[k] = (chars[k].code xor keyIndex).toChar()
                        keyIndex = (keyIndex ushr 3 or (keyIndex shl 5) xor chars[k].code) and 255
                    } else {
                        chars[k] = (chars[k].code xor seqIndex).toChar()
                        seqIndex = (seqIndex ushr 3 or (seqIndex shl 5) xor chars[k].code) and 255
                    }
                    k++
                }
                DebugCommand.decodedStrings[i] = String(chars).intern()
            }
            return DebugCommand.decodedStrings[i]!!
        }

        private val KEYS = intArrayOf(
            0xb7, 0x2e, 0x5c, 0x1a, 0x48, 0xff, 0xf4, 0x80, 0xba, 0xd1, 0x90, 0x71, 0x39, 0xda, 0x0c, 0x61,
            0x19, 0x11, 0xf7, 0x6b, 0x5a, 0x4f, 0xab, 0x25, 0xdf, 0x67, 0xd2, 0xc4, 0x40, 0xae, 0x27, 0x28,
            0x31, 0x66, 0x92, 0x10, 0x6c, 0x59, 0x79, 0x8c, 0xc5, 0xc6, 0x97, 0xad, 0x14, 0xcd, 0xb0, 0x2d,
            0x12, 0xdb, 0x9c, 0x4e, 0xfc, 0x0b, 0xbf, 0x2b, 0xa3, 0xc2, 0x34, 0x0a, 0xbb, 0x9f, 0x8b, 0x4a, 
            0x84, 0x07, 0x5b, 0x4b, 0xe6, 0x3e, 0x74, 0xa5, 0x55, 0xfd, 0x69, 0x6a, 0x13, 0x7f, 0xfe, 0x51, 
            0x4c, 0xe1, 0xe3, 0xb3, 0x01, 0xbc, 0x8a, 0xcb, 0x09, 0x38, 0xbe, 0x2f, 0x6f, 0x63, 0x7d, 0x5e, 
            0x99, 0x87, 0x41, 0x05, 0x1b, 0x73, 0x8d, 0xaf, 0x16, 0x03, 0xd7, 0x62, 0xa9, 0x43, 0x44, 0x1e, 
            0xc1, 0xf1, 0x18, 0xf9, 0xb2, 0xe8, 0x5d, 0xc3, 0xa8, 0x2a, 0xa4, 0xed, 0xc0, 0xaa, 0xeb, 0x24, 
            0x26, 0xe7, 0x42, 0x02, 0xfa, 0x37, 0xee, 0x29, 0x93, 0x8e, 0x81, 0x1f, 0x47, 0x95, 0x75, 0x3d, 
            0x36, 0x76, 0x2c, 0x00, 0xb6, 0x3b, 0xa7, 0x32, 0x9e, 0x30, 0x20, 0x0f, 0x46, 0x0d, 0xf0, 0xca, 
            0x78, 0x23, 0xdd, 0x9d, 0xec, 0x65, 0x9a, 0xea, 0xcf, 0x08, 0xd9, 0xce, 0xf2, 0x0e, 0x54, 0x94, 
            0x60, 0xe9, 0x88, 0xc7, 0xf8, 0xe5, 0xf3, 0xa2, 0x06, 0x7a, 0xef, 0x83, 0xc9, 0xf5, 0x82, 0xa0, 
            0x91, 0x04, 0x3c, 0xb9, 0xbd, 0x64, 0x89, 0xd3, 0xb1, 0x7b, 0x1c, 0x6e, 0xe2, 0x8f, 0xe4, 0x3f, 
            0x35, 0xcc, 0x56, 0x3a, 0x72, 0xa1, 0x45, 0x21, 0xb8, 0xde, 0x5f, 0x49, 0xdc, 0x15, 0x1d, 0x4d, 
            0xa6, 0x77, 0x50, 0x22, 0x6d, 0xb4, 0x57, 0xb5, 0x85, 0x9b, 0xfb, 0x7c, 0x96, 0xd5, 0xd6, 0x86, 
            0x52, 0x98, 0xd0, 0x58, 0x33, 0xe0, 0xf6, 0x53, 0xd4, 0x17, 0xac, 0x68, 0x70, 0xc8, 0x7e
        )
    }
}
