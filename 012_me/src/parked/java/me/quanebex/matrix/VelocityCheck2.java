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

public class VelocityCheck2 extends Check {
    private static boolean enabled;
    private static int alertLevel;
    private List<VelocitySample> velocities = new CopyOnWriteArrayList<>();
    private long lastAlertTime;
    private static String[] stringTable;
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    public VelocityCheck2(PlayerData playerData) {
        super(playerData);
        this.setCheckType(CheckType.VELOCITY);
    }

    @Override
    public void loadConfig() {
        VelocityCheck2.alertLevel = this.getConfig().getInt(VelocityCheck2.decryptString(-4480, -18063), 1);
        enabled = (alertLevel > 0);
    }

    @Override
    public boolean handlePacket(PacketType packetType, PacketContainer packetContainer, PacketEvent event) {
        if (packetType == PacketType.Play.Server.ENTITY_VELOCITY) {
            int entityID = packetContainer.getIntegers().read(0);

            Player player = event.getPlayer();

            if (player == null) {
                return false;
            }

            if (entityID != player.getEntityId()) {
                return false;
            }

            double vertical = packetContainer.getIntegers().read(2) / 8000.0;

            if (vertical <= 0.1) return false;

            if (!enabled) return false;

            if (this.velocities.size() >= 10) {
                return false;
            }

            this.velocities.add(new VelocitySample(vertical, System.currentTimeMillis()));
        }

        return false;
    }

    @Override
    public void onRespawn(PlayerRespawnEvent event) {
        velocities.clear();
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {
        if (this.velocities.size() <= 0) {
            return;
        }

        double delta = to.getY() - from.getY();

        for (VelocitySample data : this.velocities) {
            if (System.currentTimeMillis() - data.getTime() > 1000L) {
                if (this.isExempt(from, event.getPlayer())) {
                    this.velocities.remove(data);
                    continue;
                }

                // Only flag when the previous missed velocity was less than two seconds ago
                if (System.currentTimeMillis() - lastAlertTime < 2000L) {
                    flag(VelocityCheck2.decryptString(-4479, 659), VelocityCheck2.decryptString(-4477, 32459) + data.getVertical(), alertLevel);
                }

                lastAlertTime = System.currentTimeMillis();
                this.velocities.remove(data);
            }
        }

        this.velocities.removeIf(sample -> Math.abs(delta - sample.getVertical()) < 0.01);
    }

    private boolean isExempt(Location location, Player player) {
        boolean exempt = player.isDead() ||
                player.hasPotionEffect(PotionEffectType.JUMP) ||
                player.getFallDistance() > 3.0F ||
                player.isFlying() ||
                player.isInsideVehicle() ||
                player.isSleeping() ||
                !BlockUtil.isOnGround(location) ||
                BlockUtil.isInLiquid(player) ||
                BlockUtil.isOnClimbable(player) || BlockUtil.isInWeb(player);

        exempt = exempt || (System.currentTimeMillis() - this.getPlayerData().lastExemptTime <= 1000L) || ((ServerVersion.getMinorVersion() >= 9) && (player.isGliding() || player.hasPotionEffect(PotionEffectType.LEVITATION))) || ((ServerVersion.getMinorVersion() >= 13) && (player.isSwimming() || player.isRiptiding())) ||
                !collidesWithBlocks(player.getLocation(), 1.0) ||
                Math.abs(player.getWalkSpeed() - 0.2f) > 0.02f ||
                player.getMaximumNoDamageTicks() < 10 ||
                isNearWorldBorder(player.getWorld(), location);

        if (exempt) {
            return true;
        }

        if (ServerVersion.getMinorVersion() < 9) {
            return false;
        }

        double baseSpeed = 0.135;
        double addSpeed = 0.0;

        if (player.hasPotionEffect(PotionEffectType.SPEED)) {
            addSpeed = 0.0265 * (player.getPotionEffect(PotionEffectType.SPEED).getAmplifier() + 1);
        }
        double moveSpeed = baseSpeed + addSpeed;
        if (PlayerUtil.getSpeed(player) > moveSpeed) {
            return true;
        }

        return false;
    }

    private boolean isNearWorldBorder(World world, Location location) {
        WorldBorder wb = world.getWorldBorder();
        Location center = wb.getCenter();
        double size = wb.getSize() / 2.0;

        return Math.abs(Math.abs(location.getX() - center.getX()) - size) < 5.0 || Math.abs(Math.abs(location.getZ() - center.getZ()) - size) < 5.0;
    }

    // Returns false as soon as a block collision box intersects the area around the location
    private boolean collidesWithBlocks(Location location, double range) {
        AxisAlignedBox box = new AxisAlignedBox(location.toVector(), range + 0.5D, 2.1D);

        World world = location.getWorld();

        for (int x = (int) box.getMinX() - 2; x <= box.getMaxX() + 1.0D; x++) {
            for (int y = (int) box.getMinY() - 2; y <= box.getMaxY() + 1.0D; y++) {
                for (int z = (int) box.getMinZ() - 2; z <= box.getMaxZ() + 1.0D; z++) {
                    Block block = world.getBlockAt(x, y, z);
                    Material type = block.getType();
                    if (MaterialUtils.isAir(type)) {
                        continue;
                    }
                    for (AxisAlignedBox cube : BlockBoxes.getBoxes(block, ActionType.COLLISION)) {
                        if (cube.intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private static String decryptString(int id, int seed) {
        int index = (id ^ 0xFFFFEE81) & 0xFFFF;
        if (VelocityCheck2.decryptedStrings[index] == null) {
            char[] chars = VelocityCheck2.encryptedStrings[index].toCharArray();
            int firstByte = chars[0] & 0xFF;
            int keyByte;
            switch (firstByte) {
                case 0: { keyByte = 109; break; }
                case 1: { keyByte = 102; break; }
                case 2: { keyByte = 91; break; }
                case 3: { keyByte = 220; break; }
                case 4: { keyByte = 161; break; }
                case 5: { keyByte = 74; break; }
                case 6: { keyByte = 36; break; }
                case 7: { keyByte = 1; break; }
                case 8: { keyByte = 32; break; }
                case 9: { keyByte = 239; break; }
                case 10: { keyByte = 33; break; }
                case 11: { keyByte = 65; break; }
                case 12: { keyByte = 16; break; }
                case 13: { keyByte = 181; break; }
                case 14: { keyByte = 42; break; }
                case 15: { keyByte = 84; break; }
                case 16: { keyByte = 206; break; }
                case 17: { keyByte = 3; break; }
                case 18: { keyByte = 145; break; }
                case 19: { keyByte = 29; break; }
                case 20: { keyByte = 124; break; }
                case 21: { keyByte = 51; break; }
                case 22: { keyByte = 195; break; }
                case 23: { keyByte = 144; break; }
                case 24: { keyByte = 115; break; }
                case 25: { keyByte = 190; break; }
                case 26: { keyByte = 103; break; }
                case 27: { keyByte = 221; break; }
                case 28: { keyByte = 128; break; }
                case 29: { keyByte = 57; break; }
                case 30: { keyByte = 78; break; }
                case 31: { keyByte = 175; break; }
                case 32: { keyByte = 5; break; }
                case 33: { keyByte = 11; break; }
                case 34: { keyByte = 79; break; }
                case 35: { keyByte = 196; break; }
                case 36: { keyByte = 56; break; }
                case 37: { keyByte = 38; break; }
                case 38: { keyByte = 208; break; }
                case 39: { keyByte = 201; break; }
                case 40: { keyByte = 122; break; }
                case 41: { keyByte = 200; break; }
                case 42: { keyByte = 246; break; }
                case 43: { keyByte = 171; break; }
                case 44: { keyByte = 23; break; }
                case 45: { keyByte = 209; break; }
                case 46: { keyByte = 81; break; }
                case 47: { keyByte = 236; break; }
                case 48: { keyByte = 232; break; }
                case 49: { keyByte = 87; break; }
                case 50: { keyByte = 25; break; }
                case 51: { keyByte = 135; break; }
                case 52: { keyByte = 240; break; }
                case 53: { keyByte = 191; break; }
                case 54: { keyByte = 112; break; }
                case 55: { keyByte = 197; break; }
                case 56: { keyByte = 140; break; }
                case 57: { keyByte = 90; break; }
                case 58: { keyByte = 72; break; }
                case 59: { keyByte = 49; break; }
                case 60: { keyByte = 136; break; }
                case 61: { keyByte = 96; break; }
                case 62: { keyByte = 24; break; }
                case 63: { keyByte = 8; break; }
                case 64: { keyByte = 10; break; }
                case 65: { keyByte = 85; break; }
                case 66: { keyByte = 152; break; }
                case 67: { keyByte = 148; break; }
                case 68: { keyByte = 253; break; }
                case 69: { keyByte = 44; break; }
                case 70: { keyByte = 104; break; }
                case 71: { keyByte = 119; break; }
                case 72: { keyByte = 207; break; }
                case 73: { keyByte = 213; break; }
                case 74: { keyByte = 13; break; }
                case 75: { keyByte = 94; break; }
                case 76: { keyByte = 205; break; }
                case 77: { keyByte = 41; break; }
                case 78: { keyByte = 230; break; }
                case 79: { keyByte = 192; break; }
                case 80: { keyByte = 116; break; }
                case 81: { keyByte = 217; break; }
                case 82: { keyByte = 255; break; }
                case 83: { keyByte = 216; break; }
                case 84: { keyByte = 123; break; }
                case 85: { keyByte = 60; break; }
                case 86: { keyByte = 28; break; }
                case 87: { keyByte = 162; break; }
                case 88: { keyByte = 151; break; }
                case 89: { keyByte = 19; break; }
                case 90: { keyByte = 185; break; }
                case 91: { keyByte = 234; break; }
                case 92: { keyByte = 172; break; }
                case 93: { keyByte = 105; break; }
                case 94: { keyByte = 106; break; }
                case 95: { keyByte = 107; break; }
                case 96: { keyByte = 131; break; }
                case 97: { keyByte = 55; break; }
                case 98: { keyByte = 138; break; }
                case 99: { keyByte = 92; break; }
                case 100: { keyByte = 241; break; }
                case 101: { keyByte = 186; break; }
                case 102: { keyByte = 215; break; }
                case 103: { keyByte = 48; break; }
                case 104: { keyByte = 188; break; }
                case 105: { keyByte = 137; break; }
                case 106: { keyByte = 150; break; }
                case 107: { keyByte = 250; break; }
                case 108: { keyByte = 143; break; }
                case 109: { keyByte = 133; break; }
                case 110: { keyByte = 62; break; }
                case 111: { keyByte = 160; break; }
                case 112: { keyByte = 50; break; }
                case 113: { keyByte = 202; break; }
                case 114: { keyByte = 70; break; }
                case 115: { keyByte = 248; break; }
                case 116: { keyByte = 86; break; }
                case 117: { keyByte = 9; break; }
                case 118: { keyByte = 194; break; }
                case 119: { keyByte = 93; break; }
                case 120: { keyByte = 88; break; }
                case 121: { keyByte = 147; break; }
                case 122: { keyByte = 238; break; }
                case 123: { keyByte = 120; break; }
                case 124: { keyByte = 180; break; }
                case 125: { keyByte = 71; break; }
                case 126: { keyByte = 52; break; }
                case 127: { keyByte = 39; break; }
                case 128: { keyByte = 113; break; }
                case 129: { keyByte = 97; break; }
                case 130: { keyByte = 179; break; }
                case 131: { keyByte = 108; break; }
                case 132: { keyByte = 199; break; }
                case 133: { keyByte = 35; break; }
                case 134: { keyByte = 101; break; }
                case 135: { keyByte = 68; break; }
                case 136: { keyByte = 111; break; }
                case 137: { keyByte = 66; break; }
                case 138: { keyByte = 73; break; }
                case 139: { keyByte = 64; break; }
                case 140: { keyByte = 95; break; }
                case 141: { keyByte = 153; break; }
                case 142: { keyByte = 134; break; }
                case 143: { keyByte = 2; break; }
                case 144: { keyByte = 251; break; }
                case 145: { keyByte = 53; break; }
                case 146: { keyByte = 225; break; }
                case 147: { keyByte = 7; break; }
                case 148: { keyByte = 183; break; }
                case 149: { keyByte = 193; break; }
                case 150: { keyByte = 237; break; }
                case 151: { keyByte = 141; break; }
                case 152: { keyByte = 61; break; }
                case 153: { keyByte = 31; break; }
                case 154: { keyByte = 252; break; }
                case 155: { keyByte = 231; break; }
                case 156: { keyByte = 89; break; }
                case 157: { keyByte = 182; break; }
                case 158: { keyByte = 245; break; }
                case 159: { keyByte = 77; break; }
                case 160: { keyByte = 6; break; }
                case 161: { keyByte = 254; break; }
                case 162: { keyByte = 174; break; }
                case 163: { keyByte = 121; break; }
                case 164: { keyByte = 76; break; }
                case 165: { keyByte = 83; break; }
                case 166: { keyByte = 227; break; }
                case 167: { keyByte = 43; break; }
                case 168: { keyByte = 224; break; }
                case 169: { keyByte = 169; break; }
                case 170: { keyByte = 59; break; }
                case 171: { keyByte = 58; break; }
                case 172: { keyByte = 235; break; }
                case 173: { keyByte = 69; break; }
                case 174: { keyByte = 198; break; }
                case 175: { keyByte = 30; break; }
                case 176: { keyByte = 110; break; }
                case 177: { keyByte = 187; break; }
                case 178: { keyByte = 167; break; }
                case 179: { keyByte = 40; break; }
                case 180: { keyByte = 114; break; }
                case 181: { keyByte = 243; break; }
                case 182: { keyByte = 204; break; }
                case 183: { keyByte = 244; break; }
                case 184: { keyByte = 163; break; }
                case 185: { keyByte = 75; break; }
                case 186: { keyByte = 155; break; }
                case 187: { keyByte = 12; break; }
                case 188: { keyByte = 98; break; }
                case 189: { keyByte = 228; break; }
                case 190: { keyByte = 242; break; }
                case 191: { keyByte = 173; break; }
                case 192: { keyByte = 211; break; }
                case 193: { keyByte = 149; break; }
                case 194: { keyByte = 100; break; }
                case 195: { keyByte = 17; break; }
                case 196: { keyByte = 14; break; }
                case 197: { keyByte = 146; break; }
                case 198: { keyByte = 189; break; }
                case 199: { keyByte = 129; break; }
                case 200: { keyByte = 47; break; }
                case 201: { keyByte = 176; break; }
                case 202: { keyByte = 184; break; }
                case 203: { keyByte = 214; break; }
                case 204: { keyByte = 117; break; }
                case 205: { keyByte = 165; break; }
                case 206: { keyByte = 118; break; }
                case 207: { keyByte = 247; break; }
                case 208: { keyByte = 63; break; }
                case 209: { keyByte = 142; break; }
                case 210: { keyByte = 80; break; }
                case 211: { keyByte = 139; break; }
                case 212: { keyByte = 233; break; }
                case 213: { keyByte = 158; break; }
                case 214: { keyByte = 82; break; }
                case 215: { keyByte = 212; break; }
                case 216: { keyByte = 99; break; }
                case 217: { keyByte = 166; break; }
                case 218: { keyByte = 4; break; }
                case 219: { keyByte = 203; break; }
                case 220: { keyByte = 26; break; }
                case 221: { keyByte = 132; break; }
                case 222: { keyByte = 222; break; }
                case 223: { keyByte = 0; break; }
                case 224: { keyByte = 156; break; }
                case 225: { keyByte = 127; break; }
                case 226: { keyByte = 20; break; }
                case 227: { keyByte = 130; break; }
                case 228: { keyByte = 154; break; }
                case 229: { keyByte = 157; break; }
                case 230: { keyByte = 219; break; }
                case 231: { keyByte = 18; break; }
                case 232: { keyByte = 27; break; }
                case 233: { keyByte = 15; break; }
                case 234: { keyByte = 223; break; }
                case 235: { keyByte = 37; break; }
                case 236: { keyByte = 21; break; }
                case 237: { keyByte = 210; break; }
                case 238: { keyByte = 125; break; }
                case 239: { keyByte = 218; break; }
                case 240: { keyByte = 34; break; }
                case 241: { keyByte = 45; break; }
                case 242: { keyByte = 159; break; }
                case 243: { keyByte = 178; break; }
                case 244: { keyByte = 164; break; }
                case 245: { keyByte = 168; break; }
                case 246: { keyByte = 126; break; }
                case 247: { keyByte = 177; break; }
                case 248: { keyByte = 229; break; }
                case 249: { keyByte = 226; break; }
                case 250: { keyByte = 249; break; }
                case 251: { keyByte = 67; break; }
                case 252: { keyByte = 170; break; }
                case 253: { keyByte = 54; break; }
                case 254: { keyByte = 22; break; }
                default: {
                    keyByte = 46;
                    break;
                }
            }
            int key = keyByte;
            int evenKey = (seed & 0xFF) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xFFFF) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            int i = 0;
            while (i < chars.length) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xFF;
                }
                ++i;
            }
            VelocityCheck2.decryptedStrings[index] = new String(chars).intern();
        }
        return VelocityCheck2.decryptedStrings[index];
    }

    public static String[] getStringTable() {
        return VelocityCheck2.stringTable;
    }

    public static void setStringTable(String[] stringArray) {
        VelocityCheck2.stringTable = stringArray;
    }

    // Splits the packed table into length-prefixed chunks and unmasks each chunk
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0007';
        int offset = -1;
        setStringTable(null);
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 92;
                        break;
                    }
                    case 1: {
                        mask = 24;
                        break;
                    }
                    case 2: {
                        mask = 8;
                        break;
                    }
                    case 3: {
                        mask = 36;
                        break;
                    }
                    case 4: {
                        mask = 14;
                        break;
                    }
                    case 5: {
                        mask = 44;
                        break;
                    }
                    default: {
                        mask = 9;
                        break;
                    }
                }
                chars[index] = (char) (chars[index] ^ (81 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        encryptedStrings = decoded;
        decryptedStrings = new String[3];
    }

    private static class VelocitySample {
        private double vertical;
        private long time;

        public VelocitySample(double vertical, long time) {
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
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (!(object instanceof VelocitySample)) {
                return false;
            }
            VelocitySample velocitySample = (VelocitySample) object;
            if (!velocitySample.canEqual(this)) {
                return false;
            }
            if (Double.compare(this.getVertical(), velocitySample.getVertical()) != 0) {
                return false;
            }
            return this.getTime() == velocitySample.getTime();
        }

        protected boolean canEqual(Object object) {
            return object instanceof VelocitySample;
        }

        @Override
        public int hashCode() {
            int result = 1;
            long bits = Double.doubleToLongBits(this.getVertical());
            result = result * 59 + (int) (bits >>> 32 ^ bits);
            bits = this.getTime();
            result = result * 59 + (int) (bits >>> 32 ^ bits);
            return result;
        }
    }
}
