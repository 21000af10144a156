package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public final class Box {

    private double minX;
    private double minY;
    private double minZ;

    private double maxX;
    private double maxY;
    private double maxZ;

    public Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        double minX1 = Math.min(minX, maxX);
        double maxX1 = Math.max(minX, maxX);
        double minY1 = Math.min(minY, maxY);
        double maxY1 = Math.max(minY, maxY);
        double minZ1 = Math.min(minZ, maxZ);
        double maxZ1 = Math.max(minZ, maxZ);
        this.minX = minX1;
        this.minY = minY1;
        this.minZ = minZ1;
        this.maxX = maxX1;
        this.maxY = maxY1;
        this.maxZ = maxZ1;
    }

    public Box(Vector stand, double width, double height) {
        this.minX = stand.getX() - width;
        this.maxX = stand.getX() + width;

        this.minZ = stand.getZ() - width;
        this.maxZ = stand.getZ() + width;

        this.minY = stand.getY();
        this.maxY = stand.getY() + height;
    }

    public double yOverlap(Box other) {
        double top = Math.min(other.getMaxY(), getMaxY());
        double bottom = Math.max(other.getMinY(), getMinY());
        return Math.max(0.0, top - bottom);
    }

    public boolean intersectsAny(Box... others) {
        for (Box other : others) {
            if (intersects(other)) return true;
        }
        return false;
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
        System.out.println(decrypt(22044, -10648));

        return 0;
    }
    public void setMin(Axis axis, double minYdistance) {
        switch (axis) {
            case X:
                this.minX = minYdistance;
                return;
            case Y:
                this.minY = minYdistance;
                return;
            case Z:
                this.minZ = minYdistance;
                return;
        }
        System.out.println(decrypt(22041, -16494));

    }

    public void setMax(Axis axis, double minYdistance) {
        switch (axis) {
            case X:
                this.maxX = minYdistance;
                return;
            case Y:
                this.maxY = minYdistance;
                return;
            case Z:
                this.maxZ = minYdistance;
                return;
        }
        System.out.println(decrypt(22040, -25245));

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
        System.out.println(decrypt(22033, -2060));

        return 0;
    }

    public static Box fromCenter(Location location) {
        return new Box(location.getX(), location.getY(), location.getZ(), location.getX(), location.getY(), location.getZ());
    }


    private static int roundAwayFromZero(double num) {
        if (num > 0)
            return (int) Math.ceil(num);
        else if (num < 0)
            return (int) Math.floor(num);

        return 0;
    }

    public Box expanded(double x, double y, double z) {
        double minX = this.minX - x;
        double minY = this.minY - y;
        double minZ = this.minZ - z;
        double maxX = this.maxX + x;
        double maxY = this.maxY + y;
        double maxZ = this.maxZ + z;
        return new Box(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public Box inflate(double mx, double my, double mz) {
        minX -= mx;
        maxX += mx;
        minY -= my;
        maxY += my;
        minZ -= mz;
        maxZ += mz;
        return this;
    }

    public Box expandTowards(double motX, double motY, double motZ) {
        if (motX < 0) minX += motX;
        if (motX > 0) maxX += motX;

        if (motY < 0) minY += motY;
        if (motY > 0) maxY += motY;

        if (motZ < 0) minZ += motZ;
        if (motZ > 0) maxZ += motZ;

        return this;
    }

    public Box expandUpward(double m) {

        maxY += m;

        return this;
    }

    public Box expandDown(double m) {
        minY -= m;
        return this;
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x <= maxX &&
                y >= this.minY && y <= this.maxY &&
                z >= minZ && z <= maxZ;
    }

    public boolean containsXZ(double x, double z) {
        return x >= minX && x <= maxX &&
                z >= minZ && z <= maxZ;
    }

    public double[] getCenter() {
        return new double[]{(maxX + minX) / 2.0, (maxY + minY) / 2.0, (maxZ + minZ) / 2.0};

    }

    public boolean intersects(Box target) {
        if(isDegenerate(this) || isDegenerate(target)){
            return false;
        }
        if(this.getYSize() != 0 && target.getYSize() == 0) return target.intersects(this);
        double max2minX = Math.max(this.getMinX(), target.getMinX());
        double max2minY = Math.max(this.getMinY(), target.getMinY());
        double max2minZ = Math.max(this.getMinZ(), target.getMinZ());
        double min2maxX = Math.min(this.getMaxX(), target.getMaxX());
        double min2maxY = Math.min(this.getMaxY(), target.getMaxY());
        double min2maxZ = Math.min(this.getMaxZ(), target.getMaxZ());

        if(this.getYSize() != 0){
            return min2maxX > max2minX && min2maxY > max2minY && min2maxZ > max2minZ;
        }else {
            // A flat box counts when its height lies strictly inside the target's vertical range
            return min2maxX > max2minX && min2maxZ > max2minZ &&
                    this.getMaxY() > target.getMinY() &&
                    this.getMaxY() < target.getMaxY();
        }

    }

    private boolean isDegenerate(Box toCheck) {
        if(toCheck.getMaxX() != toCheck.getMinX())
            return false;
        if(toCheck.getMaxZ() != toCheck.getMinZ())
            return false;
        if(toCheck.getMaxY() != toCheck.getMinY())
            return false;
        return true;
    }

    private boolean isEmpty() {
        return isDegenerate(this);
    }

    public Location getCenterLocation(World world) {
        double[] center = getCenter();
        return new Location(world, center[0], center[1], center[2]);
    }

    public double distanceTo(Location from) {
        Location to = getCenterLocation(from.getWorld());
        return from.distance(to);
    }

    public double getXSize() {
        return Math.abs(maxX - minX);
    }

    public double getSize(Axis axis) {
        switch (axis) {
            case X:
                return getXSize();
            case Y:
                return getYSize();
            case Z:
                return getZSize();
        }
        throw new IllegalStateException(decrypt(22046, 14404) + axis.name());
    }

    public double getYSize() {
        return Math.abs(maxY - minY);
    }

    public double getZSize() {
        return Math.abs(maxZ - minZ);
    }

    public void resizeXZ(double x, double z) {
        double midX = (maxX + minX) / 2;
        double midZ = (maxZ + minZ) / 2;

        maxX = Math.max(midX + x, midX - x);
        minX = Math.min(midX + x, midX - x);

        maxZ = Math.max(midZ + z, midZ - z);
        minZ = Math.min(midZ + z, midZ - z);

    }

    @SuppressWarnings("Duplicates")
    public Vector rayTrace(Ray ray, float expand0, float expand1) {
        Vector invDir = new Vector(1 / ray.getDirection().getX(), 1 / ray.getDirection().getY(), 1 / ray.getDirection().getZ());

        boolean signDirX = invDir.getX() < 0;
        boolean signDirY = invDir.getY() < 0;
        boolean signDirZ = invDir.getZ() < 0;
        Vector min = new Vector(minX, minY, minZ);
        Vector max = new Vector(maxX, maxY, maxZ);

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

        if ((tmin > tzmax) || (tzmin > tmax)) {
            return null;
        }
        if (tzmin > tmin) {
            tmin = tzmin;
        }
        if (tzmax < tmax) {
            tmax = tzmax;
        }
        if ((tmin < expand1) && (tmax > expand0)) {
            return ray.pointAt(tmin);
        }
        return null;
    }

    public boolean collidesWithBlocks(World world) {
        for (int x = (int )Math.floor(minX); x < Math.ceil(maxX); x++){
            for (int y = (int )Math.floor(minY); y < Math.ceil(maxY); y++){
                for(int z = (int )Math.floor(minZ); z < Math.ceil(maxZ); z++){
                    Block block = world.getBlockAt(x, y, z);
                    if(!MaterialUtil.isPassable(block.getType())){
                        return true;
                    }
                    if(Matrix.getInstance().getClientBlockManager().containsBlock(block)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public double distanceToPoint(Vector location) {

        double x = Math.max(0.0, Math.max(minX - location.getX(), location.getX() - maxX));
        double y = Math.max(0.0, Math.max(minY - location.getY(), location.getY() - maxY));
        double z = Math.max(0.0, Math.max(minZ - location.getZ(), location.getZ() - maxZ));
        return Math.sqrt(x * x + y * y + z * z);
    }

    public boolean containsPoint(Vector vector) {
        double x = vector.getX();
        double y = vector.getY();
        double z = vector.getZ(); //Check for coords in box
        return x >= minX && x <= maxX
                && y >= minY && y <= maxY
                && z >= minZ && z <= maxZ;
    }

    public Box clone() {
        return new Box(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public void offset(double x, double y, double z) {
        minX += x;
        minY += y;
        minZ += z;
        maxX += x;
        maxY += y;
        maxZ += z;
    }

    public boolean contains(Vector vector) {
        double x = vector.getX();
        double y = vector.getY();
        double z = vector.getZ(); //Check for coords in box
        return x >= minX && x <= maxX
                && y >= minY && y <= maxY
                && z >= minZ && z <= maxZ;
    }

    public List<Block> getCornerBlocks(World world) {
        List<Block> blocks = new ArrayList<>();

        blocks.add(new Location(world, minX, minY, minZ).getBlock());
        blocks.add(new Location(world, minX, maxY, minZ).getBlock());
        blocks.add(new Location(world, maxX, maxY, maxZ).getBlock());
        blocks.add(new Location(world, maxX, minY, maxZ).getBlock());

        return blocks;
    }

    @Override
    public String toString() {
        return decrypt(22042, 312) + minX +
                decrypt(22047, 24184) + minY +
                decrypt(22035, -12475) + minZ +
                decrypt(22043, -25536) + maxX +
                decrypt(22032, -8757) + maxY +
                decrypt(22045, -17657) + maxZ +
                '}';
    }

    public static void main(String[] args) {
        Box box1 = new Box(0, -1, 0, 1, 1, 1);
        Box box2 = new Box(0, 0, 0, 1, 0, 1);

        System.out.println(box1.intersects(box2) + "" + box2.isEmpty());
    }


    public enum Axis {

        X,
        Y,
        Z

    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMinZ() {
        return minZ;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public double getMaxZ() {
        return maxZ;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Box)) return false;
        final Box other = (Box) o;
        if (!(Double.compare(this.getMinX(), other.getMinX()) == 0)) return false;
        if (!(Double.compare(this.getMinY(), other.getMinY()) == 0)) return false;
        if (!(Double.compare(this.getMinZ(), other.getMinZ()) == 0)) return false;
        if (!(Double.compare(this.getMaxX(), other.getMaxX()) == 0)) return false;
        if (!(Double.compare(this.getMaxY(), other.getMaxY()) == 0)) return false;
        if (!(Double.compare(this.getMaxZ(), other.getMaxZ()) == 0)) return false;
        return true;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $minX = Double.doubleToLongBits(this.getMinX());
        result = (result * PRIME) + (int) ($minX >>> 32 ^ $minX);
        final long $minY = Double.doubleToLongBits(this.getMinY());
        result = (result * PRIME) + (int) ($minY >>> 32 ^ $minY);
        final long $minZ = Double.doubleToLongBits(this.getMinZ());
        result = (result * PRIME) + (int) ($minZ >>> 32 ^ $minZ);
        final long $maxX = Double.doubleToLongBits(this.getMaxX());
        result = (result * PRIME) + (int) ($maxX >>> 32 ^ $maxX);
        final long $maxY = Double.doubleToLongBits(this.getMaxY());
        result = (result * PRIME) + (int) ($maxY >>> 32 ^ $maxY);
        final long $maxZ = Double.doubleToLongBits(this.getMaxZ());
        result = (result * PRIME) + (int) ($maxZ >>> 32 ^ $maxZ);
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

    private static String[] sarray;
    private static final String[] encryptedStrings;
    private static final String[] decryptCache;
    // Splits the packed string data into length-prefixed segments and unmasks each one
    static {
        String[] temp_sarray = new String[11];
        int idx = 0;
        setStringTable(null);
        String tempStr = "";
        int length = "".length();
        char segmentLength = '6';
        int index = -1;
        outer:
        while (true) {
            int mask = 21;
            index++;
            if (tempStr.isEmpty()) {
                encryptedStrings = temp_sarray;
                decryptCache = new String[11];
                break;
            }
            String tmp = tempStr.substring(index, index + segmentLength);
            boolean lastPart = false;
            while (true) {
                char[] strChars = tmp.toCharArray();
                int tmp2 = 0;
                do {
                    strChars[tmp2] = (char) (strChars[tmp2] ^ (mask ^ (tmp2%7==0?36 : tmp2%7==1?32 : tmp2%7==2?9 : tmp2%7==3?49 : tmp2%7==4?44 : tmp2%7==5?15 : 63)));
                    tmp2++;
                } while (tmp2 < strChars.length);

                temp_sarray[idx++] = ((new String(strChars)).intern());

                index += segmentLength;
                if (lastPart) {
                    if (index < length) {
                        segmentLength = tempStr.charAt(index);
                    } else {
                        encryptedStrings = temp_sarray;
                        decryptCache = new String[11];
                        break outer;
                    }
                } else {
                    if (index < length) {
                        segmentLength = tempStr.charAt(index);
                        continue outer;
                    }
                    // First part consumed, continue with the second one
                    tempStr = "";
                    length = "".length();
                    segmentLength = '\u0007';
                    index = -1;
                }
                mask = 18;
                index++;
                tmp = tempStr.substring(index, index + segmentLength);
                lastPart = true;
            }
        }
    }

    public static void setStringTable(String[] strings) {
        sarray=strings;
    }

    public static String[] getStringTable() {
        return sarray;
    }

    private static IllegalStateException passThrough(IllegalStateException e){
        return e;
    }

    // Decodes a table entry lazily, using a key derived from its first char and the seed
    private static String decrypt(int id, int seed) {
        int i = (id^22041);

        i&=0xffff;
        if (decryptCache[i] == null) {
            if (encryptedStrings[i] == null) return "$" + id;
            char[] chars = encryptedStrings[i].toCharArray();
            int k = ((int) chars[0]) & 0xff;

            int k6;

            switch (k) {
                case  0: k6 = 56;
                    break;
                case  1: k6 = 207;
                    break;
                case  2: k6 = 77;
                    break;
                case  3: k6 = 71;
                    break;
                case  4: k6 = 196;
                    break;
                case  5: k6 = 52;
                    break;
                case  6: k6 = 14;
                    break;
                case  7: k6 = 187;
                    break;
                case  8: k6 = 59;
                    break;
                case  9: k6 = 200;
                    break;
                case  10: k6 = 75;
                    break;
                case  11: k6 = 181;
                    break;
                case  12: k6 = 57;
                    break;
                case  13: k6 = 169;
                    break;
                case  14: k6 = 133;
                    break;
                case  15: k6 = 83;
                    break;
                case  16: k6 = 228;
                    break;
                case  17: k6 = 245;
                    break;
                case  18: k6 = 190;
                    break;
                case  19: k6 = 177;
                    break;
                case  20: k6 = 203;
                    break;
                case  21: k6 = 98;
                    break;
                case  22: k6 = 145;
                    break;
                case  23: k6 = 211;
                    break;
                case  24: k6 = 229;
                    break;
                case  25: k6 = 206;
                    break;
                case  26: k6 = 186;
                    break;
                case  27: k6 = 29;
                    break;
                case  28: k6 = 172;
                    break;
                case  29: k6 = 185;
                    break;
                case  30: k6 = 129;
                    break;
                case  31: k6 = 67;
                    break;
                case  32: k6 = 121;
                    break;
                case  33: k6 = 138;
                    break;
                case  34: k6 = 85;
                    break;
                case  35: k6 = 119;
                    break;
                case  36: k6 = 197;
                    break;
                case  37: k6 = 81;
                    break;
                case  38: k6 = 54;
                    break;
                case  39: k6 = 167;
                    break;
                case  40: k6 = 201;
                    break;
                case  41: k6 = 1;
                    break;
                case  42: k6 = 34;
                    break;
                case  43: k6 = 250;
                    break;
                case  44: k6 = 27;
                    break;
                case  45: k6 = 244;
                    break;
                case  46: k6 = 223;
                    break;
                case  47: k6 = 40;
                    break;
                case  48: k6 = 82;
                    break;
                case  49: k6 = 70;
                    break;
                case  50: k6 = 210;
                    break;
                case  51: k6 = 241;
                    break;
                case  52: k6 = 140;
                    break;
                case  53: k6 = 6;
                    break;
                case  54: k6 = 58;
                    break;
                case  55: k6 = 120;
                    break;
                case  56: k6 = 158;
                    break;
                case  57: k6 = 114;
                    break;
                case  58: k6 = 147;
                    break;
                case  59: k6 = 38;
                    break;
                case  60: k6 = 137;
                    break;
                case  61: k6 = 103;
                    break;
                case  62: k6 = 46;
                    break;
                case  63: k6 = 101;
                    break;
                case  64: k6 = 182;
                    break;
                case  65: k6 = 0;
                    break;
                case  66: k6 = 226;
                    break;
                case  67: k6 = 76;
                    break;
                case  68: k6 = 192;
                    break;
                case  69: k6 = 117;
                    break;
                case  70: k6 = 208;
                    break;
                case  71: k6 = 234;
                    break;
                case  72: k6 = 60;
                    break;
                case  73: k6 = 252;
                    break;
                case  74: k6 = 131;
                    break;
                case  75: k6 = 90;
                    break;
                case  76: k6 = 43;
                    break;
                case  77: k6 = 104;
                    break;
                case  78: k6 = 30;
                    break;
                case  79: k6 = 12;
                    break;
                case  80: k6 = 66;
                    break;
                case  81: k6 = 222;
                    break;
                case  82: k6 = 48;
                    break;
                case  83: k6 = 155;
                    break;
                case  84: k6 = 218;
                    break;
                case  85: k6 = 21;
                    break;
                case  86: k6 = 179;
                    break;
                case  87: k6 = 116;
                    break;
                case  88: k6 = 209;
                    break;
                case  89: k6 = 162;
                    break;
                case  90: k6 = 253;
                    break;
                case  91: k6 = 87;
                    break;
                case  92: k6 = 36;
                    break;
                case  93: k6 = 213;
                    break;
                case  94: k6 = 128;
                    break;
                case  95: k6 = 64;
                    break;
                case  96: k6 = 39;
                    break;
                case  97: k6 = 109;
                    break;
                case  98: k6 = 221;
                    break;
                case  99: k6 = 161;
                    break;
                case  100: k6 = 254;
                    break;
                case  101: k6 = 31;
                    break;
                case  102: k6 = 154;
                    break;
                case  103: k6 = 156;
                    break;
                case  104: k6 = 118;
                    break;
                case  105: k6 = 4;
                    break;
                case  106: k6 = 22;
                    break;
                case  107: k6 = 96;
                    break;
                case  108: k6 = 125;
                    break;
                case  109: k6 = 232;
                    break;
                case  110: k6 = 124;
                    break;
                case  111: k6 = 127;
                    break;
                case  112: k6 = 35;
                    break;
                case  113: k6 = 176;
                    break;
                case  114: k6 = 8;
                    break;
                case  115: k6 = 111;
                    break;
                case  116: k6 = 143;
                    break;
                case  117: k6 = 235;
                    break;
                case  118: k6 = 93;
                    break;
                case  119: k6 = 23;
                    break;
                case  120: k6 = 178;
                    break;
                case  121: k6 = 141;
                    break;
                case  122: k6 = 150;
                    break;
                case  123: k6 = 72;
                    break;
                case  124: k6 = 198;
                    break;
                case  125: k6 = 193;
                    break;
                case  126: k6 = 15;
                    break;
                case  127: k6 = 157;
                    break;
                case  128: k6 = 215;
                    break;
                case  129: k6 = 194;
                    break;
                case  130: k6 = 173;
                    break;
                case  131: k6 = 3;
                    break;
                case  132: k6 = 26;
                    break;
                case  133: k6 = 237;
                    break;
                case  134: k6 = 100;
                    break;
                case  135: k6 = 251;
                    break;
                case  136: k6 = 44;
                    break;
                case  137: k6 = 80;
                    break;
                case  138: k6 = 243;
                    break;
                case  139: k6 = 19;
                    break;
                case  140: k6 = 205;
                    break;
                case  141: k6 = 180;
                    break;
                case  142: k6 = 10;
                    break;
                case  143: k6 = 233;
                    break;
                case  144: k6 = 110;
                    break;
                case  145: k6 = 164;
                    break;
                case  146: k6 = 153;
                    break;
                case  147: k6 = 174;
                    break;
                case  148: k6 = 220;
                    break;
                case  149: k6 = 65;
                    break;
                case  150: k6 = 149;
                    break;
                case  151: k6 = 199;
                    break;
                case  152: k6 = 163;
                    break;
                case  153: k6 = 41;
                    break;
                case  154: k6 = 108;
                    break;
                case  155: k6 = 212;
                    break;
                case  156: k6 = 217;
                    break;
                case  157: k6 = 97;
                    break;
                case  158: k6 = 11;
                    break;
                case  159: k6 = 18;
                    break;
                case  160: k6 = 160;
                    break;
                case  161: k6 = 122;
                    break;
                case  162: k6 = 95;
                    break;
                case  163: k6 = 102;
                    break;
                case  164: k6 = 63;
                    break;
                case  165: k6 = 49;
                    break;
                case  166: k6 = 20;
                    break;
                case  167: k6 = 7;
                    break;
                case  168: k6 = 28;
                    break;
                case  169: k6 = 225;
                    break;
                case  170: k6 = 78;
                    break;
                case  171: k6 = 202;
                    break;
                case  172: k6 = 84;
                    break;
                case  173: k6 = 17;
                    break;
                case  174: k6 = 2;
                    break;
                case  175: k6 = 236;
                    break;
                case  176: k6 = 42;
                    break;
                case  177: k6 = 148;
                    break;
                case  178: k6 = 132;
                    break;
                case  179: k6 = 151;
                    break;
                case  180: k6 = 92;
                    break;
                case  181: k6 = 13;
                    break;
                case  182: k6 = 246;
                    break;
                case  183: k6 = 74;
                    break;
                case  184: k6 = 24;
                    break;
                case  185: k6 = 94;
                    break;
                case  186: k6 = 135;
                    break;
                case  187: k6 = 5;
                    break;
                case  188: k6 = 16;
                    break;
                case  189: k6 = 55;
                    break;
                case  190: k6 = 224;
                    break;
                case  191: k6 = 170;
                    break;
                case  192: k6 = 238;
                    break;
                case  193: k6 = 230;
                    break;
                case  194: k6 = 239;
                    break;
                case  195: k6 = 214;
                    break;
                case  196: k6 = 61;
                    break;
                case  197: k6 = 204;
                    break;
                case  198: k6 = 91;
                    break;
                case  199: k6 = 183;
                    break;
                case  200: k6 = 188;
                    break;
                case  201: k6 = 142;
                    break;
                case  202: k6 = 112;
                    break;
                case  203: k6 = 73;
                    break;
                case  204: k6 = 134;
                    break;
                case  205: k6 = 231;
                    break;
                case  206: k6 = 184;
                    break;
                case  207: k6 = 106;
                    break;
                case  208: k6 = 227;
                    break;
                case  209: k6 = 136;
                    break;
                case  210: k6 = 50;
                    break;
                case  211: k6 = 53;
                    break;
                case  212: k6 = 219;
                    break;
                case  213: k6 = 9;
                    break;
                case  214: k6 = 152;
                    break;
                case  215: k6 = 105;
                    break;
                case  216: k6 = 33;
                    break;
                case  217: k6 = 248;
                    break;
                case  218: k6 = 47;
                    break;
                case  219: k6 = 45;
                    break;
                case  220: k6 = 107;
                    break;
                case  221: k6 = 51;
                    break;
                case  222: k6 = 146;
                    break;
                case  223: k6 = 171;
                    break;
                case  224: k6 = 168;
                    break;
                case  225: k6 = 123;
                    break;
                case  226: k6 = 159;
                    break;
                case  227: k6 = 166;
                    break;
                case  228: k6 = 175;
                    break;
                case  229: k6 = 69;
                    break;
                case  230: k6 = 89;
                    break;
                case  231: k6 = 86;
                    break;
                case  232: k6 = 216;
                    break;
                case  233: k6 = 99;
                    break;
                case  234: k6 = 139;
                    break;
                case  235: k6 = 144;
                    break;
                case  236: k6 = 249;
                    break;
                case  237: k6 = 240;
                    break;
                case  238: k6 = 68;
                    break;
                case  239: k6 = 195;
                    break;
                case  240: k6 = 79;
                    break;
                case  241: k6 = 130;
                    break;
                case  242: k6 = 247;
                    break;
                case  243: k6 = 62;
                    break;
                case  244: k6 = 37;
                    break;
                case  245: k6 = 191;
                    break;
                case  246: k6 = 115;
                    break;
                case  247: k6 = 189;
                    break;
                case  248: k6 = 25;
                    break;
                case  249: k6 = 32;
                    break;
                case  250: k6 = 255;
                    break;
                case  251: k6 = 242;
                    break;
                case  252: k6 = 88;
                    break;
                case  253: k6 = 165;
                    break;
                case  254: k6 = 126;
                    break;
                default: k6 = 113;
                    break;
            }

            int p = k6;

            int key = seed&255;
            int pos = (seed&65535)>>>8;
            key-=p;
            if (key<0) {
                key+=256;
            }
            pos-=p;
            if (pos<0) {
                pos+=256;
            }

            for (int x = 0; x < chars.length; x++) {
                if(x%2==0){
                    chars[x]
                            = (char) (chars[x] ^ key);
                    key = (key >>> 3 | key << 5) & 255;
                    key ^= (int) chars[x] & 255;
                }else {
                    chars[x]
                            = (char) (chars[x] ^ pos);
                    pos = (pos >>> 3 | pos << 5) & 255;
                    pos ^= (int) chars[x] & 255;
                }
            }

            decryptCache[i] = new String(chars).intern();
        }
        return decryptCache[i];
    }
}
