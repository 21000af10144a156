/*
 * Base class for per-player checks that turns a detection into a reported violation. A subclass
 * calls flag or tryFlag with a component name, a message and an amount. The call passes a
 * per-second rate limit, disabled-component and exemption filters, a per-component config override
 * and low-TPS scaling, then fires a cancellable PlayerViolationEvent. The possibly changed amount
 * goes to the player's other checks through onPeerFlag and into an AlertTask scheduled on the main
 * thread. That task formats the alert, sends it to staff, optionally logs it and records the
 * amount in the ViolationManager. String constants come from cached decoding tables held in
 * companion objects.
 */
package me.quanebex.matrix

import java.util.Objects
import me.quanebex.matrix.api.events.PlayerViolationEvent
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.Bukkit
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Player

/**
 * Each check belongs to one PlayerData. setCheckType must be called before flag or tryFlag,
 * because both read the check type with !! and throw if it is still null.
 */
abstract class Check(private val playerData: PlayerData) : CheckHandler, Flaggable {

    /**
     * Number of flags counted in the current one-second window, shared by flag and tryFlag.
     */
    private var flagCount = 0
    /**
     * Starts at 0, so the first call always sees more than 1000 ms elapsed and opens a fresh
     * window.
     */
    private var lastResetTime = 0L
    private var checkType: CheckType? = null

    open fun getPlayer(): Player? = playerData.getPlayer()

    /**
     * Reports nothing back; the violation is recorded later by AlertTask, not during this call.
     */
    open fun flag(component: String, message: String, violations: Int) {
        Objects.requireNonNull(component, decrypt(15561, 9852))
        Objects.requireNonNull(message, decrypt(15566, -11451))
        // Negative amounts leave before the counter is touched, so they use none of the rate-limit
        // budget; zero passes through.
        if (violations < 0) return
        // The increment comes before the window test, so the call that opens a new window is reset
        // to 0 and is not counted.
        flagCount++

        // At most 50 flags are handled per second
        val now = TimeUtil.now()
        if (now - lastResetTime > 1000L) {
            flagCount = 0
            lastResetTime = TimeUtil.now()
        }

        // Tracing the counter: the opening call leaves 0, the next 50 calls reach 1 to 50 and
        // pass, and the 51st call after the opener reaches 51 and returns here.
        if (flagCount > 50) return
        // Every filter from here on runs after the counter was bumped, so dropped flags still
        // count toward the limit.
        if (getPlayerData().getPlayer() == null) return
        // Components are matched by their exact string in the configured set.
        if (Settings.disabledComponents != null && Settings.disabledComponents.contains(component)) return
        // Exemption is decided per check type, not per component.
        if (playerData.isExempt(checkType)) return

        var vl = violations
        // A configured value for this component replaces the caller's amount entirely; a missing
        // key keeps it. The override is applied before lag scaling, so an override of 10 on MOVE
        // at low TPS becomes 5.
        if (Settings.componentViolations != null) vl = Settings.componentViolations[component] as Int? ?: vl

        if (Settings.lagProtection) {
            if (MovementUtil.getTps() <= Settings.lagTpsThreshold) {
                if (checkType in listOf(CheckType.MOVE, CheckType.BADPACKETS, CheckType.INTERACT, CheckType.BLOCK, CheckType.PHASE)) {
                    // Integer division: 5 becomes 2 and 1 becomes 0.
                    vl /= 2
                }
                // The lag note is logged for every check type whenever TPS is low, not only for
                // the halved ones.
                ChatLogger.log(decrypt(15567, -13434) + checkType!!.getDisplayName() + decrypt(15560, -21162) + getPlayerData().getName() + decrypt(15563, 27499))
            }
        }

        // Managers are fetched before the event so the AlertTask gets them even if listeners
        // change state; the requireNonNull calls throw rather than schedule a task with a missing
        // manager.
        val playerDataManager = Matrix.getInstance().getPlayerDataManager()
        val violationManager = playerData.violationManager
        val checkManager = playerData.checkManager
        Objects.requireNonNull(violationManager, decrypt(15562, -7626))
        Objects.requireNonNull(checkManager, decrypt(15565, -6095))

        // The event carries the amount after override and lag scaling.
        val event = PlayerViolationEvent(getPlayerData().getPlayer(), component, getCheckType()!!.getApiType(), message, vl)
        // Listeners run before callEvent returns, so cancellation and a changed amount are visible
        // on the next lines.
        Bukkit.getPluginManager().callEvent(event)

        // A cancelled event stops everything: peers are not told and nothing is logged or
        // recorded.
        if (event.isCancelled) return

        // The amount listeners leave is the one used for peers, the alert and the record.
        vl = event.getViolations()

        // Every other check of the same player hears about the flag; this check is skipped by
        // identity, and null entries are skipped.
        for (check in checkManager.getChecks()) {
            if (check !== this && check != null) check.onPeerFlag(this, component, message, vl)
        }

        // The player is read again because it may have gone during the listeners.
        val player = getPlayerData().getPlayer() ?: return
        // Only flag writes this per-player log entry; tryFlag does not.
        playerData.getViolationLog().add(checkType!!.getDisplayName() + decrypt(15564, 13585) + message)

        // The alert and the recording of the amount run on the next main-thread tick, not inside
        // this call.
        Bukkit.getScheduler().runTask(Matrix.getInstance(), AlertTask(
            player, checkType, vl, component, message,
            playerData, playerDataManager, violationManager
        ))
    }

    /**
     * Returns true when the flag was rate-limited or an alert was scheduled, and false when a
     * filter dropped it, the event was cancelled or the player is gone. It differs from flag in
     * using System.currentTimeMillis, zeroing rather than halving at low TPS, skipping the lag log
     * and the violation log, and not null-checking managers.
     */
    open fun tryFlag(component: String, message: String, violations: Int): Boolean {
        if (violations < 0) return false

        flagCount++
        val now = System.currentTimeMillis()
        if (now - lastResetTime > 1000L) {
            flagCount = 0
            lastResetTime = System.currentTimeMillis()
        }

        // A rate-limited call reports true, so callers cannot tell it apart from a flag that was
        // sent on.
        if (flagCount > 50) return true
        if (getPlayerData().getPlayer() == null) return false
        if (Settings.disabledComponents != null && Settings.disabledComponents.contains(component)) return false
        if (playerData.isExempt(checkType)) return false

        var vl = violations
        if (Settings.componentViolations != null) vl = Settings.componentViolations[component] as Int? ?: vl

        if (Settings.lagProtection) {
            // At or below the TPS threshold the amount becomes 0 for every check type, yet the
            // event still fires and a zero-amount alert is still scheduled.
            if (MovementUtil.getTps() <= Settings.lagTpsThreshold) vl = 0
        }

        val playerDataManager = Matrix.getInstance().getPlayerDataManager()
        val violationManager = playerData.violationManager

        val event = PlayerViolationEvent(getPlayerData().getPlayer(), component, getCheckType()!!.getApiType(), message, vl)
        Bukkit.getPluginManager().callEvent(event)

        if (event.isCancelled) return false

        vl = event.getViolations()

        // Peers are notified with the post-event amount, as in flag.
        for (check in getPlayerData().checkManager.getChecks()) {
            if (check !== this && check != null) check.onPeerFlag(this, component, message, vl)
        }

        val player = getPlayerData().getPlayer() ?: return false

        Bukkit.getScheduler().runTask(Matrix.getInstance(), AlertTask(
            player, checkType, vl, component, message,
            playerData, playerDataManager, violationManager
        ))

        return true
    }

    /**
     * Does nothing by default; subclasses override it to react to another check of the same player
     * flagging, with the final amount.
     */
    override fun onPeerFlag(check: Check, component: String, message: String, violations: Int) {}

    /**
     * Returns whatever the ViolationManager holds for this check type, the same stored count
     * AlertTask adds to.
     */
    fun getViolationLimit(): Int = getPlayerData().violationManager.getViolations(getCheckType())

    /**
     * Throws if the check type has not been set.
     */
    fun getConfig(): ConfigurationSection? = getCheckType()!!.getConfigFile().getSection()

    open fun loadConfig() {}

    open fun getPlayerData(): PlayerData = playerData

    /**
     * Built from lagPoints converted with toInt, not from PingUtil, which AlertTask uses for the
     * alert's ping.
     */
    open fun getPing(): Int = playerData.lagPoints.toInt()

    /**
     * The tier is derived from the lagPoints-based value above.
     */
    open fun getPingTier(): PingTier? = PingTier.of(getPing())

    open fun getCheckType(): CheckType? = checkType

    open fun setCheckType(checkType: CheckType?) { this.checkType = checkType }

    /**
     * Equality includes flagCount and lastResetTime, which change on every flag. Two checks with
     * the same player and type stop being equal once their rate-limit state differs.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Check) return false
        // canEqual makes the test symmetric, so a subclass that narrows canEqual can refuse
        // equality with a plain Check.
        if (!other.canEqual(this)) return false
        if (flagCount != other.flagCount) return false
        if (lastResetTime != other.lastResetTime) return false
        val `this$playerData` = getPlayerData()
        val `other$playerData` = other.getPlayerData()
        // playerData is non-null here, so only the != branch decides.
        if (if (`this$playerData` == null) `other$playerData` != null else `this$playerData` != `other$playerData`) return false
        return getCheckType() == other.getCheckType()
    }

    protected open fun canEqual(other: Any?): Boolean = other is Check

    override fun hashCode(): Int {
        var result = 1
        result = result * 59 + flagCount
        // The long is folded into an int by xoring its high 32 bits with its low 32 bits.
        result = result * 59 + (lastResetTime ushr 32 xor lastResetTime).toInt()
        val `$playerData` = getPlayerData()
        result = result * 59 + `$playerData`.hashCode()
        val `$checkType` = getCheckType()
        // A null check type contributes the fixed 43. Because flagCount feeds the hash, a check
        // stored in a hash set can stop being found after it flags.
        result = result * 59 + (`$checkType`?.hashCode() ?: 43)
        return result
    }

    // Reports a violation on the main thread: alerts staff, logs it and records it
    open class AlertTask(
        private val player: Player?,
        private val checkType: CheckType?,
        private var violations: Int,
        private val component: String,
        private val message: String,
        private val playerData: PlayerData,
        private val playerDataManager: PlayerDataManager,
        private val violationManager: ViolationManager
    ) : Runnable {

        /**
         * Raises the shared guard counter of Check's companion for each task built while
         * Intrinsics.b() is non-null; computeGuard then returns 0 instead of 67.
         */
        init {
            if (Intrinsics.b() != null) {
                setGuard(getGuard() + 1)
            }
        }

        override fun run() {
            // With no player the task does nothing, not even record the amount.
            if (player == null) return

            // The lag monitor is refreshed first so the lastLagTime read next is current.
            LagMonitor.update()

            // If lag was seen at t=1000 ms, a task at t=1200 is within 250 ms and the listed types
            // get 0, while a task at t=1300 keeps its amount. The log line is written for any
            // type.
            if (Settings.lagProtection && TimeUtil.now() - LagMonitor.lastLagTime <= 250L) {
                if (checkType in listOf(CheckType.KILLAURA, CheckType.HITBOX, CheckType.MOVE, CheckType.BADPACKETS, CheckType.INTERACT, CheckType.BLOCK, CheckType.PHASE, CheckType.ELYTRA)) {
                    violations = 0
                }
                ChatLogger.log(decrypt(24745, -21209) + checkType!!.getDisplayName() + decrypt(24751, 17206) + playerData.getName() + decrypt(24744, -3639))
            }

            val playerName = player.name
            val checkName = checkType!!.getDisplayName()
            val ping = PingUtil.getPing(player)
            val tps = DoubleFormatter.round(MovementUtil.getTps(), 2)
            // Adds this amount to the stored count before addViolation runs, so it shows the total
            // after recording: a stored 7 plus 3 gives 10.
            val toVL = violations + violationManager.getViolations(checkType)
            val lagPoints = playerData.lagPoints.toInt()

            // Each placeholder is replaced literally, and every occurrence of it is replaced, in
            // the order shown.
            val format = Messages.alertFormat
                .replace(decrypt(24750, 7552), playerName)
                .replace(decrypt(24738, 25287), checkName)
                .replace(decrypt(24746, -30093), message)
                .replace(decrypt(24741, -18137), violations.toString())
                .replace(decrypt(24739, -3090), toVL.toString())
                .replace(decrypt(24749, 13823), ping.toString())
                .replace(decrypt(24737, -13868), tps.toString())
                .replace(decrypt(24736, -16863), component)
                .replace(decrypt(24747, -4023), playerData.getClientInfo().getName())
                .replace(decrypt(24748, -16773), lagPoints.toString())

            // Every tracked player is checked; only those with alerts enabled get the message.
            for (pd in playerDataManager.getPlayerDataMap().values) {
                if (!pd.hasAlertsEnabled()) continue
                // Staff following one player only get that player's alerts
                if (pd.getAlertTarget() != null && player.uniqueId != pd.getAlertTarget()) continue
                // The same formatted text goes to each recipient behind the configured prefix.
                pd.getPlayer().sendMessage(Messages.prefix + format)
            }

            if (Settings.logViolations) {
                // The file write runs on the async pool, so the main-thread task does not wait on
                // the logger; the formatted string is captured as it is now.
                Matrix.getInstance().getAsyncPool().execute {
                    Matrix.getInstance().getMatrixLogger().log(format)
                }
            }

            // Recording comes last, after the alert was built from the earlier stored count.
            violationManager.addViolation(playerData, checkType, violations, component, message)
        }

        open fun getPlayer(): Player? = player
        open fun getCheckType(): CheckType? = checkType
        /**
         * Returns the amount after run may have zeroed it.
         */
        open fun getViolations(): Int = violations
        open fun getComponent(): String = component
        open fun getMessage(): String = message
        open fun getPlayerData(): PlayerData = playerData
        open fun getPlayerDataManager(): PlayerDataManager = playerDataManager
        open fun getViolationManager(): ViolationManager = violationManager

        companion object {
            private val encryptedStrings: Array<String?>
            private val decryptedStrings: Array<String?>

            // Unpacks the length-prefixed string segments
            init {
                // Fills a 13-entry table from two packed segments. The first entry's length is the
                // starting chunk (18 for the first segment, 7 for the second); after each entry,
                // the char at the new position gives the next entry's length and is skipped.
                val strings = arrayOfNulls<String>(13)
                var count = 0
                var data = ""
                var length = data.length
                var chunk = 18
                var pos = -1
                var key = 96
                var secondPart = false
                while (true) {
                    pos++
                    strings[count++] = unmask(data.substring(pos, pos + chunk), key)
                    pos += chunk
                    if (pos < length) {
                        chunk = data[pos].code
                        continue
                    }
                    // The first segment ends by switching to the second, with a new chunk, key and
                    // position; the second segment ends the loop.
                    if (secondPart) break
                    data = ""
                    length = data.length
                    chunk = 7
                    pos = -1
                    key = 122
                    secondPart = true
                }
                encryptedStrings = strings
                // Decoded values are filled in lazily by decrypt.
                decryptedStrings = arrayOfNulls(13)
            }

            /**
             * XORs each char with the key xor'ed with a salt chosen by the char's index mod 7, so
             * the salt pattern repeats every seven chars; the result is interned.
             */
            private fun unmask(segment: String, key: Int): String {
                val chars = segment.toCharArray()
                var index = 0
                do {
                    val salt = when (index % 7) {
                        0 -> 52
                        1 -> 125
                        2 -> 106
                        3 -> 73
                        4 -> 76
                        5 -> 121
                        else -> 12
                    }
                    chars[index] = (chars[index].code xor (key xor salt)).toChar()
                    index++
                } while (index < chars.size)
                return String(chars).intern()
            }

            // Decodes a string constant on first use and caches it
            private fun decrypt(id: Int, seed: Int): String {
                // The id is mapped to a table index by a fixed xor and kept to 16 bits.
                val index = (id xor 0x60a9) and 0xffff
                if (decryptedStrings[index] == null) {
                    val chars = encryptedStrings[index]!!.toCharArray()
                    // A 256-entry substitution picks a base from the low byte of the entry's first
                    // char.
                    val base = when (chars[0].code and 0xff) {
                        0 -> 2; 1 -> 198; 2 -> 152; 3 -> 247; 4 -> 5; 5 -> 229; 6 -> 131; 7 -> 9
                        8 -> 39; 9 -> 87; 10 -> 124; 11 -> 166; 12 -> 12; 13 -> 72; 14 -> 122; 15 -> 139
                        16 -> 24; 17 -> 147; 18 -> 220; 19 -> 113; 20 -> 18; 21 -> 217; 22 -> 107; 23 -> 136
                        24 -> 211; 25 -> 19; 26 -> 216; 27 -> 108; 28 -> 73; 29 -> 214; 30 -> 163; 31 -> 61
                        32 -> 251; 33 -> 213; 34 -> 17; 35 -> 184; 36 -> 69; 37 -> 106; 38 -> 248; 39 -> 134
                        40 -> 125; 41 -> 123; 42 -> 78; 43 -> 195; 44 -> 188; 45 -> 157; 46 -> 89; 47 -> 192
                        48 -> 183; 49 -> 42; 50 -> 60; 51 -> 34; 52 -> 222; 53 -> 0; 54 -> 16; 55 -> 169
                        56 -> 28; 57 -> 168; 58 -> 238; 59 -> 77; 60 -> 4; 61 -> 173; 62 -> 14; 63 -> 112
                        64 -> 154; 65 -> 11; 66 -> 6; 67 -> 51; 68 -> 223; 69 -> 255; 70 -> 3; 71 -> 97
                        72 -> 67; 73 -> 174; 74 -> 187; 75 -> 167; 76 -> 148; 77 -> 102; 78 -> 241; 79 -> 65
                        80 -> 186; 81 -> 71; 82 -> 116; 83 -> 133; 84 -> 208; 85 -> 100; 86 -> 165; 87 -> 13
                        88 -> 117; 89 -> 22; 90 -> 118; 91 -> 26; 92 -> 201; 93 -> 215; 94 -> 94; 95 -> 207
                        96 -> 189; 97 -> 193; 98 -> 75; 99 -> 85; 100 -> 120; 101 -> 179; 102 -> 185; 103 -> 23
                        104 -> 250; 105 -> 230; 106 -> 236; 107 -> 105; 108 -> 29; 109 -> 199; 110 -> 231; 111 -> 25
                        112 -> 176; 113 -> 79; 114 -> 237; 115 -> 57; 116 -> 37; 117 -> 86; 118 -> 206; 119 -> 38
                        120 -> 43; 121 -> 239; 122 -> 20; 123 -> 178; 124 -> 129; 125 -> 64; 126 -> 53; 127 -> 204
                        128 -> 111; 129 -> 225; 130 -> 253; 131 -> 246; 132 -> 224; 133 -> 149; 134 -> 254; 135 -> 40
                        136 -> 15; 137 -> 203; 138 -> 114; 139 -> 84; 140 -> 150; 141 -> 91; 142 -> 70; 143 -> 128
                        144 -> 46; 145 -> 56; 146 -> 135; 147 -> 110; 148 -> 210; 149 -> 159; 150 -> 162; 151 -> 140
                        152 -> 88; 153 -> 141; 154 -> 161; 155 -> 54; 156 -> 137; 157 -> 200; 158 -> 32; 159 -> 182
                        160 -> 121; 161 -> 52; 162 -> 144; 163 -> 92; 164 -> 181; 165 -> 145; 166 -> 235; 167 -> 7
                        168 -> 48; 169 -> 95; 170 -> 156; 171 -> 98; 172 -> 127; 173 -> 33; 174 -> 66; 175 -> 197
                        176 -> 58; 177 -> 83; 178 -> 228; 179 -> 80; 180 -> 240; 181 -> 221; 182 -> 171; 183 -> 93
                        184 -> 234; 185 -> 132; 186 -> 55; 187 -> 63; 188 -> 126; 189 -> 243; 190 -> 81; 191 -> 180
                        192 -> 164; 193 -> 45; 194 -> 227; 195 -> 82; 196 -> 21; 197 -> 30; 198 -> 218; 199 -> 244
                        200 -> 109; 201 -> 8; 202 -> 138; 203 -> 245; 204 -> 36; 205 -> 151; 206 -> 209; 207 -> 196
                        208 -> 249; 209 -> 104; 210 -> 160; 211 -> 177; 212 -> 194; 213 -> 146; 214 -> 175; 215 -> 242
                        216 -> 68; 217 -> 27; 218 -> 190; 219 -> 153; 220 -> 103; 221 -> 233; 222 -> 130; 223 -> 90
                        224 -> 99; 225 -> 1; 226 -> 252; 227 -> 202; 228 -> 191; 229 -> 44; 230 -> 212; 231 -> 115
                        232 -> 158; 233 -> 101; 234 -> 226; 235 -> 41; 236 -> 205; 237 -> 47; 238 -> 10; 239 -> 31
                        240 -> 62; 241 -> 50; 242 -> 172; 243 -> 143; 244 -> 232; 245 -> 35; 246 -> 219; 247 -> 59
                        248 -> 74; 249 -> 119; 250 -> 142; 251 -> 76; 252 -> 170; 253 -> 49; 254 -> 96
                        else -> 155
                    }
                    // Two running keys come from the seed's low byte and second byte, each minus
                    // base and wrapped into 0..255; for example, a low byte of 10 with base 200
                    // gives -190, then 66.
                    var even = (seed and 0xff) - base
                    if (even < 0) even += 256
                    var odd = ((seed and 0xffff) ushr 8) - base
                    if (odd < 0) odd += 256
                    // Even and odd positions use separate keys. After each char, its key is
                    // rotated right by 3 within a byte and xored with the decoded char, so each
                    // char depends on earlier ones of the same parity and a string decodes only
                    // from its start.
                    for (i in chars.indices) {
                        if (i % 2 == 0) {
                            chars[i] = (chars[i].code xor even).toChar()
                            even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
                        } else {
                            chars[i] = (chars[i].code xor odd).toChar()
                            odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
                        }
                    }
                    // The result is cached, so later calls with the same id return the stored
                    // string without decoding.
                    decryptedStrings[index] = String(chars).intern()
                }
                return decryptedStrings[index]!!
            }
        }
    }

    companion object {
        /**
         * Counter raised by each AlertTask created under the Intrinsics.b() condition; it is
         * shared across all checks.
         */
        private var guard = 0

        @JvmStatic
        fun setGuard(value: Int) {
            guard = value
        }

        @JvmStatic
        fun getGuard(): Int = guard

        /**
         * Returns 67 only while no task has raised the guard, and 0 afterwards.
         */
        @JvmStatic
        fun computeGuard(): Int = if (getGuard() == 0) 67 else 0

        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        // Unpacks the length-prefixed string segments
        init {
            // Builds an 8-entry table in the same two-segment layout as AlertTask's, starting with
            // chunks 18 and 14 and keys 100 and 41.
            val strings = arrayOfNulls<String>(8)
            var count = 0
            var data = ""
            var length = data.length
            var chunk = 18
            var pos = -1
            var key = 100
            var secondPart = false
            while (true) {
                pos++
                strings[count++] = unmask(data.substring(pos, pos + chunk), key)
                pos += chunk
                if (pos < length) {
                    chunk = data[pos].code
                    continue
                }
                if (secondPart) break
                data = ""
                length = data.length
                chunk = 14
                pos = -1
                key = 41
                secondPart = true
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(8)
        }

        /**
         * Uses the same mod-7 salt scheme as AlertTask's unmask, with its own salts.
         */
        private fun unmask(segment: String, key: Int): String {
            val chars = segment.toCharArray()
            var index = 0
            do {
                val salt = when (index % 7) {
                    0 -> 118
                    1 -> 55
                    2 -> 19
                    3 -> 67
                    4 -> 113
                    5 -> 31
                    else -> 4
                }
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
                index++
            } while (index < chars.size)
            return String(chars).intern()
        }

        // Decodes a string constant on first use and caches it
        private fun decrypt(id: Int, seed: Int): String {
            // Uses its own xor constant to map ids to this 8-entry table.
            val index = (id xor 0x3ccf) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // Has its own substitution table; the key derivation and alternating decoding
                // below match AlertTask's decrypt.
                val base = when (chars[0].code and 0xff) {
                    0 -> 1; 1 -> 108; 2 -> 255; 3 -> 122; 4 -> 58; 5 -> 72; 6 -> 207; 7 -> 223
                    8 -> 32; 9 -> 8; 10 -> 30; 11 -> 130; 12 -> 27; 13 -> 236; 14 -> 126; 15 -> 200
                    16 -> 210; 17 -> 235; 18 -> 244; 19 -> 189; 20 -> 153; 21 -> 63; 22 -> 179; 23 -> 70
                    24 -> 196; 25 -> 116; 26 -> 43; 27 -> 132; 28 -> 88; 29 -> 147; 30 -> 246; 31 -> 11
                    32 -> 239; 33 -> 127; 34 -> 187; 35 -> 182; 36 -> 60; 37 -> 136; 38 -> 169; 39 -> 3
                    40 -> 105; 41 -> 180; 42 -> 209; 43 -> 57; 44 -> 12; 45 -> 146; 46 -> 201; 47 -> 110
                    48 -> 75; 49 -> 159; 50 -> 172; 51 -> 24; 52 -> 77; 53 -> 231; 54 -> 216; 55 -> 161
                    56 -> 217; 57 -> 106; 58 -> 202; 59 -> 109; 60 -> 139; 61 -> 45; 62 -> 243; 63 -> 115
                    64 -> 138; 65 -> 149; 66 -> 238; 67 -> 84; 68 -> 242; 69 -> 6; 70 -> 165; 71 -> 62
                    72 -> 39; 73 -> 94; 74 -> 183; 75 -> 107; 76 -> 65; 77 -> 134; 78 -> 68; 79 -> 226
                    80 -> 154; 81 -> 124; 82 -> 50; 83 -> 171; 84 -> 219; 85 -> 66; 86 -> 249; 87 -> 25
                    88 -> 128; 89 -> 174; 90 -> 17; 91 -> 103; 92 -> 23; 93 -> 41; 94 -> 198; 95 -> 240
                    96 -> 177; 97 -> 69; 98 -> 224; 99 -> 160; 100 -> 158; 101 -> 137; 102 -> 150; 103 -> 93
                    104 -> 191; 105 -> 0; 106 -> 213; 107 -> 241; 108 -> 167; 109 -> 100; 110 -> 193; 111 -> 163
                    112 -> 19; 113 -> 21; 114 -> 192; 115 -> 15; 116 -> 227; 117 -> 252; 118 -> 237; 119 -> 82
                    120 -> 83; 121 -> 229; 122 -> 55; 123 -> 145; 124 -> 80; 125 -> 91; 126 -> 250; 127 -> 113
                    128 -> 142; 129 -> 221; 130 -> 218; 131 -> 148; 132 -> 7; 133 -> 56; 134 -> 85; 135 -> 102
                    136 -> 166; 137 -> 176; 138 -> 28; 139 -> 61; 140 -> 156; 141 -> 90; 142 -> 52; 143 -> 67
                    144 -> 247; 145 -> 141; 146 -> 197; 147 -> 222; 148 -> 14; 149 -> 173; 150 -> 164; 151 -> 204
                    152 -> 98; 153 -> 47; 154 -> 230; 155 -> 10; 156 -> 26; 157 -> 22; 158 -> 155; 159 -> 112
                    160 -> 203; 161 -> 162; 162 -> 78; 163 -> 120; 164 -> 53; 165 -> 76; 166 -> 38; 167 -> 92
                    168 -> 71; 169 -> 29; 170 -> 214; 171 -> 228; 172 -> 168; 173 -> 4; 174 -> 18; 175 -> 233
                    176 -> 245; 177 -> 185; 178 -> 140; 179 -> 178; 180 -> 215; 181 -> 36; 182 -> 104; 183 -> 54
                    184 -> 20; 185 -> 195; 186 -> 87; 187 -> 97; 188 -> 46; 189 -> 48; 190 -> 144; 191 -> 111
                    192 -> 125; 193 -> 205; 194 -> 208; 195 -> 121; 196 -> 99; 197 -> 44; 198 -> 9; 199 -> 64
                    200 -> 79; 201 -> 31; 202 -> 81; 203 -> 49; 204 -> 51; 205 -> 186; 206 -> 131; 207 -> 211
                    208 -> 119; 209 -> 194; 210 -> 190; 211 -> 89; 212 -> 232; 213 -> 248; 214 -> 225; 215 -> 13
                    216 -> 184; 217 -> 254; 218 -> 253; 219 -> 34; 220 -> 96; 221 -> 133; 222 -> 16; 223 -> 40
                    224 -> 74; 225 -> 151; 226 -> 199; 227 -> 129; 228 -> 117; 229 -> 251; 230 -> 101; 231 -> 86
                    232 -> 37; 233 -> 157; 234 -> 5; 235 -> 2; 236 -> 114; 237 -> 181; 238 -> 170; 239 -> 212
                    240 -> 35; 241 -> 175; 242 -> 152; 243 -> 206; 244 -> 95; 245 -> 143; 246 -> 135; 247 -> 42
                    248 -> 73; 249 -> 59; 250 -> 33; 251 -> 123; 252 -> 118; 253 -> 220; 254 -> 188
                    else -> 234
                }
                var even = (seed and 0xff) - base
                if (even < 0) even += 256
                var odd = ((seed and 0xffff) ushr 8) - base
                if (odd < 0) odd += 256
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor even).toChar()
                        even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // The result is cached per index, so each constant is decoded once.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }
}
