/*
 * Models an axis-aligned box in world coordinates with six mutable bounds. It supports overlap and
 * containment tests, distance measures, a ray test, and scans of the Bukkit world blocks it
 * covers. Most resizing methods (expand, expandByMotion, expandUp, expandDown) change this box and
 * return it so calls can be chained, while expanded and clone build a new box instead. Only the
 * six-argument constructor sorts each min/max pair, so the rule min ≤ max holds only while callers
 * of the setters, shift and the vector constructor keep it. Several tests, intersects above all,
 * treat boxes with zero size on an axis specially.
 */
package me.quanebex.matrix

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.util.Vector
import kotlin.math.abs
import kotlin.math.sqrt

class BoundingBox {

    var minX: Double = 0.0
    var minY: Double = 0.0
    var minZ: Double = 0.0
    var maxX: Double = 0.0
    var maxY: Double = 0.0
    var maxZ: Double = 0.0

    /**
     * Each pair is sorted, so passing opposite corners in either order gives the same box. For
     * example, (2,0,0,1,1,1) becomes x 1..2.
     */
    constructor(minX: Double, minY: Double, minZ: Double, maxX: Double, maxY: Double, maxZ: Double) {
        val _minX = minOf(minX, maxX)
        val _maxX = maxOf(minX, maxX)
        val _minY = minOf(minY, maxY)
        val _maxY = maxOf(minY, maxY)
        val _minZ = minOf(minZ, maxZ)
        val _maxZ = maxOf(minZ, maxZ)
        this.minX = _minX
        this.minY = _minY
        this.minZ = _minZ
        this.maxX = _maxX
        this.maxY = _maxY
        this.maxZ = _maxZ
    }

    /**
     * Builds a box standing on the given point: w is a half-width applied on both sides in X and
     * Z, and h is the height upward from stand.y. No sorting is done, so the result follows the
     * signs of w and h as given.
     */
    constructor(stand: Vector, w: Double, h: Double) {
        this.minX = stand.x - w
        this.maxX = stand.x + w
        this.minZ = stand.z - w
        this.maxZ = stand.z + w
        this.minY = stand.y
        this.maxY = stand.y + h
    }

    /**
     * Returns the length of the shared Y range, or 0 when the ranges do not meet. For example, y
     * 0..2 against y 1..3 gives min(2,3) − max(0,1) = 1.
     */
    fun overlapY(box: BoundingBox): Double {
        val minMaxY = minOf(box.maxY, this.maxY)
        val maxMinY = maxOf(box.minY, this.minY)
        return maxOf(0.0, minMaxY - maxMinY)
    }

    /**
     * Stops at the first box that intersects, so it returns false for an empty argument list.
     */
    fun intersectsAny(vararg boxes: BoundingBox): Boolean {
        for (box in boxes) {
            if (this.intersects(box)) return true
        }
        return false
    }

    /**
     * The three enum constants cover every case, so the else branch only prints and yields 0.0.
     */
    fun getMax(axis: Axis): Double {
        return when (axis) {
            Axis.X -> this.maxX
            Axis.Y -> this.maxY
            Axis.Z -> this.maxZ
            else -> {
                println(decryptString(8245, -19452))
                0.0
            }
        }
    }

    fun setMin(axis: Axis, value: Double) {
        when (axis) {
            Axis.X -> this.minX = value
            Axis.Y -> this.minY = value
            Axis.Z -> this.minZ = value
            else -> println(decryptString(8252, 30103))
        }
    }

    fun setMax(axis: Axis, value: Double) {
        when (axis) {
            Axis.X -> this.maxX = value
            Axis.Y -> this.maxY = value
            Axis.Z -> this.maxZ = value
            else -> println(decryptString(8246, -19244))
        }
    }

    fun getMin(axis: Axis): Double {
        return when (axis) {
            Axis.X -> this.minX
            Axis.Y -> this.minY
            Axis.Z -> this.minZ
            else -> {
                println(decryptString(8253, 8796))
                0.0
            }
        }
    }

    /**
     * Returns a new box and leaves this one unchanged; the normalizing constructor re-sorts the
     * bounds if negative amounts shrink an axis past zero.
     */
    fun expanded(x: Double, y: Double, z: Double): BoundingBox {
        return BoundingBox(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z)
    }

    /**
     * Mutates in place and skips sorting, so amounts more negative than half an axis's size leave
     * min above max on that axis.
     */
    fun expand(mx: Double, my: Double, mz: Double): BoundingBox {
        this.minX -= mx
        this.maxX += mx
        this.minY -= my
        this.maxY += my
        this.minZ -= mz
        this.maxZ += mz
        return this
    }

    /**
     * Grows only the side the motion points toward, which gives the space swept by the movement.
     * For example, minY 0, maxY 1.8 and motY −0.5 give minY −0.5 with maxY unchanged. A zero
     * component changes nothing.
     */
    fun expandByMotion(motX: Double, motY: Double, motZ: Double): BoundingBox {
        if (motX < 0.0)
            this.minX += motX

        if (motX > 0.0)
            this.maxX += motX

        if (motY < 0.0)
            this.minY += motY

        if (motY > 0.0)
            this.maxY += motY

        if (motZ < 0.0)
            this.minZ += motZ

        if (motZ > 0.0)
            this.maxZ += motZ

        return this
    }

    fun expandUp(m: Double): BoundingBox {
        this.maxY += m
        return this
    }

    fun expandDown(m: Double): BoundingBox {
        this.minY -= m
        return this
    }

    /**
     * All bounds are inclusive, so points on a face count as inside.
     */
    fun contains(x: Double, y: Double, z: Double): Boolean {
        return x >= this.minX && x <= this.maxX && y >= this.minY && y <= this.maxY && z >= this.minZ && z <= this.maxZ
    }

    /**
     * Ignores Y, treating the box as an infinite vertical column.
     */
    fun containsXZ(x: Double, z: Double): Boolean {
        return x >= this.minX && x <= this.maxX && z >= this.minZ && z <= this.maxZ
    }

    fun getMidPoints(): DoubleArray {
        val midPoints = DoubleArray(3)

        midPoints[0] = (maxX + minX) / 2.0
        midPoints[1] = (maxY + minY) / 2.0
        midPoints[2] = (maxZ + minZ) / 2.0

        return midPoints
    }

    /**
     * Requires strictly positive overlap on every axis, so boxes that only touch at a face do not
     * intersect. A box with zero size on all three axes never intersects anything. When only the
     * argument is flat in Y, the call is swapped so the flat-box rule below always runs with the
     * flat box as this.
     */
    fun intersects(box: BoundingBox): Boolean {
        if (isPoint(this)) return false
        if (isPoint(box)) return false
        // For example, in main, a (y −1..1) against the flat b (y 0..0) turns into
        // b.intersects(a).
        if (this.getSizeY() != 0.0 && box.getSizeY() == 0.0) return box.intersects(this)

        val overlapMinX = Math.max(this.minX, box.minX)
        val overlapMinY = Math.max(this.minY, box.minY)
        val overlapMinZ = Math.max(this.minZ, box.minZ)

        val overlapMaxX = Math.min(this.maxX, box.maxX)
        val overlapMaxY = Math.min(this.maxY, box.maxY)
        val overlapMaxZ = Math.min(this.maxZ, box.maxZ)

        val sizeY: Double = this.getSizeY()
        if (sizeY != 0.0) {
            return overlapMaxX > overlapMinX && overlapMaxY > overlapMinY && overlapMaxZ > overlapMinZ
        } else {
            // a flat box only counts when its plane lies strictly inside the other box's height
            if (overlapMaxX > overlapMinX && overlapMaxZ > overlapMinZ) {
                // The flat plane y = maxY must lie strictly between the other box's minY and maxY.
                // For b at y 0 against a at −1..1, 0 > −1 and 0 < 1 hold, so the result is true.
                if (this.maxY > box.minY) {
                    if (this.maxY < box.maxY) {
                        return true
                    } else {
                        return false
                    }
                } else {
                    return false
                }
            } else {
                return false
            }
        }
    }

    /**
     * A box is a point only when it has zero extent on X, Z and Y together; a box that is flat on
     * one or two axes is not a point.
     */
    private fun isPoint(box: BoundingBox): Boolean {
        return if (box.maxX != box.minX) {
            false
        } else if (box.maxZ != box.minZ) {
            false
        } else box.maxY == box.minY
    }

    private fun isPoint(): Boolean {
        return this.isPoint(this)
    }

    fun getCenter(world: World): Location {
        val mid = this.getMidPoints()

        return Location(world, mid[0], mid[1], mid[2])
    }

    /**
     * Takes the world from the location, so the distance is measured within that same world.
     */
    fun distanceToCenter(location: Location):Double {
        val midLocation = this.getCenter(location.world)

        return location.distance(midLocation)
    }

    /**
     * abs keeps the size non-negative even if the bounds have been left inverted by the unsorted
     * mutators.
     */
    fun getSizeX(): Double {
        return abs(this.maxX - this.minX)
    }

    fun getSize(axis: Axis): Double {
        return when (axis) {
            Axis.X -> this.getSizeX()
            Axis.Y -> this.getSizeY()
            Axis.Z -> this.getSizeZ()
            else -> throw IllegalStateException(decryptString(8241, 15189) + axis.name)
        }
    }

    fun getSizeY(): Double {
        return abs(this.maxY - this.minY)
    }

    fun getSizeZ(): Double {
        return abs(this.maxZ - this.minZ)
    }

    /**
     * x and z are new half-extents around the current XZ centre, and Y is untouched. For example,
     * x 0..4 with x = 1 gives centre 2 and bounds 1..3. Because of the min/max, a negative
     * half-extent acts like its absolute value.
     */
    fun resizeXZ(x: Double, z: Double) {
        val centerX = (this.maxX + this.minX) / 2.0
        val centerZ = (this.maxZ + this.minZ) / 2.0

        this.maxX = maxOf(centerX + x, centerX - x)
        this.minX = minOf(centerX + x, centerX - x)
        this.maxZ = maxOf(centerZ + z, centerZ - z)
        this.minZ = minOf(centerZ + z, centerZ - z)
    }

    // slab test; returns the entry point of the ray or null when it misses within the distance range
    fun intersectRay(ray: Ray, minDist: Float, maxDist: Float): Vector? {
        var tmin: Double
        var tmax: Double
        var tymin: Double
        var tymax: Double
        // A zero direction component gives an infinite inverse. For a ray from (−1,0.5,0.5) along
        // (1,0,0) against the unit box, the Y and Z ranges become −∞..∞ and X gives 1..2, so the
        // entry parameter is 1.
        val invDir = Vector(1.0 / ray.direction.x, 1.0 / ray.direction.y, 1.0 / ray.direction.z)
        val signDirX = invDir.x < 0.0
        val signDirY = invDir.y < 0.0
        val signDirZ = invDir.z < 0.0

        val min = Vector(this.minX, this.minY, this.minZ)
        val max = Vector(this.maxX, this.maxY, this.maxZ)
        // With a negative direction the ray meets the max plane first, so min and max swap roles
        // for the near and far parameters.
        var bbox = if (signDirX) max else min
        tmin = (bbox.x - ray.origin.x) * invDir.x
        bbox = if (signDirX) min else max
        tmax = (bbox.x - ray.origin.x) * invDir.x
        bbox = if (signDirY) max else min
        tymin = (bbox.y - ray.origin.y) * invDir.y
        bbox = if (signDirY) min else max
        tymax = (bbox.y - ray.origin.y) * invDir.y

        if (tmin > tymax || tymin > tmax) {
            return null
        }
        if (tymin > tmin) {
            tmin = tymin
        }
        if (tymax < tmax) {
            tmax = tymax
        }

        bbox = if (signDirZ) max else min
        val tzmin = (bbox.z - ray.origin.z) * invDir.z
        bbox = if (signDirZ) min else max
        val tzmax = (bbox.z - ray.origin.z) * invDir.z

        if (tmin > tzmax || tzmin > tmax) {
            return null
        }
        if (tzmin > tmin) {
            tmin = tzmin
        }
        if (tzmax < tmax) {
            tmax = tzmax
        }
        // Accepts the hit when the overlap [tmin, tmax] reaches into (minDist, maxDist). It
        // returns the point at tmin, which can lie behind minDist, or behind the origin, when the
        // ray starts inside the box.
        if (tmin < maxDist && tmax > minDist) {
            return ray.pointAt(tmin)
        }
        return null
    }

    /**
     * Scans every whole block cell the box touches, from floor(min) up to but not including
     * ceil(max) on each axis. For example, x 0.3..1.7 checks cells 0 and 1. An axis with equal
     * integer bounds, such as 2.0..2.0, has no cells, so the result is false.
     */
    fun isObstructed(world: World): Boolean {
        for (x in Math.floor(this.minX).toInt() until Math.ceil(this.maxX).toInt()) {
            for (y in Math.floor(this.minY).toInt() until Math.ceil(this.maxY).toInt()) {
                for (z in Math.floor(this.minZ).toInt() until Math.ceil(this.maxZ).toInt()) {
                    val block = world.getBlockAt(x, y, z)

                    // Stops at the first cell that is either not passable by MaterialTypes or
                    // reported by the client block manager of Matrix.getInstance().
                    if(!MaterialTypes.isPassable(block.type)) return true

                    if(Matrix.getInstance().clientBlockManager.containsBlock(block)) return true
                }
            }
        }
        return false
    }

    /**
     * Per axis, the gap is how far the point lies outside the range, or 0 inside it. The result is
     * the straight-line distance to the nearest surface point and is 0 inside the box. For
     * example, point (3,0.5,0.5) against the unit box gives gaps 2, 0 and 0, so the distance is 2.
     */
    fun distanceTo(location: Vector): Double {
        val x = Math.max(0.0, Math.max(this.minX - location.x, location.x - this.maxX))
        val y = Math.max(0.0, Math.max(this.minY - location.y, location.y - this.maxY))
        val z = Math.max(0.0, Math.max(this.minZ - location.z, location.z - this.maxZ))
        return sqrt(x * x + y * y + z * z)
    }

    /**
     * Being an operator, this lets callers write vector in box, with the same inclusive bounds as
     * contains(x, y, z).
     */
    operator fun contains(vector: Vector): Boolean {
        val x = vector.x
        val y = vector.y
        val z = vector.z

        return this.contains(x, y, z)
    }

    fun clone(): BoundingBox {
        return BoundingBox(this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ)
    }

    fun shift(x: Double, y: Double, z: Double) {
        this.minX += x
        this.minY += y
        this.minZ += z
        this.maxX += x
        this.maxY += y
        this.maxZ += z
    }

    fun isInside(vector: Vector): Boolean {
        val x = vector.x
        val y = vector.y
        val z = vector.z

        return x >= this.minX && x <= this.maxX && y >= this.minY && y <= this.maxY && z >= this.minZ && z <= this.maxZ
    }

    /**
     * Returns four of the eight corners: two at the min X/Z corner and two at the max X/Z corner,
     * at both heights. A box inside one block cell yields the same block four times.
     */
    fun getCornerBlocks(world: World): List<Block> {
        val blocks: MutableList<Block> = ArrayList()
        blocks.add(Location(world, this.minX, this.minY, this.minZ).block)
        blocks.add(Location(world, this.minX, this.maxY, this.minZ).block)
        blocks.add(Location(world, this.maxX, this.maxY, this.maxZ).block)
        blocks.add(Location(world, this.maxX, this.minY, this.maxZ).block)

        return blocks
    }

    override fun toString(): String {
        return decryptString(8240, 27994) + this.minX + decryptString(8254, 2815) + minY + decryptString(
            8247,
            -29269
        ) + minZ + decryptString(8243, -21772) + maxX + decryptString(8244, -1959) + maxY + decryptString(8242, -7583) + maxZ + '}'
    }

    /**
     * Double.compare treats 0.0 and −0.0 as different and NaN as equal to NaN, which matches the
     * bit-based hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true

        if (other !is BoundingBox) return false

        return if (java.lang.Double.compare(this.minX, other.minX) != 0) false
        else if (java.lang.Double.compare(this.minY, other.minY) != 0) false
        else if (java.lang.Double.compare(this.minZ, other.minZ) != 0) false
        else if (java.lang.Double.compare(this.maxX, other.maxX) != 0) false
        else if (java.lang.Double.compare(this.maxY, other.maxY) != 0) false
        else java.lang.Double.compare(this.maxZ, other.maxZ) == 0
    }

    /**
     * Mixes each bound's 64 bits into 32 by folding the high word onto the low, then combines the
     * six values in equals' order with multiplier 59. Equal boxes therefore hash equally.
     */
    override fun hashCode(): Int {
        val PRIME = 59
        var result = 1
        val minXBits = java.lang.Double.doubleToLongBits(this.minX)
        result = result * PRIME + (minXBits ushr 32 xor minXBits).toInt()
        val minYBits = java.lang.Double.doubleToLongBits(this.minY)
        result = result * PRIME + (minYBits ushr 32 xor minYBits).toInt()
        val minZBits = java.lang.Double.doubleToLongBits(this.minZ)
        result = result * PRIME + (minZBits ushr 32 xor minZBits).toInt()
        val maxXBits = java.lang.Double.doubleToLongBits(this.maxX)
        result = result * PRIME + (maxXBits ushr 32 xor maxXBits).toInt()
        val maxYBits = java.lang.Double.doubleToLongBits(this.maxY)
        result = result * PRIME + (maxYBits ushr 32 xor maxYBits).toInt()
        val maxZBits = java.lang.Double.doubleToLongBits(this.maxZ)
        result = result * PRIME + (maxZBits ushr 32 xor maxZBits).toInt()
        return result
    }

    enum class Axis {
        X,
        Y,
        Z
    }

    companion object {

        @JvmStatic
        var intrinsicsRef: Array<Intrinsics>? = null

        private val shiftTable = intArrayOf(
            106, 61, 31, 131, 30, 213, 72, 32, 242, 206,
            167, 137, 209, 4, 42, 104, 95, 49, 216, 146,
            71, 178, 207, 118, 143, 20, 151, 192, 198, 18,
            218, 58, 233, 16, 225, 134, 235, 148, 221, 179,
            215, 117, 200, 11, 138, 252, 199, 254, 164, 43,
            75, 160, 184, 219, 54, 150, 50, 223, 67, 195,
            24, 245, 253, 76, 89, 60, 126, 204, 23, 136,
            99, 229, 27, 193, 51, 132, 1, 162, 190, 96,
            226, 246, 33, 83, 78, 3, 64, 15, 141, 133,
            56, 5, 34, 113, 227, 169, 128, 92, 17, 142,
            244, 222, 232, 81, 36, 139, 114, 38, 115, 234,
            147, 105, 228, 74, 45, 66, 152, 155, 135, 165,
            191, 87, 10, 73, 181, 163, 6, 122, 172, 205,
            201, 238, 68, 166, 88, 127, 230, 55, 79, 217,
            39, 93, 97, 145, 52, 109, 240, 212, 159, 231,
            2, 237, 153, 112, 108, 8, 158, 14, 53, 220,
            156, 187, 214, 100, 149, 211, 65, 171, 161, 7,
            85, 63, 116, 98, 25, 123, 28, 40, 9, 110,
            13, 224, 21, 250, 125, 0, 251, 111, 186, 101,
            189, 157, 48, 249, 119, 140, 210, 69, 121, 70,
            185, 46, 12, 19, 197, 176, 202, 239, 175, 243,
            247, 90, 180, 41, 194, 102, 91, 44, 177, 57,
            84, 203, 173, 103, 37, 80, 86, 120, 174, 94,
            22, 35, 182, 82, 130, 208, 188, 62, 144, 241,
            154, 107, 124, 77, 26, 168, 236, 248, 29, 170,
            196, 129, 47, 183, 59
        )

        private val chunkXor = intArrayOf(127, 81, 75, 42, 122, 106, 93)

        private val encodedStrings: Array<String?>
        private val decodedStrings = arrayOfNulls<String>(11)

        // unpacks the length-prefixed chunks of the two packed strings into the encoded table
        init {
            intrinsicsRef = null
            val strings = arrayOfNulls<String>(11)
            var count = 0
            var packed = ""
            var packedLength = "".length
            var chunkLength = '\u0007'.code
            var key = 61
            var lastPart = false
            var pos = -1
            while (true) {
                pos++
                if (packed.isEmpty()) break
                val chars = packed.substring(pos, pos + chunkLength).toCharArray()
                for (j in chars.indices) {
                    chars[j] = (chars[j].code xor (key xor chunkXor[j % 7])).toChar()
                }
                strings[count++] = String(chars).intern()
                pos += chunkLength
                if (pos < packedLength) {
                    chunkLength = packed[pos].code
                    continue
                }
                if (lastPart) break
                packed = ""
                packedLength = "".length
                chunkLength = '6'.code
                key = 69
                lastPart = true
                pos = -1
            }
            encodedStrings = strings
        }

        @JvmStatic
        fun fromLocation(center: Location): BoundingBox {
            return BoundingBox(center.x, center.y, center.z, center.x, center.y, center.z)
        }

        /**
         * Rounds away from zero to an integer: 1.2 gives 2, −1.2 gives −2, and 0 gives 0.
         */
        private fun roundAwayFromZero(num: Double): Int {
            return when {
                num > 0 -> Math.ceil(num).toInt()
                num < 0 -> Math.floor(num).toInt()
                else -> 0
            }
        }

        private fun decryptString(key: Int, seed: Int): String {
            val index = key xor 8244 and '\uffff'.code

            // Results are cached per index in decodedStrings, so each entry is worked out at most
            // once and later calls return the interned copy.
            if (this.decodedStrings[index] == null) {
                val chars = this.encodedStrings[index]
                    ?.toCharArray() ?: return "\$" + key
                val x = chars[0].code and 255

                val base = if (x < shiftTable.size) shiftTable[x] else 255

                var k1 = (seed and 255) - base

                if (k1 < 0) {
                    k1 += 256
                }

                var k2 = ((seed and '\uffff'.code) ushr 8) - base
                if (k2 < 0) {
                    k2 += 256
                }

                for (i in chars.indices) {
                    val c = chars[i]
                    if (i % 2 == 0) {
                        chars[i] = (c.code xor k1).toChar()
                        k1 = (k1 ushr 3 or (k1 shl 5) xor chars[i].code) and 255
                    } else {
                        chars[i] = (c.code xor k2).toChar()
                        k2 = (k2 ushr 3 or (k2 shl 5) xor chars[i].code) and 255
                    }
                }

                this.decodedStrings[index] = String(chars).intern()
            }

            return this.decodedStrings[index]!!
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val a = BoundingBox(0.0, -1.0, 0.0, 1.0, 1.0, 1.0)
            val b = BoundingBox(0.0, 0.0, 0.0, 1.0, 0.0, 1.0)

            println(a.intersects(b).toString() + "" + b.isPoint())
        }
    }
}
