/*
 * Builds, per player, the ordered list of checks that share that player's PlayerData, choosing
 * some of them by a debug setting and by the server's minor version. The first manager built in
 * the process also calls loadConfig on each of its checks, guarded by a flag shared across all
 * instances. Afterwards callers look up a single check by its exact class through findCheck.
 */
package me.quanebex.matrix

class CheckManager(val playerData: PlayerData) {
    /**
     * Filled once in init, in the order of the addCheck calls; findCheck scans it in that same
     * order.
     */
    val checks = mutableListOf<Check>()

    companion object {
        // Shared by every CheckManager in the process, not kept per player; once true, no later
        // manager loads configs.
        var checksPassed = false
        private val logTag = "".intern()
    }

    init {
        addCheck(BoatCheck(playerData))
        addCheck(ClickCheck(playerData))
        addCheck(MoveCheck(playerData))
        addCheck(FlyCheck(playerData))
        addCheck(SpeedCheck(playerData))
        addCheck(ReachCheck(playerData))
        // Debug mode swaps NukerCheck for ItemCheck, so exactly one of the two is registered.
        if(Settings.debugEnabled){
            addCheck(ItemCheck(playerData))
        } else {
            addCheck(NukerCheck(playerData))
        }
        addCheck(ChatCheck(playerData))
        addCheck(CrystalCheck(playerData))
        addCheck(TimerCheck(playerData))
        addCheck(VelocityCheck(playerData))
        addCheck(ScaffoldCheck(playerData))
        addCheck(KillAuraCheck(playerData))
        addCheck(AutoClickCheck(playerData))
        addCheck(InventoryCheck(playerData))
        addCheck(PhaseCheck(playerData))
        addCheck(StepCheck(playerData))
        addCheck(ElytraCheck(playerData))
        addCheck(AimCheck(playerData))
        // For example, at minor version 8 this adds JesusCheck and the block below adds
        // AnchorCheck, BedCheck and ClipCheck, while ReachBoxCheck, SprintCheck, JumpCheck,
        // WebCheck, FastPlaceCheck, ReverseCheck and DamageCheck are left out.
        if (ServerVersion.minorVersion() < 17) {
            addCheck(JesusCheck(playerData))
        } else {
            addCheck(NoFallCheck(playerData))
        }
        addCheck(BlinkCheck(playerData))
        if (ServerVersion.minorVersion() >= 9) {
            addCheck(ReachBoxCheck(playerData))
        }
        addCheck(HitboxCheck(playerData))
        addCheck(TridentCheck(playerData))
        addCheck(BowCheck(playerData))
        addCheck(EatCheck(playerData))
        addCheck(PearlCheck(playerData))
        addCheck(SneakCheck(playerData))
        addCheck(RotationCheck(playerData))
        addCheck(BurrowCheck(playerData))
        addCheck(PacketCheck(playerData))
        addCheck(LiquidCheck(playerData))
        if (ServerVersion.minorVersion() >= 13) {
            addCheck(FastPlaceCheck(playerData))
        }
        addCheck(ChestCheck(playerData))
        if (ServerVersion.minorVersion() >= 9) {
            addCheck(SprintCheck(playerData))
            addCheck(JumpCheck(playerData))
            addCheck(WebCheck(playerData))
        }
        if (ServerVersion.minorVersion() == 8) {
            addCheck(AnchorCheck(playerData))
            addCheck(BedCheck(playerData))
            addCheck(ClipCheck(playerData))
        }
        addCheck(SafeWalkCheck(playerData))
        addCheck(TowerCheck(playerData))
        addCheck(StrafeCheck(playerData))
        if (ServerVersion.minorVersion() >= 12) {
            addCheck(ReverseCheck(playerData))
        }
        addCheck(GlideCheck(playerData))
        addCheck(ZoomCheck(playerData))
        addCheck(HoverCheck(playerData))
        addCheck(ExploitCheck(playerData))
        addCheck(BlockCheck(playerData))
        if (ServerVersion.minorVersion() >= 9) {
            addCheck(DamageCheck(playerData))
        }
        addCheck(FreecamCheck(playerData))
        addCheck(XrayCheck(playerData))
        addCheck(ThrowCheck(playerData))
        addCheck(ExtinguishCheck(playerData))
        addCheck(HeadCheck(playerData))
        addCheck(NameCheck(playerData))
        addCheck(MountCheck(playerData))
        addCheck(SkinCheck(playerData))
        addCheck(SwingCheck(playerData))
        addCheck(TeleportCheck(playerData))
        addCheck(VehicleCheck(playerData))
        addCheck(SpawnCheck(playerData))
        addCheck(WorldCheck(playerData))
        // Check configs are loaded only by the first manager created
        if(!checksPassed){
            try {
                // One try wraps the whole loop, so an exception from one check skips loadConfig
                // for every check after it.
                checks.forEach {
                    it.loadConfig()
                }
            }catch (e:Exception){
                e.printStackTrace()
                Matrix.log(logTag)
            }
        }
        // Set even when loading threw, so a failed load is not retried by managers created later.
        checksPassed = true
    }

    /**
     * Returns the Boolean from MutableList.add, which the calls in init ignore.
     */
    private fun addCheck(check: Check) = checks.add(check)

    /**
     * Matches the exact runtime class, so asking for a superclass finds nothing; returns the first
     * match in registration order, or null when that check was not registered for this server
     * version.
     */
    fun <T : Check> findCheck(clazz: Class<T>): T? {
        for (check in checks) {
            if (check.javaClass == clazz){
                // Unchecked cast, backed by the class equality tested just above.
                return check as T?
            }
        }
        return null
    }
}
