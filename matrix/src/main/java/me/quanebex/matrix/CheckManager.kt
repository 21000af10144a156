/*
 * Builds the list of checks for one PlayerData in a fixed order and finds a check by its exact
 * class. The companion's loaded flag is shared by every instance, so only the first CheckManager
 * built in the process calls loadConfig on its checks and later ones skip it. VehicleCheck joins
 * the list only on servers whose minor version is 9 or higher.
 */
package me.quanebex.matrix

class CheckManager(val playerData: PlayerData) {
    val checks = mutableListOf<AbstractCheck>()

    init {
        addCheck(BadPacketsMovementCheck(playerData))
        addCheck(KillAuraCheck(playerData))
        addCheck(KillAuraCheck3(playerData))
        addCheck(MovementCheck(playerData))
        addCheck(CactusBerryMoveCheck(playerData))
        // On lower versions getCheck(VehicleCheck::class.java) returns null, so callers must
        // handle a missing vehicle check.
        if (ServerVersion.getMinorVersion() >= 9) {
            addCheck(VehicleCheck(playerData))
        }
        addCheck(VelocityCheck2(playerData))
        addCheck(VelocityCheck3(playerData))
        addCheck(StringCache(playerData))
        addCheck(InteractReachCheck(playerData))
        addCheck(BlockBreakCheck(playerData))
        addCheck(MovePredictionCheck(playerData))
        addCheck(GroundSpoofCheck(playerData))
        addCheck(NoFallCheck(playerData))
        addCheck(VehicleMoveCheck(playerData))
        addCheck(FlyingMovementCheck(playerData))
        addCheck(ElytraCheck(playerData))
        addCheck(InventoryGuard(playerData))
        addCheck(KillAuraRotationCheck(playerData))
        addCheck(KillAuraCheck2(playerData))
        addCheck(KillAuraCheck4(playerData))
        addCheck(ScaffoldCheck2(playerData))
        // If one loadConfig throws, the checks after it in the list are not loaded, yet loaded
        // still becomes true, so no later instance tries again.
        if (!loaded) {
            try {
                checks.forEach(AbstractCheck::loadConfig)
            }catch (e: Exception) {
                e.printStackTrace()
                Matrix.log(loadErrorMessage)
            }
            loaded = true
        }
    }

    private fun addCheck(check: AbstractCheck) = checks.add(check)

    @Suppress("UNCHECKED_CAST")
    fun <T : AbstractCheck> getCheck(check: Class<T>): T? {
        checks.forEach {
            // Matches the exact runtime class only, so a subclass instance is not found by asking
            // for its superclass, and the first match in list order is returned.
            if (it::class.java == check) {
                return it as T
            }
        }

        return null
    }

    companion object {
        @JvmField
        var loaded = false

        private val loadErrorMessage = decode("")

        // XORs each character with 111 and a repeating seven-value key
        private fun decode(encoded: String): String {
            val key = intArrayOf(
                120,
                22,
                64,
                85,
                36,
                52,
                124
            )
            val chars = encoded.toCharArray()
            for (i in chars.indices) {
                // XOR undoes itself, so running decode on its own output gives back the input.
                chars[i] = (chars[i].code xor (111 xor key[i % 7])).toChar()
            }
            return String(chars).intern()
        }
    }
}
