/*
 * Checks each player move for two standing positions the block shapes should not allow: resting at
 * an exact whole-block height above a cactus with no neighbouring block whose top matches that
 * height, and standing on a sweet berry bush with nothing else below it. onMove runs both tests in
 * turn, only for survival and adventure players, and both share the from and to locations and a
 * single on-ground result. The cactus test reports and damages the player when they are also
 * moving downward, while the bush test reports and sets the move's destination back to its start.
 * The report texts come from decodeString, which turns a seed and a mask into a string and caches
 * it in decodedStrings. The static initializer fills encodedStrings7 and allocates that cache when
 * the class loads, so both arrays exist before the first call.
 */
package me.quanebex.matrix;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;

@SuppressWarnings("unused")
public class CactusBerryCheck extends AbstractCheck {
    /**
     * Takes the per-player data that the base class keeps and marks this instance as a MOVE check
     * before any event reaches it.
     */
    public CactusBerryCheck(PlayerData playerData) {
        super(playerData);
        // The type is set once here and never changed later in this class.
        setCheckType(CheckType.MOVE);
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {
        // The on-ground result is taken once and reused by both tests, so they agree on the
        // player's state for this move even if later calls would change it.
        final boolean isOnGround = PlayerUtil.isOnGround(event.getPlayer());
        Player player = event.getPlayer();
        // Starts as true so that the cactus report can only fire after the branch below has reset
        // it and the neighbour scan has found nothing; moves that never reach that branch leave it
        // true and are ignored.
        boolean inBush = true;

        // Players in creative or spectator mode skip both tests entirely, so neither a report nor
        // damage nor a reset can happen to them.
        if(player.getGameMode() == GameMode.SURVIVAL || player.getGameMode() == GameMode.ADVENTURE) {
            // on ground at a whole-block height above a cactus
            if(isOnGround
                && from.getY() % 1 == 0
                && to.getY() % 1 == 0
                && to.getY() == from.getY()
                && (from.getBlock().getRelative(BlockFace.DOWN)
                    .getType() == Material.CACTUS || to.getBlock().getRelative(BlockFace.DOWN)
                .getType() == Material.CACTUS)) {
                // From here the position counts as unexplained until a neighbour proves otherwise;
                // the scan below can only turn it back to true.
                inBush = false;

                // The block under the destination is used even when only the block under the
                // starting point was the cactus, so the neighbours are always searched around
                // where the player ends up.
                Block underBlock = to.getBlock().getRelative(BlockFace.DOWN);

                // a neighbouring block whose top matches the player's height explains the position
                for(BlockFace face : PlayerEnvironment.HORIZONTAL_FACES) {
                    // Exact double equality is used, so a neighbour only explains the position if
                    // its collision top is exactly the player's Y. For example, with to.getY() at
                    // 65.0 and a full-height neighbour whose box reaches 65.0 the scan stops and
                    // nothing is reported, while a neighbour reaching 64.5 does not match and the
                    // scan goes on.
                    if(BlockBoxes.getMaxY(BlockBoxes.getBlockBoxes(underBlock.getRelative(face), BoxType.COLLISION)) == to.getY()) {
                        // One matching neighbour is enough; the break skips the remaining faces
                        // because the result cannot change back.
                        inBush = true;
                        break;
                    }
                }

                // Both conditions are required: an unexplained position alone is not reported
                // unless the player's vertical velocity is also negative, so a player standing at
                // that height with zero or upward velocity is left alone.
                if(!inBush
                    && player.getVelocity().getY() < 0) {
                    // Both texts are looked up by seed; 30594 maps to slot 1 and 30592 to slot 3,
                    // since each seed is XORed with 0x7783 in decodeString. The third argument is
                    // passed as 10 here, against 5 in the bush report.
                    flag(decodeString(30594, -22915), decodeString(30592, -10119), 10);
                    // Applies two points of damage through the Bukkit API after the report, so
                    // each move that meets all the conditions above damages the player again.
                    player.damage(2);
                }
            }

            // on ground on top of a sweet berry bush without any other supporting block
            if (ServerVersion.getMinorVersion() >= 14 && isOnGround && to.getY() >= from.getY()) {
                // Only the block directly under the starting location is compared, not the one
                // under the destination.
                if (from.getBlock().getRelative(BlockFace.DOWN).getType() == Material.SWEET_BERRY_BUSH) {
                    // Becomes true as soon as any block under the player is something other than
                    // air or a berry bush, meaning something else could be holding the player up.
                    boolean isInsert = false;

                    // If getBlocksUnder returns no blocks at all, the flag stays false and the
                    // player is reported, so an empty result counts as unsupported.
                    for (Block block : BlockUtil.getBlocksUnder(from)) {
                        // Both air and the bush itself are ignored, so a player over a column made
                        // only of those two types is treated as standing on the bush alone.
                        if (block.getType() != Material.AIR && block.getType() != Material.SWEET_BERRY_BUSH) {
                            isInsert = true;
                            break;
                        }
                    }

                    // A single supporting block anywhere in the list is enough to skip the report
                    // and the reset.
                    if (!isInsert) {
                        // The seeds map to slot 2 and slot 0; the formatted starting location is
                        // appended to the second text, so the report records where the move began.
                        flag(decodeString(30593, -1483), decodeString(30595, -10802) + VectorFormat.formatLocation(from), 5);
                        // The destination is set to a copy of the start, so the player stays where
                        // the move began; cloning keeps the event's destination from being the
                        // same Location object as its start, so a later change to one does not
                        // move the other.
                        event.setTo(event.getFrom().clone());
                    }
                }
            }
        }
    }

    /**
     * Holds the stored form of each text, filled by the static initializer and indexed by the slot
     * that decodeString derives from its seed. A null entry means there is nothing to decode for
     * that slot.
     */
    private static final String[] encodedStrings7;
    /**
     * Caches each decoded text in the same slot as its stored form, so each slot is decoded at
     * most once and later calls just read the cache.
     */
    private static final String[] decodedStrings;

    /**
     * Turns a seed into a slot index, decodes that slot's stored text with two running byte keys
     * derived from the mask and a table value, then caches and returns it. A slot with no stored
     * text yields a dollar sign followed by the seed instead.
     */
    private static String decodeString(final int seed, final int mask) {
        // XOR with 0x7783 turns the four seeds used in onMove into slots 0 to 3; for example 30594
        // is 0x7782, and 0x7782 XOR 0x7783 is 1. Both arrays hold four entries, so only seeds in
        // that range land inside them.
        final int slotIndex = (seed ^ 0x7783) & 0xFFFF;

        // A cached value is returned without decoding again, so the work below only runs on the
        // first call for each slot.
        if (CactusBerryCheck.decodedStrings[slotIndex] == null) {
            // When nothing is stored for the slot, no cache entry is written, so the next call for
            // that seed checks again and returns the same placeholder.
            if (CactusBerryCheck.encodedStrings7[slotIndex] == null) return "$" + seed;
            // Decodes into a fresh char array, so the stored form in encodedStrings7 is never
            // changed.
            final char[] chars = CactusBerryCheck.encodedStrings7[slotIndex].toCharArray();

            // The first stored character picks a byte from the table below; only its low eight
            // bits are used, so any character selects exactly one of the 256 cases and lowByte
            // always ends between 0 and 255.
            int lowByte = 0;
            switch (chars[0] & 255) {
                case 0: {
                    lowByte = 212;
                    break;
                }
                case 1: {
                    lowByte = 173;
                    break;
                }
                case 2: {
                    lowByte = 207;
                    break;
                }
                case 3: {
                    lowByte = 133;
                    break;
                }
                case 4: {
                    lowByte = 168;
                    break;
                }
                case 5: {
                    lowByte = 232;
                    break;
                }
                case 6: {
                    lowByte = 85;
                    break;
                }
                case 7: {
                    lowByte = 145;
                    break;
                }
                case 8: {
                    lowByte = 196;
                    break;
                }
                case 9: {
                    lowByte = 40;
                    break;
                }
                case 10: {
                    lowByte = 208;
                    break;
                }
                case 11: {
                    lowByte = 2;
                    break;
                }
                case 12: {
                    lowByte = 50;
                    break;
                }
                case 13: {
                    lowByte = 17;
                    break;
                }
                case 14: {
                    lowByte = 39;
                    break;
                }
                case 15: {
                    lowByte = 248;
                    break;
                }
                case 16: {
                    lowByte = 132;
                    break;
                }
                case 17: {
                    lowByte = 197;
                    break;
                }
                case 18: {
                    lowByte = 66;
                    break;
                }
                case 19: {
                    lowByte = 199;
                    break;
                }
                case 20: {
                    lowByte = 96;
                    break;
                }
                case 21: {
                    lowByte = 253;
                    break;
                }
                case 22: {
                    lowByte = 176;
                    break;
                }
                case 23: {
                    lowByte = 233;
                    break;
                }
                case 24: {
                    lowByte = 211;
                    break;
                }
                case 25: {
                    lowByte = 116;
                    break;
                }
                case 26: {
                    lowByte = 58;
                    break;
                }
                case 27: {
                    lowByte = 228;
                    break;
                }
                case 28: {
                    lowByte = 252;
                    break;
                }
                case 29: {
                    lowByte = 160;
                    break;
                }
                case 30: {
                    lowByte = 144;
                    break;
                }
                case 31: {
                    lowByte = 240;
                    break;
                }
                case 32: {
                    lowByte = 105;
                    break;
                }
                case 33: {
                    lowByte = 84;
                    break;
                }
                case 34: {
                    lowByte = 154;
                    break;
                }
                case 35: {
                    lowByte = 251;
                    break;
                }
                case 36: {
                    lowByte = 68;
                    break;
                }
                case 37: {
                    lowByte = 184;
                    break;
                }
                case 38: {
                    lowByte = 167;
                    break;
                }
                case 39: {
                    lowByte = 60;
                    break;
                }
                case 40: {
                    lowByte = 104;
                    break;
                }
                case 41: {
                    lowByte = 203;
                    break;
                }
                case 42: {
                    lowByte = 164;
                    break;
                }
                case 43: {
                    lowByte = 34;
                    break;
                }
                case 44: {
                    lowByte = 42;
                    break;
                }
                case 45: {
                    lowByte = 213;
                    break;
                }
                case 46: {
                    lowByte = 206;
                    break;
                }
                case 47: {
                    lowByte = 64;
                    break;
                }
                case 48: {
                    lowByte = 83;
                    break;
                }
                case 49: {
                    lowByte = 59;
                    break;
                }
                case 50: {
                    lowByte = 53;
                    break;
                }
                case 51: {
                    lowByte = 162;
                    break;
                }
                case 52: {
                    lowByte = 112;
                    break;
                }
                case 53: {
                    lowByte = 214;
                    break;
                }
                case 54: {
                    lowByte = 75;
                    break;
                }
                case 55: {
                    lowByte = 72;
                    break;
                }
                case 56: {
                    lowByte = 247;
                    break;
                }
                case 57: {
                    lowByte = 114;
                    break;
                }
                case 58: {
                    lowByte = 198;
                    break;
                }
                case 59: {
                    lowByte = 78;
                    break;
                }
                case 60: {
                    lowByte = 3;
                    break;
                }
                case 61: {
                    lowByte = 249;
                    break;
                }
                case 62: {
                    lowByte = 140;
                    break;
                }
                case 63: {
                    lowByte = 5;
                    break;
                }
                case 64: {
                    lowByte = 175;
                    break;
                }
                case 65: {
                    lowByte = 122;
                    break;
                }
                case 66: {
                    lowByte = 152;
                    break;
                }
                case 67: {
                    lowByte = 19;
                    break;
                }
                case 68: {
                    lowByte = 255;
                    break;
                }
                case 69: {
                    lowByte = 33;
                    break;
                }
                case 70: {
                    lowByte = 115;
                    break;
                }
                case 71: {
                    lowByte = 159;
                    break;
                }
                case 72: {
                    lowByte = 223;
                    break;
                }
                case 73: {
                    lowByte = 94;
                    break;
                }
                case 74: {
                    lowByte = 156;
                    break;
                }
                case 75: {
                    lowByte = 101;
                    break;
                }
                case 76: {
                    lowByte = 65;
                    break;
                }
                case 77: {
                    lowByte = 46;
                    break;
                }
                case 78: {
                    lowByte = 77;
                    break;
                }
                case 79: {
                    lowByte = 194;
                    break;
                }
                case 80: {
                    lowByte = 190;
                    break;
                }
                case 81: {
                    lowByte = 235;
                    break;
                }
                case 82: {
                    lowByte = 142;
                    break;
                }
                case 83: {
                    lowByte = 35;
                    break;
                }
                case 84: {
                    lowByte = 117;
                    break;
                }
                case 85: {
                    lowByte = 171;
                    break;
                }
                case 86: {
                    lowByte = 202;
                    break;
                }
                case 87: {
                    lowByte = 131;
                    break;
                }
                case 88: {
                    lowByte = 95;
                    break;
                }
                case 89: {
                    lowByte = 54;
                    break;
                }
                case 90: {
                    lowByte = 123;
                    break;
                }
                case 91: {
                    lowByte = 47;
                    break;
                }
                case 92: {
                    lowByte = 219;
                    break;
                }
                case 93: {
                    lowByte = 111;
                    break;
                }
                case 94: {
                    lowByte = 141;
                    break;
                }
                case 95: {
                    lowByte = 48;
                    break;
                }
                case 96: {
                    lowByte = 153;
                    break;
                }
                case 97: {
                    lowByte = 161;
                    break;
                }
                case 98: {
                    lowByte = 201;
                    break;
                }
                case 99: {
                    lowByte = 178;
                    break;
                }
                case 100: {
                    lowByte = 157;
                    break;
                }
                case 101: {
                    lowByte = 127;
                    break;
                }
                case 102: {
                    lowByte = 169;
                    break;
                }
                case 103: {
                    lowByte = 245;
                    break;
                }
                case 104: {
                    lowByte = 21;
                    break;
                }
                case 105: {
                    lowByte = 121;
                    break;
                }
                case 106: {
                    lowByte = 107;
                    break;
                }
                case 107: {
                    lowByte = 13;
                    break;
                }
                case 108: {
                    lowByte = 243;
                    break;
                }
                case 109: {
                    lowByte = 205;
                    break;
                }
                case 110: {
                    lowByte = 250;
                    break;
                }
                case 111: {
                    lowByte = 192;
                    break;
                }
                case 112: {
                    lowByte = 22;
                    break;
                }
                case 113: {
                    lowByte = 172;
                    break;
                }
                case 114: {
                    lowByte = 56;
                    break;
                }
                case 115: {
                    lowByte = 128;
                    break;
                }
                case 116: {
                    lowByte = 16;
                    break;
                }
                case 117: {
                    lowByte = 31;
                    break;
                }
                case 118: {
                    lowByte = 170;
                    break;
                }
                case 119: {
                    lowByte = 73;
                    break;
                }
                case 120: {
                    lowByte = 237;
                    break;
                }
                case 121: {
                    lowByte = 52;
                    break;
                }
                case 122: {
                    lowByte = 183;
                    break;
                }
                case 123: {
                    lowByte = 234;
                    break;
                }
                case 124: {
                    lowByte = 45;
                    break;
                }
                case 125: {
                    lowByte = 27;
                    break;
                }
                case 126: {
                    lowByte = 29;
                    break;
                }
                case 127: {
                    lowByte = 108;
                    break;
                }
                case 128: {
                    lowByte = 120;
                    break;
                }
                case 129: {
                    lowByte = 92;
                    break;
                }
                case 130: {
                    lowByte = 28;
                    break;
                }
                case 131: {
                    lowByte = 210;
                    break;
                }
                case 132: {
                    lowByte = 70;
                    break;
                }
                case 133: {
                    lowByte = 215;
                    break;
                }
                case 134: {
                    lowByte = 124;
                    break;
                }
                case 135: {
                    lowByte = 242;
                    break;
                }
                case 136: {
                    lowByte = 6;
                    break;
                }
                case 137: {
                    lowByte = 12;
                    break;
                }
                case 138: {
                    lowByte = 182;
                    break;
                }
                case 139: {
                    lowByte = 118;
                    break;
                }
                case 140: {
                    lowByte = 177;
                    break;
                }
                case 141: {
                    lowByte = 225;
                    break;
                }
                case 142: {
                    lowByte = 229;
                    break;
                }
                case 143: {
                    lowByte = 130;
                    break;
                }
                case 144: {
                    lowByte = 147;
                    break;
                }
                case 145: {
                    lowByte = 82;
                    break;
                }
                case 146: {
                    lowByte = 67;
                    break;
                }
                case 147: {
                    lowByte = 181;
                    break;
                }
                case 148: {
                    lowByte = 244;
                    break;
                }
                case 149: {
                    lowByte = 80;
                    break;
                }
                case 150: {
                    lowByte = 51;
                    break;
                }
                case 151: {
                    lowByte = 220;
                    break;
                }
                case 152: {
                    lowByte = 26;
                    break;
                }
                case 153: {
                    lowByte = 129;
                    break;
                }
                case 154: {
                    lowByte = 55;
                    break;
                }
                case 155: {
                    lowByte = 44;
                    break;
                }
                case 156: {
                    lowByte = 25;
                    break;
                }
                case 157: {
                    lowByte = 103;
                    break;
                }
                case 158: {
                    lowByte = 186;
                    break;
                }
                case 159: {
                    lowByte = 139;
                    break;
                }
                case 160: {
                    lowByte = 150;
                    break;
                }
                case 161: {
                    lowByte = 227;
                    break;
                }
                case 162: {
                    lowByte = 76;
                    break;
                }
                case 163: {
                    lowByte = 20;
                    break;
                }
                case 164: {
                    lowByte = 61;
                    break;
                }
                case 165: {
                    lowByte = 89;
                    break;
                }
                case 166: {
                    lowByte = 188;
                    break;
                }
                case 167: {
                    lowByte = 216;
                    break;
                }
                case 168: {
                    lowByte = 185;
                    break;
                }
                case 169: {
                    lowByte = 102;
                    break;
                }
                case 170: {
                    lowByte = 62;
                    break;
                }
                case 171: {
                    lowByte = 187;
                    break;
                }
                case 172: {
                    lowByte = 100;
                    break;
                }
                case 173: {
                    lowByte = 24;
                    break;
                }
                case 174: {
                    lowByte = 43;
                    break;
                }
                case 175: {
                    lowByte = 11;
                    break;
                }
                case 176: {
                    lowByte = 138;
                    break;
                }
                case 177: {
                    lowByte = 226;
                    break;
                }
                case 178: {
                    lowByte = 221;
                    break;
                }
                case 179: {
                    lowByte = 87;
                    break;
                }
                case 180: {
                    lowByte = 238;
                    break;
                }
                case 181: {
                    lowByte = 193;
                    break;
                }
                case 182: {
                    lowByte = 137;
                    break;
                }
                case 183: {
                    lowByte = 109;
                    break;
                }
                case 184: {
                    lowByte = 195;
                    break;
                }
                case 185: {
                    lowByte = 4;
                    break;
                }
                case 186: {
                    lowByte = 9;
                    break;
                }
                case 187: {
                    lowByte = 10;
                    break;
                }
                case 188: {
                    lowByte = 200;
                    break;
                }
                case 189: {
                    lowByte = 97;
                    break;
                }
                case 190: {
                    lowByte = 36;
                    break;
                }
                case 191: {
                    lowByte = 136;
                    break;
                }
                case 192: {
                    lowByte = 32;
                    break;
                }
                case 193: {
                    lowByte = 135;
                    break;
                }
                case 194: {
                    lowByte = 37;
                    break;
                }
                case 195: {
                    lowByte = 191;
                    break;
                }
                case 196: {
                    lowByte = 155;
                    break;
                }
                case 197: {
                    lowByte = 151;
                    break;
                }
                case 198: {
                    lowByte = 57;
                    break;
                }
                case 199: {
                    lowByte = 71;
                    break;
                }
                case 200: {
                    lowByte = 14;
                    break;
                }
                case 201: {
                    lowByte = 163;
                    break;
                }
                case 202: {
                    lowByte = 88;
                    break;
                }
                case 203: {
                    lowByte = 158;
                    break;
                }
                case 204: {
                    lowByte = 38;
                    break;
                }
                case 205: {
                    lowByte = 81;
                    break;
                }
                case 206: {
                    lowByte = 113;
                    break;
                }
                case 207: {
                    lowByte = 7;
                    break;
                }
                case 208: {
                    lowByte = 41;
                    break;
                }
                case 209: {
                    lowByte = 224;
                    break;
                }
                case 210: {
                    lowByte = 236;
                    break;
                }
                case 211: {
                    lowByte = 63;
                    break;
                }
                case 212: {
                    lowByte = 217;
                    break;
                }
                case 213: {
                    lowByte = 126;
                    break;
                }
                case 214: {
                    lowByte = 15;
                    break;
                }
                case 215: {
                    lowByte = 149;
                    break;
                }
                case 216: {
                    lowByte = 99;
                    break;
                }
                case 217: {
                    lowByte = 189;
                    break;
                }
                case 218: {
                    lowByte = 0;
                    break;
                }
                case 219: {
                    lowByte = 166;
                    break;
                }
                case 220: {
                    lowByte = 125;
                    break;
                }
                case 221: {
                    lowByte = 110;
                    break;
                }
                case 222: {
                    lowByte = 204;
                    break;
                }
                case 223: {
                    lowByte = 209;
                    break;
                }
                case 224: {
                    lowByte = 1;
                    break;
                }
                case 225: {
                    lowByte = 91;
                    break;
                }
                case 226: {
                    lowByte = 90;
                    break;
                }
                case 227: {
                    lowByte = 239;
                    break;
                }
                case 228: {
                    lowByte = 246;
                    break;
                }
                case 229: {
                    lowByte = 23;
                    break;
                }
                case 230: {
                    lowByte = 30;
                    break;
                }
                case 231: {
                    lowByte = 18;
                    break;
                }
                case 232: {
                    lowByte = 174;
                    break;
                }
                case 233: {
                    lowByte = 119;
                    break;
                }
                case 234: {
                    lowByte = 230;
                    break;
                }
                case 235: {
                    lowByte = 231;
                    break;
                }
                case 236: {
                    lowByte = 79;
                    break;
                }
                case 237: {
                    lowByte = 222;
                    break;
                }
                case 238: {
                    lowByte = 179;
                    break;
                }
                case 239: {
                    lowByte = 93;
                    break;
                }
                case 240: {
                    lowByte = 143;
                    break;
                }
                case 241: {
                    lowByte = 218;
                    break;
                }
                case 242: {
                    lowByte = 180;
                    break;
                }
                case 243: {
                    lowByte = 146;
                    break;
                }
                case 244: {
                    lowByte = 165;
                    break;
                }
                case 245: {
                    lowByte = 74;
                    break;
                }
                case 246: {
                    lowByte = 69;
                    break;
                }
                case 247: {
                    lowByte = 86;
                    break;
                }
                case 248: {
                    lowByte = 254;
                    break;
                }
                case 249: {
                    lowByte = 148;
                    break;
                }
                case 250: {
                    lowByte = 98;
                    break;
                }
                case 251: {
                    lowByte = 241;
                    break;
                }
                case 252: {
                    lowByte = 49;
                    break;
                }
                case 253: {
                    lowByte = 106;
                    break;
                }
                case 254: {
                    lowByte = 8;
                    break;
                }
                case 255: {
                    lowByte = 134;
                    break;
                }
            }

            // The first key is the mask's low byte minus the table byte, taken modulo 256. With
            // mask -22915, which is 0xFFFFA67D, the low byte is 125, so any table byte above 125
            // makes this negative and the next line wraps it into range.
            int keyA = (mask & 0xFF) - lowByte;
            // Adding 256 once is enough, because both operands lie between 0 and 255 and the
            // difference is never below -255.
            if (keyA < 0) keyA += 256;

            // The second key uses the mask's second byte; masking with 0xFFFF before the shift
            // drops the sign bits of a negative mask, so with -22915 this gives 0xA6, which is
            // 166.
            int keyB = ((mask & 0xFFFF) >>> 8) - lowByte;
            // Wraps the same way as the first key, leaving keyB in 0 to 255.
            if (keyB < 0) keyB += 256;

            // Characters at even positions are decoded with keyA and those at odd positions with
            // keyB, and each key is updated after use, so every character depends on all earlier
            // characters in its own half.
            for (int p = 0; p < chars.length; p++) {
                if (p % 2 == 0) {
                    // The XOR uses an eight-bit key, so only the low byte of each character
                    // changes and any upper bits of a wide character pass through unchanged.
                    chars[p] ^= keyA;
                    // After the mask below, this is an eight-bit rotation left by five; for keyA 1
                    // the shift gives 32 and the right shift 0, so the rotated value is 32.
                    int next = (keyA << 5) | (keyA >>> 3);
                    // Mixes in the character just decoded rather than the stored one, so decoding
                    // must run from the first character onward in this exact order; starting
                    // anywhere else gives different keys.
                    keyA = next ^ chars[p];
                    // Keeps the key in one byte, removing the bits that the left shift pushed past
                    // bit seven and any upper bits of the character.
                    keyA &= 255;
                } else {
                    // Same steps as the even branch, but with its own key, so the two halves of
                    // the text evolve independently.
                    chars[p] ^= keyB;
                    int next2 = (keyB << 5) | (keyB >>> 3);
                    keyB = next2 ^ chars[p];
                    keyB &= 255;
                }
            }

            // Interning makes every call for this slot return the same String instance, and
            // storing it here is what lets later calls skip decoding.
            CactusBerryCheck.decodedStrings[slotIndex] = new String(chars).intern();
        }

        // Returns the cached text for the slot, which the branch above has filled unless the slot
        // had no stored form.
        return CactusBerryCheck.decodedStrings[slotIndex];
    }

    static {
        // Reads length-prefixed chunks from base, decodes each with a seven-step repeating XOR
        // pattern combined with a stage key, and appends them to outArr. A second stage with its
        // own base, chunk length and key follows the first, after which both static arrays are
        // assigned.
        String base = "";
        // Four entries, matching the size of the cache allocated below and the slots reached by
        // the seeds used in onMove.
        String[] outArr = new String[4];
        int outIndex = 0;
        // The first chunk's length is fixed at 17 here; every later chunk length is read from the
        // character right after the previous chunk.
        int delta = 17;
        // Starts at -1 because the increment at the top of the loop runs before the first read,
        // which makes the first chunk begin at index 0.
        int cursor = -1;
        // Stage key for the first pass; the second stage replaces it with 90 and its first chunk
        // length with 9.
        int key = 14;
        // Tracks which stage is running so the end of the first base switches to the second
        // instead of stopping.
        boolean secondStage = false;

        while (true) {
            // Steps past the length character that was just read, so the next chunk starts right
            // after it.
            cursor++;
            // An empty base stops the loop at once, storing whatever outArr holds and allocating
            // the cache, so the arrays are assigned on this path as well as at the normal end.
            if (base.isEmpty()) {
                encodedStrings7 = outArr;
                decodedStrings = new String[4];
                break;
            }
            // Takes exactly delta characters; the length prefix itself is not part of the chunk.
            String chunk = base.substring(cursor, cursor + delta);

            char[] charArr = chunk.toCharArray();
            int i = 0;
            // the first char is decoded before the length is checked
            do {
                char oldChar = charArr[i];
                // Each character is XORed with the stage key combined with one of seven fixed
                // values chosen by its position modulo 7; for example position 8 gives 8 % 7 = 1
                // and uses 69 together with the stage key.
                char newChar = (char) (oldChar ^ (key ^ (switch (i % 7) {
                    case 0 -> 15;
                    case 1 -> 69;
                    case 2 -> 40;
                    case 3 -> 126;
                    case 4 -> 110;
                    case 5 -> 101;
                    default -> 47;
                })));
                charArr[i] = newChar;
                i++;
            } while (i < charArr.length);

            // Interned so that texts with equal contents share one instance.
            String decoded = new String(charArr).intern();
            // Entries are written in the order the chunks appear, first stage before second, and
            // the slot numbers used in decodeString follow this order.
            outArr[outIndex++] = decoded;
            // Moves the cursor onto the character after the chunk, which is either the next length
            // prefix or the end of the current base.
            cursor += delta;
            if (cursor < base.length()) {
                // The character's numeric value becomes the next chunk length, so a length prefix
                // can stand for any value from 0 up to 65535.
                delta = base.charAt(cursor);
            } else if (!secondStage) {
                // Starts the second stage with a new base and resets the cursor to -1, so the
                // increment at the top again lands on index 0.
                base = "";
                delta = 9;
                cursor = -1;
                key = 90;
                secondStage = true;
            } else {
                // Reached only after the second base runs out; the output array becomes the stored
                // forms, and a matching empty cache of four entries is created for decodeString.
                encodedStrings7 = outArr;
                decodedStrings = new String[4];
                break;
            }
        }
    }
}
