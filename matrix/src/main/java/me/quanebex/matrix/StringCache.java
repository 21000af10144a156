/*
 * Detects a player who does not take the upward knockback the server sends them. onPacketEvent
 * records the vertical part of each velocity packet aimed at the player's own entity, and onMove
 * drops any recorded value that matches the player's observed vertical move to within 0.01. A
 * value still unmatched after one second is checked against the exemptions in canFlag. A second
 * such miss within two seconds of the previous one raises a flag. The sample list is shared by the
 * packet and move handlers and is emptied on respawn, while the config values are static and
 * shared by every instance.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Data;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.potion.PotionEffectType;

public class StringCache extends AbstractCheck {

    /**
     * Static, so a loadConfig call on any instance switches recording on or off for every player's
     * check at once.
     */
    private static boolean enabled;
    /**
     * Raw config integer: any value above zero enables recording, and the same number is passed to
     * flag as the violation amount.
     */
    private static int enabledSetting;
    /**
     * Pending vertical velocities not yet seen in the player's movement. A copy-on-write list lets
     * onMove remove entries while looping, because its iterator walks a snapshot. Adds from the
     * packet handler during that loop are also tolerated.
     */
    private List<VelocitySample> samples = new CopyOnWriteArrayList<>();
    /**
     * Time of the last counted miss. It starts at 0, so the very first miss can never fall within
     * the two-second window and only sets this field.
     */
    private long lastAlertTime;

    @Data
    private static class VelocitySample {
        private double vertical;
        private long time;

        /**
         * The time is the wall-clock millisecond at which the packet was seen. onMove ages samples
         * against it.
         */
        public VelocitySample(double vertical, long time) {
            this.vertical = vertical;
            this.time = time;
        }
    }

    public StringCache(PlayerData playerData) {
        super(playerData);
        setCheckType(CheckType.VELOCITY);
    }

    @Override
    public void loadConfig() {
        // The config key is decoded at runtime, and the value falls back to 1 when the key is
        // absent, so the check is on by default.
        StringCache.enabledSetting = getConfig().getInt(decryptString(26551, -17753), 1);
        StringCache.enabled = StringCache.enabledSetting > 0;
    }

    @Override
    public boolean onPacketEvent(PacketType packetType, PacketContainer packetContainer, PacketEvent packetEvent) {
        // Only server-to-client entity velocity packets matter. Every other packet type returns at
        // once.
        if(packetType != PacketType.Play.Server.ENTITY_VELOCITY) return false;
        int entityId = packetContainer.getIntegers().read(0);
        Player player = packetEvent.getPlayer();
        // Velocity packets for other entities near the player are also sent to that player's
        // connection, so the entity id must match the player's own.
        if(player == null || entityId != player.getEntityId()) return false;
        // the packet carries the velocity in 1/8000 blocks per tick
        double vertical = ((int) packetContainer.getIntegers().read(2)) / 8000D;
        // Pushes of 0.1 or less are ignored. The cap of 10 keeps the list bounded when the player
        // receives many velocity packets without moving.
        if(vertical > 0.1 && StringCache.enabled && samples.size() < 10) this.samples.add(new VelocitySample(vertical, System.currentTimeMillis()));
        return false;
    }

    @Override
    public void onRespawn(PlayerRespawnEvent event) {
        // Knockback sent before death can never show up as movement after respawning, so it is
        // discarded instead of aging into a flag.
        samples.clear();
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {
        if(samples.size() > 0) {
            // The vertical distance moved in this move event is compared directly with the stored
            // per-tick velocity.
            double motY = to.getY() - from.getY();
            for(VelocitySample sample: samples) {
                // A sample gets one second to be matched by a move before it counts as a miss.
                if(System.currentTimeMillis() - sample.time > 1000) {
                    // A miss only counts when no exemption applies. Either way the sample is
                    // removed below, so it is judged only once.
                    if(canFlag(from, event.getPlayer())) {
                        // Flags only when the previous counted miss was under 2000 ms ago. For
                        // example, misses at t=0 and t=1500 flag on the second, while misses at
                        // t=0 and t=3000 do not. The message carries the missed vertical velocity.
                        if(System.currentTimeMillis() - this.lastAlertTime < 2000) flag(decryptString(26549, 7971), decryptString(26548, 16529) + sample.vertical, StringCache.enabledSetting);
                        // Updated on every counted miss, flagged or not, so the two-second window
                        // always runs from the most recent miss.
                        this.lastAlertTime = System.currentTimeMillis();
                    }
                    samples.remove(sample);
                }
            }
            // Runs after the aging loop, so a sample that expired this tick has already been
            // judged. For example, a 0.42 sample with motY 0.415 differs by 0.005 and is removed
            // as taken.
            samples.removeIf(d -> Math.abs(motY - d.vertical) < 0.01); // remove all velocity matching the observed motion
        }
    }

    // Whether a velocity that was not taken may be flagged for the player
    private boolean canFlag(Location from, Player player) {
        // Each of these states can legitimately change or cancel vertical motion: death, jump
        // boost, a long fall, flight, vehicles, sleeping, unloaded chunks, liquid, climbables and
        // webs. Any one of them exempts the player.
        if(player.isDead() || player.hasPotionEffect(PotionEffectType.JUMP) || player.getFallDistance() > 3.0F || player.isFlying() || player.isInsideVehicle() || player.isSleeping() || !Directions.isChunkLoaded(from) || Directions.isNearLiquid(player) || Directions.isOnClimbable(player) || Directions.isInWeb(player)) return false;
        // If more than a second has passed since the last packet time recorded in the player data,
        // the player's moves may be late, so no flag is allowed.
        if(System.currentTimeMillis() - getPlayerData().lastPacketTime > 1000) return false;

        // Gliding and levitation only exist from 1.9, so they are queried only on those server
        // versions.
        if(ServerVersion.getMinorVersion() >= 9 && (player.isGliding() || player.hasPotionEffect(PotionEffectType.LEVITATION))) return false;
        // Swimming and riptide only exist from 1.13.
        if(ServerVersion.getMinorVersion() >= 13 && player.isSwimming()) return false;
        if(ServerVersion.getMinorVersion() >= 13 && player.isRiptiding()) return false;
        if(!isFreeOfCollisions(player.getLocation(), 1)) return false; // blocks around the player may stop the knockback
        // Default walk speed is 0.2. Anything outside 0.18 to 0.22, such as 0.23, exempts the
        // player.
        if(Math.abs(player.getWalkSpeed() - 0.2f) > 0.02f) return false;
        // A shortened damage-immunity window means hits, and therefore knockback, can arrive
        // faster than usual, so such players are skipped.
        if(player.getMaximumNoDamageTicks() < 10) return false;
        // Movement near the border can be blocked by it, which would look like untaken knockback.
        if(isNearWorldBorder(player.getWorld(), from)) return false;

        // Older servers skip the horizontal speed limit below and are flaggable once every
        // exemption above has passed.
        if(ServerVersion.getMinorVersion() < 9) return true;
        // Base horizontal speed allowed when flagging, raised by 0.0265 per Speed level. For
        // example, Speed II (amplifier 1) gives 0.135 + 0.0265 * 2 = 0.188.
        double speed = 0.135;
        if(player.hasPotionEffect(PotionEffectType.SPEED)) {
            speed += 0.0265 * (player.getPotionEffect(PotionEffectType.SPEED).getAmplifier() + 1);
        }

        // A player moving faster than the allowed speed is not flagged.
        return PlayerUtil.getSpeed(player) <= speed;
    }

    /**
     * Returns true when the location is within 5 blocks of a border edge on the x or z axis, on
     * either side of that edge.
     */
    private boolean isNearWorldBorder(World world, Location location) {
        WorldBorder border = world.getWorldBorder();
        Location center = border.getCenter();
        // Half the border size is the distance from the center to each edge.
        double newSize = border.getSize() / 2D;
        // For example, with center x 0 and size 1000 the edge is at 500, so x = 497 gives |497 -
        // 500| = 3, which is under 5, and the method returns true.
        return Math.abs(Math.abs(location.getX() - center.getX()) - newSize) < 5 || Math.abs(Math.abs(location.getZ() - center.getZ()) - newSize) < 5;
    }

    /**
     * Returns false as soon as any solid block's collision box overlaps a box around the location.
     * It returns true only when none do.
     */
    private boolean isFreeOfCollisions(Location location, double offset) {
        // The box is built from the location with the values offset + 0.5 and 2.1. With the offset
        // of 1 used by canFlag, that first value is 1.5.
        BoundingBox2 box = new BoundingBox2(location.toVector(), offset + 0.5, 2.1);
        World world = location.getWorld();

        // Scans every block from two below the box's truncated minimum to one past its maximum on
        // each axis, so that blocks just outside the box are also tested.
        for (int x = (int) box.getMinX() - 2; x <= box.getMaxX() + 1; x++) {
            for (int y = (int) box.getMinY() - 2; y <= box.getMaxY() + 1; y++) {
                for (int z = (int) box.getMinZ() - 2; z <= box.getMaxZ() + 1; z++) {

                    Block block = world.getBlockAt(x, y, z);
                    // Passable materials have no collision boxes that could stop movement, so they
                    // are skipped before the cost of building boxes.
                    if(MaterialTypes.isPassable(block.getType())) continue;

                    // A block may have several collision boxes, and the method returns false if
                    // any one of them touches the box.
                    for (BoundingBox2 cube : BlockBoxes.getBlockBoxes(block, BoxType.COLLISION)) {
                        if(cube.intersects(box)) return false;
                    }
                }
            }
        }
        return true;
    }
    /**
     * Turns an encrypted table entry into a string and caches it, so each index is decoded at most
     * once. The call-site key selects the entry, and the second key seeds the per-character keys.
     */
    private static String decryptString(int callSiteKey, int encKey) {
        // The index is the call-site key XOR a fixed constant, limited to 16 bits.
        int idx = (callSiteKey ^ 0x67b5) & 0xFFFF;
        if(decryptCache[idx] == null) {
            // When no encrypted entry exists at the index, the result is "$" followed by the
            // call-site key, and nothing is cached.
            if (encryptedStrings[idx] == null) return "$" + callSiteKey;
            char[] raw = encryptedStrings[idx].toCharArray();
            int seed = 0;

            // The low byte of the first character selects one seed from a fixed 256-entry table.
            // Byte 255 uses the default case.
            switch (raw[0] & 0xFF) {
                case 0: seed = 172; break;
                case 1: seed = 238; break;
                case 2: seed = 67; break;
                case 3: seed = 232; break;
                case 4: seed = 103; break;
                case 5: seed = 104; break;
                case 6: seed = 214; break;
                case 7: seed = 169; break;
                case 8: seed = 25; break;
                case 9: seed = 86; break;
                case 10: seed = 153; break;
                case 11: seed = 208; break;
                case 12: seed = 116; break;
                case 13: seed = 58; break;
                case 14: seed = 212; break;
                case 15: seed = 146; break;
                case 16: seed = 130; break;
                case 17: seed = 175; break;
                case 18: seed = 36; break;
                case 19: seed = 190; break;
                case 20: seed = 42; break;
                case 21: seed = 114; break;
                case 22: seed = 211; break;
                case 23: seed = 17; break;
                case 24: seed = 23; break;
                case 25: seed = 73; break;
                case 26: seed = 77; break;
                case 27: seed = 191; break;
                case 28: seed = 171; break;
                case 29: seed = 121; break;
                case 30: seed = 166; break;
                case 31: seed = 207; break;
                case 32: seed = 221; break;
                case 33: seed = 40; break;
                case 34: seed = 255; break;
                case 35: seed = 218; break;
                case 36: seed = 3; break;
                case 37: seed = 95; break;
                case 38: seed = 61; break;
                case 39: seed = 72; break;
                case 40: seed = 64; break;
                case 41: seed = 55; break;
                case 42: seed = 98; break;
                case 43: seed = 252; break;
                case 44: seed = 41; break;
                case 45: seed = 74; break;
                case 46: seed = 201; break;
                case 47: seed = 199; break;
                case 48: seed = 51; break;
                case 49: seed = 202; break;
                case 50: seed = 96; break;
                case 51: seed = 102; break;
                case 52: seed = 251; break;
                case 53: seed = 48; break;
                case 54: seed = 59; break;
                case 55: seed = 222; break;
                case 56: seed = 20; break;
                case 57: seed = 6; break;
                case 58: seed = 85; break;
                case 59: seed = 109; break;
                case 60: seed = 1; break;
                case 61: seed = 148; break;
                case 62: seed = 12; break;
                case 63: seed = 230; break;
                case 64: seed = 117; break;
                case 65: seed = 13; break;
                case 66: seed = 4; break;
                case 67: seed = 184; break;
                case 68: seed = 100; break;
                case 69: seed = 180; break;
                case 70: seed = 84; break;
                case 71: seed = 229; break;
                case 72: seed = 10; break;
                case 73: seed = 135; break;
                case 74: seed = 19; break;
                case 75: seed = 249; break;
                case 76: seed = 87; break;
                case 77: seed = 106; break;
                case 78: seed = 141; break;
                case 79: seed = 247; break;
                case 80: seed = 32; break;
                case 81: seed = 15; break;
                case 82: seed = 239; break;
                case 83: seed = 54; break;
                case 84: seed = 236; break;
                case 85: seed = 69; break;
                case 86: seed = 26; break;
                case 87: seed = 97; break;
                case 88: seed = 43; break;
                case 89: seed = 136; break;
                case 90: seed = 78; break;
                case 91: seed = 70; break;
                case 92: seed = 189; break;
                case 93: seed = 22; break;
                case 94: seed = 128; break;
                case 95: seed = 18; break;
                case 96: seed = 195; break;
                case 97: seed = 28; break;
                case 98: seed = 57; break;
                case 99: seed = 174; break;
                case 100: seed = 66; break;
                case 101: seed = 65; break;
                case 102: seed = 49; break;
                case 103: seed = 5; break;
                case 104: seed = 149; break;
                case 105: seed = 183; break;
                case 106: seed = 110; break;
                case 107: seed = 165; break;
                case 108: seed = 151; break;
                case 109: seed = 198; break;
                case 110: seed = 237; break;
                case 111: seed = 133; break;
                case 112: seed = 160; break;
                case 113: seed = 52; break;
                case 114: seed = 99; break;
                case 115: seed = 24; break;
                case 116: seed = 217; break;
                case 117: seed = 246; break;
                case 118: seed = 192; break;
                case 119: seed = 131; break;
                case 120: seed = 71; break;
                case 121: seed = 119; break;
                case 122: seed = 170; break;
                case 123: seed = 224; break;
                case 124: seed = 124; break;
                case 125: seed = 113; break;
                case 126: seed = 227; break;
                case 127: seed = 138; break;
                case 128: seed = 179; break;
                case 129: seed = 200; break;
                case 130: seed = 196; break;
                case 131: seed = 94; break;
                case 132: seed = 8; break;
                case 133: seed = 240; break;
                case 134: seed = 47; break;
                case 135: seed = 193; break;
                case 136: seed = 155; break;
                case 137: seed = 125; break;
                case 138: seed = 150; break;
                case 139: seed = 89; break;
                case 140: seed = 92; break;
                case 141: seed = 161; break;
                case 142: seed = 62; break;
                case 143: seed = 143; break;
                case 144: seed = 123; break;
                case 145: seed = 181; break;
                case 146: seed = 215; break;
                case 147: seed = 115; break;
                case 148: seed = 204; break;
                case 149: seed = 80; break;
                case 150: seed = 152; break;
                case 151: seed = 39; break;
                case 152: seed = 234; break;
                case 153: seed = 159; break;
                case 154: seed = 194; break;
                case 155: seed = 213; break;
                case 156: seed = 182; break;
                case 157: seed = 197; break;
                case 158: seed = 93; break;
                case 159: seed = 243; break;
                case 160: seed = 120; break;
                case 161: seed = 83; break;
                case 162: seed = 164; break;
                case 163: seed = 254; break;
                case 164: seed = 21; break;
                case 165: seed = 216; break;
                case 166: seed = 244; break;
                case 167: seed = 45; break;
                case 168: seed = 176; break;
                case 169: seed = 81; break;
                case 170: seed = 34; break;
                case 171: seed = 253; break;
                case 172: seed = 219; break;
                case 173: seed = 2; break;
                case 174: seed = 242; break;
                case 175: seed = 105; break;
                case 176: seed = 50; break;
                case 177: seed = 118; break;
                case 178: seed = 245; break;
                case 179: seed = 126; break;
                case 180: seed = 167; break;
                case 181: seed = 134; break;
                case 182: seed = 14; break;
                case 183: seed = 7; break;
                case 184: seed = 90; break;
                case 185: seed = 68; break;
                case 186: seed = 177; break;
                case 187: seed = 157; break;
                case 188: seed = 27; break;
                case 189: seed = 30; break;
                case 190: seed = 56; break;
                case 191: seed = 209; break;
                case 192: seed = 129; break;
                case 193: seed = 178; break;
                case 194: seed = 231; break;
                case 195: seed = 44; break;
                case 196: seed = 233; break;
                case 197: seed = 127; break;
                case 198: seed = 9; break;
                case 199: seed = 168; break;
                case 200: seed = 137; break;
                case 201: seed = 185; break;
                case 202: seed = 63; break;
                case 203: seed = 142; break;
                case 204: seed = 111; break;
                case 205: seed = 31; break;
                case 206: seed = 108; break;
                case 207: seed = 46; break;
                case 208: seed = 112; break;
                case 209: seed = 223; break;
                case 210: seed = 79; break;
                case 211: seed = 82; break;
                case 212: seed = 0; break;
                case 213: seed = 33; break;
                case 214: seed = 76; break;
                case 215: seed = 140; break;
                case 216: seed = 139; break;
                case 217: seed = 162; break;
                case 218: seed = 226; break;
                case 219: seed = 225; break;
                case 220: seed = 60; break;
                case 221: seed = 186; break;
                case 222: seed = 91; break;
                case 223: seed = 241; break;
                case 224: seed = 88; break;
                case 225: seed = 156; break;
                case 226: seed = 37; break;
                case 227: seed = 107; break;
                case 228: seed = 132; break;
                case 229: seed = 220; break;
                case 230: seed = 154; break;
                case 231: seed = 205; break;
                case 232: seed = 145; break;
                case 233: seed = 203; break;
                case 234: seed = 147; break;
                case 235: seed = 11; break;
                case 236: seed = 35; break;
                case 237: seed = 248; break;
                case 238: seed = 101; break;
                case 239: seed = 163; break;
                case 240: seed = 158; break;
                case 241: seed = 187; break;
                case 242: seed = 206; break;
                case 243: seed = 144; break;
                case 244: seed = 173; break;
                case 245: seed = 250; break;
                case 246: seed = 38; break;
                case 247: seed = 53; break;
                case 248: seed = 16; break;
                case 249: seed = 122; break;
                case 250: seed = 228; break;
                case 251: seed = 75; break;
                case 252: seed = 188; break;
                case 253: seed = 235; break;
                case 254: seed = 210; break;
                default: seed = 29; break;
            }

            // The seed is subtracted from the low byte of encKey, wrapping into 0 to 255. For
            // example, a low byte of 10 with seed 30 gives 10 - 30 + 256 = 236.
            int keyLow = (encKey & 0xFF) - seed;
            if(keyLow < 0) keyLow += 256;
            // Same for the high byte of encKey's lower 16 bits, which serves as the key for odd
            // positions.
            int keyHigh = ((encKey & 0xFFFF) >>> 8) - seed;
            if(keyHigh < 0) keyHigh += 256;

            // even and odd characters each use their own rolling key
            for(int i = 0; i < raw.length; i++) {
                if(i % 2 == 0) {
                    raw[i] ^= keyLow;
                    // After each character is decoded, its key is rotated right by 3 within 8 bits
                    // and XORed with that decoded character. For example, key 1 rotates to 32.
                    // Each output therefore depends on every earlier character at the same parity.
                    keyLow = ((keyLow >>> 3 | keyLow << 5) ^ raw[i]) & 0xFF;
                } else {
                    raw[i] ^= keyHigh;
                    keyHigh = ((keyHigh >>> 3 | keyHigh << 5) ^ raw[i]) & 0xFF;
                }
            }
            // Interning makes repeated look-ups share one String instance, and the cache entry
            // stops later calls from decoding again.
            decryptCache[idx] = new String(raw).intern();
        }
        return decryptCache[idx];
    }

    /**
     * Built once by the static initializer and never reassigned.
     */
    private static final String[] encryptedStrings;

    /**
     * Sized to match the table and filled lazily by decryptString.
     */
    private static final String[] decryptCache;
    private static String[] decodeArgs = null;

    static {
        // The table has room for three entries, and the index into it is advanced as each chunk is
        // decoded.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk has a fixed length of 7. Each later chunk's length is read from the
        // character just before it.
        int chunkLength = 7;
        // Starts at -1 so that the increment at the top of the loop lands on 0 for the first chunk
        // and skips the length character for later chunks.
        int offset = -1;
        setDecodeArgs(null);
        // the packed text holds length-prefixed chunks, each masked per position
        while (true) {
            offset++;
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask cycles through seven fixed values by position within the chunk, and
                // each is further XORed with 64 before it is applied.
                switch (pos % 7) {
                    case 0: mask = 43; break;
                    case 1: mask = 102; break;
                    case 2: mask = 13; break;
                    case 3: mask = 122; break;
                    case 4: mask = 59; break;
                    case 5: mask = 57; break;
                    default: mask = 113; break;
                }
                chars[pos] = (char) (chars[pos] ^ (64 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // The offset moves past the chunk. If text remains, the character at the new offset is
            // taken as the next chunk's length, and the loop goes on; otherwise decoding ends.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        encryptedStrings = decoded;
        decryptCache = new String[3];
    }

    /**
     * Static setter for a shared array, which the static initializer resets to null.
     */
    public static void setDecodeArgs(String[] args) {
        StringCache.decodeArgs = args;
    }

    public static String[] getDecodeArgs() {
        return StringCache.decodeArgs;
    }
}
