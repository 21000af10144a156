package me.quanebex.matrix

class GeometryDemo {

    fun checkIntersections() {
        val a = BoundingBox2(0.0, 0.0, 0.0, 1.0, 1.0, 1.0)
        val b = BoundingBox2(0.5, 0.0, 0.5, 1.5, 1.0, 1.5)
        val c = BoundingBox2(0.0, 1.0, 0.0, 1.0, 2.0, 1.0)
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
