/*
 * Watches the server's velocity packets aimed at the player's own entity and checks whether the
 * client then moves upward by the sent amount. onPacket records a modest upward push and opens a
 * window of maxTicks ticks. onMove closes the window as soon as one move's vertical change matches
 * the push within 0.001. If onTick counts the window down to zero with no match, and isExempt
 * finds no excuse, the check flags the player. The teleport and respawn hooks stamp
 * lastTeleportTime, which isExempt reads to skip the two seconds after either event.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * One instance serves one player's PlayerData. Its pending-push state is per instance, but the
 * three config values are static and so are shared by all players.
 */
public class VelocityCheck extends Check {
    /**
     * The static settings are written by loadConfig and seeded in the static initializer. A later
     * loadConfig call from any instance changes them for every player.
     */
    private static int maxTicks;
    private static boolean checkEnabled;
    private static int maxViolations;

    /**
     * The expected push in blocks per tick. Null means no push is pending. It is set only in
     * onPacket and cleared by reset.
     */
    private Vector velocity;
    /**
     * Set only just before reset clears it again, so it stays false whenever onTick reaches its
     * flag test.
     */
    private boolean moving = false;
    /**
     * Ticks remaining before an unmatched push is judged. Zero means no window is open, and onMove
     * and onTick both treat it as idle.
     */
    private int ticksLeft = 0;
    /**
     * Starts at 0, so until the first teleport or respawn the two-second grace in isExempt cannot
     * apply.
     */
    private long lastTeleportTime;
    public VelocityCheck(PlayerData playerData) {
        super(playerData);
        setCheckType(CheckType.VELOCITY);
    }

    @Override
    public void loadConfig() {
        // Each read falls back to the literal default (20 ticks, enabled, 5) when the config lacks
        // the key. The static initializer sets the same first two values before any config is
        // read.
        maxTicks = getCheckConfig().getInt(decryptString(6088, 30831), 20);
        checkEnabled = getCheckConfig().getBoolean(decryptString(6094, -22708), true);
        maxViolations = getCheckConfig().getInt(decryptString(6091, -7141), 5);
    }

    @Override
    public boolean onPacket(PacketType packetType, PacketContainer packetContainer, PacketEvent event) {
        // Only the server's entity-velocity packet is handled. Every path through this method
        // returns false.
        if (packetType != PacketType.Play.Server.ENTITY_VELOCITY) return false;
        // A packet cancelled by another listener never reaches the client, so there is no push to
        // expect.
        if (event.isCancelled())
            return false;
        // The first integer field holds the entity id. Velocity packets for other entities seen by
        // this player are ignored.
        final int id = packetContainer.getIntegers().read(0);
        final Player player = event.getPlayer();
        if (player == null) return false;
        if (id != player.getEntityId()) return false;
        // The protocol sends velocity in units of 1/8000 block per tick. A y field of 3200 becomes
        // 0.4, which falls inside the tracked range below.
        final double x = packetContainer.getIntegers().read(1) / 8000D;
        final double y = packetContainer.getIntegers().read(2) / 8000D;
        final double z = packetContainer.getIntegers().read(3) / 8000D;
        // A negative maxViolations setting stops all tracking, because no push is ever recorded.
        if (maxViolations < 0) {
            return false;
        }
        // Only upward knockback between 0.1 and 0.5 is tracked
        if (y <= 0.1) {
            return false;
        }
        if (y > 0.5) {
            return false;
        }
        // Strong horizontal knockback is not tracked
        if (Math.abs(x) >= 1 || Math.abs(z) >= 1) {
            return false;
        }

        // A new qualifying push replaces any pending one, so the window restarts rather than
        // stacking.
        reset();
        velocity = new Vector(x, y, z);
        moving = false;
        // With the default of 20, the window lasts for the next 20 onTick calls, unless a matching
        // move closes it first.
        ticksLeft = maxTicks;
        return false;
    }

    @Override
    public void onTick() {
        // An idle window (0) returns at once. Otherwise the countdown drops by one, so the flag
        // test runs only on the call that takes it from 1 to 0.
        if (ticksLeft > 0) {
            ticksLeft--;
        } else {
            return;
        }
        // Still counting, so the player has more ticks to produce the matching move.
        if (ticksLeft != 0) {
            return;
        }

        // The player never matched the expected vertical motion
        if (!moving && velocity != null) {
            // The player is looked up at judgment time, and a null player skips the flag.
            final Player p = getPlayerData().getPlayer();
            // The message appends the expected push via StringFormat. Exemptions are checked only
            // here, at expiry, against the player's current location.
            if (p != null && !isExempt(p.getLocation(), p))
                flag(decryptString(6089, 11178), decryptString(6090, 22933) + StringFormat.format(velocity), 5);
        }
        // Clearing velocity and the counter returns the check to idle whether or not a flag was
        // raised.
        reset();
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {
        // No pending push means there is nothing to compare this move against.
        if (velocity == null)
            return;
        // Guards moves that arrive after the window has run out but before reset.
        if (ticksLeft <= 0)
            return;
        // Compares the expected y velocity with this move's vertical displacement. Expected 0.42
        // and a rise of 0.4195 gives a difference of 0.0005, which counts as a match.
        final double difference = Math.abs(velocity.getY() - (to.getY() - from.getY()));
        if (difference >= 0.001) //toleration
            return;
        // A match clears velocity and ticksLeft through reset, so the next onTick returns at its
        // first test and nothing is flagged.
        moving = true;
        reset();
    }

    /**
     * Puts all three fields back into the idle state that onMove and onTick test for: no vector,
     * no match, no window.
     */
    private void reset() {
        velocity = null;
        moving = false;
        ticksLeft = 0;
    }
    @Override
    public void onTeleport(PlayerTeleportEvent event) {
        // Stamps wall-clock time, which isExempt compares against its 2000 ms grace period.
        lastTeleportTime = System.currentTimeMillis();
    }

    @Override
    public void onRespawn(PlayerRespawnEvent event) {
        lastTeleportTime = System.currentTimeMillis();
    }

    /**
     * Returns true when the expected rise could fairly be missed. Checks run from cheap player
     * states through block surroundings, version-gated abilities, walk speed, damage ticks, world
     * border and, from 1.9 on, horizontal speed.
     */
    private boolean isExempt(Location loc, Player player) {
        // Any one of these states alters vertical motion on its own, so each one alone exempts:
        // jump boost, long falls, flight, vehicles, sleep, unsuitable or special blocks nearby.
        if (player.isDead()
                || System.currentTimeMillis() - lastTeleportTime <= 2000 //shortly after teleport or respawn
                || player.hasPotionEffect(PotionEffectType.JUMP)
                || player.getFallDistance() > 3
                || player.isFlying()
                || player.isInsideVehicle()
                || player.isSleeping()
                || !BlockUtil.isCheckableLocation(loc)
                || BlockUtil.isExemptLocation(loc)
                || BlockUtil.isNearExemptBlock(player)
                || BlockUtil.isInExemptBlock(player)
                || BlockUtil.isTouchingExemptBlock(player))
            return true;

        // When checkEnabled is true, a player whose lastActionTime is more than 1000 ms old is
        // exempt.
        if(checkEnabled && (System.currentTimeMillis() - getPlayerData().lastActionTime) > 1000)
            return true;

        // Gliding and Levitation were added in 1.9, so these calls are made only on servers of
        // that version or newer.
        if(ServerVersion.getMinorVersion() >= 9) {
            if (player.isGliding() || player.hasPotionEffect(PotionEffectType.LEVITATION))
                return true;
        }
        // Swimming and riptide state exist only from 1.13, so older servers skip these calls.
        if(ServerVersion.getMinorVersion() >= 13) {
            if(player.isSwimming() || player.isRiptiding())
                return true;
        }

        // The default walk speed is 0.2. A changed speed such as 0.25 is off by 0.05, which is
        // more than 0.02, so the player is exempt.
        if (Math.abs(player.getWalkSpeed() - 0.2f) > 0.02f)
            return true;

        // Fewer than 10 no-damage ticks lets hits land in quick succession, so each new push may
        // override the last.
        if(player.getMaximumNoDamageTicks() < 10)
            return true;

        World world = player.getWorld();
        // Movement near the border edge can be blocked, so the player is exempt within five blocks
        // of it.
        if (isNearBorder(world, loc))
            return true;

        // The speed limit is only applied from 1.9 on
        if (ServerVersion.getMinorVersion() < 9)
            return false;

        // The base limit is 0.135, plus 0.0265 for each Speed level. Speed II has amplifier 1, so
        // the limit is 0.135 + 0.0265 × 2 = 0.188.
        double maxBps = 0.135D + (player.hasPotionEffect(PotionEffectType.SPEED) ? (0.0265D * (player.getPotionEffect(PotionEffectType.SPEED).getAmplifier() + 1)) : 0D);

        double bps = ClientVersionUtil.getSpeed(player);
        // A player moving faster than the limit is exempt. Equal to the limit still counts as
        // checkable.
        return bps > maxBps;
    }


    /**
     * Tests each horizontal axis on its own, measuring how far the location is from the border
     * edge along X and along Z.
     */
    private boolean isNearBorder(World w, Location l) {
        WorldBorder border = w.getWorldBorder();
        Location loc = border.getCenter();
        // The border size is its full width, so half of it is the distance from the center to each
        // edge.
        double size = border.getSize() / 2;
        // With center 0 and size 1000 the edge is at 500. At x = 497 the gap is |497 − 500| = 3,
        // which is under 5, so this returns true. At x = 503 it is also 3, so positions just
        // outside count as well.
        return Math.abs(Math.abs(l.getX() - loc.getX()) - size) < 5 || Math.abs(Math.abs(l.getZ() - loc.getZ()) - size) < 5;
    }
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;
    /**
     * Turns an id and key into a string, computing it once per slot and then serving it from
     * decodedStrings.
     */
    private static String decryptString(int id, int key){
        // The id is XORed with a constant and masked to 16 bits to give the array slot. That slot
        // indexes both arrays.
        int index=(id^0x17ca)&0xffff;
        // The first request for a slot does the work. Later requests skip straight to the cached
        // value.
        if(decodedStrings[index]==null){
            char[] chars=encodedStrings[index].toCharArray();
            int seed;
            // The low byte of the stored string's first character selects a seed from this fixed
            // table. The default case covers only 255, since the mask limits the value to 0–255.
            switch(chars[0]&255){
                case 0:
                    seed=170;
                    break;
                case 1:
                    seed=44;
                    break;
                case 2:
                    seed=29;
                    break;
                case 3:
                    seed=90;
                    break;
                case 4:
                    seed=193;
                    break;
                case 5:
                    seed=20;
                    break;
                case 6:
                    seed=180;
                    break;
                case 7:
                    seed=255;
                    break;
                case 8:
                    seed=175;
                    break;
                case 9:
                    seed=23;
                    break;
                case 10:
                    seed=229;
                    break;
                case 11:
                    seed=239;
                    break;
                case 12:
                    seed=102;
                    break;
                case 13:
                    seed=142;
                    break;
                case 14:
                    seed=164;
                    break;
                case 15:
                    seed=30;
                    break;
                case 16:
                    seed=52;
                    break;
                case 17:
                    seed=11;
                    break;
                case 18:
                    seed=181;
                    break;
                case 19:
                    seed=195;
                    break;
                case 20:
                    seed=108;
                    break;
                case 21:
                    seed=25;
                    break;
                case 22:
                    seed=156;
                    break;
                case 23:
                    seed=242;
                    break;
                case 24:
                    seed=192;
                    break;
                case 25:
                    seed=54;
                    break;
                case 26:
                    seed=196;
                    break;
                case 27:
                    seed=67;
                    break;
                case 28:
                    seed=189;
                    break;
                case 29:
                    seed=55;
                    break;
                case 30:
                    seed=94;
                    break;
                case 31:
                    seed=153;
                    break;
                case 32:
                    seed=225;
                    break;
                case 33:
                    seed=74;
                    break;
                case 34:
                    seed=148;
                    break;
                case 35:
                    seed=4;
                    break;
                case 36:
                    seed=155;
                    break;
                case 37:
                    seed=173;
                    break;
                case 38:
                    seed=169;
                    break;
                case 39:
                    seed=209;
                    break;
                case 40:
                    seed=24;
                    break;
                case 41:
                    seed=251;
                    break;
                case 42:
                    seed=77;
                    break;
                case 43:
                    seed=145;
                    break;
                case 44:
                    seed=235;
                    break;
                case 45:
                    seed=69;
                    break;
                case 46:
                    seed=48;
                    break;
                case 47:
                    seed=12;
                    break;
                case 48:
                    seed=88;
                    break;
                case 49:
                    seed=222;
                    break;
                case 50:
                    seed=42;
                    break;
                case 51:
                    seed=1;
                    break;
                case 52:
                    seed=10;
                    break;
                case 53:
                    seed=221;
                    break;
                case 54:
                    seed=14;
                    break;
                case 55:
                    seed=157;
                    break;
                case 56:
                    seed=151;
                    break;
                case 57:
                    seed=65;
                    break;
                case 58:
                    seed=162;
                    break;
                case 59:
                    seed=130;
                    break;
                case 60:
                    seed=82;
                    break;
                case 61:
                    seed=85;
                    break;
                case 62:
                    seed=70;
                    break;
                case 63:
                    seed=140;
                    break;
                case 64:
                    seed=83;
                    break;
                case 65:
                    seed=0;
                    break;
                case 66:
                    seed=143;
                    break;
                case 67:
                    seed=40;
                    break;
                case 68:
                    seed=118;
                    break;
                case 69:
                    seed=121;
                    break;
                case 70:
                    seed=96;
                    break;
                case 71:
                    seed=41;
                    break;
                case 72:
                    seed=107;
                    break;
                case 73:
                    seed=9;
                    break;
                case 74:
                    seed=5;
                    break;
                case 75:
                    seed=220;
                    break;
                case 76:
                    seed=49;
                    break;
                case 77:
                    seed=200;
                    break;
                case 78:
                    seed=72;
                    break;
                case 79:
                    seed=18;
                    break;
                case 80:
                    seed=106;
                    break;
                case 81:
                    seed=224;
                    break;
                case 82:
                    seed=137;
                    break;
                case 83:
                    seed=2;
                    break;
                case 84:
                    seed=27;
                    break;
                case 85:
                    seed=91;
                    break;
                case 86:
                    seed=236;
                    break;
                case 87:
                    seed=124;
                    break;
                case 88:
                    seed=253;
                    break;
                case 89:
                    seed=135;
                    break;
                case 90:
                    seed=53;
                    break;
                case 91:
                    seed=231;
                    break;
                case 92:
                    seed=138;
                    break;
                case 93:
                    seed=252;
                    break;
                case 94:
                    seed=31;
                    break;
                case 95:
                    seed=128;
                    break;
                case 96:
                    seed=92;
                    break;
                case 97:
                    seed=167;
                    break;
                case 98:
                    seed=58;
                    break;
                case 99:
                    seed=134;
                    break;
                case 100:
                    seed=139;
                    break;
                case 101:
                    seed=116;
                    break;
                case 102:
                    seed=117;
                    break;
                case 103:
                    seed=203;
                    break;
                case 104:
                    seed=244;
                    break;
                case 105:
                    seed=64;
                    break;
                case 106:
                    seed=131;
                    break;
                case 107:
                    seed=240;
                    break;
                case 108:
                    seed=215;
                    break;
                case 109:
                    seed=166;
                    break;
                case 110:
                    seed=79;
                    break;
                case 111:
                    seed=89;
                    break;
                case 112:
                    seed=123;
                    break;
                case 113:
                    seed=60;
                    break;
                case 114:
                    seed=213;
                    break;
                case 115:
                    seed=163;
                    break;
                case 116:
                    seed=84;
                    break;
                case 117:
                    seed=160;
                    break;
                case 118:
                    seed=6;
                    break;
                case 119:
                    seed=205;
                    break;
                case 120:
                    seed=174;
                    break;
                case 121:
                    seed=15;
                    break;
                case 122:
                    seed=187;
                    break;
                case 123:
                    seed=154;
                    break;
                case 124:
                    seed=136;
                    break;
                case 125:
                    seed=63;
                    break;
                case 126:
                    seed=39;
                    break;
                case 127:
                    seed=158;
                    break;
                case 128:
                    seed=3;
                    break;
                case 129:
                    seed=132;
                    break;
                case 130:
                    seed=182;
                    break;
                case 131:
                    seed=56;
                    break;
                case 132:
                    seed=80;
                    break;
                case 133:
                    seed=249;
                    break;
                case 134:
                    seed=126;
                    break;
                case 135:
                    seed=111;
                    break;
                case 136:
                    seed=165;
                    break;
                case 137:
                    seed=32;
                    break;
                case 138:
                    seed=172;
                    break;
                case 139:
                    seed=234;
                    break;
                case 140:
                    seed=127;
                    break;
                case 141:
                    seed=161;
                    break;
                case 142:
                    seed=66;
                    break;
                case 143:
                    seed=152;
                    break;
                case 144:
                    seed=144;
                    break;
                case 145:
                    seed=178;
                    break;
                case 146:
                    seed=238;
                    break;
                case 147:
                    seed=237;
                    break;
                case 148:
                    seed=176;
                    break;
                case 149:
                    seed=26;
                    break;
                case 150:
                    seed=57;
                    break;
                case 151:
                    seed=99;
                    break;
                case 152:
                    seed=76;
                    break;
                case 153:
                    seed=110;
                    break;
                case 154:
                    seed=177;
                    break;
                case 155:
                    seed=179;
                    break;
                case 156:
                    seed=113;
                    break;
                case 157:
                    seed=105;
                    break;
                case 158:
                    seed=97;
                    break;
                case 159:
                    seed=194;
                    break;
                case 160:
                    seed=201;
                    break;
                case 161:
                    seed=62;
                    break;
                case 162:
                    seed=16;
                    break;
                case 163:
                    seed=207;
                    break;
                case 164:
                    seed=248;
                    break;
                case 165:
                    seed=61;
                    break;
                case 166:
                    seed=78;
                    break;
                case 167:
                    seed=216;
                    break;
                case 168:
                    seed=218;
                    break;
                case 169:
                    seed=122;
                    break;
                case 170:
                    seed=198;
                    break;
                case 171:
                    seed=101;
                    break;
                case 172:
                    seed=35;
                    break;
                case 173:
                    seed=71;
                    break;
                case 174:
                    seed=191;
                    break;
                case 175:
                    seed=28;
                    break;
                case 176:
                    seed=51;
                    break;
                case 177:
                    seed=119;
                    break;
                case 178:
                    seed=120;
                    break;
                case 179:
                    seed=146;
                    break;
                case 180:
                    seed=246;
                    break;
                case 181:
                    seed=186;
                    break;
                case 182:
                    seed=232;
                    break;
                case 183:
                    seed=230;
                    break;
                case 184:
                    seed=73;
                    break;
                case 185:
                    seed=93;
                    break;
                case 186:
                    seed=47;
                    break;
                case 187:
                    seed=208;
                    break;
                case 188:
                    seed=50;
                    break;
                case 189:
                    seed=22;
                    break;
                case 190:
                    seed=149;
                    break;
                case 191:
                    seed=45;
                    break;
                case 192:
                    seed=228;
                    break;
                case 193:
                    seed=159;
                    break;
                case 194:
                    seed=133;
                    break;
                case 195:
                    seed=227;
                    break;
                case 196:
                    seed=75;
                    break;
                case 197:
                    seed=87;
                    break;
                case 198:
                    seed=183;
                    break;
                case 199:
                    seed=247;
                    break;
                case 200:
                    seed=184;
                    break;
                case 201:
                    seed=219;
                    break;
                case 202:
                    seed=188;
                    break;
                case 203:
                    seed=7;
                    break;
                case 204:
                    seed=81;
                    break;
                case 205:
                    seed=233;
                    break;
                case 206:
                    seed=226;
                    break;
                case 207:
                    seed=13;
                    break;
                case 208:
                    seed=129;
                    break;
                case 209:
                    seed=59;
                    break;
                case 210:
                    seed=68;
                    break;
                case 211:
                    seed=104;
                    break;
                case 212:
                    seed=86;
                    break;
                case 213:
                    seed=95;
                    break;
                case 214:
                    seed=210;
                    break;
                case 215:
                    seed=98;
                    break;
                case 216:
                    seed=38;
                    break;
                case 217:
                    seed=211;
                    break;
                case 218:
                    seed=217;
                    break;
                case 219:
                    seed=147;
                    break;
                case 220:
                    seed=150;
                    break;
                case 221:
                    seed=241;
                    break;
                case 222:
                    seed=190;
                    break;
                case 223:
                    seed=33;
                    break;
                case 224:
                    seed=114;
                    break;
                case 225:
                    seed=202;
                    break;
                case 226:
                    seed=212;
                    break;
                case 227:
                    seed=21;
                    break;
                case 228:
                    seed=100;
                    break;
                case 229:
                    seed=34;
                    break;
                case 230:
                    seed=17;
                    break;
                case 231:
                    seed=199;
                    break;
                case 232:
                    seed=37;
                    break;
                case 233:
                    seed=206;
                    break;
                case 234:
                    seed=171;
                    break;
                case 235:
                    seed=204;
                    break;
                case 236:
                    seed=109;
                    break;
                case 237:
                    seed=250;
                    break;
                case 238:
                    seed=243;
                    break;
                case 239:
                    seed=112;
                    break;
                case 240:
                    seed=43;
                    break;
                case 241:
                    seed=223;
                    break;
                case 242:
                    seed=115;
                    break;
                case 243:
                    seed=125;
                    break;
                case 244:
                    seed=168;
                    break;
                case 245:
                    seed=8;
                    break;
                case 246:
                    seed=245;
                    break;
                case 247:
                    seed=197;
                    break;
                case 248:
                    seed=46;
                    break;
                case 249:
                    seed=36;
                    break;
                case 250:
                    seed=185;
                    break;
                case 251:
                    seed=19;
                    break;
                case 252:
                    seed=254;
                    break;
                case 253:
                    seed=103;
                    break;
                case 254:
                    seed=214;
                    break;
                default:
                    seed=141;
            }
            // The key's low byte minus the seed, wrapped into 0–255. A low byte of 10 with seed 30
            // gives −20, which the next step turns into 236.
            int evenKey=(key&255)-seed;

            // Adding 256 once is enough, because both operands lie in 0–255 and the difference is
            // never below −255.
            if(evenKey<0){
                evenKey+=256;
            }
            // The key's second byte goes through the same subtract-and-wrap step to give the key
            // for odd positions.
            int oddKey=((key&65535)>>>8)-seed;

            if(oddKey<0){
                oddKey+=256;
            }

            // Characters at even positions use evenKey and odd ones use oddKey. Each chain evolves
            // on its own, so every output character depends on all earlier characters in its
            // parity.
            for(int position=0;position<chars.length;position++){
                if(position%2==0){
                    chars[position]=(char)(chars[position]^evenKey);
                    // Rotates the 8-bit key right by 3 and XORs it with the character just
                    // produced. Masking with 255 keeps the key in a byte.
                    evenKey=((evenKey>>>3|evenKey<<5)^chars[position])&255;
                }else{
                    chars[position]=(char)(chars[position]^oddKey);
                    oddKey=((oddKey>>>3|oddKey<<5)^chars[position])&255;
                }
            }
            // Interning lets equal results share one String instance, and storing it here makes
            // later calls for the slot skip the loop.
            decodedStrings[index]=new String(chars).intern();
        }
        // On a repeat call the key argument is ignored, because the value cached on the first call
        // is returned.
        return decodedStrings[index];
    }
    static{
        // Five slots match the size of decodedStrings, so every index decryptString computes must
        // fall in 0–4.
        String[] strings=new String[5];
        int count=0;
        // Each blob holds length-prefixed chunks; the first chunk length is given here
        String blob="";
        int blobLength=blob.length();
        char chunkLength='"';
        int position=-1;
        int key=30;
        boolean secondBlob=false;
        while(true){
            position++;
            // Position starts at −1 and is raised first, so each chunk begins one character after
            // its length character. The length is a char used as a number.
            char[] chars=blob.substring(position,position+chunkLength).toCharArray();
            int index=0;
            do{
                int salt;
                // The salt cycles with period seven over the chunk, and each character is XORed
                // with the blob's key combined with that salt.
                switch(index%7){
                    case 0:
                        salt=57;
                        break;
                    case 1:
                        salt=43;
                        break;
                    case 2:
                        salt=34;
                        break;
                    case 3:
                        salt=39;
                        break;
                    case 4:
                        salt=31;
                        break;
                    case 5:
                        salt=1;
                        break;
                    default:
                        salt=11;
                }
                // The key is fixed per blob (30, then 42), so only the salt changes from one
                // character to the next.
                chars[index]=(char)(chars[index]^(key^salt));
                index++;
            }while(index<chars.length);
            // Chunks fill the strings array in the order they are read, across both blobs.
            strings[count++]=new String(chars).intern();
            // When text remains after this chunk, the next character gives the next chunk's
            // length, and the loop skips it by raising position again.
            if((position+=chunkLength)<blobLength){
                chunkLength=blob.charAt(position);
                continue;
            }
            // After the second blob is used up, the loop ends.
            if(secondBlob){
                break;
            }
            // The switch to the second blob resets its length, first chunk size, position and key
            // before the loop reads it.
            secondBlob=true;
            blob="";
            blobLength=blob.length();
            chunkLength='\n';
            position=-1;
            key=42;
        }

        // Only the encoded forms are kept here. decryptString turns them into text on demand and
        // fills the empty decodedStrings array.
        encodedStrings=strings;
        decodedStrings=new String[5];
        // These defaults stand until loadConfig runs. maxViolations keeps Java's default 0 until
        // then, which still lets onPacket track pushes.
        maxTicks=20;
        checkEnabled=true;
    }
}
