/*
 * Converts between game ticks and milliseconds, at 50 ms per tick by default, and checks tickRate
 * for zero.
 */
package me.quanebex.matrix

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics

object TickConverter {
    @JvmField
    var msPerTick: Long = 50
    @JvmField
    var twoTicks: Long = msPerTick * 2
    @JvmField
    var threeTicks: Long = msPerTick * 3
    @JvmField
    var fourTicks: Long = msPerTick * 4
    @JvmField
    var fiveTicks: Long = msPerTick * 5
    @JvmField
    var tenTicks: Long = msPerTick * 10
    @JvmField
    var twentyTicks: Long = msPerTick * 20

    @JvmStatic
    fun ticksToMillis(ticks: Int): Long {
        return ticks * msPerTick
    }

    @JvmStatic
    fun millisToTicks(millis: Long): Int {
        // Divides by a fixed 50 and rounds to nearest, so 504 ms gives 10.08, which becomes 10
        // ticks.
        val ticks = millis / 50F
        val rounded = Math.round(ticks)
        if (tickRate == 0) Intrinsics.b(IntArray(1))
        return rounded
    }

    @JvmStatic
    fun main(args: Array<String>) {
        println(millisToTicks(504))
    }

    @JvmStatic
    var tickRate = 90

    // 61 when no tick rate is set, otherwise 0
    @JvmStatic
    fun tickRateCorrection(): Int {
        // With the default tickRate of 90 this returns 0.
        return if (tickRate == 0) 61
        else 0
    }
}
