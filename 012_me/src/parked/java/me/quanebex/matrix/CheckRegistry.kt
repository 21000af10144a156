/*
 * Builds, for one player, an ordered list of detection checks that all share the same PlayerData.
 * Some checks are chosen by whether ServerHooks is enabled, others by the server's minor version.
 * The list keeps the order in which init adds them. Configuration loading is coordinated across
 * every registry through the shared loaded flag in the companion. getCheck then looks up a check
 * by its exact runtime class.
 */
package me.quanebex.matrix

class CheckRegistry(val playerData: PlayerData) {
    /**
     * Filled only during init, in the order the addCheck calls run; getCheck returns the first
     * match in this order.
     */
    val checks: MutableList<Check> = ArrayList()

    init {
        addCheck(CommandCheck(playerData))

        addCheck(KillAuraCheck(playerData))
        addCheck(ReachCheck(playerData))
        addCheck(AutoClickerCheck(playerData))
        addCheck(CriticalsCheck(playerData))
        addCheck(HitBoxCheck(playerData))
        addCheck(AimCheck(playerData))
        // Exactly one of InteractCheck or CropCheck is registered, depending on
        // ServerHooks.enabled.
        if (ServerHooks.enabled) {
            addCheck(InteractCheck(playerData))
        } else {
            addCheck(CropCheck(playerData))
        }
        addCheck(TrampleCheck(playerData))

        addCheck(InventoryMoveCheck(playerData))
        addCheck(InventoryClickCheck(playerData))
        addCheck(AutoArmorCheck(playerData))
        addCheck(ChestStealerCheck(playerData))
        addCheck(FastUseCheck(playerData))
        addCheck(ItemSwapCheck(playerData))
        addCheck(InventoryOpenCheck(playerData))

        addCheck(GeneralCheck(playerData))

        addCheck(BadPacketsCheck(playerData))
        addCheck(TimerCheck(playerData))
        addCheck(PacketOrderCheck(playerData))
        // Minor version 16 gets LegacyPacketCheck; 17 and above get ModernPlaceCheck instead, so
        // only one of the two is ever present.
        if (ServerVersion.getMinorVersion() < 17) {
            addCheck(LegacyPacketCheck(playerData))
        } else {
            addCheck(ModernPlaceCheck(playerData))
        }

        addCheck(ScaffoldCheck(playerData))
        // Added only for minor version 9 and up, so a minor-8 server skips it.
        if (ServerVersion.getMinorVersion() >= 9) {
            addCheck(OffhandPlaceCheck(playerData))
        }
        addCheck(FastPlaceCheck(playerData))
        addCheck(PlaceAngleCheck(playerData))
        addCheck(PlaceReachCheck(playerData))
        addCheck(TowerCheck(playerData))
        addCheck(AirPlaceCheck(playerData))
        addCheck(LiquidPlaceCheck(playerData))
        addCheck(PlaceRotationCheck(playerData))
        addCheck(BlockFaceCheck(playerData))
        addCheck(ExpandCheck(playerData))
        addCheck(PlaceSpeedCheck(playerData))
        if (ServerVersion.getMinorVersion() >= 13) {
            addCheck(WaterloggedPlaceCheck(playerData))
        }
        addCheck(PlaceRayCheck(playerData))

        if (ServerVersion.getMinorVersion() >= 9) {
            addCheck(DualWieldCheck(playerData))
            addCheck(SwapPlaceCheck(playerData))
            addCheck(ShieldCheck(playerData))
        }
        // Only an exact minor version of 8 gets these three. From 9 on, DualWield, SwapPlace and
        // Shield are added instead, so the two sets never apply together.
        if (ServerVersion.getMinorVersion() == 8) {
            addCheck(BlockingCheck(playerData))
            addCheck(SwordCheck(playerData))
            addCheck(LegacyPlaceCheck(playerData))
        }

        addCheck(VerticalCheck(playerData))
        addCheck(StepCheck(playerData))
        addCheck(ClimbCheck(playerData))

        if (ServerVersion.getMinorVersion() >= 12) addCheck(InvalidStateCheck(playerData))

        addCheck(SpeedCheck(playerData))
        addCheck(StrafeCheck(playerData))
        addCheck(NoFallCheck(playerData))
        addCheck(GroundSpoofCheck(playerData))
        addCheck(PhaseCheck(playerData))

        if (ServerVersion.getMinorVersion() >= 9) addCheck(ElytraCheck(playerData))

        addCheck(VelocityCheck(playerData))

        addCheck(MovementCheck(playerData))

        addCheck(VehicleFlyCheck(playerData))
        addCheck(VehicleSpeedCheck(playerData))
        addCheck(VehicleControlCheck(playerData))
        addCheck(VehicleJumpCheck(playerData))
        addCheck(VehicleMoveCheck(playerData))

        addCheck(FlyCheck(playerData))
        addCheck(HoverCheck(playerData))
        addCheck(GlideCheck(playerData))

        addCheck(MoveFixCheck(playerData))
        addCheck(SprintCheck(playerData))
        addCheck(SneakCheck(playerData))

        // Configurations are loaded only once, by the first registry created
        if (!loaded) {
            // If one loadConfig throws, forEach stops and the checks after it are not loaded. The
            // stack trace is printed and a log message is sent. loaded is still set to true, so
            // later registries do not retry.
            try {
                checks.forEach { it.loadConfig() }
            } catch (e: Exception) {
                e.printStackTrace()
                Matrix.log(message)
            }
            loaded = true
        }
    }

    private fun addCheck(check: Check) {
        checks.add(check)
    }

    /**
     * Compares the exact runtime class, so a parent class's Class does not match a subclass
     * instance. Returns the first match in list order, or null if there is none.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Check> getCheck(clazz: Class<T>): T? {
        for (check in checks) {
            if (check.javaClass == clazz) {
                return check as T
            }
        }
        return null
    }

    companion object {
        /**
         * Shared by every registry in the process; it becomes true after the first registry's
         * configuration pass.
         */
        @JvmStatic
        var loaded = false
        private const val message = ""
        private var enabled = false

        val isDisabled: Boolean
            get() = !enabled


        init {
            if (!isDisabled) {
                enabled = true
            }
        }
    }
}
