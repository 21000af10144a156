/*
 * Flags a player whose ground movement, during a short window after a damage event, deviates from
 * a friction-based prediction at an angle not close to a multiple of 45 degrees. onDamage opens a
 * 15-tick window, onTick counts it down, and onMove only compares movement while the window is
 * open. Each move stores the actual horizontal motion scaled by friction as the prediction for the
 * next move. A counter rises on each suspicious move and falls otherwise, and a flag (with an
 * optional setback) fires once it reaches 10. Config keys and flag texts are decoded at run time
 * from a table that the static initializer builds.
 */
package me.quanebex.matrix;

import me.quanebex.matrix.nms.NMSVisitor;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

/**
 * Each instance belongs to one PlayerData, so the window, prediction and counter are kept per
 * player.
 */
public class KillAuraCheck3 extends AbstractCheck {

    /**
     * Static, so every instance reads the values from the most recent loadConfig call.
     */
    private static boolean enabled;
    private static int violationAmount;
    private static boolean setback;
    /**
     * Horizontal motion expected on the next move; null means there is nothing to compare yet.
     */
    private Vector predictedMotion; // Predicted Motion
    /**
     * Ticks left in the window opened by the last damage event; onMove does nothing while this is
     * zero or less.
     */
    private int cooldownTicks = 0;
    /**
     * Suspicion counter, held between 0 and 10 by onMove.
     */
    private int violationCount2 = 0;


    public KillAuraCheck3(PlayerData data) {
        super(data);
        this.setCheckType(CheckType.KILLAURA);
    }

    @Override
    public void loadConfig() {
                // The second argument of each getter is the default used when the key is absent,
                // so the check is on, with setback, and uses violation amount 3 unless configured
                // otherwise.
                enabled = this.getConfig().getBoolean(decryptString(-7667, -2498), true);
                violationAmount = this.getConfig().getInt(decryptString(-7671, 19799), 3);
                setback = this.getConfig().getBoolean(decryptString(-7665, -11392), true);
            }

    @Override
    public void onDamage(EntityDamageByEntityEvent event) {
        // A disabled check never opens a window, so onMove stays idle as well.
        if (!enabled)
            return;
        // Only a fresh window drops the old prediction; a hit inside a running window keeps it so
        // the comparison carries on.
        if (cooldownTicks == 0)
            predictedMotion = null;
        // Each hit restarts the full 15 ticks rather than adding to what is left.
        cooldownTicks = 15;
    }

    @Override
    public void onTick() {
        // Stops the countdown at zero, so ticks with no window open change nothing.
        if (cooldownTicks <= 0)
            return;
        cooldownTicks--;
        // When the window closes, the prediction is dropped so that the next window starts by
        // recording one move before it compares anything.
        if (cooldownTicks == 0)
            predictedMotion = null;
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {
        // Movement is only examined inside the window opened by onDamage.
        if (cooldownTicks <= 0)
            return;

        Player player = event.getPlayer();
        if (player.isFlying())
            return;
        // Gliding is only queried on server minor versions 9 and above, because the && skips the
        // call on older servers.
        if ((ServerVersion2.getMinorVersion() >= 9) && (player.isGliding())) return;

        World world = from.getWorld();
        NMSVisitor visitor = Matrix.getInstance().getNmsManager().getVisitor();
        // Takes the block one below the floored position the player moved from, which is what
        // supplies the friction factor.
        Block under = world.getBlockAt(LocationUtil2.floor(from.getX()), LocationUtil2.floor(from.getY()) - 1, LocationUtil2.floor(from.getZ()));
        float slipperiness = visitor.getFrictionFactor(under);
        to.getYaw();
        // In the air only the 0.91 drag applies; on the ground it is multiplied by the block
        // factor, e.g. a factor of 0.6 gives 0.6 * 0.91 = 0.546.
        float friction = 0.91F;
        if (PlayerUtil.isOnGround(player))
            friction = slipperiness * 0.91F;

        // Only horizontal motion is compared; vertical movement is handled by the conditions
        // below.
        double actMotX = to.getX() - from.getX();
        double actMotZ = to.getZ() - from.getZ();

        // The first move of a window has no prediction, so it only stores one at the end.
        if (predictedMotion != null) {
            double diffX = actMotX - predictedMotion.getX();
            double diffZ = actMotZ - predictedMotion.getZ();
            Vector diffVec = new Vector(diffX, 0, diffZ);

            // The move must stay on the ground at the same height and differ from the prediction
            // by some amount; a move that matches exactly gives a zero-length difference and is
            // skipped.
            if (PlayerUtil.isOnGround(player)
                    && to.getY() == from.getY()
                    && diffVec.length() > 0) {

                // A positive dot product means the surplus motion points roughly the same way as
                // the previous motion, i.e. the player sped up instead of slowing down.
                boolean sprintJumping = diffVec.dot(predictedMotion) > 0;

                // Also requires a whole-number height, such as standing on a full block top.
                if (sprintJumping && to.getY() % 1 == 0) {
                    // The angle between the surplus motion and the horizontal look direction, in
                    // degrees, from 0 to 180.
                    double diffAngle = Math.toDegrees(diffVec.angle(to.getDirection().setY(0)));
                    // The move is suspicious when the angle is more than 5 degrees from any
                    // multiple of 45: 30 gives 30 % 45 = 30 and |30 - 45| = 15, so it counts; 47
                    // gives a remainder of 2 and 88 gives 43 with |43 - 45| = 2, so neither
                    // counts. The location must also pass Directions.isValid, have no other entity
                    // within the search box, and have clear space around it.
                    if (diffAngle % 45 > 5 && (Math.abs(diffAngle % 45 - 45) > 5)
                            && Directions.isValid(from)
                            && !hasNearbyEntity(player, from)
                            && collidesWithBlocks(from, 0.1)) {
                        // Nine suspicious moves only build up the counter; the tenth and every
                        // later one raises a flag.
                        if (++violationCount2 >= 10) {
                            flag(decryptString(-7666, -14935), decryptString(-7668, -23157), violationAmount);
                            // Pinning the counter at 10 means one more suspicious move flags
                            // again, while each non-suspicious move takes it back below the
                            // threshold.
                            violationCount2 = 10;
                            // Setback replaces the destination with the starting location, so the
                            // move is undone, and only where LocationUtil.canSetBack allows it.
                            if (setback && LocationUtil.canSetBack(from)) {
                                event.setTo(from);
                            }
                        }
                    } else {
                        // The counter falls by 2 and never below 0; this only happens when the
                        // sprint and whole-height conditions held but the angle or surroundings
                        // tests did not, and other moves leave it unchanged.
                        violationCount2 = Math.max(0, violationCount2 - 2);
                    }
                }
            }
        }

        // Runs on every move inside the window, including ones that returned no verdict, so the
        // next comparison always uses the most recent motion scaled by friction.
        predictedMotion = new Vector(actMotX * friction, 0, actMotZ * friction);
    }

    private boolean hasNearbyEntity(Player player, Location location) {
        // The box extends 1.25 blocks horizontally and 2 blocks vertically around the location,
        // and any entity in it other than the player counts, whatever its type.
        return location.getWorld().getNearbyEntities(location, 1.25, 2D, 1.25).stream()
                .anyMatch((entity) -> entity.getEntityId() != player.getEntityId());
    }

    // Returns false as soon as any solid block part intersects the widened player box
    private boolean collidesWithBlocks(Location location, double distance) {
        // A box around the location, widened by the given distance plus 0.4, with a height of
        // 1.81.
        BoundingBox boundingBox = new BoundingBox(location.toVector(), distance + 0.4f, 1.81f);
        World world = location.getWorld();
        // The scan runs from two blocks below each minimum to one block above each maximum, so
        // nearby block shapes taller or wider than one cell are still tested.
        for (int x = (int) boundingBox.getMinX() - 2; (double) x <= boundingBox.getMaxX() + 1; x++) {
            for (int y = (int) boundingBox.getMinY() - 2; (double) y <= boundingBox.getMaxY() + 1; y++) {
                for (int z = (int) boundingBox.getMinZ() - 2; (double) z <= boundingBox.getMaxZ() + 1; z++) {
                    Block block = world.getBlockAt(x, y, z);
                    // Passable block types are skipped without looking at their shapes.
                    if (BlockUtil.isPassable(block.getType()))
                        continue;
                    // A block may have several collision boxes, and each one is tested against the
                    // player box.
                    BoundingBox[] blockBb = BlockShapes.getBoxes(block, BoxType.COLLISION);
                    for (BoundingBox blockBbPart : blockBb) {
                        if (blockBbPart.intersects(boundingBox)) {
                            return false;
                        }
                    }
                }
            }
        }
        // Reaching this point means no collision box touched the player box, and that result is
        // what onMove requires.
        return true;
    }
    /**
     * Filled once by the static initializer, with one encoded entry per slot.
     */
    private static final String[] encryptedStrings;
    /**
     * Holds decoded results by the same index, so each entry is decoded at most once.
     */
    private static final String[] decryptedCache;

    // Decodes the string selected by key1 with the rolling key derived from key2, caching the result
    private static String decryptString(int key1, int key2) {
        // Only the low 16 bits of key1 after the XOR choose the slot, and the result must fall
        // within the five array slots.
        int index = (key1 ^ 0xFFFFE20D) & 0xFFFF;
        if (decryptedCache[index] == null) {
            char[] chars = encryptedStrings[index].toCharArray();
            // The low byte of the entry's first character selects a value from the table below;
            // 255 is the only byte value that reaches the default.
            int charKey = chars[0] & 0xFF;
            int dynamicKey = 136;
            switch(charKey) {
                case 0: dynamicKey = 245; break;
                case 1: dynamicKey = 242; break;
                case 2: dynamicKey = 229; break;
                case 3: dynamicKey = 9; break;
                case 4: dynamicKey = 67; break;
                case 5: dynamicKey = 162; break;
                case 6: dynamicKey = 15; break;
                case 7: dynamicKey = 8; break;
                case 8: dynamicKey = 93; break;
                case 9: dynamicKey = 113; break;
                case 10: dynamicKey = 205; break;
                case 11: dynamicKey = 12; break;
                case 12: dynamicKey = 36; break;
                case 13: dynamicKey = 57; break;
                case 14: dynamicKey = 0; break;
                case 15: dynamicKey = 194; break;
                case 16: dynamicKey = 80; break;
                case 17: dynamicKey = 100; break;
                case 18: dynamicKey = 95; break;
                case 19: dynamicKey = 2; break;
                case 20: dynamicKey = 122; break;
                case 21: dynamicKey = 130; break;
                case 22: dynamicKey = 172; break;
                case 23: dynamicKey = 50; break;
                case 24: dynamicKey = 166; break;
                case 25: dynamicKey = 83; break;
                case 26: dynamicKey = 149; break;
                case 27: dynamicKey = 235; break;
                case 28: dynamicKey = 63; break;
                case 29: dynamicKey = 182; break;
                case 30: dynamicKey = 120; break;
                case 31: dynamicKey = 19; break;
                case 32: dynamicKey = 192; break;
                case 33: dynamicKey = 27; break;
                case 34: dynamicKey = 164; break;
                case 35: dynamicKey = 179; break;
                case 36: dynamicKey = 94; break;
                case 37: dynamicKey = 227; break;
                case 38: dynamicKey = 202; break;
                case 39: dynamicKey = 72; break;
                case 40: dynamicKey = 169; break;
                case 41: dynamicKey = 150; break;
                case 42: dynamicKey = 53; break;
                case 43: dynamicKey = 89; break;
                case 44: dynamicKey = 131; break;
                case 45: dynamicKey = 228; break;
                case 46: dynamicKey = 73; break;
                case 47: dynamicKey = 101; break;
                case 48: dynamicKey = 198; break;
                case 49: dynamicKey = 108; break;
                case 50: dynamicKey = 223; break;
                case 51: dynamicKey = 168; break;
                case 52: dynamicKey = 1; break;
                case 53: dynamicKey = 238; break;
                case 54: dynamicKey = 49; break;
                case 55: dynamicKey = 247; break;
                case 56: dynamicKey = 250; break;
                case 57: dynamicKey = 189; break;
                case 58: dynamicKey = 206; break;
                case 59: dynamicKey = 154; break;
                case 60: dynamicKey = 87; break;
                case 61: dynamicKey = 6; break;
                case 62: dynamicKey = 10; break;
                case 63: dynamicKey = 236; break;
                case 64: dynamicKey = 174; break;
                case 65: dynamicKey = 204; break;
                case 66: dynamicKey = 240; break;
                case 67: dynamicKey = 17; break;
                case 68: dynamicKey = 157; break;
                case 69: dynamicKey = 29; break;
                case 70: dynamicKey = 134; break;
                case 71: dynamicKey = 173; break;
                case 72: dynamicKey = 188; break;
                case 73: dynamicKey = 132; break;
                case 74: dynamicKey = 221; break;
                case 75: dynamicKey = 163; break;
                case 76: dynamicKey = 77; break;
                case 77: dynamicKey = 171; break;
                case 78: dynamicKey = 42; break;
                case 79: dynamicKey = 31; break;
                case 80: dynamicKey = 161; break;
                case 81: dynamicKey = 22; break;
                case 82: dynamicKey = 5; break;
                case 83: dynamicKey = 128; break;
                case 84: dynamicKey = 208; break;
                case 85: dynamicKey = 138; break;
                case 86: dynamicKey = 158; break;
                case 87: dynamicKey = 25; break;
                case 88: dynamicKey = 142; break;
                case 89: dynamicKey = 241; break;
                case 90: dynamicKey = 195; break;
                case 91: dynamicKey = 114; break;
                case 92: dynamicKey = 26; break;
                case 93: dynamicKey = 210; break;
                case 94: dynamicKey = 165; break;
                case 95: dynamicKey = 74; break;
                case 96: dynamicKey = 231; break;
                case 97: dynamicKey = 60; break;
                case 98: dynamicKey = 170; break;
                case 99: dynamicKey = 196; break;
                case 100: dynamicKey = 237; break;
                case 101: dynamicKey = 199; break;
                case 102: dynamicKey = 230; break;
                case 103: dynamicKey = 35; break;
                case 104: dynamicKey = 44; break;
                case 105: dynamicKey = 124; break;
                case 106: dynamicKey = 255; break;
                case 107: dynamicKey = 102; break;
                case 108: dynamicKey = 111; break;
                case 109: dynamicKey = 55; break;
                case 110: dynamicKey = 46; break;
                case 111: dynamicKey = 4; break;
                case 112: dynamicKey = 99; break;
                case 113: dynamicKey = 129; break;
                case 114: dynamicKey = 40; break;
                case 115: dynamicKey = 48; break;
                case 116: dynamicKey = 232; break;
                case 117: dynamicKey = 146; break;
                case 118: dynamicKey = 233; break;
                case 119: dynamicKey = 151; break;
                case 120: dynamicKey = 109; break;
                case 121: dynamicKey = 68; break;
                case 122: dynamicKey = 85; break;
                case 123: dynamicKey = 16; break;
                case 124: dynamicKey = 140; break;
                case 125: dynamicKey = 167; break;
                case 126: dynamicKey = 69; break;
                case 127: dynamicKey = 103; break;
                case 128: dynamicKey = 222; break;
                case 129: dynamicKey = 213; break;
                case 130: dynamicKey = 141; break;
                case 131: dynamicKey = 246; break;
                case 132: dynamicKey = 234; break;
                case 133: dynamicKey = 248; break;
                case 134: dynamicKey = 187; break;
                case 135: dynamicKey = 225; break;
                case 136: dynamicKey = 82; break;
                case 137: dynamicKey = 37; break;
                case 138: dynamicKey = 51; break;
                case 139: dynamicKey = 64; break;
                case 140: dynamicKey = 58; break;
                case 141: dynamicKey = 147; break;
                case 142: dynamicKey = 23; break;
                case 143: dynamicKey = 145; break;
                case 144: dynamicKey = 219; break;
                case 145: dynamicKey = 175; break;
                case 146: dynamicKey = 186; break;
                case 147: dynamicKey = 88; break;
                case 148: dynamicKey = 7; break;
                case 149: dynamicKey = 253; break;
                case 150: dynamicKey = 181; break;
                case 151: dynamicKey = 92; break;
                case 152: dynamicKey = 118; break;
                case 153: dynamicKey = 177; break;
                case 154: dynamicKey = 41; break;
                case 155: dynamicKey = 21; break;
                case 156: dynamicKey = 239; break;
                case 157: dynamicKey = 56; break;
                case 158: dynamicKey = 59; break;
                case 159: dynamicKey = 3; break;
                case 160: dynamicKey = 224; break;
                case 161: dynamicKey = 254; break;
                case 162: dynamicKey = 47; break;
                case 163: dynamicKey = 110; break;
                case 164: dynamicKey = 112; break;
                case 165: dynamicKey = 200; break;
                case 166: dynamicKey = 97; break;
                case 167: dynamicKey = 18; break;
                case 168: dynamicKey = 98; break;
                case 169: dynamicKey = 20; break;
                case 170: dynamicKey = 148; break;
                case 171: dynamicKey = 62; break;
                case 172: dynamicKey = 180; break;
                case 173: dynamicKey = 185; break;
                case 174: dynamicKey = 211; break;
                case 175: dynamicKey = 30; break;
                case 176: dynamicKey = 33; break;
                case 177: dynamicKey = 14; break;
                case 178: dynamicKey = 38; break;
                case 179: dynamicKey = 75; break;
                case 180: dynamicKey = 13; break;
                case 181: dynamicKey = 155; break;
                case 182: dynamicKey = 28; break;
                case 183: dynamicKey = 91; break;
                case 184: dynamicKey = 220; break;
                case 185: dynamicKey = 176; break;
                case 186: dynamicKey = 66; break;
                case 187: dynamicKey = 143; break;
                case 188: dynamicKey = 79; break;
                case 189: dynamicKey = 45; break;
                case 190: dynamicKey = 252; break;
                case 191: dynamicKey = 107; break;
                case 192: dynamicKey = 125; break;
                case 193: dynamicKey = 65; break;
                case 194: dynamicKey = 121; break;
                case 195: dynamicKey = 86; break;
                case 196: dynamicKey = 159; break;
                case 197: dynamicKey = 139; break;
                case 198: dynamicKey = 156; break;
                case 199: dynamicKey = 96; break;
                case 200: dynamicKey = 197; break;
                case 201: dynamicKey = 133; break;
                case 202: dynamicKey = 160; break;
                case 203: dynamicKey = 249; break;
                case 204: dynamicKey = 70; break;
                case 205: dynamicKey = 193; break;
                case 206: dynamicKey = 106; break;
                case 207: dynamicKey = 11; break;
                case 208: dynamicKey = 34; break;
                case 209: dynamicKey = 119; break;
                case 210: dynamicKey = 117; break;
                case 211: dynamicKey = 251; break;
                case 212: dynamicKey = 212; break;
                case 213: dynamicKey = 116; break;
                case 214: dynamicKey = 216; break;
                case 215: dynamicKey = 214; break;
                case 216: dynamicKey = 115; break;
                case 217: dynamicKey = 90; break;
                case 218: dynamicKey = 217; break;
                case 219: dynamicKey = 244; break;
                case 220: dynamicKey = 178; break;
                case 221: dynamicKey = 218; break;
                case 222: dynamicKey = 144; break;
                case 223: dynamicKey = 81; break;
                case 224: dynamicKey = 152; break;
                case 225: dynamicKey = 78; break;
                case 226: dynamicKey = 61; break;
                case 227: dynamicKey = 104; break;
                case 228: dynamicKey = 105; break;
                case 229: dynamicKey = 123; break;
                case 230: dynamicKey = 32; break;
                case 231: dynamicKey = 71; break;
                case 232: dynamicKey = 54; break;
                case 233: dynamicKey = 43; break;
                case 234: dynamicKey = 190; break;
                case 235: dynamicKey = 126; break;
                case 236: dynamicKey = 39; break;
                case 237: dynamicKey = 215; break;
                case 238: dynamicKey = 183; break;
                case 239: dynamicKey = 153; break;
                case 240: dynamicKey = 201; break;
                case 241: dynamicKey = 207; break;
                case 242: dynamicKey = 191; break;
                case 243: dynamicKey = 135; break;
                case 244: dynamicKey = 84; break;
                case 245: dynamicKey = 184; break;
                case 246: dynamicKey = 127; break;
                case 247: dynamicKey = 76; break;
                case 248: dynamicKey = 203; break;
                case 249: dynamicKey = 24; break;
                case 250: dynamicKey = 52; break;
                case 251: dynamicKey = 226; break;
                case 252: dynamicKey = 243; break;
                case 253: dynamicKey = 137; break;
                case 254: dynamicKey = 209; break;
                default: dynamicKey = 136; break;
            }
            // The even-position seed is the low byte of key2 minus the table value, wrapped back
            // into 0 to 255.
            int key1Low = (key2 & 0xFF) - dynamicKey;
            if (key1Low < 0) key1Low += 256;
            // The odd-position seed is built the same way from the second byte of key2.
            int key1High = ((key2 & 0xFFFF) >>> 8) - dynamicKey;
            if (key1High < 0) key1High += 256;
            
            // Characters alternate between the two seeds, so even and odd positions decode
            // independently of each other.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] ^= key1Low;
                    // After each use the seed is rotated left by 5 within 8 bits and mixed with
                    // the decoded character, so every output depends on all the characters before
                    // it at the same parity; for example a seed of 1 becomes 32 before that XOR.
                    key1Low = ((key1Low << 5 | key1Low >>> 3) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] ^= key1High;
                    key1High = ((key1High << 5 | key1High >>> 3) ^ chars[i]) & 0xFF;
                }
            }
            // The decoded value is interned and stored, so later calls with the same key1 return
            // it without decoding again, whatever key2 they pass.
            decryptedCache[index] = new String(chars).intern();
        }
        return decryptedCache[index];
    }
    static {
        // Five slots, matching the size of the decode cache below.
        String[] data = new String[5];
        int dataIndex = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first chunk; the lengths of later chunks are read from the packed text
        // itself.
        char chunkLength = (char)21;
        int position = -1;
        // Mixed into every character of the current pass together with the repeating seven-value
        // key.
        int baseKey = 98;
        // -1 marks the first pass and 0 the second; the loop ends after the second pass runs out
        // of chunks.
        int pass = -1;
        // Each chunk is prefixed by its length; two packed strings are decoded in turn
        while (true) {
            // The pre-increment skips one character before the chunk, which is where each
            // following length character sits.
            char[] chunkChars = packed.substring(++position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int tableKey;
                // The key repeats every seven characters, so for example character 7 uses the same
                // key as character 0.
                switch (charIndex % 7) {
                    case 0: tableKey = 93; break;
                    case 1: tableKey = 78; break;
                    case 2: tableKey = 120; break;
                    case 3: tableKey = 89; break;
                    case 4: tableKey = 111; break;
                    case 5: tableKey = 64; break;
                    default: tableKey = 27; break;
                }
                // For example, character 0 of a first-pass chunk is XORed with 98 ^ 93 = 63.
                chunkChars[charIndex] = (char) (chunkChars[charIndex] ^ (baseKey ^ tableKey));
                charIndex++;
            } while (charIndex < chunkChars.length);
            String decoded = new String(chunkChars).intern();
            data[dataIndex++] = decoded;
            // While text remains, the character just after the chunk gives the length of the next
            // one.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // After the second pass has used up its text the table is complete and the loop stops.
            if (pass == 0) {
                break;
            }
            // The second pass starts over with its own text, a first chunk length of 9 and base
            // key 100.
            packed = "";
            packedLength = packed.length();
            chunkLength = (char)9;
            position = -1;
            baseKey = 100;
            pass = 0;
        }
        // The static fields are assigned only after both passes have finished, so decryptString
        // never sees a half-built table.
        encryptedStrings = data;
        decryptedCache = new String[5];
    }
}
