/*
 * Builds and holds the per-player list of AbstractCheck instances, each constructed with the same
 * PlayerData. The constructor fills the list in a fixed order and adds some checks only when
 * MathUtils.getServerVersion() meets a threshold. It then calls loadConfig on every check in this
 * list, but only while the companion flag loaded is still false, and sets that flag afterwards.
 * The flag lives in the companion object, so one value is shared by every CheckManager in the
 * process. Callers get the whole list through getCheck, or one check by its exact class through
 * the get operator.
 */
package me.quanebex.matrix

import java.util.ArrayList

class CheckManager(private val playerData: PlayerData) {
    /**
     * Filled only by the constructor; get scans it in this insertion order.
     */
    private val checks: MutableList<AbstractCheck> = ArrayList()

    init {
        addCheck(CheckF3(playerData))
        addCheck(LocationUtil3(playerData))
        addCheck(CheckD6(playerData))
        addCheck(CheckEz(playerData))
        addCheck(CheckFt(playerData))
        addCheck(CheckEm(playerData))
        addCheck(CheckEk(playerData))
        addCheck(CheckDx(playerData))
        addCheck(KillAuraCheck(playerData))
        addCheck(Guard(playerData))
        addCheck(CheckDa(playerData))
        addCheck(CheckE_(playerData))
        addCheck(CheckDj(playerData))
        addCheck(CheckE3(playerData))
        addCheck(KillAuraCheck3(playerData))
        addCheck(CheckDe(playerData))
        addCheck(CheckFl(playerData))
        addCheck(CheckFc(playerData))
        // Exactly one of these two is added: version 17 and up gets CheckF_, and anything lower,
        // such as 16, gets CheckFr.
        if (MathUtils.getServerVersion() >= 17) {
            addCheck(CheckF_(playerData))
        } else {
            addCheck(CheckFr(playerData))
        }
        addCheck(MovementCheck(playerData))
        if (MathUtils.getServerVersion() >= 9) {
            addCheck(CheckEe(playerData))
        }
        addCheck(CheckE7(playerData))
        addCheck(CheckE5(playerData))
        addCheck(CheckE0(playerData))
        addCheck(CheckEf(playerData))
        addCheck(CheckE4(playerData))
        addCheck(CheckEx(playerData))
        addCheck(CheckE2(playerData))
        addCheck(CheckE8(playerData))
        addCheck(CactusBerryMoveCheck(playerData))
        addCheck(CheckE9(playerData))
        if (MathUtils.getServerVersion() >= 13) {
            addCheck(CheckEo(playerData))
        }
        addCheck(CheckEg(playerData))
        // Versions 9 and up get these three checks, while only version 8 gets the block below, so
        // a version under 8 gets neither group.
        if (MathUtils.getServerVersion() >= 9) {
            addCheck(CheckEw(playerData))
            addCheck(VehicleCheck(playerData))
            addCheck(CheckEb(playerData))
        }
        if (MathUtils.getServerVersion() == 8) {
            addCheck(CheckEy(playerData))
            addCheck(CheckEq(playerData))
            addCheck(CheckE1(playerData))
        }
        addCheck(CheckEv(playerData))
        addCheck(CheckEn(playerData))
        addCheck(CheckEd(playerData))
        // Added only from version 12, so version 11 skips it.
        if (MathUtils.getServerVersion() >= 12) {
            addCheck(CheckEt(playerData))
        }
        addCheck(CheckDi(playerData))
        addCheck(CheckD7(playerData))
        addCheck(CheckD0(playerData))
        addCheck(CheckDg(playerData))
        addCheck(CheckDw(playerData))
        if (MathUtils.getServerVersion() >= 9) {
            addCheck(CheckDb(playerData))
        }
        addCheck(CheckD4(playerData))
        addCheck(CheckDz(playerData))
        addCheck(CheckDu(playerData))
        addCheck(CheckD5(playerData))
        addCheck(CheckD2(playerData))
        addCheck(CheckD9(playerData))
        addCheck(CheckDf(playerData))
        addCheck(VelocityCheck2(playerData))
        addCheck(VelocityCheck3(playerData))
        addCheck(StringCache(playerData))
        addCheck(InteractReachCheck(playerData))
        addCheck(BlockBreakCheck(playerData))
        addCheck(CheckE6(playerData))
        // Check configs are loaded only by the first manager created
        if (!loaded) {
            // An exception from one loadConfig ends the forEach at that check and is printed and
            // logged; the flag below is set either way, so no later manager attempts the load
            // again.
            try {
                checks.forEach { obj: AbstractCheck -> obj.loadConfig() }
            } catch (e: Exception) {
                e.printStackTrace()
                Matrix.log(loadErrorMessage)
            }
            loaded = true
        }
    }

    private fun addCheck(check: AbstractCheck) {
        checks.add(check)
    }

    /**
     * Returns the live list itself rather than a copy, so a caller that changes it changes this
     * manager's checks.
     */
    fun getCheck(): MutableList<AbstractCheck> {
        return checks
    }

    fun getPlayerData(): PlayerData {
        return playerData
    }

    /**
     * Compares exact runtime classes, so asking for a superclass of a check returns null, as does
     * asking for a class that the version branches left out.
     */
    operator fun <T : AbstractCheck> get(clazz: Class<T>): T? {
        for (check in checks) {
            if (check.javaClass == clazz) {
                return clazz.cast(check)
            }
        }
        return null
    }

    companion object {
        @JvmField
        var loaded = false

        /**
         * Computed once when the companion object initializes, and used only as the log line after
         * a failed config load.
         */
        private val loadErrorMessage: String = decode("")

        // Strings are stored XOR-ed with a repeating key
        private fun decode(encoded: String): String {
            val chars = encoded.toCharArray()
            for (index in chars.indices) {
                // Each character is XOR-ed with a value picked by its position modulo 7, so the
                // key repeats every seven characters, and running decode twice gives back the
                // input.
                val key = when (index % 7) {
                    0 -> 101
                    1 -> 15
                    2 -> 42
                    3 -> 77
                    4 -> 93
                    5 -> 88
                    else -> 44
                }
                chars[index] = (chars[index].code xor (71 xor key)).toChar()
            }
            return String(chars).intern()
        }
    }
}
