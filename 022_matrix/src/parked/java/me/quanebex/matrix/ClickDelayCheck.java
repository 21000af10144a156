/*
 * Watches a player's hotbar, window and click packets and inventory click events for actions that
 * follow each other too closely, flagging them and sometimes cancelling them. onPacketReceiving
 * keeps per-instance timestamps of the last held-slot change, click packet and action packet, and
 * compares each new packet against them before updating them. Its version-8 window-click rule only
 * sets slotFlagged, and onInventoryClick later consumes that flag, so the packet must be handled
 * before the matching click event for the flag to take effect. Configuration values are static and
 * shared by every instance, and all config keys and flag texts come from decryptString's cached
 * string table.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class ClickDelayCheck extends Check {
    /**
     * Shared by all instances; when true, onInventoryClick cancels the click and closes the
     * inventory after a pending slot flag, otherwise the flag is only cleared.
     */
    private static boolean cancelShiftClick;
    /**
     * Penalty passed to flag by the slot and shift-click rules; the static initializer sets it to
     * 0 and loadConfig replaces it, defaulting to 1.
     */
    private static int penaltyTicks;
    /**
     * The three timestamps start at 0, so the first packet of each kind is measured against 0 and
     * gives a large gap.
     */
    private long lastClickTime;
    private long lastHeldSlotTime;
    private long lastInventoryTime;
    /**
     * Set while handling a packet and cleared by the next uncancelled inventory click, so a single
     * flag affects at most one click.
     */
    private boolean slotFlagged = false;
    private long lastShiftClickTime;

    public ClickDelayCheck(PlayerData2 playerData) {
        super(playerData);
        setCheckType(CheckType.DELAY);
    }

    @Override
    public void loadConfig() {
        // Both settings are static, so whichever instance loads last decides them for all players.
        cancelShiftClick = getConfig().getBoolean(decryptString(2438, -30790), true);
        penaltyTicks = getConfig().getInt(decryptString(2434, 28188), 1);
    }

    @Override
    public boolean onPacketReceiving(PacketType packetType, PacketContainer packetContainer) {
        // Becomes true only when the held-slot rule fires; every other path returns false.
        boolean cancelPackets = false;
        // Packets of any other kind return false without touching the timestamps.
        if (((packetType == PacketType.Play.Client.HELD_ITEM_SLOT) || (packetType == PacketType.Play.Client.CLOSE_WINDOW)
                || (packetType == PacketType.Play.Client.WINDOW_CLICK)
                || (ActionUtils.isClickPacket(packetType))
                || (ActionUtils.isActionPacket(packetType, packetContainer)))) {
            // Read once so all comparisons and stamps in this call share the same instant; the
            // version-8 branch reads the clock again on its own.
            long now = TimeUtil.currentTime();
            if (JavaUtil.getVersion() == 8) {
                if (packetType == PacketType.Play.Client.WINDOW_CLICK) {
                    // This runs before lastInventoryTime is updated below, so it compares against
                    // the previous action packet. Example: last action at 1000, window click at
                    // 1040 gives 40, which is at most 50, so slot 7 is flagged while slot 13 is
                    // not.
                    if (TimeUtil.currentTime() - this.lastInventoryTime <= 50L) {
                        int slot = packetContainer.getIntegers().readSafely(1);
                        if (slot != 13) {
                            flag(decryptString(2436, 27265), decryptString(2446, -22411) + slot + "", penaltyTicks);
                            this.slotFlagged = true;
                        }
                    }
                }
            }

            // Needs all three: a held-slot packet no more than 5 after the previous held-slot
            // packet and no more than 5 after the last click packet, while getLevel() is at most
            // 23. Example: previous slot change at 100, click at 103, now 105 gives gaps of 5 and
            // 2, so the rule fires.
            if (((packetType == PacketType.Play.Client.HELD_ITEM_SLOT) && (now - this.lastHeldSlotTime <= 5L) && (now - this.lastClickTime <= 5L) && (getLevel() <= 23))) {
                // Flags with zero penalty, unlike the other two rules, but still makes this method
                // return true.
                flag(decryptString(2437, -32076), decryptString(2439, 5774), 0);
                cancelPackets = true;
            }

            // Despite its name, this tests isActionPacket, not the window-click packet type.
            boolean isWindowClick = ActionUtils.isActionPacket(packetType, packetContainer);
            if (isWindowClick) {
                this.lastInventoryTime = now;
            }

            // Stamps are written only after every check above, so a packet is never compared with
            // itself.
            if (ActionUtils.isClickPacket(packetType)) {
                this.lastClickTime = now;
            }
            if (packetType == PacketType.Play.Client.HELD_ITEM_SLOT) this.lastHeldSlotTime = now;
        }
        return cancelPackets;
    }

    @Override
    public void onInventoryClick(InventoryClickEvent event) {
        // A cancelled event returns before the flag is read, leaving any pending slotFlagged for
        // the next uncancelled click.
        if (event.isCancelled()) return;
        // Matches only a shift-left click that moves an item to the other inventory from a
        // container slot.
        boolean isShiftClick = event.getClick() == ClickType.SHIFT_LEFT
                && event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
                && event.getSlotType() == InventoryType.SlotType.CONTAINER;

        InventoryView view = event.getView();
        ItemStack item = event.getCurrentItem();

        // Top inventory CRAFTING with bottom PLAYER is the player's own inventory screen. The rule
        // also needs a non-null current item whose material passes isArmor.
        if (isShiftClick && (view.getTopInventory().getType() == InventoryType.CRAFTING) &&
                (view.getBottomInventory().getType() == InventoryType.PLAYER) &&
                (item != null) && isArmor(item.getType())) {

            // The gap is taken before the stamp is updated, and the stamp moves on every matching
            // click, flagged or not, so in a fast run each click after the first is measured
            // against the one before it.
            long diff = TimeUtil.currentTime() - this.lastShiftClickTime;
            this.lastShiftClickTime = TimeUtil.currentTime();

            // Example: previous shift-click at 1000, this one at 1100 gives 100, which is under
            // 145, so it is flagged and denied; at 1145 it passes.
            if (diff < 145L) {
                flag(decryptString(2437, -32076), decryptString(2433, -17883), penaltyTicks);
                // Sets the result to DENY instead of cancelling, so the pending slot flag below is
                // still handled in the same call.
                event.setResult(Event.Result.DENY);
            }
        }

        if (!this.slotFlagged) return;
        // The flag is cleared before the setting is checked, so with cancelShiftClick false the
        // slot flag has no effect on the click.
        this.slotFlagged = false;
        if (!cancelShiftClick) return;
        event.setCancelled(true);
        event.getWhoClicked().closeInventory();
    }

    /**
     * True when the material's enum name ends with any of four suffixes taken from the string
     * table.
     */
    private static boolean isArmor(Material item) {
        String itemName = item.name();
        return (itemName.endsWith(decryptString(2435, 29945)))
                || (itemName.endsWith(decryptString(2444, -3865)))
                || (itemName.endsWith(decryptString(2432, 13895)))
                || (itemName.endsWith(decryptString(2445, 29664)));
    }

    // Decodes an entry of the string table once and caches the result.
    private static String decryptString(int encryptedIndex, int key) {
        // The table index comes from the first argument through an XOR and a 16-bit mask, and it
        // must land inside the 11-entry tables or the array access fails.
        int s = (encryptedIndex ^ 0x984) & 65535;
        if (decodedCache[s] == null) {
            char[] decrypted = encodedStrings8[s].toCharArray();
            int k;
            // The low byte of the first encoded char selects a per-string byte k from a fixed
            // 256-way table, with default covering the value 255.
            switch (decrypted[0] & 255) {
                case 0: k = 126; break;
                case 1: k = 176; break;
                case 2: k = 137; break;
                case 3: k = 54; break;
                case 4: k = 236; break;
                case 5: k = 149; break;
                case 6: k = 198; break;
                case 7: k = 2; break;
                case 8: k = 74; break;
                case 9: k = 80; break;
                case 10: k = 141; break;
                case 11: k = 19; break;
                case 12: k = 83; break;
                case 13: k = 167; break;
                case 14: k = 231; break;
                case 15: k = 127; break;
                case 16: k = 163; break;
                case 17: k = 81; break;
                case 18: k = 5; break;
                case 19: k = 64; break;
                case 20: k = 1; break;
                case 21: k = 112; break;
                case 22: k = 114; break;
                case 23: k = 152; break;
                case 24: k = 134; break;
                case 25: k = 244; break;
                case 26: k = 88; break;
                case 27: k = 61; break;
                case 28: k = 30; break;
                case 29: k = 233; break;
                case 30: k = 175; break;
                case 31: k = 146; break;
                case 32: k = 230; break;
                case 33: k = 170; break;
                case 34: k = 73; break;
                case 35: k = 187; break;
                case 36: k = 107; break;
                case 37: k = 123; break;
                case 38: k = 195; break;
                case 39: k = 77; break;
                case 40: k = 157; break;
                case 41: k = 116; break;
                case 42: k = 118; break;
                case 43: k = 25; break;
                case 44: k = 101; break;
                case 45: k = 11; break;
                case 46: k = 139; break;
                case 47: k = 190; break;
                case 48: k = 232; break;
                case 49: k = 120; break;
                case 50: k = 119; break;
                case 51: k = 94; break;
                case 52: k = 174; break;
                case 53: k = 24; break;
                case 54: k = 229; break;
                case 55: k = 142; break;
                case 56: k = 254; break;
                case 57: k = 121; break;
                case 58: k = 117; break;
                case 59: k = 13; break;
                case 60: k = 38; break;
                case 61: k = 211; break;
                case 62: k = 46; break;
                case 63: k = 166; break;
                case 64: k = 129; break;
                case 65: k = 178; break;
                case 66: k = 14; break;
                case 67: k = 133; break;
                case 68: k = 154; break;
                case 69: k = 69; break;
                case 70: k = 227; break;
                case 71: k = 6; break;
                case 72: k = 71; break;
                case 73: k = 125; break;
                case 74: k = 95; break;
                case 75: k = 136; break;
                case 76: k = 67; break;
                case 77: k = 35; break;
                case 78: k = 47; break;
                case 79: k = 29; break;
                case 80: k = 215; break;
                case 81: k = 186; break;
                case 82: k = 62; break;
                case 83: k = 249; break;
                case 84: k = 210; break;
                case 85: k = 212; break;
                case 86: k = 145; break;
                case 87: k = 246; break;
                case 88: k = 243; break;
                case 89: k = 28; break;
                case 90: k = 253; break;
                case 91: k = 185; break;
                case 92: k = 58; break;
                case 93: k = 40; break;
                case 94: k = 150; break;
                case 95: k = 65; break;
                case 96: k = 75; break;
                case 97: k = 148; break;
                case 98: k = 240; break;
                case 99: k = 105; break;
                case 100: k = 20; break;
                case 101: k = 78; break;
                case 102: k = 140; break;
                case 103: k = 206; break;
                case 104: k = 97; break;
                case 105: k = 18; break;
                case 106: k = 93; break;
                case 107: k = 79; break;
                case 108: k = 132; break;
                case 109: k = 173; break;
                case 110: k = 110; break;
                case 111: k = 37; break;
                case 112: k = 228; break;
                case 113: k = 237; break;
                case 114: k = 124; break;
                case 115: k = 57; break;
                case 116: k = 59; break;
                case 117: k = 224; break;
                case 118: k = 22; break;
                case 119: k = 34; break;
                case 120: k = 32; break;
                case 121: k = 56; break;
                case 122: k = 165; break;
                case 123: k = 53; break;
                case 124: k = 184; break;
                case 125: k = 151; break;
                case 126: k = 49; break;
                case 127: k = 82; break;
                case 128: k = 189; break;
                case 129: k = 219; break;
                case 130: k = 199; break;
                case 131: k = 169; break;
                case 132: k = 92; break;
                case 133: k = 45; break;
                case 134: k = 159; break;
                case 135: k = 217; break;
                case 136: k = 128; break;
                case 137: k = 192; break;
                case 138: k = 179; break;
                case 139: k = 203; break;
                case 140: k = 200; break;
                case 141: k = 33; break;
                case 142: k = 193; break;
                case 143: k = 102; break;
                case 144: k = 63; break;
                case 145: k = 85; break;
                case 146: k = 111; break;
                case 147: k = 90; break;
                case 148: k = 86; break;
                case 149: k = 27; break;
                case 150: k = 194; break;
                case 151: k = 26; break;
                case 152: k = 172; break;
                case 153: k = 204; break;
                case 154: k = 147; break;
                case 155: k = 130; break;
                case 156: k = 3; break;
                case 157: k = 235; break;
                case 158: k = 208; break;
                case 159: k = 91; break;
                case 160: k = 60; break;
                case 161: k = 221; break;
                case 162: k = 226; break;
                case 163: k = 76; break;
                case 164: k = 8; break;
                case 165: k = 66; break;
                case 166: k = 223; break;
                case 167: k = 51; break;
                case 168: k = 180; break;
                case 169: k = 0; break;
                case 170: k = 23; break;
                case 171: k = 72; break;
                case 172: k = 143; break;
                case 173: k = 155; break;
                case 174: k = 7; break;
                case 175: k = 4; break;
                case 176: k = 220; break;
                case 177: k = 207; break;
                case 178: k = 201; break;
                case 179: k = 156; break;
                case 180: k = 87; break;
                case 181: k = 48; break;
                case 182: k = 21; break;
                case 183: k = 106; break;
                case 184: k = 245; break;
                case 185: k = 84; break;
                case 186: k = 153; break;
                case 187: k = 241; break;
                case 188: k = 17; break;
                case 189: k = 161; break;
                case 190: k = 138; break;
                case 191: k = 109; break;
                case 192: k = 9; break;
                case 193: k = 196; break;
                case 194: k = 162; break;
                case 195: k = 104; break;
                case 196: k = 39; break;
                case 197: k = 234; break;
                case 198: k = 248; break;
                case 199: k = 89; break;
                case 200: k = 247; break;
                case 201: k = 214; break;
                case 202: k = 52; break;
                case 203: k = 255; break;
                case 204: k = 98; break;
                case 205: k = 191; break;
                case 206: k = 168; break;
                case 207: k = 222; break;
                case 208: k = 238; break;
                case 209: k = 205; break;
                case 210: k = 50; break;
                case 211: k = 122; break;
                case 212: k = 213; break;
                case 213: k = 44; break;
                case 214: k = 202; break;
                case 215: k = 252; break;
                case 216: k = 188; break;
                case 217: k = 31; break;
                case 218: k = 10; break;
                case 219: k = 171; break;
                case 220: k = 177; break;
                case 221: k = 42; break;
                case 222: k = 113; break;
                case 223: k = 103; break;
                case 224: k = 158; break;
                case 225: k = 250; break;
                case 226: k = 12; break;
                case 227: k = 251; break;
                case 228: k = 68; break;
                case 229: k = 55; break;
                case 230: k = 15; break;
                case 231: k = 183; break;
                case 232: k = 99; break;
                case 233: k = 209; break;
                case 234: k = 96; break;
                case 235: k = 242; break;
                case 236: k = 43; break;
                case 237: k = 181; break;
                case 238: k = 197; break;
                case 239: k = 16; break;
                case 240: k = 70; break;
                case 241: k = 164; break;
                case 242: k = 239; break;
                case 243: k = 144; break;
                case 244: k = 100; break;
                case 245: k = 135; break;
                case 246: k = 160; break;
                case 247: k = 216; break;
                case 248: k = 225; break;
                case 249: k = 41; break;
                case 250: k = 218; break;
                case 251: k = 182; break;
                case 252: k = 108; break;
                case 253: k = 115; break;
                case 254: k = 36; break;
                default: k = 131; break;
            }
            // Two running keys are derived from the low and high bytes of the second argument
            // minus k, each wrapped back into 0..255.
            int l = (key & 255) - k;
            if (l < 0) l += 256;
            int u = ((key & 65535) >>> 8) - k;
            if (u < 0) u += 256;
            // Even positions use l and odd positions use u. After each XOR the key is rotated left
            // by 5 within 8 bits and mixed with the char just produced, so chars must be decoded
            // strictly in order.
            for (int i = 0; i < decrypted.length; i++) {
                int j = i % 2;
                if (j == 0) {
                    decrypted[i] ^= l;
                    l = ((l << 5 | l >>> 3) ^ decrypted[i]) & 255;
                } else {
                    decrypted[i] ^= u;
                    u = ((u << 5 | u >>> 3) ^ decrypted[i]) & 255;
                }
            }
            // Interned and cached, so later calls with the same index return the same instance
            // without decoding again.
            decodedCache[s] = new String(decrypted).intern();
        }
        return decodedCache[s];
    }
    /**
     * Encoded entries filled once by the static initializer and read by decryptString.
     */
    private static final String[] encodedStrings8;
    /**
     * Decoded strings, filled lazily by decryptString, one slot per encoded entry.
     */
    private static final String[] decodedCache;

    // Unpacks the length-prefixed, XOR-masked string table.
    static {
        // Results are collected here in order, up to 11 entries across both packed sources.
        String[] strings = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first segment is always 9 chars long; every later segment's length is read from the
        // char just before it.
        int segmentLength = 9;
        int index = -1;
        int salt = 31;
        boolean secondPart = false;
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask repeats every seven positions within a segment and is combined with the
                // current salt before the XOR.
                switch (pos % 7) {
                    case 0: mask = 107; break;
                    case 1: mask = 103; break;
                    case 2: mask = 101; break;
                    case 3: mask = 10; break;
                    case 4: mask = 30; break;
                    case 5: mask = 100; break;
                    default: mask = 109; break;
                }
                chars[pos] = (char) (chars[pos] ^ (salt ^ mask));
                pos++;
            } while (pos < chars.length);
            strings[count++] = new String(chars).intern();
            // Steps past the segment to the char that holds the next segment's length, or past the
            // end when the source is used up.
            index += segmentLength;
            if (index < packedLength) {
                segmentLength = packed.charAt(index);
                continue;
            }
            // Once the first source is used up, the loop repeats once for the second source with
            // salt 87, then stops.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = 9;
            index = -1;
            salt = 87;
            secondPart = true;
        }
        encodedStrings8 = strings;
        decodedCache = new String[11];
        // Stays 0 until loadConfig runs.
        penaltyTicks = 0;
    }
}
