/*
 * Screens incoming movement packets for coordinates and rotations that are not finite numbers or
 * are too far out of range, and reacts by flagging, printing a rate-limited console warning and
 * queueing a kick. onPacketReceiving reads the packet's double and float fields through
 * ProtocolLib StructureModifiers and hands them to the static validators. A bad position or
 * rotation ends the method early with true, while a look packet with negative-infinite yaw or
 * pitch is repaired in place and the method goes on to return false. Each instance keeps two
 * pieces of state: a one-shot kick latch and the time of the last console warning. Every message
 * text comes from decodeString, which decodes and caches entries from a static table that the
 * class initializer fills.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class BadPacketsMovementCheck extends AbstractCheck {

    /**
     * Latch that lets scheduleKick queue at most one kick for this instance; the shown code never
     * clears it.
     */
    private boolean kicked = false;

    /**
     * The PlayerData passed to super is the object scheduleKick later asks for the Player to kick.
     */
    public BadPacketsMovementCheck(PlayerData playerData) {
        super(playerData);
        this.setCheckType(CheckType.BADPACKETS);
    }

    /**
     * Reads the packet's first three doubles as x, y and z, so the packet must carry at least
     * three double fields. isFinite rejects NaN because every comparison with NaN is false. The
     * horizontal limit is a magnitude of 3.0E7 and the vertical limit is 30000, and both bounds
     * are exclusive: x = -3.0E7 or y = 30000 fails, while y = 29999.9 passes.
     */
    public static boolean isValidPosition(StructureModifier<Double> structureModifier) {
        double x = structureModifier.read(0);
        double y = structureModifier.read(1);
        double z = structureModifier.read(2);

        //NaN check, negative and positive Infinity check, 3e7 check
        return !(!isFinite(x) || !isFinite(y) || !isFinite(z)
                || Math.abs(x) >= 3.0E7D || Math.abs(z) >= 3.0E7D || Math.abs(y) >= 30000);
    }

    /**
     * Fields 0 and 1 are read as yaw and pitch. There is no range limit, so a yaw of 720.0 or a
     * pitch of -500.0 still passes, and only infinity or NaN in either field gives false.
     */
    public static boolean isValidRotation(StructureModifier<Float> structureModifier) {
        boolean check = true;

        // read returns a boxed Float, which overload resolution unboxes to float, so the private
        // float overload of isFinite is the one called here.
        if (!isFinite(structureModifier.read(0)) || !isFinite(structureModifier.read(1))) {
            check = false;
        }
        // Float.isNaN on the boxed value, checked separately for each field.
        if (structureModifier.read(0).isNaN() || structureModifier.read(1).isNaN()) {
            check = false;
        }

        return check;
    }

    /**
     * Uses the non-short-circuit & so both comparisons always run. NaN fails both, so 1.0 gives
     * true while NaN, +Infinity and -Infinity each give false.
     */
    public static boolean isFinite(double d) {
        return Double.NEGATIVE_INFINITY < d & d < Double.POSITIVE_INFINITY;
    }

    /**
     * The float is widened to double for the comparisons, and widening keeps infinities and NaN as
     * they are, so the result matches the double overload.
     */
    private static boolean isFinite(float d) {
        return Double.NEGATIVE_INFINITY < d & d < Double.POSITIVE_INFINITY;
    }

    /**
     * Epoch milliseconds of the last console warning. It starts at 0, so the first warning prints
     * at once. The position and rotation branches share it, so between them they print at most one
     * line per 1000 ms window.
     */
    private long lastWarnTime;

    /**
     * Returns true only when a flying packet that PacketSender does not ignore has an invalid
     * position or rotation. Every other case returns false, including look packets whose infinite
     * yaw or pitch was repaired below.
     */
    @Override
    public boolean onPacketReceiving(PacketType type, PacketContainer container) {
        if (PacketSender.isFlyingPacket(type) && !PacketSender.isIgnored(type)) {
            // These modifiers read and write the packet's own fields, so the writes further down
            // change the packet that was received.
            StructureModifier<Double> doubles = container.getDoubles();
            StructureModifier<Float> floats = container.getFloat();

            // Position is checked first, and a failure returns before the rotation check, so one
            // packet triggers at most one of these two branches.
            if (!isValidPosition(doubles)) {
                // The gap must be strictly more than 1000 ms. A warning 1000 ms after the previous
                // one is suppressed, but flag and scheduleKick still run on every bad packet.
                if (System.currentTimeMillis() - lastWarnTime > 1000) {
                    System.out.println(decodeString(-3655, -4608));
                    lastWarnTime = System.currentTimeMillis();
                }
                flag(decodeString(-3652, -13369), decodeString(-3649, -24764)
                        + doubles.read(0) + "" + doubles.read(1) + "" + doubles.read(2), 1000);
                // Safe to call on every bad packet, because scheduleKick returns at once after the
                // first kick has been queued.
                scheduleKick();
                return true;
            }

            if (!isValidRotation(floats)) {
                // Both rotation fields are zeroed before flagging, so the packet no longer holds
                // the invalid values even though the method returns true.
                container.getFloat().write(0, 0.0f);
                container.getFloat().write(1, 0.0f);
                if (System.currentTimeMillis() - lastWarnTime > 1000) {
                    System.out.println(decodeString(-3654, 20407));
                    lastWarnTime = System.currentTimeMillis();
                }
                flag(decodeString(-3659, 147), decodeString(-3651, 18363), 1000);
                scheduleKick();
                return true;
            }
        }

        // Runs for every packet type that got past the first block, not only flying packets, but
        // acts only on LOOK and POSITION_LOOK. It tests for exact equality with negative infinity,
        // so positive infinity or NaN is not handled here.
        if (type == PacketType.Play.Client.LOOK || type == PacketType.Play.Client.POSITION_LOOK) {
            float yaw = container.getFloat().read(0);
            float pitch = container.getFloat().read(1);
            // Yaw and pitch are repaired and flagged independently, so one packet can set both
            // fields to 0.0f and produce two flags.
            if (yaw == Float.NEGATIVE_INFINITY) {
                container.getFloat().write(0, 0.0f);
                flag(decodeString(-3659, 147), decodeString(-3650, -26481), 1);
            }
            if (pitch == Float.NEGATIVE_INFINITY) {
                container.getFloat().write(1, 0.0f);
                flag(decodeString(-3659, 147), decodeString(-3653, 31833), 1);
            }
        }

        return false;
    }

    /**
     * The latch is tested first. A missing or offline player returns before the latch is set, so a
     * later bad packet can still try again once a player is available.
     */
    private void scheduleKick() {
        if (kicked) return;
        Player player = (getPlayerData().getPlayer());
        if (player == null) return;
        if (!player.isOnline()) return;
        // The latch is set here, before the scheduled task runs, so bad packets that arrive before
        // the kick executes do not queue a second one.
        kicked = true;
        // The kick is run on the main server thread
        Bukkit.getScheduler().runTask(Matrix.getInstance(), () -> player.kickPlayer(decodeString(-3656, 15279)));
    }

    /**
     * The same test for a Bukkit Location, except that y may reach 3.0E7 here instead of 30000.
     * For example, y = 50000 is valid for this method but invalid in isValidPosition.
     */
    public static boolean isValidLocation(Location l) {
        return !(!isFinite(l.getX()) || !isFinite(l.getY()) || !isFinite(l.getZ())
                || Math.abs(l.getX()) >= 3.0E7D || Math.abs(l.getZ()) >= 3.0E7D || Math.abs(l.getY()) >= 3.0E7D);
    }

    /**
     * Decoded results indexed like encodedStrings. decodeString fills it lazily, and an entry
     * stays null until its first successful decode.
     */
    private static final String[] stringCache;

    /**
     * Static value that the class initializer sets to null through setStringKey, and that is
     * exposed through the accessor pair below.
     */
    private static String stringKey;

    public static void setStringKey(String key) {
        stringKey = key;
    }

    public static String getStringKey() {
        return stringKey;
    }

    /**
     * One entry per segment taken from the initializer's blobs. Any slot left null makes
     * decodeString return a "$" placeholder for that index.
     */
    private static final String[] encodedStrings;

    // Unpacks the encoded string table: each blob is a sequence of length-prefixed segments,
    // every character XOR-ed with the blob key and a 7-entry salt
    static {
        // Nine slots, written in order through stringIndex. A tenth segment would throw
        // ArrayIndexOutOfBoundsException during class initialization.
        String[] decoded = new String[9];
        int stringIndex = 0;
        String blob = "";
        int blobLength = "".length();
        // Length of the first segment of the current blob. Each later length is read from the blob
        // itself, from the character that follows the previous segment.
        char segmentLength = '\u001b';
        // Starts at -1 because the loop increments position before reading. After a segment,
        // position points at the next length character, and that increment then steps past it.
        int position = -1;
        int blobKey = 10;
        boolean secondBlob = false;
        setStringKey(null);
        while (true) {
            position++;
            // An empty current blob ends the whole unpacking, including any second blob not yet
            // reached.
            if (blob.isEmpty()) break;
            char[] charArray = blob.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int salt;
                // The salt repeats every seven characters, so index 8 uses the same salt as index
                // 1. The effective key for a character is blobKey XOR salt.
                switch (i % 7) {
                    case 0:
                        salt = 35;
                        break;
                    case 1:
                        salt = 39;
                        break;
                    case 2:
                        salt = 98;
                        break;
                    case 3:
                        salt = 41;
                        break;
                    case 4:
                        salt = 43;
                        break;
                    case 5:
                        salt = 15;
                        break;
                    default:
                        salt = 77;
                        break;
                }
                // XOR undoes itself, so applying the same per-position key a second time would
                // restore the stored character.
                charArray[i] = (char) (charArray[i] ^ (blobKey ^ salt));
                i++;
            } while (i < charArray.length);
            // Each decoded segment is interned and stored in the next free slot.
            decoded[stringIndex++] = new String(charArray).intern();
            // If characters remain after this segment, the next character is taken as the next
            // segment's length and the loop continues with that segment.
            if ((position += segmentLength) < blobLength) {
                segmentLength = blob.charAt(position);
                continue;
            }
            // After the second blob's data runs out, unpacking stops. Two blobs is the maximum.
            if (secondBlob) {
                break;
            }
            // Switches to the second blob, which has its own initial segment length and its own
            // blobKey. position is reset to -1 for the same increment-first reason as before.
            secondBlob = true;
            blob = "";
            blobLength = "".length();
            segmentLength = '&';
            position = -1;
            blobKey = 50;
        }
        // Both final fields are assigned once here. The cache starts with all nine slots null.
        encodedStrings = decoded;
        stringCache = new String[9];
    }

    /**
     * Maps id to a table slot, decodes that slot on first use and returns the cached string
     * afterwards. The cache is keyed only by index, so once a slot is decoded its key argument is
     * no longer used. Here -3659 appears twice, both times with 147.
     */
    private static String decodeString(int id, int key) {
        // XOR with the constant, then keep the low 16 bits. For example, -3655 is 0xFFFFF1B9,
        // which XORed with 0xFFFFF1BD gives 0x4, so slot 4. The nine ids used in this class map to
        // slots 0 through 8, one each, and any other id would land outside the nine-slot arrays.
        int index = (id ^ 0xFFFFF1BD) & 0xFFFF;
        if (stringCache[index] == null) {
            // The placeholder is not stored in stringCache, so each call for an empty slot builds
            // it again.
            if (encodedStrings[index] == null) return "$" + id;
            char[] charArray = encodedStrings[index].toCharArray();
            int tableKey;
            // The low byte of the stored string's first character chooses a table value from 0 to
            // 255, and both running keys below start from that value.
            switch (charArray[0] & 255) {
                case 0:
                    tableKey = 25;
                    break;
                case 1:
                    tableKey = 187;
                    break;
                case 2:
                    tableKey = 26;
                    break;
                case 3:
                    tableKey = 142;
                    break;
                case 4:
                    tableKey = 55;
                    break;
                case 5:
                    tableKey = 62;
                    break;
                case 6:
                    tableKey = 38;
                    break;
                case 7:
                    tableKey = 49;
                    break;
                case 8:
                    tableKey = 21;
                    break;
                case 9:
                    tableKey = 169;
                    break;
                case 10:
                    tableKey = 158;
                    break;
                case 11:
                    tableKey = 39;
                    break;
                case 12:
                    tableKey = 58;
                    break;
                case 13:
                    tableKey = 69;
                    break;
                case 14:
                    tableKey = 44;
                    break;
                case 15:
                    tableKey = 19;
                    break;
                case 16:
                    tableKey = 139;
                    break;
                case 17:
                    tableKey = 82;
                    break;
                case 18:
                    tableKey = 246;
                    break;
                case 19:
                    tableKey = 54;
                    break;
                case 20:
                    tableKey = 83;
                    break;
                case 21:
                    tableKey = 110;
                    break;
                case 22:
                    tableKey = 204;
                    break;
                case 23:
                    tableKey = 40;
                    break;
                case 24:
                    tableKey = 112;
                    break;
                case 25:
                    tableKey = 205;
                    break;
                case 26:
                    tableKey = 181;
                    break;
                case 27:
                    tableKey = 78;
                    break;
                case 28:
                    tableKey = 221;
                    break;
                case 29:
                    tableKey = 87;
                    break;
                case 30:
                    tableKey = 254;
                    break;
                case 31:
                    tableKey = 198;
                    break;
                case 32:
                    tableKey = 193;
                    break;
                case 33:
                    tableKey = 250;
                    break;
                case 34:
                    tableKey = 247;
                    break;
                case 35:
                    tableKey = 120;
                    break;
                case 36:
                    tableKey = 144;
                    break;
                case 37:
                    tableKey = 4;
                    break;
                case 38:
                    tableKey = 107;
                    break;
                case 39:
                    tableKey = 24;
                    break;
                case 40:
                    tableKey = 47;
                    break;
                case 41:
                    tableKey = 188;
                    break;
                case 42:
                    tableKey = 148;
                    break;
                case 43:
                    tableKey = 178;
                    break;
                case 44:
                    tableKey = 86;
                    break;
                case 45:
                    tableKey = 15;
                    break;
                case 46:
                    tableKey = 172;
                    break;
                case 47:
                    tableKey = 248;
                    break;
                case 48:
                    tableKey = 154;
                    break;
                case 49:
                    tableKey = 51;
                    break;
                case 50:
                    tableKey = 46;
                    break;
                case 51:
                    tableKey = 115;
                    break;
                case 52:
                    tableKey = 220;
                    break;
                case 53:
                    tableKey = 195;
                    break;
                case 54:
                    tableKey = 59;
                    break;
                case 55:
                    tableKey = 162;
                    break;
                case 56:
                    tableKey = 119;
                    break;
                case 57:
                    tableKey = 152;
                    break;
                case 58:
                    tableKey = 185;
                    break;
                case 59:
                    tableKey = 182;
                    break;
                case 60:
                    tableKey = 184;
                    break;
                case 61:
                    tableKey = 109;
                    break;
                case 62:
                    tableKey = 150;
                    break;
                case 63:
                    tableKey = 70;
                    break;
                case 64:
                    tableKey = 5;
                    break;
                case 65:
                    tableKey = 168;
                    break;
                case 66:
                    tableKey = 197;
                    break;
                case 67:
                    tableKey = 232;
                    break;
                case 68:
                    tableKey = 229;
                    break;
                case 69:
                    tableKey = 1;
                    break;
                case 70:
                    tableKey = 63;
                    break;
                case 71:
                    tableKey = 200;
                    break;
                case 72:
                    tableKey = 130;
                    break;
                case 73:
                    tableKey = 223;
                    break;
                case 74:
                    tableKey = 165;
                    break;
                case 75:
                    tableKey = 253;
                    break;
                case 76:
                    tableKey = 85;
                    break;
                case 77:
                    tableKey = 65;
                    break;
                case 78:
                    tableKey = 191;
                    break;
                case 79:
                    tableKey = 0;
                    break;
                case 80:
                    tableKey = 215;
                    break;
                case 81:
                    tableKey = 196;
                    break;
                case 82:
                    tableKey = 11;
                    break;
                case 83:
                    tableKey = 138;
                    break;
                case 84:
                    tableKey = 174;
                    break;
                case 85:
                    tableKey = 140;
                    break;
                case 86:
                    tableKey = 80;
                    break;
                case 87:
                    tableKey = 199;
                    break;
                case 88:
                    tableKey = 124;
                    break;
                case 89:
                    tableKey = 23;
                    break;
                case 90:
                    tableKey = 116;
                    break;
                case 91:
                    tableKey = 190;
                    break;
                case 92:
                    tableKey = 96;
                    break;
                case 93:
                    tableKey = 212;
                    break;
                case 94:
                    tableKey = 214;
                    break;
                case 95:
                    tableKey = 226;
                    break;
                case 96:
                    tableKey = 183;
                    break;
                case 97:
                    tableKey = 102;
                    break;
                case 98:
                    tableKey = 41;
                    break;
                case 99:
                    tableKey = 137;
                    break;
                case 100:
                    tableKey = 128;
                    break;
                case 101:
                    tableKey = 94;
                    break;
                case 102:
                    tableKey = 104;
                    break;
                case 103:
                    tableKey = 179;
                    break;
                case 104:
                    tableKey = 122;
                    break;
                case 105:
                    tableKey = 8;
                    break;
                case 106:
                    tableKey = 13;
                    break;
                case 107:
                    tableKey = 131;
                    break;
                case 108:
                    tableKey = 218;
                    break;
                case 109:
                    tableKey = 93;
                    break;
                case 110:
                    tableKey = 77;
                    break;
                case 111:
                    tableKey = 16;
                    break;
                case 112:
                    tableKey = 99;
                    break;
                case 113:
                    tableKey = 20;
                    break;
                case 114:
                    tableKey = 97;
                    break;
                case 115:
                    tableKey = 43;
                    break;
                case 116:
                    tableKey = 206;
                    break;
                case 117:
                    tableKey = 27;
                    break;
                case 118:
                    tableKey = 42;
                    break;
                case 119:
                    tableKey = 245;
                    break;
                case 120:
                    tableKey = 161;
                    break;
                case 121:
                    tableKey = 79;
                    break;
                case 122:
                    tableKey = 225;
                    break;
                case 123:
                    tableKey = 72;
                    break;
                case 124:
                    tableKey = 90;
                    break;
                case 125:
                    tableKey = 171;
                    break;
                case 126:
                    tableKey = 237;
                    break;
                case 127:
                    tableKey = 157;
                    break;
                case 128:
                    tableKey = 219;
                    break;
                case 129:
                    tableKey = 56;
                    break;
                case 130:
                    tableKey = 203;
                    break;
                case 131:
                    tableKey = 111;
                    break;
                case 132:
                    tableKey = 159;
                    break;
                case 133:
                    tableKey = 22;
                    break;
                case 134:
                    tableKey = 67;
                    break;
                case 135:
                    tableKey = 14;
                    break;
                case 136:
                    tableKey = 235;
                    break;
                case 137:
                    tableKey = 95;
                    break;
                case 138:
                    tableKey = 146;
                    break;
                case 139:
                    tableKey = 48;
                    break;
                case 140:
                    tableKey = 127;
                    break;
                case 141:
                    tableKey = 103;
                    break;
                case 142:
                    tableKey = 136;
                    break;
                case 143:
                    tableKey = 114;
                    break;
                case 144:
                    tableKey = 241;
                    break;
                case 145:
                    tableKey = 33;
                    break;
                case 146:
                    tableKey = 211;
                    break;
                case 147:
                    tableKey = 101;
                    break;
                case 148:
                    tableKey = 230;
                    break;
                case 149:
                    tableKey = 73;
                    break;
                case 150:
                    tableKey = 57;
                    break;
                case 151:
                    tableKey = 233;
                    break;
                case 152:
                    tableKey = 74;
                    break;
                case 153:
                    tableKey = 117;
                    break;
                case 154:
                    tableKey = 151;
                    break;
                case 155:
                    tableKey = 18;
                    break;
                case 156:
                    tableKey = 251;
                    break;
                case 157:
                    tableKey = 216;
                    break;
                case 158:
                    tableKey = 7;
                    break;
                case 159:
                    tableKey = 217;
                    break;
                case 160:
                    tableKey = 35;
                    break;
                case 161:
                    tableKey = 53;
                    break;
                case 162:
                    tableKey = 227;
                    break;
                case 163:
                    tableKey = 236;
                    break;
                case 164:
                    tableKey = 231;
                    break;
                case 165:
                    tableKey = 10;
                    break;
                case 166:
                    tableKey = 252;
                    break;
                case 167:
                    tableKey = 209;
                    break;
                case 168:
                    tableKey = 76;
                    break;
                case 169:
                    tableKey = 242;
                    break;
                case 170:
                    tableKey = 155;
                    break;
                case 171:
                    tableKey = 222;
                    break;
                case 172:
                    tableKey = 36;
                    break;
                case 173:
                    tableKey = 234;
                    break;
                case 174:
                    tableKey = 149;
                    break;
                case 175:
                    tableKey = 189;
                    break;
                case 176:
                    tableKey = 134;
                    break;
                case 177:
                    tableKey = 249;
                    break;
                case 178:
                    tableKey = 45;
                    break;
                case 179:
                    tableKey = 123;
                    break;
                case 180:
                    tableKey = 31;
                    break;
                case 181:
                    tableKey = 201;
                    break;
                case 182:
                    tableKey = 238;
                    break;
                case 183:
                    tableKey = 28;
                    break;
                case 184:
                    tableKey = 125;
                    break;
                case 185:
                    tableKey = 126;
                    break;
                case 186:
                    tableKey = 12;
                    break;
                case 187:
                    tableKey = 207;
                    break;
                case 188:
                    tableKey = 9;
                    break;
                case 189:
                    tableKey = 98;
                    break;
                case 190:
                    tableKey = 166;
                    break;
                case 191:
                    tableKey = 66;
                    break;
                case 192:
                    tableKey = 50;
                    break;
                case 193:
                    tableKey = 106;
                    break;
                case 194:
                    tableKey = 239;
                    break;
                case 195:
                    tableKey = 145;
                    break;
                case 196:
                    tableKey = 2;
                    break;
                case 197:
                    tableKey = 143;
                    break;
                case 198:
                    tableKey = 213;
                    break;
                case 199:
                    tableKey = 208;
                    break;
                case 200:
                    tableKey = 147;
                    break;
                case 201:
                    tableKey = 186;
                    break;
                case 202:
                    tableKey = 202;
                    break;
                case 203:
                    tableKey = 75;
                    break;
                case 204:
                    tableKey = 32;
                    break;
                case 205:
                    tableKey = 71;
                    break;
                case 206:
                    tableKey = 3;
                    break;
                case 207:
                    tableKey = 92;
                    break;
                case 208:
                    tableKey = 156;
                    break;
                case 209:
                    tableKey = 192;
                    break;
                case 210:
                    tableKey = 228;
                    break;
                case 211:
                    tableKey = 129;
                    break;
                case 212:
                    tableKey = 34;
                    break;
                case 213:
                    tableKey = 160;
                    break;
                case 214:
                    tableKey = 163;
                    break;
                case 215:
                    tableKey = 30;
                    break;
                case 216:
                    tableKey = 81;
                    break;
                case 217:
                    tableKey = 68;
                    break;
                case 218:
                    tableKey = 17;
                    break;
                case 219:
                    tableKey = 88;
                    break;
                case 220:
                    tableKey = 175;
                    break;
                case 221:
                    tableKey = 52;
                    break;
                case 222:
                    tableKey = 167;
                    break;
                case 223:
                    tableKey = 84;
                    break;
                case 224:
                    tableKey = 29;
                    break;
                case 225:
                    tableKey = 100;
                    break;
                case 226:
                    tableKey = 60;
                    break;
                case 227:
                    tableKey = 132;
                    break;
                case 228:
                    tableKey = 141;
                    break;
                case 229:
                    tableKey = 164;
                    break;
                case 230:
                    tableKey = 105;
                    break;
                case 231:
                    tableKey = 91;
                    break;
                case 232:
                    tableKey = 243;
                    break;
                case 233:
                    tableKey = 64;
                    break;
                case 234:
                    tableKey = 89;
                    break;
                case 235:
                    tableKey = 255;
                    break;
                case 236:
                    tableKey = 180;
                    break;
                case 237:
                    tableKey = 176;
                    break;
                case 238:
                    tableKey = 6;
                    break;
                case 239:
                    tableKey = 173;
                    break;
                case 240:
                    tableKey = 118;
                    break;
                case 241:
                    tableKey = 224;
                    break;
                case 242:
                    tableKey = 170;
                    break;
                case 243:
                    tableKey = 121;
                    break;
                case 244:
                    tableKey = 133;
                    break;
                case 245:
                    tableKey = 194;
                    break;
                case 246:
                    tableKey = 108;
                    break;
                case 247:
                    tableKey = 61;
                    break;
                case 248:
                    tableKey = 210;
                    break;
                case 249:
                    tableKey = 135;
                    break;
                case 250:
                    tableKey = 113;
                    break;
                case 251:
                    tableKey = 37;
                    break;
                case 252:
                    tableKey = 153;
                    break;
                case 253:
                    tableKey = 177;
                    break;
                case 254:
                    tableKey = 240;
                    break;
                default:
                    tableKey = 244;
                    break;
            }

            // The key's low byte minus the table value, wrapped into 0 to 255. For example, a low
            // byte of 147 with a table value of 200 gives -53, which becomes 203.
            int firstKeyChar = (key & 255) - tableKey;
            if (firstKeyChar < 0) {
                firstKeyChar += 256;
            }
            // The second byte of the key's low 16 bits, wrapped the same way. For key -4608, key &
            // 0xFFFF is 0xEE00, so this byte is 238 and the low byte used above is 0.
            int secondKeyChar = ((key & '\uffff') >>> 8) - tableKey;
            if (secondKeyChar < 0) {
                secondKeyChar += 256;
            }

            // Even and odd positions each use their own running key. After each character is
            // decoded, its key is rotated right by three bits within eight bits, then XORed with
            // the decoded character, so every output depends on all earlier outputs of the same
            // parity. For example, a key of 1 rotates to 32 before the XOR.
            for (int i = 0; i < charArray.length; ++i) {
                if (i % 2 == 0) {
                    charArray[i] = (char) (charArray[i] ^ firstKeyChar);
                    firstKeyChar = ((firstKeyChar >>> 3 | firstKeyChar << 5) ^ charArray[i]) & 255;
                } else {
                    charArray[i] = (char) (charArray[i] ^ secondKeyChar);
                    secondKeyChar = ((secondKeyChar >>> 3 | secondKeyChar << 5) ^ charArray[i]) & 255;
                }
            }

            // The interned result is cached, so later calls for this slot skip the whole decode.
            stringCache[index] = new String(charArray).intern();
        }
        return stringCache[index];
    }

    /**
     * Returns the exception it is given, unchanged.
     */
    private static RuntimeException passThrough(RuntimeException e){
        return e;
    }
}
