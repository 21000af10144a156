package me.quanebex.matrix

import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Figures over a run of samples (population moments: the run is all there is).
 */
object Statistics {
    fun standardDeviation(samples: Iterable<Number>): Double {
        val values = samples.map { it.toDouble() }
        val mean = values.average()
        return sqrt(values.sumOf { (it - mean).pow(2) } / values.size)
    }

    /** The fourth moment over the squared variance: 3 for normally spread samples, more for heavy tails. */
    fun kurtosis(samples: Iterable<Number>): Double {
        val values = samples.map { it.toDouble() }
        val mean = values.average()
        val variance = values.sumOf { (it - mean).pow(2) } / values.size
        return values.sumOf { (it - mean).pow(4) } / values.size / variance.pow(2)
    }

    /** How far the yaw turned between two rotations, 0 to 180 degrees. */
    fun yawDelta(yaw: Float, lastYaw: Float): Float = LocationUtil3.angleDifference(yaw, lastYaw)
}
