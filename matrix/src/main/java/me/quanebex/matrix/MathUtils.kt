/*
 * Collects geometry, angle and statistics helpers for Bukkit locations, vectors and number lists
 * in one singleton. The only state is a 65536-entry arc-sine table filled once in init. fastAcos
 * reads that table, and angleBetween reaches it through fastAcos after clamping the cosine. Yaw
 * and pitch helpers work in degrees, while angleBetween returns radians. The list averages return
 * zero for an empty list instead of dividing by its size.
 */
package me.quanebex.matrix

import java.util.Queue

import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.pow
import kotlin.math.sqrt

import org.bukkit.Location
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.util.Vector

object MathUtils {

    private val blockCenterOffset = Vector(0.5, 0.5, 0.5)
    val twoPow24 = Math.pow(2.0, 24.0)
    val boundLow = 16384.0
    val boundHigh = 131072.0
    private val asinTable = FloatArray(65536)

    init {
        // Arc-sine lookup table over [-1, 1] in 65536 steps, with the exact values at -1, 0 and 1
        for (variant in 0..65535) {
            // Index i maps to i / 32767.5 - 1, so index 0 holds asin(-1) and index 65535 holds
            // asin(1).
            asinTable[variant] = asin(variant / 32767.5 - 1.0).toFloat()
        }

        for (variant in -1..1) {
            // The three values land at indices 0, 32767 and 65535, which are the indices fastAcos
            // computes for -1, 0 and 1.
            asinTable[((variant + 1.0) * 32767.5).toInt() and '\uffff'.code] = asin(variant.toDouble()).toFloat()
        }
    }

    fun fastAcos(value: Float): Float {
        // acos(x) = pi/2 - asin(x), with asin taken from the cached table
        return 1.5707964f - asinTable[((value + 1.0f) * 32767.5).toInt()  and '\uffff'.code]
    }

    fun normalizeAngle(value: Float): Float {
        // Kotlin's % keeps the sign of the dividend, so the two checks below fold the result into
        // [-180, 180): 190 becomes -170 and -190 becomes 170.
        var newValue = value % 360

        if (newValue >= 180) newValue -= 360F
        if (newValue < -180) newValue += 360F

        return newValue
    }

    fun angleDifference(from: Float, to: Float): Float {
        var distance = abs(from - to) % 360

        // Takes the shorter way round the circle: from 350 to 10 the raw difference is 340, which
        // is reported as 20.
        if (distance > 180) distance = 360F - distance

        return distance
    }

    fun horizontalDistance(from: Location, to: Location): Double {
        val distanceX = from.x - to.x
        val distanceZ = from.z - to.z

        return sqrt(distanceX * distanceX + distanceZ * distanceZ)
    }

    fun distanceToBlock(from: Player, to: Block): Double {
        // Adds 0.5 on each axis to the block's corner to aim at its center; only X and Z enter the
        // result.
        return MathUtils.horizontalDistance(from.location.toVector(), to.location.toVector().add(blockCenterOffset))
    }

    fun manhattanDistance(from: Vector, to: Vector): Double {
        return abs(from.x - to.x) + abs(from.y - to.y) + abs(from.z - to.z)
    }

    fun horizontalManhattan(from: Location, to: Location): Double {
        return abs(from.x - to.x) + abs(from.z - to.z)
    }

    fun equalsPosition(position: Location, to: Location): Boolean {
        return position.x == to.x && position.y == to.y && position.z == to.z
    }

    fun isGreaterPosition(position: Location, to: Location): Boolean {
        // True whenever X or Z differ; Y is not compared.
        return position.x != to.x || position.z != to.z
    }

    fun cloneVector(vector: Vector): Vector {
        return Vector(vector.x, vector.y, vector.z)
    }

    fun cloneLocation(location: Location): Location {
        return Location(location.world, location.x, location.y, location.z, location.yaw, location.pitch)
    }

    fun manhattanLength(vector: Vector): Double {
        return abs(vector.x) + abs(vector.y) + abs(vector.z)
    }

    fun floor(double: Double): Int {
        val i = double.toInt()
        // toInt truncates toward zero, so negatives need one less: -1.5 truncates to -1, and the
        // method returns -2.
        return if (double < i) i - 1 else i
    }

    fun isRotationUnchanged(current: Location, previous: Location): Boolean {
        val yawDiff = abs(current.yaw - previous.yaw)
        val pitchDiff = abs(current.pitch - previous.pitch)

        // Wrapping the difference treats a full 360-degree jump, such as yaw 0 against 360, as no
        // change.
        val yawWrapped = normalizeAngle(yawDiff)
        val pitchWrapped = normalizeAngle(pitchDiff)
        return abs(yawWrapped) < 0.01 && abs(pitchWrapped) < 0.01
    }

    fun sumIntegers(queue: Queue<Int>): Int {
        var output = 0
        queue.forEach { output += it }
        return output
    }

    fun horizontalDistance(from: Vector, to: Vector): Double {
        val distanceX = to.x - from.x
        val distanceZ = to.z - from.z

        return sqrt(distanceX * distanceX + distanceZ * distanceZ)
    }

    fun hypot(a: Double, b: Double) = sqrt((a * a) + (b * b))
    fun hypot(a: Float, b: Float) = sqrt((a * a) + (b * b))

    fun horizontalLength(vector: Vector): Double {
        // Works on a copy so the caller's vector keeps its Y.
        return cloneVector(vector).apply { y = 0.0 }.length()
    }

    fun averageInt(list: List<Int>): Int {
        if (list.isEmpty()) return 0

        // Integer division truncates: [1, 2] averages to 1.
        return list.sum() / list.size
    }

    fun averageLong(list: List<Long>): Long {
        if (list.isEmpty()) return 0

        return list.sum() / list.size
    }

    fun standardDeviation(list: List<Long>, average: Long): Double {
        var total = 0L
        list.forEach { total = (total + (it - average).toDouble().pow(2.0)).toLong() }
        return sqrt(total.toDouble() / list.size)
    }

    fun averageDouble(list: List<Double>): Double {
        if (list.isEmpty()) return 0.0

        return list.sum() / list.size
    }

    fun average(vararg doubles: Double): Double {
        var output = 0.0
        doubles.forEach { output += it }
        return output / doubles.size
    }

    fun averageFloat(list: List<Float>): Float {
        if (list.isEmpty()) return 0f

        return list.sum() / list.size
    }

    fun angleBetween(a: Vector, b: Vector): Float {
        // Clamping keeps rounding error from pushing the cosine outside the table's [-1, 1] range.
        return fastAcos(clamp(a.dot(b) / (a.length() * b.length()), -1.0, 1.0).toFloat())
    }

    fun clamp(value: Double, min: Double, max: Double): Double {
        // Rejects an inverted range before min and max are applied.
        if (min > max) throw IllegalStateException("")
        return Math.min(Math.max(value, min), max)
    }

    fun median(list: List<Double>): Double {
        val sorted = ArrayList(list)
        sorted.sortWith { o1: Double, o2: Double -> o1.compareTo(o2) }

        // For an even size this takes the upper middle element: [1, 2, 3, 4] gives 3.
        return sorted[sorted.size / 2]
    }

    // Repeated remainder steps (as in Euclid's algorithm) until the divisor is at most boundLow
    fun moduloLimited(current: Long, previous: Long): Long {
        // Stops as soon as the divisor is at most boundLow, so modulo never divides by zero;
        // (100000, 40000) steps to (40000, 20000), then to (20000, 0), and returns 20000.
        return if (previous <= boundLow) current else moduloLimited(previous, modulo(current, previous))
    }

    private fun modulo(alpha: Long, beta: Long): Long {
        return alpha % beta
    }
}
