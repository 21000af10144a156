/*
 * Runs a per-player timing check on incoming client packets and inventory clicks, reports hits
 * through the inherited flag method, and can cancel a packet or a click. onPacketReceiving stamps
 * the times of held-slot packets and of the packets that PacketSender.a and PacketSender.d accept.
 * It compares each new packet with those stamps, and can set clickPending, which the next
 * onInventoryClick consumes by cancelling the click and closing the view. onInventoryClick also
 * times repeated shift-clicks of matching items out of the crafting view. Both handlers take a
 * shorter path when SessionTokens.a() returns null, and every message and config key comes from
 * decode, which lazily unpacks the table built in the static block.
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

/**
 * One instance exists per PlayerData, so the timestamp fields and clickPending are per player. The
 * two config fields are static and shared by every instance.
 */
public class InventoryClickDelayCheck extends FlagCheck {
    /**
     * Decides whether a pending click is cancelled in onInventoryClick. Set by loadConfig with a
     * default of true, and shared by all instances, so the last load wins.
     */
    private static boolean cancelOnFail;
    /**
     * Passed as the level argument to most flag calls. The static block sets it to 0, so it stays
     * 0 until loadConfig runs. The config default is 1.
     */
    private static int violationLevel;
    /**
     * TimeUtil.c() reading of the last packet accepted by PacketSender.d. In the null-token path
     * it is set instead when PacketSender.a accepts the packet. The held-slot rule compares
     * against it.
     */
    private long lastSlotChangeTime;
    /**
     * TimeUtil.c() reading of the most recent HELD_ITEM_SLOT packet, updated after the held-slot
     * rule has used the previous value.
     */
    private long lastHeldSlotTime;
    /**
     * TimeUtil.c() reading of the last packet accepted by PacketSender.a in the main path. The
     * window-click rule measures from it.
     */
    private long lastPacketTime;
    /**
     * Set by the window-click rule in onPacketReceiving and consumed by the next onInventoryClick
     * on the main path, which clears it. The null-token path of onInventoryClick reads it without
     * clearing it.
     */
    private boolean clickPending;
    /**
     * TimeUtil.c() reading of the previous qualifying shift-click. It starts at 0, so the first
     * measured delay equals the full TimeUtil.c() reading.
     */
    private long lastShiftClickTime;
    /**
     * Eleven packed entries produced by the static block. decode maps its id argument onto an
     * index here.
     */
    private static final String[] encryptedStrings;
    /**
     * Lazy cache parallel to encryptedStrings. A null slot means that entry has not been decoded
     * yet.
     */
    private static final String[] decodedStrings;

    /**
     * Starts with no pending click and tags the check with CheckType.DELAY through the inherited
     * setter.
     */
    public InventoryClickDelayCheck(final PlayerData playerData) {
        super(playerData);
        this.clickPending = false;
        this.setCheckType(CheckType.DELAY);
    }

    /**
     * Reads the two static settings from the inherited config. Because the fields are static,
     * calling this on any instance changes the behaviour of all of them. The boolean key is decode
     * index 9 (12851 ^ 0x323A = 9), and the int key is index 2.
     */
    @Override
    public void loadConfig() {
        InventoryClickDelayCheck.cancelOnFail = this.getConfig().getBoolean(decode(12851, 14494), true);
        InventoryClickDelayCheck.violationLevel = this.getConfig().getInt(decode(12856, 4088), 1);
    }

    /**
     * Returns true only when the held-slot rule fires on the main path, and the name cancelPackets
     * marks that as a request to cancel. The null-token path instead returns
     * PacketSender.d(packetType) for non-held-slot packets, and false for held-slot packets.
     */
    @Override
    public boolean onPacketReceiving(final PacketType packetType, final PacketContainer packetContainer) {
        final String token = SessionTokens.a();
        // Null-token path: it applies no rule and only keeps the two timestamps current. For
        // anything other than a held-slot packet, the result of PacketSender.d is returned
        // directly.
        if (token == null) {
            // fallback path when SessionTokens.a() returns null
            if (packetType != PacketType.Play.Client.HELD_ITEM_SLOT) {
                return PacketSender.d(packetType);
            }
            final long now = TimeUtil.c();
            ServerVersion.a();
            // Unlike the main path, here PacketSender.a (not PacketSender.d) decides whether
            // lastSlotChangeTime moves.
            if (PacketSender.a(packetType, packetContainer)) {
                this.lastSlotChangeTime = now;
            }
            this.lastHeldSlotTime = now;
            return false;
        }
        // Early exit for packets that none of the rules below or the timestamp updates care about.
        // The last two terms use the same predicates that guard the updates further down, so a
        // packet those updates act on always passes this filter.
        if (packetType != PacketType.Play.Client.HELD_ITEM_SLOT
                && packetType != PacketType.Play.Client.CLOSE_WINDOW
                && packetType != PacketType.Play.Client.WINDOW_CLICK
                && !PacketSender.d(packetType)
                && !PacketSender.a(packetType, packetContainer)) {
            return false;
        }
        boolean cancelPackets = false;
        final long now = TimeUtil.c();
        // Window-click rule. When ServerVersion.a() is 8 and a WINDOW_CLICK arrives within 50
        // TimeUtil.c() units of the last PacketSender.a packet, any slot index other than 13 is
        // flagged and a cancel is queued for the next inventory click. For example, with
        // lastPacketTime 1000, a click at 1040 with slot 5 is flagged, while one at 1060 is not
        // checked. It takes a fresh TimeUtil.c() reading rather than reusing now.
        if (ServerVersion.a() == 8 && packetType == PacketType.Play.Client.WINDOW_CLICK
                && TimeUtil.c() - this.lastPacketTime <= 50L) {
            // Reads the second integer field of the packet and uses it as the slot index, which is
            // also appended to the flag message.
            final int slot = (int) packetContainer.getIntegers().readSafely(1);
            if (slot != 13) {
                this.flag(decode(12862, -32759), decode(12858, 14676) + slot + "", InventoryClickDelayCheck.violationLevel);
                // The click itself is not cancelled here. The cancel is deferred to
                // onInventoryClick, which sees this flag set.
                this.clickPending = true;
            }
        }
        // Held-slot rule. A HELD_ITEM_SLOT packet is flagged and cancelled when both the previous
        // held-slot packet and the last PacketSender.d packet lie within 5 units, while
        // getLagPoints() is at most 23. For example, a previous held slot at 1000, a
        // PacketSender.d packet at 1003 and this packet at 1004 give gaps of 4 and 1, so it fires.
        if (packetType == PacketType.Play.Client.HELD_ITEM_SLOT
                && now - this.lastHeldSlotTime <= 5L
                && now - this.lastSlotChangeTime <= 5L
                && this.getLagPoints() <= 23) {
            // The level argument is 0 here, not violationLevel.
            this.flag(decode(12862, -32759), decode(12860, -8319), 0);
            cancelPackets = true;
        }
        // The timestamps are updated only after both rules have run, so each rule compares against
        // the previous packets. Updating first would make the held-slot gap 0 on every held-slot
        // packet.
        if (PacketSender.a(packetType, packetContainer)) {
            this.lastPacketTime = now;
        }
        if (PacketSender.d(packetType)) {
            this.lastSlotChangeTime = now;
        }
        if (packetType == PacketType.Play.Client.HELD_ITEM_SLOT) {
            this.lastHeldSlotTime = now;
        }
        return cancelPackets;
    }

    /**
     * Acts on the Bukkit event that follows the packets. It can deny a rapid shift-click and then
     * consumes clickPending, cancelling the click and closing the view when cancelOnFail is set.
     */
    @Override
    public void onInventoryClick(final InventoryClickEvent inventoryClickEvent) {
        final String token = SessionTokens.a();
        // Null-token path: with a crafting top inventory, the click is cancelled when the clicked
        // item's type matches isExcludedMaterial. With any other top inventory it is cancelled
        // while clickPending is set. Neither branch clears clickPending or flags anything.
        if (token == null) {
            // fallback path when SessionTokens.a() returns null
            final InventoryView view = inventoryClickEvent.getView();
            final ItemStack currentItem = inventoryClickEvent.getCurrentItem();
            final boolean matched;
            if (view.getTopInventory().getType() == InventoryType.CRAFTING) {
                matched = isExcludedMaterial(currentItem.getType());
            }
            else {
                matched = this.clickPending;
            }
            if (matched) {
                inventoryClickEvent.setCancelled(true);
                inventoryClickEvent.getWhoClicked().closeInventory();
            }
            return;
        }
        // Already-cancelled events return before clickPending is consumed, so a pending cancel
        // carries over to the next uncancelled click.
        if (inventoryClickEvent.isCancelled()) {
            return;
        }
        // Only shift-left clicks that move an item out of a container slot are timed. The view
        // must also have a crafting top and a player bottom inventory, and the item type must pass
        // isExcludedMaterial.
        if (inventoryClickEvent.getClick() == ClickType.SHIFT_LEFT
                && inventoryClickEvent.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
                && inventoryClickEvent.getSlotType() == InventoryType.SlotType.CONTAINER) {
            final InventoryView view = inventoryClickEvent.getView();
            final ItemStack currentItem = inventoryClickEvent.getCurrentItem();
            if (view.getTopInventory().getType() == InventoryType.CRAFTING
                    && view.getBottomInventory().getType() == InventoryType.PLAYER
                    && currentItem != null && isExcludedMaterial(currentItem.getType())) {
                // Delay since the previous qualifying shift-click. The stamp is replaced whether
                // or not this click is flagged, so a steady series of fast clicks is flagged click
                // after click. With stamps at 1000 and 1100, the delay of 100 is under 145, so the
                // click is flagged and denied. At 1300 the delay is 200 and the click passes.
                final long delay = TimeUtil.c() - this.lastShiftClickTime;
                this.lastShiftClickTime = TimeUtil.c();
                if (delay < 145L) {
                    this.flag(decode(12857, 11859), decode(12859, -28438), InventoryClickDelayCheck.violationLevel);
                    // Setting the result to DENY stops the item move without calling setCancelled,
                    // so the check at the top still treats later events normally.
                    inventoryClickEvent.setResult(Event.Result.DENY);
                }
            }
        }
        if (!this.clickPending) {
            return;
        }
        // Cleared before the cancelOnFail test, so each pending flag affects exactly one click
        // even when cancelling is turned off.
        this.clickPending = false;
        if (!InventoryClickDelayCheck.cancelOnFail) {
            return;
        }
        inventoryClickEvent.setCancelled(true);
        // The click is cancelled and the inventory is closed together, so the client must reopen
        // the view after a flagged click.
        inventoryClickEvent.getWhoClicked().closeInventory();
    }

    /**
     * Matches a Material by the suffix of its enum name, using decoded entries 7, 8, 10 and 5.
     * When SessionTokens.a() returns null, only entry 7 is tested, so fewer materials match on
     * that path.
     */
    private static boolean isExcludedMaterial(final Material material) {
        final String token = SessionTokens.a();
        final String name = material.name();
        if (token == null) {
            return name.endsWith(decode(12861, -20111));
        }
        return name.endsWith(decode(12861, -20111)) || name.endsWith(decode(12850, 7226)) || name.endsWith(decode(12848, -19705)) || name.endsWith(decode(12863, 16544));
    }

    /**
     * Turns an id into a table index and returns that entry's decoded form, decoding it on first
     * use. The index is (id ^ 0x323A) & 0xFFFF. For example, 12862 is 0x323E, which XORs to 4.
     * Every id used in this class lands in 0..10. The second argument supplies the two starting
     * keys. The result is interned and cached, so later calls with the same id return the same
     * instance and ignore k.
     */
    private static String decode(final int id, final int k) {
        final int index = ((id ^ 0x323A) & 0xFFFF);
        if (InventoryClickDelayCheck.decodedStrings[index] == null) {
            final char[] charArray = InventoryClickDelayCheck.encryptedStrings[index].toCharArray();
            int key;
            // The low byte of the entry's first char picks a base key from a fixed 256-way table,
            // with the default arm covering 255. This base key is subtracted from both bytes of k.
            switch (charArray[0] & 0xFF) {
                case 0: {
                    key = 39;
                    break;
                }
                case 1: {
                    key = 149;
                    break;
                }
                case 2: {
                    key = 167;
                    break;
                }
                case 3: {
                    key = 125;
                    break;
                }
                case 4: {
                    key = 120;
                    break;
                }
                case 5: {
                    key = 189;
                    break;
                }
                case 6: {
                    key = 116;
                    break;
                }
                case 7: {
                    key = 222;
                    break;
                }
                case 8: {
                    key = 71;
                    break;
                }
                case 9: {
                    key = 190;
                    break;
                }
                case 10: {
                    key = 76;
                    break;
                }
                case 11: {
                    key = 29;
                    break;
                }
                case 12: {
                    key = 62;
                    break;
                }
                case 13: {
                    key = 119;
                    break;
                }
                case 14: {
                    key = 28;
                    break;
                }
                case 15: {
                    key = 60;
                    break;
                }
                case 16: {
                    key = 162;
                    break;
                }
                case 17: {
                    key = 240;
                    break;
                }
                case 18: {
                    key = 199;
                    break;
                }
                case 19: {
                    key = 251;
                    break;
                }
                case 20: {
                    key = 153;
                    break;
                }
                case 21: {
                    key = 247;
                    break;
                }
                case 22: {
                    key = 208;
                    break;
                }
                case 23: {
                    key = 178;
                    break;
                }
                case 24: {
                    key = 156;
                    break;
                }
                case 25: {
                    key = 244;
                    break;
                }
                case 26: {
                    key = 129;
                    break;
                }
                case 27: {
                    key = 188;
                    break;
                }
                case 28: {
                    key = 108;
                    break;
                }
                case 29: {
                    key = 211;
                    break;
                }
                case 30: {
                    key = 73;
                    break;
                }
                case 31: {
                    key = 214;
                    break;
                }
                case 32: {
                    key = 205;
                    break;
                }
                case 33: {
                    key = 93;
                    break;
                }
                case 34: {
                    key = 123;
                    break;
                }
                case 35: {
                    key = 57;
                    break;
                }
                case 36: {
                    key = 103;
                    break;
                }
                case 37: {
                    key = 234;
                    break;
                }
                case 38: {
                    key = 63;
                    break;
                }
                case 39: {
                    key = 145;
                    break;
                }
                case 40: {
                    key = 51;
                    break;
                }
                case 41: {
                    key = 152;
                    break;
                }
                case 42: {
                    key = 59;
                    break;
                }
                case 43: {
                    key = 31;
                    break;
                }
                case 44: {
                    key = 109;
                    break;
                }
                case 45: {
                    key = 255;
                    break;
                }
                case 46: {
                    key = 38;
                    break;
                }
                case 47: {
                    key = 17;
                    break;
                }
                case 48: {
                    key = 92;
                    break;
                }
                case 49: {
                    key = 118;
                    break;
                }
                case 50: {
                    key = 176;
                    break;
                }
                case 51: {
                    key = 140;
                    break;
                }
                case 52: {
                    key = 42;
                    break;
                }
                case 53: {
                    key = 166;
                    break;
                }
                case 54: {
                    key = 113;
                    break;
                }
                case 55: {
                    key = 0;
                    break;
                }
                case 56: {
                    key = 99;
                    break;
                }
                case 57: {
                    key = 233;
                    break;
                }
                case 58: {
                    key = 134;
                    break;
                }
                case 59: {
                    key = 246;
                    break;
                }
                case 60: {
                    key = 170;
                    break;
                }
                case 61: {
                    key = 230;
                    break;
                }
                case 62: {
                    key = 148;
                    break;
                }
                case 63: {
                    key = 19;
                    break;
                }
                case 64: {
                    key = 180;
                    break;
                }
                case 65: {
                    key = 69;
                    break;
                }
                case 66: {
                    key = 34;
                    break;
                }
                case 67: {
                    key = 213;
                    break;
                }
                case 68: {
                    key = 117;
                    break;
                }
                case 69: {
                    key = 141;
                    break;
                }
                case 70: {
                    key = 4;
                    break;
                }
                case 71: {
                    key = 66;
                    break;
                }
                case 72: {
                    key = 13;
                    break;
                }
                case 73: {
                    key = 248;
                    break;
                }
                case 74: {
                    key = 198;
                    break;
                }
                case 75: {
                    key = 135;
                    break;
                }
                case 76: {
                    key = 53;
                    break;
                }
                case 77: {
                    key = 151;
                    break;
                }
                case 78: {
                    key = 169;
                    break;
                }
                case 79: {
                    key = 40;
                    break;
                }
                case 80: {
                    key = 97;
                    break;
                }
                case 81: {
                    key = 204;
                    break;
                }
                case 82: {
                    key = 155;
                    break;
                }
                case 83: {
                    key = 37;
                    break;
                }
                case 84: {
                    key = 100;
                    break;
                }
                case 85: {
                    key = 217;
                    break;
                }
                case 86: {
                    key = 216;
                    break;
                }
                case 87: {
                    key = 106;
                    break;
                }
                case 88: {
                    key = 3;
                    break;
                }
                case 89: {
                    key = 179;
                    break;
                }
                case 90: {
                    key = 74;
                    break;
                }
                case 91: {
                    key = 194;
                    break;
                }
                case 92: {
                    key = 137;
                    break;
                }
                case 93: {
                    key = 207;
                    break;
                }
                case 94: {
                    key = 159;
                    break;
                }
                case 95: {
                    key = 127;
                    break;
                }
                case 96: {
                    key = 87;
                    break;
                }
                case 97: {
                    key = 210;
                    break;
                }
                case 98: {
                    key = 175;
                    break;
                }
                case 99: {
                    key = 95;
                    break;
                }
                case 100: {
                    key = 195;
                    break;
                }
                case 101: {
                    key = 157;
                    break;
                }
                case 102: {
                    key = 150;
                    break;
                }
                case 103: {
                    key = 249;
                    break;
                }
                case 104: {
                    key = 224;
                    break;
                }
                case 105: {
                    key = 132;
                    break;
                }
                case 106: {
                    key = 54;
                    break;
                }
                case 107: {
                    key = 10;
                    break;
                }
                case 108: {
                    key = 203;
                    break;
                }
                case 109: {
                    key = 172;
                    break;
                }
                case 110: {
                    key = 186;
                    break;
                }
                case 111: {
                    key = 98;
                    break;
                }
                case 112: {
                    key = 202;
                    break;
                }
                case 113: {
                    key = 47;
                    break;
                }
                case 114: {
                    key = 183;
                    break;
                }
                case 115: {
                    key = 219;
                    break;
                }
                case 116: {
                    key = 236;
                    break;
                }
                case 117: {
                    key = 35;
                    break;
                }
                case 118: {
                    key = 45;
                    break;
                }
                case 119: {
                    key = 185;
                    break;
                }
                case 120: {
                    key = 86;
                    break;
                }
                case 121: {
                    key = 229;
                    break;
                }
                case 122: {
                    key = 12;
                    break;
                }
                case 123: {
                    key = 163;
                    break;
                }
                case 124: {
                    key = 102;
                    break;
                }
                case 125: {
                    key = 146;
                    break;
                }
                case 126: {
                    key = 237;
                    break;
                }
                case 127: {
                    key = 56;
                    break;
                }
                case 128: {
                    key = 254;
                    break;
                }
                case 129: {
                    key = 112;
                    break;
                }
                case 130: {
                    key = 46;
                    break;
                }
                case 131: {
                    key = 36;
                    break;
                }
                case 132: {
                    key = 72;
                    break;
                }
                case 133: {
                    key = 239;
                    break;
                }
                case 134: {
                    key = 154;
                    break;
                }
                case 135: {
                    key = 26;
                    break;
                }
                case 136: {
                    key = 133;
                    break;
                }
                case 137: {
                    key = 143;
                    break;
                }
                case 138: {
                    key = 83;
                    break;
                }
                case 139: {
                    key = 88;
                    break;
                }
                case 140: {
                    key = 105;
                    break;
                }
                case 141: {
                    key = 225;
                    break;
                }
                case 142: {
                    key = 80;
                    break;
                }
                case 143: {
                    key = 107;
                    break;
                }
                case 144: {
                    key = 94;
                    break;
                }
                case 145: {
                    key = 6;
                    break;
                }
                case 146: {
                    key = 250;
                    break;
                }
                case 147: {
                    key = 171;
                    break;
                }
                case 148: {
                    key = 115;
                    break;
                }
                case 149: {
                    key = 2;
                    break;
                }
                case 150: {
                    key = 215;
                    break;
                }
                case 151: {
                    key = 126;
                    break;
                }
                case 152: {
                    key = 11;
                    break;
                }
                case 153: {
                    key = 245;
                    break;
                }
                case 154: {
                    key = 124;
                    break;
                }
                case 155: {
                    key = 21;
                    break;
                }
                case 156: {
                    key = 252;
                    break;
                }
                case 157: {
                    key = 82;
                    break;
                }
                case 158: {
                    key = 243;
                    break;
                }
                case 159: {
                    key = 90;
                    break;
                }
                case 160: {
                    key = 174;
                    break;
                }
                case 161: {
                    key = 161;
                    break;
                }
                case 162: {
                    key = 96;
                    break;
                }
                case 163: {
                    key = 1;
                    break;
                }
                case 164: {
                    key = 43;
                    break;
                }
                case 165: {
                    key = 221;
                    break;
                }
                case 166: {
                    key = 253;
                    break;
                }
                case 167: {
                    key = 177;
                    break;
                }
                case 168: {
                    key = 218;
                    break;
                }
                case 169: {
                    key = 212;
                    break;
                }
                case 170: {
                    key = 89;
                    break;
                }
                case 171: {
                    key = 196;
                    break;
                }
                case 172: {
                    key = 184;
                    break;
                }
                case 173: {
                    key = 121;
                    break;
                }
                case 174: {
                    key = 20;
                    break;
                }
                case 175: {
                    key = 5;
                    break;
                }
                case 176: {
                    key = 75;
                    break;
                }
                case 177: {
                    key = 110;
                    break;
                }
                case 178: {
                    key = 85;
                    break;
                }
                case 179: {
                    key = 65;
                    break;
                }
                case 180: {
                    key = 18;
                    break;
                }
                case 181: {
                    key = 128;
                    break;
                }
                case 182: {
                    key = 79;
                    break;
                }
                case 183: {
                    key = 131;
                    break;
                }
                case 184: {
                    key = 14;
                    break;
                }
                case 185: {
                    key = 136;
                    break;
                }
                case 186: {
                    key = 242;
                    break;
                }
                case 187: {
                    key = 241;
                    break;
                }
                case 188: {
                    key = 227;
                    break;
                }
                case 189: {
                    key = 23;
                    break;
                }
                case 190: {
                    key = 70;
                    break;
                }
                case 191: {
                    key = 55;
                    break;
                }
                case 192: {
                    key = 101;
                    break;
                }
                case 193: {
                    key = 78;
                    break;
                }
                case 194: {
                    key = 8;
                    break;
                }
                case 195: {
                    key = 144;
                    break;
                }
                case 196: {
                    key = 48;
                    break;
                }
                case 197: {
                    key = 7;
                    break;
                }
                case 198: {
                    key = 33;
                    break;
                }
                case 199: {
                    key = 64;
                    break;
                }
                case 200: {
                    key = 220;
                    break;
                }
                case 201: {
                    key = 25;
                    break;
                }
                case 202: {
                    key = 130;
                    break;
                }
                case 203: {
                    key = 91;
                    break;
                }
                case 204: {
                    key = 9;
                    break;
                }
                case 205: {
                    key = 58;
                    break;
                }
                case 206: {
                    key = 165;
                    break;
                }
                case 207: {
                    key = 223;
                    break;
                }
                case 208: {
                    key = 160;
                    break;
                }
                case 209: {
                    key = 22;
                    break;
                }
                case 210: {
                    key = 104;
                    break;
                }
                case 211: {
                    key = 61;
                    break;
                }
                case 212: {
                    key = 158;
                    break;
                }
                case 213: {
                    key = 52;
                    break;
                }
                case 214: {
                    key = 200;
                    break;
                }
                case 215: {
                    key = 197;
                    break;
                }
                case 216: {
                    key = 181;
                    break;
                }
                case 217: {
                    key = 138;
                    break;
                }
                case 218: {
                    key = 192;
                    break;
                }
                case 219: {
                    key = 77;
                    break;
                }
                case 220: {
                    key = 15;
                    break;
                }
                case 221: {
                    key = 44;
                    break;
                }
                case 222: {
                    key = 111;
                    break;
                }
                case 223: {
                    key = 114;
                    break;
                }
                case 224: {
                    key = 201;
                    break;
                }
                case 225: {
                    key = 235;
                    break;
                }
                case 226: {
                    key = 139;
                    break;
                }
                case 227: {
                    key = 191;
                    break;
                }
                case 228: {
                    key = 122;
                    break;
                }
                case 229: {
                    key = 16;
                    break;
                }
                case 230: {
                    key = 238;
                    break;
                }
                case 231: {
                    key = 27;
                    break;
                }
                case 232: {
                    key = 164;
                    break;
                }
                case 233: {
                    key = 24;
                    break;
                }
                case 234: {
                    key = 226;
                    break;
                }
                case 235: {
                    key = 49;
                    break;
                }
                case 236: {
                    key = 67;
                    break;
                }
                case 237: {
                    key = 41;
                    break;
                }
                case 238: {
                    key = 182;
                    break;
                }
                case 239: {
                    key = 50;
                    break;
                }
                case 240: {
                    key = 173;
                    break;
                }
                case 241: {
                    key = 231;
                    break;
                }
                case 242: {
                    key = 232;
                    break;
                }
                case 243: {
                    key = 206;
                    break;
                }
                case 244: {
                    key = 209;
                    break;
                }
                case 245: {
                    key = 30;
                    break;
                }
                case 246: {
                    key = 32;
                    break;
                }
                case 247: {
                    key = 228;
                    break;
                }
                case 248: {
                    key = 147;
                    break;
                }
                case 249: {
                    key = 193;
                    break;
                }
                case 250: {
                    key = 81;
                    break;
                }
                case 251: {
                    key = 187;
                    break;
                }
                case 252: {
                    key = 142;
                    break;
                }
                case 253: {
                    key = 68;
                    break;
                }
                case 254: {
                    key = 168;
                    break;
                }
                default: {
                    key = 84;
                    break;
                }
            }
            // Starting key for even positions: the low byte of k minus the base key, wrapped into
            // 0..255. For example, a low byte of 16 with a base key of 39 gives -23, which becomes
            // 233.
            int evenKey = (k & 0xFF) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Starting key for odd positions, taken from the high byte of k. Here the subtraction
            // happens before the & 0xFF mask, so the value already lies in 0..255 before the
            // following test.
            int oddKey = (((k & 0xFFFF) >>> 8) - key & 0xFF);
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate rolling keys. After each char is XORed, its key
            // is rotated right by 3 within a byte and mixed with the just-decoded char. Each key
            // therefore depends on the decoded chars before it at the same parity, which is why
            // the chars must be processed in order from index 0.
            for (int i = 0; i < charArray.length; ++i) {
                if (i % 2 == 0) {
                    charArray[i] = (char)((char)charArray[i] ^ evenKey);
                    evenKey = (int)(((evenKey >>> 3 | evenKey << 5) ^ (char)charArray[i]) & 0xFF);
                }
                else {
                    charArray[i] = (char)((char)charArray[i] ^ oddKey);
                    oddKey = (int)(((oddKey >>> 3 | oddKey << 5) ^ (char)charArray[i]) & 0xFF);
                }
            }
            InventoryClickDelayCheck.decodedStrings[index] = new String(charArray).intern();
        }
        return InventoryClickDelayCheck.decodedStrings[index];
    }
    
    static {
        // Builds the eleven packed entries that decode works from. Each packed string is a run of
        // chunks, and each chunk becomes one entry.
        final String[] strings = new String[11];
        int count = 0;
        String data = "";
        int length = "".length();
        // Length of the first chunk of the first packed string. Each later chunk length is read
        // from the char that follows the previous chunk.
        char chunkLength = '>';
        int pos = -1;
        // Per-string seed. Each char is XORed with seed ^ mask, where mask cycles through seven
        // values by position in the chunk. For example, seed 96 with the first mask, 117, gives an
        // XOR of 21.
        int seed = 96;
        boolean secondPart = false;
        while (true) {
            // pos starts at -1, so the first increment lands on the first chunk. After a chunk,
            // pos is advanced onto the length char, and this increment steps past it. With a chunk
            // length of 62, chars 0..61 form the entry, char 62 gives the next length, and the
            // next chunk begins at 63.
            ++pos;
            final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0: {
                        mask = 117;
                        break;
                    }
                    case 1: {
                        mask = 88;
                        break;
                    }
                    case 2: {
                        mask = 125;
                        break;
                    }
                    case 3: {
                        mask = 55;
                        break;
                    }
                    case 4: {
                        mask = 113;
                        break;
                    }
                    case 5: {
                        mask = 17;
                        break;
                    }
                    default: {
                        mask = 70;
                        break;
                    }
                }
                chars[i] = (char)(chars[i] ^ (seed ^ mask));
                ++i;
            } while (i < chars.length);
            // count must not exceed 11, the size of strings, across both packed strings together.
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            // More data remains, so the char at pos becomes the next chunk's length.
            if (pos < length) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // The second time the data runs out, the loop ends. The first time, it switches to the
            // second packed string with its own first length and seed.
            if (secondPart) {
                break;
            }
            // switch to the second packed string
            data = "";
            length = "".length();
            chunkLength = '\r';
            pos = -1;
            seed = 68;
            secondPart = true;
        }
        // decodedStrings is sized to match, and its slots start null so that decode fills each one
        // on demand.
        encryptedStrings = strings;
        decodedStrings = new String[11];
        // Gives violationLevel a defined value of 0 before loadConfig replaces it.
        InventoryClickDelayCheck.violationLevel = 0;
    }
}
