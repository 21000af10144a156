/*
 * Builds three boxes and tests pairs for intersection, discarding each result; main only prints
 * true.
 */
package me.quanebex.matrix

class GeometryDemo {

    fun checkIntersections() {
        val a = AxisAlignedBox(0.0, 0.0, 0.0, 1.0, 1.0, 1.0)
        val b = AxisAlignedBox(0.5, 0.0, 0.5, 1.5, 1.0, 1.5)
        // c sits directly above a, sharing only the y = 1 face.
        val c = AxisAlignedBox(0.0, 1.0, 0.0, 1.0, 2.0, 1.0)
        a.intersects(b)
        b.intersects(c)
        a.intersects(c)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            println(true)
        }
    }
}
