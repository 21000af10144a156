/*
 * Flags suspicious movement after a hit, only where the server's minor version is 8, by comparing
 * where a player moved with four points one unit of look direction in front of, behind, left of
 * and right of the start of the move. Entity damage events arm the check by setting sweepActive
 * and lastSweepTime. Velocity events push lastVelocityTime forward, and expireSweepFlag disarms
 * the check once the last damage event is more than a second old. Each move is judged only while
 * armed, at least two seconds after the last velocity update and without speed or jump effects.
 * computeHitResult turns the move into a HitResult, and checkMove tests its distances against
 * fixed bands before flagging. Configuration sits in static fields that every instance shares, and
 * the static helpers do the distance, range and rounding arithmetic.
 */
package me.quanebex.matrix;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import calvedor.org.java_websocket.drafts.Draft_6455$iiIiIiiiii;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class KnockbackCheck extends AbstractCheck {

    /**
     * Time in milliseconds of the last velocity event, or of a sweep attack on 1.9 and later.
     * checkMove waits until 2000 ms have passed since then. It starts at 0, so before any event
     * the wait is already satisfied.
     */
    private long lastVelocityTime;
    /**
     * Every entity damage event sets it and expireSweepFlag clears it. checkMove does nothing
     * while it is false.
     */
    private boolean sweepActive = false;
    /**
     * Time of the latest damage event. expireSweepFlag clears sweepActive once more than 1000 ms
     * have passed since it.
     */
    private long lastSweepTime;

    /**
     * Registers under the knockback category. enabled and threshold keep the static defaults false
     * and 0 until loadConfig runs.
     */
    public KnockbackCheck(PlayerSession session) {
        super(session);
        setCategory(CheckCategory.KNOCKBACK);
    }

    @Override
    public void checkMove(PlayerMoveEvent event, Location from, Location to) {
        Player player = event.getPlayer();

        // Runs only while a recent damage event keeps sweepActive set, at least 2000 ms after the
        // last velocity update, and without speed or jump effects, which change how far a player
        // travels in one move.
        if (sweepActive && System.currentTimeMillis() - lastVelocityTime >= 2000L
                && !player.hasPotionEffect(PotionEffectType.SPEED)
                && !player.hasPotionEffect(PotionEffectType.JUMP)) {
            // Built only from this move's from and to, so each move event is judged on its own
            // without earlier positions.
            HitResult result = computeHitResult(player, from, to);
            HitType type = result.getType();

            // Length of the whole move in the x-z plane, used only by the final speed test.
            double horizontalDistance = horizontalDistance(from, to);
            double hitDistance = result.getDistance();
            // MIDDLE results, chosen when the back point is nearest, are compared with the back
            // distance, and SIDE results with the nearer side distance. EDGE results are computed
            // too, but the version test below always rejects them.
            double reference = type == HitType.MIDDLE ? result.getSecond() : result.getMin();
            // Front distance divided by the reference. Example: front 1.0 and reference 0.7 give
            // about 1.4286.
            double ratio = hitDistance / reference;

            // The geometry above runs even when the check is disabled; this return only skips the
            // band tests and the flag.
            if (!enabled) return;

            int version = ServerVersion.getMinorVersion();
            // Every band must hold, and only on minor version 8. Trace with front 1.0 and
            // reference 0.7: the gap 0.3 lies in (0.19, 0.6); 0.7 lies in (0.63, 0.8) and above
            // 0.6999; the ratio 1.4286 falls in neither [1.0, 1.2] nor [1.3, 1.365] and is below
            // 2.0. That move goes on to the speed test, while a reference of 0.69 would stop it
            // here.
            if (version == 8 && type != HitType.EDGE
                    && isBetweenExclusive(Math.abs(hitDistance - reference), 0.19, 0.6)
                    && isBetweenExclusive(reference, 0.63, 0.8)
                    && !isBetween(reference, 0.68, 0.6999)
                    && !isInAnyRange(ratio, 1.0, 1.2, 1.3, 1.365)
                    && ratio < 2.0) {

                // Flags only if the whole move covered more than 0.267 blocks horizontally or the
                // player is sprinting. A move between worlds measures 0 here, so only sprinting
                // can flag it.
                if (horizontalDistance > 0.267 || player.isSprinting()) {
                    // The two message arguments come from decoded table slots 1 and 4, and the
                    // configured threshold is passed along with them.
                    flag(
                            StringDecoder.decode(Draft_6455$iiIiIiiiii.____(decodeString(27121, -25384), -828130156)),
                            StringDecoder.decode(Draft_6455$iiIiIiiiii.____(decodeString(27124, 11013), 343962331)),
                            threshold
                    );
                }
            }
        }
    }

    /**
     * On 1.9 and later, a sweep attack also stamps lastVelocityTime, which holds checkMove off for
     * the next 2000 ms. The false written inside that branch is replaced straight away, because
     * every damage event, sweep or not, ends with sweepActive true and a fresh lastSweepTime.
     */
    @Override
    public void onDamageByEntity(EntityDamageByEntityEvent event) {
        if (ServerVersion.getMinorVersion() >= 9
                && event.getCause() == EntityDamageEvent.DamageCause.ENTITY_SWEEP_ATTACK) {
            sweepActive = false;
            lastVelocityTime = System.currentTimeMillis();
        }
        sweepActive = true;
        lastSweepTime = System.currentTimeMillis();
    }

    /**
     * Any velocity applied to the player restarts the 2000 ms wait in checkMove, so a move is
     * judged only after two seconds with no velocity event.
     */
    @Override
    public void onVelocity(PlayerVelocityEvent event) {
        lastVelocityTime = System.currentTimeMillis();
    }

    /**
     * Once this has run, sweepActive stays true only within 1000 ms of the last damage event.
     * Together with the 2000 ms velocity wait, moves are checked shortly after a hit but well
     * after any velocity update.
     */
    @Override
    public void expireSweepFlag() {
        if (sweepActive && System.currentTimeMillis() - lastSweepTime > 1000L) {
            sweepActive = false;
        }
    }

    /**
     * Classifies where the move ended relative to four points around its start, using only x-z
     * distances. It returns the front, back and nearer side distances in the distance, second and
     * min slots, in that order.
     */
    private HitResult computeHitResult(Player player, Location from, Location to) {
        // Bukkit's getDirection gives a unit vector that includes pitch, so its horizontal part
        // has length cos(pitch). Looking further up or down pulls the front and back points toward
        // from.
        Vector direction = from.getDirection().clone();
        Location leftLocation = from.clone();
        Location rightLocation = from.clone();

        // Turning the yaw of the clones by 90 degrees each way gives the two perpendicular
        // directions without touching from. Pitch is kept, so their horizontal length also scales
        // with cos(pitch).
        leftLocation.setYaw(leftLocation.getYaw() - 90.0F);
        rightLocation.setYaw(rightLocation.getYaw() + 90.0F);

        Vector left = leftLocation.clone().getDirection().clone();
        Vector right = rightLocation.clone().getDirection().clone();

        // The y components are filled in but ignored, since horizontalDistance(Vector, Vector)
        // reads only x and z.
        Vector front = new Vector(
                from.getX() + direction.getX(),
                from.getY() + direction.getY(),
                from.getZ() + direction.getZ()
        ).clone();

        Vector back = new Vector(
                from.getX() - direction.getX(),
                from.getY() - direction.getY(),
                from.getZ() - direction.getZ()
        ).clone();

        Vector leftPoint = new Vector(
                from.getX() + left.getX(),
                from.getY() + left.getY(),
                from.getZ() + left.getZ()
        ).clone();

        Vector rightPoint = new Vector(
                from.getX() + right.getX(),
                from.getY() + right.getY(),
                from.getZ() + right.getZ()
        ).clone();

        Vector targetPoint = to.toVector().clone();

        double frontDistance = horizontalDistance(targetPoint, front);
        double backDistance = horizontalDistance(targetPoint, back);
        double leftDistance = horizontalDistance(targetPoint, leftPoint);
        double rightDistance = horizontalDistance(targetPoint, rightPoint);
        double sideDistance = Math.min(leftDistance, rightDistance);
        // minimumOf returns one of its arguments unchanged, so the exact == tests below can tell
        // which point is nearest. Back is tested first, so a tie between back and side gives
        // MIDDLE.
        double shortest = minimumOf(frontDistance, backDistance, sideDistance);

        if (shortest == backDistance) {
            return new HitResult(HitType.MIDDLE, frontDistance, backDistance, sideDistance);
        } else if (shortest == sideDistance) {
            if (isBetween(frontDistance, 0.75, 0.85)) {
                return new HitResult(HitType.EDGE, frontDistance, backDistance, sideDistance);
            } else if (isBetween(frontDistance, 1.001, 1.1999)) {
                return new HitResult(HitType.EDGE, frontDistance, backDistance, sideDistance);
            } else if (frontDistance < 0.7) {
                return new HitResult(HitType.EDGE, frontDistance, backDistance, sideDistance);
            } else if (!isBetweenExclusive(frontDistance, 0.925, 0.955)) {
                return new HitResult(HitType.SIDE, frontDistance, backDistance, sideDistance);
            } else {
                return new HitResult(HitType.EDGE, frontDistance, backDistance, sideDistance);
            }
        } else {
            // Reached when the front point is nearest, or when a NaN distance makes both equality
            // tests fail; both cases give EDGE.
            return new HitResult(HitType.EDGE, frontDistance, backDistance, sideDistance);
        }
    }

    /**
     * Reads enabled (default true) and threshold (default 8) from the check configuration, under
     * keys held in decoded slots 5 and 0. Both fields are static, so loading on any instance
     * changes them for every session.
     */
    @Override
    public void loadConfig() {
        enabled = getCheckConfig().getBoolean(
                StringDecoder.decode(Draft_6455$iiIiIiiiii.____(decodeString(27125, 28756), 1929518726)),
                true
        );
        threshold = getCheckConfig().getInt(
                StringDecoder.decode(Draft_6455$iiIiIiiiii.____(decodeString(27120, 7254), 556129759)),
                8
        );
    }

    /**
     * Static, so all KnockbackCheck instances share it; false until loadConfig runs.
     */
    private static boolean enabled;
    /**
     * Passed to flag on every detection. It is 0 until loadConfig runs, and 8 when the
     * configuration holds no value.
     */
    private static int threshold;

    /**
     * Straight-line distance in the x-z plane, ignoring y. Example: dx 3 and dz 4 give 5. Points
     * in different worlds return 0 instead of a distance.
     */
    public static strictfp double horizontalDistance(Location a, Location b) {
        if (!a.getWorld().equals(b.getWorld())) return 0.0D;

        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return Math.sqrt(square(dx) + square(dz));
    }

    /**
     * Same x-z distance for vectors, with no world check.
     */
    public static strictfp double horizontalDistance(Vector a, Vector b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return Math.sqrt(square(dx) + square(dz));
    }

    /**
     * Both bounds are excluded, so isBetweenExclusive(0.6, 0.19, 0.6) is false.
     */
    public static strictfp boolean isBetweenExclusive(Number number, Number lower, Number upper) {
        return isBetweenBounds(number, lower, upper, false);
    }

    /**
     * Both bounds are included, so isBetween(0.6, 0.19, 0.6) is true.
     */
    public static strictfp boolean isBetween(Number number, Number lower, Number upper) {
        return isBetweenBounds(number, lower, upper, true);
    }

    /**
     * Only the bounds pass through normalize, which leaves whole numbers alone and rounds others
     * to 15 decimal places. The tested value is compared as given. Bounds are not reordered, so a
     * lower bound above the upper one makes every test false.
     */
    public static strictfp boolean isBetweenBounds(Number number, Number lower, Number upper, boolean inclusive) {
        double value = number.doubleValue();
        double low = normalize(lower.doubleValue());
        double high = normalize(upper.doubleValue());

        return inclusive ? value >= low && value <= high : value > low && value < high;
    }

    /**
     * Treats bounds as consecutive [low, high] pairs and reports whether value lies in any of
     * them, ends included. Example: 1.31 against (1.0, 1.2, 1.3, 1.365) misses the first pair at i
     * = 1 and hits the second at i = 3, so it returns true. An empty array returns false, and an
     * odd count throws before any pair is tested, with the length placed in the message.
     */
    public static strictfp boolean isInAnyRange(double value, double... bounds) {
        if (bounds.length % 2 != 0) {
            throw new IllegalArgumentException(
                    StringDecoder.decode(Draft_6455$iiIiIiiiii.____(decodeString(27122, 28820), 853047485))
                            + bounds.length
                            + StringDecoder.decode(Draft_6455$iiIiIiiiii.____(decodeString(27123, -5442), 1815605799))
            );
        }

        // i starts at 1 and steps by 2, so bounds[i - 1] and bounds[i] always form one pair.
        for (int i = 1; i < bounds.length; i += 2) {
            if (isBetween(value, bounds[i - 1], bounds[i])) return true;
        }
        return false;
    }

    public static strictfp double square(double value) {
        return value * value;
    }

    /**
     * Rounds half up at the given number of decimal places through BigDecimal. new
     * BigDecimal(double) takes the exact binary value, so results follow that value rather than
     * the printed decimal; 1.25 is exact and rounds to 1.3 at one place. Negative places throw,
     * with the count in the message.
     */
    public static strictfp double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException(
                    StringDecoder.decode(Draft_6455$iiIiIiiiii.____(decodeString(27126, -12908), -506455064))
                            + places
            );
        }
        // NaN or infinite input makes the BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * value % 1 is exactly 0 for whole numbers, which come back unchanged, and any fraction is
     * rounded to 15 places. NaN and infinities give NaN for the remainder, so they reach round and
     * its exception.
     */
    public static strictfp double normalize(double value) {
        return value % 1 == 0 ? value : round(value, 15);
    }

    /**
     * Returns NaN for a null or empty array. Math.min returns one of its operands, so the result
     * is always one of the elements, and any NaN element makes the result NaN.
     */
    public static strictfp double minimumOf(double... values) {
        if (values == null || values.length == 0) return Double.NaN;
        if (values.length == 1) return values[0];

        double min = values[0];
        for (int i = 1; i < values.length; i++) {
            min = Math.min(min, values[i]);
        }
        return min;
    }

    /**
     * List form with the same rules: NaN for null or empty, otherwise the smallest element, with
     * each Double unboxed before Math.min.
     */
    public static strictfp double minimumOf(List<Double> values) {
        if (values == null || values.isEmpty()) return Double.NaN;
        if (values.size() == 1) return values.get(0);

        double min = values.get(0);
        for (int i = 1; i < values.size(); i++) {
            min = Math.min(min, values.get(i));
        }
        return min;
    }

    /**
     * Seven raw entries, filled once by the static initializer; decodeString turns each into text.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache parallel to encodedStrings; a null slot means that entry is not decoded yet.
     */
    private static final String[] decodedStrings;

    // Splits the two length-prefixed blobs into chunks and XORs each chunk with its blob key
    static {
        // Seven slots, matching the seven indices decodeString derives from the ids this class
        // passes to it.
        String[] strings = new String[7];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = 31;
        int pos = -1;
        int key = 119;
        boolean firstBlob = true;

        while (true) {
            pos++;
            // pos is advanced before reading, so each chunk starts one past the previous length
            // marker and spans chunkLength characters.
            String chunk = blob.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters, and each character is XORed with key ^
                // mask, so one blob key gives a different pattern at each position.
                switch (index % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 85;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Entries are stored in the order the chunks are read, so slot numbers follow chunk
            // order across both blobs.
            strings[count++] = new String(chars).intern();

            // pos now points just past the chunk. If it is still inside the blob, that character's
            // code becomes the next chunk's length and the loop goes on.
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            // When the first blob runs out, the loop switches to the second with its own key and
            // starting length; when the second runs out, the loop ends.
            if (!firstBlob) {
                break;
            }
            firstBlob = false;
            blob = "";
            blobLength = blob.length();
            chunkLength = 28;
            pos = -1;
            key = 33;
        }
        encodedStrings = strings;
        decodedStrings = new String[7];
    }

    // Decodes the table entry selected by i once and caches the result
    private static String decodeString(int i, int xorValue) {
        // Callers pass ids 27120 through 27126. 0x69f0 is 27120, and those ids differ from it only
        // in the low three bits, so the XOR yields slots 0 through 6. Example: 27124 ^ 27120 = 4.
        int index = (i ^ 0x69f0) & 0xFFFF;
        // Once a slot is decoded, later calls return the cached text and ignore xorValue.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();

            int result;
            // The low byte of the first character picks an offset from a fixed table. The cases
            // cover 0 through 254, and the default covers 255.
            switch (chars[0] & 0xFF) {
                case 0:
                    result = 210;
                    break;
                case 1:
                    result = 106;
                    break;
                case 2:
                    result = 202;
                    break;
                case 3:
                    result = 255;
                    break;
                case 4:
                    result = 78;
                    break;
                case 5:
                    result = 54;
                    break;
                case 6:
                    result = 56;
                    break;
                case 7:
                    result = 88;
                    break;
                case 8:
                    result = 204;
                    break;
                case 9:
                    result = 1;
                    break;
                case 10:
                    result = 87;
                    break;
                case 11:
                    result = 158;
                    break;
                case 12:
                    result = 113;
                    break;
                case 13:
                    result = 32;
                    break;
                case 14:
                    result = 243;
                    break;
                case 15:
                    result = 22;
                    break;
                case 16:
                    result = 223;
                    break;
                case 17:
                    result = 184;
                    break;
                case 18:
                    result = 63;
                    break;
                case 19:
                    result = 178;
                    break;
                case 20:
                    result = 122;
                    break;
                case 21:
                    result = 165;
                    break;
                case 22:
                    result = 217;
                    break;
                case 23:
                    result = 21;
                    break;
                case 24:
                    result = 5;
                    break;
                case 25:
                    result = 221;
                    break;
                case 26:
                    result = 125;
                    break;
                case 27:
                    result = 209;
                    break;
                case 28:
                    result = 138;
                    break;
                case 29:
                    result = 142;
                    break;
                case 30:
                    result = 250;
                    break;
                case 31:
                    result = 188;
                    break;
                case 32:
                    result = 175;
                    break;
                case 33:
                    result = 173;
                    break;
                case 34:
                    result = 109;
                    break;
                case 35:
                    result = 229;
                    break;
                case 36:
                    result = 208;
                    break;
                case 37:
                    result = 190;
                    break;
                case 38:
                    result = 194;
                    break;
                case 39:
                    result = 7;
                    break;
                case 40:
                    result = 42;
                    break;
                case 41:
                    result = 62;
                    break;
                case 42:
                    result = 219;
                    break;
                case 43:
                    result = 93;
                    break;
                case 44:
                    result = 177;
                    break;
                case 45:
                    result = 179;
                    break;
                case 46:
                    result = 16;
                    break;
                case 47:
                    result = 3;
                    break;
                case 48:
                    result = 84;
                    break;
                case 49:
                    result = 69;
                    break;
                case 50:
                    result = 213;
                    break;
                case 51:
                    result = 187;
                    break;
                case 52:
                    result = 233;
                    break;
                case 53:
                    result = 225;
                    break;
                case 54:
                    result = 73;
                    break;
                case 55:
                    result = 196;
                    break;
                case 56:
                    result = 43;
                    break;
                case 57:
                    result = 248;
                    break;
                case 58:
                    result = 92;
                    break;
                case 59:
                    result = 174;
                    break;
                case 60:
                    result = 47;
                    break;
                case 61:
                    result = 48;
                    break;
                case 62:
                    result = 150;
                    break;
                case 63:
                    result = 72;
                    break;
                case 64:
                    result = 200;
                    break;
                case 65:
                    result = 224;
                    break;
                case 66:
                    result = 59;
                    break;
                case 67:
                    result = 137;
                    break;
                case 68:
                    result = 19;
                    break;
                case 69:
                    result = 145;
                    break;
                case 70:
                    result = 13;
                    break;
                case 71:
                    result = 24;
                    break;
                case 72:
                    result = 182;
                    break;
                case 73:
                    result = 140;
                    break;
                case 74:
                    result = 211;
                    break;
                case 75:
                    result = 36;
                    break;
                case 76:
                    result = 80;
                    break;
                case 77:
                    result = 253;
                    break;
                case 78:
                    result = 167;
                    break;
                case 79:
                    result = 199;
                    break;
                case 80:
                    result = 114;
                    break;
                case 81:
                    result = 31;
                    break;
                case 82:
                    result = 108;
                    break;
                case 83:
                    result = 189;
                    break;
                case 84:
                    result = 35;
                    break;
                case 85:
                    result = 120;
                    break;
                case 86:
                    result = 195;
                    break;
                case 87:
                    result = 68;
                    break;
                case 88:
                    result = 97;
                    break;
                case 89:
                    result = 239;
                    break;
                case 90:
                    result = 51;
                    break;
                case 91:
                    result = 249;
                    break;
                case 92:
                    result = 123;
                    break;
                case 93:
                    result = 57;
                    break;
                case 94:
                    result = 38;
                    break;
                case 95:
                    result = 218;
                    break;
                case 96:
                    result = 96;
                    break;
                case 97:
                    result = 156;
                    break;
                case 98:
                    result = 162;
                    break;
                case 99:
                    result = 169;
                    break;
                case 100:
                    result = 238;
                    break;
                case 101:
                    result = 116;
                    break;
                case 102:
                    result = 147;
                    break;
                case 103:
                    result = 141;
                    break;
                case 104:
                    result = 104;
                    break;
                case 105:
                    result = 100;
                    break;
                case 106:
                    result = 85;
                    break;
                case 107:
                    result = 172;
                    break;
                case 108:
                    result = 4;
                    break;
                case 109:
                    result = 53;
                    break;
                case 110:
                    result = 27;
                    break;
                case 111:
                    result = 216;
                    break;
                case 112:
                    result = 148;
                    break;
                case 113:
                    result = 230;
                    break;
                case 114:
                    result = 76;
                    break;
                case 115:
                    result = 98;
                    break;
                case 116:
                    result = 128;
                    break;
                case 117:
                    result = 61;
                    break;
                case 118:
                    result = 161;
                    break;
                case 119:
                    result = 118;
                    break;
                case 120:
                    result = 67;
                    break;
                case 121:
                    result = 201;
                    break;
                case 122:
                    result = 79;
                    break;
                case 123:
                    result = 102;
                    break;
                case 124:
                    result = 64;
                    break;
                case 125:
                    result = 180;
                    break;
                case 126:
                    result = 2;
                    break;
                case 127:
                    result = 45;
                    break;
                case 128:
                    result = 30;
                    break;
                case 129:
                    result = 152;
                    break;
                case 130:
                    result = 89;
                    break;
                case 131:
                    result = 126;
                    break;
                case 132:
                    result = 8;
                    break;
                case 133:
                    result = 14;
                    break;
                case 134:
                    result = 149;
                    break;
                case 135:
                    result = 234;
                    break;
                case 136:
                    result = 192;
                    break;
                case 137:
                    result = 139;
                    break;
                case 138:
                    result = 181;
                    break;
                case 139:
                    result = 44;
                    break;
                case 140:
                    result = 75;
                    break;
                case 141:
                    result = 60;
                    break;
                case 142:
                    result = 124;
                    break;
                case 143:
                    result = 28;
                    break;
                case 144:
                    result = 127;
                    break;
                case 145:
                    result = 71;
                    break;
                case 146:
                    result = 193;
                    break;
                case 147:
                    result = 49;
                    break;
                case 148:
                    result = 94;
                    break;
                case 149:
                    result = 23;
                    break;
                case 150:
                    result = 235;
                    break;
                case 151:
                    result = 37;
                    break;
                case 152:
                    result = 50;
                    break;
                case 153:
                    result = 159;
                    break;
                case 154:
                    result = 226;
                    break;
                case 155:
                    result = 90;
                    break;
                case 156:
                    result = 160;
                    break;
                case 157:
                    result = 111;
                    break;
                case 158:
                    result = 52;
                    break;
                case 159:
                    result = 66;
                    break;
                case 160:
                    result = 91;
                    break;
                case 161:
                    result = 83;
                    break;
                case 162:
                    result = 65;
                    break;
                case 163:
                    result = 86;
                    break;
                case 164:
                    result = 171;
                    break;
                case 165:
                    result = 168;
                    break;
                case 166:
                    result = 153;
                    break;
                case 167:
                    result = 212;
                    break;
                case 168:
                    result = 119;
                    break;
                case 169:
                    result = 15;
                    break;
                case 170:
                    result = 185;
                    break;
                case 171:
                    result = 17;
                    break;
                case 172:
                    result = 170;
                    break;
                case 173:
                    result = 143;
                    break;
                case 174:
                    result = 183;
                    break;
                case 175:
                    result = 232;
                    break;
                case 176:
                    result = 154;
                    break;
                case 177:
                    result = 186;
                    break;
                case 178:
                    result = 9;
                    break;
                case 179:
                    result = 20;
                    break;
                case 180:
                    result = 244;
                    break;
                case 181:
                    result = 155;
                    break;
                case 182:
                    result = 132;
                    break;
                case 183:
                    result = 112;
                    break;
                case 184:
                    result = 203;
                    break;
                case 185:
                    result = 136;
                    break;
                case 186:
                    result = 18;
                    break;
                case 187:
                    result = 206;
                    break;
                case 188:
                    result = 207;
                    break;
                case 189:
                    result = 101;
                    break;
                case 190:
                    result = 74;
                    break;
                case 191:
                    result = 133;
                    break;
                case 192:
                    result = 135;
                    break;
                case 193:
                    result = 245;
                    break;
                case 194:
                    result = 40;
                    break;
                case 195:
                    result = 242;
                    break;
                case 196:
                    result = 254;
                    break;
                case 197:
                    result = 130;
                    break;
                case 198:
                    result = 11;
                    break;
                case 199:
                    result = 237;
                    break;
                case 200:
                    result = 151;
                    break;
                case 201:
                    result = 252;
                    break;
                case 202:
                    result = 228;
                    break;
                case 203:
                    result = 34;
                    break;
                case 204:
                    result = 215;
                    break;
                case 205:
                    result = 198;
                    break;
                case 206:
                    result = 103;
                    break;
                case 207:
                    result = 236;
                    break;
                case 208:
                    result = 70;
                    break;
                case 209:
                    result = 81;
                    break;
                case 210:
                    result = 29;
                    break;
                case 211:
                    result = 247;
                    break;
                case 212:
                    result = 121;
                    break;
                case 213:
                    result = 222;
                    break;
                case 214:
                    result = 115;
                    break;
                case 215:
                    result = 107;
                    break;
                case 216:
                    result = 25;
                    break;
                case 217:
                    result = 134;
                    break;
                case 218:
                    result = 129;
                    break;
                case 219:
                    result = 131;
                    break;
                case 220:
                    result = 176;
                    break;
                case 221:
                    result = 144;
                    break;
                case 222:
                    result = 105;
                    break;
                case 223:
                    result = 26;
                    break;
                case 224:
                    result = 146;
                    break;
                case 225:
                    result = 82;
                    break;
                case 226:
                    result = 55;
                    break;
                case 227:
                    result = 99;
                    break;
                case 228:
                    result = 41;
                    break;
                case 229:
                    result = 157;
                    break;
                case 230:
                    result = 246;
                    break;
                case 231:
                    result = 95;
                    break;
                case 232:
                    result = 163;
                    break;
                case 233:
                    result = 39;
                    break;
                case 234:
                    result = 110;
                    break;
                case 235:
                    result = 251;
                    break;
                case 236:
                    result = 231;
                    break;
                case 237:
                    result = 6;
                    break;
                case 238:
                    result = 77;
                    break;
                case 239:
                    result = 0;
                    break;
                case 240:
                    result = 191;
                    break;
                case 241:
                    result = 58;
                    break;
                case 242:
                    result = 214;
                    break;
                case 243:
                    result = 164;
                    break;
                case 244:
                    result = 33;
                    break;
                case 245:
                    result = 10;
                    break;
                case 246:
                    result = 166;
                    break;
                case 247:
                    result = 220;
                    break;
                case 248:
                    result = 241;
                    break;
                case 249:
                    result = 46;
                    break;
                case 250:
                    result = 197;
                    break;
                case 251:
                    result = 227;
                    break;
                case 252:
                    result = 205;
                    break;
                case 253:
                    result = 240;
                    break;
                case 254:
                    result = 117;
                    break;
                default:
                    result = 12;
            }
            int offset = result;
            // Each starting key is one byte of xorValue minus the offset, wrapped into 0..255.
            // Since both lie in 0..255, one addition of 256 is always enough. Example: xorValue
            // 0x1234 and offset 0x40 give evenKey 0x34 - 0x40 = -12, wrapped to 244, and oddKey
            // 0x12 - 0x40 = -46, wrapped to 210.
            int evenKey = (xorValue & 0xFF) - offset;

            if (evenKey < 0) {
                evenKey += 256;
            }

            // Masking with 0xFFFF before >>> 8 takes exactly the second byte, so the sign bits of
            // a negative xorValue do not leak in.
            int oddKey = ((xorValue & 0xFFFF) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }

            // Even and odd positions use separate key streams. After each character, its key is
            // rotated right by 3 within eight bits and XORed with the character just produced, so
            // characters must be processed in order. Example: key 1 rotates to 32.
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xFF;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xFF;
                }
            }
            // Interned and stored, so each slot is decoded at most once per class load.
            decodedStrings[index] = (new String(chars)).intern();
        }
        return decodedStrings[index];
    }
}
