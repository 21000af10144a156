/*
 * Models an axis-aligned box in double world coordinates, stored as a minimum and maximum per
 * axis, and answers geometric questions about it for a Bukkit server. The normalizing constructor,
 * fromLocation, expanded and clone all build boxes through the six-argument constructor, which
 * sorts each axis. grow, stretch, extendUp, extendDown, shift, resizeXZ and the axis setters
 * change the instance in place. Queries cover point containment, box overlap, ray intersection,
 * distances, corner blocks and a block scan of a World. A static table of encoded text is filled
 * once at class load, and decodeString turns entries into cached plain strings for messages and
 * toString.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

@SuppressWarnings("ToArrayCallWithZeroLengthArrayArgument")
@Data
public final class BoundingBox2 {

    // Lookup table used to derive the per-string key from the first encoded character
    private static final int[] STRING_KEY_TABLE = {
            167, 15, 151, 83, 96, 60, 80, 95, 140, 69, 152, 161, 64, 127, 71, 135,
            26, 99, 160, 171, 98, 143, 149, 3, 184, 78, 19, 186, 90, 248, 141, 185,
            214, 23, 209, 227, 165, 22, 116, 14, 199, 109, 205, 34, 174, 37, 118, 142,
            252, 203, 103, 79, 108, 168, 176, 113, 41, 82, 77, 87, 217, 81, 40, 47,
            88, 18, 147, 246, 162, 183, 122, 159, 221, 232, 224, 144, 112, 104, 32, 66,
            111, 132, 2, 27, 52, 253, 20, 215, 133, 25, 91, 200, 30, 119, 223, 181,
            251, 36, 68, 9, 153, 1, 188, 65, 192, 241, 73, 45, 89, 145, 172, 101,
            125, 193, 110, 28, 244, 117, 178, 222, 97, 242, 198, 76, 107, 150, 156, 191,
            213, 54, 157, 94, 208, 182, 138, 33, 49, 123, 169, 93, 239, 137, 164, 11,
            190, 233, 24, 255, 115, 121, 229, 59, 35, 196, 189, 202, 226, 17, 8, 84,
            139, 238, 225, 56, 92, 231, 120, 67, 220, 57, 201, 180, 10, 4, 44, 237,
            228, 206, 100, 154, 13, 50, 53, 61, 51, 6, 55, 211, 62, 0, 85, 243,
            12, 130, 43, 129, 207, 124, 114, 170, 155, 63, 247, 254, 240, 72, 131, 216,
            177, 194, 148, 175, 136, 197, 86, 204, 5, 235, 42, 134, 58, 179, 249, 245,
            234, 212, 166, 230, 102, 21, 29, 74, 128, 187, 210, 236, 7, 158, 163, 126,
            16, 39, 70, 250, 218, 48, 173, 105, 106, 46, 146, 75, 31, 38, 195, 219
    };

    /**
     * Static and shared by every instance; the static initializer sets it through setMarker before
     * any text is decoded.
     */
    private static String marker;
    /**
     * Filled once by the static initializer in segment order; decodeString indexes it by slot.
     */
    private static final String[] ENCODED_STRINGS;
    /**
     * Lazy cache parallel to ENCODED_STRINGS; a null slot means that entry has not been decoded
     * yet.
     */
    private static final String[] DECODED_STRINGS;

    static {
        String[] strings = new String[11];
        int count = 0;
        // Two blobs of length-prefixed segments, each segment XOR-ed with a blob key and a positional mask
        String data = "";
        int dataLength = data.length();
        int segmentLength = 7;
        int key = 21;
        int[] masks = {65, 70, 49, 22, 123, 122, 66};
        boolean secondBlob = false;
        setMarker("");
        // Starts at -1 because the loop increments first, so the first segment is read from index
        // 0; later increments step past the length character that precedes each following segment.
        int index = -1;
        while (true) {
            index++;
            char[] chars = data.substring(index, index + segmentLength).toCharArray();
            int j = 0;
            do {
                // Each character is XORed with the blob key combined with a mask chosen by
                // position modulo 7, so position 8 reuses the mask of position 1.
                chars[j] = (char) (chars[j] ^ (key ^ masks[j % 7]));
            } while (++j < chars.length);
            strings[count++] = new String(chars).intern();
            index += segmentLength;
            // The character right after a segment holds the next segment's length; reaching the
            // end of the blob instead switches to the second blob or stops.
            if (index < dataLength) {
                segmentLength = data.charAt(index);
                continue;
            }
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            data = "";
            dataLength = data.length();
            // The char literal's code is used as the first segment length of the second blob.
            segmentLength = '6';
            key = 119;
            index = -1;
        }
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[11];
    }

    /**
     * Only the six-argument constructor and clone guarantee min <= max; setters, grow with
     * negative amounts and the width constructor can leave a bound above its partner.
     */
    private double minX, minY, minZ;
    private double maxX, maxY, maxZ;

    @SuppressWarnings("all")
    public BoundingBox2(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Sorting each axis lets callers pass the two corners in any order; for example x1 = 3 and
        // x2 = 1 give minX 1 and maxX 3.
        double minX2 = Math.min(x1, x2);
        double maxX2 = Math.max(x1, x2);
        double minY2 = Math.min(y1, y2);
        double maxY2 = Math.max(y1, y2);
        double minZ2 = Math.min(z1, z2);
        double maxZ2 = Math.max(z1, z2);
        this.minX = minX2;
        this.minY = minY2;
        this.minZ = minZ2;
        this.maxX = maxX2;
        this.maxY = maxY2;
        this.maxZ = maxZ2;
    }

    /**
     * width acts as a half-extent around the stand's X and Z, so width 0.3 gives a footprint 0.6
     * across; height is added upward from the stand's Y. Nothing is sorted here, so a negative
     * width leaves each min above its max.
     */
    public BoundingBox2(Vector stand, double width, double height) {
        minX = stand.getX() - width;
        maxX = stand.getX() + width;
        minZ = stand.getZ() - width;
        maxZ = stand.getZ() + width;
        minY = stand.getY();
        maxY = stand.getY() + height;
    }

    /**
     * Returns the length of the shared Y range, clamped to zero. Example: Y ranges [0,2] and [1,3]
     * give min(3,2) - max(1,0) = 1, while [0,1] and [2,3] give -1, which becomes 0.
     */
    public double overlapY(BoundingBox2 b2) {
        final double a1 = Math.min(b2.getMaxY(), getMaxY());
        final double a2 = Math.max(b2.getMinY(), getMinY());

        return Math.max(0.0, a1 - a2);
    }

    /**
     * Returns true as soon as one box passes overlaps; an empty argument list returns false.
     */
    public boolean intersects(BoundingBox2... boxes) {
        for (final BoundingBox2 box : boxes) {
            if (overlaps(box)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the maximum point on an axis
     *
     * @param axis The axis to obtain
     * @return The maximum value
     */
    public double getMax(Axis axis) {
        switch (axis) {
            case X:
                return maxX;
            case Y:
                return maxY;
            case Z:
                return maxZ;
        }

        // Reached only if the axis matches none of the three cases; a null axis fails at the
        // switch before this.
        System.out.println(decodeString(-6501, 22418));
        return 0.0D;
    }

    /**
     * Set the minimum point on an axis
     *
     * @param axis The axis to modify
     * @param value The value to set
     */
    public void setMin(Axis axis, double value) {
        switch (axis) {
            case X:
                minX = value;
                return;
            case Y:
                minY = value;
                return;
            case Z:
                minZ = value;
                return;
        }

        System.out.println(decodeString(-6504, 2157));
    }

    /**
     * Set the maximum point on an axis
     *
     * @param axis The axis to modify
     * @param value The value to set
     */
    public void setMax(Axis axis, double value) {
        switch (axis) {
            case X:
                maxX = value;
                return;
            case Y:
                maxY = value;
                return;
            case Z:
                maxZ = value;
                return;
        }

        System.out.println(decodeString(-6509, 21567));
    }

    /**
     * Get the minimum point on an axis
     *
     * @param axis The axis to obtain
     * @return The minimum value
     */
    public double getMin(Axis axis) {
        switch (axis) {
            case X:
                return minX;
            case Y:
                return minY;
            case Z:
                return minZ;
        }

        System.out.println(decodeString(-6511, 31836));
        return 0.0D;
    }

    /**
     * Both corners are the same point, so isDegenerate holds and overlaps returns false for this
     * box against any other.
     */
    public static BoundingBox2 fromLocation(Location location) {
        return new BoundingBox2(location.getX(), location.getY(), location.getZ(), location.getX(), location.getY(), location.getZ());
    }

    /**
     * Create a bigger a bounding box
     *
     * @param expandX Scaling on the east and west axis
     * @param expandY Scaling on the up and down axis
     * @param expandZ Scaling on the north and south axis
     * @return Bigger Bounding Box
     */
    public BoundingBox2 expanded(double expandX, double expandY, double expandZ) {
        // Goes through the sorting constructor, so a negative amount cannot invert the box.
        // Example: X [0,1] with expandX -1 passes 1 and 0, which sort back to [0,1], whereas grow
        // with the same value leaves minX 1 above maxX 0.
        return new BoundingBox2(minX - expandX, minY - expandY, minZ - expandZ, maxX + expandX, maxY + expandY, maxZ + expandZ);
    }

    /**
     * Expands a bounding box
     *
     * @param expandX Scaling on the east and west axis
     * @param expandY Scaling on the up and down axis
     * @param expandZ Scaling on the north and south axis
     * @return Editted Bounding Box
     */
    public BoundingBox2 grow(double expandX, double expandY, double expandZ) {
        minX -= expandX;
        maxX += expandX;

        minY -= expandY;
        maxY += expandY;

        minZ -= expandZ;
        maxZ += expandZ;
        return this;
    }

    /**
     * Stretch the bounding box in the direction
     *
     * @param motX Stretching in east and west
     * @param motY Stretching in up and down
     * @param motZ Stretching in north and south
     * @return This Bounding Box
     */
    public BoundingBox2 stretch(double motX, double motY, double motZ) {
        // A negative motion moves only the min side and a positive one only the max side, so X
        // [0,1] stretched by -2 becomes [-2,1]; a zero motion leaves both sides alone.
        if (motX < 0) {
            minX += motX;
        }

        if (motX > 0) {
            maxX += motX;
        }
        if (motY < 0) {
            minY += motY;
        }

        if (motY > 0) {
            maxY += motY;
        }
        if (motZ < 0) {
            minZ += motZ;
        }

        if (motZ > 0) {
            maxZ += motZ;
        }

        return this;
    }

    public BoundingBox2 extendUp(double height) {
        maxY += height;
        return this;
    }

    public BoundingBox2 extendDown(double height) {
        minY -= height;
        return this;
    }

    /**
     * Check if the coordinate is inside the bounding box
     */
    public boolean contains(double x, double y, double z) {
        // Written as a negated >= so that a NaN coordinate fails the comparison and the point is
        // reported outside; bounds are inclusive on every axis.
        if (!(x >= minX)) {
            return false;
        }

        if (!(x <= maxX)) {
            return false;
        }

        if (!(y >= minY)) {
            return false;
        }

        if (!(y <= maxY)) {
            return false;
        }

        if (!(z >= minZ)) {
            return false;
        }

        return z <= maxZ;
    }

    /**
     * Check if the X/Z coordinate is inside the bounding box
     */
    public boolean containsXZ(double x, double z) {
        if (!(x >= minX)) {
            return false;
        }

        if (!(x <= maxX)) {
            return false;
        }

        if (!(z >= minZ)) {
            return false;
        }

        return z <= maxZ;
    }

    /**
     * Get the center of the bounding box
     */
    public double[] getCenter() {
        // Array order is X, Y, Z, which getCenterLocation relies on.
        final double[] lol = new double[3];

        // east and west
        lol[0] = (maxX + minX) / 2;

        // up and down
        lol[1] = (maxY + minY) / 2;

        // north and south
        lol[2] = (maxZ + minZ) / 2;

        return lol;
    }

    public boolean overlaps(BoundingBox2 bb) {
        // A box with zero size on all three axes never overlaps anything, even when it lies inside
        // the other box.
        if (isDegenerate(this) || isDegenerate(bb)) {
            return false;
        }
        // Swaps roles so that a flat box, one with zero height, is always the receiver; the
        // recursive call cannot swap again because its receiver's sizeY is zero.
        if (sizeY() != 0 && bb.sizeY() == 0) return bb.overlaps(this);


        final double overlapMinX = Math.max(getMinX(), bb.getMinX());
        final double overlapMinY = Math.max(getMinY(), bb.getMinY());
        final double overlapMinZ = Math.max(getMinZ(), bb.getMinZ());

        final double overlapMaxX = Math.min(getMaxX(), bb.getMaxX());
        final double overlapMaxY = Math.min(getMaxY(), bb.getMaxY());
        final double overlapMaxZ = Math.min(getMaxZ(), bb.getMaxZ());

        if (sizeY() != 0) {
            // Uses strict comparisons, so boxes that only share a face do not count as
            // overlapping.
            return overlapMaxX > overlapMinX && overlapMaxY > overlapMinY && overlapMaxZ > overlapMinZ;
        }

        // A flat box overlaps only when its X and Z ranges strictly overlap and its single Y level
        // lies strictly between the other box's minY and maxY. Two flat boxes therefore never
        // overlap, because no Y can be strictly above and below the same level.
        final boolean doesOverlap = overlapMaxX > overlapMinX && overlapMaxZ > overlapMinZ && getMaxY() > bb.getMinY();
        return doesOverlap && getMaxY() < bb.getMaxY();
    }

    private boolean isDegenerate(BoundingBox2 bb) {
        // True only when X, Y and Z all have zero extent; a flat box with width and depth is not
        // degenerate.
        if (bb.getMaxX() != bb.getMinX() || bb.getMaxZ() != bb.getMinZ()) {
            return false;
        }

        return bb.getMaxY() == bb.getMinY();
    }

    private boolean isEmpty() {
        return isDegenerate(this);
    }

    public Location getCenterLocation(World world) {
        double[] center = getCenter();
        return new Location(world, center[0], center[1], center[2]);
    }

    public double distanceTo(Location location) {
        // The center is built in the argument's own world, so both locations passed to distance
        // share one world.
        final Location cloned = getCenterLocation(location.getWorld());
        return location.distance(cloned);
    }

    /**
     * Get the size on the X-axis
     */
    public double sizeX() {
        // The absolute value keeps sizes non-negative even after a setter or grow has left min
        // above max.
        return Math.abs(maxX - minX);
    }

    public double getSize(Axis axis) {
        switch (axis) {
            case X:
                return sizeX();
            case Y:
                return sizeY();
            case Z:
                return sizeZ();
            default:
                // Reached only for an axis outside the three cases; the message is decoded text
                // followed by the axis name.
                throw new IllegalStateException(decodeString(-6512, 16640) + axis.name());
        }
    }

    /**
     * Get the size on the Y-axis
     */
    public double sizeY() {
        return Math.abs(maxY - minY);
    }

    /**
     * Get the size on the Z-axis
     */
    public double sizeZ() {
        return Math.abs(maxZ - minZ);
    }

    /**
     * Recenters the box on its current X and Z midpoint with half-extents x and z; the sign of
     * each argument is ignored and Y is untouched. Example: X [0,4] with x = 1 becomes [1,3].
     */
    public void resizeXZ(double x, double z) {
        double avgX = (maxX + minX) / 2;
        double avgZ = (maxZ + minZ) / 2;

        maxX = Math.max(avgX + x, avgX - x);
        minX = Math.min(avgX + x, avgX - x);

        maxZ = Math.max(avgZ + z, avgZ - z);
        minZ = Math.min(avgZ + z, avgZ - z);
    }

    /**
     * Slab test: for each axis it computes the ray parameters where the ray enters and leaves that
     * axis's slab, then narrows them to one shared interval. A zero direction component divides to
     * an infinity, so the ray never leaves that slab. Example: origin (-1,0.5,0.5), direction
     * (1,0,0) and the unit box give tmin 1 and tmax 2.
     */
    public Vector intersectRay(Ray ray, float min, float max) {
        Vector inverseDirection = new Vector(
                1.0 / ray.getDirection().getX(),
                1.0 / ray.getDirection().getY(),
                1.0 / ray.getDirection().getZ()
        );

        // A negative inverse direction means the ray crosses the max face first, so the near and
        // far corners are swapped for that axis.
        boolean signX = inverseDirection.getX() < 0;
        boolean signY = inverseDirection.getY() < 0;
        boolean signZ = inverseDirection.getZ() < 0;

        Vector minPoint = new Vector(minX, minY, minZ);
        Vector maxPoint = new Vector(maxX, maxY, maxZ);

        Vector bbox = signX ? maxPoint : minPoint;

        double tmin = (bbox.getX() - ray.getOrigin().getX()) * inverseDirection.getX();
        bbox = signX ? minPoint : maxPoint;
        double tmax = (bbox.getX() - ray.getOrigin().getX()) * inverseDirection.getX();

        bbox = signY ? maxPoint : minPoint;

        double tymin = (bbox.getY() - ray.getOrigin().getY()) * inverseDirection.getY();
        bbox = signY ? minPoint : maxPoint;
        double tymax = (bbox.getY() - ray.getOrigin().getY()) * inverseDirection.getY();

        // If the X and Y intervals do not overlap, the ray passes outside the box.
        if (tmin > tymax || tymin > tmax) {
            return null;
        }

        if (tymin > tmin) {
            tmin = tymin;
        }

        if (tymax < tmax) {
            tmax = tymax;
        }


        bbox = signZ ? maxPoint : minPoint;

        double tzmin = (bbox.getZ() - ray.getOrigin().getZ()) * inverseDirection.getZ();
        bbox = signZ ? minPoint : maxPoint;
        double tzmax = (bbox.getZ() - ray.getOrigin().getZ()) * inverseDirection.getZ();

        if (tmin > tzmax || tzmin > tmax) {
            return null;
        }


        if (tzmin > tmin) {
            tmin = tzmin;
        }

        if (tzmax < tmax) {
            tmax = tzmax;
        }

        // The hit counts only if the narrowed interval overlaps the caller's (min, max) window;
        // when the origin is inside the box, tmin is negative and that value is what is passed to
        // getPointAt.
        if (tmin < max && tmax > min) {
            return ray.getPointAt(tmin);
        }

        return null;
    }


    /**
     * Gets if this Bounding Box has any blocks that aren't air.
     *
     * @param world The world to search.
     * @return True if a block exists (and isn't air).
     */
    public boolean hasBlocks(World world) {
        // The local counters shadow the fields, so the bounds are read through this. Each axis
        // visits integer block coordinates from floor(min) up to but not including ceil(max). For
        // X [0.5,2.2] that is 0, 1 and 2, and for X [0,2] only 0 and 1.
        int minX = (int) Math.floor(this.minX);

        for (; minX < Math.ceil(maxX); minX++) {
            int minY = (int) Math.floor(this.minY);

            for (; minY < Math.ceil(maxY); minY++) {
                int minZ = (int) Math.floor(this.minZ);

                for (; minZ < Math.ceil(maxZ); minZ++) {
                    Block block = world.getBlockAt(minX, minY, minZ);
                    // Returns on the first non-air block; the block manager's solid check below
                    // can still return true for a block that this test lets through.
                    if (!BlockMaterials.isAir(block.getType())) {
                        return true;
                    }

                    if (Matrix.getInstance().getBlockManager().isSolid(block)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Gets the distance of a point from the bounding box, zero inside it.
     */
    public double distanceToSurface(Vector location) {

        // Per axis, the distance outside the nearer face, or zero inside the range. Example: x = 5
        // against X [0,2] gives max(0 - 5, 5 - 2) = 3. The three gaps combine into a Euclidean
        // distance.
        final double dX = Math.max(0.0, Math.max(minX - location.getX(), location.getX() - maxX));
        final double dY = Math.max(0.0, Math.max(minY - location.getY(), location.getY() - maxY));
        final double dZ = Math.max(0.0, Math.max(minZ - location.getZ(), location.getZ() - maxZ));

        return Math.sqrt(dX * dX + dY * dY + dZ * dZ);
    }

    /**
     * Gets if this Bounding Box includes a point.
     *
     * @return True if inside this Bounding Box
     */
    public boolean containsPoint(Vector location) {
        // Same inclusive, NaN-rejecting test as contains, reading the coordinates from a Vector.
        final double xLoc = location.getX(), yLoc = location.getY(), zLoc = location.getZ();

        if (!(xLoc >= minX)) {
            return false;
        }

        if (!(xLoc <= maxX)) {
            return false;
        }

        if (!(yLoc >= minY)) {
            return false;
        }

        if (!(yLoc <= maxY)) {
            return false;
        }

        if (!(zLoc >= minZ)) {
            return false;
        }

        return zLoc <= maxZ;
    }

    @Override
    public BoundingBox2 clone() {
        // Builds the copy through the sorting constructor, so a box whose min and max have been
        // inverted comes back sorted.
        return new BoundingBox2(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Moves both corners by the same offset, so every size stays the same.
     */
    public void shift(double x, double y, double z) {
        this.minX += x;
        this.minY += y;
        this.minZ += z;

        this.maxX += x;
        this.maxY += y;
        this.maxZ += z;
    }

    /**
     * Gets if this Bounding Box includes a point.
     *
     * @return True if inside this Bounding Box
     */
    public boolean includesPoint(Vector location) {
        // Same test as containsPoint.
        final double xLoc = location.getX(), yLoc = location.getY(), zLoc = location.getZ();

        if (!(xLoc >= minX)) {
            return false;
        }

        if (!(xLoc <= maxX)) {
            return false;
        }

        if (!(yLoc >= minY)) {
            return false;
        }

        if (!(yLoc <= maxY)) {
            return false;
        }

        if (!(zLoc >= minZ)) {
            return false;
        }

        return zLoc <= maxZ;
    }

    /**
     * Returns four blocks: two at the min X/Z corner, at the bottom and top, and two at the max
     * X/Z corner, at the top and bottom. When the box fits inside one block, the list repeats that
     * block.
     */
    public List<Block> getCornerBlocks(World world) {
        List<Block> list = new ArrayList<>();
        list
                .add(new Location(world, minX, minY, minZ)
                        .getBlock());
        list
                .add(new Location(world, minX, maxY, minZ)
                        .getBlock());
        list
                .add(new Location(world, maxX, maxY, maxZ)
                        .getBlock());
        list
                .add(new Location(world, maxX, minY, maxZ)
                        .getBlock());
        return list;
    }

    @Override
    public String toString() {
        // Joins decoded labels with the six bounds in min X, Y, Z then max X, Y, Z order and
        // closes with a brace.
        return decodeString(-6502, 17142) + minX + decodeString(-6507, 13511) + minY + decodeString(-6508, -28478) + minZ
                + decodeString(-6506, -31803) + maxX + decodeString(-6505, -8663) + maxY + decodeString(-6510, -30204) + maxZ + '}';
    }

    public static void main(String[] args) {
        BoundingBox2 box1 = new BoundingBox2(0, -1, 0, 1, 1, 1);
        BoundingBox2 box2 = new BoundingBox2(0, 0, 0, 1, 0, 1);

        // Traced: box1 has height 2 and box2 is flat, so box1.overlaps(box2) becomes
        // box2.overlaps(box1). X and Z overlap over [0,1], and box2's level 0 lies strictly
        // between -1 and 1, so overlaps is true. box2 has X size 1, so it is not degenerate and
        // isEmpty is false. The line prints "truefalse".
        System.out.println(box1.overlaps(box2) + "" + box2.isEmpty());
    }

    public static void setMarker(String marker) {
        BoundingBox2.marker = marker;
    }

    public static String getMarker() {
        return marker;
    }

    private static String decodeString(int id, int seed) {
        // The low 16 bits of id XORed with a fixed constant select the slot in both string arrays;
        // seed supplies the two starting keys.
        int slot = (id ^ 0xffffe692) & 0xffff;
        if (DECODED_STRINGS[slot] == null) {
            char[] chars = ENCODED_STRINGS[slot].toCharArray();
            // The low byte of the first encoded character picks a table value, which is subtracted
            // from the low and the second byte of seed, wrapping modulo 256. For example, 10 - 200
            // = -190 becomes 66.
            int tableKey = STRING_KEY_TABLE[chars[0] & 0xff];
            int evenKey = (seed & 0xff) - tableKey;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - tableKey;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int j = 0; j < chars.length; j++) {
                if (j % 2 == 0) {
                    chars[j] = (char) (chars[j] ^ evenKey);
                    // Even and odd positions use separate keys; after each character, its key is
                    // rotated right by 3 within 8 bits and mixed with the decoded character, so
                    // each output depends on the ones decoded before it at the same parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
                } else {
                    chars[j] = (char) (chars[j] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
                }
            }
            // Stores the interned result, so later calls for the same slot return the cached
            // string without decoding again.
            DECODED_STRINGS[slot] = new String(chars).intern();
        }
        return DECODED_STRINGS[slot];
    }

    /**
     * Used by the axis getters, setters and getSize; the switch statements handle all three
     * constants.
     */
    public enum Axis {
        X, Y, Z
    }
}
