/*
 * Flags clients whose movement packets arrive faster than a time window allows, and pulls back
 * some of their moves once they reach the cancel level. Each counted movement packet moves
 * `window` forward by one `tickDuration()` minus 10 ns. The window is held no lower than
 * `data.lastMoveTime - lagAllowance()`. If the window passes the current time, the check flags and
 * adds a strike. When the server sends a position-and-look packet, the next movement packet is
 * skipped and its tick is taken back out of `credit`. `onPlayerMove` uses up strikes to rewrite
 * move targets.
 */
package me.quanebex.matrix.checks

import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.event.PacketReceiveEvent
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.event.PacketSendEvent
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.packettype.PacketType
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.protocol.packettype.PacketTypeCommon
import me.quanebex.matrix.thirdparty.com.github.retrooper.packetevents.wrapper.PacketWrapper
import me.quanebex.matrix.thirdparty.kotlin.ranges.coerceAtMost
import me.quanebex.matrix.thirdparty.kotlin.time.Duration.Companion.nanoseconds
import me.quanebex.matrix.thirdparty.kotlin.time.Duration.Companion.seconds
import me.quanebex.matrix.thirdparty.kotlin.time.TimeSource

import org.bukkit.Location
import org.bukkit.event.player.PlayerMoveEvent

/**
 * 处理timer作弊的检测
 */
class TimerCheck(checkData: CheckData?) : Check(
    checkData,
    CheckType.TIMER
) {
    /**
     * Each counted packet adds the tick length minus the time since the last packet, so `credit`
     * grows when packets come early. Because it starts at -5 s, a client must run about 6 s ahead
     * before the credit flag can fire.
     */
    private var credit = (-5).seconds
    /**
     * Starts 30 s in the past, so the first packets are lifted straight to the lag floor.
     */
    private var window = TimeSource.Monotonic.markNow() - 30.seconds

    /**
     * Capped at 10 by the ahead flag, while the credit flag caps it at 5 and can lower a higher
     * count to 5. `onPlayerMove` spends one strike per move.
     */
    private var strikes = 0

    private var ignoredPackets = 0

    private var lastPacketTime = TimeSource.Monotonic.markNow()
    private val cancelVl by config(
        "cancel_vl",
        3
    )

    // 增加需要忽略的移动包次数
    private fun addIgnoredPackets(i: Int = 1) {
        ignoredPackets += i
    }

    // 忽略下一个移动包
    fun resetIgnoredPackets() = addIgnoredPackets()

    override fun onPacketSend(type: PacketTypeCommon, packetSendEvent: PacketSendEvent, wrapper: PacketWrapper<*>?): Boolean {
        // 服务器传送玩家时忽略下一个移动包
        if (type === PacketType.Play.Server.PLAYER_POSITION_AND_LOOK) addIgnoredPackets()
        return false
    }

    override fun onPlayerMove(event: PlayerMoveEvent, from: Location, to: Location) {
        // A negative `cancelVl` turns move rewriting off.
        if (strikes > 0 && vl >= cancelVl && cancelVl >= 0) {
            val distance = angleDifference(from, to)
            // Only turns with an `angleDifference` from 0.2 to 1.0 are rewritten, but a strike is
            // spent on every move that gets this far.
            if (0.2 <= distance && distance <= 1.0) {
                // The new target keeps the old position and rotation and takes only the
                // destination height.
                val cloned = event.from.clone()
                cloned.y = to.y
                event.to = cloned
            }
            strikes--
        }
    }

    override fun onPacketReceive(type: PacketTypeCommon, packetReceiveEvent: PacketReceiveEvent, wrapper: PacketWrapper<*>?): Boolean {
        if (isMovementPacket(type)) {

            val now = TimeUtil.now()

            // 如果忽略包次数＞0, 则不进行检测
            if (ignoredPackets > 0) {
                ignoredPackets--
                // refund this tick from the credit
                credit -= tickDuration()
                return false
            }

            // add the credit for this tick
            credit += (tickDuration() - lastPacketTime.elapsedNow() - 3.nanoseconds)
            lastPacketTime = now

            // advance the window by one tick, minus 10ns
            window += tickDuration()
            window -= 10.nanoseconds

            // the window never falls below the last move time minus the allowed lag
            window = TimeUtil.max(window, data.lastMoveTime - lagAllowance())

            // lets check if this packet should be regarded as 'caught up'
            val we = (now - 1.seconds)
            // If the window is within the last second, the client counts as caught up and its
            // credit is cleared.
            if (window in we..now) {
                credit = 0.seconds
            }

            // the client is ahead of the server clock
            if (window > now) {
                val lowestWindow = data.lastMoveTime - lagAllowance()
                val advantage = (window - now)
                val advantageAtLeast = (lowestWindow - now)

                flag("bp.timer", formatAdvantage(advantage.toString(), credit.toString(), advantageAtLeast.toString()), 1)

                strikes = (strikes + 1).coerceAtMost(10)
                // Moving the window back a tick means a following fast packet only moves it 10 ns
                // in total.
                window -= tickDuration()

            } else if ((now - window) > 5.seconds && credit > 1.seconds) {
                // behind for over 5 seconds while holding more than 1 second of credit
                flag("bp.timer", formatServerOnly(credit.toString()), 1)

                strikes = (strikes + 1).coerceAtMost(5)
            }
        }
        return false
    }

    private fun formatServerOnly(serverOnly: String): String {
        return "timer (only server: ${serverOnly})"
    }

    private fun formatAdvantage(advantage: String, serverOnly: String, advantageAtLeast: String): String {
        return "timer (advantage: ${advantage}, server: ${serverOnly}, at_least: ${advantageAtLeast})"
    }
}
