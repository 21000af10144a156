/*
 * Detects cobweb movement that is faster than the check allows, for a per-player check driven by
 * move and damage events. onMove drops moves from flying, mounted, creative or spectator players
 * and those with a changed walk speed. It then runs three tests: standing on top of an isolated
 * web, vertical speed inside a web, and horizontal speed in or just out of a web. Each test
 * reports through flag and may set the player back. onDamage stamps the time that widens the
 * limits for a short window. The static initializer fills the string table and picks the cobweb
 * material before any instance runs.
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

/**
 * One instance exists per PlayerData, so lastDamageTime and lastYDelta are per player.
 * setbackThreshold and cobweb are static and shared by every instance.
 */
public class SpeedCheck extends AbstractCheck
{
    /**
     * Number of violations after which a horizontal-speed flag inside a web also moves the player
     * back; -1 turns that setback off. It is static, so the last loadConfig call on any instance
     * sets it for all.
     */
    private static int setbackThreshold;
    /**
     * Chosen once in the static initializer by server minor version, because the web material's
     * enum name depends on the version; every block test below compares against it.
     */
    private static Material cobweb;
    /**
     * Wall-clock millis of the last damage event. It starts at 0, so before any damage the elapsed
     * time is huge and no damage allowance applies.
     */
    private long lastDamageTime;

    /**
     * Registers as a MOVE check so the violation counter used below is keyed by that type.
     */
    public SpeedCheck(PlayerData playerData)
    {
        super(playerData);
        this.setCheckType(CheckType.MOVE);
    }
    @Override
    public void loadConfig()
    {
        // Reads the setback threshold from config with 30 as the fallback, overwriting the default
        // from the static initializer.
        setbackThreshold = this.getConfig().getInt(decryptString(-22206, -13164), 30);
    }

    /**
     * Vertical change of the previous processed move. The vertical test uses it to flag only when
     * the climb is not slowing down. Moves that return early at the exemption checks do not update
     * it.
     */
    private double lastYDelta = 0.0;

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to)
    {
        Player player = event.getPlayer();
        // Minor version such as 8, 9 or 13. isGliding exists only from minor version 9, which is
        // why every gliding call is guarded.
        int ver = ServerVersion.getMinorVersion();

        // the gliding state is queried here but does not exempt the move
        if(ver >= 9)
            player.isGliding();

        // Exempts a move if the player flies or may fly, rides a vehicle, or plays in creative or
        // spectator. It also exempts a walk speed outside 0.18 to 0.22 around the default 0.2,
        // since the fixed limits below assume the default speed.
        if (player.isFlying())
            return;
        else if(player.getAllowFlight())
            return;
        else if(player.getVehicle() != null)
            return;
        else if(Math.abs(player.getWalkSpeed() - 0.2f) > 0.02f)
            return;
        else if(!(player.getGameMode() == GameMode.SURVIVAL
                || player.getGameMode() == GameMode.ADVENTURE))
            return;

        // Block containing the feet at the move's start.
        Block fromBlock = from.getBlock();
        // The head block is tested too, so a web at head height still counts as being in a web.
        Block fromBlockUp = from.getBlock().getRelative(BlockFace.UP);

        // First test: feet in air directly above a web block, i.e. standing on top of a web.
        if(fromBlock.getType() == Material.AIR
                && fromBlock.getRelative(BlockFace.DOWN).getType() == cobweb)
        {
            // Ground state comes from PlayerUtil, not the client's flag; only grounded players on
            // top of a web are tested here.
            boolean ground = PlayerUtil.isOnGround(player);
            // The web block beneath the feet; its horizontal neighbours decide whether the player
            // could be standing on something else.
            Block bd = from.getBlock().getRelative(BlockFace.DOWN);
            if(ground)
            {
                // Becomes true when any reason exists to let the move pass.
                boolean flag = false;
                // Any neighbour of the web that is neither air nor web could be carrying the
                // player, so the move is exempted.
                for (BlockFace face : PlayerEnvironment.HORIZONTAL_FACES)
                {
                    Block blockRelative = bd.getRelative(face);
                    if (blockRelative.getType() != Material.AIR
                            && blockRelative.getType() != cobweb)
                    {
                        flag = true;
                    }
                }
                // Descending moves are never flagged here.
                flag = flag || to.getY() < from.getY();
                // A fractional starting Y is exempt. Only a whole-number Y, e.g. 64.0 where 64.0 %
                // 1.0 is 0, is treated as standing on the web top; 64.3 passes.
                flag = flag || from.getY() % 1.0 != 0.0;
                // Reached only when the web stands among air or webs, the player is grounded, not
                // descending, and at a whole Y.
                if(!flag)
                {
                    this.flag(decryptString(-22205, 3011), decryptString(-22207, 20810) + (to.getY()-from.getY()), 3);
                    // Cancels the whole move by sending the player back to the start location.
                    // This test has no violation-count gate.
                    event.setTo(from);
                }
            }
        }

        // Second and third tests run whenever the feet or head start inside a web.
        if(fromBlock.getType() == cobweb || fromBlockUp.getType() == cobweb)
        {
            // Signed vertical change; positive means moving up.
            double delta = to.getY()-from.getY();

            // vertical speed inside cobweb
            if(delta != 0.0 && Math.abs(delta) > 0.1+(TimeUtil.now() - this.lastDamageTime > 1200L ?
                    0.0 : this.getPlayerData().getVelocityTracker().getVerticalVelocity()) && Math.abs(delta) >= Math.abs(this.lastYDelta) &&
                    !BlockUtil.isExemptLocation(to) &&!PlayerEnvironment.isMaterialNear(from, Material.SOUL_SAND))
            {
                // Reached when the vertical change is above 0.1 plus the tracked vertical
                // velocity, if damage came within the last 1200 ms. It must also be at least as
                // large as the previous move's, with a non-exempt destination and no soul sand
                // nearby. Example: no recent damage, last delta 0.12, delta 0.15 flags, since 0.15
                // > 0.1 and 0.15 >= 0.12.
                this.flag(decryptString(-22198, 6928), decryptString(-22201, -514) + MathUtil.roundToThousandths(delta)+decryptString(-22200, -11670), 2);
                // Setback happens on about half of the flags chosen at random, and always for an
                // upward change above 0.5; a large downward delta never forces it.
                if(Math.random() < 0.5 || delta > 0.5)
                    event.setTo(from);
            }

            // Horizontal distance only; vertical motion is judged by the test above.
            double playerSpeed = LocationUtil2.horizontalDistance(from, to);
            // Base horizontal allowance per move inside a web; the adjustments below add to it.
            double expectedSpeed = 0.121;
            boolean ground = PlayerUtil.isOnGround(player);
            // Named flying, but true only for 1500 ms after damage, adding 0.9 to cover knockback.
            boolean flying = System.currentTimeMillis() - this.lastDamageTime < 1500L;
            if(flying)
                expectedSpeed += 0.9;
            // Each Speed level adds 0.005, e.g. level 2 gives 0.131 before other terms.
            if(player.hasPotionEffect(PotionEffectType.SPEED))
                expectedSpeed += PlayerUtil.getPotionLevel(player, PotionEffectType.SPEED)*0.005;

            // Recent tracked velocity within 1500 ms adds its horizontal part to the allowance.
            if(System.currentTimeMillis() - this.getPlayerData().getVelocityTracker().getLastVelocityTime() <= 1500L)
                expectedSpeed += this.getPlayerData().getVelocityTracker().getHorizontalVelocity();

            // Sneaking on ground lowers the limit, e.g. 0.121 becomes 0.061 with no other terms.
            if(player.isSneaking() && ground)
                expectedSpeed -= 0.06;

            // Gliding adds 0.2, checked only where the method exists.
            if(ServerVersion.getMinorVersion() >= 9 && player.isGliding())
                expectedSpeed += 0.2;

            // Movement speed attribute value as read through the NMS visitor.
            float attributeSpeed = Matrix.getInstance().getNmsManager().getVisitor().
                    getMovementSpeedAttributeValue(player);
            // A non-sprinting attribute is scaled by 1.3 before the 0.14 test. Example: 0.1 gives
            // 0.13 with no bonus, while 0.11 gives 0.143 and earns the 0.3 bonus.
            if(!player.isSprinting())
                attributeSpeed *= 1.3f;

            // A high attribute speed adds a flat 0.3 rather than a proportional amount.
            if(attributeSpeed > 0.14)
                expectedSpeed += 0.3;

            // Destination also in a web: count violations and set back only past the threshold.
            // Otherwise the player is leaving the web and gets the looser test at the else branch.
            if(to.getBlock().getType() == cobweb)
            {
                if(playerSpeed > expectedSpeed)
                {
                    this.flag(decryptString(-22198, 6928), decryptString(-22199, -18010) + MathUtil.roundToThousandths(playerSpeed) + decryptString(-22203, -32197), 2);
                    // Increments the shared MOVE violation count and returns the new total used
                    // against the threshold.
                    int i = this.getPlayerData().getViolationManager().increment(this.getCheckType());
                    // With the default 30, the first 29 flags only report; a threshold of -1 never
                    // sets back.
                    if(i >= setbackThreshold && setbackThreshold != -1)
                    {
                        // Keeps the start X and Z but the destination Y, so horizontal progress is
                        // undone while vertical motion is kept.
                        Location locTo = from.clone();
                        locTo.setY(to.getY());
                        event.setTo(locTo);
                    }
                }
                // Falling through a web gets its own stricter limit. It can fire on the same move
                // as the check above, so one move may count two violations.
                if(!ground && to.getY() < from.getY())
                {
                    // Resets the allowance, discarding the potion, velocity, sneak, glide and
                    // attribute terms added above.
                    expectedSpeed = 0.075;
                    flying = System.currentTimeMillis() - this.lastDamageTime < 1500L;
                    if(flying)
                        expectedSpeed += 0.9;
                    // Minor version 9 and later get 0.01 more, e.g. 0.085 in place of 0.075 with
                    // no recent damage.
                    if(ServerVersion.getMinorVersion() >= 9)
                        expectedSpeed += 0.01;

                    // Same reporting and threshold-gated partial setback as above, with weight 4
                    // instead of 2.
                    if(playerSpeed > expectedSpeed)
                    {
                        this.flag(decryptString(-22198, 6928), decryptString(-22197, -7558) + MathUtil.roundToThousandths(playerSpeed) + decryptString(-22202, 10100), 4);
                        int i = this.getPlayerData().getViolationManager().increment(this.getCheckType());
                        if(i >= setbackThreshold && setbackThreshold != -1)
                        {
                            Location locTo = from.clone();
                            locTo.setY(to.getY());
                            event.setTo(locTo);
                        }
                    }
                }
            }
            else if(playerSpeed > expectedSpeed && playerSpeed>expectedSpeed+0.2)
            {
                // Leaving a web: flags only above the allowance plus 0.2, e.g. 0.321 with no
                // adjustments. It sets back to the start location at once, without the violation
                // gate.
                this.flag(decryptString(-22198, 6928), decryptString(-22197, -7558) + MathUtil.roundToThousandths(playerSpeed) + decryptString(-22208, -16273), 4);
                event.setTo(from);
            }
        }
        // Stored after all three tests so the next move's vertical test compares with this one.
        this.lastYDelta = to.getY()-from.getY();
    }


    @Override
    public void onDamage(EntityDamageEvent e)
    {
        // Any damage event given to this check opens the 1200 ms vertical and 1500 ms horizontal
        // allowance windows.
        this.lastDamageTime = System.currentTimeMillis();
    }

    // unpacks the encrypted string table and picks the cobweb material
    static
    {
        // Twelve slots, matching DECRYPTED_STRINGS and the ids decryptString maps into.
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first segment; later lengths are read from the character after each
        // segment.
        int segmentLength = 9;
        // Base XOR key for the first packed string; the second pack switches it to 7.
        int key = 86;
        boolean secondPack = false;
        // Starts at -1 because the loop increments it before the first read.
        int pos = -1;
        while (true)
        {
            pos++;
            // The loop stops as soon as the current packed string is empty.
            if (packed.isEmpty()) break;
            // Takes the next segment; substring throws if a length character points past the end.
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // Per-character mask cycling through seven values by position in the segment.
                switch (index % 7)
                {
                    case 0:
                        mask = 11;
                        break;
                    case 1:
                        mask = 50;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 127;
                        break;
                }
                // Each character is XORed with the pack key combined with its positional mask.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            // Segments fill decoded in order, so the i-th segment becomes table entry i.
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            // When more data remains, the character at pos gives the next segment's length and pos
            // then points to it after the next increment.
            if (pos < packedLength)
            {
                segmentLength = packed.charAt(pos);
                continue;
            }
            // After the second pack is used up the loop ends; there are at most two packs.
            if (secondPack)
            {
                break;
            }
            // Switches to the second pack with its own first-segment length and key and restarts
            // the position.
            packed = "";
            packedLength = packed.length();
            segmentLength = 11;
            key = 7;
            secondPack = true;
            pos = -1;
        }
        // The tables must be assigned here, before the decryptString call below, or that call
        // would read unset arrays.
        ENCRYPTED_STRINGS = decoded;
        DECRYPTED_STRINGS = new String[12];
        // Default threshold until loadConfig runs.
        setbackThreshold = 30;
        // From minor version 13 the constant is used directly; older servers resolve it by name,
        // and Material.valueOf throws IllegalArgumentException if no constant has that name.
        if (ServerVersion.getMinorVersion() >= 13)
        {
            cobweb = Material.COBWEB;
        }
        else
        {
            cobweb = Material.valueOf(decryptString(-22204, 16491));
        }
    }

    // decrypts an entry of the string table once and caches it
    private static String decryptString( int id, int salt )
    {
        // Only the low 16 bits of id XOR the constant are used; the result must fall in 0 to 11 to
        // index the twelve-slot tables.
        int index = ( (id ^ 0xffffa942) & 0xffff);
        String[] cache = DECRYPTED_STRINGS;
        // Each entry is computed once and cached. Later calls with the same id return the cached
        // string even if salt differs.
        if ( cache[index] == null )
        {
            // An unfilled slot yields a marker of a dollar sign plus the id instead of throwing,
            // and nothing is cached, so later calls try again.
            if (ENCRYPTED_STRINGS[index] == null) return "$" + id;
            char[] data = ENCRYPTED_STRINGS[index].toCharArray();

            int seed;
            // The low byte of the entry's first character selects a seed from a fixed 256-way
            // table; any value outside 0 to 254 falls to the default branch.
            switch (data[0] & 0xff)
            {
                case 0:
                    seed = 173;
                    break;
                case 1:
                    seed = 55;
                    break;
                case 2:
                    seed = 65;
                    break;
                case 3:
                    seed = 104;
                    break;
                case 4:
                    seed = 42;
                    break;
                case 5:
                    seed = 157;
                    break;
                case 6:
                    seed = 182;
                    break;
                case 7:
                    seed = 230;
                    break;
                case 8:
                    seed = 249;
                    break;
                case 9:
                    seed = 44;
                    break;
                case 10:
                    seed = 24;
                    break;
                case 11:
                    seed = 45;
                    break;
                case 12:
                    seed = 72;
                    break;
                case 13:
                    seed = 192;
                    break;
                case 14:
                    seed = 15;
                    break;
                case 15:
                    seed = 156;
                    break;
                case 16:
                    seed = 92;
                    break;
                case 17:
                    seed = 243;
                    break;
                case 18:
                    seed = 119;
                    break;
                case 19:
                    seed = 66;
                    break;
                case 20:
                    seed = 242;
                    break;
                case 21:
                    seed = 161;
                    break;
                case 22:
                    seed = 79;
                    break;
                case 23:
                    seed = 4;
                    break;
                case 24:
                    seed = 170;
                    break;
                case 25:
                    seed = 137;
                    break;
                case 26:
                    seed = 199;
                    break;
                case 27:
                    seed = 6;
                    break;
                case 28:
                    seed = 153;
                    break;
                case 29:
                    seed = 46;
                    break;
                case 30:
                    seed = 28;
                    break;
                case 31:
                    seed = 81;
                    break;
                case 32:
                    seed = 3;
                    break;
                case 33:
                    seed = 129;
                    break;
                case 34:
                    seed = 20;
                    break;
                case 35:
                    seed = 229;
                    break;
                case 36:
                    seed = 14;
                    break;
                case 37:
                    seed = 208;
                    break;
                case 38:
                    seed = 125;
                    break;
                case 39:
                    seed = 25;
                    break;
                case 40:
                    seed = 234;
                    break;
                case 41:
                    seed = 63;
                    break;
                case 42:
                    seed = 0;
                    break;
                case 43:
                    seed = 196;
                    break;
                case 44:
                    seed = 111;
                    break;
                case 45:
                    seed = 227;
                    break;
                case 46:
                    seed = 127;
                    break;
                case 47:
                    seed = 205;
                    break;
                case 48:
                    seed = 204;
                    break;
                case 49:
                    seed = 75;
                    break;
                case 50:
                    seed = 247;
                    break;
                case 51:
                    seed = 136;
                    break;
                case 52:
                    seed = 50;
                    break;
                case 53:
                    seed = 70;
                    break;
                case 54:
                    seed = 185;
                    break;
                case 55:
                    seed = 250;
                    break;
                case 56:
                    seed = 187;
                    break;
                case 57:
                    seed = 130;
                    break;
                case 58:
                    seed = 51;
                    break;
                case 59:
                    seed = 59;
                    break;
                case 60:
                    seed = 193;
                    break;
                case 61:
                    seed = 47;
                    break;
                case 62:
                    seed = 210;
                    break;
                case 63:
                    seed = 124;
                    break;
                case 64:
                    seed = 13;
                    break;
                case 65:
                    seed = 177;
                    break;
                case 66:
                    seed = 31;
                    break;
                case 67:
                    seed = 150;
                    break;
                case 68:
                    seed = 97;
                    break;
                case 69:
                    seed = 138;
                    break;
                case 70:
                    seed = 100;
                    break;
                case 71:
                    seed = 83;
                    break;
                case 72:
                    seed = 38;
                    break;
                case 73:
                    seed = 195;
                    break;
                case 74:
                    seed = 71;
                    break;
                case 75:
                    seed = 131;
                    break;
                case 76:
                    seed = 212;
                    break;
                case 77:
                    seed = 123;
                    break;
                case 78:
                    seed = 175;
                    break;
                case 79:
                    seed = 235;
                    break;
                case 80:
                    seed = 107;
                    break;
                case 81:
                    seed = 155;
                    break;
                case 82:
                    seed = 86;
                    break;
                case 83:
                    seed = 164;
                    break;
                case 84:
                    seed = 241;
                    break;
                case 85:
                    seed = 184;
                    break;
                case 86:
                    seed = 145;
                    break;
                case 87:
                    seed = 57;
                    break;
                case 88:
                    seed = 171;
                    break;
                case 89:
                    seed = 11;
                    break;
                case 90:
                    seed = 144;
                    break;
                case 91:
                    seed = 149;
                    break;
                case 92:
                    seed = 99;
                    break;
                case 93:
                    seed = 105;
                    break;
                case 94:
                    seed = 160;
                    break;
                case 95:
                    seed = 203;
                    break;
                case 96:
                    seed = 194;
                    break;
                case 97:
                    seed = 248;
                    break;
                case 98:
                    seed = 198;
                    break;
                case 99:
                    seed = 253;
                    break;
                case 100:
                    seed = 148;
                    break;
                case 101:
                    seed = 19;
                    break;
                case 102:
                    seed = 140;
                    break;
                case 103:
                    seed = 67;
                    break;
                case 104:
                    seed = 91;
                    break;
                case 105:
                    seed = 181;
                    break;
                case 106:
                    seed = 240;
                    break;
                case 107:
                    seed = 178;
                    break;
                case 108:
                    seed = 245;
                    break;
                case 109:
                    seed = 85;
                    break;
                case 110:
                    seed = 43;
                    break;
                case 111:
                    seed = 132;
                    break;
                case 112:
                    seed = 221;
                    break;
                case 113:
                    seed = 95;
                    break;
                case 114:
                    seed = 152;
                    break;
                case 115:
                    seed = 135;
                    break;
                case 116:
                    seed = 9;
                    break;
                case 117:
                    seed = 255;
                    break;
                case 118:
                    seed = 62;
                    break;
                case 119:
                    seed = 8;
                    break;
                case 120:
                    seed = 60;
                    break;
                case 121:
                    seed = 114;
                    break;
                case 122:
                    seed = 88;
                    break;
                case 123:
                    seed = 191;
                    break;
                case 124:
                    seed = 189;
                    break;
                case 125:
                    seed = 233;
                    break;
                case 126:
                    seed = 17;
                    break;
                case 127:
                    seed = 147;
                    break;
                case 128:
                    seed = 133;
                    break;
                case 129:
                    seed = 90;
                    break;
                case 130:
                    seed = 126;
                    break;
                case 131:
                    seed = 165;
                    break;
                case 132:
                    seed = 12;
                    break;
                case 133:
                    seed = 112;
                    break;
                case 134:
                    seed = 128;
                    break;
                case 135:
                    seed = 134;
                    break;
                case 136:
                    seed = 7;
                    break;
                case 137:
                    seed = 1;
                    break;
                case 138:
                    seed = 102;
                    break;
                case 139:
                    seed = 108;
                    break;
                case 140:
                    seed = 142;
                    break;
                case 141:
                    seed = 77;
                    break;
                case 142:
                    seed = 167;
                    break;
                case 143:
                    seed = 216;
                    break;
                case 144:
                    seed = 239;
                    break;
                case 145:
                    seed = 252;
                    break;
                case 146:
                    seed = 141;
                    break;
                case 147:
                    seed = 16;
                    break;
                case 148:
                    seed = 80;
                    break;
                case 149:
                    seed = 174;
                    break;
                case 150:
                    seed = 228;
                    break;
                case 151:
                    seed = 109;
                    break;
                case 152:
                    seed = 30;
                    break;
                case 153:
                    seed = 200;
                    break;
                case 154:
                    seed = 23;
                    break;
                case 155:
                    seed = 202;
                    break;
                case 156:
                    seed = 76;
                    break;
                case 157:
                    seed = 93;
                    break;
                case 158:
                    seed = 226;
                    break;
                case 159:
                    seed = 251;
                    break;
                case 160:
                    seed = 116;
                    break;
                case 161:
                    seed = 209;
                    break;
                case 162:
                    seed = 143;
                    break;
                case 163:
                    seed = 179;
                    break;
                case 164:
                    seed = 201;
                    break;
                case 165:
                    seed = 121;
                    break;
                case 166:
                    seed = 22;
                    break;
                case 167:
                    seed = 168;
                    break;
                case 168:
                    seed = 69;
                    break;
                case 169:
                    seed = 254;
                    break;
                case 170:
                    seed = 163;
                    break;
                case 171:
                    seed = 217;
                    break;
                case 172:
                    seed = 246;
                    break;
                case 173:
                    seed = 26;
                    break;
                case 174:
                    seed = 220;
                    break;
                case 175:
                    seed = 213;
                    break;
                case 176:
                    seed = 21;
                    break;
                case 177:
                    seed = 35;
                    break;
                case 178:
                    seed = 40;
                    break;
                case 179:
                    seed = 180;
                    break;
                case 180:
                    seed = 169;
                    break;
                case 181:
                    seed = 231;
                    break;
                case 182:
                    seed = 82;
                    break;
                case 183:
                    seed = 54;
                    break;
                case 184:
                    seed = 27;
                    break;
                case 185:
                    seed = 219;
                    break;
                case 186:
                    seed = 61;
                    break;
                case 187:
                    seed = 89;
                    break;
                case 188:
                    seed = 214;
                    break;
                case 189:
                    seed = 58;
                    break;
                case 190:
                    seed = 162;
                    break;
                case 191:
                    seed = 154;
                    break;
                case 192:
                    seed = 238;
                    break;
                case 193:
                    seed = 73;
                    break;
                case 194:
                    seed = 206;
                    break;
                case 195:
                    seed = 32;
                    break;
                case 196:
                    seed = 29;
                    break;
                case 197:
                    seed = 218;
                    break;
                case 198:
                    seed = 207;
                    break;
                case 199:
                    seed = 115;
                    break;
                case 200:
                    seed = 78;
                    break;
                case 201:
                    seed = 190;
                    break;
                case 202:
                    seed = 158;
                    break;
                case 203:
                    seed = 101;
                    break;
                case 204:
                    seed = 166;
                    break;
                case 205:
                    seed = 41;
                    break;
                case 206:
                    seed = 34;
                    break;
                case 207:
                    seed = 110;
                    break;
                case 208:
                    seed = 18;
                    break;
                case 209:
                    seed = 10;
                    break;
                case 210:
                    seed = 122;
                    break;
                case 211:
                    seed = 36;
                    break;
                case 212:
                    seed = 2;
                    break;
                case 213:
                    seed = 48;
                    break;
                case 214:
                    seed = 117;
                    break;
                case 215:
                    seed = 87;
                    break;
                case 216:
                    seed = 186;
                    break;
                case 217:
                    seed = 33;
                    break;
                case 218:
                    seed = 113;
                    break;
                case 219:
                    seed = 225;
                    break;
                case 220:
                    seed = 222;
                    break;
                case 221:
                    seed = 103;
                    break;
                case 222:
                    seed = 94;
                    break;
                case 223:
                    seed = 197;
                    break;
                case 224:
                    seed = 211;
                    break;
                case 225:
                    seed = 120;
                    break;
                case 226:
                    seed = 183;
                    break;
                case 227:
                    seed = 74;
                    break;
                case 228:
                    seed = 223;
                    break;
                case 229:
                    seed = 39;
                    break;
                case 230:
                    seed = 118;
                    break;
                case 231:
                    seed = 139;
                    break;
                case 232:
                    seed = 151;
                    break;
                case 233:
                    seed = 237;
                    break;
                case 234:
                    seed = 53;
                    break;
                case 235:
                    seed = 232;
                    break;
                case 236:
                    seed = 188;
                    break;
                case 237:
                    seed = 236;
                    break;
                case 238:
                    seed = 96;
                    break;
                case 239:
                    seed = 224;
                    break;
                case 240:
                    seed = 172;
                    break;
                case 241:
                    seed = 64;
                    break;
                case 242:
                    seed = 37;
                    break;
                case 243:
                    seed = 215;
                    break;
                case 244:
                    seed = 244;
                    break;
                case 245:
                    seed = 5;
                    break;
                case 246:
                    seed = 176;
                    break;
                case 247:
                    seed = 159;
                    break;
                case 248:
                    seed = 106;
                    break;
                case 249:
                    seed = 98;
                    break;
                case 250:
                    seed = 49;
                    break;
                case 251:
                    seed = 68;
                    break;
                case 252:
                    seed = 56;
                    break;
                case 253:
                    seed = 146;
                    break;
                case 254:
                    seed = 52;
                    break;
                default:
                    seed = 84;
            }

            // The seed is subtracted from both salt bytes to form the two starting keys.
            int base = seed;
            // High byte of salt minus seed, wrapped into 0 to 255. Example: salt 0x1234 with seed
            // 40 gives 18 - 40 = -22, wrapped to 234.
            int highKey = ((salt & 0xffff) >>> 8) - base;
            if ( highKey < 0 )
            {
                highKey += 256;
            }

            // Low byte minus seed, same wrap: 0x34 is 52, and 52 - 40 = 12.
            int lowKey = (salt & 0xff) - base;
            if ( lowKey < 0 )
            {
                lowKey += 256;
            }

            // Even positions use lowKey and odd positions highKey, so the two byte streams evolve
            // independently.
            for (int j = 0; j < data.length; ++j)
            {
                if ( (j % 2) == 0  )
                {
                    data[j] = (char) (data[j] ^ lowKey);
                    // The key rotates right by 3 within 8 bits and is mixed with the character
                    // just produced, so each output depends on all earlier ones in its stream.
                    lowKey = (lowKey >>> 3 | lowKey << 5) ^ data[j];
                    lowKey &= 0xff;
                }
                else
                {
                    data[j] = (char) (data[j] ^ highKey);
                    highKey = (highKey >>> 3 | highKey << 5) ^ data[j];
                    highKey &= 0xff;
                }
            }
            // Interned so repeated lookups share one String instance.
            DECRYPTED_STRINGS[index] = new String(data).intern();
        }

        return DECRYPTED_STRINGS[index];
    }
    /**
     * Filled by the static initializer; indexed by the id mapping in decryptString.
     */
    private static final String[] ENCRYPTED_STRINGS;
    /**
     * Lazily filled cache parallel to ENCRYPTED_STRINGS; a null slot means not yet computed.
     */
    private static final String[] DECRYPTED_STRINGS;
}
