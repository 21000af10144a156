/*
 * Runs a hidden debug subcommand that flips global switches kept in the companion object, and can
 * start or stop a repeating scheduler task. execute reads args[1] to choose which switch to
 * toggle, but only when getCode() returns 0; otherwise the only path left is cancelling the task.
 * getCode depends on a counter that the companion init sets to 77 and that tabComplete may raise.
 * Every message text comes from decodeString, which decrypts entries of a string table built once
 * in the companion init, then caches them.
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
 * The header arguments can call decodeString because the companion's tables are initialized when
 * the class loads, before this constructor runs.
 */
class DebugCommand : SubCommand(decodeString(24750, 25343), "", decodeString(24704, -6227), decodeString(24751, -16012)) {
    init {
        hidden = true
    }

    override fun execute(sender: CommandSender, args: Array<out String>) {
        // Read once so all branches below see the same value, even if the counter changes during
        // the call.
        val code = getCode()
        // Options are read from args[1], so args.size == 1 means none was given; with code 0 the
        // only action then is flipping fastMode.
        if (code == 0 && args.size == 1) {
            fastMode = !fastMode
            sender.sendMessage((if (fastMode) ChatColor.GREEN.toString() + decodeString(24761, -1682) else ChatColor.RED.toString() + decodeString(24709, -28918)) + decodeString(24747, -5440))

            if (fastMode)
                // Logged only when turning the mode on, not when turning it off.
                Matrix.getInstance().matrixLogger.log(decodeString(24763, 24424))

            return
        }
        // Guards every args[1] read below, so with a non-zero code and a single argument execute
        // does nothing.
        if (args.size <= 1) return
        // This first comparison does double duty: with code 0 it drives the verbose toggle, and
        // with a non-zero code it is the value tested at the end, so only that keyword reaches the
        // task-cancel code.
        var matched = args[1] == decodeString(24708, 29429)
        // code 非零时跳过其余子命令，只走任务取消分支
        if (code == 0) {
            if (matched) {
                verbose = !verbose
                sender.sendMessage(decodeString(24746, 31976) + verbose)
            }
            // The options form a plain if chain rather than else-if, so args[1] is compared with
            // every keyword and each branch whose keyword matches acts.
            if (args[1] == decodeString(24707, -28042)) {
                (sender as Player).velocity = Vector(-0.125625, 0.460750, -2.396625)
                sender.sendMessage(decodeString(24748, 18333))
            }
            if (args[1] == decodeString(24757, 21308)) {
                sendInfo(sender)
            }
            if (args[1] == decodeString(24754, -4340)) {
                rangeCheck = !rangeCheck
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(24742, 3597) + rangeCheck)
            }
            if (args[1] == decodeString(24716, 31676)) {
                silentMode = !silentMode
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(24705, -2346) + silentMode)
            }
            if (args[1] == decodeString(24741, -12917)) {
                // With no third argument targetName is cleared to null; otherwise args[2] is
                // stored as given, and any further arguments are ignored.
                if (args.size == 2) {
                    targetName = null
                    sender.sendMessage(ChatColor.GREEN.toString() + decodeString(24738, -2508))
                } else {
                    targetName = args[2]
                    sender.sendMessage(ChatColor.GREEN.toString() + decodeString(24758, -29447) + targetName)
                }
            }
            if (args[1] == decodeString(24753, -16614)) {
                mirrorMode = !mirrorMode
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(24756, -3779) + mirrorMode)
            }
            if (args[1] == decodeString(24760, -3195)) {
                printMode = !printMode
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(24749, -32115) + printMode)
            }
            if (args[1] == decodeString(24767, -8160)) {
                lockMode = !lockMode
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(24755, -17875) + lockMode)
            }
            if (args[1] == decodeString(24745, -25853)) {
                debugMode = !debugMode
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(24762, 7975) + debugMode)
            }
            if (args[1] == decodeString(24706, 14426)) {
                nightMode = !nightMode
                sender.sendMessage(ChatColor.GREEN.toString() + decodeString(24764, -6775) + nightMode)
            }
            // Overwrites the earlier result, so with code 0 the task toggle below is keyed on this
            // keyword and not on the verbose one.
            matched = args[1] == decodeString(24710, -27157)
        }
        if (!matched) return
        // Acts as a toggle: code 0 with no task starts one, while code 0 with a running task falls
        // through to cancel it; with a non-zero code this test is false, so the cancel path runs.
        if (code == 0 && sleepTask == null) {
            sender.sendMessage(decodeString(24759, -22047))
            // runTaskTimer runs the Runnable on the main server thread, first with no delay and
            // then every 5 ticks; each run sleeps 200 ms, so the thread is blocked for 200 ms of
            // every 5-tick period (250 ms at 20 ticks per second).
            sleepTask = Bukkit.getScheduler().runTaskTimer(Matrix.getInstance(), Runnable {
                try {
                    Thread.sleep(200)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }, 0, 5)
            return
        }
        sleepTask!!.cancel()
        // Cleared so the next matching call with code 0 starts a new task.
        sleepTask = null
        sender.sendMessage(decodeString(24752, -19509))
    }

    private fun sendInfo(sender: CommandSender) {
        sender.sendMessage(decodeString(24740, -13435))
    }

    override fun tabComplete(): List<String> {
        // Read before the list is built and written back only if Intrinsics.b() returns non-null,
        // so a null result leaves the counter as it was.
        var count = getCounter()
        val list = listOf(
                decodeString(24736, 32306),
                decodeString(24765, 4230),
                decodeString(24737, -3177),
                decodeString(24739, -18393),
                decodeString(24744, -4046),
                decodeString(24766, 17441),
                decodeString(24743, 6665),
                decodeString(24711, 11384)
        )
        if (Intrinsics.b() != null) {
            // Raising a counter that starts at 77 keeps it non-zero, so getCode keeps returning 0
            // as long as nothing resets it through setCounter and the Int does not wrap around.
            count++
            setCounter(count)
        }
        return list
    }

    companion object {
        /**
         * JvmField exposes each switch as a plain static field, shared by all instances and read
         * or written directly by callers.
         */
        @JvmField
        var fastMode = false
        @JvmField
        var rangeCheck = false
        @JvmField
        var silentMode = false
        @JvmField
        var printMode = false
        @JvmField
        var lockMode = false
        @JvmField
        var debugMode = false
        @JvmField
        var nightMode = false
        @JvmField
        var mirrorMode = false
        @JvmField
        var targetName: String? = null
        /**
         * Holds the task started in execute; execute treats null as no task running.
         */
        @JvmField
        var sleepTask: BukkitTask? = null
        @JvmField
        var verbose = false
        /**
         * Declared before the companion init so its 0 initializer runs first and the later
         * setCounter(77) wins; placed after init, it would reset the counter to 0 and getCode
         * would return 123.
         */
        private var counter: Int = 0

        @JvmStatic
        fun setCounter(x:Int){
            counter=x
        }

        @JvmStatic
        fun getCounter():Int{
            return counter
        }

        // 计数为零时返回 123，否则返回 0
        @JvmStatic
        fun getCode():Int{
            val h = getCounter()
            return if(h==0){
                123
            }
            else
                0
        }

        // 存储加密后的字符串数组
        private val encodedStrings: Array<String?>

        // 存储已解密的字符串
        private val decodedStrings: Array<String?>

        // 解开内嵌的加密字符串表，分两段，每段各用一个密钥
        init {
            // Size 41 matches decodedStrings, and decodeString uses the same slot numbers for both
            // arrays.
            val ss = arrayOfNulls<String>(41)
            var count = 0
            var source = ""
            var sourceLength = source.length
            // Length of the first record in part one; later lengths are read from the char just
            // before each record.
            var chunkLength = '\u0012'.code
            setCounter(77)
            // Starts at -1 so the pos++ at the top of the loop lands on 0 for the first record;
            // after each later length char, the same pos++ steps past it.
            var pos = -1
            // Key for part one; part two switches to 98.
            var key = 64
            var secondPart = false
            while (true) {
                pos++
                if (source.isEmpty()) break
                val chars = source.substring(pos, pos + chunkLength).toCharArray()
                var n = 0
                do {
                    // The mask repeats every 7 chars and is combined with the part key, e.g. key
                    // 64 at n = 0 gives 64 xor 36 = 100, the value XORed into the record's first
                    // char.
                    val mask = when (n % 7) {
                        0 -> 36
                        1 -> 79
                        2 -> 26
                        3 -> 110
                        4 -> 96
                        5 -> 79
                        else -> 57
                    }
                    chars[n] = (chars[n].code xor (key xor mask)).toChar()
                    n++
                } while (n < chars.size)
                // Records are stored in the order read, so a slot number equals the record's
                // position across both parts.
                ss[count++] = String(chars).intern()
                pos += chunkLength
                // More source left, so the char at pos gives the next record's length.
                if (pos < sourceLength) {
                    chunkLength = source[pos].code
                    continue
                }
                // The end of part two stops the loop; the end of part one resets source, position,
                // length and key before part two is read.
                if (secondPart) break
                source = ""
                sourceLength = source.length
                chunkLength = 3
                pos = -1
                key = 98
                secondPart = true
            }
            encodedStrings = ss
            // The decrypted cache starts with every slot null and is filled slot by slot by
            // decodeString.
            decodedStrings = arrayOfNulls(41)
        }

        private fun decodeString(index: Int, key: Int): String {
            // Maps the caller's index to a slot, e.g. 24750 = 0x60AE gives 0x60AE xor 0x60A4 = 10.
            val masked = (index xor 0x60A4) and 0xFFFF
            if (decodedStrings[masked] == null) {
                // A slot with no encoded entry yields "$" followed by the original index instead
                // of decrypted text, and that result is not cached.
                val encoded = encodedStrings[masked]?.toCharArray() ?: return "\$" + index

                // 初始化解密种子
                val selector = encoded[0].code and 0xFF // 首字符决定种子偏移
                // The table is indexed by the selector byte, 0 to 254 listed and 255 handled by
                // the else arm.
                val offset = when (selector) {
                    0 -> 0xD1
                    1 -> 0x4A
                    2 -> 0xA3
                    3 -> 0xB2
                    4 -> 0xB9
                    5 -> 0x75
                    6 -> 0x54
                    7 -> 0xB0
                    8 -> 0x5B
                    9 -> 0x00
                    10 -> 0xE6
                    11 -> 0x07
                    12 -> 0x2C
                    13 -> 0x24
                    14 -> 0xAC
                    15 -> 0x7F
                    16 -> 0xEA
                    17 -> 0x44
                    18 -> 0x9F
                    19 -> 0xA8
                    20 -> 0x19
                    21 -> 0x9E
                    22 -> 0xE0
                    23 -> 0x56
                    24 -> 0xBE
                    25 -> 0x1E
                    26 -> 0x70
                    27 -> 0x91
                    28 -> 0xC1
                    29 -> 0xFA
                    30 -> 0xC7
                    31 -> 0x52
                    32 -> 0x62
                    33 -> 0x67
                    34 -> 0x5C
                    35 -> 0xD3
                    36 -> 0xD4
                    37 -> 0x7B
                    38 -> 0xEE
                    39 -> 0x8D
                    40 -> 0x48
                    41 -> 0xDD
                    42 -> 0xA5
                    43 -> 0xF7
                    44 -> 0x22
                    45 -> 0x4C
                    46 -> 0x68
                    47 -> 0xD2
                    48 -> 0x16
                    49 -> 0xA2
                    50 -> 0x80
                    51 -> 0x2B
                    52 -> 0x66
                    53 -> 0x97
                    54 -> 0xE2
                    55 -> 0x0F
                    56 -> 0x4D
                    57 -> 0x59
                    58 -> 0x6E
                    59 -> 0x9C
                    60 -> 0x83
                    61 -> 0x35
                    62 -> 0x7D
                    63 -> 0x69
                    64 -> 0xEF
                    65 -> 0x86
                    66 -> 0x10
                    67 -> 0xE5
                    68 -> 0x65
                    69 -> 0x0C
                    70 -> 0x05
                    71 -> 0x41
                    72 -> 0xD9
                    73 -> 0xFD
                    74 -> 0x1C
                    75 -> 0x8F
                    76 -> 0x85
                    77 -> 0x17
                    78 -> 0x5E
                    79 -> 0x77
                    80 -> 0xCC
                    81 -> 0x12
                    82 -> 0x6B
                    83 -> 0xC8
                    84 -> 0x11
                    85 -> 0x99
                    86 -> 0xDF
                    87 -> 0x21
                    88 -> 0x81
                    89 -> 0xC0
                    90 -> 0xFE
                    91 -> 0xCA
                    92 -> 0x32
                    93 -> 0xDC
                    94 -> 0x3B
                    95 -> 0xBD
                    96 -> 0x9B
                    97 -> 0x1F
                    98 -> 0x89
                    99 -> 0x61
                    100 -> 0x88
                    101 -> 0x4E
                    102 -> 0xAE
                    103 -> 0xF1
                    104 -> 0x2E
                    105 -> 0xFF
                    106 -> 0x38
                    107 -> 0x8C
                    108 -> 0x50
                    109 -> 0xFC
                    110 -> 0x31
                    111 -> 0xC3
                    112 -> 0x43
                    113 -> 0xA7
                    114 -> 0x6C
                    115 -> 0x76
                    116 -> 0xC5
                    117 -> 0x34
                    118 -> 0x9D
                    119 -> 0x0A
                    120 -> 0x6F
                    121 -> 0x7A
                    122 -> 0xFB
                    123 -> 0xF5
                    124 -> 0x02
                    125 -> 0x03
                    126 -> 0x14
                    127 -> 0x53
                    128 -> 0x45
                    129 -> 0x3A
                    130 -> 0x1B
                    131 -> 0x3E
                    132 -> 0x58
                    133 -> 0xA9
                    134 -> 0x96
                    135 -> 0x5F
                    136 -> 0x42
                    137 -> 0x0E
                    138 -> 0xA6
                    139 -> 0x5A
                    140 -> 0xEC
                    141 -> 0x94
                    142 -> 0xEB
                    143 -> 0xC9
                    144 -> 0x60
                    145 -> 0x2F
                    146 -> 0x3F
                    147 -> 0x08
                    148 -> 0x39
                    149 -> 0xCF
                    150 -> 0xE8
                    151 -> 0x20
                    152 -> 0xC4
                    153 -> 0xF9
                    154 -> 0x40
                    155 -> 0x7C
                    156 -> 0x9A
                    157 -> 0x93
                    158 -> 0x8A
                    159 -> 0xBF
                    160 -> 0x98
                    161 -> 0xBC
                    162 -> 0xD7
                    163 -> 0x71
                    164 -> 0x7E
                    165 -> 0x1A
                    166 -> 0x8B
                    167 -> 0xDA
                    168 -> 0xF2
                    169 -> 0x64
                    170 -> 0x15
                    171 -> 0x4B
                    172 -> 0x78
                    173 -> 0xB4
                    174 -> 0xE4
                    175 -> 0xAB
                    176 -> 0x87
                    177 -> 0x26
                    178 -> 0x95
                    179 -> 0x2D
                    180 -> 0x55
                    181 -> 0xBB
                    182 -> 0x09
                    183 -> 0x0D
                    184 -> 0x5D
                    185 -> 0x2A
                    186 -> 0x06
                    187 -> 0x6D
                    188 -> 0xC6
                    189 -> 0xF0
                    190 -> 0x47
                    191 -> 0x49
                    192 -> 0xE9
                    193 -> 0x0B
                    194 -> 0x84
                    195 -> 0xAA
                    196 -> 0xD0
                    197 -> 0xE1
                    198 -> 0xF3
                    199 -> 0x79
                    200 -> 0xA1
                    201 -> 0x27
                    202 -> 0x82
                    203 -> 0xD5
                    204 -> 0x25
                    205 -> 0xAF
                    206 -> 0xA4
                    207 -> 0x04
                    208 -> 0x57
                    209 -> 0xB5
                    210 -> 0xA0
                    211 -> 0x36
                    212 -> 0xCD
                    213 -> 0x92
                    214 -> 0xF6
                    215 -> 0xC2
                    216 -> 0xDB
                    217 -> 0xAD
                    218 -> 0xB1
                    219 -> 0x4F
                    220 -> 0x30
                    221 -> 0xB7
                    222 -> 0x1D
                    223 -> 0x72
                    224 -> 0x01
                    225 -> 0xE3
                    226 -> 0xD6
                    227 -> 0xCB
                    228 -> 0xE7
                    229 -> 0x90
                    230 -> 0x63
                    231 -> 0xBA
                    232 -> 0x51
                    233 -> 0xDE
                    234 -> 0x28
                    235 -> 0x46
                    236 -> 0xED
                    237 -> 0x3D
                    238 -> 0xB6
                    239 -> 0x37
                    240 -> 0x6A
                    241 -> 0x23
                    242 -> 0xF8
                    243 -> 0xCE
                    244 -> 0x74
                    245 -> 0xD8
                    246 -> 0x33
                    247 -> 0x3C
                    248 -> 0x13
                    249 -> 0xB3
                    250 -> 0x18
                    251 -> 0xF4
                    252 -> 0x8E
                    253 -> 0x29
                    254 -> 0x73
                    else -> 0xB8
                }

                // Both seeds are a byte of key minus the offset, wrapped into 0..255; e.g. key
                // 25343 = 0x62FF with offset 0xD1 gives seed1 = 255 - 209 = 46 and seed2 = 98 -
                // 209 + 256 = 145.
                var seed1 = (key and 0xFF) - offset
                if (seed1 < 0) {
                    seed1 += 256
                }
                // The and 0xFFFF before ushr 8 takes the second-lowest byte even for negative
                // keys, e.g. -6227 has low 16 bits 0xE7AD, giving 0xE7 = 231.
                var seed2 = ((key and 0xFFFF) ushr 8) - offset
                if (seed2 < 0) {
                    seed2 += 256
                }

                // 解密
                for (j in encoded.indices) {
                    // Even positions use seed1 and odd ones seed2, so the two streams advance
                    // independently; the first char is decrypted too, though its raw value chose
                    // the offset.
                    if (j % 2 == 0) {
                        encoded[j] = (encoded[j].code xor seed1).toChar()
                        // The new seed is the old one rotated left by 5 within 8 bits, XORed with
                        // the char just decrypted, since encoded[j] was already overwritten; so a
                        // change to one char alters every later char of the same parity.
                        seed1 = (seed1 shl 5 or (seed1 ushr 3) xor encoded[j].code) and 0xFF
                    } else {
                        encoded[j] = (encoded[j].code xor seed2).toChar()
                        seed2 = (seed2 shl 5 or (seed2 ushr 3) xor encoded[j].code) and 0xFF
                    }
                }

                // Interned and cached, so later calls for the same slot return the same instance
                // without decrypting again.
                decodedStrings[masked] = String(encoded).intern()
            }

            // Non-null here because the slot was either already filled or was filled just above.
            return decodedStrings[masked]!!
        }
    }
}
