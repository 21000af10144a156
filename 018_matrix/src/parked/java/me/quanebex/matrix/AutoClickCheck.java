/*
 * Detects automated clicking for one player by counting arm-swing packets and timing the gaps
 * between them. onPacketReceive counts swings, records each gap and tracks whether a block is
 * being dug, while the Bukkit event handlers stamp the times of the last interaction and the last
 * block action. check() returns early until a second has passed since its last full run; it then
 * judges the swings counted in that window, feeds them into a five-window steadiness test and
 * resets the count. Every eighth swing runs a gap-variance test inline in onPacketReceive.
 * Thresholds and switches live in static fields filled by loadConfig, and messages and config keys
 * come from a packed string table unpacked once in the static block and decoded lazily by decode.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;

// Auto-click detection: flags a high swing rate, swing counts per second that barely change,
// and intervals between swings whose variance is too low for a human hand.
public class AutoClickCheck extends Check {
    /**
     * Gaps in milliseconds between consecutive ARM_ANIMATION packets, one per swing; cleared after
     * each batch of 8, so batches never overlap.
     */
    private List<Long> clickIntervals;
    /**
     * One entry per full run of check(), holding the swings counted in that window; emptied once
     * it reaches five entries.
     */
    private List<Integer> recentClickCounts;
    /**
     * Starts at 0, so the first gap recorded is the whole current epoch time in milliseconds,
     * which makes the first batch's variance huge and keeps that batch from flagging.
     */
    private long lastArmSwingTime;
    /**
     * Set on every PlayerInteractEvent; all three tests require it to be recent (under 450 or 410
     * ms), so swings with no interact event close by never flag.
     */
    private long lastInteractTime;
    /**
     * Stamped by block clicks, breaks, places and every dig packet; recent block work holds off
     * all three tests.
     */
    private long lastBlockActionTime;
    private long lastRunTime;
    /**
     * Swings seen since the last full run of check(); reset only there.
     */
    private int clickCount;
    /**
     * True from a START_DESTROY_BLOCK packet until an ABORT or STOP one; any of the three tests is
     * skipped while it is set.
     */
    private boolean digging;
    /**
     * These settings are static, so loadConfig on any instance changes the thresholds seen by
     * every instance.
     */
    private static int clickLimit;
    private static int flagThreshold;
    private static int minSampleCount;
    private static int punishLevel;
    private static int logLevel;
    private static boolean alertsEnabled;
    private static boolean varianceCheckEnabled;
    private static boolean blockBreakCheckEnabled;
    /**
     * Nineteen packed entries built by the static block; DECODED_STRINGS is a same-size cache
     * whose slots stay null until decode first fills them.
     */
    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    public AutoClickCheck(final CheckContext checkContext) {
        super(checkContext);
        // Starting the clock now makes the first check() wait a full second instead of judging a
        // window measured from 0.
        this.lastRunTime = System.currentTimeMillis();
        this.clickCount = 0;
        this.clickIntervals = new ArrayList<Long>();
        this.recentClickCounts = new ArrayList<Integer>();
        this.digging = false;
        this.setType(CheckType.COMBAT);
    }

    @Override
    public void check() {
        // Returns without resetting anything, so swings keep adding up in clickCount until a call
        // lands at least 1000 ms after the last full run; a window can therefore span more than
        // one second when calls are sparse.
        if (System.currentTimeMillis() - this.lastRunTime < 1000L) {
            return;
        }
        // More than clickLimit swings (default 15, so 16 or more), no block action for over 1500
        // ms, no dig in progress and an interact within 450 ms. Example: 18 swings, a block placed
        // 3 s ago and an interact 200 ms ago flag with 18 and 200 in the message, passing
        // logLevel.
        if (AutoClickCheck.alertsEnabled && this.clickCount > AutoClickCheck.clickLimit && System.currentTimeMillis() - this.lastBlockActionTime > 1500L && !this.digging && System.currentTimeMillis() - this.lastInteractTime < 450L) {
            this.flag(KeyUtil.resolve(StringPool.decrypt(decode(-29390, -25876), -159768791)), KeyUtil.resolve(StringPool.decrypt(decode(-29392, -16192), 388338859)) + this.clickCount + KeyUtil.resolve(StringPool.decrypt(decode(-29378, 26818), 1552459767)) + (System.currentTimeMillis() - this.lastInteractTime), AutoClickCheck.logLevel);
        }
        // Recorded even when the first test is switched off, so the steadiness test sees every
        // window.
        this.recentClickCounts.add(this.clickCount);
        if (this.recentClickCounts.size() >= 5) {
            // At five windows, the sample is thrown away unjudged if this test is off, a dig is in
            // progress, or a block action happened within 1500 ms; a fresh run of five then
            // starts.
            if (!AutoClickCheck.blockBreakCheckEnabled || this.digging || System.currentTimeMillis() - this.lastBlockActionTime <= 1500L) {
                this.recentClickCounts.clear();
            }
            else {
                // deviation is a sum of absolute differences from the value ClickStats.average
                // returns, not a variance. Example: counts 10, 10, 11, 10, 10 with an average of
                // 10 give deviation 1.
                final int avg = ClickStats.average(this.recentClickCounts);
                int deviation = 0;
                for (int i = 0; i < this.recentClickCounts.size(); ++i) {
                    deviation += Math.abs(this.recentClickCounts.get(i) - avg);
                }
                // a steady high rate with almost no spread between seconds
                if (avg >= 9 && deviation <= 3 && System.currentTimeMillis() - this.lastInteractTime < 450L) {
                    // With that example, 10 is at least 9 and 1 is at most 3, so an interact
                    // within 450 ms flags; counts 9, 12, 9, 12, 9 averaging 10 give deviation 7
                    // and pass. flagThreshold is passed as the third argument.
                    this.flag(KeyUtil.resolve(StringPool.decrypt(decode(-29399, 27951), -1260661935)), KeyUtil.resolve(StringPool.decrypt(decode(-29391, 9863), 1801885431)) + avg + KeyUtil.resolve(StringPool.decrypt(decode(-29386, 1416), 1822874987)) + deviation + KeyUtil.resolve(StringPool.decrypt(decode(-29384, -23231), 2014474036)) + (System.currentTimeMillis() - this.lastInteractTime), AutoClickCheck.flagThreshold);
                }
                // Cleared after judging, so windows are judged in separate groups of five, never a
                // sliding run.
                this.recentClickCounts.clear();
            }
        }
        // Both resets come after the tests, so the next window starts empty and is timed from the
        // end of this run.
        this.clickCount = 0;
        this.lastRunTime = System.currentTimeMillis();
    }

    @Override
    public void onInteract(final PlayerInteractEvent event) {
        event.getClickedBlock();
        // Only clicks on a block count as block activity; clicks in the air update just
        // lastInteractTime below.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.LEFT_CLICK_BLOCK) {
            this.lastBlockActionTime = System.currentTimeMillis();
        }
        this.lastInteractTime = System.currentTimeMillis();
    }

    @Override
    public void onBlockBreak(final BlockBreakEvent event) {
        // Breaking, and placing below, count as block activity, pausing the tests for the next
        // 1000 to 1500 ms.
        this.lastBlockActionTime = System.currentTimeMillis();
    }

    @Override
    public void onBlockPlace(final BlockPlaceEvent event) {
        this.lastBlockActionTime = System.currentTimeMillis();
    }

    @Override
    public boolean onPacketReceive(final PacketType packetType, final PacketContainer packet) {
        if (packetType == PacketType.Play.Client.BLOCK_DIG) {
            // Reads the packet's first dig-type field; dig types other than the three named leave
            // digging unchanged.
            final EnumWrappers.PlayerDigType playerDigType = (EnumWrappers.PlayerDigType)packet.getPlayerDigTypes().read(0);
            if (playerDigType == EnumWrappers.PlayerDigType.START_DESTROY_BLOCK) {
                this.digging = true;
            }
            else if (playerDigType == EnumWrappers.PlayerDigType.ABORT_DESTROY_BLOCK || playerDigType == EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK) {
                this.digging = false;
            }
        }
        if (packetType == PacketType.Play.Client.ARM_ANIMATION) {
            ++this.clickCount;
            // The gap is taken before the timestamp is overwritten; swapping these two lines would
            // make every gap 0.
            final long interval = System.currentTimeMillis() - this.lastArmSwingTime;
            this.lastArmSwingTime = System.currentTimeMillis();
            this.clickIntervals.add(interval);
            // The list is cleared whenever it reaches 8, so this fires on exactly every eighth
            // swing.
            if (this.clickIntervals.size() >= 8) {
                final long clickMean = ClickStats.averageLong(this.clickIntervals);
                long variance = 0L;
                // Each squared difference is computed as a double and truncated into the long sum,
                // and the division by 8 below is integer division. Example: gaps alternating 90
                // and 110 with a mean of 100 give eight squares of 100, a sum of 800 and a
                // variance of 100; eight gaps of exactly 100 give 0.
                for (final Long sample : this.clickIntervals) {
                    variance = (long) (variance + Math.pow(Math.abs(clickMean - sample), 2.0));
                }
                variance /= this.clickIntervals.size();
                final Player player = this.getData().getPlayer();
                boolean hasFishingRod = false;
                // Players holding a fishing rod are exempt from the variance test; getItemInHand
                // is checked for null before its type is read.
                if (player.getItemInHand() != null && player.getItemInHand().getType() == Material.FISHING_ROD) {
                    hasFishingRod = true;
                }
                // Flags when the variance is below minSampleCount, with no rod in hand, no block
                // action within 1000 ms, an interact within 410 ms, no dig and a mode other than
                // creative, passing punishLevel.
                if (AutoClickCheck.varianceCheckEnabled && variance < AutoClickCheck.minSampleCount && !hasFishingRod && System.currentTimeMillis() - this.lastBlockActionTime > 1000L && System.currentTimeMillis() - this.lastInteractTime < 410L && !this.digging && this.getData().getPlayer().getGameMode() != GameMode.CREATIVE) {
                    this.flag(KeyUtil.resolve(StringPool.decrypt(decode(-29377, -18098), 906853695)), KeyUtil.resolve(StringPool.decrypt(decode(-29379, -30963), -1856130358)) + variance + KeyUtil.resolve(StringPool.decrypt(decode(-29383, -15029), 1160082127)) + clickMean + KeyUtil.resolve(StringPool.decrypt(decode(-29388, -10570), -1374978598)) + (System.currentTimeMillis() - this.lastInteractTime), AutoClickCheck.punishLevel);
                }
                // Cleared whether or not it flagged, so each batch of 8 is judged once.
                this.clickIntervals.clear();
            }
        }
        // Every dig packet type, abort included, stamps block activity here after the digging flag
        // is updated; a packet is either a dig or a swing, so this only affects later tests.
        if (packetType == PacketType.Play.Client.BLOCK_DIG) {
            this.lastBlockActionTime = System.currentTimeMillis();
        }
        return false;
    }

    @Override
    public void loadConfig() {
        // The first four settings come from the plugin-wide config with defaults 15, true, true
        // and true; the last four come from this check's own section with no default passed.
        AutoClickCheck.clickLimit = this.getPlugin().getConfigManager().getConfig().getInt(KeyUtil.resolve(StringPool.decrypt(decode(-29389, -13387), -970430189)), 15);
        AutoClickCheck.alertsEnabled = this.getPlugin().getConfigManager().getConfig().getBoolean(KeyUtil.resolve(StringPool.decrypt(decode(-29387, -18083), -1461582733)), true);
        AutoClickCheck.varianceCheckEnabled = this.getPlugin().getConfigManager().getConfig().getBoolean(KeyUtil.resolve(StringPool.decrypt(decode(-29382, -1614), 1220256364)), true);
        AutoClickCheck.blockBreakCheckEnabled = this.getPlugin().getConfigManager().getConfig().getBoolean(KeyUtil.resolve(StringPool.decrypt(decode(-29398, -9255), 2118310796)), true);
        AutoClickCheck.logLevel = this.getCheckConfig().getInt(KeyUtil.resolve(StringPool.decrypt(decode(-29381, -9773), 972023050)));
        AutoClickCheck.flagThreshold = this.getCheckConfig().getInt(KeyUtil.resolve(StringPool.decrypt(decode(-29397, 31514), 1029251555)));
        AutoClickCheck.punishLevel = this.getCheckConfig().getInt(KeyUtil.resolve(StringPool.decrypt(decode(-29385, 17950), -684001323)));
        AutoClickCheck.minSampleCount = this.getCheckConfig().getInt(KeyUtil.resolve(StringPool.decrypt(decode(-29380, -5220), -946062659)));
    }

    static {
        // Unpacks two length-prefixed groups of segments into the encoded string table
        final String[] decoded = new String[19];
        // Index of the next free slot in decoded; the two groups together must yield exactly 19
        // segments or the store throws.
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Each group's first segment length is a literal; after that, every segment is preceded by
        // one char whose code gives the next length.
        int segmentLength = '"';
        // Starts at -1 because the increment below skips a length char before each segment, and
        // the first segment has none.
        int position = -1;
        int xorBase = 91;
        boolean secondGroup = false;
        while (true) {
            position++;
            decoded[count++] = unpackSegment(packed.substring(position, position + segmentLength), xorBase);
            // Moves past the segment just read; if the packed string has more, the char at the new
            // position is the next length.
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // Stops once the second group is used up; otherwise resets position, length and
            // xorBase and starts reading the second group.
            if (secondGroup) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = ')';
            position = -1;
            xorBase = 2;
            secondGroup = true;
        }
        ENCODED_STRINGS = decoded;
        // Cache for decode, the same size as the packed table so both share one index.
        DECODED_STRINGS = new String[19];
    }

    /**
     * XORs each char with xorBase ^ mask, where mask cycles through seven fixed values by index
     * mod 7. The do-while touches index 0 before testing the length, so the segment must not be
     * empty. The result is interned.
     */
    private static String unpackSegment(final String segment, final int xorBase) {
        final char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0: mask = 76; break;
                case 1: mask = 108; break;
                case 2: mask = 69; break;
                case 3: mask = 72; break;
                case 4: mask = 37; break;
                case 5: mask = 123; break;
                default: mask = 25; break;
            }
            chars[index] = (char) (chars[index] ^ (xorBase ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private static String decode(final int id, final int key) {
        // Maps an id to a table slot: keep the low 16 bits and XOR with 0x8D3B. Example: -29390 is
        // 0x8D32 in 16 bits, and 0x8D32 ^ 0x8D3B is 9.
        final int index = (id ^ 0xffff8d3b) & 0xffff;
        // The key is used only on the first call for a slot; later calls return the cached string
        // whatever key they pass.
        if (DECODED_STRINGS[index] == null) {
            int seed;
            final char[] charArray = ENCODED_STRINGS[index].toCharArray();
            // The seed comes from a fixed 256-entry table indexed by the low byte of the entry's
            // first char, so the entry must not be empty.
            switch (charArray[0] & 0xff) {
                case 0: seed = 240; break;
                case 1: seed = 19; break;
                case 2: seed = 42; break;
                case 3: seed = 44; break;
                case 4: seed = 102; break;
                case 5: seed = 171; break;
                case 6: seed = 139; break;
                case 7: seed = 131; break;
                case 8: seed = 245; break;
                case 9: seed = 227; break;
                case 10: seed = 193; break;
                case 11: seed = 56; break;
                case 12: seed = 154; break;
                case 13: seed = 75; break;
                case 14: seed = 3; break;
                case 15: seed = 216; break;
                case 16: seed = 248; break;
                case 17: seed = 217; break;
                case 18: seed = 103; break;
                case 19: seed = 59; break;
                case 20: seed = 237; break;
                case 21: seed = 145; break;
                case 22: seed = 71; break;
                case 23: seed = 251; break;
                case 24: seed = 122; break;
                case 25: seed = 61; break;
                case 26: seed = 5; break;
                case 27: seed = 205; break;
                case 28: seed = 91; break;
                case 29: seed = 186; break;
                case 30: seed = 190; break;
                case 31: seed = 93; break;
                case 32: seed = 8; break;
                case 33: seed = 222; break;
                case 34: seed = 119; break;
                case 35: seed = 141; break;
                case 36: seed = 221; break;
                case 37: seed = 246; break;
                case 38: seed = 10; break;
                case 39: seed = 162; break;
                case 40: seed = 43; break;
                case 41: seed = 166; break;
                case 42: seed = 125; break;
                case 43: seed = 24; break;
                case 44: seed = 151; break;
                case 45: seed = 60; break;
                case 46: seed = 201; break;
                case 47: seed = 134; break;
                case 48: seed = 77; break;
                case 49: seed = 87; break;
                case 50: seed = 80; break;
                case 51: seed = 177; break;
                case 52: seed = 58; break;
                case 53: seed = 175; break;
                case 54: seed = 13; break;
                case 55: seed = 36; break;
                case 56: seed = 233; break;
                case 57: seed = 53; break;
                case 58: seed = 189; break;
                case 59: seed = 14; break;
                case 60: seed = 112; break;
                case 61: seed = 11; break;
                case 62: seed = 81; break;
                case 63: seed = 208; break;
                case 64: seed = 167; break;
                case 65: seed = 28; break;
                case 66: seed = 215; break;
                case 67: seed = 35; break;
                case 68: seed = 31; break;
                case 69: seed = 239; break;
                case 70: seed = 39; break;
                case 71: seed = 7; break;
                case 72: seed = 123; break;
                case 73: seed = 156; break;
                case 74: seed = 133; break;
                case 75: seed = 67; break;
                case 76: seed = 159; break;
                case 77: seed = 170; break;
                case 78: seed = 202; break;
                case 79: seed = 96; break;
                case 80: seed = 68; break;
                case 81: seed = 194; break;
                case 82: seed = 101; break;
                case 83: seed = 244; break;
                case 84: seed = 137; break;
                case 85: seed = 37; break;
                case 86: seed = 51; break;
                case 87: seed = 26; break;
                case 88: seed = 223; break;
                case 89: seed = 52; break;
                case 90: seed = 129; break;
                case 91: seed = 128; break;
                case 92: seed = 253; break;
                case 93: seed = 72; break;
                case 94: seed = 181; break;
                case 95: seed = 232; break;
                case 96: seed = 199; break;
                case 97: seed = 163; break;
                case 98: seed = 136; break;
                case 99: seed = 211; break;
                case 100: seed = 113; break;
                case 101: seed = 2; break;
                case 102: seed = 165; break;
                case 103: seed = 143; break;
                case 104: seed = 73; break;
                case 105: seed = 65; break;
                case 106: seed = 185; break;
                case 107: seed = 117; break;
                case 108: seed = 225; break;
                case 109: seed = 200; break;
                case 110: seed = 121; break;
                case 111: seed = 231; break;
                case 112: seed = 16; break;
                case 113: seed = 90; break;
                case 114: seed = 209; break;
                case 115: seed = 17; break;
                case 116: seed = 147; break;
                case 117: seed = 114; break;
                case 118: seed = 62; break;
                case 119: seed = 86; break;
                case 120: seed = 25; break;
                case 121: seed = 195; break;
                case 122: seed = 178; break;
                case 123: seed = 99; break;
                case 124: seed = 250; break;
                case 125: seed = 95; break;
                case 126: seed = 1; break;
                case 127: seed = 94; break;
                case 128: seed = 98; break;
                case 129: seed = 109; break;
                case 130: seed = 203; break;
                case 131: seed = 70; break;
                case 132: seed = 196; break;
                case 133: seed = 54; break;
                case 134: seed = 242; break;
                case 135: seed = 138; break;
                case 136: seed = 12; break;
                case 137: seed = 22; break;
                case 138: seed = 63; break;
                case 139: seed = 27; break;
                case 140: seed = 164; break;
                case 141: seed = 153; break;
                case 142: seed = 45; break;
                case 143: seed = 47; break;
                case 144: seed = 228; break;
                case 145: seed = 247; break;
                case 146: seed = 64; break;
                case 147: seed = 150; break;
                case 148: seed = 92; break;
                case 149: seed = 110; break;
                case 150: seed = 0; break;
                case 151: seed = 176; break;
                case 152: seed = 236; break;
                case 153: seed = 197; break;
                case 154: seed = 191; break;
                case 155: seed = 206; break;
                case 156: seed = 111; break;
                case 157: seed = 84; break;
                case 158: seed = 183; break;
                case 159: seed = 146; break;
                case 160: seed = 155; break;
                case 161: seed = 180; break;
                case 162: seed = 169; break;
                case 163: seed = 30; break;
                case 164: seed = 172; break;
                case 165: seed = 49; break;
                case 166: seed = 230; break;
                case 167: seed = 48; break;
                case 168: seed = 135; break;
                case 169: seed = 105; break;
                case 170: seed = 219; break;
                case 171: seed = 4; break;
                case 172: seed = 74; break;
                case 173: seed = 21; break;
                case 174: seed = 152; break;
                case 175: seed = 88; break;
                case 176: seed = 168; break;
                case 177: seed = 249; break;
                case 178: seed = 9; break;
                case 179: seed = 213; break;
                case 180: seed = 107; break;
                case 181: seed = 184; break;
                case 182: seed = 220; break;
                case 183: seed = 69; break;
                case 184: seed = 46; break;
                case 185: seed = 82; break;
                case 186: seed = 33; break;
                case 187: seed = 238; break;
                case 188: seed = 126; break;
                case 189: seed = 158; break;
                case 190: seed = 198; break;
                case 191: seed = 226; break;
                case 192: seed = 78; break;
                case 193: seed = 38; break;
                case 194: seed = 160; break;
                case 195: seed = 29; break;
                case 196: seed = 235; break;
                case 197: seed = 15; break;
                case 198: seed = 120; break;
                case 199: seed = 252; break;
                case 200: seed = 187; break;
                case 201: seed = 144; break;
                case 202: seed = 241; break;
                case 203: seed = 161; break;
                case 204: seed = 207; break;
                case 205: seed = 188; break;
                case 206: seed = 173; break;
                case 207: seed = 210; break;
                case 208: seed = 149; break;
                case 209: seed = 132; break;
                case 210: seed = 142; break;
                case 211: seed = 254; break;
                case 212: seed = 140; break;
                case 213: seed = 85; break;
                case 214: seed = 192; break;
                case 215: seed = 224; break;
                case 216: seed = 174; break;
                case 217: seed = 130; break;
                case 218: seed = 243; break;
                case 219: seed = 97; break;
                case 220: seed = 118; break;
                case 221: seed = 115; break;
                case 222: seed = 116; break;
                case 223: seed = 57; break;
                case 224: seed = 18; break;
                case 225: seed = 83; break;
                case 226: seed = 234; break;
                case 227: seed = 23; break;
                case 228: seed = 124; break;
                case 229: seed = 106; break;
                case 230: seed = 89; break;
                case 231: seed = 66; break;
                case 232: seed = 157; break;
                case 233: seed = 104; break;
                case 234: seed = 100; break;
                case 235: seed = 32; break;
                case 236: seed = 55; break;
                case 237: seed = 127; break;
                case 238: seed = 212; break;
                case 239: seed = 229; break;
                case 240: seed = 79; break;
                case 241: seed = 41; break;
                case 242: seed = 108; break;
                case 243: seed = 20; break;
                case 244: seed = 148; break;
                case 245: seed = 218; break;
                case 246: seed = 76; break;
                case 247: seed = 50; break;
                case 248: seed = 255; break;
                case 249: seed = 204; break;
                case 250: seed = 182; break;
                case 251: seed = 179; break;
                case 252: seed = 6; break;
                case 253: seed = 214; break;
                case 254: seed = 34; break;
                default: seed = 40; break;
            }
            final int n = seed;
            // The even-position mask starts as the key's low byte minus the seed, wrapped into 0
            // to 255. Example: low byte 10 and seed 40 give -30, which becomes 226.
            int evenMask = (key & 0xff) - n;
            if (evenMask < 0) {
                evenMask += 256;
            }
            // The odd-position mask uses bits 8 to 15 of the key in the same way.
            int oddMask = ((key & 0xffff) >>> 8) - n;
            if (oddMask < 0) {
                oddMask += 256;
            }
            for (int i = 0; i < charArray.length; ++i) {
                // Even and odd positions use separate masks, and each mask, after use, is rotated
                // right by 3 within 8 bits and XORed with the char just produced, so each output
                // depends on every earlier output in its lane.
                if (i % 2 == 0) {
                    charArray[i] = (char) (charArray[i] ^ evenMask);
                    evenMask = ((evenMask >>> 3 | evenMask << 5) ^ charArray[i]) & 0xff;
                }
                else {
                    charArray[i] = (char) (charArray[i] ^ oddMask);
                    oddMask = ((oddMask >>> 3 | oddMask << 5) ^ charArray[i]) & 0xff;
                }
            }
            // Interned and stored so the work is done at most once per slot.
            DECODED_STRINGS[index] = new String(charArray).intern();
        }
        return DECODED_STRINGS[index];
    }
}
