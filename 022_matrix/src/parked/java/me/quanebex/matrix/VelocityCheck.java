package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.potion.PotionEffectType;

public class VelocityCheck extends CheckBase {
    private static boolean enabled;
    private static int configFlags;
    private List<VelocityEntry> velocities = new CopyOnWriteArrayList<>();
    private long lastFlagTime;

    public VelocityCheck(PlayerData2 data) {
        super(data);
        setCheckType(CheckType.VELOCITY);
    }

    @Override
    public void loadConfig() {
        configFlags = getConfig().getInt(decryptString(21590, -3067), 1);
        enabled = configFlags > 0;
    }

    @Override
    public boolean check(PacketType packetType, PacketContainer packetContainer, PacketEvent packetEvent) {
        if (packetType == PacketType.Play.Server.ENTITY_VELOCITY) {
            int entityId = packetContainer.getIntegers().read(0);
            Player player = packetEvent.getPlayer();
            if (player == null) return false;
            if (entityId == player.getEntityId()) { //its self
                // calculate velocity
                double vertical = (int) packetContainer.getIntegers().read(2) / 8000.0;
                if (vertical <= 0.1) return false;
                if (!enabled) return false;

                if (velocities.size() >= 10) return false; // too many pending velocities

                velocities.add(new VelocityEntry(vertical, System.currentTimeMillis()));
            }
        }
        return false;
    }

    @Override
    public void onRespawn(PlayerRespawnEvent e) {
        velocities.clear();
    }

    @Override
    public void onMove(PlayerMoveEvent e, Location from, Location to) {
        if (velocities.size() > 0) {
            double motionY = to.getY() - from.getY();
            for (VelocityEntry data : velocities) {
                if (System.currentTimeMillis() - data.time <= 1000) {
                    // still waiting for the player to take it
                    continue;
                }
                if (!isExempt(from, e.getPlayer())) {
                    // only a repeated miss within two seconds is flagged
                    if (System.currentTimeMillis() - lastFlagTime < 2000) {
                        flag(decryptString(21588, -18517), decryptString(21589, 21098) + data.vertical, configFlags);
                    }
                    lastFlagTime = System.currentTimeMillis();
                }
                //expired
                velocities.remove(data);
            }
            //removing velocities the player has taken
            velocities.removeIf(d -> Math.abs(motionY - d.vertical) < 0.01);
        }
    }

    private boolean isExempt(Location from, Player player) {
        boolean cont = player.isDead() ||
                player.hasPotionEffect(PotionEffectType.JUMP) ||
                player.getFallDistance() > 3 ||
                player.isFlying() ||
                player.isInsideVehicle() ||
                player.isSleeping() ||
                !BlockUtil2.isOnGround(from) ||
                BlockUtil2.isInExemptBlock(player) ||
                BlockUtil2.isNearExemptBlock(player) ||
                BlockUtil2.isUnderExemptBlock(player);
        if (cont) return true;
        if (System.currentTimeMillis() - getPlayerData().lastDamageTime > 1000) return true;
        if (ServerVersion.getMinor() >= 9) {
            if (player.isGliding() || player.hasPotionEffect(PotionEffectType.LEVITATION))
                return true;
        }

        if (ServerVersion.getMinor() >= 13) {
            if (player.isSwimming() || player.isRiptiding()) return true;
        }

        if (collidesWithSolidBlocks(player.getLocation(), 1)) return true;
        if (Math.abs(player.getWalkSpeed() - 0.2F) > 0.02F) return true;

        if (player.getMaximumNoDamageTicks() < 10) return true;

        // near the world border
        if (isNearWorldBorder(player.getWorld(), from)) return true;

        if (ServerVersion.getMinor() < 9) return false;
        // speed limit, raised by the speed effect
        double val = 0.135;
        if (player.hasPotionEffect(PotionEffectType.SPEED)) {
            val += (0.0265 * (player.getPotionEffect(PotionEffectType.SPEED).getAmplifier() + 1));
        }
        return PlayerUtil.getSpeed(player) > val;
    }

    private boolean isNearWorldBorder(World world, Location location) {
        WorldBorder worldBorder = world.getWorldBorder();
        Location center = worldBorder.getCenter();
        double worldBorderRadius = worldBorder.getSize() / 2.0;
        return Math.abs(Math.abs(location.getX() - center.getX()) - worldBorderRadius) < 5.0 ||
                Math.abs(Math.abs(location.getZ() - center.getZ()) - worldBorderRadius) < 5.0;
    }

    private boolean collidesWithSolidBlocks(Location location, double width) {
        BoundingBox playerBoundingBox = new BoundingBox(location.toVector(), width + 0.5, 2.1);
        World world = location.getWorld();
        for (int x = (int) playerBoundingBox.getMinX() - 2; x <= playerBoundingBox.getMaxX() + 1; x++) {
            for (int y = (int) playerBoundingBox.getMinY() - 2; y <= playerBoundingBox.getMaxY() + 1; y++) {
                for (int z = (int) playerBoundingBox.getMinZ() - 2; z <= playerBoundingBox.getMaxZ() + 1; z++) {
                    Block block = world.getBlockAt(x, y, z);
                    Material type = block.getType();
                    if (MaterialUtil.isPassable(type)) continue;
                    BoundingBox[] collisionBoxes = BlockShapes.getBoxes(block, ShapeType.COLLISION);
                    for (BoundingBox collisionBox : collisionBoxes) {
                        if (collisionBox.intersects(playerBoundingBox)) {
                            // touching a block
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static class VelocityEntry {
        private double vertical;
        private long time;

        public VelocityEntry(double vertical, long time) {
            this.vertical = vertical;
            this.time = time;
        }

        public double getVertical() {
            return this.vertical;
        }

        public long getTime() {
            return this.time;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof VelocityEntry)) return false;
            VelocityEntry other = (VelocityEntry) o;
            if (!other.canEqual(this)) return false;
            if (Double.compare(this.getVertical(), other.getVertical()) != 0) return false;
            if (this.getTime() != other.getTime()) return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof VelocityEntry;
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            long $vertical = Double.doubleToLongBits(this.getVertical());
            result = result * 59 + (int) ($vertical >>> 32 ^ $vertical);
            long $time = this.getTime();
            result = result * 59 + (int) ($time >>> 32 ^ $time);
            return result;
        }
    }

    private static String sessionKey;

    public static void setSessionKey(String key) {
        sessionKey = key;
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    static {
        String[] strings = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '\u0007';
        setSessionKey(null);
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;
            do {
                int def;
                switch (index % 7) {
                    case 0:
                        def = 104;
                        break;
                    case 1:
                        def = 64;
                        break;
                    case 2:
                        def = 58;
                        break;
                    case 3:
                        def = 49;
                        break;
                    case 4:
                        def = 49;
                        break;
                    case 5:
                        def = 113;
                        break;
                    default:
                        def = 87;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (66 ^ def));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((offset += segmentLength) >= encodedLength) {
                break;
            }
            // the next segment's length is stored in front of it
            segmentLength = encoded.charAt(offset);
        }
        encodedStrings3 = strings;
        decodedStrings = new String[3];
    }

    private static final String[] encodedStrings3;
    private static final String[] decodedStrings;

    private static String decryptString(final int id, final int key) {
        final int index = (id ^ 0x5454) & 0xFFFF;
        if (VelocityCheck.decodedStrings[index] == null) {
            char[] charArray = VelocityCheck.encodedStrings3[index].toCharArray();
            int def;
            switch (charArray[0] & '\u00ff') {
                case 0: {
                    def = 56;
                    break;
                }
                case 1: {
                    def = 231;
                    break;
                }
                case 2: {
                    def = 178;
                    break;
                }
                case 3: {
                    def = 4;
                    break;
                }
                case 4: {
                    def = 21;
                    break;
                }
                case 5: {
                    def = 139;
                    break;
                }
                case 6: {
                    def = 250;
                    break;
                }
                case 7: {
                    def = 86;
                    break;
                }
                case 8: {
                    def = 3;
                    break;
                }
                case 9: {
                    def = 50;
                    break;
                }
                case 10: {
                    def = 18;
                    break;
                }
                case 11: {
                    def = 196;
                    break;
                }
                case 12: {
                    def = 73;
                    break;
                }
                case 13: {
                    def = 120;
                    break;
                }
                case 14: {
                    def = 17;
                    break;
                }
                case 15: {
                    def = 67;
                    break;
                }
                case 16: {
                    def = 137;
                    break;
                }
                case 17: {
                    def = 63;
                    break;
                }
                case 18: {
                    def = 219;
                    break;
                }
                case 19: {
                    def = 172;
                    break;
                }
                case 20: {
                    def = 64;
                    break;
                }
                case 21: {
                    def = 72;
                    break;
                }
                case 22: {
                    def = 22;
                    break;
                }
                case 23: {
                    def = 149;
                    break;
                }
                case 24: {
                    def = 208;
                    break;
                }
                case 25: {
                    def = 199;
                    break;
                }
                case 26: {
                    def = 47;
                    break;
                }
                case 27: {
                    def = 180;
                    break;
                }
                case 28: {
                    def = 161;
                    break;
                }
                case 29: {
                    def = 54;
                    break;
                }
                case 30: {
                    def = 14;
                    break;
                }
                case 31: {
                    def = 108;
                    break;
                }
                case 32: {
                    def = 125;
                    break;
                }
                case 33: {
                    def = 204;
                    break;
                }
                case 34: {
                    def = 244;
                    break;
                }
                case 35: {
                    def = 84;
                    break;
                }
                case 36: {
                    def = 245;
                    break;
                }
                case 37: {
                    def = 44;
                    break;
                }
                case 38: {
                    def = 205;
                    break;
                }
                case 39: {
                    def = 168;
                    break;
                }
                case 40: {
                    def = 184;
                    break;
                }
                case 41: {
                    def = 140;
                    break;
                }
                case 42: {
                    def = 212;
                    break;
                }
                case 43: {
                    def = 100;
                    break;
                }
                case 44: {
                    def = 95;
                    break;
                }
                case 45: {
                    def = 20;
                    break;
                }
                case 46: {
                    def = 16;
                    break;
                }
                case 47: {
                    def = 83;
                    break;
                }
                case 48: {
                    def = 185;
                    break;
                }
                case 49: {
                    def = 218;
                    break;
                }
                case 50: {
                    def = 133;
                    break;
                }
                case 51: {
                    def = 48;
                    break;
                }
                case 52: {
                    def = 70;
                    break;
                }
                case 53: {
                    def = 214;
                    break;
                }
                case 54: {
                    def = 211;
                    break;
                }
                case 55: {
                    def = 40;
                    break;
                }
                case 56: {
                    def = 11;
                    break;
                }
                case 57: {
                    def = 248;
                    break;
                }
                case 58: {
                    def = 235;
                    break;
                }
                case 59: {
                    def = 165;
                    break;
                }
                case 60: {
                    def = 89;
                    break;
                }
                case 61: {
                    def = 159;
                    break;
                }
                case 62: {
                    def = 130;
                    break;
                }
                case 63: {
                    def = 60;
                    break;
                }
                case 64: {
                    def = 29;
                    break;
                }
                case 65: {
                    def = 12;
                    break;
                }
                case 66: {
                    def = 69;
                    break;
                }
                case 67: {
                    def = 189;
                    break;
                }
                case 68: {
                    def = 221;
                    break;
                }
                case 69: {
                    def = 150;
                    break;
                }
                case 70: {
                    def = 181;
                    break;
                }
                case 71: {
                    def = 6;
                    break;
                }
                case 72: {
                    def = 163;
                    break;
                }
                case 73: {
                    def = 10;
                    break;
                }
                case 74: {
                    def = 51;
                    break;
                }
                case 75: {
                    def = 103;
                    break;
                }
                case 76: {
                    def = 230;
                    break;
                }
                case 77: {
                    def = 229;
                    break;
                }
                case 78: {
                    def = 28;
                    break;
                }
                case 79: {
                    def = 114;
                    break;
                }
                case 80: {
                    def = 198;
                    break;
                }
                case 81: {
                    def = 45;
                    break;
                }
                case 82: {
                    def = 105;
                    break;
                }
                case 83: {
                    def = 1;
                    break;
                }
                case 84: {
                    def = 249;
                    break;
                }
                case 85: {
                    def = 76;
                    break;
                }
                case 86: {
                    def = 87;
                    break;
                }
                case 87: {
                    def = 183;
                    break;
                }
                case 88: {
                    def = 5;
                    break;
                }
                case 89: {
                    def = 26;
                    break;
                }
                case 90: {
                    def = 79;
                    break;
                }
                case 91: {
                    def = 243;
                    break;
                }
                case 92: {
                    def = 188;
                    break;
                }
                case 93: {
                    def = 41;
                    break;
                }
                case 94: {
                    def = 104;
                    break;
                }
                case 95: {
                    def = 147;
                    break;
                }
                case 96: {
                    def = 82;
                    break;
                }
                case 97: {
                    def = 61;
                    break;
                }
                case 98: {
                    def = 215;
                    break;
                }
                case 99: {
                    def = 13;
                    break;
                }
                case 100: {
                    def = 53;
                    break;
                }
                case 101: {
                    def = 78;
                    break;
                }
                case 102: {
                    def = 247;
                    break;
                }
                case 103: {
                    def = 58;
                    break;
                }
                case 104: {
                    def = 27;
                    break;
                }
                case 105: {
                    def = 255;
                    break;
                }
                case 106: {
                    def = 136;
                    break;
                }
                case 107: {
                    def = 173;
                    break;
                }
                case 108: {
                    def = 207;
                    break;
                }
                case 109: {
                    def = 129;
                    break;
                }
                case 110: {
                    def = 0;
                    break;
                }
                case 111: {
                    def = 71;
                    break;
                }
                case 112: {
                    def = 68;
                    break;
                }
                case 113: {
                    def = 164;
                    break;
                }
                case 114: {
                    def = 96;
                    break;
                }
                case 115: {
                    def = 167;
                    break;
                }
                case 116: {
                    def = 143;
                    break;
                }
                case 117: {
                    def = 31;
                    break;
                }
                case 118: {
                    def = 145;
                    break;
                }
                case 119: {
                    def = 192;
                    break;
                }
                case 120: {
                    def = 179;
                    break;
                }
                case 121: {
                    def = 109;
                    break;
                }
                case 122: {
                    def = 187;
                    break;
                }
                case 123: {
                    def = 193;
                    break;
                }
                case 124: {
                    def = 191;
                    break;
                }
                case 125: {
                    def = 195;
                    break;
                }
                case 126: {
                    def = 52;
                    break;
                }
                case 127: {
                    def = 113;
                    break;
                }
                case 128: {
                    def = 34;
                    break;
                }
                case 129: {
                    def = 228;
                    break;
                }
                case 130: {
                    def = 253;
                    break;
                }
                case 131: {
                    def = 9;
                    break;
                }
                case 132: {
                    def = 23;
                    break;
                }
                case 133: {
                    def = 217;
                    break;
                }
                case 134: {
                    def = 153;
                    break;
                }
                case 135: {
                    def = 33;
                    break;
                }
                case 136: {
                    def = 80;
                    break;
                }
                case 137: {
                    def = 8;
                    break;
                }
                case 138: {
                    def = 122;
                    break;
                }
                case 139: {
                    def = 144;
                    break;
                }
                case 140: {
                    def = 154;
                    break;
                }
                case 141: {
                    def = 234;
                    break;
                }
                case 142: {
                    def = 238;
                    break;
                }
                case 143: {
                    def = 36;
                    break;
                }
                case 144: {
                    def = 246;
                    break;
                }
                case 145: {
                    def = 98;
                    break;
                }
                case 146: {
                    def = 42;
                    break;
                }
                case 147: {
                    def = 222;
                    break;
                }
                case 148: {
                    def = 32;
                    break;
                }
                case 149: {
                    def = 46;
                    break;
                }
                case 150: {
                    def = 237;
                    break;
                }
                case 151: {
                    def = 227;
                    break;
                }
                case 152: {
                    def = 166;
                    break;
                }
                case 153: {
                    def = 223;
                    break;
                }
                case 154: {
                    def = 146;
                    break;
                }
                case 155: {
                    def = 190;
                    break;
                }
                case 156: {
                    def = 216;
                    break;
                }
                case 157: {
                    def = 111;
                    break;
                }
                case 158: {
                    def = 15;
                    break;
                }
                case 159: {
                    def = 194;
                    break;
                }
                case 160: {
                    def = 225;
                    break;
                }
                case 161: {
                    def = 74;
                    break;
                }
                case 162: {
                    def = 134;
                    break;
                }
                case 163: {
                    def = 99;
                    break;
                }
                case 164: {
                    def = 55;
                    break;
                }
                case 165: {
                    def = 176;
                    break;
                }
                case 166: {
                    def = 38;
                    break;
                }
                case 167: {
                    def = 131;
                    break;
                }
                case 168: {
                    def = 157;
                    break;
                }
                case 169: {
                    def = 209;
                    break;
                }
                case 170: {
                    def = 158;
                    break;
                }
                case 171: {
                    def = 117;
                    break;
                }
                case 172: {
                    def = 92;
                    break;
                }
                case 173: {
                    def = 142;
                    break;
                }
                case 174: {
                    def = 81;
                    break;
                }
                case 175: {
                    def = 239;
                    break;
                }
                case 176: {
                    def = 175;
                    break;
                }
                case 177: {
                    def = 127;
                    break;
                }
                case 178: {
                    def = 197;
                    break;
                }
                case 179: {
                    def = 59;
                    break;
                }
                case 180: {
                    def = 30;
                    break;
                }
                case 181: {
                    def = 138;
                    break;
                }
                case 182: {
                    def = 97;
                    break;
                }
                case 183: {
                    def = 201;
                    break;
                }
                case 184: {
                    def = 115;
                    break;
                }
                case 185: {
                    def = 123;
                    break;
                }
                case 186: {
                    def = 110;
                    break;
                }
                case 187: {
                    def = 107;
                    break;
                }
                case 188: {
                    def = 118;
                    break;
                }
                case 189: {
                    def = 93;
                    break;
                }
                case 190: {
                    def = 39;
                    break;
                }
                case 191: {
                    def = 43;
                    break;
                }
                case 192: {
                    def = 102;
                    break;
                }
                case 193: {
                    def = 155;
                    break;
                }
                case 194: {
                    def = 186;
                    break;
                }
                case 195: {
                    def = 90;
                    break;
                }
                case 196: {
                    def = 141;
                    break;
                }
                case 197: {
                    def = 66;
                    break;
                }
                case 198: {
                    def = 152;
                    break;
                }
                case 199: {
                    def = 226;
                    break;
                }
                case 200: {
                    def = 119;
                    break;
                }
                case 201: {
                    def = 202;
                    break;
                }
                case 202: {
                    def = 251;
                    break;
                }
                case 203: {
                    def = 169;
                    break;
                }
                case 204: {
                    def = 19;
                    break;
                }
                case 205: {
                    def = 148;
                    break;
                }
                case 206: {
                    def = 112;
                    break;
                }
                case 207: {
                    def = 94;
                    break;
                }
                case 208: {
                    def = 242;
                    break;
                }
                case 209: {
                    def = 200;
                    break;
                }
                case 210: {
                    def = 210;
                    break;
                }
                case 211: {
                    def = 2;
                    break;
                }
                case 212: {
                    def = 101;
                    break;
                }
                case 213: {
                    def = 220;
                    break;
                }
                case 214: {
                    def = 24;
                    break;
                }
                case 215: {
                    def = 77;
                    break;
                }
                case 216: {
                    def = 126;
                    break;
                }
                case 217: {
                    def = 49;
                    break;
                }
                case 218: {
                    def = 177;
                    break;
                }
                case 219: {
                    def = 151;
                    break;
                }
                case 220: {
                    def = 65;
                    break;
                }
                case 221: {
                    def = 160;
                    break;
                }
                case 222: {
                    def = 224;
                    break;
                }
                case 223: {
                    def = 88;
                    break;
                }
                case 224: {
                    def = 240;
                    break;
                }
                case 225: {
                    def = 35;
                    break;
                }
                case 226: {
                    def = 236;
                    break;
                }
                case 227: {
                    def = 174;
                    break;
                }
                case 228: {
                    def = 75;
                    break;
                }
                case 229: {
                    def = 171;
                    break;
                }
                case 230: {
                    def = 170;
                    break;
                }
                case 231: {
                    def = 37;
                    break;
                }
                case 232: {
                    def = 232;
                    break;
                }
                case 233: {
                    def = 57;
                    break;
                }
                case 234: {
                    def = 254;
                    break;
                }
                case 235: {
                    def = 203;
                    break;
                }
                case 236: {
                    def = 233;
                    break;
                }
                case 237: {
                    def = 135;
                    break;
                }
                case 238: {
                    def = 85;
                    break;
                }
                case 239: {
                    def = 106;
                    break;
                }
                case 240: {
                    def = 241;
                    break;
                }
                case 241: {
                    def = 206;
                    break;
                }
                case 242: {
                    def = 252;
                    break;
                }
                case 243: {
                    def = 7;
                    break;
                }
                case 244: {
                    def = 62;
                    break;
                }
                case 245: {
                    def = 124;
                    break;
                }
                case 246: {
                    def = 128;
                    break;
                }
                case 247: {
                    def = 156;
                    break;
                }
                case 248: {
                    def = 132;
                    break;
                }
                case 249: {
                    def = 182;
                    break;
                }
                case 250: {
                    def = 25;
                    break;
                }
                case 251: {
                    def = 91;
                    break;
                }
                case 252: {
                    def = 162;
                    break;
                }
                case 253: {
                    def = 213;
                    break;
                }
                case 254: {
                    def = 121;
                    break;
                }
                default: {
                    def = 116;
                    break;
                }
            }
            final int seed = def;
            int idx = key & 0xFF;
            int evenKey;
            if ((evenKey = idx - seed) < 0) {
                evenKey += 256;
            }
            int oddKey;
            if ((oddKey = ((key & 0xFFFF) >>> 8) - seed) < 0) {
                oddKey += 256;
            }
            for (idx = 0; idx < charArray.length; ++idx) {
                switch (idx % 2) {
                    case 0: {
                        charArray[idx] ^= (char) evenKey;
                        evenKey = (evenKey >>> 3 | evenKey << 5) ^ charArray[idx];
                        evenKey &= 0xFF;
                        break;
                    }
                    default: {
                        charArray[idx] ^= (char) oddKey;
                        oddKey = (oddKey >>> 3 | oddKey << 5) ^ charArray[idx];
                        oddKey &= 0xFF;
                        break;
                    }
                }
            }
            VelocityCheck.decodedStrings[index] = new String(charArray).intern();
        }
        return VelocityCheck.decodedStrings[index];
    }
}
