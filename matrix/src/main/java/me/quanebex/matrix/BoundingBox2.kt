/*
 * Models an axis-aligned box in world space with six mutable double bounds, and answers overlap,
 * containment, ray-hit, distance and block-collision questions about it. The primary constructor's
 * init block sorts each min/max pair, but later setters and mutators write the fields directly and
 * never re-sort. expandUp, expandDown, inflate and expandTowards change this instance and return
 * it so calls can be chained, while clone and inflatedCopy build new boxes. collidesWithBlocks
 * reads blocks from a Bukkit World and also asks the plugin's client block manager.
 */
package me.quanebex.matrix

import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.util.Vector

/**
 * The six parameters are raw corner values in either order; the init block near the end stores the
 * smaller of each pair as min, so BoundingBox2(3.0, 0.0, 0.0, 1.0, 1.0, 1.0) ends up with minX = 1
 * and maxX = 3.
 */
class BoundingBox2(minX: Double, minY: Double, minZ: Double, maxX: Double, maxY: Double, maxZ: Double) {
    /**
     * The fields start at 0.0 only until the init block overwrites them; nothing after
     * construction keeps min <= max, so callers of the setters must keep that order themselves.
     */
    var minX = 0.0
    var minY = 0.0
    var minZ = 0.0
    var maxX = 0.0
    var maxY = 0.0
    var maxZ = 0.0

    /**
     * Length of the shared Y range, clamped at zero: this 0..2 against box 1..3 gives min(3, 2) -
     * max(1, 0) = 1, while 0..1 against 2..3 gives 1 - 2 = -1, which becomes 0.
     */
    fun getOverlapY(box: BoundingBox2): Double {
        val minMaxY = Math.min(box.maxY, maxY)
        val maxMinY = Math.max(box.minY, minY)
        return Math.max(0.0, minMaxY - maxMinY)
    }

    /**
     * Stops at the first box that intersects under the rules of intersects, so degenerate boxes
     * never count; an empty argument list returns false.
     */
    fun intersectsAny(vararg boxes: BoundingBox2): Boolean {
        for (box in boxes) {
            if (intersects(box)) {
                return true
            }
        }
        return false
    }

    fun getMax(axis: Axis): Double {
        when (axis) {
            Axis.X -> return maxX
            Axis.Y -> return maxY
            Axis.Z -> return maxZ
        }
        println(decryptString(-22576, 800))
        return 0.0
    }

    /**
     * Writes the bound as given without re-sorting; a value below the matching min leaves an
     * inverted box that contains no point, while getSize still reports a positive length because
     * it uses abs.
     */
    fun setMax(axis: Axis, value: Double) {
        when (axis) {
            Axis.X -> maxX = value
            Axis.Y -> maxY = value
            Axis.Z -> maxZ = value
            else -> println(decryptString(-22572, -22128))
        }
    }

    /**
     * Same rule as setMax: a min set above the matching max is stored as is.
     */
    fun setMin(axis: Axis, value: Double) {
        when (axis) {
            Axis.X -> minX = value
            Axis.Y -> minY = value
            Axis.Z -> minZ = value
            else -> println(decryptString(-22562, 30697))
        }
    }

    fun getMin(axis: Axis): Double {
        when (axis) {
            Axis.X -> return minX
            Axis.Y -> return minY
            Axis.Z -> return minZ
        }
        println(decryptString(-22563, -22337))
        return 0.0
    }

    /**
     * abs keeps each size non-negative even when a setter has inverted the bounds.
     */
    val sizeX: Double
        get() = Math.abs(maxX - minX)
    val sizeY: Double
        get() = Math.abs(maxY - minY)
    val sizeZ: Double
        get() = Math.abs(maxZ - minZ)

    /**
     * Keeps the X and Z centre and sets the half-widths to x and z, taking min/max so the sign of
     * x and z does not matter. For minX 0 and maxX 4 the centre is 2, and x = 1 or x = -1 both
     * give 1..3. Y is untouched.
     */
    fun resizeXZ(x: Double, z: Double) {
        val centerX = (maxX + minX) / 2
        val centerZ = (maxZ + minZ) / 2
        maxX = Math.max(centerX + x, centerX - x)
        minX = Math.min(centerX + x, centerX - x)
        maxZ = Math.max(centerZ + z, centerZ - z)
        minZ = Math.min(centerZ + z, centerZ - z)
    }

    fun getSize(axis: Axis): Double {
        when (axis) {
            Axis.X -> return sizeX
            Axis.Y -> return sizeY
            Axis.Z -> return sizeZ
        }
        throw IllegalStateException(decryptString(-22573, -3433) + axis.name)
    }

    /**
     * Slab test: for each axis it computes the ray parameters at which the ray crosses the near
     * and far faces, keeps the latest entry in tmin and the earliest exit in tmax, and rejects as
     * soon as the intervals stop overlapping. Example: a box spanning X 0..1, a ray from x = -2
     * with direction x = 1 gives tmin = (0 + 2) * 1 = 2 and tmax = 3 on that axis.
     */
    fun intersectRay(ray: Ray, minDist: Float, maxDist: Float): Vector? {
        val invDir = Vector(1 / ray.getDirection().x, 1 / ray.getDirection().y, 1 / ray.getDirection().z)
        // A negative direction means the ray meets the max face first, so the near and far faces
        // swap for that axis.
        val signDirX = invDir.x < 0
        val signDirY = invDir.y < 0
        val signDirZ = invDir.z < 0
        val min = Vector(minX, minY, minZ)
        val max = Vector(maxX, maxY, maxZ)
        var bbox: Vector = if (signDirX) max else min
        var tmin = (bbox.x - ray.getOrigin().x) * invDir.x
        bbox = if (signDirX) min else max
        var tmax = (bbox.x - ray.getOrigin().x) * invDir.x
        bbox = if (signDirY) max else min
        val tymin = (bbox.y - ray.getOrigin().y) * invDir.y
        bbox = if (signDirY) min else max
        val tymax = (bbox.y - ray.getOrigin().y) * invDir.y
        // The X and Y parameter intervals do not overlap, so the ray passes beside the box.
        if (tmin > tymax || tymin > tmax) {
            return null
        }
        // Narrows the shared interval to the part inside both the X and Y slabs before the Z slab
        // is tested.
        if (tymin > tmin) tmin = tymin
        if (tymax < tmax) tmax = tymax
        bbox = if (signDirZ) max else min
        val tzmin = (bbox.z - ray.getOrigin().z) * invDir.z
        bbox = if (signDirZ) min else max
        val tzmax = (bbox.z - ray.getOrigin().z) * invDir.z
        // Same rejection against the Z slab, using the interval already narrowed by X and Y.
        if (tmin > tzmax || tzmin > tmax) {
            return null
        }
        if (tzmin > tmin) tmin = tzmin
        if (tzmax < tmax) tmax = tzmax
        // Accepts only if the ray enters before maxDist and leaves after minDist, and returns the
        // point on the ray at the entry parameter tmin.
        return if (tmin < maxDist && tmax > minDist) {
            ray.pointAt(tmin)
        } else null
    }

    /**
     * Raises the top by m in place; a negative m lowers it and can push it below minY.
     */
    fun expandUp(m: Double): BoundingBox2 {
        maxY += m
        return this
    }

    /**
     * Lowers the bottom by m in place; this box is returned for chaining.
     */
    fun expandDown(m: Double): BoundingBox2 {
        minY -= m
        return this
    }

    /**
     * Inclusive on every face, so a point lying exactly on a face or corner counts as inside; the
     * nested ifs equal a chain of six comparisons joined by and.
     */
    fun contains(x: Double, y: Double, z: Double): Boolean {
        return if (x >= minX) {
            if (x <= maxX) {
                if (y >= minY) {
                    if (y <= maxY) {
                        if (z >= minZ) {
                            z <= maxZ
                        } else false
                    } else false
                } else false
            } else false
        } else false
    }

    /**
     * Same inclusive test on X and Z only, so the Y bounds are ignored.
     */
    fun contains(x: Double, z: Double): Boolean {
        return if (x >= minX) {
            if (x <= maxX) {
                if (z >= minZ) {
                    z <= maxZ
                } else false
            } else false
        } else false
    }

    /**
     * Returns the centre as a fresh array in X, Y, Z order; getCenterLocation reads it by those
     * indices.
     */
    fun getMidPoints(): DoubleArray {
        val midPoints = DoubleArray(3)
        midPoints[0] = (maxX + minX) / 2
        midPoints[1] = (maxY + minY) / 2
        midPoints[2] = (maxZ + minZ) / 2
        return midPoints
    }

    /**
     * A box whose extents are zero on all three axes never intersects anything. When only the
     * other box is flat in Y, the call is turned around so that the flat box is always the one
     * tested by the plane rule.
     */
    fun intersects(box: BoundingBox2): Boolean {
        if (isDegenerate(this)) return false
        if (isDegenerate(box)) return false
        if (sizeY != 0.0 && box.sizeY == 0.0) return box.intersects(this)
        val lowX = Math.max(minX, box.minX)
        val lowY = Math.max(minY, box.minY)
        val lowZ = Math.max(minZ, box.minZ)
        val highX = Math.min(maxX, box.maxX)
        val highY = Math.min(maxY, box.maxY)
        val highZ = Math.min(maxZ, box.maxZ)

        // A box without height is treated as a flat plane that has to lie strictly inside the other box's vertical range.
        return if (sizeY == 0.0) {
            // The strict < on maxY means a plane lying exactly on the other box's top or bottom
            // face does not count. Example: b flat at y 0 over X and Z 0..1, against a spanning Y
            // -1..1 over the same X and Z: highX 1 > lowX 0, highZ 1 > lowZ 0, 0 > -1 and 0 < 1,
            // so the result is true.
            highX > lowX && highZ > lowZ && maxY > box.minY && maxY < box.maxY
        } else {
            // Every axis needs a positive overlap, so boxes that only share a face, edge or corner
            // do not intersect: X ranges 0..1 and 1..2 give highX = lowX = 1, which fails the
            // test.
            highX > lowX && highY > lowY && highZ > lowZ
        }
    }

    /**
     * True only when all three extents are zero, as for a box made by fromLocation; a flat box
     * with width in X or Z is not degenerate.
     */
    private fun isDegenerate(box: BoundingBox2): Boolean {
        if (box.maxX != box.minX) return false
        if (box.maxZ != box.minZ) return false
        return box.maxY == box.minY
    }

    private fun isEmpty(): Boolean {
        return isDegenerate(this)
    }

    /**
     * world is passed through to the Location as is and may be null.
     */
    fun getCenterLocation(world: World?): Location {
        val mid = getMidPoints()
        return Location(world, mid[0], mid[1], mid[2])
    }

    /**
     * Measures from the box centre to location, with the centre placed in location's own world.
     */
    fun distanceTo(location: Location): Double {
        val midLocation = getCenterLocation(location.world)
        return location.distance(midLocation)
    }

    /**
     * Moves each face outward by its amount, so each size grows by twice the amount: inflate(0.5,
     * 0.0, 0.0) on X 0..1 gives -0.5..1.5. Negative amounts shrink the box in place and are not
     * re-sorted.
     */
    fun inflate(mx: Double, my: Double, mz: Double): BoundingBox2 {
        minX -= mx
        maxX += mx
        minY -= my
        maxY += my
        minZ -= mz
        maxZ += mz
        return this
    }

    /**
     * Each axis gap is zero when the coordinate lies within the bounds, otherwise the distance to
     * the nearer face. For the unit cube and point (3, 0.5, -1) the gaps are 2, 0 and 1, giving
     * sqrt(5), about 2.236; a point inside returns 0.
     */
    fun distanceToPoint(location: Vector): Double {
        val x = Math.max(0.0, Math.max(minX - location.x, location.x - maxX))
        val y = Math.max(0.0, Math.max(minY - location.y, location.y - maxY))
        val z = Math.max(0.0, Math.max(minZ - location.z, location.z - maxZ))
        return Math.sqrt(x * x + y * y + z * z)
    }

    /**
     * Delegates to the inclusive three-axis contains, exactly as containsPoint does.
     */
    fun containsPoint2(vector: Vector): Boolean {
        return contains(vector.x, vector.y, vector.z)
    }

    /**
     * The copy goes through the primary constructor, so bounds a setter has inverted come out
     * sorted in the copy.
     */
    fun clone(): BoundingBox2 {
        return BoundingBox2(minX, minY, minZ, maxX, maxY, maxZ)
    }

    /**
     * Shifts both bounds of each axis by the same amount, so sizes stay the same; unlike the
     * expand methods it returns nothing.
     */
    fun offset(x: Double, y: Double, z: Double) {
        minX += x
        minY += y
        minZ += z
        maxX += x
        maxY += y
        maxZ += z
    }

    fun containsPoint(vector: Vector): Boolean {
        return contains(vector.x, vector.y, vector.z)
    }

    /**
     * Picks four of the eight corners: the (minX, minZ) column at both heights and the (maxX,
     * maxZ) column at both heights. Each Location resolves to the block containing that
     * coordinate, so a box inside one block yields that block four times.
     */
    fun getCornerBlocks(world: World): List<Block> {
        val blocks = ArrayList<Block>()
        blocks.add(Location(world, minX, minY, minZ).block)
        blocks.add(Location(world, minX, maxY, minZ).block)
        blocks.add(Location(world, maxX, maxY, maxZ).block)
        blocks.add(Location(world, maxX, minY, maxZ).block)
        return blocks
    }

    /**
     * Visits every integer block position from floor(min) up to but not including ceil(max) on
     * each axis. X 0.3..1.7 visits x = 0 and 1; X 0..1 visits only x = 0. An extent of zero at a
     * whole number, such as 2.0..2.0, visits nothing, so the method returns false.
     */
    fun collidesWithBlocks(world: World): Boolean {
        var x = Math.floor(minX).toInt()
        while (x < Math.ceil(maxX)) {
            var y = Math.floor(minY).toInt()
            while (y < Math.ceil(maxY)) {
                var z = Math.floor(minZ).toInt()
                while (z < Math.ceil(maxZ)) {
                    val block = world.getBlockAt(x, y, z)
                    // Returns true at the first block for which MaterialTypes.isAir is false,
                    // ending the scan early.
                    if (!MaterialTypes.isAir(block.type)) {
                        return true
                    }
                    // A block also counts as solid when the plugin's client block manager reports
                    // it through containsBlock, even if the check above treated it as air.
                    if (Matrix.getInstance().clientBlockManager.containsBlock(block)) {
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
     * Extends only the face the motion points toward, giving the volume swept by that move: motY =
     * -0.5 on Y 0..1.8 gives -0.5..1.8. A zero component leaves its axis unchanged.
     */
    fun expandTowards(motX: Double, motY: Double, motZ: Double): BoundingBox2 {
        if (motX < 0) minX += motX
        if (motX > 0) maxX += motX
        if (motY < 0) minY += motY
        if (motY > 0) maxY += motY
        if (motZ < 0) minZ += motZ
        if (motZ > 0) maxZ += motZ
        return this
    }

    /**
     * Same growth as inflate but on a new box, so this one is unchanged; amounts negative enough
     * to cross over are re-sorted by the constructor instead of leaving an inverted box.
     */
    fun inflatedCopy(x: Double, y: Double, z: Double): BoundingBox2 {
        return BoundingBox2(
            minX - x, minY - y, minZ - z,
            maxX + x, maxY + y, maxZ + z
        )
    }

    /**
     * Lists the bounds as minX, minY, minZ, maxX, maxY, maxZ, each after its label, and closes
     * with a brace.
     */
    override fun toString(): String {
        return decryptString(-22574, 6461) + minX +
                decryptString(-22570, 14165) + minY +
                decryptString(-22569, -787) + minZ +
                decryptString(-22571, -5395) + maxX +
                decryptString(-22561, 18970) + maxY +
                decryptString(-22575, 31973) + maxZ +
                "}"
    }

    /**
     * Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which matches
     * the bit-based hashCode below, so equal boxes always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is BoundingBox2) return false
        if (java.lang.Double.compare(minX, other.minX) != 0) return false
        if (java.lang.Double.compare(minY, other.minY) != 0) return false
        if (java.lang.Double.compare(minZ, other.minZ) != 0) return false
        if (java.lang.Double.compare(maxX, other.maxX) != 0) return false
        if (java.lang.Double.compare(maxY, other.maxY) != 0) return false
        if (java.lang.Double.compare(maxZ, other.maxZ) != 0) return false
        return true
    }

    /**
     * Each double's 64 bits are folded to 32 by xoring the high half into the low half, and the
     * six results are mixed with the prime 59 in field order, so any bound that differs by even
     * one bit usually changes the hash.
     */
    override fun hashCode(): Int {
        val prime = 59
        var result = 1
        val minXBits = minX.toBits()
        result = result * prime + (minXBits ushr 32 xor minXBits).toInt()
        val minYBits = minY.toBits()
        result = result * prime + (minYBits ushr 32 xor minYBits).toInt()
        val minZBits = minZ.toBits()
        result = result * prime + (minZBits ushr 32 xor minZBits).toInt()
        val maxXBits = maxX.toBits()
        result = result * prime + (maxXBits ushr 32 xor maxXBits).toInt()
        val maxYBits = maxY.toBits()
        result = result * prime + (maxYBits ushr 32 xor maxYBits).toInt()
        val maxZBits = maxZ.toBits()
        result = result * prime + (maxZBits ushr 32 xor maxZBits).toInt()
        return result
    }

    /**
     * Selects an axis for the generic accessors getMin, getMax, setMin, setMax and getSize.
     */
    enum class Axis {
        X, Y, Z
    }

    companion object {
        @JvmStatic
        var intrinsics: Array<Intrinsics?>? = null

        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        init {
            // Splits the length-prefixed string blocks and removes their first encoding layer
            val strings = arrayOfNulls<String>(11)
            var count = 0
            var data = ""
            var length = data.length
            var segmentLength = 7
            var key = 15
            var secondPart = false
            var pos = -1
            while (data.isNotEmpty()) {
                pos++
                val chars = data.substring(pos, pos + segmentLength).toCharArray()
                var j = 0
                do {
                    val mask = when (j % 7) {
                        0 -> 56
                        1 -> 60
                        2 -> 15
                        3 -> 11
                        4 -> 114
                        5 -> 56
                        else -> 77
                    }
                    chars[j] = (chars[j].code xor (key xor mask)).toChar()
                    j++
                } while (j < chars.size)
                strings[count++] = String(chars).intern()
                pos += segmentLength
                if (pos < length) {
                    segmentLength = data[pos].code
                    continue
                }
                if (secondPart) break
                data = ""
                length = data.length
                segmentLength = '6'.code
                key = 122
                pos = -1
                secondPart = true
            }
            encryptedStrings = strings
            // The decoded strings are filled in lazily by decryptString, one slot at a time, and
            // share indices with encryptedStrings.
            decryptedStrings = arrayOfNulls(11)
        }

        /**
         * Gives a box whose six bounds all sit on the location, so isDegenerate is true for it and
         * intersects always returns false, while contains is true only for that exact point.
         */
        @JvmStatic
        fun fromLocation(center: Location): BoundingBox2 {
            return BoundingBox2(
                center.x, center.y, center.z,
                center.x, center.y, center.z
            )
        }

        /**
         * Rounds away from zero: 1.2 gives 2, -1.2 gives -2 and 0 gives 0.
         */
        private fun roundOutward(num: Double): Int {
            return if (num > 0) Math.ceil(num).toInt() else if (num < 0) Math.floor(num).toInt() else 0
        }

        // TEST
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the flat-plane case traced at intersects, so the printout is true followed by
            // false, because b has width in X and Z and is therefore not empty.
            val a = BoundingBox2(0.0, -1.0, 0.0, 1.0, 1.0, 1.0)
            val b = BoundingBox2(0.0, 0.0, 0.0, 1.0, 0.0, 1.0)
            println(a.intersects(b).toString() + "" + b.isEmpty())
        }

        // Decodes one of the encoded string constants and caches the result
        private fun decryptString(id: Int, key: Int): String {
            val index = (id xor 0xffffa7d7.toInt()) and 0xffff
            // Only the first request for a slot does the per-character work; later calls return
            // the interned string kept in decryptedStrings.
            if (decryptedStrings[index] == null) {
                // A slot holding no stored text returns a dollar sign followed by the id and
                // caches nothing.
                val chars = encryptedStrings[index]?.toCharArray() ?: return "$" + id
                val seed = when (chars[0].code and 0xff) {
                    0 -> 219
                    1 -> 251
                    2 -> 214
                    3 -> 193
                    4 -> 224
                    5 -> 238
                    6 -> 250
                    7 -> 56
                    8 -> 249
                    9 -> 87
                    10 -> 241
                    11 -> 169
                    12 -> 35
                    13 -> 64
                    14 -> 51
                    15 -> 128
                    16 -> 242
                    17 -> 119
                    18 -> 167
                    19 -> 152
                    20 -> 218
                    21 -> 74
                    22 -> 186
                    23 -> 208
                    24 -> 172
                    25 -> 41
                    26 -> 97
                    27 -> 108
                    28 -> 205
                    29 -> 137
                    30 -> 243
                    31 -> 240
                    32 -> 230
                    33 -> 23
                    34 -> 27
                    35 -> 174
                    36 -> 10
                    37 -> 18
                    38 -> 178
                    39 -> 143
                    40 -> 170
                    41 -> 197
                    42 -> 32
                    43 -> 86
                    44 -> 113
                    45 -> 65
                    46 -> 39
                    47 -> 226
                    48 -> 121
                    49 -> 1
                    50 -> 80
                    51 -> 50
                    52 -> 20
                    53 -> 11
                    54 -> 136
                    55 -> 187
                    56 -> 92
                    57 -> 141
                    58 -> 206
                    59 -> 211
                    60 -> 196
                    61 -> 47
                    62 -> 81
                    63 -> 189
                    64 -> 54
                    65 -> 173
                    66 -> 130
                    67 -> 200
                    68 -> 207
                    69 -> 151
                    70 -> 82
                    71 -> 7
                    72 -> 125
                    73 -> 15
                    74 -> 132
                    75 -> 16
                    76 -> 158
                    77 -> 115
                    78 -> 148
                    79 -> 139
                    80 -> 102
                    81 -> 156
                    82 -> 58
                    83 -> 181
                    84 -> 198
                    85 -> 79
                    86 -> 131
                    87 -> 190
                    88 -> 225
                    89 -> 95
                    90 -> 135
                    91 -> 144
                    92 -> 149
                    93 -> 159
                    94 -> 3
                    95 -> 96
                    96 -> 72
                    97 -> 160
                    98 -> 0
                    99 -> 180
                    100 -> 78
                    101 -> 129
                    102 -> 101
                    103 -> 33
                    104 -> 66
                    105 -> 98
                    106 -> 199
                    107 -> 13
                    108 -> 154
                    109 -> 153
                    110 -> 114
                    111 -> 37
                    112 -> 164
                    113 -> 89
                    114 -> 252
                    115 -> 191
                    116 -> 138
                    117 -> 157
                    118 -> 124
                    119 -> 150
                    120 -> 215
                    121 -> 184
                    122 -> 73
                    123 -> 255
                    124 -> 45
                    125 -> 30
                    126 -> 146
                    127 -> 26
                    128 -> 161
                    129 -> 4
                    130 -> 42
                    131 -> 222
                    132 -> 147
                    133 -> 68
                    134 -> 105
                    135 -> 253
                    136 -> 12
                    137 -> 185
                    138 -> 36
                    139 -> 77
                    140 -> 201
                    141 -> 110
                    142 -> 236
                    143 -> 232
                    144 -> 247
                    145 -> 202
                    146 -> 22
                    147 -> 183
                    148 -> 213
                    149 -> 140
                    150 -> 55
                    151 -> 91
                    152 -> 57
                    153 -> 34
                    154 -> 204
                    155 -> 106
                    156 -> 29
                    157 -> 90
                    158 -> 216
                    159 -> 210
                    160 -> 246
                    161 -> 107
                    162 -> 60
                    163 -> 49
                    164 -> 14
                    165 -> 155
                    166 -> 195
                    167 -> 67
                    168 -> 163
                    169 -> 46
                    170 -> 52
                    171 -> 165
                    172 -> 85
                    173 -> 62
                    174 -> 53
                    175 -> 203
                    176 -> 104
                    177 -> 237
                    178 -> 254
                    179 -> 38
                    180 -> 175
                    181 -> 209
                    182 -> 8
                    183 -> 93
                    184 -> 112
                    185 -> 123
                    186 -> 2
                    187 -> 25
                    188 -> 176
                    189 -> 116
                    190 -> 76
                    191 -> 248
                    192 -> 40
                    193 -> 171
                    194 -> 9
                    195 -> 244
                    196 -> 83
                    197 -> 75
                    198 -> 94
                    199 -> 134
                    200 -> 227
                    201 -> 43
                    202 -> 109
                    203 -> 99
                    204 -> 111
                    205 -> 142
                    206 -> 69
                    207 -> 229
                    208 -> 118
                    209 -> 188
                    210 -> 63
                    211 -> 182
                    212 -> 28
                    213 -> 235
                    214 -> 233
                    215 -> 231
                    216 -> 239
                    217 -> 19
                    218 -> 31
                    219 -> 59
                    220 -> 100
                    221 -> 5
                    222 -> 179
                    223 -> 122
                    224 -> 61
                    225 -> 17
                    226 -> 48
                    227 -> 84
                    228 -> 6
                    229 -> 127
                    230 -> 103
                    231 -> 220
                    232 -> 168
                    233 -> 126
                    234 -> 120
                    235 -> 177
                    236 -> 192
                    237 -> 162
                    238 -> 223
                    239 -> 44
                    240 -> 70
                    241 -> 117
                    242 -> 221
                    243 -> 145
                    244 -> 24
                    245 -> 88
                    246 -> 71
                    247 -> 21
                    248 -> 133
                    249 -> 228
                    250 -> 245
                    251 -> 194
                    252 -> 217
                    253 -> 166
                    254 -> 234
                    else -> 212
                }
                // Both starting keys are bytes: the low byte of key minus the seed, and the second
                // byte of key minus the seed, each wrapped into 0..255 by adding 256 when
                // negative.
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate running keys; after each character its key
                // is rotated right by three bits within a byte and xored with the character just
                // produced, so every result depends on all earlier characters of the same parity.
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }

    init {
        // Sorts each constructor pair so that min <= max on every axis; all later methods that
        // compare against min and max rely on this order.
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
     * Builds a box around a standing position: half-width w on X and Z around stand, and Y from
     * stand.y up by h. With stand (10, 64, 5), w = 0.3 and h = 1.8 this gives X 9.7..10.3, Y
     * 64..65.8 and Z 4.7..5.3. The bounds are assigned after the sorting init block has run, so a
     * negative w or h leaves min above max.
     */
    constructor(stand: Vector, w: Double, h: Double) : this(0.0, 0.0, 0.0, 0.0, 0.0, 0.0) {
        minX = stand.x - w
        maxX = stand.x + w
        minZ = stand.z - w
        maxZ = stand.z + w
        minY = stand.y
        maxY = stand.y + h
    }
}
