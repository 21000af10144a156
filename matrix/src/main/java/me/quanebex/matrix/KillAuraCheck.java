/*
 * Watches one player's rotation packets for turns that move in exact multiples of an estimated
 * mouse sensitivity, and flags runs of nearly identical large yaw steps. onRotation measures each
 * yaw and pitch change. Changes that sit on the sensitivity grid become step counts passed to
 * checkPattern, while off-grid changes refine the sensitivity estimate. Samples are recorded only
 * while the cooldown opened by onEntityAction is counting down through onTick, and the yaw window
 * is cleared when that cooldown ends or a flag is sent. Threshold and alert switch are static, so
 * loadConfig sets them for every instance at once, and displayed text comes from decrypt, which
 * decodes and caches entries built by the static initializer.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class KillAuraCheck extends AbstractCheck {
    /**
     * Shared by all instances and passed to flag on each detection; loadConfig sets it, falling
     * back to 7 when the config has no value.
     */
    private static int threshold;
    /**
     * Shared by all instances; when false, checkPattern still stops scanning at a detected run but
     * neither flags nor clears the yaw window.
     */
    private static boolean alerts;

    // lowest sensitivity that is still analysed
    private static final float minDelta = 0.0096F;

    /**
     * Raw yaw and pitch of the previous rotation packet; the first packet is measured against 0
     * for both, since lastYaw also starts at the default 0.
     */
    private float lastYaw;
    private float lastPitch = 0;

    // default to 90 degrees
    private float sensitivity = 90;
    
    // recent yaw / pitch step counts
    private final IntWindow yawSamples = new IntWindow(10);
    private final IntWindow pitchSamples = new IntWindow(10);
    
    /**
     * Sensitivity as it stood after the previous rotation; the next off-grid rotation compares
     * against it to tell whether the estimate has stopped changing.
     */
    private float prevSensitivity;
    /**
     * Number of consecutive off-grid rotations whose sensitivity estimate did not change; set back
     * to 0 as soon as it changes, and untouched by on-grid rotations.
     */
    private int smoothCount;
    /**
     * Remaining onTick calls during which checkPattern records samples; 0 means no window is open.
     */
    private int cooldown = 0;
    /**
     * Length of the current streak of on-grid rotations, reset by any off-grid rotation; it is
     * read by getMoveCount and the debug message.
     */
    private int moveCount = 0;
    /**
     * Countdown consumed one step per damage event in onDamageDealt; while it is above zero it
     * decides which hits are cancelled.
     */
    private int damageTicks = 0;


    public KillAuraCheck(PlayerData playerData) {
        super(playerData);

        // mark this check as the killaura check
        setCheckType(CheckType.KILLAURA);
    }

    /**
     * Reads both settings from this check's section, and Bukkit returns the given default (7,
     * true) when a key is absent. Because the fields are static, the most recent call applies to
     * all players.
     */
    @Override
    public void loadConfig() {
        // load this check's config section
        ConfigurationSection config = getConfig();

        // Set the threshold
        threshold = config.getInt(decrypt(-28975, 22444), 7);
        // Get whether or not the check may flag a player
        alerts = config.getBoolean(decrypt(-28971, 16762), true);
    }

    // opens the analysis window for the next 20 ticks
    @Override
    public void onEntityAction(int entity) {
        // Each entity action restarts a full 20-tick window rather than extending the current one;
        // the entity id itself is not used.
        this.cooldown = 20;
    }

    /**
     * Counts the window down once per call and clears the yaw samples on the call that brings it
     * to zero, so the next window starts without yaw steps from the previous one. With no window
     * open it returns at once, so cooldown never goes below zero here.
     */
    @Override
    public void onTick() {
        if (cooldown <= 0) return;
        cooldown--;
        if (cooldown == 0) {
            yawSamples.clear();
        }
    }

    // while damageTicks runs, two of three hits are cancelled and the third deals no damage
    @Override
    public void onDamageDealt(EntityDamageByEntityEvent event) {
        // Worked example: from 3, the next hits leave 2 and 1 (both cancelled) and then 0 (allowed
        // but with zero damage); from 6 the same cancel, cancel, zero-damage pattern runs twice.
        // Once the counter is 0, hits pass unchanged.
        if (damageTicks > 0) {
            damageTicks--;
            if (damageTicks % 3 != 0) {
                event.setCancelled(true);
                return;
            }
            event.setDamage(0);
        }
    }

    /**
     * Called per rotation packet with the absolute yaw and pitch; the packet type is not used.
     * Both branches end by storing the new angles and the current sensitivity, so every call
     * measures against the immediately preceding packet.
     */
    @Override
    public void onRotation(PacketType packetType, float yaw, float pitch) {
        // Yaw is folded into 0..180 by angleDifference so a turn across the wrap point counts as
        // small; pitch is taken as a plain absolute difference without wrapping.
        float deltaYaw = angleDifference(yaw, lastYaw);
        float deltaPitch = Math.abs(pitch - lastPitch);

        // the rotation moved in whole sensitivity steps
        if (isSuspicious(deltaYaw, deltaPitch)) {
            // Example: at sensitivity 0.15, a change of 3.0 yaw and 0.45 pitch gives exactly 20
            // and 3 steps, so the rotation lands in this branch and extends the streak.
            moveCount++;

            if (DebugCommand.lockMode) {
                // The debug text shows the sensitivity, the streak, both deltas and whether the
                // raw yaw and pitch angles themselves, not their deltas, sit on the grid.
                getPlayer().sendMessage(decrypt(-28974, -9978) + sensitivity + decrypt(-28962, -26906) + moveCount + decrypt(-28973, -18661) + deltaYaw + "" + deltaPitch
                        + decrypt(-28961, -24985) + isNearGridMultiple(yaw) + decrypt(-28970, -9977) + isNearGridMultiple(pitch));
            }

            // convert pitch and yaw into sensitivity steps for easier analysis
            int yawSteps = toSteps(deltaYaw / sensitivity);
            int pitchSteps = toSteps(deltaPitch / sensitivity);
            // Both counts are non-negative because the deltas are absolute; at the floor
            // sensitivity of 0.0096 a 180-degree yaw gives 18750 steps. checkPattern drops them
            // while no window is open, but streak and sensitivity tracking run on every packet.
            checkPattern(yawSteps, pitchSteps);
        } else {
            if (DebugCommand.lockMode) {
                // Same debug channel as the on-grid branch, reporting the sensitivity and both
                // deltas for a rotation that missed the grid.
                getPlayer().sendMessage(decrypt(-28969, 6114) + sensitivity + decrypt(-28972, 13266) + deltaYaw + "" + deltaPitch);
            }
            // Any off-grid rotation ends the on-grid streak.
            moveCount = 0;

            // inaccurate sensitivity detection.
            if (deltaPitch >= minDelta) {
                // The estimate only shrinks here, taking the smallest pitch change that is at
                // least minDelta. From the starting 90, an off-grid pitch change of 5 degrees
                // lowers it to 5, and a later off-grid change of 2.5 lowers it to 2.5.
                sensitivity = Math.min(deltaPitch, sensitivity);
            }

            // Because the step above can only lower the estimate, this is the way it can grow
            // again: after 11 off-grid rotations in a row without a change, smoothCount passes 10
            // and the estimate returns to 90 to be learned anew.
            if (sensitivity == prevSensitivity) {
                smoothCount++;

                // reset the sensitivity once it stayed the same for more than ten samples.
                if (smoothCount > 10) {
                    sensitivity = 90;
                }
            } else {
                smoothCount = 0;
            }
        }

        lastYaw = yaw;
        lastPitch = pitch;

        // Recorded after any reset above, so the comparison on the next off-grid rotation sees the
        // value actually in use.
        prevSensitivity = sensitivity;
    }

    /**
     * Appends one yaw and one pitch step count per on-grid rotation while a window is open. Once
     * the yaw window reports full, it scans the yaw samples in order for the flag condition, and
     * the scan repeats on each later call for as long as isFull stays true.
     */
    private void checkPattern(int yawMove, int pitchMove) {
        // Outside a window the step counts are dropped, not buffered for later.
        if (cooldown <= 0) return;
        yawSamples.add(yawMove);
        pitchSamples.add(pitchMove);

        // Until the yaw window reports full nothing is scanned, so a freshly cleared window needs
        // several on-grid rotations before a flag is possible.
        if (!yawSamples.isFull()) return;

        // look for runs of large yaw steps that barely change between samples
        boolean detected = false;
        int sameTimes = 0;
        // Starting at 0 means the first sample above 15 always differs by more than 1 and cannot
        // count. A flag therefore needs five samples in a row: one to seed preYaw, then four more,
        // each above 15 and within 1 of the one before. For example, 20, 20, 21, 20, 21 flags on
        // the fifth, while a jump such as 20 to 22 restarts the run.
        int preYaw = 0;

        for (int current : yawSamples.toArray()) {
            int difference = Math.abs(current - preYaw);
            // A sample counts only if its step count is large (above 15) and barely differs from
            // the previous sample (at most 1 step); any sample failing either condition resets the
            // run.
            if (difference <= 1 && current > 15) {
                sameTimes++;

                // Four qualifying samples in a row end the scan whether or not an alert is sent.
                if (sameTimes > 3) {
                    // An alert needs both this check's own setting and the global
                    // CheckConfigLoader switch.
                    if (alerts && CheckConfigLoader.alertsEnabled) {
                        // flag receives two decoded text arguments and the configured threshold.
                        flag(decrypt(-28976, 16605), decrypt(-28964, -12402), threshold);
                        detected = true;
                    }
                    break;
                }
            } else {
                sameTimes = 0;
            }

            preYaw = current;
        }
        if (detected) {
            // Clearing only after a sent flag makes the next detection wait for a new full window;
            // when alerts are off, the samples stay and are scanned again on the next call.
            yawSamples.clear();
        }
    }

    // checks if we have to record the rotation
    private strictfp boolean isSuspicious(float yaw, float pitch) {
        // With sensitivity below minDelta nothing counts as on-grid. A zero delta always passes,
        // since 0 steps is an exact multiple, and at the starting sensitivity of 90 any delta up
        // to 0.9 degrees also passes as 0 steps, because 0.9 / 90 = 0.01.
        return
                sensitivity >= minDelta
                        // both deltas must be near a multiple of the sensitivity
                        && isNearGridMultiple(yaw) && isNearGridMultiple(pitch);
    }

    // checks if rotation is multiple of sensitivity / grid rotation
    private strictfp boolean isNearGridMultiple(float rot) {
        // The tolerance is in step units, so it scales with the sensitivity: at 0.15 it allows
        // 0.0015 degrees off the grid, at 90 it allows 0.9. Example at 0.15: 3.001 / 0.15 =
        // 20.0067, off by 0.0067, passes; 3.01 gives 20.067 and fails.
        return Math.abs(rot / sensitivity - toSteps(rot / sensitivity)) <= 0.01;
    }

    // round to the nearest step count
    private static strictfp int toSteps(float times) {
        // Math.round on a float rounds halves upward, so 2.5 becomes 3. Ratios of absolute deltas
        // are non-negative, but the raw angles checked in the debug message can give a negative
        // ratio, where -2.5 becomes -2.
        return Math.round(times);
    }

    // angle difference. the result given should always be positive after this method is called.
    public static strictfp float angleDifference(float from, float to) {
        // Example: from 350 to 10 gives 340, folded to 20; from 10 to 730 gives 720 % 360 = 0. For
        // finite inputs the result lies in 0..180.
        float distance = Math.abs(from - to) % 360;

        return distance > 180 ? 360 - distance : distance;
    }

    // for indicating sensitivity
    public float getSensitivity() {
        // Returns the current estimate: 90 until an off-grid pitch change lowers it, and 90 again
        // after a reset.
        return sensitivity;
    }

    // for indicating movement count
    public int getMoveCount() {
        // Returns the current count of consecutive on-grid rotations.
        return moveCount;
    }

    /**
     * Entries produced once by the static initializer; decrypt reads one by index.
     */
    private static final java.lang.String[] encryptedStrings;
    /**
     * Filled lazily per index by decrypt; once an entry is set, it is returned for every later
     * call with that index.
     */
    private static final java.lang.String[] stringCache;

    static {
        // Walks the block strings chunk by chunk. Each chunk's chars are XORed with the block key
        // combined with a mask chosen by the char position modulo 7, then interned and stored at
        // the next index. The loop switches once from the first block to the second, and stops
        // when the second is used up or a block string is empty.
        java.lang.String[] strings = new java.lang.String[11];
        int index = 0;
        java.lang.String data = "";
        int dataLength = data.length();
        int chunkLength = 3;
        int position = -1;
        int key = 103;
        boolean secondBlock = false;
        while (true) {
            // An empty block ends the loop before any substring is taken.
            if (data.isEmpty()) break;
            // The pre-increment moves past the position the previous step left on, so the first
            // chunk starts at index 0 and each later chunk starts just after its length char.
            java.lang.String chunk = data.substring(++position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int n = 0;
            do {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 113;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 56;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 68;
                        break;
                }
                // The mask repeats every 7 chars, so chars 0 and 7 of a chunk are XORed with the
                // same value.
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            strings[index++] = new java.lang.String(chars).intern();

            // each further chunk is prefixed by its length
            if ((position += chunkLength) < dataLength) {
                // The char right after a chunk holds the next chunk's length; the pre-increment on
                // the next pass steps over it.
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // The second block gets a fresh position, key and first chunk length, and secondBlock
            // makes this switch happen only once.
            data = "";
            dataLength = data.length();
            chunkLength = 16;
            position = -1;
            key = 82;
            secondBlock = true;
        }
        encryptedStrings = strings;

        // All slots start null, so each index is decoded on its first use.
        stringCache = new java.lang.String[11];
    }

    /**
     * Maps key to an index into the 11 entries, decodes that entry on first use and caches the
     * result. key2 only affects that first decoding, since later calls return the cached string
     * whatever key2 is, and an index outside 0..10 throws ArrayIndexOutOfBoundsException.
     */
    private static java.lang.String decrypt(
            int key,
            int key2) {
        // Only the low 16 bits of key ^ 36566 are kept, so a negative key still yields a
        // non-negative index.
        int idx = ((key ^ 36566) & 65535);
        if (stringCache[idx] == null) {
            // A missing entry returns "$" followed by key in decimal; this fallback is not cached,
            // so it is rebuilt on each call.
            if (encryptedStrings[idx] == null) return "$" + key;
            char[] chars = encryptedStrings[idx].toCharArray();
            int offset;
            // The offset is chosen by the low byte of the still-encoded first char, read before
            // the loop below overwrites that char.
            switch (chars[0] & 255) {
                case 0:
                    offset = 216;
                    break;
                case 1:
                    offset = 169;
                    break;
                case 2:
                    offset = 243;
                    break;
                case 3:
                    offset = 35;
                    break;
                case 4:
                    offset = 4;
                    break;
                case 5:
                    offset = 95;
                    break;
                case 6:
                    offset = 46;
                    break;
                case 7:
                    offset = 99;
                    break;
                case 8:
                    offset = 182;
                    break;
                case 9:
                    offset = 29;
                    break;
                case 10:
                    offset = 244;
                    break;
                case 11:
                    offset = 252;
                    break;
                case 12:
                    offset = 118;
                    break;
                case 13:
                    offset = 141;
                    break;
                case 14:
                    offset = 18;
                    break;
                case 15:
                    offset = 115;
                    break;
                case 16:
                    offset = 26;
                    break;
                case 17:
                    offset = 221;
                    break;
                case 18:
                    offset = 166;
                    break;
                case 19:
                    offset = 151;
                    break;
                case 20:
                    offset = 41;
                    break;
                case 21:
                    offset = 230;
                    break;
                case 22:
                    offset = 123;
                    break;
                case 23:
                    offset = 142;
                    break;
                case 24:
                    offset = 2;
                    break;
                case 25:
                    offset = 42;
                    break;
                case 26:
                    offset = 245;
                    break;
                case 27:
                    offset = 54;
                    break;
                case 28:
                    offset = 93;
                    break;
                case 29:
                    offset = 77;
                    break;
                case 30:
                    offset = 173;
                    break;
                case 31:
                    offset = 63;
                    break;
                case 32:
                    offset = 19;
                    break;
                case 33:
                    offset = 119;
                    break;
                case 34:
                    offset = 150;
                    break;
                case 35:
                    offset = 233;
                    break;
                case 36:
                    offset = 188;
                    break;
                case 37:
                    offset = 208;
                    break;
                case 38:
                    offset = 240;
                    break;
                case 39:
                    offset = 217;
                    break;
                case 40:
                    offset = 144;
                    break;
                case 41:
                    offset = 200;
                    break;
                case 42:
                    offset = 84;
                    break;
                case 43:
                    offset = 28;
                    break;
                case 44:
                    offset = 11;
                    break;
                case 45:
                    offset = 133;
                    break;
                case 46:
                    offset = 211;
                    break;
                case 47:
                    offset = 40;
                    break;
                case 48:
                    offset = 249;
                    break;
                case 49:
                    offset = 202;
                    break;
                case 50:
                    offset = 253;
                    break;
                case 51:
                    offset = 218;
                    break;
                case 52:
                    offset = 78;
                    break;
                case 53:
                    offset = 117;
                    break;
                case 54:
                    offset = 242;
                    break;
                case 55:
                    offset = 107;
                    break;
                case 56:
                    offset = 206;
                    break;
                case 57:
                    offset = 103;
                    break;
                case 58:
                    offset = 207;
                    break;
                case 59:
                    offset = 106;
                    break;
                case 60:
                    offset = 255;
                    break;
                case 61:
                    offset = 191;
                    break;
                case 62:
                    offset = 132;
                    break;
                case 63:
                    offset = 53;
                    break;
                case 64:
                    offset = 152;
                    break;
                case 65:
                    offset = 163;
                    break;
                case 66:
                    offset = 220;
                    break;
                case 67:
                    offset = 135;
                    break;
                case 68:
                    offset = 219;
                    break;
                case 69:
                    offset = 44;
                    break;
                case 70:
                    offset = 3;
                    break;
                case 71:
                    offset = 0;
                    break;
                case 72:
                    offset = 85;
                    break;
                case 73:
                    offset = 68;
                    break;
                case 74:
                    offset = 223;
                    break;
                case 75:
                    offset = 108;
                    break;
                case 76:
                    offset = 67;
                    break;
                case 77:
                    offset = 55;
                    break;
                case 78:
                    offset = 128;
                    break;
                case 79:
                    offset = 138;
                    break;
                case 80:
                    offset = 231;
                    break;
                case 81:
                    offset = 164;
                    break;
                case 82:
                    offset = 87;
                    break;
                case 83:
                    offset = 89;
                    break;
                case 84:
                    offset = 134;
                    break;
                case 85:
                    offset = 102;
                    break;
                case 86:
                    offset = 81;
                    break;
                case 87:
                    offset = 214;
                    break;
                case 88:
                    offset = 176;
                    break;
                case 89:
                    offset = 213;
                    break;
                case 90:
                    offset = 116;
                    break;
                case 91:
                    offset = 10;
                    break;
                case 92:
                    offset = 30;
                    break;
                case 93:
                    offset = 45;
                    break;
                case 94:
                    offset = 57;
                    break;
                case 95:
                    offset = 60;
                    break;
                case 96:
                    offset = 73;
                    break;
                case 97:
                    offset = 250;
                    break;
                case 98:
                    offset = 86;
                    break;
                case 99:
                    offset = 17;
                    break;
                case 100:
                    offset = 180;
                    break;
                case 101:
                    offset = 198;
                    break;
                case 102:
                    offset = 48;
                    break;
                case 103:
                    offset = 162;
                    break;
                case 104:
                    offset = 184;
                    break;
                case 105:
                    offset = 212;
                    break;
                case 106:
                    offset = 15;
                    break;
                case 107:
                    offset = 170;
                    break;
                case 108:
                    offset = 156;
                    break;
                case 109:
                    offset = 235;
                    break;
                case 110:
                    offset = 100;
                    break;
                case 111:
                    offset = 75;
                    break;
                case 112:
                    offset = 183;
                    break;
                case 113:
                    offset = 38;
                    break;
                case 114:
                    offset = 194;
                    break;
                case 115:
                    offset = 56;
                    break;
                case 116:
                    offset = 76;
                    break;
                case 117:
                    offset = 21;
                    break;
                case 118:
                    offset = 31;
                    break;
                case 119:
                    offset = 130;
                    break;
                case 120:
                    offset = 154;
                    break;
                case 121:
                    offset = 126;
                    break;
                case 122:
                    offset = 62;
                    break;
                case 123:
                    offset = 14;
                    break;
                case 124:
                    offset = 13;
                    break;
                case 125:
                    offset = 136;
                    break;
                case 126:
                    offset = 236;
                    break;
                case 127:
                    offset = 34;
                    break;
                case 128:
                    offset = 49;
                    break;
                case 129:
                    offset = 186;
                    break;
                case 130:
                    offset = 222;
                    break;
                case 131:
                    offset = 234;
                    break;
                case 132:
                    offset = 121;
                    break;
                case 133:
                    offset = 1;
                    break;
                case 134:
                    offset = 251;
                    break;
                case 135:
                    offset = 65;
                    break;
                case 136:
                    offset = 27;
                    break;
                case 137:
                    offset = 193;
                    break;
                case 138:
                    offset = 160;
                    break;
                case 139:
                    offset = 112;
                    break;
                case 140:
                    offset = 190;
                    break;
                case 141:
                    offset = 80;
                    break;
                case 142:
                    offset = 9;
                    break;
                case 143:
                    offset = 179;
                    break;
                case 144:
                    offset = 205;
                    break;
                case 145:
                    offset = 225;
                    break;
                case 146:
                    offset = 247;
                    break;
                case 147:
                    offset = 185;
                    break;
                case 148:
                    offset = 254;
                    break;
                case 149:
                    offset = 74;
                    break;
                case 150:
                    offset = 224;
                    break;
                case 151:
                    offset = 131;
                    break;
                case 152:
                    offset = 122;
                    break;
                case 153:
                    offset = 79;
                    break;
                case 154:
                    offset = 71;
                    break;
                case 155:
                    offset = 23;
                    break;
                case 156:
                    offset = 137;
                    break;
                case 157:
                    offset = 120;
                    break;
                case 158:
                    offset = 177;
                    break;
                case 159:
                    offset = 25;
                    break;
                case 160:
                    offset = 64;
                    break;
                case 161:
                    offset = 59;
                    break;
                case 162:
                    offset = 109;
                    break;
                case 163:
                    offset = 127;
                    break;
                case 164:
                    offset = 196;
                    break;
                case 165:
                    offset = 101;
                    break;
                case 166:
                    offset = 43;
                    break;
                case 167:
                    offset = 201;
                    break;
                case 168:
                    offset = 96;
                    break;
                case 169:
                    offset = 51;
                    break;
                case 170:
                    offset = 199;
                    break;
                case 171:
                    offset = 171;
                    break;
                case 172:
                    offset = 90;
                    break;
                case 173:
                    offset = 167;
                    break;
                case 174:
                    offset = 146;
                    break;
                case 175:
                    offset = 36;
                    break;
                case 176:
                    offset = 33;
                    break;
                case 177:
                    offset = 20;
                    break;
                case 178:
                    offset = 209;
                    break;
                case 179:
                    offset = 189;
                    break;
                case 180:
                    offset = 61;
                    break;
                case 181:
                    offset = 181;
                    break;
                case 182:
                    offset = 161;
                    break;
                case 183:
                    offset = 92;
                    break;
                case 184:
                    offset = 82;
                    break;
                case 185:
                    offset = 83;
                    break;
                case 186:
                    offset = 197;
                    break;
                case 187:
                    offset = 195;
                    break;
                case 188:
                    offset = 72;
                    break;
                case 189:
                    offset = 232;
                    break;
                case 190:
                    offset = 16;
                    break;
                case 191:
                    offset = 129;
                    break;
                case 192:
                    offset = 50;
                    break;
                case 193:
                    offset = 215;
                    break;
                case 194:
                    offset = 229;
                    break;
                case 195:
                    offset = 94;
                    break;
                case 196:
                    offset = 248;
                    break;
                case 197:
                    offset = 174;
                    break;
                case 198:
                    offset = 175;
                    break;
                case 199:
                    offset = 70;
                    break;
                case 200:
                    offset = 140;
                    break;
                case 201:
                    offset = 237;
                    break;
                case 202:
                    offset = 165;
                    break;
                case 203:
                    offset = 178;
                    break;
                case 204:
                    offset = 7;
                    break;
                case 205:
                    offset = 113;
                    break;
                case 206:
                    offset = 228;
                    break;
                case 207:
                    offset = 110;
                    break;
                case 208:
                    offset = 241;
                    break;
                case 209:
                    offset = 39;
                    break;
                case 210:
                    offset = 227;
                    break;
                case 211:
                    offset = 47;
                    break;
                case 212:
                    offset = 238;
                    break;
                case 213:
                    offset = 66;
                    break;
                case 214:
                    offset = 22;
                    break;
                case 215:
                    offset = 105;
                    break;
                case 216:
                    offset = 124;
                    break;
                case 217:
                    offset = 104;
                    break;
                case 218:
                    offset = 148;
                    break;
                case 219:
                    offset = 168;
                    break;
                case 220:
                    offset = 58;
                    break;
                case 221:
                    offset = 246;
                    break;
                case 222:
                    offset = 158;
                    break;
                case 223:
                    offset = 147;
                    break;
                case 224:
                    offset = 153;
                    break;
                case 225:
                    offset = 6;
                    break;
                case 226:
                    offset = 204;
                    break;
                case 227:
                    offset = 226;
                    break;
                case 228:
                    offset = 172;
                    break;
                case 229:
                    offset = 239;
                    break;
                case 230:
                    offset = 210;
                    break;
                case 231:
                    offset = 155;
                    break;
                case 232:
                    offset = 159;
                    break;
                case 233:
                    offset = 91;
                    break;
                case 234:
                    offset = 5;
                    break;
                case 235:
                    offset = 157;
                    break;
                case 236:
                    offset = 97;
                    break;
                case 237:
                    offset = 143;
                    break;
                case 238:
                    offset = 203;
                    break;
                case 239:
                    offset = 8;
                    break;
                case 240:
                    offset = 37;
                    break;
                case 241:
                    offset = 12;
                    break;
                case 242:
                    offset = 145;
                    break;
                case 243:
                    offset = 139;
                    break;
                case 244:
                    offset = 114;
                    break;
                case 245:
                    offset = 32;
                    break;
                case 246:
                    offset = 187;
                    break;
                case 247:
                    offset = 52;
                    break;
                case 248:
                    offset = 24;
                    break;
                case 249:
                    offset = 149;
                    break;
                case 250:
                    offset = 88;
                    break;
                case 251:
                    offset = 125;
                    break;
                case 252:
                    offset = 192;
                    break;
                case 253:
                    offset = 111;
                    break;
                case 254:
                    offset = 69;
                    break;
                default:
                    offset = 98;
                    break;
            }

            // Low byte of key2 minus the offset, brought back into 0..255: a low byte of 16 with
            // an offset of 20 gives -4, then 252.
            int evenKey = (key2 & 255) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }

            // Same derivation for bits 8..15 of key2; bits above 15 are removed by the 65535 mask.
            int oddKey = ((key2 & 65535) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }

            // each key rotates and mixes in the decoded char after use
            for (int i = 0; i < chars.length; i++) {
                // Even and odd positions use separate key streams. After each char its key is
                // rotated right by 3 within 8 bits and XORed with the decoded char, so each char
                // depends on every earlier char of the same parity and the loop must run front to
                // back. For instance, key 1 rotates to 32 before the XOR.
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 255;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 255;
                }
            }

            // Interned so equal decoded strings share one instance, then stored so later calls
            // skip decoding.
            stringCache[idx] = (new java.lang.String(chars)).intern();
        }

        return stringCache[idx];
    }
}
