package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

@SuppressWarnings("unused")
public final class BlockBox {
    private double minX;
    private double minY;
    private double minZ;
    private double maxX;
    private double maxY;
    private double maxZ;

    private static String sharedTag;

    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    // Unpacks the obfuscated string table in two passes
    static {
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        setSharedTag("");
        char chunkLength = '6';
        int position = -1;
        int key = 72;
        boolean secondPart = false;
        while (true) {
            position++;
            if (packed.isEmpty()) break;
            String chunk = packed.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mix;
                switch (index % 7) {
                    case 0 -> mix = 35;
                    case 1 -> mix = 86;
                    case 2 -> mix = 62;
                    case 3 -> mix = 104;
                    case 4 -> mix = 15;
                    case 5 -> mix = 16;
                    default -> mix = 17;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mix));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0007';
            position = -1;
            key = 111;
            secondPart = true;
        }
        encryptedStrings = decoded;
        decryptedStrings = new String[11];
    }

    public BlockBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        double x = Math.min(minX, maxX);
        double X = Math.max(minX, maxX);

        double y = Math.min(minY, maxY);
        double Y = Math.max(minY, maxY);

        double z = Math.min(minZ, maxZ);
        double Z = Math.max(minZ, maxZ);

        this.minX = x;
        this.minY = y;
        this.minZ = z;
        this.maxX = X;
        this.maxY = Y;
        this.maxZ = Z;
    }

    public BlockBox(Vector stand, double walkSpeed, double height) {
        this.minX = stand.getX() - walkSpeed;
        this.maxX = stand.getX() + walkSpeed;
        this.minZ = stand.getZ() - walkSpeed;
        this.maxZ = stand.getZ() + walkSpeed;
        this.minY = stand.getY();
        this.maxY = stand.getY() + height;
    }

    public double overlapY(BlockBox boundingBox) {
        double overlapY = Math.min(boundingBox.getMaxY(), getMaxY());

        double yOverlap = Math.max(boundingBox.getMinY(), getMinY());
        return Math.max(0.0, overlapY - yOverlap);
    }
    // Multi-intersect

    public boolean intersectsAny(BlockBox... boxes) {
        return Arrays.stream(boxes).anyMatch(this::intersects);
    }

    public double getMax(Axis axis) {
        switch (axis) {
            case X:
                return maxX;
            case Y:
                return maxY;
            case Z:
                return maxZ;
        }
        System.out.println(decryptString(-18175, -7386));
        return 0;
    }

    public void setMin(Axis axis, double value) {
        switch (axis) {
            case X:
                minX = value;
                break;
            case Y:
                minY = value;
                break;
            case Z:
                minZ = value;
                break;
            default:
                System.out.println(decryptString(-18163, -23413));
        }
    }
    public void setMax(Axis axis, double value) {
        switch (axis) {
            case X:
                maxX = value;
                break;
            case Y:
                maxY = value;
                break;
            case Z:
                maxZ = value;
                break;
            default:
                System.out.println(decryptString(-18161, 5028));
        }
    }

    public double getMin(Axis axis) {
        switch (axis) {
            case X:
                return minX;
            case Y:
                return minY;
            case Z:
                return minZ;
        }
        System.out.println(decryptString(-18169, 6730));
        return 0;
    }

    public enum Axis {
        X,
        Y,
        Z
    }

    public static BlockBox ofLocation(Location location) {
        return new BlockBox(location.getX(), location.getY(), location.getZ(),
                location.getX(), location.getY(), location.getZ());
    }

    public BlockBox copyExpanded(double x, double y, double z) {
        double minX = this.minX - x;
        double minY = this.minY - y;
        double minZ = this.minZ - z;
        double maxX = this.maxX + x;
        double maxY = this.maxY + y;
        double maxZ = this.maxZ + z;
        return new BlockBox(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public BlockBox expand(double x, double y, double z) {
        this.minX -= x;
        this.maxX += x;
        this.minY -= y;
        this.maxY += y;
        this.minZ -= z;
        this.maxZ += z;
        return this;
    }

    public BlockBox expandByMotion(double mX, double mY, double mZ) {
        if (mX < 0.0D) {
            this.minX += mX;
        }

        if (mX > 0.0D) {
            this.maxX += mX;
        }

        if (mY < 0.0D) {
            this.minY += mY;
        }

        if (mY > 0.0D) {
            this.maxY += mY;
        }

        if (mZ < 0.0D) {
            this.minZ += mZ;
        }

        if (mZ > 0.0D) {
            this.maxZ += mZ;
        }

        return this;
    }

    /**
     * increase maxY
     *
     * @param margin margin
     */
    public BlockBox growMaxY(double margin) {
        this.maxY += margin;
        return this;
    }

    /**
     * lower minY
     *
     * @param margin margin
     */
    public BlockBox growMinY(double margin) {
        this.minY -= margin;
        return this;
    }


    public boolean containsCoords(double locationX, double locationY, double locationZ) {
        return (locationX >= this.minX && locationX <= this.maxX) && (locationY >= this.minY && locationY <= this.maxY) && (locationZ >= this.minZ && locationZ <= this.maxZ);
    }

    public boolean containsXZ(double locationX, double locationZ) {
        return (locationX >= this.minX && locationX <= this.maxX) && (locationZ >= this.minZ && locationZ <= this.maxZ);
    }

    public double[] getCenter() {
        return new double[]{(this.maxX + this.minX) / 2, (this.maxY + this.minY) / 2, (this.maxZ + this.minZ) / 2};
    }

    public boolean intersects(BlockBox other) {
        if (this.isEmptyBox(this)) return false;
        if (this.isEmptyBox(other)) return false;
        if (this.getSizeY() != 0 && other.getSizeY() == 0) return other.intersects(this);
        double minX = Math.max(this.getMinX(), other.getMinX());
        double minY = Math.max(this.getMinY(), other.getMinY());
        double minZ = Math.max(this.getMinZ(), other.getMinZ());
        double maxX = Math.min(this.getMaxX(), other.getMaxX());
        double maxY = Math.min(this.getMaxY(), other.getMaxY());
        double maxZ = Math.min(this.getMaxZ(), other.getMaxZ());
        if (this.getSizeY() == 0) {
            return ((maxX > minX) && (maxZ > minZ) && (this.getMaxY() > other.getMinY())) && (this.getMaxY() < other.getMaxY());
        }
        return maxX > minX && maxY > minY && maxZ > minZ;
    }

    private boolean isEmptyBox(BlockBox boundingBox) {
        if (boundingBox.getMaxX() != boundingBox.getMinX()) return false;
        if (boundingBox.getMaxZ() != boundingBox.getMinZ()) return false;
        return boundingBox.getMaxY() == boundingBox.getMinY();
    }

    private boolean isDegenerate() {
        return this.isEmptyBox(this);
    }


    public Location toLocation(World world) {
        double[] center = getCenter();
        return new Location(world, center[0], center[1], center[2]);
    }

    public double distanceTo(Location location) {
        Location center = this.toLocation(location.getWorld());
        return location.distance(center);
    }

    public double getSizeX() {
        return Math.abs(this.maxX - this.minX);
    }

    public double getSizeY() {
        return Math.abs(this.maxY - this.minY);
    }

    public double getSizeZ() {
        return Math.abs(this.maxZ - this.minZ);
    }

    public double getSize(Axis axis) {
        switch (axis) {
            case X:
                return this.getSizeX();
            case Y:
                return this.getSizeY();
            case Z:
                return this.getSizeZ();
        }
        throw new IllegalStateException(decryptString(-18174, 17335) + axis.name());
    }

    public void resizeXZ(double sizeX, double sizeZ) {
        double x = (this.maxX + this.minX) / 2;
        double z = (this.maxZ + this.minZ) / 2;
        this.maxX = Math.max(x + sizeX, x - sizeX);
        this.minX = Math.min(x + sizeX, x - sizeX);
        this.maxZ = Math.max(z + sizeZ, z - sizeZ);
        this.minZ = Math.min(z + sizeZ, z - sizeZ);
    }

    public Vector rayIntersect(Ray ray, float distanceMin, float distanceMax) {
        Vector invDir = new Vector(1.0D / ray.getDirection().getX(), 1.0D / ray.getDirection().getY(), 1.0D / ray.getDirection().getZ());
        boolean signDirX = invDir.getX() < 0.0D;
        boolean signDirY = invDir.getY() < 0.0D;
        boolean signDirZ = invDir.getZ() < 0.0D;
        Vector min = new Vector(this.minX, this.minY, this.minZ);
        Vector max = new Vector(this.maxX, this.maxY, this.maxZ);
        Vector bbox = signDirX ? max : min;
        double tmin = (bbox.getX() - ray.getOrigin().getX()) * invDir.getX();
        bbox = signDirX ? min : max;
        double tmax = (bbox.getX() - ray.getOrigin().getX()) * invDir.getX();
        bbox = signDirY ? max : min;
        double tymin = (bbox.getY() - ray.getOrigin().getY()) * invDir.getY();
        bbox = signDirY ? min : max;
        double tymax = (bbox.getY() - ray.getOrigin().getY()) * invDir.getY();

        if (tmin > tymax || tymin > tmax) {
            return null;
        }

        if (tymin > tmin) {
            tmin = tymin;
        }

        if (tymax < tmax) {
            tmax = tymax;
        }

        bbox = signDirZ ? max : min;
        double tzmin = (bbox.getZ() - ray.getOrigin().getZ()) * invDir.getZ();
        bbox = signDirZ ? min : max;
        double tzmax = (bbox.getZ() - ray.getOrigin().getZ()) * invDir.getZ();

        if (tmin > tzmax || tzmin > tmax) {
            return null;
        }

        if (tzmin > tmin) {
            tmin = tzmin;
        }

        if (tzmax < tmax) {
            tmax = tzmax;
        }

        return tmin < distanceMax && tmax > distanceMin ? ray.pointAt(tmin) : null;
    }

    public boolean collidesWithBlocks(World world) {
        for (int x = (int) Math.floor(this.minX); x < Math.ceil(this.maxX); x++) {
            for (int y = (int) Math.floor(this.minY); y < Math.ceil(this.maxY); y++) {
                for (int z = (int) Math.floor(this.minZ); z < Math.ceil(this.maxZ); z++) {
                    Block block = world.getBlockAt(x, y, z);
                    if (!MaterialUtil.isPassable(block.getType())) {
                        return true;
                    }
                    if(Matrix.getInstance().getClientBlockManager().containsBlock(block)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public double distanceToPoint(Vector location) {
        double xDistance = Math.max(0.0, Math.max(this.minX - location.getX(), location.getX() - this.maxX));
        double yDistance = Math.max(0.0, Math.max(this.minY - location.getY(), location.getY() - this.maxY));
        double zDistance = Math.max(0.0, Math.max(this.minZ - location.getZ(), location.getZ() - this.maxZ));
        return Math.sqrt(xDistance * xDistance + yDistance * yDistance + zDistance * zDistance);
    }

    public boolean containsVector(Vector vector) {
        double locationX = vector.getX();
        double locationY = vector.getY();
        double locationZ = vector.getZ();
        return locationX >= minX && locationX <= maxX && locationY >= minY && locationY <= maxY && locationZ >= minZ && locationZ <= maxZ;
    }

    @Override
    public BlockBox clone() {
        return new BlockBox(this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ);
    }

    public void move(double x, double y, double z) {
        this.minX += x;
        this.minY += y;
        this.minZ += z;
        this.maxX += x;
        this.maxY += y;
        this.maxZ += z;
    }

    public boolean contains(Vector vector) {
        double locationX = vector.getX();
        double locationY = vector.getY();
        double locationZ = vector.getZ();
        return locationX >= this.minX && locationX <= this.maxX && (locationY >= this.minY && locationY <= this.maxY) && (locationZ >= this.minZ && locationZ <= this.maxZ);
    }

    public List<Block> getCornerBlocks(World world) {
        List<Block> blocks = new ArrayList<>();
        blocks.add(new Location(world, this.minX, this.minY, this.minZ).getBlock());
        blocks.add(new Location(world, this.minX, this.maxY, this.minZ).getBlock());
        blocks.add(new Location(world, this.maxX, this.maxY, this.maxZ).getBlock());
        blocks.add(new Location(world, this.maxX, this.minY, this.maxZ).getBlock());
        return blocks;
    }


    @Override
    public String toString() {
        return decryptString(-18172, 11870) + minX + decryptString(-18171, -19372) + minY
                + decryptString(-18162, -26050) + minZ + decryptString(-18173, 255)
                + maxX + decryptString(-18170, -25915) + maxY + decryptString(-18176, 13351)
                + this.maxZ + '}';
    }

    public static void main(String[] args) {
        BlockBox boundingBox21 = new BlockBox(0D, -1D, 0D, 1D, 1D, 1D);
        BlockBox boundingBox12 = new BlockBox(0D, 0D, 0D, 1D, 0D, 1D);

        System.out.println(boundingBox21.intersects(boundingBox12) + "" + boundingBox12.isDegenerate());
    }


    public double getMinX() {
        return this.minX;
    }

    public double getMinY() {
        return this.minY;
    }

    public double getMinZ() {
        return this.minZ;
    }

    public double getMaxX() {
        return this.maxX;
    }

    public double getMaxY() {
        return this.maxY;
    }

    public double getMaxZ() {
        return this.maxZ;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BlockBox)) return false;
        final BlockBox other = (BlockBox) o;
        if (Double.compare(this.getMinX(), other.getMinX()) != 0) return false;
        if (Double.compare(this.getMinY(), other.getMinY()) != 0) return false;
        if (Double.compare(this.getMinZ(), other.getMinZ()) != 0) return false;
        if (Double.compare(this.getMaxX(), other.getMaxX()) != 0) return false;
        if (Double.compare(this.getMaxY(), other.getMaxY()) != 0) return false;
        return Double.compare(this.getMaxZ(), other.getMaxZ()) == 0;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $minX = Double.doubleToLongBits(this.getMinX());
        result = result * PRIME + (int) ($minX >>> 32 ^ $minX);
        final long $minY = Double.doubleToLongBits(this.getMinY());
        result = result * PRIME + (int) ($minY >>> 32 ^ $minY);
        final long $minZ = Double.doubleToLongBits(this.getMinZ());
        result = result * PRIME + (int) ($minZ >>> 32 ^ $minZ);
        final long $maxX = Double.doubleToLongBits(this.getMaxX());
        result = result * PRIME + (int) ($maxX >>> 32 ^ $maxX);
        final long $maxY = Double.doubleToLongBits(this.getMaxY());
        result = result * PRIME + (int) ($maxY >>> 32 ^ $maxY);
        final long $maxZ = Double.doubleToLongBits(this.getMaxZ());
        result = result * PRIME + (int) ($maxZ >>> 32 ^ $maxZ);
        return result;
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public void setMinZ(double minZ) {
        this.minZ = minZ;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    public void setMaxZ(double maxZ) {
        this.maxZ = maxZ;
    }

    public static void setSharedTag(String sharedTag1) {
        sharedTag = sharedTag1;
    }

    public static String getSharedTag() {
        return sharedTag;
    }

    private static String decryptString(int index, int mask) {
        int seed = (index ^ 0xFFFFB907) & 0xFFFF;
        char[] chars;
        String result = decryptedStrings[seed];
        if (result == null) {
            if (encryptedStrings[seed] == null) return "$" + index;
            chars = encryptedStrings[seed].toCharArray();
            int key;

            switch (chars[0] & 0xff) {
                case 0 -> key = 144;
                case 1 -> key = 50;
                case 2 -> key = 12;
                case 3 -> key = 66;
                case 4 -> key = 37;
                case 5 -> key = 254;
                case 6 -> key = 165;
                case 7 -> key = 197;
                case 8 -> key = 185;
                case 9 -> key = 148;
                case 10 -> key = 62;
                case 11 -> key = 25;
                case 12 -> key = 208;
                case 13 -> key = 140;
                case 14 -> key = 133;
                case 15 -> key = 246;
                case 16 -> key = 52;
                case 17 -> key = 153;
                case 18 -> key = 209;
                case 19 -> key = 159;
                case 20 -> key = 230;
                case 21 -> key = 203;
                case 22 -> key = 82;
                case 23 -> key = 127;
                case 24 -> key = 78;
                case 25 -> key = 202;
                case 26 -> key = 87;
                case 27 -> key = 72;
                case 28 -> key = 198;
                case 29 -> key = 20;
                case 30 -> key = 194;
                case 31 -> key = 215;
                case 32 -> key = 171;
                case 33 -> key = 183;
                case 34 -> key = 70;
                case 35 -> key = 113;
                case 36 -> key = 189;
                case 37 -> key = 57;
                case 38 -> key = 101;
                case 39 -> key = 244;
                case 40 -> key = 130;
                case 41 -> key = 110;
                case 42 -> key = 149;
                case 43 -> key = 176;
                case 44 -> key = 206;
                case 45 -> key = 95;
                case 46 -> key = 226;
                case 47 -> key = 232;
                case 48 -> key = 193;
                case 49 -> key = 137;
                case 50 -> key = 132;
                case 51 -> key = 102;
                case 52 -> key = 228;
                case 53 -> key = 98;
                case 54 -> key = 38;
                case 55 -> key = 68;
                case 56 -> key = 7;
                case 57 -> key = 146;
                case 58 -> key = 114;
                case 59 -> key = 115;
                case 60 -> key = 94;
                case 61 -> key = 74;
                case 62 -> key = 104;
                case 63 -> key = 199;
                case 64 -> key = 3;
                case 65 -> key = 13;
                case 66 -> key = 46;
                case 67 -> key = 233;
                case 68 -> key = 4;
                case 69 -> key = 131;
                case 70 -> key = 10;
                case 71 -> key = 36;
                case 72 -> key = 251;
                case 73 -> key = 84;
                case 74 -> key = 229;
                case 75 -> key = 161;
                case 76 -> key = 241;
                case 77 -> key = 178;
                case 78 -> key = 11;
                case 79 -> key = 39;
                case 80 -> key = 255;
                case 81 -> key = 67;
                case 82 -> key = 166;
                case 83 -> key = 147;
                case 84 -> key = 158;
                case 85 -> key = 15;
                case 86 -> key = 91;
                case 87 -> key = 9;
                case 88 -> key = 65;
                case 89 -> key = 120;
                case 90 -> key = 40;
                case 91 -> key = 16;
                case 92 -> key = 71;
                case 93 -> key = 83;
                case 94 -> key = 96;
                case 95 -> key = 154;
                case 96 -> key = 155;
                case 97 -> key = 236;
                case 98 -> key = 231;
                case 99 -> key = 19;
                case 100 -> key = 8;
                case 101 -> key = 129;
                case 102 -> key = 184;
                case 103 -> key = 106;
                case 104 -> key = 69;
                case 105 -> key = 29;
                case 106 -> key = 248;
                case 107 -> key = 116;
                case 108 -> key = 117;
                case 109 -> key = 152;
                case 110 -> key = 188;
                case 111 -> key = 81;
                case 112 -> key = 42;
                case 113 -> key = 192;
                case 114 -> key = 60;
                case 115 -> key = 195;
                case 116 -> key = 75;
                case 117 -> key = 54;
                case 118 -> key = 76;
                case 119 -> key = 59;
                case 120 -> key = 112;
                case 121 -> key = 14;
                case 122 -> key = 182;
                case 123 -> key = 63;
                case 124 -> key = 222;
                case 125 -> key = 162;
                case 126 -> key = 89;
                case 127 -> key = 235;
                case 128 -> key = 31;
                case 129 -> key = 216;
                case 130 -> key = 219;
                case 131 -> key = 126;
                case 132 -> key = 180;
                case 133 -> key = 136;
                case 134 -> key = 49;
                case 135 -> key = 177;
                case 136 -> key = 1;
                case 137 -> key = 174;
                case 138 -> key = 234;
                case 139 -> key = 23;
                case 140 -> key = 108;
                case 141 -> key = 211;
                case 142 -> key = 73;
                case 143 -> key = 2;
                case 144 -> key = 163;
                case 145 -> key = 150;
                case 146 -> key = 218;
                case 147 -> key = 92;
                case 148 -> key = 191;
                case 149 -> key = 217;
                case 150 -> key = 30;
                case 151 -> key = 121;
                case 152 -> key = 239;
                case 153 -> key = 135;
                case 154 -> key = 196;
                case 155 -> key = 145;
                case 156 -> key = 111;
                case 157 -> key = 160;
                case 158 -> key = 109;
                case 159 -> key = 210;
                case 160 -> key = 51;
                case 161 -> key = 200;
                case 162 -> key = 86;
                case 163 -> key = 6;
                case 164 -> key = 172;
                case 165 -> key = 224;
                case 166 -> key = 204;
                case 167 -> key = 181;
                case 168 -> key = 250;
                case 169 -> key = 156;
                case 170 -> key = 53;
                case 171 -> key = 249;
                case 172 -> key = 18;
                case 173 -> key = 0;
                case 174 -> key = 225;
                case 175 -> key = 21;
                case 176 -> key = 179;
                case 177 -> key = 253;
                case 178 -> key = 201;
                case 179 -> key = 32;
                case 180 -> key = 35;
                case 181 -> key = 107;
                case 182 -> key = 44;
                case 183 -> key = 34;
                case 184 -> key = 56;
                case 185 -> key = 138;
                case 186 -> key = 252;
                case 187 -> key = 100;
                case 188 -> key = 173;
                case 189 -> key = 143;
                case 190 -> key = 43;
                case 191 -> key = 141;
                case 192 -> key = 26;
                case 193 -> key = 24;
                case 194 -> key = 205;
                case 195 -> key = 97;
                case 196 -> key = 186;
                case 197 -> key = 240;
                case 198 -> key = 168;
                case 199 -> key = 207;
                case 200 -> key = 157;
                case 201 -> key = 103;
                case 202 -> key = 124;
                case 203 -> key = 187;
                case 204 -> key = 220;
                case 205 -> key = 5;
                case 206 -> key = 79;
                case 207 -> key = 214;
                case 208 -> key = 151;
                case 209 -> key = 243;
                case 210 -> key = 47;
                case 211 -> key = 61;
                case 212 -> key = 139;
                case 213 -> key = 175;
                case 214 -> key = 128;
                case 215 -> key = 190;
                case 216 -> key = 118;
                case 217 -> key = 28;
                case 218 -> key = 119;
                case 219 -> key = 90;
                case 220 -> key = 142;
                case 221 -> key = 22;
                case 222 -> key = 237;
                case 223 -> key = 55;
                case 224 -> key = 227;
                case 225 -> key = 123;
                case 226 -> key = 58;
                case 227 -> key = 85;
                case 228 -> key = 167;
                case 229 -> key = 213;
                case 230 -> key = 238;
                case 231 -> key = 64;
                case 232 -> key = 242;
                case 233 -> key = 223;
                case 234 -> key = 164;
                case 235 -> key = 247;
                case 236 -> key = 17;
                case 237 -> key = 122;
                case 238 -> key = 45;
                case 239 -> key = 170;
                case 240 -> key = 93;
                case 241 -> key = 27;
                case 242 -> key = 125;
                case 243 -> key = 41;
                case 244 -> key = 80;
                case 245 -> key = 221;
                case 246 -> key = 245;
                case 247 -> key = 33;
                case 248 -> key = 105;
                case 249 -> key = 99;
                case 250 -> key = 77;
                case 251 -> key = 212;
                case 252 -> key = 88;
                case 253 -> key = 169;
                case 254 -> key = 134;
                default -> key = 48;
            }
            int k2 = (mask & 0xff) - key;

            if (k2 < 0) {
                k2 += 256;
            }

            int k1 = ((mask & 0xFFFF) >>> 8) - key;

            if (k1 < 0) {
                k1 += 256;
            }

            for (int k4 = 0; k4 < chars.length; k4++) {
                if (k4 % 2 == 0) {
                    chars[k4] = (char) (chars[k4] ^ k2);
                    k2 = (k2 >>> 3 | k2 << 5);
                    k2 = (k2 ^ (int) (chars[k4]));
                    k2 = k2 & 0xff;
                }

                else {
                    chars[k4] = (char) (chars[k4] ^ k1);
                    k1 = (k1 >>> 3 | k1 << 5);
                    k1 = (k1 ^ (int) (chars[k4]));
                    k1 = k1 & 0xff;
                }
            }

            String str = new String(chars);
            decryptedStrings[seed] = str.intern();
        }
        return decryptedStrings[seed];
    }
}
