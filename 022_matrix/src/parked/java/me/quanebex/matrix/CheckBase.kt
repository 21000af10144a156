/*
 * Reports rule violations for one player's check. flag and tryFlag throttle reports and drop those
 * for disabled components or exempt players. They replace the amount with a configured
 * per-component value, optionally lower it when server ticks per second are low, and fire a
 * cancellable PlayerViolationEvent whose listeners may change the amount. The player's other
 * checks then receive onFlag, and a CheckTask is scheduled on the server thread to build the
 * alert, send it, optionally log it and record it with the ViolationManager. setCheckType must be
 * called before a report passes the early checks, because both paths then dereference checkType
 * with !!.
 */
package me.quanebex.matrix

import me.quanebex.matrix.api.events.PlayerViolationEvent
import org.bukkit.Bukkit
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Player

// Subclasses use tryFlag/flag to report a violation.
abstract class CheckBase(private val playerData: PlayerData2) : Checkable, Configurable {

    /**
     * Null until setCheckType is called. Exemption, the low-tick scaling, the event, the config
     * lookup and equality all read it.
     */
    private var checkType: CheckType? = null

    /**
     * Counts calls within the current one-second window. flag and tryFlag share this counter, so
     * they share one budget.
     */
    private var violationCount = 0
    /**
     * Start of the current throttle window. It starts at 0, so the first call always opens a new
     * window.
     */
    private var lastResetFPS = 0L

    /**
     * Re-read on every access, so it can turn null when PlayerData2 no longer holds a player.
     */
    val player: Player? get() = playerData.getPlayer()

    /**
     * A Runnable handed to the Bukkit scheduler. It carries the amount and managers captured when
     * the report was made.
     */
    class CheckTask(
        val player: Player,
        val checkType: CheckType,
        violations: Int,
        val component: String,
        val message: String,
        val playerData: PlayerData2,
        val playerDataManager: PlayerDataManager,
        val violationManager: ViolationManager
    ) : Runnable {
        // Only run can change this. It may set it to 0 before the alert text and the stored record
        // use it.
        var violations: Int = violations
            private set

        override fun run() {
            if (player == null) return
            // With lag compensation on, the check types listed below have their amount zeroed when
            // lastUpdate is within 250 ms of now after update(). The alert naming the check and
            // player is sent for every type that reaches this point.
            ElytraState.update()
            if (CheckSettings.lagCompensation) {
                val elytraTime = TimeUtil.currentTime() - ElytraState.lastUpdate
                if (elytraTime <= 250) {
                    if (checkType in setOf(CheckType.KILLAURA, CheckType.HITBOX, CheckType.MOVE, CheckType.BADPACKETS, CheckType.INTERACT, CheckType.BLOCK, CheckType.PHASE, CheckType.ELYTRA)) {
                        violations = 0
                    }
                    Alerts.send(decrypt(26271, 2161) + checkType.getDisplayName() + decrypt(26265, 27680) + playerData.getName() + decrypt(26258, 14569))
                }
            }

            val playerName = player.getName()
            val checkName = checkType.getDisplayName()
            val ping = NetworkUtil.getPing(player)
            val tps = MathUtil.round(TpsMonitor.getTps(), 2)
            // The total shown in the alert is this report plus what is already stored for the
            // type, for example 3 new on 10 stored gives 13. The report itself is stored only at
            // the end of run.
            val toVL = violations + violationManager.getViolations(checkType)
            val lagPoints = playerData.lagPoints.toInt()

            // Placeholders are replaced in order. Because message goes in third, any later
            // placeholder tokens inside the message text are also replaced.
            val format = Messages.alertFormat
                .replace(decrypt(26266, 17534), playerName)
                .replace(decrypt(26261, 3141), checkName)
                .replace(decrypt(26264, 29366), message)
                .replace(decrypt(26268, -2893), violations.toString())
                .replace(decrypt(26263, -28530), toVL.toString())
                .replace(decrypt(26267, -9873), ping.toString())
                .replace(decrypt(26262, 32602), tps.toString())
                .replace(decrypt(26269, -30096), component)
                .replace(decrypt(26260, -3791), playerData.getClientInfo().getName())
                .replace(decrypt(26270, 7815), lagPoints.toString())

            // Only receivers with alerts enabled get the text. A receiver whose alert target is
            // set gets it only when that target is the reported player.
            for (pd in playerDataManager.getPlayerDataMap().values) {
                if (!pd.isAlertsEnabled()) continue
                // Receivers with an alert target only get alerts about that player
                val target = if (pd.getAlertTarget() == null) pd.getPlayer()
                             else if (player.uniqueId == pd.getAlertTarget()) pd.getPlayer()
                             else continue
                target.sendMessage(Messages.prefix + format)
            }

            if (CheckSettings.logViolations) {
                // The log write is handed to the async pool, so it does not run on the server
                // thread.
                Matrix.getInstance().getAsyncPool().execute { Matrix.getInstance().getMatrixLogger().log(format) }
            }

            // Stored after the alerts were sent, which is why toVL added this report by hand.
            violationManager.addViolation(playerData, checkType, violations, component, message)
        }

        companion object {
            /**
             * unpackSegments cycles through these seven values by character position.
             */
            private val SEGMENT_MASK = intArrayOf(113, 14, 100, 87, 9, 101, 122)
            /**
             * decodeString picks its seed from this table using the low byte of an entry's first
             * character.
             */
            private val DECODE_TABLE = intArrayOf(
                99, 129, 249, 163, 254, 51, 220, 127, 164, 183, 231, 3, 42, 102, 147, 38,
                176, 107, 8, 44, 200, 101, 59, 62, 244, 110, 71, 7, 233, 128, 206, 33,
                248, 158, 114, 31, 85, 192, 124, 106, 199, 174, 24, 104, 166, 15, 187, 255,
                111, 225, 119, 202, 169, 154, 241, 54, 168, 221, 188, 2, 216, 45, 108, 120,
                81, 64, 11, 242, 22, 10, 19, 186, 247, 18, 80, 25, 12, 46, 226, 234,
                72, 175, 69, 49, 171, 116, 39, 178, 55, 180, 26, 76, 198, 246, 63, 139,
                149, 133, 89, 156, 123, 75, 9, 160, 150, 6, 213, 131, 29, 144, 97, 251,
                82, 84, 77, 125, 140, 70, 28, 35, 92, 16, 208, 27, 91, 65, 197, 68,
                170, 146, 103, 113, 79, 194, 126, 173, 53, 118, 141, 184, 94, 204, 21, 23,
                43, 121, 182, 20, 148, 243, 162, 142, 218, 209, 130, 143, 201, 50, 47, 250,
                30, 0, 1, 228, 190, 34, 185, 78, 252, 215, 67, 238, 134, 52, 145, 239,
                40, 115, 195, 98, 32, 217, 211, 189, 212, 36, 223, 138, 37, 230, 191, 122,
                161, 58, 151, 155, 210, 181, 86, 5, 66, 229, 205, 172, 245, 74, 219, 253,
                48, 87, 105, 112, 236, 203, 13, 227, 232, 88, 193, 137, 117, 153, 152, 57,
                56, 167, 196, 14, 41, 17, 235, 109, 95, 207, 132, 73, 237, 96, 100, 240,
                165, 179, 135, 60, 90, 93, 222, 214, 159, 177, 4, 157, 83, 61, 136, 224
            )
            /**
             * Built once, when the companion is initialised.
             */
            private val encodedStrings: Array<String> = unpackStrings("", 4, 39, "", 7, 77, SEGMENT_MASK)
            /**
             * Cache with the same indexes as encodedStrings. Each slot is filled on first use.
             */
            private val decodedStrings = arrayOfNulls<String>(13)

            private fun decrypt(id: Int, key: Int): String {
                // The id is mapped to an index. Once a slot is cached, the key is ignored on later
                // calls for that index.
                val index = (id xor 0x669e) and 0xffff
                return decodedStrings[index]
                    ?: decodeString(encodedStrings[index], key, DECODE_TABLE).also { decodedStrings[index] = it }
            }
        }
    }

    fun flag(component: String, message: String, violations: Int) {
        // Negative amounts return before the throttle counter changes.
        if (violations < 0) return
        // At most 50 reports per second are handled
        violationCount++
        val elapsed = TimeUtil.currentTime() - lastResetFPS
        // The call that opens a window resets the count to 0 after incrementing it. That call and
        // the next 50 pass, and later calls in the window return.
        if (elapsed > 1000) { violationCount = 0; lastResetFPS = TimeUtil.currentTime() }
        if (violationCount > 50) return
        if (playerData.getPlayer() == null) return
        // A null disabledComponents set counts as nothing disabled.
        val blocked = CheckSettings.disabledComponents?.contains(component) == true || playerData.isExempt(checkType)
        if (blocked) return

        // A configured amount for the component replaces the caller's. If the component has no
        // entry, the caller's amount stays.
        var finalViolations = CheckSettings.componentViolations?.get(component) ?: violations

        if (CheckSettings.lagCompensation) {
            val tps = TpsMonitor.getTps()
            val threshold = CheckSettings.minTps
            if (tps <= threshold.toDouble()) {
                if (this.checkType == CheckType.MOVE || this.checkType == CheckType.BADPACKETS || this.checkType == CheckType.INTERACT || this.checkType == CheckType.BLOCK || this.checkType == CheckType.PHASE) {
                    // Integer halving, so 5 becomes 2 and 1 becomes 0.
                    finalViolations /= 2
                }
                // This alert is sent for every check type whenever ticks per second are at or
                // below the threshold, not only for the halved types.
                Alerts.send(decrypt(-32107, 9929) + this.checkType!!.getDisplayName() + decrypt(-32108, -22368) + playerData.getName() + decrypt(-32111, 10958))
            }
        }

        val playerDataManager = Matrix.getInstance().getPlayerDataManager()
        val violationManager = playerData.getViolationManager()
        val checkManager = playerData.getCheckManager()
        // Listeners see the amount after the override and the halving. They may cancel the report
        // or replace the amount.
        val event = PlayerViolationEvent(playerData.getPlayer(), component, checkType!!.toApiType(), message, finalViolations)
        Bukkit.getPluginManager().callEvent(event)
        if (event.isCancelled()) return
        finalViolations = event.getViolations()

        // Other checks are told before the player is checked again, so they are notified even if
        // the report stops at the next step.
        for (check in checkManager.getChecks()) {
            if (check === this) continue
            if (check == null) continue
            check.onFlag(this, component, message, finalViolations)
        }

        // Checked again because the player may have gone during event handling.
        val checkPlayer = playerData.getPlayer() ?: return

        // Only flag adds this history line. tryFlag does not.
        playerData.getViolationLog().add(this.checkType!!.getDisplayName() + decrypt(-32110, -16725) + message)
        // runTask runs the CheckTask on the server thread on a later tick, not inside this call.
        Bukkit.getScheduler().runTask(
            Matrix.getInstance(),
            CheckTask(checkPlayer, checkType!!, finalViolations, component, message, playerData, playerDataManager, violationManager)
        )
    }

    /**
     * Follows the same path as flag but returns true when throttled or scheduled, and false when
     * dropped, exempt, cancelled or the player is gone. Under low ticks it zeroes the amount for
     * every type and sends no alert or history line.
     */
    fun tryFlag(component: String, message: String, violations: Int): Boolean {
        if (violations < 0) return false
        violationCount++
        val elapsed = System.currentTimeMillis() - lastResetFPS
        if (elapsed > 1000) {
            violationCount = 0; lastResetFPS = System.currentTimeMillis()
        }
        // A throttled report returns true, the same value as one that was scheduled.
        if (violationCount > 50) return true
        if (playerData.getPlayer() == null) return false
        val blocked = CheckSettings.disabledComponents?.contains(component) == true || playerData.isExempt(checkType)
        if (blocked) return false

        var finalViolations = CheckSettings.componentViolations?.get(component) ?: violations

        if (CheckSettings.lagCompensation) {
            val tps = TpsMonitor.getTps()
            if (tps <= CheckSettings.minTps) {
                // The report still goes through the event and the alert with an amount of 0.
                finalViolations = 0
            }
        }

        val playerDataManager = Matrix.getInstance().getPlayerDataManager()
        val violationManager = playerData.getViolationManager()
        val checkManager = playerData.getCheckManager()

        val event = PlayerViolationEvent(playerData.getPlayer(), component, checkType!!.toApiType(), message, finalViolations)
        Bukkit.getPluginManager().callEvent(event)
        if (event.isCancelled()) return false
        finalViolations = event.getViolations()

        for (check in checkManager.getChecks()) {
            if (check === this) continue
            if (check == null) continue
            check.onFlag(this, component, message, finalViolations)
        }

        val checkPlayer = playerData.getPlayer() ?: return false
        Bukkit.getScheduler().runTask(Matrix.getInstance(), CheckTask(
            checkPlayer, checkType!!, finalViolations, component, message, playerData, playerDataManager, violationManager
        ))
        return true
    }

    /**
     * Does nothing by default. Subclasses override it to react to reports from sibling checks.
     */
    override fun onFlag(check: CheckBase, component: String, message: String, violations: Int) {}

    /**
     * Returns the stored violation total for this check type, not a configured limit.
     */
    val threshold: Int get() = playerData.getViolationManager().getViolations(checkType)

    /**
     * Needs checkType to be set.
     */
    val config: ConfigurationSection get() = checkType!!.getConfig().getSection()

    override fun loadConfig() {}

    fun getPlayerData(): PlayerData2 = playerData
    /**
     * The lag points are truncated, so 3.9 gives level 3.
     */
    val level: Int get() = playerData.lagPoints.toInt()
    fun getCategory(): CheckCategory = CheckCategory.fromLevel(level)
    fun getCheckType(): CheckType? = checkType
    fun setCheckType(checkType: CheckType?) { this.checkType = checkType }

    /**
     * Equality and the hash include the throttle counter and window start, so both can change with
     * every flag or tryFlag call.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is CheckBase) return false
        // Asks the other object too, so a subclass that narrows canEqual keeps equality symmetric.
        if (!other.canEqual(this)) return false
        if (violationCount != other.violationCount) return false
        if (lastResetFPS != other.lastResetFPS) return false
        if (getPlayerData() != other.getPlayerData()) return false
        return getCheckType() == other.getCheckType()
    }

    protected open fun canEqual(other: Any?): Boolean = other is CheckBase

    override fun hashCode(): Int {
        var result = 1
        result = result * 59 + violationCount
        // Folds the 64-bit timestamp into 32 bits by xoring its high and low halves.
        result = result * 59 + ((lastResetFPS ushr 32) xor lastResetFPS).toInt()
        result = result * 59 + getPlayerData().hashCode()
        // 43 stands in for a null check type, so a null type still adds to the hash.
        result = result * 59 + (getCheckType()?.hashCode() ?: 43)
        return result
    }

    companion object {
        /**
         * Separate tables and cache for the outer class's own message fragments.
         */
        private val SEGMENT_MASK = intArrayOf(27, 111, 32, 56, 63, 3, 32)
        private val DECODE_TABLE = intArrayOf(
            190, 66, 7, 197, 47, 151, 188, 24, 179, 164, 120, 110, 46, 9, 122, 218,
            200, 32, 221, 132, 207, 73, 118, 208, 239, 63, 232, 230, 31, 233, 75, 255,
            149, 130, 216, 38, 113, 214, 21, 51, 13, 59, 185, 247, 34, 165, 71, 19,
            219, 39, 193, 182, 6, 18, 5, 236, 74, 81, 82, 67, 84, 217, 43, 15,
            28, 168, 161, 180, 143, 248, 242, 125, 115, 144, 101, 156, 70, 224, 48, 11,
            33, 135, 65, 231, 107, 128, 131, 56, 40, 60, 102, 2, 145, 64, 173, 124,
            201, 117, 166, 146, 167, 77, 52, 55, 69, 177, 160, 220, 57, 100, 189, 241,
            87, 36, 35, 17, 155, 147, 97, 94, 148, 223, 123, 139, 187, 99, 152, 72,
            227, 112, 194, 104, 136, 12, 215, 213, 184, 54, 50, 30, 244, 42, 250, 78,
            137, 16, 142, 183, 225, 162, 109, 195, 153, 96, 134, 204, 129, 191, 240, 229,
            163, 243, 111, 119, 79, 23, 175, 61, 198, 4, 68, 88, 127, 91, 140, 41,
            169, 105, 235, 254, 159, 170, 92, 86, 154, 138, 10, 22, 176, 116, 126, 228,
            26, 203, 49, 157, 237, 181, 150, 226, 85, 106, 171, 238, 58, 76, 95, 205,
            210, 199, 209, 1, 246, 121, 196, 37, 186, 114, 20, 45, 14, 62, 178, 192,
            206, 172, 103, 211, 245, 93, 29, 141, 8, 249, 234, 0, 3, 108, 90, 53,
            222, 25, 98, 212, 202, 158, 83, 80, 133, 174, 89, 251, 253, 252, 44, 27
        )
        private val encodedStrings: Array<String> = unpackStrings("", 2, 82, "", 11, 1, SEGMENT_MASK)
        /**
         * Eight cached slots, filled lazily by the decrypt below.
         */
        private val decodedStrings = arrayOfNulls<String>(8)

        private fun decrypt(id: Int, key: Int): String {
            // Same lookup and caching as the CheckTask version, but with its own constant and
            // tables.
            val index = (id xor 0x8292) and 0xffff
            return decodedStrings[index]
                ?: decodeString(encodedStrings[index], key, DECODE_TABLE).also { decodedStrings[index] = it }
        }
    }
}

// Reads length-prefixed segments from both data strings and unmasks each with its key.
private fun unpackStrings(
    first: String, firstLength: Int, firstKey: Int,
    second: String, secondLength: Int, secondKey: Int,
    mask: IntArray
): Array<String> {
    val out = ArrayList<String>()
    // The first string's segments come first, so the second string's entries follow them in the
    // array.
    unpackSegments(first, firstLength, firstKey, mask, out)
    unpackSegments(second, secondLength, secondKey, mask, out)
    return out.toTypedArray()
}

/**
 * The first segment's length is passed in. Every later segment is preceded by one character whose
 * code is its length.
 */
private fun unpackSegments(data: String, firstLength: Int, key: Int, mask: IntArray, out: MutableList<String>) {
    var pos = 0
    var length = firstLength
    while (true) {
        // substring throws if a length runs past the end of the data.
        val chars = data.substring(pos, pos + length).toCharArray()
        for (i in chars.indices) {
            // The mask index restarts at 0 for each segment. For example, the character at
            // position 8 uses mask[1].
            chars[i] = (chars[i].code xor (key xor mask[i % 7])).toChar()
        }
        out.add(String(chars).intern())
        pos += length
        // Stops once a segment ends at or past the end of the data, so no length character is
        // read.
        if (pos >= data.length) break
        length = data[pos].code
        pos++
    }
}

// Decodes one stored string; even and odd positions use separate rolling keys.
private fun decodeString(encoded: String, key: Int, table: IntArray): String {
    val chars = encoded.toCharArray()
    // The seed is taken before the loop changes the first character.
    val seed = table[chars[0].code and 0xff]
    // Starting key for even positions: the low byte of key minus the seed, wrapped into 0..255.
    // For example, a low byte of 10 and a seed of 200 gives 66.
    var even = (key and 0xff) - seed
    if (even < 0) even += 256
    // Starting key for odd positions: the second byte of key minus the seed, wrapped the same way.
    var odd = ((key and 0xffff) ushr 8) - seed
    if (odd < 0) odd += 256
    for (i in chars.indices) {
        if (i % 2 == 0) {
            chars[i] = (chars[i].code xor even).toChar()
            // Rotates the key right by 3 within 8 bits, then mixes in the decoded character. For
            // example, 1 becomes 32 before the xor, so each key depends on earlier output.
            even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
        } else {
            chars[i] = (chars[i].code xor odd).toChar()
            odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
        }
    }
    // Interned, like the unpacked segments, so equal decoded strings share one instance.
    return String(chars).intern()
}
