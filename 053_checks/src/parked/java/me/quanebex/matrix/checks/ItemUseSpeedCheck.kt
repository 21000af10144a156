/*
 * Flags items that are finished faster than their use duration allows, but only while the player
 * is sending flying packets in a rapid streak. onPacketReceive keeps the timing state and the
 * moment of the last use-item packet, and onItemConsume compares the elapsed time with the
 * expected duration. Timing fields belong to each instance, while the companion settings are
 * shared by all instances and rewritten on every checkConfig call.
 */
package me.quanebex.matrix.checks

import me.quanebex.matrix.Matrix
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.event.PacketReceiveEvent
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.PacketWrapper
import org.bukkit.entity.LivingEntity
import org.bukkit.event.player.PlayerItemConsumeEvent
import kotlin.time.Duration.Companion.milliseconds

class ItemUseSpeedCheck(checkData: CheckData?) : Check(checkData, CheckType.DELAY) {
    private var lastPacketTime = 0L
    private var lastUseTime = 0L
    private var streak = 0
    private var useStartTime = 0L

    companion object {
        private var checkUsingItems = 0
        private var cancelAction = false
    }

    override fun checkConfig() {
        val c = getManager().getConfigFile()!!
        cancelAction = c.getConfiguration().getBoolean("cancel_action", true)
        checkUsingItems = getConfigSection().getInt("check_using_items", 1)
    }

    override fun onPacketReceive(common: PacketTypeCommon, event: PacketReceiveEvent, wrapper: PacketWrapper<*>?): Boolean {
        if (PacketUtil.isFlying(common)) {
            val time = TimeUtil2.now()
            val timeSinceLastPacket = time - lastPacketTime

            lastPacketTime = time
            // A gap of 40 ms or less extends the streak and stamps lastUseTime; any longer gap
            // resets the streak to zero.
            if (timeSinceLastPacket <= 40) {
                streak++
                lastUseTime = time
            } else {
                streak = 0
            }
        }
        if (PacketUtil.isUseItem(common)) {
            useStartTime = TimeUtil2.now()
        }
        return false
    }

    override fun onItemConsume(event: PlayerItemConsumeEvent) {
        val useTime = Matrix.Companion.getInstance().getVersionAdapter().getItemHelper().getUseDuration(event.item, event.player as LivingEntity)
        // useTime is scaled by 50 ms per tick. A 32-tick item expects 1600 ms, so consuming it
        // 1200 ms after the use packet gives rawPerc 0.75 and percentage 25.
        val rawPerc = (TimeUtil2.now() - useStartTime) / (useTime * 50.0)
        val percentage = ((1 - rawPerc) * 100).toInt()

        // checkUsingItems acts both as the on/off switch and as the violation amount passed to
        // flag.
        if (checkUsingItems > 0 && rawPerc <= 0.82) {
            // Needs at least 20 fast flying packets in a row, the latest within 75 ms, and ping
            // under 160 ms.
            if (streak >= 20 && TimeUtil2.now() - lastUseTime <= 75) {
                if (getPlayerData().getPing() < 160.milliseconds) {
                    flag("delay.use", formatDelayMessage(percentage), checkUsingItems)
                    if (cancelAction) {
                        event.isCancelled = true
                        ItemUtil.updateInventory(event.player)
                    }
                }
            }
        }
    }

    private fun formatDelayMessage(percentage: Int) =
        "perform actions faster than expected // using_item ($percentage% faster than expected)"
}
