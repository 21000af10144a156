/*
 * Watches for small upward velocities the server sends to a player and flags the player if, by the
 * end of a configured tick window, no move of theirs has risen by that amount. onPacketSend stores
 * a qualifying ENTITY_VELOCITY packet as pending state (velocity, ticksLeft), onMove clears that
 * state once a move's vertical step matches it, and onTick counts the window down and, on reaching
 * zero, flags unless isExempt finds a reason to skip. Settings live in static fields shared by all
 * instances. Config keys and flag texts come from decryptString, which decodes entries of a static
 * table built in the static initializer and caches each result.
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
 * Check for players that do not take the vertical velocity sent by the server
 */
public class VelocityCheck2 extends AbstractCheck {
    /**
     * Length of the tick window opened by each accepted velocity packet; 20 from the static
     * initializer until loadConfig runs. Being static, a loadConfig call on any instance changes
     * it for every player's check.
     */
    private static int delayTicks;
    /**
     * When true, isExempt skips any player whose last damage was more than 1000 ms ago, so flags
     * can only come within a second of taking damage; when false that clause never exempts.
     */
    private static boolean checkEnabled;
    /**
     * Only its sign is used: a negative value makes onPacketSend ignore every velocity packet. It
     * stays 0 until loadConfig runs, and loadConfig defaults it to 5.
     */
    private static int threshold;

    /**
     * Pending server velocity, or null when nothing is being tracked; reset() always nulls it.
     */
    private Vector velocity;
    /**
     * Stays false until a matching move, and onMove calls reset() right after setting it, so
     * onTick only sees it false.
     */
    private boolean onGround = false;
    /**
     * Ticks left in the current window; 0 means idle, and both onTick and onMove do nothing while
     * it is 0.
     */
    private int ticksLeft = 0;
    /**
     * Wall-clock milliseconds of the last teleport or respawn. It starts at 0, so the 2000 ms
     * exemption in isExempt stays off until the first such event.
     */
    private long lastTeleport;

    static
    {
        // Builds the five-entry string table that decryptString reads. Strings are cut from
        // encoded blobs in slices, each character is XORed, and the results are stored in order.
        String[] decryptedValues = new String[5];
        int decryptionIndex = 0;
        String encodedBlob = "";
        int encodedLength = encodedBlob.length();
        // The first slice has a fixed length; each later length is read from the character just
        // after the previous slice.
        char sliceLength = 10;
        int encodedPosition = -1;
        int xorKey = 2;
        boolean lastBlob = false;
        // Loops over the first blob with key 2, then switches once to a second blob with key 73,
        // and stops when that second blob is used up.
        while (true) {
            encodedPosition++;
            String encodedSlice = encodedBlob.substring(encodedPosition, encodedPosition + sliceLength);

            char[] characterArray = encodedSlice.toCharArray();
            int charIndex = 0;
            do {
                int mask;
                // The mask cycles with the character's position modulo 7, so characters 0 and 7
                // share a mask, as do 1 and 8, and so on.
                switch (charIndex % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 43;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 110;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 65;
                        break;
                }
                // Each character is XORed with the blob key combined with the position mask.
                // Applying the same XOR again gives back the input.
                characterArray[charIndex] = (char) (characterArray[charIndex] ^ (xorKey ^ mask));
                charIndex++;
            } while (charIndex < characterArray.length);

            // Strings are interned and stored in the order they are cut, and that order is what
            // decryptString's index selects.
            decryptedValues[decryptionIndex++] = new String(characterArray).intern();
            // Steps past the slice to the next length character; the pre-increment at the top of
            // the loop then skips that character.
            encodedPosition += sliceLength;
            if (encodedPosition < encodedLength) {
                // Each following slice is prefixed with its length
                sliceLength = encodedBlob.charAt(encodedPosition);
            } else if (lastBlob) {
                break;
            } else {
                // The first blob is done, so the loop switches to the second blob with its own
                // initial slice length and key. lastBlob makes the next exhaustion end the loop.
                encodedBlob = "";
                encodedLength = encodedBlob.length();
                sliceLength = 34;
                encodedPosition = -1;
                xorKey = 73;
                lastBlob = true;
            }
        }
        // Fills the final tables here; decryptString depends on both being set before any call to
        // it.
        encryptedStrings3 = decryptedValues;
        decryptedCache = new String[5];
        // Default settings, in force until loadConfig overrides them.
        delayTicks = 20;
        checkEnabled = true;
    }

    /**
     * Binds the check to one player's data and files it under the velocity check type.
     */
    public VelocityCheck2(PlayerData playerData) {
        super(playerData);
        setCheckType(CheckType.VELOCITY);
    }

    @Override
    public void loadConfig() {
        // Reads the three settings under decoded keys, with defaults 20, true and 5. Each key
        // index follows from decryptString's XOR: 32541 ^ 0x7F1F = 2, 32542 gives 1, and 32539
        // gives 4.
        delayTicks = getConfig().getInt(decryptString(32541, 310), 20);
        checkEnabled = getConfig().getBoolean(decryptString(32542, -11925), true);
        threshold = getConfig().getInt(decryptString(32539, -13709), 5);
    }

    @Override
    public boolean onPacketSend(PacketType packet, PacketContainer container, PacketEvent event) {
        // Acts only on velocity packets that are not cancelled. Every path through this method
        // returns false.
        if(packet == PacketType.Play.Server.ENTITY_VELOCITY && !event.isCancelled()) {
            // The first integer field is the entity id. Only velocity aimed at the receiving
            // player's own entity is tracked, not velocity for entities they merely see.
            final int id = container.getIntegers().read(0);
            final Player player = event.getPlayer();
            // Only check self
            if(player == null || id != player.getEntityId()) {
                return false;
            }

            // Get velocity
            final double x = ((Integer) container.getIntegers().read(1)) / 8000D;
            // Velocity fields use the protocol's units of 1/8000 block per tick, so a raw y of
            // 3200 becomes 0.4.
            final double y = ((Integer) container.getIntegers().read(2)) / 8000D;
            final double z = ((Integer) container.getIntegers().read(3)) / 8000D;

            // A negative threshold switches the check off for incoming packets, although any
            // window already open still runs out in onTick.
            if(threshold < 0) {
                return false;
            }

            // Only handle small upward velocities
            if(!(y > 0.1)) {
                // Rejects vertical velocities of 0.1 or less, including zero and any downward
                // push.
                return false;
            }

            // Together with the check above, this keeps y within (0.1, 0.5]. For example, 0.42 is
            // tracked but 0.6 is not.
            if(y > 0.5){
                return false;
            }

            // Ignore strong horizontal velocity
            if(Math.abs(x) >= 1 || Math.abs(z) >= 1) {
                // Skips packets where either horizontal component is 1 or more in size, such as
                // 1.2 or -1.0.
                return false;
            }

            // A new packet replaces any pending one, so only the most recent qualifying velocity
            // is checked and its window starts fresh.
            reset();

            // Assign the velocity
            this.velocity = new Vector(x, y, z);

            // Set once the player's vertical movement matches the velocity
            this.onGround = false;

            // Opens the window. If delayTicks is 0 or less, the window never opens: onTick and
            // onMove both require ticksLeft > 0.
            this.ticksLeft = delayTicks;

            return false;
        } else {
            return false;
        }
    }

    /**
     * Runs once per tick. With delayTicks 20, the packet sets 20, each tick takes one off, and the
     * check runs on the tick that brings it to 0.
     */
    @Override
    public void onTick() {
        // Check if need to run check
        if(ticksLeft>0){
            ticksLeft--;
        } else return;

        // Wait until the delay has run out
        if(ticksLeft != 0){
            // Still inside the window; a matching move may yet arrive and clear the state.
            return;
        }

        // The window ran out without a matching move, since a match would have cleared ticksLeft
        // and ended the check earlier.
        if(!onGround){
            // Well, the player can't reach the height of server-send y pos
            Player player = getPlayerData().getPlayer();
            // Guards against a missing player or a velocity that was cleared.
            if(velocity != null && player != null){
                // Check exempt
                if(!isExempt(player.getLocation(), player)){
                    // Flags with two decoded texts (table indices 0 and 3), the second followed by
                    // the formatted velocity vector.
                    flag(decryptString(32543, 14164), decryptString(32540, 11205) + VectorUtil.format(velocity), 5);
                }
            }
        }
        // Finally, reset the checker
        reset();
    }

    /**
     * Compares the vertical step of each move with the pending velocity while a window is open.
     */
    @Override
    public void onMove(PlayerMoveEvent event, Location lastLoc, Location toLoc) {
        if(velocity != null && ticksLeft > 0){
            // Compare jump motion with server velocity motion
            double difference = Math.abs(velocity.getY() - (toLoc.getY() - lastLoc.getY()));
            // The match tolerance is 0.001 blocks. For example, velocity 0.42 and a move of
            // +0.4195 differ by 0.0005, which counts as a match, while +0.41 does not and the
            // state stays pending.
            if(difference >= 0.001D){
                return;
            }

            // Records the match, then reset() clears the pending velocity and window, so onTick
            // will not evaluate it.
            onGround = true;

            reset();
        }
    }

    /**
     * Returns the check to idle. It is called before a new velocity is stored, after a match, and
     * after each evaluation.
     */
    private void reset() {
        this.velocity = null;
        this.onGround = false;
        this.ticksLeft = 0;
    }

    /**
     * Teleports start a 2000 ms exemption in isExempt.
     */
    @Override
    public void onTeleport(PlayerTeleportEvent event) {
        lastTeleport = System.currentTimeMillis();
    }

    /**
     * A respawn starts the same 2000 ms exemption as a teleport.
     */
    @Override
    public void onRespawn(PlayerRespawnEvent event) {
        lastTeleport = System.currentTimeMillis();
    }

    /**
     * Returns true if any of the listed conditions applies, so a player is flagged only when none
     * of them does. The clauses are ORed and short-circuit from left to right.
     */
    private boolean isExempt(Location to, Player player) {
        // Walk speed may differ from 0.2 by at most 0.02, so 0.25 exempts and 0.21 does not. In
        // the last clause the Speed limit is 0.135 + 0.0265 × (amplifier + 1): amplifier 1 gives
        // 0.188. getPotionEffect is only reached once hasPotionEffect has confirmed the effect is
        // present. The gliding, levitation, swimming, riptide and speed clauses count only when
        // ActionCounter's count is at least 9 or 13.
        return player.isDead() ||
               System.currentTimeMillis() - lastTeleport <= 2000 ||
               player.hasPotionEffect(PotionEffectType.JUMP) ||
               player.getFallDistance() > 3 ||
               player.isFlying() || player.isInsideVehicle() ||
               player.isSleeping() ||
               BlockUtil.isInLiquid(to) ||
               !BlockUtil.isOnSolid(to) ||
               BlockUtil.isInWeb(player) ||
               BlockUtil.isOnIce(player) ||
               BlockUtil.isOnSlime(player) ||
               (checkEnabled && System.currentTimeMillis() - getPlayerData().lastDamageTime > 1000) ||
               (ActionCounter.getCount() >= 9 &&
                       (player.isGliding() || player.hasPotionEffect(PotionEffectType.LEVITATION))) ||
               (ActionCounter.getCount() >= 13 &&
                       (player.isSwimming() || player.isRiptiding())) ||
               Math.abs(player.getWalkSpeed() - 0.2f) > 0.02f ||
               player.getMaximumNoDamageTicks() < 10 ||
               isNearBorder(player.getWorld(), to) ||
               (ActionCounter.getCount() >= 9 &&
                       (0.135 + (player.hasPotionEffect(PotionEffectType.SPEED) ? 0.0265D *
                       (player.getPotionEffect(PotionEffectType.SPEED).getAmplifier() + 1) : 0))
                       < PlayerStateUtil.getHorizontalSpeed(player));
    }

    /**
     * Tests each axis separately against the world border.
     */
    private boolean isNearBorder(World world, Location location) {
        final WorldBorder limit = world.getWorldBorder();
        final Location center = limit.getCenter();
        // getSize is the full side length, so half of it is the distance from the center to an
        // edge.
        final double size = limit.getSize() / 2;

        // True within 5 blocks of either side of an edge on either axis. With center 0 and size
        // 1000, an x of 497 or -503 gives a gap of 3 and counts as near, while 490 does not.
        return Math.abs(Math.abs(location.getX() - center.getX()) - size) < 5 ||
               Math.abs(Math.abs(location.getZ() - center.getZ()) - size) < 5;
    }
    /**
     * Lazily filled cache of decoded strings, indexed like encryptedStrings3; an entry is null
     * until first requested.
     */
    private static final String[] decryptedCache;
    /**
     * Encoded strings produced by the static initializer, five in all.
     */
    private static final String[] encryptedStrings3;

    /**
     * Hands back the exception it is given, without changing or throwing it.
     */
    private static RuntimeException rethrow(RuntimeException runtimeException) {
        return runtimeException;
    }

    /**
     * Decodes one table entry, chosen by key, and caches it so each entry is decoded at most once.
     * extra supplies the two starting keys.
     */
    private static String decryptString(int key, int extra)
    {
        // XOR with 0x7F1F maps the call-site numbers onto table indices: 32543 gives 0, 32542
        // gives 1, 32541 gives 2, 32540 gives 3 and 32539 gives 4.
        key = (key ^ 0x7F1F) & 0xFFFF;
        int keyIndex = key;

        // The first request for an index decodes it; later requests read the cached copy.
        if (decryptedCache[keyIndex] == null) {
            // Works on a copy of the stored string, leaving the table itself unchanged.
            char[] characterArray = encryptedStrings3[keyIndex].toCharArray();

            int decryptionKey = 0;

            // The low byte of the entry's first character selects a value from this 256-entry
            // table, which offsets both starting keys below.
            switch (characterArray[0] & 0xFF) {
                case 0:
                    decryptionKey = 46;
                    break;
                case 1:
                    decryptionKey = 87;
                    break;
                case 2:
                    decryptionKey = 155;
                    break;
                case 3:
                    decryptionKey = 33;
                    break;
                case 4:
                    decryptionKey = 208;
                    break;
                case 5:
                    decryptionKey = 23;
                    break;
                case 6:
                    decryptionKey = 185;
                    break;
                case 7:
                    decryptionKey = 100;
                    break;
                case 8:
                    decryptionKey = 182;
                    break;
                case 9:
                    decryptionKey = 111;
                    break;
                case 10:
                    decryptionKey = 247;
                    break;
                case 11:
                    decryptionKey = 5;
                    break;
                case 12:
                    decryptionKey = 75;
                    break;
                case 13:
                    decryptionKey = 136;
                    break;
                case 14:
                    decryptionKey = 184;
                    break;
                case 15:
                    decryptionKey = 31;
                    break;
                case 16:
                    decryptionKey = 128;
                    break;
                case 17:
                    decryptionKey = 134;
                    break;
                case 18:
                    decryptionKey = 165;
                    break;
                case 19:
                    decryptionKey = 167;
                    break;
                case 20:
                    decryptionKey = 250;
                    break;
                case 21:
                    decryptionKey = 117;
                    break;
                case 22:
                    decryptionKey = 133;
                    break;
                case 23:
                    decryptionKey = 78;
                    break;
                case 24:
                    decryptionKey = 48;
                    break;
                case 25:
                    decryptionKey = 150;
                    break;
                case 26:
                    decryptionKey = 94;
                    break;
                case 27:
                    decryptionKey = 221;
                    break;
                case 28:
                    decryptionKey = 152;
                    break;
                case 29:
                    decryptionKey = 51;
                    break;
                case 30:
                    decryptionKey = 74;
                    break;
                case 31:
                    decryptionKey = 89;
                    break;
                case 32:
                    decryptionKey = 96;
                    break;
                case 33:
                    decryptionKey = 235;
                    break;
                case 34:
                    decryptionKey = 236;
                    break;
                case 35:
                    decryptionKey = 226;
                    break;
                case 36:
                    decryptionKey = 254;
                    break;
                case 37:
                    decryptionKey = 173;
                    break;
                case 38:
                    decryptionKey = 30;
                    break;
                case 39:
                    decryptionKey = 205;
                    break;
                case 40:
                    decryptionKey = 177;
                    break;
                case 41:
                    decryptionKey = 244;
                    break;
                case 42:
                    decryptionKey = 114;
                    break;
                case 43:
                    decryptionKey = 95;
                    break;
                case 44:
                    decryptionKey = 240;
                    break;
                case 45:
                    decryptionKey = 253;
                    break;
                case 46:
                    decryptionKey = 58;
                    break;
                case 47:
                    decryptionKey = 107;
                    break;
                case 48:
                    decryptionKey = 65;
                    break;
                case 49:
                    decryptionKey = 105;
                    break;
                case 50:
                    decryptionKey = 99;
                    break;
                case 51:
                    decryptionKey = 207;
                    break;
                case 52:
                    decryptionKey = 234;
                    break;
                case 53:
                    decryptionKey = 82;
                    break;
                case 54:
                    decryptionKey = 66;
                    break;
                case 55:
                    decryptionKey = 151;
                    break;
                case 56:
                    decryptionKey = 13;
                    break;
                case 57:
                    decryptionKey = 69;
                    break;
                case 58:
                    decryptionKey = 72;
                    break;
                case 59:
                    decryptionKey = 178;
                    break;
                case 60:
                    decryptionKey = 210;
                    break;
                case 61:
                    decryptionKey = 202;
                    break;
                case 62:
                    decryptionKey = 238;
                    break;
                case 63:
                    decryptionKey = 15;
                    break;
                case 64:
                    decryptionKey = 86;
                    break;
                case 65:
                    decryptionKey = 81;
                    break;
                case 66:
                    decryptionKey = 188;
                    break;
                case 67:
                    decryptionKey = 37;
                    break;
                case 68:
                    decryptionKey = 163;
                    break;
                case 69:
                    decryptionKey = 36;
                    break;
                case 70:
                    decryptionKey = 160;
                    break;
                case 71:
                    decryptionKey = 216;
                    break;
                case 72:
                    decryptionKey = 149;
                    break;
                case 73:
                    decryptionKey = 91;
                    break;
                case 74:
                    decryptionKey = 83;
                    break;
                case 75:
                    decryptionKey = 201;
                    break;
                case 76:
                    decryptionKey = 153;
                    break;
                case 77:
                    decryptionKey = 192;
                    break;
                case 78:
                    decryptionKey = 251;
                    break;
                case 79:
                    decryptionKey = 93;
                    break;
                case 80:
                    decryptionKey = 122;
                    break;
                case 81:
                    decryptionKey = 174;
                    break;
                case 82:
                    decryptionKey = 103;
                    break;
                case 83:
                    decryptionKey = 233;
                    break;
                case 84:
                    decryptionKey = 108;
                    break;
                case 85:
                    decryptionKey = 195;
                    break;
                case 86:
                    decryptionKey = 18;
                    break;
                case 87:
                    decryptionKey = 148;
                    break;
                case 88:
                    decryptionKey = 187;
                    break;
                case 89:
                    decryptionKey = 32;
                    break;
                case 90:
                    decryptionKey = 147;
                    break;
                case 91:
                    decryptionKey = 126;
                    break;
                case 92:
                    decryptionKey = 52;
                    break;
                case 93:
                    decryptionKey = 137;
                    break;
                case 94:
                    decryptionKey = 170;
                    break;
                case 95:
                    decryptionKey = 11;
                    break;
                case 96:
                    decryptionKey = 45;
                    break;
                case 97:
                    decryptionKey = 197;
                    break;
                case 98:
                    decryptionKey = 43;
                    break;
                case 99:
                    decryptionKey = 102;
                    break;
                case 100:
                    decryptionKey = 55;
                    break;
                case 101:
                    decryptionKey = 154;
                    break;
                case 102:
                    decryptionKey = 104;
                    break;
                case 103:
                    decryptionKey = 35;
                    break;
                case 104:
                    decryptionKey = 158;
                    break;
                case 105:
                    decryptionKey = 40;
                    break;
                case 106:
                    decryptionKey = 76;
                    break;
                case 107:
                    decryptionKey = 168;
                    break;
                case 108:
                    decryptionKey = 19;
                    break;
                case 109:
                    decryptionKey = 159;
                    break;
                case 110:
                    decryptionKey = 246;
                    break;
                case 111:
                    decryptionKey = 92;
                    break;
                case 112:
                    decryptionKey = 12;
                    break;
                case 113:
                    decryptionKey = 85;
                    break;
                case 114:
                    decryptionKey = 179;
                    break;
                case 115:
                    decryptionKey = 131;
                    break;
                case 116:
                    decryptionKey = 113;
                    break;
                case 117:
                    decryptionKey = 215;
                    break;
                case 118:
                    decryptionKey = 193;
                    break;
                case 119:
                    decryptionKey = 25;
                    break;
                case 120:
                    decryptionKey = 14;
                    break;
                case 121:
                    decryptionKey = 255;
                    break;
                case 122:
                    decryptionKey = 252;
                    break;
                case 123:
                    decryptionKey = 194;
                    break;
                case 124:
                    decryptionKey = 16;
                    break;
                case 125:
                    decryptionKey = 249;
                    break;
                case 126:
                    decryptionKey = 245;
                    break;
                case 127:
                    decryptionKey = 164;
                    break;
                case 128:
                    decryptionKey = 199;
                    break;
                case 129:
                    decryptionKey = 27;
                    break;
                case 130:
                    decryptionKey = 135;
                    break;
                case 131:
                    decryptionKey = 22;
                    break;
                case 132:
                    decryptionKey = 157;
                    break;
                case 133:
                    decryptionKey = 138;
                    break;
                case 134:
                    decryptionKey = 29;
                    break;
                case 135:
                    decryptionKey = 248;
                    break;
                case 136:
                    decryptionKey = 110;
                    break;
                case 137:
                    decryptionKey = 228;
                    break;
                case 138:
                    decryptionKey = 28;
                    break;
                case 139:
                    decryptionKey = 175;
                    break;
                case 140:
                    decryptionKey = 161;
                    break;
                case 141:
                    decryptionKey = 119;
                    break;
                case 142:
                    decryptionKey = 214;
                    break;
                case 143:
                    decryptionKey = 90;
                    break;
                case 144:
                    decryptionKey = 21;
                    break;
                case 145:
                    decryptionKey = 53;
                    break;
                case 146:
                    decryptionKey = 121;
                    break;
                case 147:
                    decryptionKey = 17;
                    break;
                case 148:
                    decryptionKey = 73;
                    break;
                case 149:
                    decryptionKey = 219;
                    break;
                case 150:
                    decryptionKey = 41;
                    break;
                case 151:
                    decryptionKey = 63;
                    break;
                case 152:
                    decryptionKey = 101;
                    break;
                case 153:
                    decryptionKey = 47;
                    break;
                case 154:
                    decryptionKey = 209;
                    break;
                case 155:
                    decryptionKey = 200;
                    break;
                case 156:
                    decryptionKey = 97;
                    break;
                case 157:
                    decryptionKey = 171;
                    break;
                case 158:
                    decryptionKey = 109;
                    break;
                case 159:
                    decryptionKey = 141;
                    break;
                case 160:
                    decryptionKey = 115;
                    break;
                case 161:
                    decryptionKey = 7;
                    break;
                case 162:
                    decryptionKey = 84;
                    break;
                case 163:
                    decryptionKey = 176;
                    break;
                case 164:
                    decryptionKey = 232;
                    break;
                case 165:
                    decryptionKey = 79;
                    break;
                case 166:
                    decryptionKey = 241;
                    break;
                case 167:
                    decryptionKey = 57;
                    break;
                case 168:
                    decryptionKey = 88;
                    break;
                case 169:
                    decryptionKey = 230;
                    break;
                case 170:
                    decryptionKey = 50;
                    break;
                case 171:
                    decryptionKey = 169;
                    break;
                case 172:
                    decryptionKey = 145;
                    break;
                case 173:
                    decryptionKey = 120;
                    break;
                case 174:
                    decryptionKey = 1;
                    break;
                case 175:
                    decryptionKey = 132;
                    break;
                case 176:
                    decryptionKey = 67;
                    break;
                case 177:
                    decryptionKey = 3;
                    break;
                case 178:
                    decryptionKey = 144;
                    break;
                case 179:
                    decryptionKey = 204;
                    break;
                case 180:
                    decryptionKey = 212;
                    break;
                case 181:
                    decryptionKey = 77;
                    break;
                case 182:
                    decryptionKey = 60;
                    break;
                case 183:
                    decryptionKey = 206;
                    break;
                case 184:
                    decryptionKey = 183;
                    break;
                case 185:
                    decryptionKey = 213;
                    break;
                case 186:
                    decryptionKey = 139;
                    break;
                case 187:
                    decryptionKey = 239;
                    break;
                case 188:
                    decryptionKey = 225;
                    break;
                case 189:
                    decryptionKey = 224;
                    break;
                case 190:
                    decryptionKey = 217;
                    break;
                case 191:
                    decryptionKey = 181;
                    break;
                case 192:
                    decryptionKey = 24;
                    break;
                case 193:
                    decryptionKey = 59;
                    break;
                case 194:
                    decryptionKey = 0;
                    break;
                case 195:
                    decryptionKey = 6;
                    break;
                case 196:
                    decryptionKey = 242;
                    break;
                case 197:
                    decryptionKey = 125;
                    break;
                case 198:
                    decryptionKey = 54;
                    break;
                case 199:
                    decryptionKey = 243;
                    break;
                case 200:
                    decryptionKey = 156;
                    break;
                case 201:
                    decryptionKey = 62;
                    break;
                case 202:
                    decryptionKey = 231;
                    break;
                case 203:
                    decryptionKey = 166;
                    break;
                case 204:
                    decryptionKey = 189;
                    break;
                case 205:
                    decryptionKey = 80;
                    break;
                case 206:
                    decryptionKey = 2;
                    break;
                case 207:
                    decryptionKey = 140;
                    break;
                case 208:
                    decryptionKey = 211;
                    break;
                case 209:
                    decryptionKey = 198;
                    break;
                case 210:
                    decryptionKey = 116;
                    break;
                case 211:
                    decryptionKey = 162;
                    break;
                case 212:
                    decryptionKey = 129;
                    break;
                case 213:
                    decryptionKey = 38;
                    break;
                case 214:
                    decryptionKey = 130;
                    break;
                case 215:
                    decryptionKey = 8;
                    break;
                case 216:
                    decryptionKey = 44;
                    break;
                case 217:
                    decryptionKey = 34;
                    break;
                case 218:
                    decryptionKey = 49;
                    break;
                case 219:
                    decryptionKey = 56;
                    break;
                case 220:
                    decryptionKey = 218;
                    break;
                case 221:
                    decryptionKey = 42;
                    break;
                case 222:
                    decryptionKey = 220;
                    break;
                case 223:
                    decryptionKey = 106;
                    break;
                case 224:
                    decryptionKey = 64;
                    break;
                case 225:
                    decryptionKey = 70;
                    break;
                case 226:
                    decryptionKey = 61;
                    break;
                case 227:
                    decryptionKey = 112;
                    break;
                case 228:
                    decryptionKey = 172;
                    break;
                case 229:
                    decryptionKey = 39;
                    break;
                case 230:
                    decryptionKey = 26;
                    break;
                case 231:
                    decryptionKey = 180;
                    break;
                case 232:
                    decryptionKey = 186;
                    break;
                case 233:
                    decryptionKey = 98;
                    break;
                case 234:
                    decryptionKey = 123;
                    break;
                case 235:
                    decryptionKey = 196;
                    break;
                case 236:
                    decryptionKey = 222;
                    break;
                case 237:
                    decryptionKey = 20;
                    break;
                case 238:
                    decryptionKey = 229;
                    break;
                case 239:
                    decryptionKey = 203;
                    break;
                case 240:
                    decryptionKey = 4;
                    break;
                case 241:
                    decryptionKey = 227;
                    break;
                case 242:
                    decryptionKey = 118;
                    break;
                case 243:
                    decryptionKey = 10;
                    break;
                case 244:
                    decryptionKey = 71;
                    break;
                case 245:
                    decryptionKey = 146;
                    break;
                case 246:
                    decryptionKey = 223;
                    break;
                case 247:
                    decryptionKey = 9;
                    break;
                case 248:
                    decryptionKey = 124;
                    break;
                case 249:
                    decryptionKey = 142;
                    break;
                case 250:
                    decryptionKey = 143;
                    break;
                case 251:
                    decryptionKey = 191;
                    break;
                case 252:
                    decryptionKey = 68;
                    break;
                case 253:
                    decryptionKey = 127;
                    break;
                case 254:
                    decryptionKey = 237;
                    break;
                default:
                    decryptionKey = 190;
            }

            int lowerBits = 0xFF;
            int upperBits = 0xFF00;
            // The starting key for even positions is extra's low byte minus the table value,
            // wrapped into 0..255. For example, with extra 310 (0x0136) the low byte is 54, and a
            // table value of 60 would give -6 + 256 = 250.
            int evenKey = (extra & lowerBits) - decryptionKey;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Bits 8–15 of extra, minus the same table value and wrapped in the same way, give the
            // starting key for odd positions. For 310 those bits are 1.
            int oddKey = ((extra & upperBits) >>> 8) - decryptionKey;
            if (oddKey < 0) {
                oddKey += 256;
            }

            // Even and odd positions each keep their own rolling key.
            for (int index = 0; index < characterArray.length; index++) {
                if (index % 2 == 0) {
                    characterArray[index] = (char) (characterArray[index] ^ evenKey);
                    // After each character the key is rotated right by 3 within 8 bits and XORed
                    // with the decoded character, so every key depends on all earlier decoded
                    // characters of the same parity.
                    evenKey = (((evenKey >>> 3) | (evenKey << 5)) ^ characterArray[index]) & lowerBits;
                } else {
                    characterArray[index] = (char) (characterArray[index] ^ oddKey);
                    // Same rolling update for odd positions, using oddKey.
                    oddKey = (((oddKey >>> 3) | (oddKey << 5)) ^ characterArray[index]) & lowerBits;
                }
            }

            // The decoded result is interned and cached, so repeated calls return the same String
            // instance.
            decryptedCache[keyIndex] = new String(characterArray).intern();
        }

        return decryptedCache[keyIndex];
    }
}
