package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

@Setter(AccessLevel.PUBLIC)
@Getter(AccessLevel.PUBLIC)
@EqualsAndHashCode
public final class AxisAlignedBox {
    private double minX, minY, minZ;
    private double maxX, maxY, maxZ;

    private static boolean debug = true;

    public AxisAlignedBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        double min_minX = Math.min(minX, maxX);
        double max_maxX = Math.max(minX, maxX);

        double min_minY = Math.min(minY, maxY);
        double max_maxY = Math.max(minY, maxY);

        double min_minZ = Math.min(minZ, maxZ);
        double max_maxZ = Math.max(minZ, maxZ);

        this.minX = min_minX;
        this.minY = min_minY;
        this.minZ = min_minZ;
        this.maxX = max_maxX;
        this.maxY = max_maxY;
        this.maxZ = max_maxZ;
    }

    public AxisAlignedBox(Vector stand, double width, double height) {
        this.minX = stand.getX() - width;
        this.maxX = stand.getX() + width;

        this.minZ = stand.getZ() - width;
        this.maxZ = stand.getZ() + width;

        this.minY = stand.getY();
        this.maxY = stand.getY() + height;
    }

    public double overlapY(AxisAlignedBox box) {
        return Math.max(0.0, Math.min(box.getMaxY(), this.getMaxY()) - Math.max(box.getMinY(), this.getMinY()));
    }

    public boolean intersectsAny(AxisAlignedBox... boxes) {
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
        System.out.println(decodeString(16955, -21078));
        return 0;
    }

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
        System.out.println(decodeString(16953, -30626));
    }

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
        System.out.println(decodeString(16951, 30930));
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
        System.out.println(decodeString(16945, 28920));
        return 0;
    }

    public static AxisAlignedBox fromLocation(Location center) {
        //Return a point-like box
        return new AxisAlignedBox(
                center.getX(),
                center.getY(),
                center.getZ(),
                center.getX(),
                center.getY(),
                center.getZ()
        );
    }

    public AxisAlignedBox expandedCopy(double x, double y, double z) {
        double copyMinX = minX - x;
        double copyMinY = minY - y;
        double copyMinZ = minZ - z;
        double copyMaxX = maxX + x;
        double copyMaxY = maxY + y;
        double copyMaxZ = maxZ + z;

        return new AxisAlignedBox(copyMinX, copyMinY, copyMinZ, copyMaxX, copyMaxY, copyMaxZ);
    }

    public AxisAlignedBox expand(double mx, double my, double mz) {
        minX -= mx;
        maxX += mx;
        minY -= my;
        maxY += my;
        minZ -= mz;
        maxZ += mz;
        return this;
    }

    public AxisAlignedBox stretchToward(double motX, double motY, double motZ) {
        if (motX < 0.0D) {
            minX += motX;
        }
        if (motX > 0.0D) {
            maxX += motX;
        }
        if (motY < 0.0D) {
            minY += motY;
        }
        if (motY > 0.0D) {
            maxY += motY;
        }
        if (motZ < 0.0D) {
            minZ += motZ;
        }
        if (motZ > 0.0D) {
            maxZ += motZ;
        }
        return this;
    }

    public AxisAlignedBox raiseTop(double m) {
        maxY += m;
        return this;
    }

    public AxisAlignedBox extendDown(double m) {
        minY -= m;
        return this;
    }

    public boolean containsCoords(double x, double y, double z) {
        return (x >= minX && x <= maxX) && (y >= minY && y <= maxY) && (z >= minZ && z <= maxZ);
    }

    public boolean containsXZ(double x, double z) {
        return (x >= minX && x <= maxX) && (z >= minZ && z <= maxZ);
    }

    public double[] getMidPoints() {
        return new double[]{(maxX + minX) / 2, (maxY + minY) / 2, (maxZ + minZ) / 2};
    }

    public boolean intersects(final AxisAlignedBox box) {
        //Point boxes never intersect
        if (isEmptyBox() || box.isEmptyBox()) {
            return false;
        }
        if (this.getSizeY() != 0 && box.getSizeY() == 0) return box.intersects(this);

        double mX = Math.max(this.getMinX(), box.getMinX());
        double mY = Math.max(this.getMinY(), box.getMinY());
        double mZ = Math.max(this.getMinZ(), box.getMinZ());

        double mmX = Math.min(this.getMaxX(), box.getMaxX());
        double mmY = Math.min(this.getMaxY(), box.getMaxY());
        double mmZ = Math.min(this.getMaxZ(), box.getMaxZ());

        //Flat box check
        if (this.getSizeY() == 0) {
            if (mmX > mX && mmZ > mZ) {
                if (this.getMaxY() > box.getMinY()) {
                    if (this.getMaxY() < box.getMaxY()) {
                        return true;
                    }
                }
            }
            return false;
        }

        return mmX > mX && mmY > mY && mmZ > mZ;
    }

    private boolean isPointLike(final AxisAlignedBox box) {
        // 三个维度上大小都为0的box，即一个点

        if (box.getMaxX() != box.getMinX()) return false;
        if (box.getMaxZ() != box.getMinZ()) return false;
        return box.getMaxY() == box.getMinY();
    }

    private boolean isEmptyBox() {
        return isPointLike(this);
    }

    public Location getCenterLocation(World world) {
        double[] midPoints = getMidPoints();
        return new Location(world, midPoints[0], midPoints[1], midPoints[2]);
    }

    public double distanceToCenter(Location location) {
        Location midLocation = getCenterLocation(location.getWorld());
        return location.distance(midLocation);
    }

    public double getSizeX() {
        return Math.abs(maxX - minX);
    }

    public double getSize(Axis axis) {
        switch (axis) {
            case X:
                return getSizeX();
            case Y:
                return getSizeY();
            case Z:
                return getSizeZ();
            default: {
                throw new IllegalStateException(decodeString(16946, 17448) + axis.name());
            }
        }
    }

    public double getSizeY() {
        return Math.abs(maxY - minY);
    }

    public double getSizeZ() {
        return Math.abs(maxZ - minZ);
    }

    public void resizeXZ(double x, double z) {
        double midX = (maxX + minX) / 2;
        double midZ = (maxZ + minZ) / 2;

        this.maxX = Math.max(midX + x, midX - x);
        this.minX = Math.min(midX + x, midX - x);
        this.maxZ = Math.max(midZ + z, midZ - z);
        this.minZ = Math.min(midZ + z, midZ - z);
    }

    // Slab method: clip the ray against each axis pair of planes
    public Vector intersectRay(Ray ray, float rayLength1, float rayLength2) {
        final Vector invDir = new Vector(1 / ray.getDirection().getX(), 1 / ray.getDirection().getY(), 1 / ray.getDirection().getZ());

        final boolean signDirX = (invDir.getX() < 0);
        final boolean signDirY = (invDir.getY() < 0);
        final boolean signDirZ = (invDir.getZ() < 0);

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
        if ((tmin > tymax) || (tymin > tmax)) {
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
        if ((tmin < rayLength2) && (tmax > rayLength1)) {
            return ray.pointAt(tmin);
        } else {
            return null;
        }
    }

    public boolean collidesWithBlocks(World world) {
        for (int x = (int) Math.floor(minX); x < Math.ceil(maxX); x++) {
            for (int y = (int) Math.floor(minY); y < Math.ceil(maxY); y++) {
                for (int z = (int) Math.floor(minZ); z < Math.ceil(maxZ); z++) {
                    final Block block = world.getBlockAt(x, y, z);
                    if (!MaterialTypes.isAir(block.getType())) {
                        return true;
                    }
                    if (Matrix.getInstance().getClientBlockManager().containsBlock(block)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public double distanceTo(Vector location) {
        double deltaX = Math.max(0.0, Math.max(minX - location.getX(), location.getX() - maxX));
        double deltaY = Math.max(0.0, Math.max(minY - location.getY(), location.getY() - maxY));
        double deltaZ = Math.max(0.0, Math.max(minZ - location.getZ(), location.getZ() - maxZ));

        return Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
    }

    public boolean containsVector(Vector vector) {
        double x = vector.getX();
        double y = vector.getY();
        double z = vector.getZ();

        return (x >= minX && x <= maxX) && (y >= minY && y <= maxY) && (z >= minZ && z <= maxZ);
    }

    @Override
    public AxisAlignedBox clone() {
        return new AxisAlignedBox(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public void offset(double x, double y, double z) {
        minX += x;
        minY += y;
        minZ += z;
        maxX += x;
        maxY += y;
        maxZ += z;
    }

    public boolean containsPoint(Vector iLoc) {
        double x = iLoc.getX();
        double y = iLoc.getY();
        double z = iLoc.getZ();

        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    public List<Block> getCornerBlocks(World world) {
        List<Block> cornerLocations = new ArrayList<>();
        cornerLocations.add(new Location(world, this.minX, this.minY, this.minZ).getBlock());
        cornerLocations.add(new Location(world, this.minX, this.maxY, this.minZ).getBlock());
        cornerLocations.add(new Location(world, this.maxX, this.maxY, this.maxZ).getBlock());
        cornerLocations.add(new Location(world, this.maxX, this.minY, this.maxZ).getBlock());
        return cornerLocations;
    }

    @Override
    public String toString() {
        return decodeString(16944, 12484) + minX +
                decodeString(16950, 20070) + minY +
                decodeString(16954, 27567) + minZ +
                decodeString(16947, 31590) + maxX +
                decodeString(16949, 15596) + maxY +
                decodeString(16948, -3112) + maxZ +
                '}';
    }

    public static void main(String[] args) {
        AxisAlignedBox a = new AxisAlignedBox(0, -1, 0, 1, 1, 1);
        AxisAlignedBox b = new AxisAlignedBox(0, 0, 0, 1, 0, 1);

        System.out.println(a.intersects(b) + "" + b.isEmptyBox());
    }

    public enum Axis {
        X,
        Y,
        Z
    }

    public static void setDebug(boolean debug) {
        AxisAlignedBox.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isNotDebug() {
        return !isDebug();
    }

    // 原样返回异常，供重新抛出
    private static IllegalStateException passThrough(IllegalStateException e) {
        return e;
    }

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        String[] strings = new String[11];
        int count = 0;
        // 两段编码数据，每段由带长度前缀的片段组成
        String data = "";
        int length = data.length();
        int key = 73;
        char segmentLength = '\u0007';
        int position = -1;
        boolean lastBlock = false;
        while (true) {
            position++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:   mask = 100;   break;
                    case 1:   mask = 82;   break;
                    case 2:   mask = 16;   break;
                    case 3:   mask = 91;   break;
                    case 4:   mask = 113;   break;
                    case 5:   mask = 38;   break;
                    default:  mask = 46;   break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < length) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            length = data.length();
            segmentLength = '\u0007';
            position = -1;
            key = 69;
            lastBlock = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[11];
    }

    private static String decodeString(final int STRING_IDX, final int STRING_KEY) {
        // 将传入的索引映射到字符串数组索引
        final int CONVERTED_IDX = (STRING_IDX ^ 0x4233) & 0xffff;

        // 如果该字符串尚未被解密 则进行解码
        if (decodedStrings[CONVERTED_IDX] == null) {
            if (encodedStrings[CONVERTED_IDX] == null) return "$" + STRING_IDX;
            // 得到加密的字符串并且将其转换成char数组
            final char[] CHARS = encodedStrings[CONVERTED_IDX].toCharArray();
            
            // 根据第一个字符选择一个密钥
            final int KEY;
            switch(CHARS[0] & 0xff) {
              case 0:   KEY = 182;   break;
              case 1:   KEY = 213;   break;
              case 2:   KEY = 87;   break;
              case 3:   KEY = 114;   break;
              case 4:   KEY = 146;   break;
              case 5:   KEY = 246;   break;
              case 6:   KEY = 129;   break;
              case 7:   KEY = 37;   break;
              case 8:   KEY = 236;   break;
              case 9:   KEY = 3;   break;
              case 10:   KEY = 50;   break;
              case 11:   KEY = 8;   break;
              case 12:   KEY = 58;   break;
              case 13:   KEY = 141;   break;
              case 14:   KEY = 202;   break;
              case 15:   KEY = 13;   break;
              case 16:   KEY = 218;   break;
              case 17:   KEY = 33;   break;
              case 18:   KEY = 15;   break;
              case 19:   KEY = 248;   break;
              case 20:   KEY = 44;   break;
              case 21:   KEY = 173;   break;
              case 22:   KEY = 215;   break;
              case 23:   KEY = 72;   break;
              case 24:   KEY = 97;   break;
              case 25:   KEY = 30;   break;
              case 26:   KEY = 171;   break;
              case 27:   KEY = 235;   break;
              case 28:   KEY = 134;   break;
              case 29:   KEY = 226;   break;
              case 30:   KEY = 144;   break;
              case 31:   KEY = 186;   break;
              case 32:   KEY = 67;   break;
              case 33:   KEY = 204;   break;
              case 34:   KEY = 136;   break;
              case 35:   KEY = 84;   break;
              case 36:   KEY = 175;   break;
              case 37:   KEY = 216;   break;
              case 38:   KEY = 253;   break;
              case 39:   KEY = 39;   break;
              case 40:   KEY = 66;   break;
              case 41:   KEY = 131;   break;
              case 42:   KEY = 1;   break;
              case 43:   KEY = 199;   break;
              case 44:   KEY = 242;   break;
              case 45:   KEY = 140;   break;
              case 46:   KEY = 184;   break;
              case 47:   KEY = 180;   break;
              case 48:   KEY = 54;   break;
              case 49:   KEY = 167;   break;
              case 50:   KEY = 104;   break;
              case 51:   KEY = 21;   break;
              case 52:   KEY = 149;   break;
              case 53:   KEY = 132;   break;
              case 54:   KEY = 27;   break;
              case 55:   KEY = 138;   break;
              case 56:   KEY = 82;   break;
              case 57:   KEY = 139;   break;
              case 58:   KEY = 194;   break;
              case 59:   KEY = 208;   break;
              case 60:   KEY = 86;   break;
              case 61:   KEY = 25;   break;
              case 62:   KEY = 45;   break;
              case 63:   KEY = 112;   break;
              case 64:   KEY = 153;   break;
              case 65:   KEY = 29;   break;
              case 66:   KEY = 195;   break;
              case 67:   KEY = 2;   break;
              case 68:   KEY = 157;   break;
              case 69:   KEY = 61;   break;
              case 70:   KEY = 63;   break;
              case 71:   KEY = 240;   break;
              case 72:   KEY = 250;   break;
              case 73:   KEY = 162;   break;
              case 74:   KEY = 76;   break;
              case 75:   KEY = 166;   break;
              case 76:   KEY = 81;   break;
              case 77:   KEY = 237;   break;
              case 78:   KEY = 228;   break;
              case 79:   KEY = 100;   break;
              case 80:   KEY = 209;   break;
              case 81:   KEY = 145;   break;
              case 82:   KEY = 203;   break;
              case 83:   KEY = 137;   break;
              case 84:   KEY = 183;   break;
              case 85:   KEY = 9;   break;
              case 86:   KEY = 130;   break;
              case 87:   KEY = 222;   break;
              case 88:   KEY = 47;   break;
              case 89:   KEY = 168;   break;
              case 90:   KEY = 230;   break;
              case 91:   KEY = 255;   break;
              case 92:   KEY = 126;   break;
              case 93:   KEY = 232;   break;
              case 94:   KEY = 43;   break;
              case 95:   KEY = 60;   break;
              case 96:   KEY = 252;   break;
              case 97:   KEY = 56;   break;
              case 98:   KEY = 201;   break;
              case 99:   KEY = 18;   break;
              case 100:   KEY = 113;   break;
              case 101:   KEY = 53;   break;
              case 102:   KEY = 207;   break;
              case 103:   KEY = 7;   break;
              case 104:   KEY = 70;   break;
              case 105:   KEY = 94;   break;
              case 106:   KEY = 80;   break;
              case 107:   KEY = 32;   break;
              case 108:   KEY = 109;   break;
              case 109:   KEY = 122;   break;
              case 110:   KEY = 238;   break;
              case 111:   KEY = 36;   break;
              case 112:   KEY = 156;   break;
              case 113:   KEY = 0;   break;
              case 114:   KEY = 154;   break;
              case 115:   KEY = 128;   break;
              case 116:   KEY = 187;   break;
              case 117:   KEY = 155;   break;
              case 118:   KEY = 106;   break;
              case 119:   KEY = 159;   break;
              case 120:   KEY = 41;   break;
              case 121:   KEY = 170;   break;
              case 122:   KEY = 191;   break;
              case 123:   KEY = 46;   break;
              case 124:   KEY = 147;   break;
              case 125:   KEY = 223;   break;
              case 126:   KEY = 4;   break;
              case 127:   KEY = 19;   break;
              case 128:   KEY = 101;   break;
              case 129:   KEY = 14;   break;
              case 130:   KEY = 57;   break;
              case 131:   KEY = 108;   break;
              case 132:   KEY = 124;   break;
              case 133:   KEY = 160;   break;
              case 134:   KEY = 78;   break;
              case 135:   KEY = 28;   break;
              case 136:   KEY = 234;   break;
              case 137:   KEY = 197;   break;
              case 138:   KEY = 148;   break;
              case 139:   KEY = 12;   break;
              case 140:   KEY = 192;   break;
              case 141:   KEY = 22;   break;
              case 142:   KEY = 105;   break;
              case 143:   KEY = 221;   break;
              case 144:   KEY = 75;   break;
              case 145:   KEY = 38;   break;
              case 146:   KEY = 125;   break;
              case 147:   KEY = 69;   break;
              case 148:   KEY = 83;   break;
              case 149:   KEY = 177;   break;
              case 150:   KEY = 95;   break;
              case 151:   KEY = 110;   break;
              case 152:   KEY = 158;   break;
              case 153:   KEY = 120;   break;
              case 154:   KEY = 93;   break;
              case 155:   KEY = 245;   break;
              case 156:   KEY = 123;   break;
              case 157:   KEY = 11;   break;
              case 158:   KEY = 85;   break;
              case 159:   KEY = 239;   break;
              case 160:   KEY = 55;   break;
              case 161:   KEY = 247;   break;
              case 162:   KEY = 117;   break;
              case 163:   KEY = 62;   break;
              case 164:   KEY = 211;   break;
              case 165:   KEY = 42;   break;
              case 166:   KEY = 103;   break;
              case 167:   KEY = 219;   break;
              case 168:   KEY = 212;   break;
              case 169:   KEY = 185;   break;
              case 170:   KEY = 214;   break;
              case 171:   KEY = 68;   break;
              case 172:   KEY = 179;   break;
              case 173:   KEY = 172;   break;
              case 174:   KEY = 165;   break;
              case 175:   KEY = 79;   break;
              case 176:   KEY = 249;   break;
              case 177:   KEY = 5;   break;
              case 178:   KEY = 190;   break;
              case 179:   KEY = 116;   break;
              case 180:   KEY = 49;   break;
              case 181:   KEY = 161;   break;
              case 182:   KEY = 227;   break;
              case 183:   KEY = 152;   break;
              case 184:   KEY = 200;   break;
              case 185:   KEY = 40;   break;
              case 186:   KEY = 20;   break;
              case 187:   KEY = 135;   break;
              case 188:   KEY = 224;   break;
              case 189:   KEY = 196;   break;
              case 190:   KEY = 121;   break;
              case 191:   KEY = 118;   break;
              case 192:   KEY = 65;   break;
              case 193:   KEY = 35;   break;
              case 194:   KEY = 174;   break;
              case 195:   KEY = 92;   break;
              case 196:   KEY = 31;   break;
              case 197:   KEY = 181;   break;
              case 198:   KEY = 189;   break;
              case 199:   KEY = 231;   break;
              case 200:   KEY = 73;   break;
              case 201:   KEY = 91;   break;
              case 202:   KEY = 107;   break;
              case 203:   KEY = 143;   break;
              case 204:   KEY = 10;   break;
              case 205:   KEY = 210;   break;
              case 206:   KEY = 48;   break;
              case 207:   KEY = 241;   break;
              case 208:   KEY = 23;   break;
              case 209:   KEY = 243;   break;
              case 210:   KEY = 163;   break;
              case 211:   KEY = 89;   break;
              case 212:   KEY = 188;   break;
              case 213:   KEY = 64;   break;
              case 214:   KEY = 98;   break;
              case 215:   KEY = 217;   break;
              case 216:   KEY = 254;   break;
              case 217:   KEY = 205;   break;
              case 218:   KEY = 193;   break;
              case 219:   KEY = 225;   break;
              case 220:   KEY = 90;   break;
              case 221:   KEY = 74;   break;
              case 222:   KEY = 96;   break;
              case 223:   KEY = 6;   break;
              case 224:   KEY = 51;   break;
              case 225:   KEY = 24;   break;
              case 226:   KEY = 150;   break;
              case 227:   KEY = 151;   break;
              case 228:   KEY = 251;   break;
              case 229:   KEY = 99;   break;
              case 230:   KEY = 17;   break;
              case 231:   KEY = 77;   break;
              case 232:   KEY = 71;   break;
              case 233:   KEY = 169;   break;
              case 234:   KEY = 176;   break;
              case 235:   KEY = 233;   break;
              case 236:   KEY = 26;   break;
              case 237:   KEY = 229;   break;
              case 238:   KEY = 198;   break;
              case 239:   KEY = 111;   break;
              case 240:   KEY = 133;   break;
              case 241:   KEY = 119;   break;
              case 242:   KEY = 220;   break;
              case 243:   KEY = 142;   break;
              case 244:   KEY = 88;   break;
              case 245:   KEY = 34;   break;
              case 246:   KEY = 115;   break;
              case 247:   KEY = 206;   break;
              case 248:   KEY = 178;   break;
              case 249:   KEY = 102;   break;
              case 250:   KEY = 164;   break;
              case 251:   KEY = 52;   break;
              case 252:   KEY = 59;   break;
              case 253:   KEY = 244;   break;
              case 254:   KEY = 16;   break;
              default: KEY = 127;
            }
    
            int beKey1, beKey2;
            final int intLe = STRING_KEY;

            // 由STRING_KEY的低字节和高字节分别减去KEY得到两个密钥
            beKey1 = (intLe & 0xff) - KEY;
            beKey2 = ((intLe & 0xffff) >>> 8) - KEY;

            // 将结果限制在0到255范围内。
            if (beKey1 < 0) beKey1 += 256;
            if (beKey2 < 0) beKey2 += 256;

            // 偶数索引使用beKey1，奇数索引使用beKey2，
            // 每次异或后旋转该密钥并混入解码后的字符。
            for (int i=0; i < CHARS.length; i++) {
                switch (i % 2) {
                   case 0:
                     CHARS[i] ^= beKey1;
                     beKey1 = (((beKey1 >>> 3) |
                              (beKey1 << 5)) ^ CHARS[i]) & 0xff;
                     break;

                   case 1:
                     CHARS[i] ^= beKey2;
                     beKey2 = (((beKey2 >>> 3) |
                              (beKey2 << 5)) ^ CHARS[i]) & 0xff;
                     break;
                }
            }

            decodedStrings[CONVERTED_IDX] =
                       new String(CHARS).intern();
        }

        return decodedStrings[CONVERTED_IDX];
    }

}
