/*
 * Models an axis-aligned box of doubles for collision and hit tests against Bukkit worlds, vectors
 * and locations. Every method reads or changes the six bound fields directly. The six-value
 * constructor and clone put each min at or below its max, while inflate, expandTowards, move,
 * resizeXZ and the setters mutate in place without reordering, and several return this so calls
 * can chain. Query methods such as contains, intersects, yOverlap, raycast and distanceToPoint
 * only read those bounds, while collidesWithWorld and getCornerBlocks map them onto world blocks.
 * Labels used by the axis accessors and toString come from a companion string table that decrypt
 * decodes and caches on first use.
 */
package me.quanebex.matrix

import org.bukkit.Location
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.util.Vector

/**
 * Instances are mutable and shared by reference: a caller that keeps a box and passes it to code
 * that calls inflate, expandTowards or move sees the change, so clone or inflateCopy is the way to
 * get an independent box.
 */
class BoundingBox {
    /**
     * The six bounds are public vars; only the six-value constructor, clone and inflateCopy
     * guarantee min <= max, and direct assignment or the setters can leave a min above its max.
     */
    var minX: Double
    var minY: Double
    var minZ: Double
    var maxX: Double
    var maxY: Double
    var maxZ: Double

    /**
     * Accepts the two corners in any order and sorts each axis, so BoundingBox(2.0, 0.0, 0.0, 1.0,
     * 1.0, 1.0) yields minX 1.0 and maxX 2.0.
     */
    constructor(
        minX: Double,
        minY: Double,
        minZ: Double,
        maxX: Double,
        maxY: Double,
        maxZ: Double
    ) {
        val _minX = Math.min(minX, maxX)
        val _maxX = Math.max(minX, maxX)
        val _minY = Math.min(minY, maxY)
        val _maxY = Math.max(minY, maxY)
        val _minZ = Math.min(minZ, maxZ)
        val _maxZ = Math.max(minZ, maxZ)
        this.minX = _minX
        this.minY = _minY
        this.minZ = _minZ
        this.maxX = _maxX
        this.maxY = _maxY
        this.maxZ = _maxZ
    }

    /**
     * Builds an entity-style box standing on the given point: centred on it in X and Z, with its
     * bottom face at the point's Y. No sorting is done, so a negative halfWidth or height leaves
     * min above max.
     */
    constructor(stand: Vector, halfWidth: Double, height: Double) {
        minX = stand.x - halfWidth
        maxX = stand.x + halfWidth
        minZ = stand.z - halfWidth
        maxZ = stand.z + halfWidth
        minY = stand.y
        maxY = stand.y + height
    }

    /**
     * Returns the length of the shared Y range, or 0.0 when the ranges are disjoint. For this Y
     * 0..2 and box Y 1..3, min(3, 2) - max(1, 0) = 1.0; for this Y 0..1 and box Y 2..3, the
     * difference is -1 and is clamped to 0.0.
     */
    fun yOverlap(box: BoundingBox): Double {
        val minMaxY = Math.min(box.maxY, maxY)
        val maxMinY = Math.max(box.minY, minY)
        return Math.max(0.0, minMaxY - maxMinY)
    }

    /**
     * Stops at the first box that intersects, using the strict rules of intersects; with no
     * arguments it returns false.
     */
    fun intersectsAny(vararg boxes: BoundingBox): Boolean {
        for (box in boxes) {
            if (intersects(box)) {
                return true
            }
        }
        return false
    }

    fun getMax(axis: Axis): Double {
        return when (axis) {
            BoundingBox.Axis.X -> maxX
            BoundingBox.Axis.Y -> maxY
            BoundingBox.Axis.Z -> maxZ
            else -> {
                println(decrypt(14292, -27269))
                0.0
            }
        }
    }

    /**
     * Writes one bound in place without comparing it to the opposite bound, so setMin(Axis.X, 5.0)
     * on a box with maxX 1.0 leaves it inverted.
     */
    fun setMin(axis: Axis, value: Double) {
        when (axis) {
            BoundingBox.Axis.X -> minX = value
            BoundingBox.Axis.Y -> minY = value
            BoundingBox.Axis.Z -> minZ = value
            else -> println(decrypt(14301, 11939))
        }
    }

    fun setMax(axis: Axis, value: Double) {
        when (axis) {
            BoundingBox.Axis.X -> maxX = value
            BoundingBox.Axis.Y -> maxY = value
            BoundingBox.Axis.Z -> maxZ = value
            else -> println(decrypt(14290, 30655))
        }
    }

    fun getMin(axis: Axis): Double {
        return when (axis) {
            BoundingBox.Axis.X -> minX
            BoundingBox.Axis.Y -> minY
            BoundingBox.Axis.Z -> minZ
            else -> {
                println(decrypt(14302, 12935))
                0.0
            }
        }
    }

    /**
     * Returns a new box grown by x, y and z on both sides of each axis and leaves this one
     * unchanged. Because it goes through the sorting constructor, shrinking past the centre
     * reorders the bounds: X 0..1 with x = -1 gives X 0..1 again rather than 1..0.
     */
    fun inflateCopy(x: Double, y: Double, z: Double): BoundingBox {
        return BoundingBox(
            minX - x,
            minY - y,
            minZ - z,
            maxX + x,
            maxY + y,
            maxZ + z
        )
    }

    /**
     * Same growth as inflateCopy but applied in place and without sorting, so negative amounts
     * larger than half a size invert the box; it returns this so calls can chain.
     */
    fun inflate(mx: Double, my: Double, mz: Double): BoundingBox {
        minX -= mx
        maxX += mx
        minY -= my
        maxY += my
        minZ -= mz
        maxZ += mz
        return this
    }

    /**
     * Stretches the box to cover its sweep along a motion vector by moving only the face the
     * motion points to. X 0..1 with motX -0.5 becomes -0.5..1; Z 0..1 with motZ 2 becomes 0..3; a
     * zero component changes nothing.
     */
    fun expandTowards(motX: Double, motY: Double, motZ: Double): BoundingBox {
        if (motX < 0.0) minX += motX
        if (motX > 0.0) maxX += motX
        if (motY < 0.0) minY += motY
        if (motY > 0.0) maxY += motY
        if (motZ < 0.0) minZ += motZ
        if (motZ > 0.0) maxZ += motZ
        return this
    }

    /**
     * Raises the top face by m, or lowers it when m is negative; the bottom face stays where it
     * is.
     */
    fun expandTop(m: Double): BoundingBox {
        maxY += m
        return this
    }

    /**
     * Lowers the bottom face by m, or raises it when m is negative; the top face stays where it
     * is.
     */
    fun expandBottom(m: Double): BoundingBox {
        minY -= m
        return this
    }

    /**
     * Faces count as inside, so a point exactly on maxX is contained.
     */
    fun contains(x: Double, y: Double, z: Double): Boolean {
        return x >= minX && x <= maxX &&
                y >= minY && y <= maxY &&
                z >= minZ && z <= maxZ
    }

    /**
     * Same inclusive test with Y ignored, i.e. whether the point lies in the box's vertical
     * column.
     */
    fun containsXZ(x: Double, z: Double): Boolean {
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ
    }


    /**
     * Returns a new three-element array holding the centre in X, Y, Z order; getCenter and its
     * callers index it that way.
     */
    fun getMidPoints(): DoubleArray {
        val midPoints = DoubleArray(3)
        midPoints[0] = (maxX + minX) / 2
        midPoints[1] = (maxY + minY) / 2
        midPoints[2] = (maxZ + minZ) / 2
        return midPoints
    }

    /**
     * Counts only overlap of positive volume: boxes that just touch on a face do not intersect,
     * and a box that is a single point never intersects anything.
     */
    infix fun intersects(box: BoundingBox): Boolean {
        // A box is degenerate only when all three sizes are zero, as for one built by
        // fromLocation; a flat box with width still passes this check.
        if (isDegenerate(this) || isDegenerate(box)) {
            return false
        }
        // Puts the flat box on the left so the flat branch below handles it. After the swap this
        // has zero height, so this condition is false and the call does not recurse again.
        if (getYSize() != 0.0 && box.getYSize() == 0.0) return box intersects this

        // Intersection bounds per axis; a positive gap between an interMax and its interMin means
        // the two boxes overlap on that axis.
        val interMinX = Math.max(minX, box.minX)
        val interMinY = Math.max(minY, box.minY)
        val interMinZ = Math.max(minZ, box.minZ)
        val interMaxX = Math.min(maxX, box.maxX)
        val interMaxY = Math.min(maxY, box.maxY)
        val interMaxZ = Math.min(maxZ, box.maxZ)

        // A flat box hits a solid box only when its Y plane lies strictly between the other's
        // bottom and top. Two flat boxes therefore never intersect, because box.minY == box.maxY
        // leaves no room.
        return if (getYSize() != 0.0) {
            interMaxX > interMinX && interMaxY > interMinY && interMaxZ > interMinZ
        } else {
            (interMaxX > interMinX && interMaxZ > interMinZ && maxY > box.minY && maxY < box.maxY)
        }
    }

    /**
     * Compares raw bounds with ==, so a box of width 1e-12 does not count as degenerate.
     */
    private fun isDegenerate(box: BoundingBox): Boolean {
        return (box.maxX == box.minX
                && box.maxZ == box.minZ && box.maxY == box.minY)
    }

    /**
     * True only for a point-sized box; main reads it to report the flat test box.
     */
    private val isEmpty: Boolean
        get() = isDegenerate(this)

    /**
     * The world may be null; the centre comes from getMidPoints, and the returned Location has
     * default yaw and pitch.
     */
    fun getCenter(world: World?): Location {
        val mid = getMidPoints()
        return Location(
            world,
            mid[0],
            mid[1], mid[2]
        )
    }

    /**
     * Measures from the location to the box centre in the location's own world, not to the nearest
     * surface; distanceToPoint gives the surface distance.
     */
    fun distanceTo(location: Location): Double {
        val midLocation = getCenter(location.world)
        return location.distance(midLocation)
    }

    /**
     * abs keeps the size non-negative even after an in-place change leaves minX above maxX, and
     * intersects depends on that when it tests for zero height.
     */
    fun getXSize(): Double {
        return Math.abs(maxX - minX)
    }

    fun getSize(axis: Axis): Double {
        return when (axis) {
            BoundingBox.Axis.X -> getXSize()
            BoundingBox.Axis.Y -> getYSize()
            BoundingBox.Axis.Z -> getZSize()
            else -> throw IllegalStateException(decrypt(14293, 26574) + axis.name)
        }
    }

    fun getYSize(): Double {
        return Math.abs(maxY - minY)
    }

    fun getZSize(): Double {
        return Math.abs(maxZ - minZ)
    }

    /**
     * Takes half-extents, not full widths: X 0..4 has centre 2, and resizeXZ(1.0, z) makes it
     * 1..3. Y is left as it is.
     */
    fun resizeXZ(x: Double, z: Double) {
        val centerX = (this.maxX + this.minX) / 2.0
        val centerZ = (this.maxZ + this.minZ) / 2.0
        // The max/min pair makes the sign of x and z irrelevant, so -1.0 gives the same result as
        // 1.0.
        this.maxX = Math.max(centerX + x, centerX - x)
        this.minX = Math.min(centerX + x, centerX - x)
        this.maxZ = Math.max(centerZ + z, centerZ - z)
        this.minZ = Math.min(centerZ + z, centerZ - z)
    }

    /**
     * Finds where the ray enters the box by clipping the ray's parameter range to each axis slab
     * in turn. It returns the ray's point at the entry parameter, or null when the ray misses or
     * the hit falls outside the given distance window.
     */
    fun raycast(ray: Ray, minDist: Float, maxDist: Float): Vector? {
        // A zero direction component gives an infinite inverse under double division, so that slab
        // spans negative to positive infinity and never rejects the ray.
        val invDir =
            Vector(
                1.0 / ray.getDirection().x,
                1.0 / ray.getDirection().y, 1.0 / ray.getDirection().z
            )
        // When the ray runs toward negative values on an axis, the max plane is met first, so the
        // near and far planes swap.
        val signDirX = invDir.x < 0
        val signDirY = invDir.y < 0
        val signDirZ = invDir.z < 0
        val min = Vector(minX, minY, minZ)
        val max = Vector(maxX, maxY, maxZ)
        // Slab test: clip the ray against the X, Y and Z slabs in turn
        var bbox = if (signDirX) max else min
        var tmin = (bbox.x - ray.getOrigin().x) * invDir.x
        bbox = if (signDirX) min else max
        var tmax = (bbox.x - ray.getOrigin().x) * invDir.x
        bbox = if (signDirY) max else min
        val tymin = (bbox.y - ray.getOrigin().y) * invDir.y
        bbox = if (signDirY) min else max
        val tymax = (bbox.y - ray.getOrigin().y) * invDir.y
        // If the X entry comes after the Y exit, or the Y entry after the X exit, the two slab
        // intervals do not overlap and the ray misses.
        if (tmin > tymax || tymin > tmax) return null
        // Narrows the running interval to the overlap of the X and Y slabs before the Z slab is
        // tested.
        if (tymin > tmin) tmin = tymin
        if (tymax < tmax) tmax = tymax
        bbox = if (signDirZ) max else min
        val tzmin = (bbox.z - ray.getOrigin().z) * invDir.z
        bbox = if (signDirZ) min else max
        val tzmax = (bbox.z - ray.getOrigin().z) * invDir.z
        if (tmin > tzmax || tzmin > tmax) return null
        if (tzmin > tmin) tmin = tzmin
        if (tzmax < tmax) tmax = tzmax
        // The hit is kept only if the entry comes before maxDist and the exit after minDist. In
        // the example above, maxDist 5 and minDist 0 return the point at t = 1, while maxDist 0.5
        // returns null.
        return if (tmin < maxDist && tmax > minDist) ray.getPoint(tmin) else null
    }

    /**
     * Scans every block cell the box covers and returns true at the first one that is either not
     * passable by material or reported collidable by the plugin's collision helper.
     */
    fun collidesWithWorld(world: World): Boolean {
        // Cells run from floor(min) up to but not including ceil(max). X 0.3..1.7 visits x = 0 and
        // 1, and X 0..2 visits 0 and 1 but not 2, so touching a block face does not count.
        var x = Math.floor(
            minX
        ).toInt()
        while (x < Math.ceil(
                maxX
            )
        ) {
            var y = Math.floor(
                minY
            ).toInt()
            while (y < Math.ceil(
                    maxY
                )
            ) {
                var z = Math.floor(
                    minZ
                ).toInt()
                while (z < Math.ceil(
                        maxZ
                    )
                ) {
                    // A point box at whole-number coordinates has floor equal to ceil on each
                    // axis, so no block is visited and the result is false.
                    val block: Block = world.getBlockAt(x, y, z)
                    // The material check runs first; the collision helper is consulted only for
                    // blocks whose material is passable.
                    if(!MaterialUtil.isPassable(block.type)) {
                        return true;
                    }
                    if (Matrix.getInstance().getCollisionHelper().isCollidable(block)) {
                        return true
                    }
                    z++
                }
                y++
            }
            x++
        }
        return false
    }

    /**
     * Returns the straight-line distance from a point to the nearest point of the box, which is
     * 0.0 when the point is inside or on a face.
     */
    fun distanceToPoint(location: Vector): Double {
        // Per axis, the gap is whichever of (min - p) and (p - max) is positive, or 0 when p lies
        // inside the range. Box 0..1 and point (3, 0.5, -1) give gaps 2, 0 and 1, so the result is
        // sqrt(5), about 2.236.
        val x = Math.max(0.0, Math.max(minX - location.x, location.x - maxX))
        val y = Math.max(0.0, Math.max(minY - location.y, location.y - maxY))
        val z = Math.max(0.0, Math.max(minZ - location.z, location.z - maxZ))
        return Math.sqrt(x * x + y * y + z * z)
    }

    /**
     * Inclusive test with the vector's three coordinates; it gives the same result as
     * containsPoint.
     */
    fun containsVector(vector: Vector): Boolean {
        return contains(
            vector.x,
            vector.y,
            vector.z
        )
    }

    /**
     * Returns a new box with equal bounds that the caller can mutate freely; the sorting
     * constructor also straightens an inverted original.
     */
    fun clone(): BoundingBox {
        return BoundingBox(
            minX,
            minY,
            minZ,
            maxX,
            maxY,
            maxZ
        )
    }

    /**
     * Shifts all six bounds by the offset in place, so the sizes stay the same.
     */
    fun move(x: Double, y: Double, z: Double) {
        minX += x
        minY += y
        minZ += z
        maxX += x
        maxY += y
        maxZ += z
    }

    fun containsPoint(vector: Vector): Boolean {
        return contains(
            vector.x,
            vector.y,
            vector.z
        )
    }

    /**
     * Collects the blocks at four corners only: the bottom and top of the min X/Z edge and of the
     * max X/Z edge. A box inside one block returns that block four times.
     */
    fun getCornerBlocks(world: World): List<Block> {
        val blocks: MutableList<Block> =
            ArrayList()
        blocks.add(
            Location(
                world,
                minX,
                minY, minZ
            ).block
        )
        blocks.add(
            Location(
                world,
                minX,
                maxY, minZ
            ).block
        )
        blocks.add(
            Location(
                world,
                maxX,
                maxY, maxZ
            ).block
        )
        blocks.add(
            Location(
                world,
                maxX,
                minY, maxZ
            ).block
        )
        return blocks
    }

    /**
     * Joins six labels from the string table with the six bounds, in min X, Y, Z then max X, Y, Z
     * order, and closes with a brace.
     */
    override fun toString(): String {
        return decrypt(14294, -7420) + this.minX + decrypt(14288, -24091) + this.minY + decrypt(14295, 14287) + this.minZ + decrypt(14291, -27953) + this.maxX + decrypt(14289, 26631) + this.maxY + decrypt(14300, -30682) + this.maxZ + '}'
    }

    /**
     * Compares each bound with Double.compare rather than ==, so NaN equals NaN and 0.0 differs
     * from -0.0, which matches hashCode's use of doubleToLongBits.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is BoundingBox) return false
        if (java.lang.Double.compare(
                minX,
                other.minX
            ) != 0
        ) return false
        if (java.lang.Double.compare(
                minY,
                other.minY
            ) != 0
        ) return false
        if (java.lang.Double.compare(
                minZ,
                other.minZ
            ) != 0
        ) return false
        if (java.lang.Double.compare(
                maxX,
                other.maxX
            ) != 0
        ) return false
        if (java.lang.Double.compare(
                maxY,
                other.maxY
            ) != 0
        ) return false
        if (java.lang.Double.compare(
                maxZ,
                other.maxZ
            ) != 0
        ) return false
        return true
    }

    /**
     * Mixes the six bounds in the same order equals checks them, so equal boxes always hash alike.
     */
    override fun hashCode(): Int {
        val PRIME = 59
        var result = 1
        val `$aMinX` = java.lang.Double.doubleToLongBits(
            minX
        )
        // Folds each 64-bit pattern into 32 bits by XOR-ing its high and low halves, then adds it
        // to the running result multiplied by 59.
        result = result * PRIME + (`$aMinX` ushr 32 xor `$aMinX`).toInt()
        val `$aMinY` = java.lang.Double.doubleToLongBits(
            minY
        )
        result = result * PRIME + (`$aMinY` ushr 32 xor `$aMinY`).toInt()
        val `$aMinZ` = java.lang.Double.doubleToLongBits(
            minZ
        )
        result = result * PRIME + (`$aMinZ` ushr 32 xor `$aMinZ`).toInt()
        val `$aMaxX` = java.lang.Double.doubleToLongBits(
            maxX
        )
        result = result * PRIME + (`$aMaxX` ushr 32 xor `$aMaxX`).toInt()
        val `$aMaxY` = java.lang.Double.doubleToLongBits(
            maxY
        )
        result = result * PRIME + (`$aMaxY` ushr 32 xor `$aMaxY`).toInt()
        val `$aMaxZ` = java.lang.Double.doubleToLongBits(
            maxZ
        )
        result = result * PRIME + (`$aMaxZ` ushr 32 xor `$aMaxZ`).toInt()
        return result
    }

    /**
     * Selects which pair of bounds getMin, getMax, setMin, setMax and getSize act on.
     */
    enum class Axis {
        X,
        Y,
        Z
    }

    companion object {
        /**
         * Slot i in decryptedStrings caches the decoded form of slot i in encryptedStrings, and
         * decrypt fills it the first time that id is requested.
         */
        private val encryptedStrings = arrayOfNulls<String>(11)
        private val decryptedStrings = arrayOfNulls<String>(11)

        init {
            val count = unpackStrings("", 10, 0)
            unpackStrings("", 55, count)
        }

        // Splits a length-prefixed packed string into entries of the encrypted string table
        private fun unpackStrings(packed: String, key: Int, start: Int): Int {
            // Entries are written from start onward, and the returned count lets a second call
            // append after the first.
            var count = start
            // The first chunk uses this fixed length; each later length is read from the character
            // that follows the previous chunk.
            var length = '6'.code
            var pos = -1
            while (true) {
                pos++
                val chars = packed.substring(pos, pos + length).toCharArray()
                var index = 0
                do {
                    // The XOR mask cycles with a period of seven characters and is combined with
                    // the per-call key.
                    val mask = when (index % 7) {
                        0 -> 98
                        1 -> 118
                        2 -> 8
                        3 -> 105
                        4 -> 43
                        5 -> 109
                        else -> 127
                    }
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < chars.size)
                encryptedStrings[count++] = String(chars).intern()
                pos += length
                if (pos >= packed.length) {
                    return count
                }
                // The length character is skipped by the pos++ at the top of the loop, so it is
                // not copied into the next entry.
                length = packed[pos].code
            }
        }

        // Decodes an entry of the encrypted string table once and caches the result
        private fun decrypt(id: Int, key: Int): String {
            // The id is XOR-ed with a fixed constant and limited to 16 bits to give the table
            // slot; the key argument is used only during the first decode of that slot.
            val index = (id xor 0x37d4) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The low byte of the first encoded character picks a seed from a fixed 256-entry
                // table.
                val seed = when (chars[0].code and 0xff) {
                    0 -> 162
                    1 -> 200
                    2 -> 58
                    3 -> 0
                    4 -> 64
                    5 -> 233
                    6 -> 105
                    7 -> 189
                    8 -> 29
                    9 -> 66
                    10 -> 179
                    11 -> 116
                    12 -> 16
                    13 -> 19
                    14 -> 255
                    15 -> 142
                    16 -> 135
                    17 -> 65
                    18 -> 250
                    19 -> 234
                    20 -> 94
                    21 -> 110
                    22 -> 59
                    23 -> 87
                    24 -> 5
                    25 -> 137
                    26 -> 15
                    27 -> 13
                    28 -> 38
                    29 -> 242
                    30 -> 156
                    31 -> 125
                    32 -> 154
                    33 -> 50
                    34 -> 226
                    35 -> 78
                    36 -> 130
                    37 -> 254
                    38 -> 184
                    39 -> 168
                    40 -> 206
                    41 -> 118
                    42 -> 52
                    43 -> 169
                    44 -> 120
                    45 -> 113
                    46 -> 209
                    47 -> 190
                    48 -> 139
                    49 -> 28
                    50 -> 104
                    51 -> 4
                    52 -> 192
                    53 -> 106
                    54 -> 199
                    55 -> 183
                    56 -> 180
                    57 -> 211
                    58 -> 222
                    59 -> 228
                    60 -> 247
                    61 -> 48
                    62 -> 177
                    63 -> 246
                    64 -> 186
                    65 -> 69
                    66 -> 76
                    67 -> 213
                    68 -> 72
                    69 -> 18
                    70 -> 82
                    71 -> 1
                    72 -> 112
                    73 -> 25
                    74 -> 71
                    75 -> 49
                    76 -> 203
                    77 -> 114
                    78 -> 79
                    79 -> 10
                    80 -> 249
                    81 -> 115
                    82 -> 83
                    83 -> 121
                    84 -> 167
                    85 -> 161
                    86 -> 132
                    87 -> 57
                    88 -> 43
                    89 -> 26
                    90 -> 253
                    91 -> 231
                    92 -> 166
                    93 -> 178
                    94 -> 210
                    95 -> 34
                    96 -> 187
                    97 -> 122
                    98 -> 240
                    99 -> 140
                    100 -> 136
                    101 -> 181
                    102 -> 21
                    103 -> 236
                    104 -> 149
                    105 -> 12
                    106 -> 74
                    107 -> 126
                    108 -> 244
                    109 -> 174
                    110 -> 3
                    111 -> 224
                    112 -> 202
                    113 -> 17
                    114 -> 41
                    115 -> 2
                    116 -> 134
                    117 -> 124
                    118 -> 215
                    119 -> 88
                    120 -> 23
                    121 -> 101
                    122 -> 229
                    123 -> 102
                    124 -> 84
                    125 -> 227
                    126 -> 44
                    127 -> 160
                    128 -> 7
                    129 -> 68
                    130 -> 212
                    131 -> 217
                    132 -> 220
                    133 -> 86
                    134 -> 146
                    135 -> 221
                    136 -> 42
                    137 -> 245
                    138 -> 90
                    139 -> 46
                    140 -> 155
                    141 -> 80
                    142 -> 45
                    143 -> 103
                    144 -> 175
                    145 -> 20
                    146 -> 159
                    147 -> 54
                    148 -> 108
                    149 -> 151
                    150 -> 235
                    151 -> 133
                    152 -> 170
                    153 -> 61
                    154 -> 185
                    155 -> 75
                    156 -> 163
                    157 -> 30
                    158 -> 195
                    159 -> 109
                    160 -> 36
                    161 -> 197
                    162 -> 60
                    163 -> 63
                    164 -> 97
                    165 -> 107
                    166 -> 243
                    167 -> 191
                    168 -> 201
                    169 -> 144
                    170 -> 145
                    171 -> 117
                    172 -> 131
                    173 -> 193
                    174 -> 128
                    175 -> 165
                    176 -> 100
                    177 -> 232
                    178 -> 198
                    179 -> 27
                    180 -> 98
                    181 -> 123
                    182 -> 182
                    183 -> 8
                    184 -> 173
                    185 -> 77
                    186 -> 62
                    187 -> 196
                    188 -> 70
                    189 -> 85
                    190 -> 138
                    191 -> 56
                    192 -> 176
                    193 -> 237
                    194 -> 141
                    195 -> 11
                    196 -> 127
                    197 -> 252
                    198 -> 92
                    199 -> 148
                    200 -> 153
                    201 -> 171
                    202 -> 6
                    203 -> 14
                    204 -> 93
                    205 -> 218
                    206 -> 158
                    207 -> 205
                    208 -> 67
                    209 -> 119
                    210 -> 172
                    211 -> 47
                    212 -> 99
                    213 -> 239
                    214 -> 219
                    215 -> 143
                    216 -> 96
                    217 -> 241
                    218 -> 216
                    219 -> 194
                    220 -> 32
                    221 -> 53
                    222 -> 248
                    223 -> 251
                    224 -> 223
                    225 -> 33
                    226 -> 95
                    227 -> 129
                    228 -> 31
                    229 -> 40
                    230 -> 147
                    231 -> 204
                    232 -> 111
                    233 -> 152
                    234 -> 157
                    235 -> 39
                    236 -> 91
                    237 -> 37
                    238 -> 24
                    239 -> 81
                    240 -> 73
                    241 -> 214
                    242 -> 150
                    243 -> 238
                    244 -> 22
                    245 -> 51
                    246 -> 89
                    247 -> 9
                    248 -> 230
                    249 -> 55
                    250 -> 207
                    251 -> 208
                    252 -> 188
                    253 -> 164
                    254 -> 35
                    else -> 225
                }
                // The key's low byte minus the seed, taken modulo 256, starts the key for even
                // positions; the next byte gives the odd-position key the same way.
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions are decoded with two independent running keys.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // After each character, its key is rotated right by three bits within one
                        // byte and XOR-ed with the decoded character, so each output depends on
                        // every earlier character at the same parity.
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Interning the decoded string and storing it means later calls with this id skip
                // decoding and return the same instance.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }

        /**
         * Builds a zero-size box at the location, ignoring its world. contains is true for that
         * exact point, but intersects always returns false because the box is degenerate.
         */
        @JvmStatic
        fun fromLocation(center: Location): BoundingBox {
            return BoundingBox(center.x, center.y, center.z, center.x, center.y, center.z)
        }

        /**
         * Runs a sample of the flat-box case: a solid box spanning Y -1..1 against a box flattened
         * at Y 0 with the same X and Z range.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val first = BoundingBox(
                0.0,
                -1.0,
                0.0,
                1.0,
                1.0,
                1.0
            )
            val second =
                BoundingBox(0.0, 0.0, 0.0, 1.0, 0.0, 1.0)
            // intersects swaps so the flat box is tested against the solid one. The X and Z ranges
            // overlap and 0 lies strictly between -1 and 1, so the result is true; the flat box
            // still has width, so isEmpty is false and the line prints "truefalse".
            println((first intersects second).toString() + "" + second.isEmpty)
        }
    }
}
