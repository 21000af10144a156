package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.Setter;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

@Data
@Setter
public final class BoundingBox {
    private double minX, minY, minZ, maxX, maxY, maxZ;

    private static String[] stringArray;
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    // Unpacks the encrypted string table used by decryptString
    static {
        String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        setStringArray(null);
        char segmentLength = '6';
        int position = -1;
        int key = 52;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0: mask = 111; break;
                    case 1: mask = 110; break;
                    case 2: mask = 99; break;
                    case 3: mask = 118; break;
                    case 4: mask = 1; break;
                    case 5: mask = 71; break;
                    default: mask = 41; break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            segmentLength = '\u000f';
            position = -1;
            key = 30;
            secondBlock = true;
        }
        encryptedStrings = decoded;
        decryptedStrings = new String[11];
    }

    public BoundingBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        final double minXTemp,minYTemp,minZTemp,maxXTemp,maxYTemp,maxZTemp;

        minXTemp = Math.min(minX, maxX);
        maxXTemp = Math.max(minX, maxX);

        minYTemp = Math.min(minY, maxY);
        maxYTemp = Math.max(minY, maxY);

        minZTemp = Math.min(minZ, maxZ);
        maxZTemp = Math.max(minZ, maxZ);

        this.minX = minXTemp;
        this.minY = minYTemp;
        this.minZ = minZTemp;
        this.maxX = maxXTemp;
        this.maxY = maxYTemp;
        this.maxZ = maxZTemp;
    }

    public BoundingBox(Vector stand, double width, double height) {
        this.minX = stand.getX() - width;
        this.maxX = stand.getX() + width;
        this.minZ = stand.getZ() - width;
        this.maxZ = stand.getZ() + width;
        this.minY = stand.getY();
        this.maxY = stand.getY() + height;
    }

    public double getYOverlap(BoundingBox boundingBox){
        return Math.max(0.0, Math.min(boundingBox.getMaxY(), this.getMaxY()) - Math.max(boundingBox.getMinY(), this.getMinY()));
    }

    public boolean intersectsAny(BoundingBox... boxes){
        for (BoundingBox box : boxes) {
            if (this.intersects(box)) {
                return true;
            }
        }
        return false;
    }

    public enum Axis {
        X, Y, Z
    }
    public double getMax(Axis a) {
        switch(a) {
            case X: return maxX;
            case Y: return maxY;
            case Z: return maxZ;
            default:
                System.out.println(decryptString(-31498, 25459));
                return 0.0D;
        }
    }

    public void setMax(Axis a, double v) {
        switch(a) {
            case X: this.maxX = v; break;
            case Y: this.maxY = v; break;
            case Z: this.maxZ = v; break;
            default:
                System.out.println(decryptString(-31501, 2388));
        }
    }

    public void setMin(Axis a, double v) {
        switch(a) {
            case X: this.minX = v; break;
            case Y: this.minY = v; break;
            case Z: this.minZ = v; break;
            default:
                System.out.println(decryptString(-31495, -31682));
        }
    }

    public double getMin(Axis a) {
        switch(a) {
            case X: return this.minX;
            case Y: return this.minY;
            case Z: return this.minZ;
            default:
                System.out.println(decryptString(-31493, 30973));
                return 0.0D;
        }
    }

    public static BoundingBox fromLocation(Location center) {
        return new BoundingBox(center.getX(), center.getY(), center.getZ(), center.getX(), center.getY(), center.getZ());
    }

    public BoundingBox inflated(double x, double y, double z) {
        double nx = this.minX - x;
        double ny = this.minY - y;
        double nz = this.minZ - z;
        double mx = this.maxX + x;
        double my = this.maxY + y;
        double mz = this.maxZ + z;
        return new BoundingBox(nx, ny, nz, mx, my, mz);
    }

    public BoundingBox grow(double x, double y, double z) {
        this.minX -= x;
        this.maxX += x;
        this.minY -= y;
        this.maxY += y;
        this.minZ -= z;
        this.maxZ += z;
        return this;
    }

    public BoundingBox expandTowards(double x, double y, double z) {
        if (x < 0.0D) {
            this.minX += x;
        }

        if (x > 0.0D) {
            this.maxX += x;
        }

        if (y < 0.0D) {
            this.minY += y;
        }

        if (y > 0.0D) {
            this.maxY += y;
        }

        if (z < 0.0D) {
            this.minZ += z;
        }

        if (z > 0.0D) {
            this.maxZ += z;
        }

        return this;
    }

    public BoundingBox stretchUp(double v) {
        this.maxY += v;
        return this;
    }

    public BoundingBox stretchDown(double v) {
        this.minY -= v;
        return this;
    }

    public boolean contains(double x, double y, double z) {
        return x >= this.minX && x <= this.maxX && y >= this.minY && y <= this.maxY && z >= this.minZ && z <= this.maxZ;
    }

    public boolean containsXZ(double x, double z) {
        return x >= this.minX && x <= this.maxX && z >= this.minZ && z <= this.maxZ;
    }

    public double[] getCenter() {
        return new double[]{
                (maxX + minX) / 2,
                (maxY + minY) / 2,
                (maxZ + minZ) / 2
        };
    }

    public boolean intersects(BoundingBox boundingBox) {
        if (isPointBox(this) || isPointBox(boundingBox)) {
            return false;
        }
        if (this.getSizeY() != 0 && boundingBox.getSizeY() == 0) return boundingBox.intersects(this);

        double minX = Math.max(this.getMinX(), boundingBox.getMinX());
        double minY = Math.max(this.getMinY(), boundingBox.getMinY());
        double minZ = Math.max(this.getMinZ(), boundingBox.getMinZ());

        double maxX = Math.min(this.getMaxX(), boundingBox.getMaxX());
        double maxY = Math.min(this.getMaxY(), boundingBox.getMaxY());
        double maxZ = Math.min(this.getMaxZ(), boundingBox.getMaxZ());

        if (this.getSizeY() != 0) {
            return maxX > minX && maxY > minY && maxZ > minZ;
        } else if(maxX > minX && maxZ > minZ && this.getMaxY() > boundingBox.getMinY()) {
            if (this.getMaxY() < boundingBox.getMaxY()) return true;
        }
        return false;
    }

    private boolean isPointBox(BoundingBox boundingBox) {
        if (boundingBox.getMaxX() == boundingBox.getMinX()) {
            if (boundingBox.getMaxZ() == boundingBox.getMinZ()) {
                return boundingBox.getMaxY() == boundingBox.getMinY();
            } return false;
        } return false;
    }

    private boolean isPoint() {
        return isPointBox(this);
    }

    public Location getCenterLocation(World world){
        double[] a = this.getCenter();
        return new Location(world, a[0], a[1], a[2]);
    }

    public double distanceTo(Location location) {
        Location boundingBoxLocation = this.getCenterLocation(location.getWorld());
        return location.distance(boundingBoxLocation);
    }

    public double getSizeX() {
        return Math.abs(this.maxX - this.minX);
    }

    public double getSize(Axis a) {
        switch (a) {
            case X: return getSizeX();
            case Y: return getSizeY();
            case Z: return getSizeZ();
            default: throw new IllegalStateException(decryptString(-31494, 11590) + a.name());
        }
    }

    public double getSizeY() {
        return Math.abs(this.maxY - this.minY);
    }

    public double getSizeZ() {
        return Math.abs(this.maxZ - this.minZ);
    }

    public void resize(double x, double z) {
        double xo = (this.maxX + this.minX) / 2.0D;
        double zo = (this.maxZ + this.minZ) / 2.0D;
        this.maxX = Math.max(xo + x, xo - x);
        this.minX = Math.min(xo + x, xo - x);

        this.maxZ = Math.max(zo + z, zo - z);
        this.minZ = Math.min(zo + z, zo - z);
    }

    /*
     * Slab test: returns the point where the ray enters this box,
     * or null if it misses or the hit lies outside (min, max).
     */
    public Vector clip(Ray ray, float min, float max) {
        final Vector dirfrac = new Vector(1.0f / ray.getDirection().getX(), 1.0f / ray.getDirection().getY(), 1.0f / ray.getDirection().getZ());
        final boolean d0 = dirfrac.getX() < 0;
        final boolean d1 = dirfrac.getY() < 0;
        final boolean d2 = dirfrac.getZ() < 0;

        final Vector max0 = new Vector(minX, minY, minZ);
        final Vector max1 = new Vector(maxX, maxY, maxZ);

        Vector bbox0 = (d0)?max1:max0;
        double t1 = (bbox0.getX() - ray.getOrigin().getX()) * dirfrac.getX();
        bbox0 = (d0)?max0:max1;
        double t2 = (bbox0.getX() - ray.getOrigin().getX()) * dirfrac.getX();

        bbox0 = (d1)?max1:max0;
        double t3 = (bbox0.getY() - ray.getOrigin().getY()) * dirfrac.getY();
        bbox0 = (d1)?max0:max1;
        double t4 = (bbox0.getY() - ray.getOrigin().getY()) * dirfrac.getY();

        if ((t1 > t4) || (t3 > t2)) return null;

        if (t3 > t1) t1 = t3;
        if (t4 < t2) t2 = t4;

        bbox0 = (d2)?max1:max0;
        double t5 = (bbox0.getZ() - ray.getOrigin().getZ()) * dirfrac.getZ();
        bbox0 = (d2)?max0:max1;
        double t6 = (bbox0.getZ() - ray.getOrigin().getZ()) * dirfrac.getZ();

        if((t1 > t6) || (t5 > t2)) return null;

        if (t5 > t1) t1 = t5;
        if (t6 < t2) t2 = t6;

        return (t1 < max && t2 > min)?ray.pointAt(t1):null;
    }
    /**
     * 获取这个BoudingBox内是否包含方块
     * @param world 位置
     * @return 是否有方块
     */
    public boolean collidesWithBlocks(World world){
        /* 砍碎aabb, 拿着砍碎的aabb去查方块 */
        for (int x = (int) Math.floor(minX) ; x < Math.ceil(maxX) ; x++) {
            for (int y = (int) Math.floor(minY) ; y < Math.ceil(maxY) ; y++) {
                for (int z = (int) Math.floor(minZ) ; z < Math.ceil(maxZ) ; z++) {
                    Block block = world.getBlockAt(x, y, z);
                    if(!MaterialUtil.isAir(block.getType()))
                        return true;
                    if(Matrix.getInstance().getClientBlockManager().isClientBlock(block))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取这个BoundingBox到某个点的距离
     */
    public double distanceToPoint(Vector location){
        double a1 = Math.max(0.0, Math.max(this.minX - location.getX(), location.getX() - this.maxX));
        double a2 = Math.max(0.0, Math.max(this.minY - location.getY(), location.getY() - this.maxY));
        double a3 = Math.max(0.0, Math.max(this.minZ - location.getZ(), location.getZ() - this.maxZ));
        return Math.sqrt(a1 * a1 + a2 * a2 + a3 * a3);
    }

    public boolean containsPoint(Vector vector){
        double x = vector.getX();
        double y = vector.getY();
        double z = vector.getZ();
        return x >= this.minX && x <= this.maxX && y >= this.minY && y <= this.maxY && z >= this.minZ && z <= this.maxZ;
    }

    @Override
    public BoundingBox clone() {
        return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public void shift(double x,double y ,double z) {
        this.minX += x;
        this.minY += y;
        this.minZ += z;
        this.maxX += x;
        this.maxY += y;
        this.maxZ += z;
    }

    public boolean contains(Vector vector){
        final double x = vector.getX();
        final double y = vector.getY();
        final double z = vector.getZ();
        return x >= this.minX && x <= this.maxX && y >= this.minY && y <= this.maxY && z >= this.minZ && z <= this.maxZ;
    }

    public List<Block> getCornerBlocks(World world){
        List<Block> result = new ArrayList<>();
        result.add(new Location(world, this.minX, this.minY, this.minZ).getBlock());
        result.add(new Location(world, this.minX, this.maxY, this.minZ).getBlock());
        result.add(new Location(world, this.maxX, this.maxY, this.maxZ).getBlock());
        result.add(new Location(world, this.maxX, this.minY, this.maxZ).getBlock());
        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(decryptString(-31502, 14646));
        builder.append(this.minX);
        builder.append(decryptString(-31499, 11267));
        builder.append(this.minY);
        builder.append(decryptString(-31497, 30499));
        builder.append(this.minZ);
        builder.append(decryptString(-31503, -1431));
        builder.append(this.maxX);
        builder.append(decryptString(-31504, -30772));
        builder.append(this.maxY);
        builder.append(decryptString(-31500, 18261));
        builder.append(this.maxZ);
        builder.append('}');

        return builder.toString();
    }

    public static void main(String[] args) {
        BoundingBox boundingBox = new BoundingBox(
                0,-1, 0,
                1,1,1);
        BoundingBox boundingBox2 = new BoundingBox(
                0,0, 0,
                1,0,1);
        System.out.println(boundingBox.intersects(boundingBox2) + "" + boundingBox2.isPoint());
    }

    public static void setStringArray(String[] strings) {
        BoundingBox.stringArray = strings;
    }

    public static String[] getStringArray() {
        return stringArray;
    }

    private static String decryptString(int id, int key) {
        int index = (id ^ 0xffff84f3) & 0xffff;
        if (decryptedStrings[index] == null) {
            char[] chars = encryptedStrings[index].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0: seed = 53; break;
                case 1: seed = 19; break;
                case 2: seed = 139; break;
                case 3: seed = 237; break;
                case 4: seed = 204; break;
                case 5: seed = 57; break;
                case 6: seed = 252; break;
                case 7: seed = 84; break;
                case 8: seed = 190; break;
                case 9: seed = 2; break;
                case 10: seed = 24; break;
                case 11: seed = 21; break;
                case 12: seed = 140; break;
                case 13: seed = 246; break;
                case 14: seed = 37; break;
                case 15: seed = 224; break;
                case 16: seed = 80; break;
                case 17: seed = 116; break;
                case 18: seed = 81; break;
                case 19: seed = 173; break;
                case 20: seed = 45; break;
                case 21: seed = 23; break;
                case 22: seed = 238; break;
                case 23: seed = 55; break;
                case 24: seed = 7; break;
                case 25: seed = 171; break;
                case 26: seed = 10; break;
                case 27: seed = 189; break;
                case 28: seed = 29; break;
                case 29: seed = 16; break;
                case 30: seed = 76; break;
                case 31: seed = 251; break;
                case 32: seed = 40; break;
                case 33: seed = 62; break;
                case 34: seed = 216; break;
                case 35: seed = 105; break;
                case 36: seed = 191; break;
                case 37: seed = 239; break;
                case 38: seed = 194; break;
                case 39: seed = 5; break;
                case 40: seed = 128; break;
                case 41: seed = 149; break;
                case 42: seed = 232; break;
                case 43: seed = 160; break;
                case 44: seed = 58; break;
                case 45: seed = 219; break;
                case 46: seed = 87; break;
                case 47: seed = 110; break;
                case 48: seed = 124; break;
                case 49: seed = 101; break;
                case 50: seed = 3; break;
                case 51: seed = 244; break;
                case 52: seed = 11; break;
                case 53: seed = 175; break;
                case 54: seed = 249; break;
                case 55: seed = 247; break;
                case 56: seed = 127; break;
                case 57: seed = 99; break;
                case 58: seed = 71; break;
                case 59: seed = 83; break;
                case 60: seed = 115; break;
                case 61: seed = 210; break;
                case 62: seed = 72; break;
                case 63: seed = 176; break;
                case 64: seed = 159; break;
                case 65: seed = 13; break;
                case 66: seed = 33; break;
                case 67: seed = 179; break;
                case 68: seed = 236; break;
                case 69: seed = 14; break;
                case 70: seed = 147; break;
                case 71: seed = 88; break;
                case 72: seed = 100; break;
                case 73: seed = 130; break;
                case 74: seed = 113; break;
                case 75: seed = 136; break;
                case 76: seed = 143; break;
                case 77: seed = 22; break;
                case 78: seed = 199; break;
                case 79: seed = 129; break;
                case 80: seed = 85; break;
                case 81: seed = 54; break;
                case 82: seed = 96; break;
                case 83: seed = 178; break;
                case 84: seed = 156; break;
                case 85: seed = 27; break;
                case 86: seed = 28; break;
                case 87: seed = 192; break;
                case 88: seed = 213; break;
                case 89: seed = 46; break;
                case 90: seed = 253; break;
                case 91: seed = 98; break;
                case 92: seed = 202; break;
                case 93: seed = 167; break;
                case 94: seed = 78; break;
                case 95: seed = 212; break;
                case 96: seed = 63; break;
                case 97: seed = 6; break;
                case 98: seed = 254; break;
                case 99: seed = 163; break;
                case 100: seed = 220; break;
                case 101: seed = 187; break;
                case 102: seed = 39; break;
                case 103: seed = 102; break;
                case 104: seed = 250; break;
                case 105: seed = 166; break;
                case 106: seed = 135; break;
                case 107: seed = 67; break;
                case 108: seed = 133; break;
                case 109: seed = 154; break;
                case 110: seed = 208; break;
                case 111: seed = 123; break;
                case 112: seed = 137; break;
                case 113: seed = 43; break;
                case 114: seed = 117; break;
                case 115: seed = 103; break;
                case 116: seed = 47; break;
                case 117: seed = 9; break;
                case 118: seed = 69; break;
                case 119: seed = 107; break;
                case 120: seed = 52; break;
                case 121: seed = 42; break;
                case 122: seed = 112; break;
                case 123: seed = 226; break;
                case 124: seed = 49; break;
                case 125: seed = 109; break;
                case 126: seed = 201; break;
                case 127: seed = 155; break;
                case 128: seed = 56; break;
                case 129: seed = 82; break;
                case 130: seed = 118; break;
                case 131: seed = 120; break;
                case 132: seed = 138; break;
                case 133: seed = 126; break;
                case 134: seed = 255; break;
                case 135: seed = 148; break;
                case 136: seed = 172; break;
                case 137: seed = 227; break;
                case 138: seed = 242; break;
                case 139: seed = 20; break;
                case 140: seed = 77; break;
                case 141: seed = 141; break;
                case 142: seed = 114; break;
                case 143: seed = 66; break;
                case 144: seed = 146; break;
                case 145: seed = 18; break;
                case 146: seed = 240; break;
                case 147: seed = 48; break;
                case 148: seed = 97; break;
                case 149: seed = 177; break;
                case 150: seed = 165; break;
                case 151: seed = 233; break;
                case 152: seed = 32; break;
                case 153: seed = 188; break;
                case 154: seed = 157; break;
                case 155: seed = 86; break;
                case 156: seed = 92; break;
                case 157: seed = 184; break;
                case 158: seed = 73; break;
                case 159: seed = 228; break;
                case 160: seed = 34; break;
                case 161: seed = 8; break;
                case 162: seed = 104; break;
                case 163: seed = 225; break;
                case 164: seed = 174; break;
                case 165: seed = 221; break;
                case 166: seed = 4; break;
                case 167: seed = 183; break;
                case 168: seed = 181; break;
                case 169: seed = 158; break;
                case 170: seed = 94; break;
                case 171: seed = 74; break;
                case 172: seed = 30; break;
                case 173: seed = 36; break;
                case 174: seed = 151; break;
                case 175: seed = 108; break;
                case 176: seed = 142; break;
                case 177: seed = 150; break;
                case 178: seed = 75; break;
                case 179: seed = 0; break;
                case 180: seed = 31; break;
                case 181: seed = 44; break;
                case 182: seed = 209; break;
                case 183: seed = 243; break;
                case 184: seed = 68; break;
                case 185: seed = 222; break;
                case 186: seed = 41; break;
                case 187: seed = 119; break;
                case 188: seed = 229; break;
                case 189: seed = 121; break;
                case 190: seed = 203; break;
                case 191: seed = 59; break;
                case 192: seed = 51; break;
                case 193: seed = 235; break;
                case 194: seed = 186; break;
                case 195: seed = 214; break;
                case 196: seed = 185; break;
                case 197: seed = 231; break;
                case 198: seed = 60; break;
                case 199: seed = 200; break;
                case 200: seed = 180; break;
                case 201: seed = 79; break;
                case 202: seed = 241; break;
                case 203: seed = 134; break;
                case 204: seed = 230; break;
                case 205: seed = 152; break;
                case 206: seed = 164; break;
                case 207: seed = 125; break;
                case 208: seed = 15; break;
                case 209: seed = 205; break;
                case 210: seed = 70; break;
                case 211: seed = 95; break;
                case 212: seed = 195; break;
                case 213: seed = 182; break;
                case 214: seed = 91; break;
                case 215: seed = 65; break;
                case 216: seed = 93; break;
                case 217: seed = 234; break;
                case 218: seed = 35; break;
                case 219: seed = 38; break;
                case 220: seed = 193; break;
                case 221: seed = 162; break;
                case 222: seed = 61; break;
                case 223: seed = 111; break;
                case 224: seed = 145; break;
                case 225: seed = 215; break;
                case 226: seed = 207; break;
                case 227: seed = 223; break;
                case 228: seed = 50; break;
                case 229: seed = 132; break;
                case 230: seed = 26; break;
                case 231: seed = 25; break;
                case 232: seed = 206; break;
                case 233: seed = 211; break;
                case 234: seed = 217; break;
                case 235: seed = 122; break;
                case 236: seed = 197; break;
                case 237: seed = 248; break;
                case 238: seed = 131; break;
                case 239: seed = 17; break;
                case 240: seed = 144; break;
                case 241: seed = 64; break;
                case 242: seed = 170; break;
                case 243: seed = 90; break;
                case 244: seed = 169; break;
                case 245: seed = 218; break;
                case 246: seed = 12; break;
                case 247: seed = 89; break;
                case 248: seed = 161; break;
                case 249: seed = 196; break;
                case 250: seed = 245; break;
                case 251: seed = 153; break;
                case 252: seed = 106; break;
                case 253: seed = 1; break;
                case 254: seed = 198; break;
                default: seed = 168; break;
            }
            int low = (key & 0xff) - seed;
            if (low < 0) {
                low += 256;
            }
            int high = ((key & 0xffff) >>> 8) - seed;
            if (high < 0) {
                high += 256;
            }
            for (int j = 0; j < chars.length; j++) {
                if (j % 2 == 0) {
                    chars[j] = (char) (chars[j] ^ low);
                    low = ((low >>> 3 | low << 5) ^ chars[j]) & 0xff;
                } else {
                    chars[j] = (char) (chars[j] ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[j]) & 0xff;
                }
            }
            decryptedStrings[index] = new String(chars).intern();
        }
        return decryptedStrings[index];
    }
}
