/*
 * Checks the coordinates and view angles in a player's incoming movement packets and reacts when
 * they are malformed. onPacketReceiving reads the packet's doubles 0..2 as x, y, z and its floats
 * 0..1 as yaw and pitch. A non-finite or out-of-range position, or a non-finite or NaN angle, is
 * flagged, a kick is scheduled through the Bukkit scheduler, and the method returns true. LOOK and
 * POSITION_LOOK packets also have their angles rewritten in place, and these rewrites change the
 * packet without a kick. Console messages are rate-limited through lastMessageTime, which both
 * failure branches share, and every text comes from decode, which maps a numeric id to a slot of a
 * static table built in the static initializer and caches what it produces.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Each instance serves one PlayerData, so kickPending and lastMessageTime are tracked per player,
 * while the string tables below are static and shared by every instance.
 */
public class PositionCheck extends AbstractCheck {
    /**
     * Passes the player's data to the base class and sets the check type to BADPACKETS before any
     * packet reaches this instance.
     */
    public PositionCheck(PlayerData playerData) {
        super(playerData);
        this.setCheckType(CheckType.BADPACKETS);
    }

    /**
     * Set once a kick task has been handed to the scheduler. kickPlayer returns early while it is
     * true, so a burst of bad packets queues only one kick. Nothing in this class sets it back to
     * false.
     */
    private boolean kickPending = false;

    /**
     * Epoch milliseconds of the last console message from either failure branch. It starts at 0,
     * so the first failure always prints. Example: after a print at 5000 ms, a failure at 5800 ms
     * is silent, 6000 ms is still silent because the test is strictly greater than 1000, and 6001
     * ms prints.
     */
    private long lastMessageTime;

    // 检查移动包中的坐标与视角是否合法
    @Override
    public boolean onPacketReceiving(PacketType packetType, PacketContainer packetContainer) {
        // Only movement packets that PacketSender does not mark as ignored go through full
        // position and rotation validation. Any other packet type skips ahead to the look-packet
        // handling further down.
        if (PacketSender.isFlyingPacket(packetType) && !PacketSender.isIgnored(packetType)) {
            // 获取坐标
            StructureModifier<Double> doubleModifier = packetContainer.getDoubles();
            StructureModifier<Float> floatModifier = packetContainer.getFloat();
            // Position is checked before rotation. A packet that is bad in both ways is reported
            // only as a position failure, and its angles are not zeroed.
            if (!isValidPosition(doubleModifier)) {
                // The message and the timestamp update happen together. A suppressed message
                // leaves lastMessageTime unchanged, so the one-second window counts from the last
                // message actually printed.
                if (System.currentTimeMillis() - this.lastMessageTime > 1000) {
                    System.out.println(decode(-12683, 3031));
                    this.lastMessageTime = System.currentTimeMillis();
                }
                // The flag still fires on every failing packet. Only the console line is
                // rate-limited. The detail text is the decoded prefix followed by the three raw
                // coordinates, read again from the packet.
                flag(decode(-12676, -12741),
                        decode(-12681, -14562)
                                + doubleModifier.read(0) + ""
                                + doubleModifier.read(1) + ""
                                + doubleModifier.read(2)
                        , 1000);
                // The kick is only scheduled here. Returning true right away means the look-packet
                // block below is never reached for this packet.
                kickPlayer();
                return true;
            }
            // Reached only when the position passed, so a rotation failure always carries a valid
            // position.
            if (!isValidRotation(floatModifier)) {
                // Both angles are set to 0 in the packet itself before flagging, even if only one
                // of them was bad, so the packet carries 0, 0 in place of the infinite or NaN
                // values.
                packetContainer.getFloat().write(0, 0F);
                packetContainer.getFloat().write(1, 0F);
                // Shares lastMessageTime with the position branch. A position message printed 500
                // ms earlier suppresses this one too.
                if (System.currentTimeMillis() - lastMessageTime > 1000) {
                    System.out.println(decode(-12687, 16274));
                    this.lastMessageTime = System.currentTimeMillis();
                }
                // Unlike the position branch, the detail text here holds no values taken from the
                // packet.
                flag(decode(-12688, 16973), decode(-12684, -16535), 1000);
                kickPlayer();
                return true;
            }
        }
        // Runs for every LOOK or POSITION_LOOK packet that got past the block above, including
        // types that block skipped. Yaw and pitch are read once into locals, and every test that
        // follows uses these locals, not the values written back in between.
        if (packetType == PacketType.Play.Client.LOOK
                || packetType == PacketType.Play.Client.POSITION_LOOK) {
            float yaw = packetContainer.getFloat().read(0);
            float pitch = packetContainer.getFloat().read(1);
            // Negative infinity is replaced and flagged, but there is no kick, and the method
            // still returns false. NaN makes every comparison in this block false, so this block
            // writes nothing for a NaN angle.
            if (yaw == Float.NEGATIVE_INFINITY) {
                packetContainer.getFloat().write(0, 0F);
                flag(decode(-12688, 16973), decode(-12685, -30454), 1);
            }
            // The local pitch still holds negative infinity after this write. Its absolute value
            // exceeds 90, so the clamp below also fires and overwrites this 0 with 90. The packet
            // leaves with pitch 90.
            if (pitch == Float.NEGATIVE_INFINITY) {
                packetContainer.getFloat().write(1, 0F);
                flag(decode(-12688, 16973), decode(-12682, 28811), 1);
            }

            // Only values at or above the bound are reset. Yaw 150000 becomes 0, while yaw -150000
            // is left unchanged.
            if (yaw >= 100000) {
                packetContainer.getFloat().write(0, 0F);
            }
            // Both out-of-range directions are written as positive 90. Pitch 95 and pitch -95 both
            // leave as 90, while exactly 90 and -90 are kept.
            if (Math.abs(pitch) > 90) {
                packetContainer.getFloat().write(1, 90F);
            }
        }
        // False for every packet that passed both validators, including look packets whose angles
        // were just rewritten.
        return false;
    }

    // 踢该玩家的代码
    private void kickPlayer() {
        // Stops a second kick task from being queued while the first is pending or after it has
        // run.
        if (kickPending) return;

        Player player = getPlayerData().getPlayer();

        // When there is no player object, or the player is offline, nothing is scheduled and
        // kickPending stays false, so a later bad packet can try again.
        if (player == null) return;
        // kickPending is set before scheduling. Another bad packet arriving before the task runs
        // hits the guard above.
        if (player.isOnline()) {
            kickPending = true;
            // runTask hands the kick to the server's main thread on a later tick instead of
            // kicking from whatever thread delivers the packet. The player captured by the lambda
            // is the one looked up above.
            Bukkit.getScheduler().runTask(Matrix.getInstance(), () -> player.kickPlayer(decode(-12686, -26964)));
        }
    }

    // 两个视角值是否都为有限数且不是NaN
    public static boolean isValidRotation(StructureModifier<Float> floatStructureModifier) {
        // Returns false if either slot is infinite or NaN. Finite values of any size pass, so
        // range limits for look packets are applied only in onPacketReceiving.
        return isFinite(floatStructureModifier.read(0)) && isFinite(floatStructureModifier.read(1))
                && !floatStructureModifier.read(0).isNaN() && !floatStructureModifier.read(1).isNaN();
    }

    // 是否为有限数
    private static boolean isFinite(float value) {
        // Widens to double and compares against both infinities. NaN fails both comparisons, so it
        // also counts as not finite.
        return (double) value > Double.NEGATIVE_INFINITY && (double) value < Double.POSITIVE_INFINITY;
    }

    public static boolean isFinite(double value) {
        // Same test for doubles, used by both coordinate validators. Both infinities and NaN
        // return false.
        return value > Double.NEGATIVE_INFINITY && value < Double.POSITIVE_INFINITY;
    }

    // 移动包坐标是否在世界预估边界内
    public static boolean isValidPosition(StructureModifier<Double> structureModifier) {
        // Slot 0 is x, slot 1 is y, and slot 2 is z. The packet must hold at least three doubles.
        double x = structureModifier.read(0);
        double y = structureModifier.read(1);
        double z = structureModifier.read(2);
        // The finiteness tests come first and short-circuit. The bounds are strict: x or z equal
        // to 3.0E7, or y equal to 30000, is rejected, while y = 29999.9 passes. y has a far
        // tighter limit here than in isValidLocation.
        return isFinite(x) &&
                isFinite(y) &&
                isFinite(z) &&
                Math.abs(x) < 3.0E7D &&
                Math.abs(z) < 3.0E7D &&
                Math.abs(y) < 30000;
    }

    // 坐标是否在世界预估边界内
    public static boolean isValidLocation(Location location) {
        // The same checks applied to a Bukkit Location. Here y shares the 3.0E7 bound, so y =
        // 50000 passes this method but fails isValidPosition.
        double x = location.getX();
        double y = location.getY();
        double z = location.getZ();
        return isFinite(x) &&
                isFinite(y) &&
                isFinite(z) &&
                Math.abs(x) < 3.0E7D &&
                Math.abs(z) < 3.0E7D &&
                Math.abs(y) < 3.0E7D;
    }

    /**
     * Exposed through getStringTable and setStringTable. The static initializer sets it to null
     * before anything else, and decode never reads it.
     */
    private static String[] stringTable;
    /**
     * Entries produced by the static initializer, indexed by the slot that decode computes from an
     * id. A null entry makes decode return a placeholder instead of a string.
     */
    private static final String[] encryptedStrings6;
    /**
     * Cache with the same 9 slots. decode fills a slot the first time it is asked for and returns
     * the stored string afterwards.
     */
    private static final String[] decodedStrings;

    static {
        // Clears the public table reference before the entries below are built.
        setStringTable((String[]) null);
        // Room for exactly 9 entries. count advances by one per chunk, and decode indexes the same
        // 9 slots.
        String[] strings = new String[9];
        int count = 0;
        // packed holds the current source segment and packedLength its length. chunkLength is the
        // length of the first chunk. index starts at -1 because each pass increments it before
        // cutting a chunk, so the first cut starts at 0.
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001b';
        int index = -1;
        outer:
        while (true) {
            // The first segment is processed with key 103. Once it is exhausted, the loop below
            // switches to key 43 for the second segment.
            int key = 103;
            index++;
            // Ends the outer loop, and so the whole build, as soon as the current source string
            // has no content.
            if (packed.isEmpty()) break;
            // Cuts chunkLength characters starting at index. A length character that points past
            // the end of packed would throw StringIndexOutOfBoundsException.
            String chunk = packed.substring(index, index + chunkLength);
            // stage is -1 while the first segment is processed and becomes 0 once the second
            // segment begins. It decides what happens when a segment runs out.
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int position = 0;
                do {
                    int mask;
                    // The mask repeats every 7 characters, so position 7 uses the same mask as
                    // position 0, and position 8 the same as position 1.
                    switch (position % 7) {
                        case 0:
                            mask = 102;
                            break;
                        case 1:
                            mask = 66;
                            break;
                        case 2:
                            mask = 103;
                            break;
                        case 3:
                            mask = 3;
                            break;
                        case 4:
                            mask = 24;
                            break;
                        case 5:
                            mask = 82;
                            break;
                        default:
                            mask = 84;
                            break;
                    }
                    // Each character is XORed with key ^ mask. XOR undoes itself, so the same
                    // operation both stores and restores a character.
                    chars[position] = (char) (chars[position] ^ (key ^ mask));
                    position++;
                } while (position < chars.length);
                // Interned so that equal strings share one instance.
                String decoded = new String(chars).intern();
                switch (stage) {
                    case 0:
                        // In the second segment, the character right after the current chunk gives
                        // the next chunk's length. When no characters remain, the labelled break
                        // ends the whole initializer.
                        strings[count++] = decoded;
                        if ((index += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(index);
                            break;
                        }
                        break outer;
                    default:
                        // In the first segment, a following chunk is cut on the next outer pass,
                        // which also resets the key to 103. When the segment is exhausted, the
                        // source is swapped for the second segment, the chunk length is reset to
                        // 28 and index to -1, and control falls through to the key switch below.
                        strings[count++] = decoded;
                        if ((index += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(index);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u001c';
                        index = -1;
                        break;
                }
                // The second-segment key takes effect here. index is incremented again from -1 so
                // the first cut of the new segment starts at 0, and stage 0 routes every later
                // chunk to the branch above.
                key = 43;
                index++;
                chunk = packed.substring(index, index + chunkLength);
                stage = 0;
            }
        }
        // Publishes the built entries. The parallel cache starts with every slot null and is
        // filled only by decode.
        encryptedStrings6 = strings;
        decodedStrings = new String[9];
    }

    /**
     * Replaces the public table reference. It has no effect on encryptedStrings6 or
     * decodedStrings.
     */
    public static void setStringTable(final String[] stringTable) {
        PositionCheck.stringTable = stringTable;
    }

    /**
     * Returns whatever was last stored through setStringTable, which is null unless a caller set
     * something.
     */
    public static String[] getStringTable() {
        return PositionCheck.stringTable;
    }

    private static String decode(int id, int seed) {
        // The slot comes from XORing id with 0xffffce74 and keeping the low 16 bits. An id whose
        // low 16 bits equal 0xce74 gives slot 0, and flipping only the lowest bit gives slot 1.
        // Any result of 9 or more throws ArrayIndexOutOfBoundsException.
        int index = (0xffffce74 ^ id);
        index &= 65535;
        // A null entry returns "$" followed by the id, for example "$-5" for id -5, and nothing is
        // cached for it.
        if (PositionCheck.encryptedStrings6[index] == null) return "$" + id;
        // The seed is used only on the first call for a slot. Later calls return the cached string
        // whatever seed they pass.
        if (PositionCheck.decodedStrings[index] == null) {
            // toCharArray returns a fresh array, so the stored entry stays in its encoded form
            // while the copy is rewritten.
            final char[] chars = PositionCheck.encryptedStrings6[index].toCharArray();
            int key = 0;
            // The low byte of the first character selects the base key from a 256-way table.
            // Values 0 to 254 each have their own case, and 255 reaches the default.
            switch (chars[0] & 255) {
                case 0: {
                    key = 76;
                    break;
                }
                case 1: {
                    key = 204;
                    break;
                }
                case 2: {
                    key = 210;
                    break;
                }
                case 3: {
                    key = 190;
                    break;
                }
                case 4: {
                    key = 200;
                    break;
                }
                case 5: {
                    key = 254;
                    break;
                }
                case 6: {
                    key = 85;
                    break;
                }
                case 7: {
                    key = 35;
                    break;
                }
                case 8: {
                    key = 70;
                    break;
                }
                case 9: {
                    key = 112;
                    break;
                }
                case 10: {
                    key = 177;
                    break;
                }
                case 11: {
                    key = 230;
                    break;
                }
                case 12: {
                    key = 208;
                    break;
                }
                case 13: {
                    key = 150;
                    break;
                }
                case 14: {
                    key = 229;
                    break;
                }
                case 15: {
                    key = 240;
                    break;
                }
                case 16: {
                    key = 141;
                    break;
                }
                case 17: {
                    key = 74;
                    break;
                }
                case 18: {
                    key = 105;
                    break;
                }
                case 19: {
                    key = 44;
                    break;
                }
                case 20: {
                    key = 75;
                    break;
                }
                case 21: {
                    key = 186;
                    break;
                }
                case 22: {
                    key = 8;
                    break;
                }
                case 23: {
                    key = 251;
                    break;
                }
                case 24: {
                    key = 226;
                    break;
                }
                case 25: {
                    key = 53;
                    break;
                }
                case 26: {
                    key = 77;
                    break;
                }
                case 27: {
                    key = 180;
                    break;
                }
                case 28: {
                    key = 62;
                    break;
                }
                case 29: {
                    key = 116;
                    break;
                }
                case 30: {
                    key = 147;
                    break;
                }
                case 31: {
                    key = 33;
                    break;
                }
                case 32: {
                    key = 67;
                    break;
                }
                case 33: {
                    key = 82;
                    break;
                }
                case 34: {
                    key = 199;
                    break;
                }
                case 35: {
                    key = 18;
                    break;
                }
                case 36: {
                    key = 104;
                    break;
                }
                case 37: {
                    key = 10;
                    break;
                }
                case 38: {
                    key = 57;
                    break;
                }
                case 39: {
                    key = 157;
                    break;
                }
                case 40: {
                    key = 179;
                    break;
                }
                case 41: {
                    key = 188;
                    break;
                }
                case 42: {
                    key = 91;
                    break;
                }
                case 43: {
                    key = 217;
                    break;
                }
                case 44: {
                    key = 7;
                    break;
                }
                case 45: {
                    key = 86;
                    break;
                }
                case 46: {
                    key = 139;
                    break;
                }
                case 47: {
                    key = 245;
                    break;
                }
                case 48: {
                    key = 66;
                    break;
                }
                case 49: {
                    key = 12;
                    break;
                }
                case 50: {
                    key = 248;
                    break;
                }
                case 51: {
                    key = 59;
                    break;
                }
                case 52: {
                    key = 161;
                    break;
                }
                case 53: {
                    key = 215;
                    break;
                }
                case 54: {
                    key = 97;
                    break;
                }
                case 55: {
                    key = 135;
                    break;
                }
                case 56: {
                    key = 142;
                    break;
                }
                case 57: {
                    key = 102;
                    break;
                }
                case 58: {
                    key = 121;
                    break;
                }
                case 59: {
                    key = 20;
                    break;
                }
                case 60: {
                    key = 189;
                    break;
                }
                case 61: {
                    key = 79;
                    break;
                }
                case 62: {
                    key = 68;
                    break;
                }
                case 63: {
                    key = 212;
                    break;
                }
                case 64: {
                    key = 96;
                    break;
                }
                case 65: {
                    key = 167;
                    break;
                }
                case 66: {
                    key = 138;
                    break;
                }
                case 67: {
                    key = 183;
                    break;
                }
                case 68: {
                    key = 235;
                    break;
                }
                case 69: {
                    key = 100;
                    break;
                }
                case 70: {
                    key = 146;
                    break;
                }
                case 71: {
                    key = 99;
                    break;
                }
                case 72: {
                    key = 130;
                    break;
                }
                case 73: {
                    key = 3;
                    break;
                }
                case 74: {
                    key = 128;
                    break;
                }
                case 75: {
                    key = 242;
                    break;
                }
                case 76: {
                    key = 182;
                    break;
                }
                case 77: {
                    key = 252;
                    break;
                }
                case 78: {
                    key = 207;
                    break;
                }
                case 79: {
                    key = 2;
                    break;
                }
                case 80: {
                    key = 4;
                    break;
                }
                case 81: {
                    key = 246;
                    break;
                }
                case 82: {
                    key = 148;
                    break;
                }
                case 83: {
                    key = 5;
                    break;
                }
                case 84: {
                    key = 170;
                    break;
                }
                case 85: {
                    key = 115;
                    break;
                }
                case 86: {
                    key = 168;
                    break;
                }
                case 87: {
                    key = 98;
                    break;
                }
                case 88: {
                    key = 84;
                    break;
                }
                case 89: {
                    key = 234;
                    break;
                }
                case 90: {
                    key = 107;
                    break;
                }
                case 91: {
                    key = 63;
                    break;
                }
                case 92: {
                    key = 46;
                    break;
                }
                case 93: {
                    key = 65;
                    break;
                }
                case 94: {
                    key = 174;
                    break;
                }
                case 95: {
                    key = 224;
                    break;
                }
                case 96: {
                    key = 118;
                    break;
                }
                case 97: {
                    key = 119;
                    break;
                }
                case 98: {
                    key = 236;
                    break;
                }
                case 99: {
                    key = 113;
                    break;
                }
                case 100: {
                    key = 81;
                    break;
                }
                case 101: {
                    key = 123;
                    break;
                }
                case 102: {
                    key = 162;
                    break;
                }
                case 103: {
                    key = 117;
                    break;
                }
                case 104: {
                    key = 239;
                    break;
                }
                case 105: {
                    key = 156;
                    break;
                }
                case 106: {
                    key = 37;
                    break;
                }
                case 107: {
                    key = 131;
                    break;
                }
                case 108: {
                    key = 136;
                    break;
                }
                case 109: {
                    key = 231;
                    break;
                }
                case 110: {
                    key = 220;
                    break;
                }
                case 111: {
                    key = 169;
                    break;
                }
                case 112: {
                    key = 125;
                    break;
                }
                case 113: {
                    key = 58;
                    break;
                }
                case 114: {
                    key = 132;
                    break;
                }
                case 115: {
                    key = 144;
                    break;
                }
                case 116: {
                    key = 153;
                    break;
                }
                case 117: {
                    key = 165;
                    break;
                }
                case 118: {
                    key = 126;
                    break;
                }
                case 119: {
                    key = 93;
                    break;
                }
                case 120: {
                    key = 255;
                    break;
                }
                case 121: {
                    key = 50;
                    break;
                }
                case 122: {
                    key = 29;
                    break;
                }
                case 123: {
                    key = 52;
                    break;
                }
                case 124: {
                    key = 0;
                    break;
                }
                case 125: {
                    key = 192;
                    break;
                }
                case 126: {
                    key = 197;
                    break;
                }
                case 127: {
                    key = 51;
                    break;
                }
                case 128: {
                    key = 218;
                    break;
                }
                case 129: {
                    key = 72;
                    break;
                }
                case 130: {
                    key = 154;
                    break;
                }
                case 131: {
                    key = 241;
                    break;
                }
                case 132: {
                    key = 238;
                    break;
                }
                case 133: {
                    key = 171;
                    break;
                }
                case 134: {
                    key = 249;
                    break;
                }
                case 135: {
                    key = 55;
                    break;
                }
                case 136: {
                    key = 160;
                    break;
                }
                case 137: {
                    key = 120;
                    break;
                }
                case 138: {
                    key = 124;
                    break;
                }
                case 139: {
                    key = 244;
                    break;
                }
                case 140: {
                    key = 185;
                    break;
                }
                case 141: {
                    key = 9;
                    break;
                }
                case 142: {
                    key = 24;
                    break;
                }
                case 143: {
                    key = 243;
                    break;
                }
                case 144: {
                    key = 228;
                    break;
                }
                case 145: {
                    key = 114;
                    break;
                }
                case 146: {
                    key = 145;
                    break;
                }
                case 147: {
                    key = 30;
                    break;
                }
                case 148: {
                    key = 43;
                    break;
                }
                case 149: {
                    key = 26;
                    break;
                }
                case 150: {
                    key = 194;
                    break;
                }
                case 151: {
                    key = 198;
                    break;
                }
                case 152: {
                    key = 106;
                    break;
                }
                case 153: {
                    key = 110;
                    break;
                }
                case 154: {
                    key = 172;
                    break;
                }
                case 155: {
                    key = 214;
                    break;
                }
                case 156: {
                    key = 143;
                    break;
                }
                case 157: {
                    key = 14;
                    break;
                }
                case 158: {
                    key = 213;
                    break;
                }
                case 159: {
                    key = 48;
                    break;
                }
                case 160: {
                    key = 164;
                    break;
                }
                case 161: {
                    key = 151;
                    break;
                }
                case 162: {
                    key = 103;
                    break;
                }
                case 163: {
                    key = 232;
                    break;
                }
                case 164: {
                    key = 108;
                    break;
                }
                case 165: {
                    key = 225;
                    break;
                }
                case 166: {
                    key = 36;
                    break;
                }
                case 167: {
                    key = 21;
                    break;
                }
                case 168: {
                    key = 87;
                    break;
                }
                case 169: {
                    key = 111;
                    break;
                }
                case 170: {
                    key = 40;
                    break;
                }
                case 171: {
                    key = 95;
                    break;
                }
                case 172: {
                    key = 22;
                    break;
                }
                case 173: {
                    key = 23;
                    break;
                }
                case 174: {
                    key = 181;
                    break;
                }
                case 175: {
                    key = 129;
                    break;
                }
                case 176: {
                    key = 133;
                    break;
                }
                case 177: {
                    key = 221;
                    break;
                }
                case 178: {
                    key = 237;
                    break;
                }
                case 179: {
                    key = 1;
                    break;
                }
                case 180: {
                    key = 101;
                    break;
                }
                case 181: {
                    key = 25;
                    break;
                }
                case 182: {
                    key = 195;
                    break;
                }
                case 183: {
                    key = 134;
                    break;
                }
                case 184: {
                    key = 187;
                    break;
                }
                case 185: {
                    key = 233;
                    break;
                }
                case 186: {
                    key = 78;
                    break;
                }
                case 187: {
                    key = 60;
                    break;
                }
                case 188: {
                    key = 41;
                    break;
                }
                case 189: {
                    key = 155;
                    break;
                }
                case 190: {
                    key = 206;
                    break;
                }
                case 191: {
                    key = 227;
                    break;
                }
                case 192: {
                    key = 32;
                    break;
                }
                case 193: {
                    key = 159;
                    break;
                }
                case 194: {
                    key = 69;
                    break;
                }
                case 195: {
                    key = 49;
                    break;
                }
                case 196: {
                    key = 191;
                    break;
                }
                case 197: {
                    key = 193;
                    break;
                }
                case 198: {
                    key = 11;
                    break;
                }
                case 199: {
                    key = 89;
                    break;
                }
                case 200: {
                    key = 47;
                    break;
                }
                case 201: {
                    key = 219;
                    break;
                }
                case 202: {
                    key = 28;
                    break;
                }
                case 203: {
                    key = 202;
                    break;
                }
                case 204: {
                    key = 17;
                    break;
                }
                case 205: {
                    key = 173;
                    break;
                }
                case 206: {
                    key = 122;
                    break;
                }
                case 207: {
                    key = 54;
                    break;
                }
                case 208: {
                    key = 15;
                    break;
                }
                case 209: {
                    key = 163;
                    break;
                }
                case 210: {
                    key = 127;
                    break;
                }
                case 211: {
                    key = 205;
                    break;
                }
                case 212: {
                    key = 80;
                    break;
                }
                case 213: {
                    key = 176;
                    break;
                }
                case 214: {
                    key = 149;
                    break;
                }
                case 215: {
                    key = 166;
                    break;
                }
                case 216: {
                    key = 38;
                    break;
                }
                case 217: {
                    key = 56;
                    break;
                }
                case 218: {
                    key = 253;
                    break;
                }
                case 219: {
                    key = 247;
                    break;
                }
                case 220: {
                    key = 109;
                    break;
                }
                case 221: {
                    key = 88;
                    break;
                }
                case 222: {
                    key = 64;
                    break;
                }
                case 223: {
                    key = 203;
                    break;
                }
                case 224: {
                    key = 140;
                    break;
                }
                case 225: {
                    key = 6;
                    break;
                }
                case 226: {
                    key = 94;
                    break;
                }
                case 227: {
                    key = 83;
                    break;
                }
                case 228: {
                    key = 211;
                    break;
                }
                case 229: {
                    key = 175;
                    break;
                }
                case 230: {
                    key = 223;
                    break;
                }
                case 231: {
                    key = 90;
                    break;
                }
                case 232: {
                    key = 39;
                    break;
                }
                case 233: {
                    key = 27;
                    break;
                }
                case 234: {
                    key = 196;
                    break;
                }
                case 235: {
                    key = 137;
                    break;
                }
                case 236: {
                    key = 19;
                    break;
                }
                case 237: {
                    key = 216;
                    break;
                }
                case 238: {
                    key = 34;
                    break;
                }
                case 239: {
                    key = 45;
                    break;
                }
                case 240: {
                    key = 31;
                    break;
                }
                case 241: {
                    key = 222;
                    break;
                }
                case 242: {
                    key = 184;
                    break;
                }
                case 243: {
                    key = 178;
                    break;
                }
                case 244: {
                    key = 42;
                    break;
                }
                case 245: {
                    key = 152;
                    break;
                }
                case 246: {
                    key = 250;
                    break;
                }
                case 247: {
                    key = 13;
                    break;
                }
                case 248: {
                    key = 61;
                    break;
                }
                case 249: {
                    key = 209;
                    break;
                }
                case 250: {
                    key = 201;
                    break;
                }
                case 251: {
                    key = 92;
                    break;
                }
                case 252: {
                    key = 73;
                    break;
                }
                case 253: {
                    key = 16;
                    break;
                }
                case 254: {
                    key = 158;
                    break;
                }
                default: {
                    key = 71;
                    break;
                }
            }
            int base = key;
            // Both sides lie in 0..255, so the difference is at least -255 and adding 256 once
            // brings it back into 0..255. Example: with seed 0x1234 and base 76, 0x34 (52) - 76 =
            // -24, which wraps to 232.
            int evenKey = (seed & 255) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Bits 8 to 15 of the seed, taken after masking to 16 bits, give a value in 0..255.
            // With the same seed 0x1234 and base 76, 0x12 (18) - 76 = -58, which wraps to 198.
            int oddKey = ((seed & 65535) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Characters at even positions use evenKey and characters at odd positions use oddKey,
            // so the two interleaved sequences are handled independently.
            for (int i = 0; i < chars.length; ++i) {
                final int parity = i % 2;
                final int position = i;
                if (parity == 0) {
                    chars[position] ^= (char) evenKey;
                    // After each even character, evenKey is rotated right by 3 within 8 bits and
                    // XORed with the character just produced. Every output therefore depends on
                    // all earlier even characters, and the loop must run front to back. Example:
                    // key 232 (11101000) rotates to 29 (00011101) before the XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 255;
                }
                else {
                    chars[position] ^= (char) oddKey;
                    // Same update for the odd sequence, which only ever sees characters at odd
                    // positions.
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 255;
                }
            }
            // Interned and cached in the slot, so every later call for this slot returns the same
            // instance without redoing the work.
            PositionCheck.decodedStrings[index] = new String(chars).intern();
        }
        return PositionCheck.decodedStrings[index];
    }
}
