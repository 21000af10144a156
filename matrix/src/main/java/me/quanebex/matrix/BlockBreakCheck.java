/*
 * Flags block breaks that arrive after fewer arm swings than the block's per-swing damage calls
 * for. Dig packets set the digging and stop flags, arm-swing events raise a per-instance swing
 * counter, grounded upward moves and left-clicks on blocks adjust or reset that state, and the
 * break event consumes all of it. The break handler turns the damage into an expected swing count
 * and relaxes it for several cases. When the counter falls short it reports a violation, and once
 * the violation count reaches a configured threshold it cancels the break. Thresholds are static
 * fields, so loading them changes every instance at once.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

public class BlockBreakCheck extends AbstractCheck {
    /**
     * Built once in the static initializer; a break of any material in this set returns before any
     * flag.
     */
    private static Set<Material> instantBreak;

    /**
     * Static, so every player's instance shares it; written only by loadConfig.
     */
    private static boolean checkEnabled;
    private static int alertLevel;
    /**
     * Compared with getViolationCount() before a break is cancelled; defaults to 10 when the key
     * is absent from the main configuration.
     */
    private static int cancelThreshold;

    /**
     * Swings since the last left-click on a block or the last checked break. onArmSwing raises it,
     * onBreak may nudge it up, and a checked break that reaches its end resets it to 0.
     */
    private int digCount = 0;
    /**
     * True from a start-dig packet until an abort or stop packet; hasted swings are timestamped
     * only while it is true.
     */
    private boolean digging = false;
    /**
     * Set by a stop-dig packet and cleared by the next onBreak, so each stop packet lets at most
     * one break be checked.
     */
    private boolean digStopped;
    /**
     * TimeUtil.now() value of the last swing made while digging with the haste effect; read by the
     * swing-window test in onBreak.
     */
    private long lastSwingTime;
    /**
     * Set by a grounded upward move; cleared by a left-click on a block and at the end of a
     * checked break.
     */
    private boolean movedUp = false;

    /**
     * ENCRYPTED holds the segment strings by slot, and CACHE holds each slot's final text, filled
     * lazily by decrypt; both have twelve slots.
     */
    private static final String[] ENCRYPTED;
    private static final String[] CACHE;

    static {
        String[] strings = new String[12];
        int count = 0;
        String[] packed = {"", ""};
        // firstLengths gives the length of each packed string's first segment, and keys gives the
        // XOR key used for that whole string.
        char[] firstLengths = {'\n', '\u001c'};
        int[] keys = {113, 66};
        // each packed string holds segments, every segment after the first is prefixed by its length
        for (int part = 0; part < packed.length; part++) {
            String data = packed[part];
            int length = firstLengths[part];
            int pos = 0;
            while (true) {
                if (data.isEmpty()) break;
                char[] chars = data.substring(pos, pos + length).toCharArray();
                for (int n = 0; n < chars.length; n++) {
                    int mask;
                    // The mask repeats every seven characters and is combined with the part key;
                    // for part 0, position 0 uses 113 ^ 78 = 63.
                    switch (n % 7) {
                        case 0: mask = 78; break;
                        case 1: mask = 122; break;
                        case 2: mask = 40; break;
                        case 3: mask = 51; break;
                        case 4: mask = 8; break;
                        case 5: mask = 5; break;
                        default: mask = 30; break;
                    }
                    chars[n] = (char) (chars[n] ^ (keys[part] ^ mask));
                }
                // Slots fill in order across both parts, because count is not reset between parts.
                strings[count++] = new String(chars).intern();
                pos += length;
                if (pos >= data.length()) {
                    break;
                }
                // The character after a segment holds the next segment's length and is then
                // skipped.
                length = data.charAt(pos);
                pos++;
            }
        }
        ENCRYPTED = strings;
        CACHE = new String[12];
        // Keeps materials whose name does not start with the first decoded string and contains
        // either of the other two.
        instantBreak = Stream.of(Material.values())
                .filter(material -> !material.name().startsWith(decrypt(5392, -18843)))
                .filter(material -> material.name().contains(decrypt(5398, -11902))
                        || material.name().contains(decrypt(5396, 31090)))
                .collect(Collectors.toSet());
    }

    public BlockBreakCheck(PlayerData playerData) {
        super(playerData);
        // Marks this instance as a BLOCK-type check.
        setCheckType(CheckType.BLOCK);
    }

    @Override
    public void loadConfig() {
        // The cancel threshold comes from the global Config, while the other two come from
        // getConfig(); alertLevel is read with no explicit default.
        cancelThreshold = Config.getConfiguration().getInt(decrypt(5397, -28110), 10);
        checkEnabled = getConfig().getBoolean(decrypt(5399, -18950), true);
        alertLevel = getConfig().getInt(decrypt(5402, -18993));
    }

    @Override
    public void onBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();

        // only breaks that follow a stop-dig packet are checked
        if (!digStopped) {
            return;
        }
        digStopped = false;

        // expectDigs truncates 1/damage: a damage of 0.1 gives 10 and 0.3 gives 3. A damage above
        // 1 gives 0, and a damage of 0 gives Infinity, which the int cast clamps to
        // Integer.MAX_VALUE.
        float damage = Matrix.getInstance().getNmsManager().getVisitor().getBlockDamage(player, block);
        int expectDigs = (int) (1.0f / damage);

        // Allows one swing of slack: with 10 expected and 9 counted, the count becomes 10. A count
        // two or more short is left alone.
        if (digCount < expectDigs && Math.abs(digCount - expectDigs) <= 1) {
            digCount++;
        }

        boolean onPacketGround = movedUp;

        // The empty branch keeps a count that is already enough from being lowered. Otherwise,
        // after a grounded upward move, a count above three quarters is raised to full: with 10
        // expected, 8 becomes 10 but 7 stays.
        if (onPacketGround && digCount >= expectDigs) {
            // ignore
        } else if (onPacketGround && digCount > expectDigs * 0.75) {
            digCount = expectDigs;
        }

        Optional<ItemStack> itemStack = PlayerUtil.getHeldItem(player);
        if (itemStack.isPresent()) {
            ItemStack item = itemStack.get();

            // Efficiency above level 5 skips the check. This return, like those below, leaves
            // digCount and movedUp unreset until the next left-click on a block.
            if (item.hasItemMeta() && Objects.requireNonNull(item.getItemMeta(), decrypt(5403, 22470)).hasEnchant(Enchantment.DIG_SPEED)) {
                if (item.getItemMeta().getEnchantLevel(Enchantment.DIG_SPEED) > 5) return;
            }
        }

        // stone next to liquid needs a quarter of the digs
        if (block.getType() == Material.COBBLESTONE || block.getType() == Material.STONE) {
            boolean isInstantBlock = false;
            for(BlockFace blockFace : BlockUtil.FACES) {
                if(block.getRelative(blockFace).isLiquid()) {
                    isInstantBlock = true;
                    break;
                }
            }
            // UP and DOWN are also tested explicitly, so a liquid above or below counts even if
            // FACES leaves them out.
            isInstantBlock = isInstantBlock || block.getRelative(BlockFace.UP).isLiquid() || block.getRelative(BlockFace.DOWN).isLiquid();

            if(isInstantBlock) {
                // Integer division, so 10 expected becomes 2 and 3 becomes 0.
                expectDigs /= 4;
            }
        }

        // Tested after the liquid adjustment, so a matching material returns no matter how many
        // swings were counted.
        if (instantBreak.contains(block.getType())) return;

        // 1.16+ client on an older server holding a matching tool
        if(ServerVersion.getMinorVersion() < 16 && getPlayerData().getClientVersion().ordinal() >= ProtocolVersion.V1_16_X.ordinal() && player.getItemInHand().getType().name().endsWith(decrypt(5393, 12393))){
            // Applies only when the server minor version is below 16, the client is 1.16 or newer,
            // and the held item's name ends with the decoded suffix. Nether wart block is exempt
            // only on minor version 10 or later.
            Material blockType = block.getType();
            if (blockType == Material.HAY_BLOCK || blockType == Material.SPONGE ||
                    (ServerVersion.getMinorVersion() >= 10 && blockType == Material.NETHER_WART_BLOCK)) return;
        }

        // recent swing while hasted and digging
        if (TimeUtil.now() - lastSwingTime <= 1000 + (expectDigs * 50L) && digCount >= 2) {
            // The window grows with the expectation: 10 expected gives 1000 + 500 = 1500. Inside
            // it, and with at least two swings, the expectation drops to 2.
            expectDigs = 2;
        }

        // Toggles.isPaused() suspends flagging globally, but the counters below are still reset.
        if (checkEnabled && digCount < expectDigs && !Toggles.isPaused()) {
            boolean cancel = flagIfAllowed(decrypt(5394, -19567),
                    decrypt(5400, 29763) + digCount + "" + expectDigs + decrypt(5401, 8339) + block.getType().name().toLowerCase()
                            + decrypt(5395, 1776) + movedUp + "", alertLevel);

            // Cancelling needs both a true result from flagIfAllowed and a violation count at or
            // above cancelThreshold. A flag below the threshold only reports.
            if (cancel && getViolationCount() >= cancelThreshold) {
                event.setCancelled(true);
            }
        }
        // Only a break that reaches this point starts the next break from zero.
        digCount = 0;
        movedUp = false;
    }

    @Override
    public void onMove(PlayerMoveEvent event, Location from, Location to) {
        // Moves made while not on the ground never set movedUp.
        if (!PlayerUtil.isOnGround(event.getPlayer())) return;

        // Any upward Y change counts, however small, and the flag stays set until a reset.
        if (to.getY() - from.getY() > 0) {
            movedUp = true;
        }
    }

    @Override
    public void onArmSwing(PlayerAnimationEvent animationEvent) {
        // Every swing counts, whether or not a dig is in progress, so swings at air also raise the
        // count until the next left-click reset.
        digCount++;

        // The timestamp is recorded only during an active dig with the haste effect.
        if (digging && animationEvent.getPlayer().hasPotionEffect(PotionEffectType.FAST_DIGGING)) {
            lastSwingTime = TimeUtil.now();
        }
    }

    @Override
    public void onInteractBlock(PlayerInteractEvent event) {
        // Right-clicks and air clicks are ignored, so only a left-click on a block starts a fresh
        // count.
        if (event.getAction() != Action.LEFT_CLICK_BLOCK) return;
        digCount = 0;
        movedUp = false;
    }

    @Override
    public boolean onPacketReceiving(PacketType packetType, PacketContainer packetContainer) {
        // Reads only the first dig-type field of BLOCK_DIG packets; every other packet type
        // returns at once.
        if (packetType != PacketType.Play.Client.BLOCK_DIG) return false;
        EnumWrappers.PlayerDigType digType = packetContainer.getPlayerDigTypes().read(0);
        if (digType == EnumWrappers.PlayerDigType.START_DESTROY_BLOCK)
            digging = true;
        if (digType == EnumWrappers.PlayerDigType.ABORT_DESTROY_BLOCK)
            digging = false;
        // Stop both arms the next onBreak and ends the digging state, so later swings no longer
        // refresh lastSwingTime.
        if (digType == EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK) {
            digStopped = true;
            digging = false;
        }
        // Returns false on every path, whatever the packet type.
        return false;
    }

    /**
     * Returns the text for the slot derived from id, decoding it on first use with seed. Later
     * calls for the same slot return the cached text and ignore their seed.
     */
    private static String decrypt(int id, int seed) {
        // Ids 5392 to 5403 map to slots 0 to 11, one slot each; for example, 5392 (0x1510) maps to
        // 2 and 5403 (0x151B) to 9.
        int key = (id ^ 0x1512) & 0xFFFF;
        if (CACHE[key] == null) {
            // For a slot with no stored segment, returns "$" plus the id without caching it, so
            // the lookup repeats on every call.
            if (ENCRYPTED[key] == null) return "$" + id;
            char[] chars = ENCRYPTED[key].toCharArray();
            // l1 is the seed's low byte and l2 its second byte: -18843 is 0xB665 in 16 bits,
            // giving l1 = 101 and l2 = 182.
            int l1 = (seed & 0xFF);
            int l2 = ((seed & 0xFFFF) >>> 8);
            int i1 = 0;
            Integer i2 = null;
            // The low byte of the first stored character selects an offset from this fixed table;
            // the default case covers 255.
            switch (chars[i1] & 0xFF) {
                case 0: i2 = 208; break;
                case 1: i2 = 213; break;
                case 2: i2 = 71; break;
                case 3: i2 = 193; break;
                case 4: i2 = 117; break;
                case 5: i2 = 149; break;
                case 6: i2 = 135; break;
                case 7: i2 = 10; break;
                case 8: i2 = 48; break;
                case 9: i2 = 247; break;
                case 10: i2 = 81; break;
                case 11: i2 = 58; break;
                case 12: i2 = 248; break;
                case 13: i2 = 250; break;
                case 14: i2 = 240; break;
                case 15: i2 = 137; break;
                case 16: i2 = 60; break;
                case 17: i2 = 30; break;
                case 18: i2 = 5; break;
                case 19: i2 = 142; break;
                case 20: i2 = 72; break;
                case 21: i2 = 159; break;
                case 22: i2 = 189; break;
                case 23: i2 = 111; break;
                case 24: i2 = 160; break;
                case 25: i2 = 153; break;
                case 26: i2 = 55; break;
                case 27: i2 = 35; break;
                case 28: i2 = 36; break;
                case 29: i2 = 239; break;
                case 30: i2 = 1; break;
                case 31: i2 = 88; break;
                case 32: i2 = 25; break;
                case 33: i2 = 225; break;
                case 34: i2 = 100; break;
                case 35: i2 = 156; break;
                case 36: i2 = 101; break;
                case 37: i2 = 158; break;
                case 38: i2 = 228; break;
                case 39: i2 = 105; break;
                case 40: i2 = 121; break;
                case 41: i2 = 195; break;
                case 42: i2 = 69; break;
                case 43: i2 = 23; break;
                case 44: i2 = 75; break;
                case 45: i2 = 132; break;
                case 46: i2 = 194; break;
                case 47: i2 = 59; break;
                case 48: i2 = 251; break;
                case 49: i2 = 238; break;
                case 50: i2 = 152; break;
                case 51: i2 = 145; break;
                case 52: i2 = 221; break;
                case 53: i2 = 183; break;
                case 54: i2 = 93; break;
                case 55: i2 = 37; break;
                case 56: i2 = 204; break;
                case 57: i2 = 103; break;
                case 58: i2 = 8; break;
                case 59: i2 = 7; break;
                case 60: i2 = 182; break;
                case 61: i2 = 187; break;
                case 62: i2 = 205; break;
                case 63: i2 = 237; break;
                case 64: i2 = 197; break;
                case 65: i2 = 43; break;
                case 66: i2 = 231; break;
                case 67: i2 = 174; break;
                case 68: i2 = 171; break;
                case 69: i2 = 13; break;
                case 70: i2 = 255; break;
                case 71: i2 = 186; break;
                case 72: i2 = 184; break;
                case 73: i2 = 0; break;
                case 74: i2 = 85; break;
                case 75: i2 = 67; break;
                case 76: i2 = 206; break;
                case 77: i2 = 56; break;
                case 78: i2 = 107; break;
                case 79: i2 = 136; break;
                case 80: i2 = 95; break;
                case 81: i2 = 161; break;
                case 82: i2 = 214; break;
                case 83: i2 = 120; break;
                case 84: i2 = 232; break;
                case 85: i2 = 61; break;
                case 86: i2 = 127; break;
                case 87: i2 = 90; break;
                case 88: i2 = 109; break;
                case 89: i2 = 222; break;
                case 90: i2 = 198; break;
                case 91: i2 = 201; break;
                case 92: i2 = 179; break;
                case 93: i2 = 3; break;
                case 94: i2 = 52; break;
                case 95: i2 = 210; break;
                case 96: i2 = 164; break;
                case 97: i2 = 96; break;
                case 98: i2 = 224; break;
                case 99: i2 = 51; break;
                case 100: i2 = 62; break;
                case 101: i2 = 233; break;
                case 102: i2 = 46; break;
                case 103: i2 = 157; break;
                case 104: i2 = 50; break;
                case 105: i2 = 212; break;
                case 106: i2 = 134; break;
                case 107: i2 = 123; break;
                case 108: i2 = 207; break;
                case 109: i2 = 244; break;
                case 110: i2 = 38; break;
                case 111: i2 = 172; break;
                case 112: i2 = 47; break;
                case 113: i2 = 191; break;
                case 114: i2 = 110; break;
                case 115: i2 = 11; break;
                case 116: i2 = 45; break;
                case 117: i2 = 226; break;
                case 118: i2 = 122; break;
                case 119: i2 = 185; break;
                case 120: i2 = 106; break;
                case 121: i2 = 167; break;
                case 122: i2 = 28; break;
                case 123: i2 = 125; break;
                case 124: i2 = 116; break;
                case 125: i2 = 147; break;
                case 126: i2 = 202; break;
                case 127: i2 = 243; break;
                case 128: i2 = 165; break;
                case 129: i2 = 252; break;
                case 130: i2 = 34; break;
                case 131: i2 = 26; break;
                case 132: i2 = 230; break;
                case 133: i2 = 42; break;
                case 134: i2 = 49; break;
                case 135: i2 = 91; break;
                case 136: i2 = 24; break;
                case 137: i2 = 29; break;
                case 138: i2 = 104; break;
                case 139: i2 = 79; break;
                case 140: i2 = 253; break;
                case 141: i2 = 4; break;
                case 142: i2 = 39; break;
                case 143: i2 = 12; break;
                case 144: i2 = 200; break;
                case 145: i2 = 146; break;
                case 146: i2 = 141; break;
                case 147: i2 = 31; break;
                case 148: i2 = 89; break;
                case 149: i2 = 169; break;
                case 150: i2 = 83; break;
                case 151: i2 = 99; break;
                case 152: i2 = 139; break;
                case 153: i2 = 151; break;
                case 154: i2 = 190; break;
                case 155: i2 = 73; break;
                case 156: i2 = 223; break;
                case 157: i2 = 241; break;
                case 158: i2 = 53; break;
                case 159: i2 = 254; break;
                case 160: i2 = 74; break;
                case 161: i2 = 168; break;
                case 162: i2 = 203; break;
                case 163: i2 = 216; break;
                case 164: i2 = 124; break;
                case 165: i2 = 131; break;
                case 166: i2 = 229; break;
                case 167: i2 = 217; break;
                case 168: i2 = 220; break;
                case 169: i2 = 63; break;
                case 170: i2 = 118; break;
                case 171: i2 = 162; break;
                case 172: i2 = 211; break;
                case 173: i2 = 130; break;
                case 174: i2 = 235; break;
                case 175: i2 = 57; break;
                case 176: i2 = 33; break;
                case 177: i2 = 218; break;
                case 178: i2 = 22; break;
                case 179: i2 = 54; break;
                case 180: i2 = 21; break;
                case 181: i2 = 227; break;
                case 182: i2 = 15; break;
                case 183: i2 = 177; break;
                case 184: i2 = 154; break;
                case 185: i2 = 173; break;
                case 186: i2 = 180; break;
                case 187: i2 = 77; break;
                case 188: i2 = 242; break;
                case 189: i2 = 98; break;
                case 190: i2 = 108; break;
                case 191: i2 = 102; break;
                case 192: i2 = 113; break;
                case 193: i2 = 209; break;
                case 194: i2 = 115; break;
                case 195: i2 = 9; break;
                case 196: i2 = 148; break;
                case 197: i2 = 196; break;
                case 198: i2 = 166; break;
                case 199: i2 = 82; break;
                case 200: i2 = 76; break;
                case 201: i2 = 19; break;
                case 202: i2 = 114; break;
                case 203: i2 = 144; break;
                case 204: i2 = 219; break;
                case 205: i2 = 97; break;
                case 206: i2 = 143; break;
                case 207: i2 = 84; break;
                case 208: i2 = 6; break;
                case 209: i2 = 65; break;
                case 210: i2 = 245; break;
                case 211: i2 = 178; break;
                case 212: i2 = 94; break;
                case 213: i2 = 64; break;
                case 214: i2 = 16; break;
                case 215: i2 = 126; break;
                case 216: i2 = 188; break;
                case 217: i2 = 236; break;
                case 218: i2 = 119; break;
                case 219: i2 = 138; break;
                case 220: i2 = 2; break;
                case 221: i2 = 249; break;
                case 222: i2 = 155; break;
                case 223: i2 = 128; break;
                case 224: i2 = 199; break;
                case 225: i2 = 192; break;
                case 226: i2 = 246; break;
                case 227: i2 = 133; break;
                case 228: i2 = 40; break;
                case 229: i2 = 14; break;
                case 230: i2 = 140; break;
                case 231: i2 = 27; break;
                case 232: i2 = 92; break;
                case 233: i2 = 41; break;
                case 234: i2 = 175; break;
                case 235: i2 = 18; break;
                case 236: i2 = 176; break;
                case 237: i2 = 181; break;
                case 238: i2 = 129; break;
                case 239: i2 = 215; break;
                case 240: i2 = 78; break;
                case 241: i2 = 80; break;
                case 242: i2 = 68; break;
                case 243: i2 = 87; break;
                case 244: i2 = 234; break;
                case 245: i2 = 86; break;
                case 246: i2 = 32; break;
                case 247: i2 = 17; break;
                case 248: i2 = 163; break;
                case 249: i2 = 150; break;
                case 250: i2 = 170; break;
                case 251: i2 = 112; break;
                case 252: i2 = 44; break;
                case 253: i2 = 20; break;
                case 254: i2 = 70; break;
                default: i2 = 66; break;
            }
            int f1 = i2;
            // The offset is subtracted from both rolling keys modulo 256, so a negative result
            // wraps back into 0 to 255.
            l1 -= f1;
            if (l1 < 0) l1 += 256;
            l2 -= f1;
            if (l2 < 0) l2 += 256;
            // Even positions use l1 and odd positions use l2, and each key then evolves on its
            // own.
            for (int i3 = 0; i3 < chars.length; ++i3) {
                if (i3 % 2 == 0) {
                    chars[i3] ^= l1;
                    // After XOR, the key is rotated right by 3 within eight bits and mixed with
                    // the character just produced, so each output depends on all earlier ones at
                    // the same parity.
                    l1 = (((l1 >>> 3 | l1 << 5) ^ chars[i3]) & 0xFF);
                } else {
                    chars[i3] ^= l2;
                    l2 = (((l2 >>> 3 | l2 << 5) ^ chars[i3]) & 0xFF);
                }
            }
            // Interned and stored, so the first call's seed fixes this slot's text for the rest of
            // the run.
            CACHE[key] = new String(chars).intern();
        }
        return CACHE[key];
    }
}
