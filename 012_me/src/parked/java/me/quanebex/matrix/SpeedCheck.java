/*
 * Flags and rolls back player movement around cobweb blocks, per move event. It catches three
 * things: standing on top of a web, vertical moves that are too fast inside or under one, and
 * horizontal moves faster than a limit. That limit is built from recent damage, velocity, potions,
 * sneaking, gliding and the movement speed attribute. onMove runs a chain of exemptions, then the
 * web checks, and finally stores the move's vertical change in lastVerticalDelta for the next
 * call. onEntityDamage stamps the time that widens several limits, and loadConfig sets the setback
 * threshold shared by every instance. Flag texts and the config key come from decodeString, which
 * reads a table filled once by loadEncodedStrings during class initialization.
 */
package me.quanebex.matrix;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffectType;

public class SpeedCheck extends Check {

    /**
     * Must stay above the static block: static initializers run in textual order, and the block
     * calls decodeString, which reads this array, so moving it below would leave it null at that
     * point.
     */
    private static final String[] encodedStrings = loadEncodedStrings();

    /**
     * One slot per decoded text, matching the 12 entries loadEncodedStrings produces; a null slot
     * means that text has not been decoded yet.
     */
    private final static String[] stringCache = new String[12];

    /**
     * Chosen once per class load so every comparison in onMove works on both older and newer
     * material naming.
     */
    private static Material webMaterial;
    /**
     * Static, so it is shared by all SpeedCheck instances; loadConfig on any instance overwrites
     * it for every player.
     */
    private static int threshold;

    static {
        // Default used until loadConfig runs; it equals the fallback passed to getInt there.
        threshold = 30;

        // Servers from minor version 13 up have the COBWEB constant directly; older ones resolve
        // the material by name.
        if (ServerVersion.getMinorVersion() >= 13) {
            webMaterial = Material.COBWEB;
        } else {
            // Enum valueOf throws IllegalArgumentException for a name with no matching constant,
            // which would fail class initialization.
            webMaterial = Material.valueOf(decodeString(-23511, -1984));
        }
    }

    /**
     * Milliseconds from System.currentTimeMillis, set by onEntityDamage; starting at 0 makes every
     * "recently damaged" window false until the first damage event.
     */
    private long lastDamageTime;
    /**
     * Vertical change of the last move that reached the end of onMove; early returns leave it
     * unchanged.
     */
    private double lastVerticalDelta = 0.0;

    public SpeedCheck(PlayerData playerData) {
        super(playerData);

        // loadConfig reads this type's settings, and both threshold setbacks look up the violation
        // level under it.
        setCheckType(CheckType.MOVE);
    }

    @Override
    public void loadConfig() {
        // Missing keys fall back to 30; a configured value of -1 turns off the threshold-based
        // setbacks below.
        threshold = this.getCheckType().getSettings().getConfig().getInt(decodeString(-23520, 32059), 30);
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {
        final Player player = event.getPlayer();

        // Skips every check, including the lastVerticalDelta update, while ConfigFlags.isActive()
        // reports true.
        if (ConfigFlags.isActive()) {
            return;
        }

        // Gliding is queried but does not exempt the player
        if (ServerVersion.getMinorVersion() >= 9) {
            player.isGliding();
        }

        // Flying, flight-permitted and mounted players move by rules these web limits do not
        // model, so they are skipped entirely.
        if (player.isFlying()) {
            return;
        }

        if (player.getAllowFlight()) {
            return;
        }

        if (player.getVehicle() != null) {
            return;
        }

        // Only walk speeds within 0.02 of 0.2 are checked; for example 0.21 passes on, while 0.25
        // or 0.1 returns.
        if (Math.abs(player.getWalkSpeed() - 0.2f) > 0.020f) {
            return;
        }

        // Creative and spectator players are exempt; only survival and adventure continue.
        if (player.getGameMode() != GameMode.SURVIVAL && player.getGameMode() != GameMode.ADVENTURE) {
            return;
        }

        // Standing in air right above a cobweb
        if (from.getBlock().getType() == Material.AIR &&
                from.getBlock().getRelative(BlockFace.DOWN).getType() == webMaterial) {

            // Ground state is needed because this branch targets a player who is reported standing
            // while the support below is only a web.
            boolean grounded = PlayerUtil.isOnGround(player);

            // This is the web block beneath the player's feet; its neighbours decide whether
            // something solid could be holding the player up.
            Block block = from.getBlock().getRelative(BlockFace.DOWN);

            if (grounded) {
                boolean verticalMovement = false;

                // Any neighbour of the web that is neither air nor web counts as possible support,
                // and that suppresses the flag; despite its name, verticalMovement works as an
                // exemption.
                for (BlockFace face : BlockUtil.FACES) {
                    Block relative = block.getRelative(face);

                    if (relative.getType() != Material.AIR && relative.getType() != webMaterial) {
                        verticalMovement = true;
                    }
                }

                // Descending moves are exempt, since the player may simply be sinking into the
                // web.
                if (to.getY() < from.getY()) {
                    verticalMovement = true;
                }

                // A Y with a fractional part, such as 64.5, is exempt; only block-aligned
                // positions like 64.0 can be flagged here.
                if (from.getY() % 1.0 != 0.0) {
                    verticalMovement = true;
                }

                // Reached only when grounded at an integer Y, not descending, and surrounded by
                // air or web: the position looks like standing on the web's top face.
                if (!verticalMovement) {
                    flag(decodeString(-23518, 25371), decodeString(-23514, 21767) + String.valueOf(to.getY() - from.getY()), 3);

                    // Cancels the move by sending the player back to the start position.
                    event.setTo(from);
                }
            }
        }

        // Inside a cobweb or with one right above the player
        if (from.getBlock().getType() == webMaterial || from.getBlock().getRelative(BlockFace.UP).getType() == webMaterial) {
            // Covers both being inside a web and having a web at head height, so a player jumping
            // into a web from below is also measured.
            double deltaY = to.getY() - from.getY();

            if (deltaY != 0.0) {
                // With no damage for more than 1200 units, vertical moves are limited to 0.1;
                // within that window the tracked vertical velocity is added, so knockback into a
                // web does not flag.
                double walkLimit = TimeUtil.currentTime() - lastDamageTime > 1200 ?
                        0.1 : 0.1 + getPlayerData().getVelocityData().getVerticalVelocity();

                // All four conditions must hold: too fast, not slowing compared with the previous
                // move, a destination BlockUtil does not exempt, and no soul sand at the start.
                // For example, a deltaY of 0.3 after 0.2 flags, but 0.3 after 0.4 does not.
                if (Math.abs(deltaY) > walkLimit
                        && Math.abs(deltaY) >= Math.abs(lastVerticalDelta)
                        && !BlockUtil.isExempt(to)
                        && !BlockUtil.hasMaterial(from, Material.SOUL_SAND)) {
                    // Uses the same first text slot as the other cobweb flags, with the rounded
                    // vertical delta in the message.
                    flag(decodeString(-23513, 29986), decodeString(-23519, 4170) + MathUtil.roundToThousandths(deltaY) + decodeString(-23509, 25154), 2);

                    // Upward jumps over 0.5 are always set back; smaller violations are set back
                    // on about half of the flags at random.
                    if (Math.random() < 0.5 || deltaY > 0.5) {
                        event.setTo(from);
                    }
                }
            }

            // Only X and Z count here; vertical speed was judged above.
            double distance = DistanceUtil.getHorizontalDistance(from, to);

            // Base horizontal allowance per move inside or under a web, raised or lowered by the
            // adjustments that follow.
            double walkSpeed = 0.121;

            boolean grounded = PlayerUtil.isOnGround(player);

            // Recent damage within 1500 ms allows 0.9 more, which is far above the base, so
            // knockback effectively suspends this limit.
            if (System.currentTimeMillis() - lastDamageTime < 1500) {
                walkSpeed += 0.9;
            }

            if (player.hasPotionEffect(PotionEffectType.SPEED)) {
                // Each potion level adds 0.005; for example, level 2 adds 0.01, giving 0.131
                // without other changes.
                walkSpeed += (PlayerUtil.getPotionLevel(player, PotionEffectType.SPEED)) * 0.005;
            }

            // Velocity applied within the last 1500 ms adds its horizontal part to the allowance.
            if (System.currentTimeMillis() - getPlayerData().getVelocityData().getLastVelocityTime() <= 1500) {
                walkSpeed += getPlayerData().getVelocityData().getHorizontalVelocity();
            }

            // Sneaking on the ground tightens the allowance to 0.061 from the base.
            if (player.isSneaking() && grounded) {
                walkSpeed -= 0.06;
            }

            if (ServerVersion.getMinorVersion() >= 9 && player.isGliding()) {
                walkSpeed += 0.2;
            }

            // The movement speed attribute comes from the server-internals visitor, so attribute
            // modifiers are covered as well as potions.
            float value = Matrix.getInstance().getNmsManager().getVisitor().getMovementSpeedAttributeValue(player);

            // Non-sprinting values are scaled up by 1.3 before the 0.14 test, so a value of 0.11
            // becomes 0.143 and earns the bonus, while a sprinting 0.13 does not.
            if (!player.isSprinting()) {
                value *= 1.3f;
            }

            // A single flat 0.3 bonus once the (possibly scaled) attribute exceeds 0.14, whatever
            // the excess.
            if (value > 0.14) {
                walkSpeed += 0.3;
            }

            // Staying in web uses the tight limits below; leaving the web is handled by the else
            // branch with 0.2 extra slack.
            if (to.getBlock().getType() == webMaterial) {
                // Horizontal speed inside the web above the computed allowance flags; for example,
                // 0.15 against the base 0.121 flags.
                if (distance > walkSpeed) {
                    flag(decodeString(-23513, 29986), decodeString(-23515, 24201) + MathUtil.roundToThousandths(distance) +
                            decodeString(-23510, 4610), 2);

                    // The setback is delayed until the accumulated level for this check type
                    // reaches the configured threshold, so isolated flags only count.
                    int vl = getPlayerData().getViolations().getViolationLevel(getCheckType());

                    // A threshold of -1 disables the setback
                    if (vl >= threshold && threshold != -1) {
                        // A copy of the start position is used so the event's own from location is
                        // not changed.
                        Location location = from.clone();

                        // Only horizontal progress is undone; the destination Y is kept, so a
                        // falling player continues to fall.
                        location.setY(to.getY());

                        event.setTo(location);
                    }
                }

                // Falling through a web while not on the ground gets its own, tighter horizontal
                // limit.
                if (!grounded && to.getY() < from.getY()) {
                    // Base limit of 0.075; recent damage adds 0.9, and servers from minor version
                    // 9 up add 0.01. For example, a distance of 0.08 flags on older servers but
                    // not on newer ones, where the limit is 0.085.
                    double damageLimit = 0.075;

                    if (System.currentTimeMillis() - lastDamageTime < 1500) {
                        damageLimit += 0.9;
                    }

                    if (ServerVersion.getMinorVersion() >= 9) {
                        damageLimit += 0.01;
                    }

                    // Flags with the rounded distance and a last argument of 4, then applies the
                    // same threshold-gated setback as the walking case.
                    if (distance > damageLimit) {
                        flag(decodeString(-23513, 29986), decodeString(-23516, 24792) + MathUtil.roundToThousandths(distance) +
                                decodeString(-23517, -12473), 4);

                        int vl = getPlayerData().getViolations().getViolationLevel(getCheckType());

                        // The threshold != -1 test is what makes -1 work as a switch, since a
                        // violation level of zero or more always satisfies vl >= -1.
                        if (vl >= threshold && threshold != -1) {
                            Location location = from.clone();

                            location.setY(to.getY());

                            event.setTo(location);
                        }
                    }
                }
            } else if (distance > walkSpeed + 0.2) {
                // Reached when the move starts in or under a web but ends outside one; only moves
                // beyond the walking allowance plus 0.2 flag.
                flag(decodeString(-23513, 29986), decodeString(-23516, 24792) + MathUtil.roundToThousandths(distance) +
                        decodeString(-23512, -9661), 4);

                // Unlike the in-web cases, this setback is immediate and ignores the violation
                // threshold.
                event.setTo(from);
            }
        }

        // Recorded for every move that passed the exemptions, web or not, so the next web move
        // compares against the true previous vertical change.
        lastVerticalDelta = to.getY() - from.getY();
    }

    @Override
    public void onEntityDamage(EntityDamageEvent e) {
        // Stamps every damage event routed to this check; the stamp feeds the 1200 and 1500
        // windows in onMove.
        lastDamageTime = System.currentTimeMillis();
    }


    /**
     * Turns an id into a slot, rebuilds that slot's text from encodedStrings using a key derived
     * from key, and caches it. Later calls with the same id return the cached string, whatever key
     * they pass.
     */
    private static String decodeString(int id, int key) {
        // Only the low 16 bits of id are used; for example, -23520 gives 0xA420, which XOR 0xA422
        // is 2. The twelve ids used in this class map to distinct slots from 0 to 11.
        int index = (id ^ 0xffffa422) & 65535;

        // Decoding happens once per slot; the result is stored below and reused.
        if (stringCache[index] == null) {

            char[] chars = encodedStrings[index].toCharArray();
            int base;

            // The first encoded character's low byte selects a base value. Cases cover 0 to 254,
            // so the default is reached only for 255.
            switch (chars[0] & 0xff) {

                case 0:
                    base = 174;
                    break;

                case 1:
                    base = 219;
                    break;

                case 2:
                    base = 146;
                    break;

                case 3:
                    base = 212;
                    break;

                case 4:
                    base = 17;
                    break;

                case 5:
                    base = 82;
                    break;

                case 6:
                    base = 69;
                    break;

                case 7:
                    base = 48;
                    break;

                case 8:
                    base = 116;
                    break;

                case 9:
                    base = 84;
                    break;

                case 10:
                    base = 35;
                    break;

                case 11:
                    base = 135;
                    break;

                case 12:
                    base = 194;
                    break;

                case 13:
                    base = 71;
                    break;

                case 14:
                    base = 213;
                    break;

                case 15:
                    base = 66;
                    break;

                case 16:
                    base = 77;
                    break;

                case 17:
                    base = 132;
                    break;

                case 18:
                    base = 93;
                    break;

                case 19:
                    base = 36;
                    break;

                case 20:
                    base = 63;
                    break;

                case 21:
                    base = 100;
                    break;

                case 22:
                    base = 52;
                    break;

                case 23:
                    base = 243;
                    break;

                case 24:
                    base = 147;
                    break;

                case 25:
                    base = 68;
                    break;

                case 26:
                    base = 204;
                    break;

                case 27:
                    base = 122;
                    break;

                case 28:
                    base = 8;
                    break;

                case 29:
                    base = 155;
                    break;

                case 30:
                    base = 19;
                    break;

                case 31:
                    base = 214;
                    break;

                case 32:
                    base = 173;
                    break;

                case 33:
                    base = 65;
                    break;

                case 34:
                    base = 64;
                    break;

                case 35:
                    base = 85;
                    break;

                case 36:
                    base = 89;
                    break;

                case 37:
                    base = 196;
                    break;

                case 38:
                    base = 16;
                    break;

                case 39:
                    base = 117;
                    break;

                case 40:
                    base = 27;
                    break;

                case 41:
                    base = 106;
                    break;

                case 42:
                    base = 95;
                    break;

                case 43:
                    base = 250;
                    break;

                case 44:
                    base = 168;
                    break;

                case 45:
                    base = 83;
                    break;

                case 46:
                    base = 237;
                    break;

                case 47:
                    base = 98;
                    break;

                case 48:
                    base = 197;
                    break;

                case 49:
                    base = 9;
                    break;

                case 50:
                    base = 242;
                    break;

                case 51:
                    base = 20;
                    break;

                case 52:
                    base = 14;
                    break;

                case 53:
                    base = 229;
                    break;

                case 54:
                    base = 145;
                    break;

                case 55:
                    base = 120;
                    break;

                case 56:
                    base = 15;
                    break;

                case 57:
                    base = 166;
                    break;

                case 58:
                    base = 178;
                    break;

                case 59:
                    base = 144;
                    break;

                case 60:
                    base = 44;
                    break;

                case 61:
                    base = 103;
                    break;

                case 62:
                    base = 21;
                    break;

                case 63:
                    base = 79;
                    break;

                case 64:
                    base = 118;
                    break;

                case 65:
                    base = 11;
                    break;

                case 66:
                    base = 152;
                    break;

                case 67:
                    base = 126;
                    break;

                case 68:
                    base = 158;
                    break;

                case 69:
                    base = 134;
                    break;

                case 70:
                    base = 70;
                    break;

                case 71:
                    base = 215;
                    break;

                case 72:
                    base = 29;
                    break;

                case 73:
                    base = 102;
                    break;

                case 74:
                    base = 222;
                    break;

                case 75:
                    base = 209;
                    break;

                case 76:
                    base = 58;
                    break;

                case 77:
                    base = 156;
                    break;

                case 78:
                    base = 67;
                    break;

                case 79:
                    base = 123;
                    break;

                case 80:
                    base = 179;
                    break;

                case 81:
                    base = 244;
                    break;

                case 82:
                    base = 112;
                    break;

                case 83:
                    base = 191;
                    break;

                case 84:
                    base = 60;
                    break;

                case 85:
                    base = 105;
                    break;

                case 86:
                    base = 163;
                    break;

                case 87:
                    base = 220;
                    break;

                case 88:
                    base = 207;
                    break;

                case 89:
                    base = 175;
                    break;

                case 90:
                    base = 169;
                    break;

                case 91:
                    base = 187;
                    break;

                case 92:
                    base = 246;
                    break;

                case 93:
                    base = 202;
                    break;

                case 94:
                    base = 96;
                    break;

                case 95:
                    base = 232;
                    break;

                case 96:
                    base = 206;
                    break;

                case 97:
                    base = 109;
                    break;

                case 98:
                    base = 248;
                    break;

                case 99:
                    base = 39;
                    break;

                case 100:
                    base = 28;
                    break;

                case 101:
                    base = 253;
                    break;

                case 102:
                    base = 236;
                    break;

                case 103:
                    base = 139;
                    break;

                case 104:
                    base = 252;
                    break;

                case 105:
                    base = 115;
                    break;

                case 106:
                    base = 177;
                    break;

                case 107:
                    base = 31;
                    break;

                case 108:
                    base = 189;
                    break;

                case 109:
                    base = 245;
                    break;

                case 110:
                    base = 101;
                    break;

                case 111:
                    base = 210;
                    break;

                case 112:
                    base = 186;
                    break;

                case 113:
                    base = 254;
                    break;

                case 114:
                    base = 111;
                    break;

                case 115:
                    base = 38;
                    break;

                case 116:
                    base = 94;
                    break;

                case 117:
                    base = 73;
                    break;

                case 118:
                    base = 34;
                    break;

                case 119:
                    base = 131;
                    break;

                case 120:
                    base = 161;
                    break;

                case 121:
                    base = 55;
                    break;

                case 122:
                    base = 231;
                    break;

                case 123:
                    base = 184;
                    break;

                case 124:
                    base = 234;
                    break;

                case 125:
                    base = 41;
                    break;

                case 126:
                    base = 45;
                    break;

                case 127:
                    base = 183;
                    break;

                case 128:
                    base = 76;
                    break;

                case 129:
                    base = 247;
                    break;

                case 130:
                    base = 225;
                    break;

                case 131:
                    base = 80;
                    break;

                case 132:
                    base = 23;
                    break;

                case 133:
                    base = 127;
                    break;

                case 134:
                    base = 185;
                    break;

                case 135:
                    base = 107;
                    break;

                case 136:
                    base = 75;
                    break;

                case 137:
                    base = 138;
                    break;

                case 138:
                    base = 141;
                    break;

                case 139:
                    base = 151;
                    break;

                case 140:
                    base = 176;
                    break;

                case 141:
                    base = 99;
                    break;

                case 142:
                    base = 198;
                    break;

                case 143:
                    base = 140;
                    break;

                case 144:
                    base = 74;
                    break;

                case 145:
                    base = 3;
                    break;

                case 146:
                    base = 24;
                    break;

                case 147:
                    base = 113;
                    break;

                case 148:
                    base = 13;
                    break;

                case 149:
                    base = 114;
                    break;

                case 150:
                    base = 49;
                    break;

                case 151:
                    base = 251;
                    break;

                case 152:
                    base = 180;
                    break;

                case 153:
                    base = 142;
                    break;

                case 154:
                    base = 121;
                    break;

                case 155:
                    base = 18;
                    break;

                case 156:
                    base = 181;
                    break;

                case 157:
                    base = 10;
                    break;

                case 158:
                    base = 205;
                    break;

                case 159:
                    base = 137;
                    break;

                case 160:
                    base = 193;
                    break;

                case 161:
                    base = 62;
                    break;

                case 162:
                    base = 211;
                    break;

                case 163:
                    base = 33;
                    break;

                case 164:
                    base = 150;
                    break;

                case 165:
                    base = 201;
                    break;

                case 166:
                    base = 172;
                    break;

                case 167:
                    base = 221;
                    break;

                case 168:
                    base = 162;
                    break;

                case 169:
                    base = 26;
                    break;

                case 170:
                    base = 195;
                    break;

                case 171:
                    base = 200;
                    break;

                case 172:
                    base = 108;
                    break;

                case 173:
                    base = 30;
                    break;

                case 174:
                    base = 124;
                    break;

                case 175:
                    base = 160;
                    break;

                case 176:
                    base = 53;
                    break;

                case 177:
                    base = 90;
                    break;

                case 178:
                    base = 88;
                    break;

                case 179:
                    base = 241;
                    break;

                case 180:
                    base = 171;
                    break;

                case 181:
                    base = 86;
                    break;

                case 182:
                    base = 43;
                    break;

                case 183:
                    base = 130;
                    break;

                case 184:
                    base = 238;
                    break;

                case 185:
                    base = 255;
                    break;

                case 186:
                    base = 42;
                    break;

                case 187:
                    base = 233;
                    break;

                case 188:
                    base = 203;
                    break;

                case 189:
                    base = 47;
                    break;

                case 190:
                    base = 129;
                    break;

                case 191:
                    base = 226;
                    break;

                case 192:
                    base = 87;
                    break;

                case 193:
                    base = 92;
                    break;

                case 194:
                    base = 97;
                    break;

                case 195:
                    base = 148;
                    break;

                case 196:
                    base = 125;
                    break;

                case 197:
                    base = 110;
                    break;

                case 198:
                    base = 78;
                    break;

                case 199:
                    base = 46;
                    break;

                case 200:
                    base = 240;
                    break;

                case 201:
                    base = 235;
                    break;

                case 202:
                    base = 153;
                    break;

                case 203:
                    base = 167;
                    break;

                case 204:
                    base = 22;
                    break;

                case 205:
                    base = 54;
                    break;

                case 206:
                    base = 128;
                    break;

                case 207:
                    base = 0;
                    break;

                case 208:
                    base = 149;
                    break;

                case 209:
                    base = 119;
                    break;

                case 210:
                    base = 218;
                    break;

                case 211:
                    base = 230;
                    break;

                case 212:
                    base = 133;
                    break;

                case 213:
                    base = 5;
                    break;

                case 214:
                    base = 40;
                    break;

                case 215:
                    base = 7;
                    break;

                case 216:
                    base = 164;
                    break;

                case 217:
                    base = 223;
                    break;

                case 218:
                    base = 224;
                    break;

                case 219:
                    base = 56;
                    break;

                case 220:
                    base = 192;
                    break;

                case 221:
                    base = 143;
                    break;

                case 222:
                    base = 12;
                    break;

                case 223:
                    base = 81;
                    break;

                case 224:
                    base = 227;
                    break;

                case 225:
                    base = 61;
                    break;

                case 226:
                    base = 72;
                    break;

                case 227:
                    base = 216;
                    break;

                case 228:
                    base = 91;
                    break;

                case 229:
                    base = 6;
                    break;

                case 230:
                    base = 159;
                    break;

                case 231:
                    base = 136;
                    break;

                case 232:
                    base = 188;
                    break;

                case 233:
                    base = 2;
                    break;

                case 234:
                    base = 239;
                    break;

                case 235:
                    base = 199;
                    break;

                case 236:
                    base = 170;
                    break;

                case 237:
                    base = 104;
                    break;

                case 238:
                    base = 157;
                    break;

                case 239:
                    base = 249;
                    break;

                case 240:
                    base = 217;
                    break;

                case 241:
                    base = 165;
                    break;

                case 242:
                    base = 208;
                    break;

                case 243:
                    base = 51;
                    break;

                case 244:
                    base = 4;
                    break;

                case 245:
                    base = 25;
                    break;

                case 246:
                    base = 37;
                    break;

                case 247:
                    base = 32;
                    break;

                case 248:
                    base = 190;
                    break;

                case 249:
                    base = 59;
                    break;

                case 250:
                    base = 228;
                    break;

                case 251:
                    base = 1;
                    break;

                case 252:
                    base = 182;
                    break;

                case 253:
                    base = 154;
                    break;

                case 254:
                    base = 50;
                    break;

                default:
                    base = 57;
            }

            // The low byte of key, minus the base and wrapped into 0 to 255, seeds the key for
            // even positions.
            int keyFirst = (key & 0xff) - base;

            if (keyFirst < 0) {
                keyFirst += 256;
            }

            // The second byte of key, wrapped the same way, seeds odd positions; for key 25371 the
            // two bytes are 27 and 99 before subtracting the base.
            int keySecond = ((key & 65535) >>> 8) - base;

            if (keySecond < 0) {
                keySecond += 256;
            }

            // Even and odd positions run two independent rolling keys, so each character's mask
            // depends on all earlier characters of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ keyFirst);
                    // Rotates the 8-bit key right by 3 and mixes in the just-decoded character,
                    // keeping the result in 0 to 255.
                    keyFirst = ((keyFirst >>> 3 | keyFirst << 5) ^ chars[i]) & 255;
                } else {
                    chars[i] = (char) (chars[i] ^ keySecond);
                    keySecond = ((keySecond >>> 3 | keySecond << 5) ^ chars[i]) & 255;
                }
            }

            // Interning lets equal texts share one instance, and storing it here fills the slot
            // tested above.
            stringCache[index] = new String(chars).intern();
        }

        return stringCache[index];
    }

    /**
     * Builds the 12-entry table decodeString reads, from two encoded blocks. Each block is split
     * into chunks, and each chunk is unmasked into one entry.
     */
    private static String[] loadEncodedStrings() {

        String[] stringArray = new String[12];
        int stringCount = 0;
        String encoded = "";
        int encodedLength = "".length();
        // The first chunk's length is fixed here; later chunk lengths are read from the character
        // that follows each chunk.
        char chunkLength = '\b';
        int readPos = -1;
        // Per-block key combined with a seven-step cycle of values, so position 0 of a chunk in
        // the first block is masked with 77 XOR 7, which is 74.
        int key = 77;
        boolean secondBlock = false;

        while (true) {

            readPos++;

            // readPos starts at -1 and is incremented first, which skips the length character
            // before each chunk and starts the first chunk at position 0.
            String currentChunk = encoded.substring(readPos, readPos + chunkLength);

            char[] chars = currentChunk.toCharArray();

            int i = 0;

            do {
                int xorVal;

                // The cycle restarts at position 0 of every chunk, since i is reset per chunk.
                switch (i % 7) {

                    case 0:

                        xorVal = 7;
                        break;

                    case 1:

                        xorVal = 49;
                        break;

                    case 2:

                        xorVal = 8;
                        break;

                    case 3:

                        xorVal = 64;
                        break;

                    case 4:

                        xorVal = 109;
                        break;

                    case 5:

                        xorVal = 49;
                        break;

                    default:

                        xorVal = 17;
                }

                chars[i] = (char) (chars[i] ^ (key ^ xorVal));
                i++;
            } while (i < chars.length);

            // Entries are stored in reading order across both blocks; together they must fill no
            // more than the 12 slots.
            stringArray[stringCount++] = new String(chars).intern();

            // Moves past the chunk; if more of the block remains, the character there gives the
            // next chunk's length.
            if ((readPos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(readPos);

                continue;
            }

            // Stops after the second block is used up; the first block's end instead falls through
            // to the switch below.
            if (secondBlock) {
                return stringArray;
            }

            // Switch over to the second encoded block
            encoded = "";
            encodedLength = "".length();
            // The second block starts with a fixed chunk length of 9 and its own key of 96, and
            // sets the flag that ends the loop at this block's end.
            chunkLength = '\t';
            readPos = -1;
            key = 96;
            secondBlock = true;
        }
    }

}
