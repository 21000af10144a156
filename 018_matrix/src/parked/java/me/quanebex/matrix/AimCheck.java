/*
 * Watches a player's look and attack packets to flag fast view changes. It sums the pitch change
 * between look packets and, on each attack, divides that sum by the milliseconds since the
 * previous attack. Once the violation level is high enough, it also zeroes the damage of the next
 * damage event. onPacketReceive keeps per-instance state (lastPitch, yawDeltaSum, lastAttackTime)
 * between calls and sets cancelNextDamage, which onEntityDamage consumes while also updating
 * recentlyHit for the next attack test. Thresholds sit in static fields filled by loadConfig, so
 * every instance shares them and they hold Java defaults (false, 0) until it runs. Configuration
 * paths and messages come from stored strings that decryptString decodes lazily from tables built
 * in the static initializer.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.koloboke.collect.impl.hash.MutableQHashParallelKVObjKeyMap$iiiiIiIiii;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * One instance keeps its own look and attack history, while all instances share the static
 * threshold fields, so a loadConfig call on any instance changes the behaviour of every instance.
 */
public class AimCheck extends Check {
    /**
     * Wall-clock time in milliseconds of the last handled attack; it starts at 0, so the first
     * attack measures an interval far above 300 ms and can never pass the timing window.
     */
    private long lastAttackTime;
    /**
     * Holds the previous packet pitch after the +90 shift, so it lies in 0..180 for in-range
     * input; its initial 0 makes the first delta equal the whole shifted pitch.
     */
    private float lastPitch;
    /**
     * Running total of absolute pitch differences between look packets since the last attack; it
     * is reset to zero after each attack that gets past the same-millisecond guard.
     */
    private float yawDeltaSum;
    /**
     * Passed as the third argument of flag for the out-of-range pitch check; read from
     * configuration with a default of 10.
     */
    private static int maxAngleSamples;
    /**
     * Violation level at or above which the next damage event is zeroed; the value -1 turns that
     * cancellation off completely.
     */
    private static int minSamples;
    /**
     * Set by the attack branch and consumed by the next onEntityDamage call, which clears it so
     * only one damage event is affected per setting.
     */
    private boolean cancelNextDamage;
    /**
     * Updated on every damage event from the entity's maximum no-damage ticks; while true, the
     * attack test in onPacketReceive cannot flag.
     */
    public boolean recentlyHit = false;
    /**
     * Gates only the upper pitch bound in the look branch; it stays false until loadConfig runs.
     */
    private static boolean checkEnabled;
    /**
     * Gates the whole attack-rate test; until loadConfig runs it is false, so no attack can flag.
     */
    private static boolean strictMode;
    /**
     * Passed as the third argument of flag for the attack-rate check; read with a default of 5.
     */
    private static int maxViolations;

    /**
     * The context is handed straight to Check; this class adds only the type tag.
     */
    public AimCheck(CheckContext ctx) {
        super(ctx);
        // getType() later selects this check's violation level, so the tag must be set before any
        // attack packet arrives.
        this.setType(CheckType.AIM);
    }

    /**
     * Each setting is read by a path built from a stored string; the last argument of each getter
     * is the default used when the path is absent.
     */
    @Override
    public void loadConfig() {
        // Default true, so the attack-rate test is active unless configuration turns it off.
        strictMode = this.getConfig().getBoolean(ConfigKeys.resolve(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decryptString(27198, 5045), 2090458175)), true);
        // Default 5.
        maxViolations = this.getConfig().getInt(ConfigKeys.resolve(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decryptString(27186, 945), -341209005)), 5);
        // Default true.
        checkEnabled = this.getConfig().getBoolean(ConfigKeys.resolve(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decryptString(27197, 17453), 1086600978)), true);
        // Default 10.
        maxAngleSamples = this.getConfig().getInt(ConfigKeys.resolve(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decryptString(27194, 15026), -223570673)), 10);
        // Default 3, so without configuration the third attack-rate violation level is enough to
        // zero the next damage.
        minSamples = this.getConfig().getInt(ConfigKeys.resolve(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decryptString(27193, 6663), 1763410699)), 3);
    }

    /**
     * Handles at most one branch per call, because a packet cannot be both a look packet and an
     * entity-use packet; every path returns false.
     */
    @Override
    public boolean onPacketReceive(PacketType type, PacketContainer packet) {
        // Both the combined position-and-look packet and the look-only packet carry a rotation, so
        // both feed the pitch history.
        if (type == PacketType.Play.Client.POSITION_LOOK || type == PacketType.Play.Client.LOOK) {
            // The second float field of the packet is read as the pitch; the raw value is used for
            // the range test before it is shifted below.
            float pitch = packet.getFloat().read(1);
            // the lower bound is checked even when checkEnabled is off
            if ((checkEnabled && pitch > 90f) || pitch < -90f) {
                // The flag message and reason come from stored strings, with maxAngleSamples as
                // the third argument; the pitch is still recorded afterwards, so an out-of-range
                // value also enters the running sum.
                flag(ConfigKeys.resolve(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decryptString(27196, 4032), 931070570)), ConfigKeys.resolve(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decryptString(27192, 739), 1646818000)), maxAngleSamples);
            }
            // Shifting by 90 maps the normal range -90..90 onto 0..180; differences between
            // shifted values equal those between raw values, so the shift only matters against the
            // initial lastPitch of 0. For example, a first packet with pitch 10 becomes 100 and
            // adds 100 to the sum.
            pitch += 90f;
            // Despite the variable name, this is the absolute change in pitch between this packet
            // and the previous look packet, for example |100 - 95| = 5.
            float yawDelta = Math.abs(pitch - lastPitch);
            // The sum keeps growing until the next attack resets it, so it covers every look
            // packet between two attacks.
            yawDeltaSum += yawDelta;
            // Stores the shifted value, keeping the next difference on the same 0..180 scale.
            lastPitch = pitch;
        }

        // Only attack interactions are measured; other entity-use actions leave all state
        // untouched.
        if (type == PacketType.Play.Client.USE_ENTITY) {
            EnumWrappers.EntityUseAction action = packet.getEntityUseActions().read(0);
            if (action == EnumWrappers.EntityUseAction.ATTACK) {
                // The interval is measured in wall-clock milliseconds on arrival of the packet,
                // not in game ticks.
                long now = System.currentTimeMillis();
                long timeSinceLast = now - lastAttackTime;
                // Two attacks in the same millisecond would divide by zero; returning here also
                // skips the reset below, so the next attack is measured from the earlier one and
                // sees the combined sum.
                if (timeSinceLast == 0) return false;

                // Pitch change per millisecond since the last attack. For example, a sum of 90
                // over 200 ms gives 0.45, above the 0.3 threshold, while 60 over 200 ms gives
                // exactly 0.3 and does not pass.
                float avgYawDelta = yawDeltaSum / timeSinceLast;
                // This pitch comes from the server-side player location, not from the packet, and
                // is used to skip players looking steeply upward (pitch -75 or lower).
                float pitch = getUser().getPlayer().getLocation().getPitch();
                // All conditions must hold: strict mode on, rate above 0.3 per ms, an interval
                // strictly between 40 and 300 ms, no recent hit, and pitch above -75.
                if (strictMode && avgYawDelta > 0.3f && timeSinceLast < 300 && timeSinceLast > 40
                        && !recentlyHit && pitch > -75f) {
                    // The message is formatted with the rate and then the interval, in that order,
                    // so the stored format string must take a float and then a long.
                    flag(ConfigKeys.resolve(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decryptString(27199, -15806), -1018889538)), String.format(ConfigKeys.resolve(MutableQHashParallelKVObjKeyMap$iiiiIiIiii.____(decryptString(27195, -27986), -2074114382)), avgYawDelta, timeSinceLast), maxViolations);
                    // A minSamples of -1 disables damage cancellation while still allowing the
                    // flag above.
                    if (minSamples != -1) {
                        // The level is read after flag has been called, so it reflects whatever
                        // flag recorded for this check's type.
                        if (getUser().getViolationData().getLevel(getType()) >= minSamples) {
                            // The flag is only set here and only cleared in onEntityDamage, so
                            // repeated violations before a damage event still zero just one event.
                            cancelNextDamage = true;
                        }
                    }
                }

                // Starts a fresh accumulation window for the next attack, whether or not this one
                // was flagged.
                yawDeltaSum = 0;
                // Reads the clock again rather than reusing now, so the stored time is taken after
                // the check has run.
                lastAttackTime = System.currentTimeMillis();
            }
        }

        // Both the look and attack branches fall through to this single return.
        return false;
    }

    /**
     * Consumes a pending cancellation and then records whether the damaged entity counts as
     * recently hit, which gates the next attack test.
     */
    @Override
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // The cast requires the damaged entity to be a LivingEntity; any other entity type throws
        // ClassCastException here, before the pending flag is read.
        LivingEntity entity = (LivingEntity) event.getEntity();
        // The pending cancellation applies to whichever damage event reaches this method first
        // after it was set.
        if (cancelNextDamage) {
            cancelNextDamage = false;
            // The damage is set to zero rather than the event being cancelled, so the event itself
            // still goes ahead.
            event.setDamage(0);
        }
        // An entity whose maximum no-damage ticks is 18 or lower is treated as recently hit, and
        // any higher value clears the mark, so each damage event overwrites the previous state.
        if (entity.getMaximumNoDamageTicks() <= 18) {
            recentlyHit = true;
        } else {
            recentlyHit = false;
        }
    }
    /**
     * Filled once by the static initializer with one stored string per slot; decryptString reads
     * from it and never writes to it.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled decode results, parallel to encodedStrings and of the same length; a null slot
     * means not yet decoded.
     */
    private static final String[] decodedCache;

    /**
     * Returns its argument unchanged without throwing it.
     */
    private static RuntimeException rethrow(final RuntimeException e) {
        return e;
    }

    // Decodes one of the stored strings on first use and caches the result.
    private static String decryptString(final int idx, final int seed) {
        // The XOR with 0x6a3a and the 16-bit mask turn the caller's id into an array slot, which
        // must lie below 9 or the array access throws.
        final int decodeIdx = (idx ^ 0x6a3a) & 0xFFFF;
        // Only the first call for a slot decodes; later calls return the cached string. Two
        // threads decoding the same slot at once would each build the string from an unchanged
        // source copy and store equal interned results.
        if (decodedCache[decodeIdx] == null) {
            // toCharArray gives a private copy, so the decoding below never changes the stored
            // source string.
            final char[] chars = encodedStrings[decodeIdx].toCharArray();
            // The base key is picked by the low byte of the first character.
            final int baseKey;
            // The mask limits the selector to 0..255; the explicit cases cover 0..254, so the
            // default below handles only 255.
            switch (chars[0] & 0xFF) {
                case 0: {
                    baseKey = 182;
                    break;
                }
                case 1: {
                    baseKey = 143;
                    break;
                }
                case 2: {
                    baseKey = 21;
                    break;
                }
                case 3: {
                    baseKey = 131;
                    break;
                }
                case 4: {
                    baseKey = 189;
                    break;
                }
                case 5: {
                    baseKey = 36;
                    break;
                }
                case 6: {
                    baseKey = 114;
                    break;
                }
                case 7: {
                    baseKey = 237;
                    break;
                }
                case 8: {
                    baseKey = 60;
                    break;
                }
                case 9: {
                    baseKey = 169;
                    break;
                }
                case 10: {
                    baseKey = 34;
                    break;
                }
                case 11: {
                    baseKey = 49;
                    break;
                }
                case 12: {
                    baseKey = 198;
                    break;
                }
                case 13: {
                    baseKey = 156;
                    break;
                }
                case 14: {
                    baseKey = 83;
                    break;
                }
                case 15: {
                    baseKey = 148;
                    break;
                }
                case 16: {
                    baseKey = 204;
                    break;
                }
                case 17: {
                    baseKey = 139;
                    break;
                }
                case 18: {
                    baseKey = 10;
                    break;
                }
                case 19: {
                    baseKey = 245;
                    break;
                }
                case 20: {
                    baseKey = 80;
                    break;
                }
                case 21: {
                    baseKey = 88;
                    break;
                }
                case 22: {
                    baseKey = 68;
                    break;
                }
                case 23: {
                    baseKey = 112;
                    break;
                }
                case 24: {
                    baseKey = 248;
                    break;
                }
                case 25: {
                    baseKey = 194;
                    break;
                }
                case 26: {
                    baseKey = 6;
                    break;
                }
                case 27: {
                    baseKey = 1;
                    break;
                }
                case 28: {
                    baseKey = 22;
                    break;
                }
                case 29: {
                    baseKey = 74;
                    break;
                }
                case 30: {
                    baseKey = 224;
                    break;
                }
                case 31: {
                    baseKey = 124;
                    break;
                }
                case 32: {
                    baseKey = 56;
                    break;
                }
                case 33: {
                    baseKey = 171;
                    break;
                }
                case 34: {
                    baseKey = 163;
                    break;
                }
                case 35: {
                    baseKey = 146;
                    break;
                }
                case 36: {
                    baseKey = 31;
                    break;
                }
                case 37: {
                    baseKey = 159;
                    break;
                }
                case 38: {
                    baseKey = 89;
                    break;
                }
                case 39: {
                    baseKey = 28;
                    break;
                }
                case 40: {
                    baseKey = 222;
                    break;
                }
                case 41: {
                    baseKey = 38;
                    break;
                }
                case 42: {
                    baseKey = 225;
                    break;
                }
                case 43: {
                    baseKey = 82;
                    break;
                }
                case 44: {
                    baseKey = 161;
                    break;
                }
                case 45: {
                    baseKey = 46;
                    break;
                }
                case 46: {
                    baseKey = 177;
                    break;
                }
                case 47: {
                    baseKey = 61;
                    break;
                }
                case 48: {
                    baseKey = 172;
                    break;
                }
                case 49: {
                    baseKey = 201;
                    break;
                }
                case 50: {
                    baseKey = 240;
                    break;
                }
                case 51: {
                    baseKey = 73;
                    break;
                }
                case 52: {
                    baseKey = 50;
                    break;
                }
                case 53: {
                    baseKey = 185;
                    break;
                }
                case 54: {
                    baseKey = 205;
                    break;
                }
                case 55: {
                    baseKey = 102;
                    break;
                }
                case 56: {
                    baseKey = 30;
                    break;
                }
                case 57: {
                    baseKey = 188;
                    break;
                }
                case 58: {
                    baseKey = 206;
                    break;
                }
                case 59: {
                    baseKey = 197;
                    break;
                }
                case 60: {
                    baseKey = 65;
                    break;
                }
                case 61: {
                    baseKey = 230;
                    break;
                }
                case 62: {
                    baseKey = 77;
                    break;
                }
                case 63: {
                    baseKey = 93;
                    break;
                }
                case 64: {
                    baseKey = 241;
                    break;
                }
                case 65: {
                    baseKey = 191;
                    break;
                }
                case 66: {
                    baseKey = 111;
                    break;
                }
                case 67: {
                    baseKey = 97;
                    break;
                }
                case 68: {
                    baseKey = 233;
                    break;
                }
                case 69: {
                    baseKey = 67;
                    break;
                }
                case 70: {
                    baseKey = 184;
                    break;
                }
                case 71: {
                    baseKey = 5;
                    break;
                }
                case 72: {
                    baseKey = 94;
                    break;
                }
                case 73: {
                    baseKey = 243;
                    break;
                }
                case 74: {
                    baseKey = 234;
                    break;
                }
                case 75: {
                    baseKey = 151;
                    break;
                }
                case 76: {
                    baseKey = 17;
                    break;
                }
                case 77: {
                    baseKey = 59;
                    break;
                }
                case 78: {
                    baseKey = 195;
                    break;
                }
                case 79: {
                    baseKey = 26;
                    break;
                }
                case 80: {
                    baseKey = 45;
                    break;
                }
                case 81: {
                    baseKey = 87;
                    break;
                }
                case 82: {
                    baseKey = 27;
                    break;
                }
                case 83: {
                    baseKey = 9;
                    break;
                }
                case 84: {
                    baseKey = 53;
                    break;
                }
                case 85: {
                    baseKey = 29;
                    break;
                }
                case 86: {
                    baseKey = 91;
                    break;
                }
                case 87: {
                    baseKey = 133;
                    break;
                }
                case 88: {
                    baseKey = 192;
                    break;
                }
                case 89: {
                    baseKey = 134;
                    break;
                }
                case 90: {
                    baseKey = 41;
                    break;
                }
                case 91: {
                    baseKey = 150;
                    break;
                }
                case 92: {
                    baseKey = 239;
                    break;
                }
                case 93: {
                    baseKey = 115;
                    break;
                }
                case 94: {
                    baseKey = 25;
                    break;
                }
                case 95: {
                    baseKey = 135;
                    break;
                }
                case 96: {
                    baseKey = 101;
                    break;
                }
                case 97: {
                    baseKey = 15;
                    break;
                }
                case 98: {
                    baseKey = 253;
                    break;
                }
                case 99: {
                    baseKey = 160;
                    break;
                }
                case 100: {
                    baseKey = 170;
                    break;
                }
                case 101: {
                    baseKey = 178;
                    break;
                }
                case 102: {
                    baseKey = 13;
                    break;
                }
                case 103: {
                    baseKey = 55;
                    break;
                }
                case 104: {
                    baseKey = 167;
                    break;
                }
                case 105: {
                    baseKey = 20;
                    break;
                }
                case 106: {
                    baseKey = 214;
                    break;
                }
                case 107: {
                    baseKey = 105;
                    break;
                }
                case 108: {
                    baseKey = 47;
                    break;
                }
                case 109: {
                    baseKey = 190;
                    break;
                }
                case 110: {
                    baseKey = 250;
                    break;
                }
                case 111: {
                    baseKey = 118;
                    break;
                }
                case 112: {
                    baseKey = 208;
                    break;
                }
                case 113: {
                    baseKey = 104;
                    break;
                }
                case 114: {
                    baseKey = 98;
                    break;
                }
                case 115: {
                    baseKey = 72;
                    break;
                }
                case 116: {
                    baseKey = 176;
                    break;
                }
                case 117: {
                    baseKey = 11;
                    break;
                }
                case 118: {
                    baseKey = 12;
                    break;
                }
                case 119: {
                    baseKey = 39;
                    break;
                }
                case 120: {
                    baseKey = 212;
                    break;
                }
                case 121: {
                    baseKey = 120;
                    break;
                }
                case 122: {
                    baseKey = 175;
                    break;
                }
                case 123: {
                    baseKey = 33;
                    break;
                }
                case 124: {
                    baseKey = 136;
                    break;
                }
                case 125: {
                    baseKey = 106;
                    break;
                }
                case 126: {
                    baseKey = 128;
                    break;
                }
                case 127: {
                    baseKey = 155;
                    break;
                }
                case 128: {
                    baseKey = 44;
                    break;
                }
                case 129: {
                    baseKey = 108;
                    break;
                }
                case 130: {
                    baseKey = 138;
                    break;
                }
                case 131: {
                    baseKey = 40;
                    break;
                }
                case 132: {
                    baseKey = 123;
                    break;
                }
                case 133: {
                    baseKey = 122;
                    break;
                }
                case 134: {
                    baseKey = 78;
                    break;
                }
                case 135: {
                    baseKey = 232;
                    break;
                }
                case 136: {
                    baseKey = 140;
                    break;
                }
                case 137: {
                    baseKey = 137;
                    break;
                }
                case 138: {
                    baseKey = 216;
                    break;
                }
                case 139: {
                    baseKey = 242;
                    break;
                }
                case 140: {
                    baseKey = 132;
                    break;
                }
                case 141: {
                    baseKey = 247;
                    break;
                }
                case 142: {
                    baseKey = 200;
                    break;
                }
                case 143: {
                    baseKey = 249;
                    break;
                }
                case 144: {
                    baseKey = 35;
                    break;
                }
                case 145: {
                    baseKey = 228;
                    break;
                }
                case 146: {
                    baseKey = 255;
                    break;
                }
                case 147: {
                    baseKey = 141;
                    break;
                }
                case 148: {
                    baseKey = 42;
                    break;
                }
                case 149: {
                    baseKey = 153;
                    break;
                }
                case 150: {
                    baseKey = 14;
                    break;
                }
                case 151: {
                    baseKey = 0;
                    break;
                }
                case 152: {
                    baseKey = 4;
                    break;
                }
                case 153: {
                    baseKey = 231;
                    break;
                }
                case 154: {
                    baseKey = 174;
                    break;
                }
                case 155: {
                    baseKey = 18;
                    break;
                }
                case 156: {
                    baseKey = 110;
                    break;
                }
                case 157: {
                    baseKey = 32;
                    break;
                }
                case 158: {
                    baseKey = 95;
                    break;
                }
                case 159: {
                    baseKey = 246;
                    break;
                }
                case 160: {
                    baseKey = 218;
                    break;
                }
                case 161: {
                    baseKey = 162;
                    break;
                }
                case 162: {
                    baseKey = 127;
                    break;
                }
                case 163: {
                    baseKey = 116;
                    break;
                }
                case 164: {
                    baseKey = 119;
                    break;
                }
                case 165: {
                    baseKey = 62;
                    break;
                }
                case 166: {
                    baseKey = 238;
                    break;
                }
                case 167: {
                    baseKey = 244;
                    break;
                }
                case 168: {
                    baseKey = 223;
                    break;
                }
                case 169: {
                    baseKey = 251;
                    break;
                }
                case 170: {
                    baseKey = 180;
                    break;
                }
                case 171: {
                    baseKey = 84;
                    break;
                }
                case 172: {
                    baseKey = 16;
                    break;
                }
                case 173: {
                    baseKey = 121;
                    break;
                }
                case 174: {
                    baseKey = 196;
                    break;
                }
                case 175: {
                    baseKey = 179;
                    break;
                }
                case 176: {
                    baseKey = 81;
                    break;
                }
                case 177: {
                    baseKey = 173;
                    break;
                }
                case 178: {
                    baseKey = 210;
                    break;
                }
                case 179: {
                    baseKey = 181;
                    break;
                }
                case 180: {
                    baseKey = 66;
                    break;
                }
                case 181: {
                    baseKey = 165;
                    break;
                }
                case 182: {
                    baseKey = 43;
                    break;
                }
                case 183: {
                    baseKey = 226;
                    break;
                }
                case 184: {
                    baseKey = 109;
                    break;
                }
                case 185: {
                    baseKey = 166;
                    break;
                }
                case 186: {
                    baseKey = 99;
                    break;
                }
                case 187: {
                    baseKey = 236;
                    break;
                }
                case 188: {
                    baseKey = 193;
                    break;
                }
                case 189: {
                    baseKey = 96;
                    break;
                }
                case 190: {
                    baseKey = 207;
                    break;
                }
                case 191: {
                    baseKey = 152;
                    break;
                }
                case 192: {
                    baseKey = 154;
                    break;
                }
                case 193: {
                    baseKey = 203;
                    break;
                }
                case 194: {
                    baseKey = 58;
                    break;
                }
                case 195: {
                    baseKey = 86;
                    break;
                }
                case 196: {
                    baseKey = 129;
                    break;
                }
                case 197: {
                    baseKey = 199;
                    break;
                }
                case 198: {
                    baseKey = 252;
                    break;
                }
                case 199: {
                    baseKey = 70;
                    break;
                }
                case 200: {
                    baseKey = 57;
                    break;
                }
                case 201: {
                    baseKey = 147;
                    break;
                }
                case 202: {
                    baseKey = 130;
                    break;
                }
                case 203: {
                    baseKey = 117;
                    break;
                }
                case 204: {
                    baseKey = 126;
                    break;
                }
                case 205: {
                    baseKey = 164;
                    break;
                }
                case 206: {
                    baseKey = 8;
                    break;
                }
                case 207: {
                    baseKey = 125;
                    break;
                }
                case 208: {
                    baseKey = 144;
                    break;
                }
                case 209: {
                    baseKey = 64;
                    break;
                }
                case 210: {
                    baseKey = 3;
                    break;
                }
                case 211: {
                    baseKey = 85;
                    break;
                }
                case 212: {
                    baseKey = 221;
                    break;
                }
                case 213: {
                    baseKey = 69;
                    break;
                }
                case 214: {
                    baseKey = 220;
                    break;
                }
                case 215: {
                    baseKey = 158;
                    break;
                }
                case 216: {
                    baseKey = 2;
                    break;
                }
                case 217: {
                    baseKey = 92;
                    break;
                }
                case 218: {
                    baseKey = 202;
                    break;
                }
                case 219: {
                    baseKey = 254;
                    break;
                }
                case 220: {
                    baseKey = 219;
                    break;
                }
                case 221: {
                    baseKey = 51;
                    break;
                }
                case 222: {
                    baseKey = 217;
                    break;
                }
                case 223: {
                    baseKey = 211;
                    break;
                }
                case 224: {
                    baseKey = 107;
                    break;
                }
                case 225: {
                    baseKey = 54;
                    break;
                }
                case 226: {
                    baseKey = 48;
                    break;
                }
                case 227: {
                    baseKey = 63;
                    break;
                }
                case 228: {
                    baseKey = 227;
                    break;
                }
                case 229: {
                    baseKey = 235;
                    break;
                }
                case 230: {
                    baseKey = 23;
                    break;
                }
                case 231: {
                    baseKey = 7;
                    break;
                }
                case 232: {
                    baseKey = 24;
                    break;
                }
                case 233: {
                    baseKey = 52;
                    break;
                }
                case 234: {
                    baseKey = 76;
                    break;
                }
                case 235: {
                    baseKey = 19;
                    break;
                }
                case 236: {
                    baseKey = 145;
                    break;
                }
                case 237: {
                    baseKey = 229;
                    break;
                }
                case 238: {
                    baseKey = 103;
                    break;
                }
                case 239: {
                    baseKey = 215;
                    break;
                }
                case 240: {
                    baseKey = 79;
                    break;
                }
                case 241: {
                    baseKey = 142;
                    break;
                }
                case 242: {
                    baseKey = 71;
                    break;
                }
                case 243: {
                    baseKey = 75;
                    break;
                }
                case 244: {
                    baseKey = 183;
                    break;
                }
                case 245: {
                    baseKey = 186;
                    break;
                }
                case 246: {
                    baseKey = 168;
                    break;
                }
                case 247: {
                    baseKey = 209;
                    break;
                }
                case 248: {
                    baseKey = 113;
                    break;
                }
                case 249: {
                    baseKey = 100;
                    break;
                }
                case 250: {
                    baseKey = 187;
                    break;
                }
                case 251: {
                    baseKey = 37;
                    break;
                }
                case 252: {
                    baseKey = 90;
                    break;
                }
                case 253: {
                    baseKey = 157;
                    break;
                }
                case 254: {
                    baseKey = 213;
                    break;
                }
                // Reached only when the first character's low byte is 255.
                default: {
                    baseKey = 149;
                    break;
                }
            }
            // The base key is subtracted from each of the two bytes of seed to form the two
            // starting keys.
            final int key = baseKey;
            // Subtraction modulo 256: for example, a low byte of 10 with a base key of 100 gives
            // -90, which wraps to 166.
            int lowKey = (seed & 0xFF) - key;
            if (lowKey < 0) {
                lowKey += 256;
            }
            // The same wrap is applied to bits 8..15 of seed; bits above 16 of seed play no part
            // in either key.
            int highKey = ((seed & 0xFFFF) >>> 8) - key;
            if (highKey < 0) {
                highKey += 256;
            }
            // even positions use the low key, odd positions the high key; each key rolls with the output
            for (int i = 0; i < chars.length; ++i) {
                if (i % 2 == 0) {
                    // XOR with the current key yields the output character; the first character,
                    // which chose the base key, is decoded like the others.
                    chars[i] ^= lowKey;
                    // Rotates the key right by 3 within 8 bits; bits shifted above bit 7 are
                    // dropped by the mask two lines down. For example, key 1 becomes 32.
                    lowKey = (lowKey >>> 3 | lowKey << 5);
                    // Mixing in the decoded character makes every later key depend on all earlier
                    // output at the same parity, so the characters must be processed strictly in
                    // order.
                    lowKey ^= chars[i];
                    // Keeps the key in 0..255 after the rotation and the XOR with a possibly wider
                    // char.
                    lowKey &= 255;
                }
                else {
                    // Odd positions follow the same rotate-and-mix steps with their own key, so
                    // the two chains never affect each other.
                    chars[i] ^= highKey;
                    highKey = (highKey >>> 3 | highKey << 5);
                    highKey ^= chars[i];
                    highKey &= 255;
                }
            }
            // Interning means repeated lookups of the same slot, and equal strings elsewhere,
            // share one instance.
            decodedCache[decodeIdx] = new String(chars).intern();
        }
        // Returns the cached value, whether it was just decoded or stored on an earlier call.
        return decodedCache[decodeIdx];
    }
    
    static {
        // Holds every part from both blocks; the two blocks together must not produce more than 9
        // parts or the store below throws.
        final String[] decrypted = new String[9];
        // Next free slot in the result array, shared across both blocks so the second block
        // continues after the first.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first part in the first block; later lengths are read from the data
        // itself.
        char partLength = '\u0016';
        // Starts at -1 because the loop pre-increments it, so the first part begins at index 0 and
        // each later part begins just after its length character.
        int pos = -1;
        // Block-wide key, combined with the per-position mask for each character.
        int key = 70;
        // Tells the loop whether the block just finished was the last one.
        boolean secondBlock = false;
        // each part is prefixed by its length; two blocks are read, each with its own key
        while (true) {
            pos++;
            // Takes exactly partLength characters after the current position; a length that runs
            // past the data end throws StringIndexOutOfBoundsException.
            final char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                // The mask cycles with a period of 7 and restarts at position 0 for every part, so
                // equal characters at the same offset in different parts decode the same way.
                switch (index % 7) {
                    case 0: {
                        mask = 109;
                        break;
                    }
                    case 1: {
                        mask = 10;
                        break;
                    }
                    case 2: {
                        mask = 91;
                        break;
                    }
                    case 3: {
                        mask = 18;
                        break;
                    }
                    case 4: {
                        mask = 127;
                        break;
                    }
                    case 5: {
                        mask = 113;
                        break;
                    }
                    // Covers position 6 of each cycle of 7.
                    default: {
                        mask = 8;
                        break;
                    }
                }
                // Each character is XORed with the block key combined with the position mask; both
                // are below 128, so only the low 7 bits can change.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Slots are filled in the order the parts appear, first block before second, and that
            // order is the slot order decryptString relies on.
            decrypted[count++] = new String(chars).intern();
            // Moves past the current part; if data remains, the character at the new position is
            // the next part's length.
            if ((pos += partLength) < dataLength) {
                // The loop's pre-increment then steps past this length character before reading
                // the part.
                partLength = data.charAt(pos);
                continue;
            }
            // Ends only after the second block is used up, so exactly two blocks are read.
            if (secondBlock) {
                break;
            }
            // Switches to the second block, which has its own initial part length and key; pos
            // goes back to -1 for the same pre-increment reason as at the start.
            data = "";
            dataLength = data.length();
            partLength = '\u0013';
            pos = -1;
            key = 41;
            secondBlock = true;
        }
        // Published only after both blocks are read, so decryptString never sees a partly filled
        // array through this field.
        encodedStrings = decrypted;
        // Sized to match encodedStrings, so every valid slot has a cache entry that starts as
        // null.
        decodedCache = new String[9];
    }
}
