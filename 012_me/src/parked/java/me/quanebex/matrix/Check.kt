/*
 * Gives each check of one player a shared way to report suspected violations and turn them into
 * alerts. flag and tryFlag throttle reports per one-second window, drop suppressed or excluded
 * ones, and let other plugins cancel or adjust them through PlayerViolationEvent. They then tell
 * the player's other checks through onFlag and schedule a FlagTask on the main server thread.
 * FlagTask fills the alert template, sends it to matching viewers, may log it on the async pool,
 * and passes the violation to the violation manager. Both companion objects keep string tables
 * that are decoded on first use and cached by id.
 */
package me.quanebex.matrix

import java.util.Objects
import me.quanebex.matrix.api.events.PlayerViolationEvent
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.Bukkit
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Player

/**
 * Subclasses must set checkType before flagging. flag, tryFlag, getConfig and FlagTask dereference
 * it with !! and throw a NullPointerException while it is still null.
 */
abstract class Check(open val playerData: PlayerData) : CheckHolder, Flaggable {
    /**
     * Throttle counter shared by flag and tryFlag. It counts calls in the current window and goes
     * back to 0 once more than 1000 ms have passed since lastResetTime, so it is not the player's
     * running violation total.
     */
    private var violations = 0

    /**
     * Start of the current throttle window in milliseconds, 0 until first set. flag writes it from
     * TimeUtil.a() and tryFlag from System.currentTimeMillis(), and both compare against it.
     */
    private var lastResetTime = 0L

    /**
     * Compared in equals, mixed into hashCode, and used to pick the threshold, the config section
     * and the event's check value.
     */
    open var checkType: CheckType? = null

    /**
     * Empty by default, so checks without settings need not override it.
     */
    open fun loadConfig() {
    }

    /**
     * Returns playerData.s() unchanged. flag and tryFlag stop early when this is null.
     */
    open fun getPlayer(): Player? {
        return playerData.s()
    }

    /**
     * Converted with toInt(). FlagTask reads the same playerData.r field for its lp placeholder.
     */
    open fun getLagPoints(): Int {
        return playerData.r.toInt()
    }

    open fun getCategory(): CheckCategory {
        return CheckCategory.a(getLagPoints())
    }

    /**
     * Looked up on every call from playerData.c() by checkType, so nothing is cached here.
     */
    fun getThreshold(): Int {
        return playerData.c().a(this.checkType)
    }

    fun getConfig(): ConfigurationSection {
        return this.checkType!!.h().b()
    }

    /**
     * Runs a report through the throttle, the configuration filters and the cancellable event,
     * then notifies the player's other checks and schedules a FlagTask. It returns without any
     * signal when the report is dropped. violations is the caller's suggested amount, and the
     * config or event may replace it.
     */
    open fun flag(component: String, message: String, violations: Int) {
        // Rejects a null component or message from Java callers with a NullPointerException before
        // any state changes.
        Objects.requireNonNull(component, decodeString(-4208, -27148))
        Objects.requireNonNull(message, decodeString(-4207, -21434))
        // Negative amounts are ignored outright and do not count against the throttle.
        if (violations < 0) {
            return
        }
        // The counter is bumped before the window test. The call that opens a new window leaves it
        // at 0, the next 50 calls raise it to 50 and pass, and the 51st in the same window reaches
        // 51 and is dropped.
        this.violations++
        val currentTime = TimeUtil.a()
        if (currentTime - this.lastResetTime > 1000L) {
            this.violations = 0
            this.lastResetTime = TimeUtil.a()
        }
        // Reports beyond 50 in one window are silently discarded; tryFlag returns true in this
        // case instead.
        if (this.violations > 50) {
            return
        }
        // Without playerData.s() there is no one to alert, so the report ends here after being
        // counted by the throttle.
        if (playerData.s() == null) {
            return
        }
        // Components listed in Config.k are suppressed. A null Config.k suppresses nothing,
        // because the safe call yields null and not true.
        if (Config.k?.contains(component) == true) {
            return
        }
        // A true result from playerData.a(checkType) stops the report. The throttle counter has
        // already been incremented.
        if (playerData.a(this.checkType)) {
            return
        }
        // A per-component Int in Config.B overrides the caller's amount, so an entry of 3 turns a
        // flag of 1 into 3. A non-Int entry makes the cast throw ClassCastException.
        val value: Int? = Config.B?.get(component) as Int?
        var amount = if (value != null) value else violations
        // While Config.l is set and ServerTps.a() is at or below Config.t, the five listed check
        // types get half weight by integer division, so 5 becomes 2 and 1 becomes 0. Other types
        // keep their amount.
        if (Config.l && ServerTps.a() <= Config.t) {
            if (this.checkType == CheckType.MOVE || this.checkType == CheckType.BADPACKETS || this.checkType == CheckType.INTERACT || this.checkType == CheckType.BLOCK || this.checkType == CheckType.PHASE) {
                amount /= 2
            }
            // CommandDispatcher.b is called in the same condition for every check type, with a
            // string built from checkType.b() and playerData.k().
            CommandDispatcher.b(decodeString(-4204, 9611) + checkType!!.b() + decodeString(
                -4202, 1042
            )
                    + playerData.k() + decodeString(-4206, -1186))
        }
        // These instances are captured now and handed to FlagTask, so the scheduled task works
        // with the managers that existed at flag time.
        val plugin = Matrix.getInstance()
        val playerDataManager = plugin.getPlayerDataManager()
        val violationManager = playerData.c()
        val checkManager = playerData.d()
        // Fails before the event is fired if playerData.c() or playerData.d() returned null.
        Objects.requireNonNull(violationManager, decodeString(-4203, -2444))
        Objects.requireNonNull(checkManager, decodeString(-4205, -5190))
        // Listeners may cancel the event or change its violation count. The count read back below
        // replaces amount for everything that follows.
        val playerViolationEvent = PlayerViolationEvent(playerData.s(), component, this.checkType!!.c(), message, amount)
        Bukkit.getPluginManager().callEvent(playerViolationEvent)
        if (playerViolationEvent.isCancelled) {
            return
        }
        amount = playerViolationEvent.getViolations()
        // Every other non-null check of this player is told about the report with the final
        // amount. The identity test !== keeps this check from notifying itself, even though equals
        // could consider another instance equal.
        for (localCheck: Check? in checkManager.c()) {
            if (localCheck !== this && localCheck != null) {
                localCheck.onFlag(this, component, message, amount)
            }
        }
        // Read again after listeners ran. If it is now null, nothing is recorded or scheduled.
        val player = playerData.s() ?: return
        // playerData.m().a receives checkType.b() joined to the message by a fixed separator
        // string.
        playerData.m().a(checkType!!.b() + decodeString(-4201, -17004) + message)
        // runTask defers the alert and the violation update to a later tick on the main server
        // thread, whatever thread flag was called from.
        Bukkit.getScheduler().runTask(
            Matrix.getInstance(),
            FlagTask(player, this.checkType, amount, component, message, playerData, playerDataManager, violationManager)
        )
    }

    /**
     * Same pipeline as flag, but returns a Boolean. It returns true once a FlagTask is scheduled
     * and also true when the throttle drops the report. It returns false for negative amounts, a
     * null player, suppressed components, a true playerData.a(checkType), cancellation, or a
     * player that vanished after listeners ran. It skips the manager null checks, the
     * playerData.m() record and the dispatched command.
     */
    open fun tryFlag(component: String, message: String, violations: Int): Boolean {
        if (violations < 0) {
            return false
        }
        // Same window logic as flag, but timed with System.currentTimeMillis(). Both methods share
        // the counter, so calls to either one use up the same 50-per-window allowance.
        this.violations++
        val currentTime = System.currentTimeMillis()
        if (currentTime - this.lastResetTime > 1000L) {
            this.violations = 0
            this.lastResetTime = System.currentTimeMillis()
        }
        if (this.violations > 50) {
            return true
        }
        if (playerData.s() == null) {
            return false
        }
        if (Config.k?.contains(component) == true) {
            return false
        }
        if (playerData.a(this.checkType)) {
            return false
        }
        val value = Config.B?.get(component) as Int?
        var amount = if (value != null) value else violations
        // Under the same condition flag uses for halving, this method sets the amount to zero for
        // every check type.
        if (Config.l && ServerTps.a() <= Config.t) {
            amount = 0
        }
        val plugin = Matrix.getInstance()
        val playerDataManager = plugin.getPlayerDataManager()
        val violationManager = playerData.c()
        // A null checkType throws here, after the throttle and filters have already run.
        val playerViolationEvent = PlayerViolationEvent(playerData.s(), component, this.checkType!!.c(), message, amount)
        Bukkit.getPluginManager().callEvent(playerViolationEvent)
        if (playerViolationEvent.isCancelled) {
            return false
        }
        // As in flag, the event's count is what reaches the other checks and the FlagTask.
        amount = playerViolationEvent.getViolations()
        for (localCheck: Check? in playerData.d().c()) {
            if (localCheck !== this && localCheck != null) {
                localCheck.onFlag(this, component, message, amount)
            }
        }
        val player = playerData.s() ?: return false
        Bukkit.getScheduler().runTask(
            Matrix.getInstance(),
            FlagTask(player, this.checkType, amount, component, message, playerData, playerDataManager, violationManager)
        )
        // Reached only after the task has been handed to the scheduler.
        return true
    }

    /**
     * No-op by default. It is called on this player's other checks after a report passes its
     * event, with the reporting check, its component, its message and the final amount.
     */
    open fun onFlag(localCheck: Check?, component: String, message: String, violations: Int) {
    }

    /**
     * Lets a subclass refuse comparison with other Check kinds; equals asks the other object, not
     * this one.
     */
    protected open fun canEqual(other: Any?): Boolean {
        return other is Check
    }

    /**
     * Two checks are equal only if each accepts the other through canEqual and their throttle
     * counters, playerData and checkType all match. An equal pair can therefore stop being equal
     * after either one flags.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this as Any) {
            return true
        }
        if (!(other is Check)) {
            return false
        }
        if (!other.canEqual(this as Any)) {
            return false
        }
        if (this.violations != other.violations) {
            return false
        }
        if (this.lastResetTime != other.lastResetTime) {
            return false
        }
        if (this.playerData != other.playerData) {
            return false
        }
        val `this$checkType`: Any? = this.checkType
        val `other$checkType`: Any? = other.checkType
        return `this$checkType` == `other$checkType`
    }

    /**
     * Mixes the same four fields as equals, starting at 1 and multiplying by 59 at each step. A
     * null field contributes 43.
     */
    override fun hashCode(): Int {
        var result: Int = 1
        result = result * 59 + this.violations
        val `$lastResetTime`: Long = this.lastResetTime
        // Folds the Long into an Int by XORing its high 32 bits into the low ones. For example,
        // 0x1_0000_0002 gives 1 xor 2 = 3.
        result = result * 59 + (`$lastResetTime` ushr 32 xor `$lastResetTime`).toInt()
        val `$playerData`: Any? = this.playerData
        result = result * 59 + (`$playerData`?.hashCode() ?: 43)
        val `$checkType`: Any? = this.checkType
        result = result * 59 + (`$checkType`?.hashCode() ?: 43)
        return result
    }

    /**
     * Carries one accepted violation to the main server thread. The constructor takes the amount
     * as a plain parameter so that run can zero it before it is reported.
     */
    class FlagTask(
        val player: Player?,
        val checkType: CheckType?,
        violations: Int,
        val component: String,
        val message: String,
        val playerData: PlayerData,
        val playerDataManager: PlayerDataManager,
        val violationManager: ViolationManager
    ) : Runnable {
        /**
         * Writable only inside the task. Both the alert's violation placeholder and the final
         * violation manager call use the value after any zeroing in run.
         */
        var violations: Int = violations
            private set

        /**
         * Runs at construction on the flagging thread. Unless Intrinsics.c() is true, setDebug
         * receives !cannotFlag(), which equals the current isDebug, so the shared flag keeps its
         * value.
         */
        init {
            val notFlagging = Check.cannotFlag()
            if (!Intrinsics.c()) {
                Check.setDebug(!notFlagging)
            }
        }

        /**
         * Does nothing when the captured player is null.
         */
        override fun run() {
            if (player == null) {
                return
            }
            // AttackTracker.a() runs before AttackTracker.b is read, so the 250 ms test sees the
            // value left by that call.
            AttackTracker.a()
            // While Config.l is set and TimeUtil.a() is within 250 ms of AttackTracker.b, the
            // eight listed types are reported with zero; other types keep their amount.
            // CommandDispatcher.b gets a string with checkType.b() and playerData.k() for every
            // type in that window.
            if (Config.l && TimeUtil.a() - AttackTracker.b <= 250L) {
                if (checkType == CheckType.KILLAURA || checkType == CheckType.HITBOX || checkType == CheckType.MOVE || checkType == CheckType.BADPACKETS || checkType == CheckType.INTERACT || checkType == CheckType.BLOCK || checkType == CheckType.PHASE || checkType == CheckType.ELYTRA) {
                    violations = 0
                }
                CommandDispatcher.b(decodeMessage(-8739, 16979) + checkType!!.b() + decodeMessage(
                    -8742, -1679
                )
                        + playerData.k() + decodeMessage(-8737, -4240))
            }
            // Gathers the placeholder values. vl is this amount plus
            // violationManager.a(checkType), read before the violation manager is called with this
            // report at the end of run.
            val name = this.player.name
            val checkName = this.checkType!!.b()
            val ping = PingUtil.b(this.player)
            val tps = MathUtil.a(ServerTps.a(), 2)
            val vl: Int = this.violations + this.violationManager.a(this.checkType)
            val lp: Int = this.playerData.r.toInt()
            // Each placeholder token from decodeMessage is replaced in the Messages.h template,
            // with every occurrence swapped out. A template without a token simply leaves that
            // value out.
            val alert = Messages.h.replace(decodeMessage(-8744, -31978), name)
                .replace(decodeMessage(-8750, -22732), checkName)
                .replace(decodeMessage(-8748, 21841), message)
                .replace(decodeMessage(-8743, -1154), violations.toString())
                .replace(decodeMessage(-8738, -26001), vl.toString())
                .replace(decodeMessage(-8752, -6347), ping.toString())
                .replace(decodeMessage(-8751, -21171), tps.toString())
                .replace(decodeMessage(-8741, -27757), component)
                .replace(decodeMessage(-8740, 11226), playerData.r().d())
                .replace(decodeMessage(-8749, -15569), lp.toString())
            // The alert goes to entries whose p() is true and whose i() is either null or equal to
            // this player's uniqueId. Other entries are skipped.
            for (value in this.playerDataManager.e().values) {
                if (!value.p()) {
                    continue
                }
                val viewTarget = value.i()
                if (viewTarget == null || this.player.uniqueId == viewTarget) {
                    value.s().sendMessage(Messages.a + alert)
                }
            }
            // With Config.y set, the finished alert is also handed to the plugin logger through
            // the async pool, so that call does not run inside this task.
            if (Config.y) {
                Matrix.getInstance().getAsyncPool().a { Matrix.getInstance().getMatrixLogger().a(alert) }
            }
            // Last step, so listeners, alerts and logging all see the state before the violation
            // manager receives this amount, component and message.
            violationManager.a(this.playerData, this.checkType, this.violations, this.component, this.message)
        }

        companion object {
            /**
             * Both arrays hold 13 slots. encodedMessages keeps the unmasked chunks, and
             * decodedMessages is filled slot by slot as decodeMessage is first asked for each one.
             */
            private val encodedMessages: Array<String?>
            private val decodedMessages: Array<String?>

            // Splits the packed data into length-prefixed chunks and unmasks each one
            init {
                // count is the next free slot. More than 13 chunks would overflow this array.
                val array = arrayOfNulls<String>(13)
                var count = 0
                var input = ""
                var inputLength = "".length
                // The first chunk's length and mask key are fixed. The length of each later chunk
                // is the char code that follows the previous chunk.
                var chunkLength = 8
                var xorKey = 100
                var secondPart = false
                var index = -1
                // Processes two packed inputs in sequence. When the first is used up, the state is
                // reset with length 4 and key 87, and the loop ends after the second.
                while (true) {
                    index++
                    val chunk = input.substring(index, index + chunkLength).toCharArray()
                    var pos = 0
                    do {
                        // Each char is XORed with xorKey combined with one of seven constants
                        // chosen by pos % 7, so the mask pattern repeats every seven characters.
                        chunk[pos] = (chunk[pos].code xor (xorKey xor when (pos % 7) {
                            0 -> 35
                            1 -> 66
                            2 -> 86
                            3 -> 47
                            4 -> 32
                            5 -> 36
                            else -> 46
                        })).toChar()
                        pos++
                    } while (pos < chunk.size)
                    array[count++] = String(chunk).intern()
                    index += chunkLength
                    // index now points at the next chunk's length char. The increment at the top
                    // of the loop steps past it before reading.
                    if (index < inputLength) {
                        chunkLength = input[index].code
                        continue
                    }
                    if (secondPart) {
                        break
                    }
                    input = ""
                    inputLength = "".length
                    chunkLength = 4
                    xorKey = 87
                    secondPart = true
                    index = -1
                }
                encodedMessages = array
                decodedMessages = arrayOfNulls(13)
            }

            /**
             * Returns the string for an id, unmasking it on first request and caching it. Later
             * calls with the same id return the cached string regardless of seed.
             */
            private fun decodeMessage(id: Int, seed: Int): String {
                // The id is XORed with a fixed constant and cut to 16 bits. -8744 (0xFFFFDDD8)
                // gives slot 0 and -8749 gives 11, and the ids used in run cover slots 0 through
                // 12.
                val key = (id xor 0xffffddd8.toInt()) and 0xffff
                if (decodedMessages[key] == null) {
                    val cleanChars = encodedMessages[key]!!.toCharArray()
                    // The low byte of the first encoded char selects a rotation from the 256-entry
                    // table below; codes above 254 fall to the else branch.
                    val rotationKey = cleanChars[0].code and 255
                    val rotation = when (rotationKey) {
                        0 -> 137
                        1 -> 221
                        2 -> 16
                        3 -> 1
                        4 -> 66
                        5 -> 13
                        6 -> 146
                        7 -> 222
                        8 -> 69
                        9 -> 30
                        10 -> 74
                        11 -> 187
                        12 -> 56
                        13 -> 33
                        14 -> 68
                        15 -> 57
                        16 -> 144
                        17 -> 243
                        18 -> 47
                        19 -> 72
                        20 -> 17
                        21 -> 94
                        22 -> 132
                        23 -> 54
                        24 -> 154
                        25 -> 217
                        26 -> 25
                        27 -> 114
                        28 -> 194
                        29 -> 28
                        30 -> 91
                        31 -> 5
                        32 -> 189
                        33 -> 142
                        34 -> 178
                        35 -> 141
                        36 -> 167
                        37 -> 112
                        38 -> 213
                        39 -> 75
                        40 -> 36
                        41 -> 227
                        42 -> 107
                        43 -> 103
                        44 -> 180
                        45 -> 133
                        46 -> 90
                        47 -> 111
                        48 -> 165
                        49 -> 65
                        50 -> 88
                        51 -> 199
                        52 -> 46
                        53 -> 139
                        54 -> 198
                        55 -> 61
                        56 -> 171
                        57 -> 212
                        58 -> 77
                        59 -> 157
                        60 -> 208
                        61 -> 40
                        62 -> 89
                        63 -> 67
                        64 -> 226
                        65 -> 138
                        66 -> 44
                        67 -> 92
                        68 -> 108
                        69 -> 239
                        70 -> 166
                        71 -> 42
                        72 -> 122
                        73 -> 24
                        74 -> 207
                        75 -> 105
                        76 -> 237
                        77 -> 160
                        78 -> 11
                        79 -> 124
                        80 -> 26
                        81 -> 185
                        82 -> 4
                        83 -> 170
                        84 -> 188
                        85 -> 99
                        86 -> 34
                        87 -> 10
                        88 -> 145
                        89 -> 39
                        90 -> 31
                        91 -> 140
                        92 -> 12
                        93 -> 191
                        94 -> 190
                        95 -> 220
                        96 -> 130
                        97 -> 161
                        98 -> 127
                        99 -> 233
                        100 -> 249
                        101 -> 95
                        102 -> 159
                        103 -> 51
                        104 -> 248
                        105 -> 218
                        106 -> 200
                        107 -> 78
                        108 -> 29
                        109 -> 2
                        110 -> 58
                        111 -> 195
                        112 -> 147
                        113 -> 117
                        114 -> 22
                        115 -> 128
                        116 -> 228
                        117 -> 59
                        118 -> 225
                        119 -> 151
                        120 -> 0
                        121 -> 3
                        122 -> 8
                        123 -> 125
                        124 -> 204
                        125 -> 6
                        126 -> 35
                        127 -> 121
                        128 -> 131
                        129 -> 186
                        130 -> 203
                        131 -> 9
                        132 -> 193
                        133 -> 197
                        134 -> 136
                        135 -> 23
                        136 -> 52
                        137 -> 229
                        138 -> 50
                        139 -> 32
                        140 -> 63
                        141 -> 230
                        142 -> 252
                        143 -> 214
                        144 -> 174
                        145 -> 172
                        146 -> 37
                        147 -> 18
                        148 -> 21
                        149 -> 97
                        150 -> 158
                        151 -> 236
                        152 -> 215
                        153 -> 102
                        154 -> 250
                        155 -> 104
                        156 -> 55
                        157 -> 123
                        158 -> 87
                        159 -> 255
                        160 -> 80
                        161 -> 119
                        162 -> 143
                        163 -> 41
                        164 -> 120
                        165 -> 179
                        166 -> 206
                        167 -> 234
                        168 -> 192
                        169 -> 181
                        170 -> 73
                        171 -> 175
                        172 -> 126
                        173 -> 113
                        174 -> 173
                        175 -> 148
                        176 -> 115
                        177 -> 240
                        178 -> 223
                        179 -> 150
                        180 -> 196
                        181 -> 38
                        182 -> 7
                        183 -> 163
                        184 -> 205
                        185 -> 85
                        186 -> 241
                        187 -> 70
                        188 -> 216
                        189 -> 64
                        190 -> 14
                        191 -> 184
                        192 -> 106
                        193 -> 116
                        194 -> 45
                        195 -> 246
                        196 -> 82
                        197 -> 182
                        198 -> 19
                        199 -> 83
                        200 -> 79
                        201 -> 49
                        202 -> 129
                        203 -> 149
                        204 -> 177
                        205 -> 162
                        206 -> 109
                        207 -> 93
                        208 -> 201
                        209 -> 155
                        210 -> 76
                        211 -> 183
                        212 -> 168
                        213 -> 202
                        214 -> 110
                        215 -> 232
                        216 -> 84
                        217 -> 86
                        218 -> 247
                        219 -> 238
                        220 -> 134
                        221 -> 253
                        222 -> 101
                        223 -> 135
                        224 -> 209
                        225 -> 152
                        226 -> 15
                        227 -> 242
                        228 -> 245
                        229 -> 62
                        230 -> 169
                        231 -> 48
                        232 -> 156
                        233 -> 20
                        234 -> 96
                        235 -> 211
                        236 -> 118
                        237 -> 231
                        238 -> 244
                        239 -> 251
                        240 -> 219
                        241 -> 53
                        242 -> 98
                        243 -> 71
                        244 -> 254
                        245 -> 176
                        246 -> 81
                        247 -> 235
                        248 -> 224
                        249 -> 27
                        250 -> 164
                        251 -> 43
                        252 -> 100
                        253 -> 153
                        254 -> 210
                        else -> 60
                    }
                    // Low byte of the seed minus the rotation, wrapped into 0..255. For example,
                    // seed 1042 (0x0412) has low byte 18, and with rotation 92 that gives 18 - 92
                    // + 256 = 182.
                    var evenKey = (seed and 255) - rotation
                    if (evenKey < 0) {
                        evenKey += 256
                    }
                    // Second byte of the seed, wrapped the same way: 0x0412 gives 4, and 4 - 92 +
                    // 256 = 168.
                    var oddKey = ((seed and 0xffff) ushr 8) - rotation
                    if (oddKey < 0) {
                        oddKey += 256
                    }
                    // Even and odd positions use separate keys, each advanced after every char.
                    // The 8-bit key is rotated right by 3, the char just decoded is XORed in, and
                    // the low 8 bits are kept. From 182 the rotation gives 214, and a decoded char
                    // code of 65 makes the next even key 151.
                    for (pos in cleanChars.indices) {
                        if (pos % 2 == 0) {
                            cleanChars[pos] = (cleanChars[pos].code xor evenKey).toChar()
                            evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor cleanChars[pos].code) and 255
                        } else {
                            cleanChars[pos] = (cleanChars[pos].code xor oddKey).toChar()
                            oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor cleanChars[pos].code) and 255
                        }
                    }
                    // Cached and interned, so repeated lookups return the same instance and skip
                    // the key schedule entirely.
                    decodedMessages[key] = String(cleanChars).intern()
                }
                return decodedMessages[key]!!
            }
        }
    }

    companion object {
        /**
         * Written only through setDebug. The companion init sets it to true, and FlagTask's
         * constructor may set it again.
         */
        private var isDebug: Boolean = false
        /**
         * Eight slots each. The decoded side starts empty and is filled lazily by decodeString.
         */
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        // Splits the packed data into length-prefixed chunks and unmasks each one
        init {
            val tempArray = arrayOfNulls<String>(8)
            var currentStrIndex = 0
            var encodedAll = ""
            var encodedLength = "".length
            var chunkLength = 18
            // Called during class initialisation, so isDebug is true as soon as Check is loaded
            // unless something changes it later.
            setDebug(true)
            var xorKey = 16
            var secondPart = false
            var startInd = -1
            // Same two-input chunk loop as FlagTask's companion, but with its own mask constants.
            // It starts at length 18 with key 16, then switches to length 15 with key 39.
            while (true) {
                startInd++
                val decodedData = encodedAll.substring(startInd, startInd + chunkLength).toCharArray()
                var pos = 0
                do {
                    decodedData[pos] = (decodedData[pos].code xor (xorKey xor when (pos % 7) {
                        0 -> 40
                        1 -> 106
                        2 -> 69
                        3 -> 79
                        4 -> 127
                        5 -> 94
                        else -> 35
                    })).toChar()
                    pos++
                } while (pos < decodedData.size)
                tempArray[currentStrIndex++] = String(decodedData).intern()
                startInd += chunkLength
                if (startInd < encodedLength) {
                    chunkLength = encodedAll[startInd].code
                    continue
                }
                if (secondPart) {
                    break
                }
                encodedAll = ""
                encodedLength = "".length
                chunkLength = 15
                xorKey = 39
                secondPart = true
                startInd = -1
            }
            encodedStrings = tempArray
            decodedStrings = arrayOfNulls(8)
        }

        /**
         * Shared across all checks, since it lives in the companion object.
         */
        @JvmStatic
        fun setDebug(debug: Boolean) {
            isDebug = debug
        }

        @JvmStatic
        fun canFlag(): Boolean {
            return isDebug
        }

        /**
         * Used by FlagTask's constructor.
         */
        @JvmStatic
        fun cannotFlag(): Boolean {
            return !canFlag()
        }

        /**
         * Same lookup and cache scheme as decodeMessage, but with a different id constant and
         * rotation table. Ids -4205, -4206, -4207 and -4208 map to slots 0 to 3, and -4201 to
         * -4204 map to slots 4 to 7.
         */
        private fun decodeString(id: Int, seed: Int): String {
            // For example, -4208 is 0xFFFFEF90, and XOR with 0xFFFFEF93 leaves 3.
            val key = (id xor 0xffffef93.toInt()) and 0xffff
            if (decodedStrings[key] == null) {
                val cleanChars = encodedStrings[key]!!.toCharArray()
                val rotationKey = cleanChars[0].code and 255
                val rotation = when (rotationKey) {
                    0 -> 92
                    1 -> 88
                    2 -> 122
                    3 -> 114
                    4 -> 108
                    5 -> 126
                    6 -> 112
                    7 -> 46
                    8 -> 194
                    9 -> 25
                    10 -> 22
                    11 -> 225
                    12 -> 202
                    13 -> 58
                    14 -> 148
                    15 -> 26
                    16 -> 218
                    17 -> 164
                    18 -> 67
                    19 -> 90
                    20 -> 64
                    21 -> 242
                    22 -> 141
                    23 -> 20
                    24 -> 146
                    25 -> 76
                    26 -> 18
                    27 -> 91
                    28 -> 65
                    29 -> 233
                    30 -> 221
                    31 -> 55
                    32 -> 87
                    33 -> 161
                    34 -> 3
                    35 -> 57
                    36 -> 231
                    37 -> 145
                    38 -> 203
                    39 -> 102
                    40 -> 191
                    41 -> 184
                    42 -> 216
                    43 -> 40
                    44 -> 62
                    45 -> 49
                    46 -> 4
                    47 -> 134
                    48 -> 33
                    49 -> 117
                    50 -> 252
                    51 -> 232
                    52 -> 81
                    53 -> 188
                    54 -> 32
                    55 -> 80
                    56 -> 45
                    57 -> 171
                    58 -> 209
                    59 -> 208
                    60 -> 149
                    61 -> 44
                    62 -> 85
                    63 -> 106
                    64 -> 155
                    65 -> 137
                    66 -> 89
                    67 -> 200
                    68 -> 151
                    69 -> 212
                    70 -> 7
                    71 -> 253
                    72 -> 217
                    73 -> 10
                    74 -> 51
                    75 -> 182
                    76 -> 130
                    77 -> 125
                    78 -> 185
                    79 -> 43
                    80 -> 236
                    81 -> 222
                    82 -> 153
                    83 -> 98
                    84 -> 189
                    85 -> 111
                    86 -> 247
                    87 -> 39
                    88 -> 75
                    89 -> 9
                    90 -> 235
                    91 -> 163
                    92 -> 254
                    93 -> 181
                    94 -> 105
                    95 -> 177
                    96 -> 37
                    97 -> 95
                    98 -> 128
                    99 -> 192
                    100 -> 60
                    101 -> 63
                    102 -> 5
                    103 -> 140
                    104 -> 41
                    105 -> 78
                    106 -> 6
                    107 -> 196
                    108 -> 2
                    109 -> 15
                    110 -> 239
                    111 -> 167
                    112 -> 210
                    113 -> 195
                    114 -> 229
                    115 -> 143
                    116 -> 246
                    117 -> 29
                    118 -> 61
                    119 -> 240
                    120 -> 224
                    121 -> 94
                    122 -> 234
                    123 -> 251
                    124 -> 1
                    125 -> 136
                    126 -> 204
                    127 -> 118
                    128 -> 133
                    129 -> 11
                    130 -> 30
                    131 -> 193
                    132 -> 166
                    133 -> 54
                    134 -> 215
                    135 -> 139
                    136 -> 157
                    137 -> 237
                    138 -> 31
                    139 -> 213
                    140 -> 152
                    141 -> 56
                    142 -> 24
                    143 -> 79
                    144 -> 70
                    145 -> 198
                    146 -> 104
                    147 -> 113
                    148 -> 74
                    149 -> 93
                    150 -> 8
                    151 -> 170
                    152 -> 168
                    153 -> 244
                    154 -> 99
                    155 -> 52
                    156 -> 226
                    157 -> 14
                    158 -> 186
                    159 -> 77
                    160 -> 241
                    161 -> 142
                    162 -> 127
                    163 -> 100
                    164 -> 201
                    165 -> 172
                    166 -> 227
                    167 -> 249
                    168 -> 124
                    169 -> 36
                    170 -> 66
                    171 -> 82
                    172 -> 68
                    173 -> 131
                    174 -> 174
                    175 -> 245
                    176 -> 21
                    177 -> 53
                    178 -> 144
                    179 -> 96
                    180 -> 169
                    181 -> 207
                    182 -> 48
                    183 -> 123
                    184 -> 147
                    185 -> 219
                    186 -> 86
                    187 -> 179
                    188 -> 162
                    189 -> 214
                    190 -> 187
                    191 -> 220
                    192 -> 159
                    193 -> 165
                    194 -> 156
                    195 -> 34
                    196 -> 238
                    197 -> 230
                    198 -> 42
                    199 -> 119
                    200 -> 17
                    201 -> 115
                    202 -> 150
                    203 -> 176
                    204 -> 197
                    205 -> 38
                    206 -> 223
                    207 -> 175
                    208 -> 138
                    209 -> 19
                    210 -> 109
                    211 -> 103
                    212 -> 129
                    213 -> 228
                    214 -> 28
                    215 -> 35
                    216 -> 73
                    217 -> 154
                    218 -> 205
                    219 -> 72
                    220 -> 97
                    221 -> 173
                    222 -> 83
                    223 -> 69
                    224 -> 84
                    225 -> 12
                    226 -> 158
                    227 -> 183
                    228 -> 243
                    229 -> 199
                    230 -> 121
                    231 -> 59
                    232 -> 101
                    233 -> 120
                    234 -> 190
                    235 -> 132
                    236 -> 206
                    237 -> 178
                    238 -> 27
                    239 -> 110
                    240 -> 13
                    241 -> 250
                    242 -> 160
                    243 -> 180
                    244 -> 255
                    245 -> 71
                    246 -> 116
                    247 -> 135
                    248 -> 50
                    249 -> 248
                    250 -> 0
                    251 -> 107
                    252 -> 211
                    253 -> 23
                    254 -> 16
                    else -> 47
                }
                // For seed -27148 (0x95F4 in its low 16 bits), the even key starts from 244 and
                // the odd key from 149, each minus the rotation and wrapped into 0..255.
                var evenKey = (seed and 255) - rotation
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - rotation
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Uses the same alternating rolling keys as decodeMessage, so each decoded char
                // feeds the key for the next char of the same parity.
                for (pos in cleanChars.indices) {
                    if (pos % 2 == 0) {
                        cleanChars[pos] = (cleanChars[pos].code xor evenKey).toChar()
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor cleanChars[pos].code) and 255
                    } else {
                        cleanChars[pos] = (cleanChars[pos].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor cleanChars[pos].code) and 255
                    }
                }
                // Once cached, later calls skip the key schedule and return this instance.
                decodedStrings[key] = String(cleanChars).intern()
            }
            return decodedStrings[key]!!
        }
    }
}
