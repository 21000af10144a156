/*
 * Holds mutable timing values (a tick length and several check delays, all in milliseconds) and
 * helpers that convert between game ticks and milliseconds.
 */
package me.quanebex.matrix

object Constants {
    /*
    Minecraft Constants
     */
    var millisPerTick: Long = 50

    /*
    Check Constants
     */
    var shortDelay: Long = 100
    var mediumDelay: Long = 150
    var longDelay: Long = 200
    var extraDelay: Long = 250
    var halfSecondDelay: Long = 500
    var oneSecondDelay: Long = 1000

    /*
    Conversions
     */
    @JvmStatic
    fun ticksToMillis(ticks: Int): Long {
        return ticks * millisPerTick
    }

    @JvmStatic
    fun millisToTicks(time: Long): Int {
        // Rounds to the nearest whole tick: 504 ms gives 10.08, which becomes 10.
        return Math.round(time / 50.0f)
    }

    @JvmStatic
    fun main(args: Array<String>) {
        println(millisToTicks(504))
    }
}
