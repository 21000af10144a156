package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

@Getter
@Setter
@EqualsAndHashCode
public final class BoundingBox {
    private double minX, minY, minZ;
    private double maxX, maxY, maxZ;
    private static String tag;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Builds the table of encoded strings used by decode(int, int)
    static {
        String[] table = new String[11];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '6';
        setTag((String) null);
        int position = -1;
        outer:
        while (true) {
            int key = 102;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int mode = stage;
                char[] buffer = chunk.toCharArray();
                int limit = buffer.length;
                int index = 0;
                int xorKey = key;
                int checkEnd = limit <= 1 ? 0 : 1;
                while (true) {
                    if (checkEnd != 0) {
                        if (limit <= index) {
                            String value = new String(buffer).intern();
                            switch (mode) {
                                case 0:
                                    table[count++] = value;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        break;
                                    }
                                    encodedStrings = table;
                                    decodedStrings = new String[11];
                                    break outer;
                                default:
                                    table[count++] = value;
                                    if ((position += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(position);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u0007';
                                    position = -1;
                                    break;
                            }
                            key = 98;
                            position++;
                            chunk = data.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int currentKey = xorKey;
                    char[] target = buffer;
                    int slot = index;
                    while (true) {
                        char original = target[slot];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 51;
                                break;
                            case 1:
                                mask = 49;
                                break;
                            case 2:
                                mask = 88;
                                break;
                            case 3:
                                mask = 105;
                                break;
                            case 4:
                                mask = 67;
                                break;
                            case 5:
                                mask = 91;
                                break;
                            default:
                                mask = 119;
                                break;
                        }
                        target[slot] = (char) (original ^ (currentKey ^ mask));
                        index++;
                        if (xorKey != 0) {
                            checkEnd = 1;
                            break;
                        }
                        currentKey = xorKey;
                        target = buffer;
                        slot = xorKey;
                    }
                }
            }
        }
    }

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {

        final double _minX = Math.min(x1, x2);
        final double _maxX = Math.max(x1, x2);

        final double _minY = Math.min(y1, y2);
        final double _maxY = Math.max(y1, y2);

        final double _minZ = Math.min(z1, z2);
        final double _maxZ = Math.max(z1, z2);

        this.minX = _minX;
        this.minY = _minY;
        this.minZ = _minZ;

        this.maxX = _maxX;
        this.maxY = _maxY;
        this.maxZ = _maxZ;
    }

    public BoundingBox(Vector stand, double wdith, double height) {
        this.minX = stand.getX() - wdith;
        this.maxX = stand.getX() + wdith;
        this.minZ = stand.getZ() - wdith;
        this.maxZ = stand.getZ() + wdith;
        this.minY = stand.getY();
        this.maxY = stand.getY() + height;
    }

    public double yOverlap(BoundingBox other) {
        final double minMaxY = Math.min(other.getMaxY(), this.getMaxY());
        final double maxMinY = Math.max(other.getMinY(), this.getMinY());
        return Math.max(0.0, minMaxY - maxMinY);
    }

    public boolean intersectsAny(BoundingBox... boxes) {
        for (BoundingBox box : boxes) {
            if (this.intersects(box)) return true;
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
            default:
                System.out.println(decode(17089, 30388));
                return 0.0D;
        }
    }


    public void setMin(Axis axis, double value) {
        switch (axis) {
            case X:
                this.minX = value;
                return;
            case Y:
                this.minY = value;
                return;
            case Z:
                this.minZ = value;
                return;
            default:
                System.out.println(decode(17090, 31561));
        }
    }

    public void setMax(Axis axis, double value) {
        switch (axis) {
            case X:
                this.maxX = value;
                return;
            case Y:
                this.maxY = value;
                return;
            case Z:
                this.maxZ = value;
                return;
            default:
                System.out.println(decode(17092, -32336));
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
            default:
                System.out.println(decode(17093, -8884));
                return 0.0D;
        }
    }

    public static BoundingBox fromLocation(Location location) {
        return new BoundingBox(location.getX(), location.getY(), location.getZ(), location.getX(), location.getY(), location.getZ());
    }

    public BoundingBox expandCopy(double x, double y, double z) {
        final double nMinX = this.minX - x, nMinY = this.minY - y, nMinZ = this.minZ - z;
        final double nMaxX = this.maxX + x, nMaxY = this.maxY + y, nMaxZ = this.maxZ + z;
        return new BoundingBox(nMinX, nMinY, nMinZ, nMaxX, nMaxY, nMaxZ);
    }

    public BoundingBox expand(double x, double y, double z) {
        this.minX -= x;
        this.maxX = maxX + x;
        this.minY -= y;
        this.maxY = maxY + y;
        this.minZ -= z;
        this.maxZ = maxZ + z;
        return this;
    }

    public BoundingBox expandTowards(double x, double y, double z) {
        if (x < 0.0) {
            this.minX += x;
        }

        if (x > 0.0) {
            this.maxX += x;

        }

        if (y < 0.0) {
            this.minY += y;

        }

        if (y > 0.0) {
            this.maxY += y;

        }

        if (z < 0.0) {
            this.minZ += z;

        }

        if (z > 0.0) {
            this.maxZ += z;

        }

        return this;
    }


    public BoundingBox extendMaxY(double dy) {
        this.maxY = maxY + dy;
        return this;
    }

    public BoundingBox extendMinY(double dy) {
        this.minY -= dy;
        return this;
    }

    public boolean contains(double x, double y, double z) {
        if (x >= this.minX && x <= this.maxX) {
            if (y >= this.minY && y <= this.maxY) {
                if (z >= this.minZ && z <= this.maxZ) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean containsXZ(double x, double z) {
        if (x >= this.minX && x <= this.maxX) {
            if (z >= this.minZ && z <= this.maxZ) {
                return true;
            }
        }

        return false;
    }

    public double[] getCenter() {
        return new double[]{(this.maxX + this.minX) / 2.0D, (this.maxY + this.minY) / 2.0D, (this.maxZ + this.minZ) / 2.0D};
    }

    public boolean intersects(BoundingBox box) {
        if (this.isDegenerate()) return false;
        else if (box.isDegenerate()) return false;
        if (this.getSizeY() != 0 && box.getSizeY() == 0) return box.intersects(this);
        double minX = Math.max(this.getMinX(), box.getMinX());
        double minY = Math.max(this.getMinY(), box.getMinY());
        double minZ = Math.max(this.getMinZ(), box.getMinZ());
        double maxX = Math.min(this.getMaxX(), box.getMaxX());
        double maxY = Math.min(this.getMaxY(), box.getMaxY());
        double maxZ = Math.min(this.getMaxZ(), box.getMaxZ());
        if (this.getSizeY() != 0) return maxX > minX && maxY > minY && maxZ > minZ;

        return maxX > minX && maxZ > minZ && this.getMaxY() > box.getMinY() && this.getMaxY() < box.getMaxY();
    }

    private boolean isDegenerate(BoundingBox box) {
        return box.getMaxX() == box.getMinX() && box.getMaxZ() == box.getMinZ() && box.getMaxY() == box.getMinY();
    }

    private boolean isDegenerate() {
        return this.isDegenerate(this);
    }

    public Location getCenterLocation(World world) {
        double[] center = this.getCenter();
        return new Location(world, center[0], center[1], center[2]);
    }

    public double distanceTo(Location location) {
        return location.distance(this.getCenterLocation(location.getWorld()));
    }

    public double getSizeX() {
        return Math.abs(this.maxX - this.minX);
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
        throw new IllegalStateException(decode(17100, 32240) + axis.name());
    }

    public double getSizeY() {
        return Math.abs(this.maxY - this.minY);
    }

    public double getSizeZ() {
        return Math.abs(this.maxZ - this.minZ);
    }

    public void resizeXZ(double x, double z) {
        double centerX = (this.maxX + this.minX) / 2, centerZ = (this.maxZ + this.minZ) / 2;

        this.maxX = Math.max(centerX + x, centerX - x);
        this.minX = Math.min(centerX + x, centerX - x);
        this.maxZ = Math.max(centerZ + z, centerZ - z);
        this.minZ = Math.min(centerZ + z, centerZ - z);
    }

    public Vector intersectRay(Ray ray, float nearClip, float farClip) {
        final Vector invDir = new Vector(1 / ray.getDirection().getX(), 1 / ray.getDirection().getY(), 1 / ray.getDirection().getZ());
        final boolean signDirX = invDir.getX() < 0;
        final boolean signDirY = invDir.getY() < 0;
        final boolean signDirZ = invDir.getZ() < 0;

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
        if ((tmin > tymax) || (tymin > tmax))
            return null;

        if (tymin > tmin)
            tmin = tymin;

        if (tymax < tmax)
            tmax = tymax;

        bbox = signDirZ ? max : min;
        double tzmin = (bbox.getZ() - ray.getOrigin().getZ()) * invDir.getZ();

        bbox = signDirZ ? min : max;
        double tzmax = (bbox.getZ() - ray.getOrigin().getZ()) * invDir.getZ();

        if ((tmin > tzmax) || (tzmin > tmax))
            return null;

        if (tzmin > tmin)
            tmin = tzmin;

        if (tzmax < tmax)
            tmax = tzmax;

        if ((tmin < farClip) && (tmax > nearClip))
            return ray.getPoint(tmin);

        return null;
    }

    public boolean hasCollidingBlock(World world) {
        for (int x = (int) Math.floor(minX); x < Math.ceil(maxX); x++) {
            for (int y = (int) Math.floor(minY); y < Math.ceil(maxY); y++) {
                for (int z = (int) Math.floor(minZ); z < Math.ceil(maxZ); z++) {
                    final Block block = world.getBlockAt(x, y, z);

                    if (MaterialUtil.isPassable(block.getType())) {
                        if (Matrix.getInstance().getClientBlockManager().isSolid(block)) return true;
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public double distanceToPoint(Vector location) {

        double dx = Math.max(0.0, Math.max(this.minX - location.getX(), location.getX() - this.maxX));
        double dy = Math.max(0.0, Math.max(this.minY - location.getY(), location.getY() - this.maxY));
        double dz = Math.max(0.0, Math.max(this.minZ - location.getZ(), location.getZ() - this.maxZ));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    // Checks if point is in box
    public boolean contains(Vector vector) {
        final double x = vector.getX(), y = vector.getY(), z = vector.getZ();

        if (x >= this.minX && x <= this.maxX) {
            if (y >= this.minY && y <= this.maxY) {
                if (z >= this.minZ && z <= this.maxZ) return true;
            }
        }
        return false;
    }

    @Override
    public BoundingBox clone() {
        return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public void offset(double x, double y, double z) {
        this.minX += x;
        this.minY += y;
        this.minZ += z;
        this.maxX += x;
        this.maxY += y;
        this.maxZ += z;
    }

    public enum Axis {
        X, Y, Z
    }

    public boolean containsPoint(Vector vector) {
        final double x = vector.getX(), y = vector.getY(), z = vector.getZ();

        if (x >= this.minX && x <= this.maxX) {
            if (y >= this.minY && y <= this.maxY) {
                if (z >= this.minZ && z <= this.maxZ) return true;
            }
        }
        return false;
    }

    public List<Block> getCornerBlocks(World world) {
        final List<Block> blocks = new ArrayList<>();

        blocks.add(new Location(world, minX, minY, minZ).getBlock());
        blocks.add(new Location(world, minX, maxY, minZ).getBlock());
        blocks.add(new Location(world, maxX, maxY, maxZ).getBlock());
        blocks.add(new Location(world, maxX, minY, maxZ).getBlock());

        return blocks;
    }

    public String toString() {
        return decode(17094, -647) + minX +
                decode(17101, -8328) + minY +
                decode(17095, 21121) + minZ +
                decode(17091, -27108) + maxX +
                decode(17102, -21324) + maxY +
                decode(17088, 29318) + maxZ +
                '}';
    }

    public static void main(String[] args) {
        BoundingBox a = new BoundingBox(0, -1, 0, 1, 1, 1);
        BoundingBox b = new BoundingBox(0, 0, 0, 1, 0, 1);

        System.out.println(a.intersects(b) + "" + b.isDegenerate());
    }

    public static void setTag(String tag) {
        BoundingBox.tag = tag;
    }

    public static String getTag() {
        return tag;
    }

    // Decodes the string at the given table slot once and caches it
    private static String decode(int id, int seed) {
        int slot = (id ^ 0x42c4) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int key;
            switch (chars[0] & 0xff) {
                case 0: key = 238; break;
                case 1: key = 254; break;
                case 2: key = 18; break;
                case 3: key = 33; break;
                case 4: key = 133; break;
                case 5: key = 55; break;
                case 6: key = 175; break;
                case 7: key = 135; break;
                case 8: key = 71; break;
                case 9: key = 155; break;
                case 10: key = 5; break;
                case 11: key = 73; break;
                case 12: key = 117; break;
                case 13: key = 150; break;
                case 14: key = 77; break;
                case 15: key = 239; break;
                case 16: key = 74; break;
                case 17: key = 50; break;
                case 18: key = 63; break;
                case 19: key = 17; break;
                case 20: key = 13; break;
                case 21: key = 172; break;
                case 22: key = 24; break;
                case 23: key = 207; break;
                case 24: key = 95; break;
                case 25: key = 162; break;
                case 26: key = 7; break;
                case 27: key = 137; break;
                case 28: key = 187; break;
                case 29: key = 218; break;
                case 30: key = 40; break;
                case 31: key = 213; break;
                case 32: key = 251; break;
                case 33: key = 32; break;
                case 34: key = 190; break;
                case 35: key = 10; break;
                case 36: key = 168; break;
                case 37: key = 79; break;
                case 38: key = 203; break;
                case 39: key = 59; break;
                case 40: key = 61; break;
                case 41: key = 231; break;
                case 42: key = 25; break;
                case 43: key = 234; break;
                case 44: key = 151; break;
                case 45: key = 211; break;
                case 46: key = 127; break;
                case 47: key = 36; break;
                case 48: key = 195; break;
                case 49: key = 176; break;
                case 50: key = 147; break;
                case 51: key = 193; break;
                case 52: key = 191; break;
                case 53: key = 75; break;
                case 54: key = 226; break;
                case 55: key = 214; break;
                case 56: key = 180; break;
                case 57: key = 39; break;
                case 58: key = 49; break;
                case 59: key = 116; break;
                case 60: key = 111; break;
                case 61: key = 171; break;
                case 62: key = 154; break;
                case 63: key = 4; break;
                case 64: key = 252; break;
                case 65: key = 16; break;
                case 66: key = 204; break;
                case 67: key = 144; break;
                case 68: key = 138; break;
                case 69: key = 14; break;
                case 70: key = 178; break;
                case 71: key = 122; break;
                case 72: key = 243; break;
                case 73: key = 87; break;
                case 74: key = 26; break;
                case 75: key = 140; break;
                case 76: key = 223; break;
                case 77: key = 248; break;
                case 78: key = 184; break;
                case 79: key = 199; break;
                case 80: key = 94; break;
                case 81: key = 152; break;
                case 82: key = 70; break;
                case 83: key = 241; break;
                case 84: key = 227; break;
                case 85: key = 48; break;
                case 86: key = 118; break;
                case 87: key = 242; break;
                case 88: key = 35; break;
                case 89: key = 60; break;
                case 90: key = 132; break;
                case 91: key = 47; break;
                case 92: key = 0; break;
                case 93: key = 99; break;
                case 94: key = 52; break;
                case 95: key = 237; break;
                case 96: key = 51; break;
                case 97: key = 247; break;
                case 98: key = 30; break;
                case 99: key = 143; break;
                case 100: key = 192; break;
                case 101: key = 186; break;
                case 102: key = 219; break;
                case 103: key = 244; break;
                case 104: key = 11; break;
                case 105: key = 139; break;
                case 106: key = 232; break;
                case 107: key = 166; break;
                case 108: key = 96; break;
                case 109: key = 229; break;
                case 110: key = 85; break;
                case 111: key = 228; break;
                case 112: key = 78; break;
                case 113: key = 181; break;
                case 114: key = 19; break;
                case 115: key = 224; break;
                case 116: key = 217; break;
                case 117: key = 124; break;
                case 118: key = 121; break;
                case 119: key = 37; break;
                case 120: key = 115; break;
                case 121: key = 149; break;
                case 122: key = 210; break;
                case 123: key = 164; break;
                case 124: key = 153; break;
                case 125: key = 112; break;
                case 126: key = 205; break;
                case 127: key = 119; break;
                case 128: key = 125; break;
                case 129: key = 103; break;
                case 130: key = 57; break;
                case 131: key = 148; break;
                case 132: key = 236; break;
                case 133: key = 146; break;
                case 134: key = 92; break;
                case 135: key = 245; break;
                case 136: key = 246; break;
                case 137: key = 208; break;
                case 138: key = 156; break;
                case 139: key = 68; break;
                case 140: key = 221; break;
                case 141: key = 38; break;
                case 142: key = 80; break;
                case 143: key = 89; break;
                case 144: key = 142; break;
                case 145: key = 185; break;
                case 146: key = 21; break;
                case 147: key = 230; break;
                case 148: key = 65; break;
                case 149: key = 20; break;
                case 150: key = 157; break;
                case 151: key = 15; break;
                case 152: key = 196; break;
                case 153: key = 105; break;
                case 154: key = 255; break;
                case 155: key = 240; break;
                case 156: key = 100; break;
                case 157: key = 109; break;
                case 158: key = 202; break;
                case 159: key = 1; break;
                case 160: key = 53; break;
                case 161: key = 206; break;
                case 162: key = 34; break;
                case 163: key = 84; break;
                case 164: key = 88; break;
                case 165: key = 222; break;
                case 166: key = 6; break;
                case 167: key = 173; break;
                case 168: key = 64; break;
                case 169: key = 159; break;
                case 170: key = 114; break;
                case 171: key = 198; break;
                case 172: key = 27; break;
                case 173: key = 106; break;
                case 174: key = 44; break;
                case 175: key = 62; break;
                case 176: key = 167; break;
                case 177: key = 188; break;
                case 178: key = 158; break;
                case 179: key = 160; break;
                case 180: key = 28; break;
                case 181: key = 56; break;
                case 182: key = 46; break;
                case 183: key = 194; break;
                case 184: key = 235; break;
                case 185: key = 3; break;
                case 186: key = 134; break;
                case 187: key = 136; break;
                case 188: key = 42; break;
                case 189: key = 220; break;
                case 190: key = 8; break;
                case 191: key = 104; break;
                case 192: key = 183; break;
                case 193: key = 101; break;
                case 194: key = 233; break;
                case 195: key = 58; break;
                case 196: key = 145; break;
                case 197: key = 141; break;
                case 198: key = 2; break;
                case 199: key = 97; break;
                case 200: key = 76; break;
                case 201: key = 209; break;
                case 202: key = 12; break;
                case 203: key = 179; break;
                case 204: key = 113; break;
                case 205: key = 201; break;
                case 206: key = 91; break;
                case 207: key = 131; break;
                case 208: key = 72; break;
                case 209: key = 90; break;
                case 210: key = 86; break;
                case 211: key = 130; break;
                case 212: key = 102; break;
                case 213: key = 177; break;
                case 214: key = 120; break;
                case 215: key = 29; break;
                case 216: key = 212; break;
                case 217: key = 200; break;
                case 218: key = 93; break;
                case 219: key = 98; break;
                case 220: key = 216; break;
                case 221: key = 9; break;
                case 222: key = 129; break;
                case 223: key = 161; break;
                case 224: key = 41; break;
                case 225: key = 215; break;
                case 226: key = 45; break;
                case 227: key = 126; break;
                case 228: key = 250; break;
                case 229: key = 165; break;
                case 230: key = 43; break;
                case 231: key = 197; break;
                case 232: key = 253; break;
                case 233: key = 66; break;
                case 234: key = 189; break;
                case 235: key = 225; break;
                case 236: key = 182; break;
                case 237: key = 83; break;
                case 238: key = 69; break;
                case 239: key = 67; break;
                case 240: key = 108; break;
                case 241: key = 174; break;
                case 242: key = 31; break;
                case 243: key = 110; break;
                case 244: key = 170; break;
                case 245: key = 128; break;
                case 246: key = 82; break;
                case 247: key = 169; break;
                case 248: key = 249; break;
                case 249: key = 23; break;
                case 250: key = 22; break;
                case 251: key = 123; break;
                case 252: key = 54; break;
                case 253: key = 163; break;
                case 254: key = 107; break;
                default: key = 81; break;
            }
            int low = (seed & 0xff) - key;
            if (low < 0) {
                low += 256;
            }
            int high = ((seed & 0xffff) >>> 8) - key;
            if (high < 0) {
                high += 256;
            }
            for (int index = 0; index < chars.length; index++) {
                char current = chars[index];
                if (index % 2 == 0) {
                    chars[index] = (char) (current ^ low);
                    low = ((low >>> 3 | low << 5) ^ chars[index]) & 0xff;
                } else {
                    chars[index] = (char) (current ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[index]) & 0xff;
                }
            }
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

}
