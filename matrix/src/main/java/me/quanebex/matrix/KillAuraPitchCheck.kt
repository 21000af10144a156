/*
 * Splits each pitch change into steps from a table of step sizes and looks for one step that
 * divides both the current and the previous change into whole numbers. Consecutive rotations that
 * find the same step (or the same miss, -1) build a streak, and a different step resets it. After
 * more than 10 repeats with a real step, the signed change in whole steps is stored in a
 * three-slot history and broadcast.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import org.bukkit.Bukkit
import kotlin.math.abs

class KillAuraPitchCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    private var lastPitch = 0f
    private var lastDelta = 0f
    private var lastGcd = 0f
    private var streak = 0
    private val moveHistory = RingBuffer(Int::class.javaObjectType, 3)

    companion object {
        private val broadcastPrefix: String = run { val k = intArrayOf(86, 8, 112, 20, 70, 95, 56); "".toCharArray().also { for (i in it.indices) it[i] = (it[i].code xor (82 xor k[i % k.size])).toChar() }.concatToString() }

        // Rotation step for each sensitivity level 1..142; the remaining entries stay 0
        private val deltaTable: FloatArray = FloatArray(148) { i ->
            if (i == 0 || i > 142) 0f else {
                // Worked example: i = 71 gives x = 0.5 and a step of 0.15, and i = 142 gives x =
                // 0.8 and a step of about 0.6144.
                val x = (i / 142.0f) * 0.6f + 0.2f
                x * x * x * 1.2f
            }
        }

        // Returns the first table step that divides both deltas into whole numbers, or -1 if none does
        private fun checkDeclaredLeg(a: Float, b: Float): Float {
            for (idx in deltaTable.indices) {
                // Zero entries give an infinite or NaN quotient, which fails the tolerance test,
                // so they never match.
                val g = a / deltaTable[idx]
                if (abs(g - Math.round(g)) <= 1e-4) {
                    val h = b / deltaTable[idx]
                    if (abs(h - Math.round(h)) <= 1e-4) {
                        return deltaTable[idx]
                    }
                }
            }
            return -1f
        }
    }

    init {
        checkType = CheckType.KILLAURA
    }

    override fun onRotation(packetType: PacketType, yaw: Float, pitch: Float) {
        val delta = abs(pitch - lastPitch)
        // The negated test also sends a NaN delta down this early path.
        if (!(delta > 0f)) {
            lastPitch = pitch
            lastDelta = delta
            return
        }

        val gcd = checkDeclaredLeg(delta, lastDelta)
        if (gcd == lastGcd) {
            if (streak > 10 && gcd != -1f) {
                // The sign is kept: a pitch change of -0.3 with a 0.15 step gives -2.
                val move = Math.round((pitch - lastPitch) / gcd)

                moveHistory.add(move)

                Bukkit.broadcastMessage("$broadcastPrefix$move")
            }

            streak++
        } else {
            lastGcd = gcd
            streak = 0
        }

        lastPitch = pitch
        lastDelta = delta
    }
}
