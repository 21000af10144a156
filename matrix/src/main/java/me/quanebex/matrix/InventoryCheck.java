/*
 * Flags a player whose inventory input arrives faster than normal play allows, using two paths
 * that share per-player state. onPacketReceiving looks at held-slot, close-window and window-click
 * packets, and at packets accepted by PacketSender. It flags a window click on a slot other than
 * 13 that closely follows a tracked packet, and a held-slot change that comes right after both the
 * previous held-slot change and an action packet. Then it records the timestamps those tests read.
 * onInventoryClick times armor shift-clicks in the player's own inventory and uses the
 * shiftPending flag set by the packet path to cancel the next click and close the inventory.
 * Config keys and flag texts come from decodeString, which reads the table built by the static
 * initializer.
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
 * Timestamps and shiftPending belong to each instance, so each PlayerData has its own timing
 * state. cancelEnabled and violationLimit are static, so whichever instance ran loadConfig last
 * sets them for every player.
 */
public class InventoryCheck extends AbstractCheck {

    /**
     * When false, onInventoryClick still clears a pending packet flag but neither cancels the
     * click nor closes the inventory.
     */
    private static boolean cancelEnabled;
    /**
     * Passed as the third argument of flag by the slot check and the shift-click check; the
     * held-slot check passes 0 instead. It is 0 from class loading until loadConfig reads the
     * configured value, which defaults to 1.
     */
    private static int violationLimit;

    // Last time a packet accepted by PacketSender.isActionPacket was received
    private long lastWindowClickTime;
    // Last time a HELD_ITEM_SLOT packet was received
    private long lastHeldSlotTime;
    // Last time a packet accepted by PacketSender.isTrackedPacket was received (used by the slot 13 check)
    private long lastClickTime;
    // Set when a window click on a slot other than 13 was flagged; consumed by the next inventory click
    private boolean shiftPending = false;
    /**
     * Starts at 0, so the first armor shift-click is compared against 0 and the difference is the
     * full value returned by TimeUtil.now().
     */
    private long lastShiftClickTime;

    /**
     * Filled by the static initializer in chunk order; decodeString reaches an entry through its
     * key, and a null entry makes it return a placeholder instead of text.
     */
    private static final String[] stringTable2;
    /**
     * Same 11 indices as stringTable2; each slot holds the finished string once decodeString has
     * produced it, so each entry is worked out at most once.
     */
    private static final String[] stringCache;

    static {
        // The initializer reads up to two encoded blocks. Each chunk is XORed in place and stored
        // in the next free slot, and the length of each following chunk comes from the character
        // just after the previous one.
        String[] decoded = new String[11];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = ':';
        // Starting at -1 makes the increment at the top of the loop land on 0 for the first chunk.
        // On later passes the same increment steps over the length character.
        int position = -1;
        int key = 86;
        boolean secondPart = false;
        while (true) {
            position++;
            // If the current block is empty, the loop stops before reading any chunk and every
            // slot not yet filled stays null.
            if (encoded.isEmpty()) break;
            // Copies chunkLength characters starting at position. A length character that points
            // past the end of the block would throw StringIndexOutOfBoundsException during class
            // loading.
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven fixed values by the character's position inside
                // the chunk. For example, the chunk's eighth character (index 7) uses the same
                // mask as its first.
                switch (index % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 127;
                        break;
                    default:
                        mask = 117;
                        break;
                }
                // Each character is XORed with the block key combined with the position mask.
                // Because XOR undoes itself, the same step both encodes and decodes.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // count rises by one per chunk, so the two blocks together may hold at most 11 chunks.
            // A twelfth chunk would overflow the array during class loading.
            decoded[count++] = new String(chars).intern();
            // After a chunk, position points at the character that holds the next chunk's length.
            // The next loop pass then moves one past it with position++.
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // The flag is set only when switching to the second block, so reaching the end of that
            // block ends the loop.
            if (secondPart) {
                break;
            }
            // The second encoded block uses its own key
            encoded = "";
            encodedLength = "".length();
            // The first chunk of the second block has its length given here, nine characters.
            // Later chunks read their length from the block, as in the first.
            chunkLength = '\t';
            position = -1;
            key = 113;
            secondPart = true;
        }
        stringTable2 = decoded;
        stringCache = new String[11];
        // Holds 0 until loadConfig runs, so flags raised before then pass 0 as the limit.
        violationLimit = 0;
    }

    /**
     * Marks the check as a DELAY type through the base class; no timing state is set, so every
     * timestamp starts at 0.
     */
    public InventoryCheck(final PlayerData data) {
        super(data);
        this.setCheckType(CheckType.DELAY);
    }

    @Override
    public void loadConfig() {
        // A missing key keeps cancelling enabled, since the default is true.
        cancelEnabled = this.getConfig().getBoolean(decodeString(16262, -30105), true);
        // A missing key gives a limit of 1.
        violationLimit = this.getConfig().getInt(decodeString(16257, 646), 1);
    }

    @Override
    public boolean onPacketReceiving(final PacketType packetType, final PacketContainer packetContainer) {
        CheckUtil.isEnabled();
        boolean result = false;

        // Only the packets relevant to this check are inspected
        if (packetType == PacketType.Play.Client.HELD_ITEM_SLOT
                || packetType == PacketType.Play.Client.CLOSE_WINDOW
                || packetType == PacketType.Play.Client.WINDOW_CLICK
                || PacketSender.isActionPacket(packetType)
                || PacketSender.isTrackedPacket(packetType, packetContainer)) {

            // Captured once, and this value is what step 3 stores. The slot test below takes a
            // second reading of its own.
            final long now = TimeUtil.now();

            // 1. On version 8, a WINDOW_CLICK within 50 of the last matching packet must target slot 13
            if (ServerVersion.getMinorVersion() == 8 && packetType == PacketType.Play.Client.WINDOW_CLICK) {
                final long delta = TimeUtil.now() - this.lastClickTime;
                // Example: a tracked packet at 1000 and this click at 1040 gives a delta of 40,
                // which is within 50, so the slot is checked; a click at 1051 is not checked.
                if (delta <= 50L) {
                    // Reads the second integer field of the window-click packet, which this check
                    // treats as the clicked slot.
                    final int slot = (int) packetContainer.getIntegers().readSafely(1);
                    if (slot != 13) {
                        // The message suffix is the slot number, so a click on slot 5 adds 5 to
                        // the text.
                        this.flag(decodeString(16259, -22515), decodeString(16258, -7407) + slot, violationLimit);

                        // Left set for onInventoryClick to consume. It is set even when
                        // cancelEnabled is false and does not change this method's return value.
                        shiftPending = true;
                    }
                }
            }

            // 2. HELD_ITEM_SLOT right after both the previous slot change and a matching packet, at low ping
            if (packetType == PacketType.Play.Client.HELD_ITEM_SLOT) {
                // Both gaps use timestamps from earlier packets, because step 3 runs afterwards.
                // Example: a held-slot change at 100, an action packet at 102 and this held-slot
                // change at 104 give gaps of 4 and 2, both within 5.
                final boolean tooFastAfterHeld    = (now - this.lastHeldSlotTime)    <= 5L;
                final boolean tooFastAfterWindow  = (now - this.lastWindowClickTime) <= 5L;

                // Players above 23 lag points are exempt from this test only. The held-slot gap
                // and the action-packet gap must both be within 5.
                if (tooFastAfterHeld && tooFastAfterWindow && this.getLagPoints() <= 23) {
                    this.flag(decodeString(16259, -22515), decodeString(16271, -24212), 0);
                    // This is the only path that returns true; the slot test flags without
                    // changing the result.
                    result = true;
                }
            }

            // 3. Update the timestamps used above
            if (PacketSender.isTrackedPacket(packetType, packetContainer)) {
                this.lastClickTime = now;
            }
            if (PacketSender.isActionPacket(packetType)) {
                this.lastWindowClickTime = now;
            }
            // Updated on every held-slot packet, flagged or not, so a burst of fast changes
            // compares each one with the one just before it.
            if (packetType == PacketType.Play.Client.HELD_ITEM_SLOT) {
                this.lastHeldSlotTime = now;
            }
        }

        // false unless the held-slot test flagged this packet.
        return result;
    }

    @Override
    public void onInventoryClick(InventoryClickEvent event) {
        CheckUtil.isEnabled();

        // An event that is already cancelled skips both checks and leaves shiftPending set until a
        // click that is not cancelled arrives.
        if (event.isCancelled()) return;

        // Detect a shift-click that moves an item out of a container slot
        if (event.getClick() == ClickType.SHIFT_LEFT
                && event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
                && event.getSlotType() == InventoryType.SlotType.CONTAINER) {

            // Only the player's own inventory view
            final InventoryView view = event.getView();

            final ItemStack clicked = event.getCurrentItem();
            // A CRAFTING top inventory over a PLAYER bottom inventory is the player's own
            // inventory screen, so shift-clicks in chests and other containers are not timed. The
            // null test comes before getType so an empty slot cannot reach isArmorMaterial.
            if (view.getTopInventory().getType() == InventoryType.CRAFTING
                    && view.getBottomInventory().getType() == InventoryType.PLAYER
                    && clicked != null
                    && isArmorMaterial(clicked.getType())) {
                final long click = TimeUtil.now();
                // Example: a previous armor shift-click at 1000 and this one at 1100 give 100,
                // below 145, so the click is flagged and denied; at 1150 the difference is 150 and
                // it passes.
                final long set = click - this.lastShiftClickTime;

                // Shift-clicks closer than 145 apart are flagged
                this.lastShiftClickTime = TimeUtil.now();
                if (set < 145L) {
                    this.flag(decodeString(16268, 27593), decodeString(16261, -6506), violationLimit);
                    // Denies this click whatever cancelEnabled says; cancelEnabled governs only
                    // the pending-flag handling below.
                    event.setResult(Event.Result.DENY);
                }
            }
        }

        // A pending flag from the packet check cancels this click and closes the inventory
        if (!shiftPending) return;
        // Cleared before cancelEnabled is checked, so one pending flag affects at most one click
        // even when cancelling is turned off.
        shiftPending = false;
        if (!cancelEnabled) return;
        event.setCancelled(true);

        // Closing the view ends the inventory session that followed the flagged packet, on top of
        // cancelling the click.
        event.getWhoClicked().closeInventory();
    }

     /**
      * Matches by the end of the material's enum name against four decoded suffixes, so any
      * material whose name ends in one of them counts.
      */
     private static boolean isArmorMaterial(Material mat) {
         CheckUtil.isDisabled();
         final String name = mat.name();
         return name.endsWith(decodeString(16256, -7280))
                 || name.endsWith(decodeString(16260, -26865))
                 || name.endsWith(decodeString(16269, 2141))
                 || name.endsWith(decodeString(16263, 10512));
     }

     private static RuntimeException rethrow2(RuntimeException re) { return re; }

    /**
     * Index example: key 16262 is 0x3F86, and XOR with 0x3F85 gives 3. The keys used here, 16256
     * to 16271, map to indices 0 through 10, matching the 11 table slots; other keys can land
     * outside the table.
     */
    private static String decodeString(int key, int seed) {
        int index = (key ^ 0x3f85) & 0xffff;
        // A slot left empty by the initializer yields "$" followed by the key instead of text, and
        // nothing is cached for it.
        if (stringTable2[index] == null) return "$" + key;
        // Only the first call for an index decodes. Later calls return the cached string even if
        // they pass a different seed, so each index must always be used with the same seed.
        if (stringCache[index] == null) {
            char[] buffer = stringTable2[index].toCharArray();
            final int k0;
            // The low byte of the first stored character picks a starting byte k0 from a fixed
            // 256-entry substitution table.
            switch (buffer[0] & '\u00ff') {
                case 0:
                    k0 = 216;
                    break;
                case 1:
                    k0 = 200;
                    break;
                case 2:
                    k0 = 90;
                    break;
                case 3:
                    k0 = 241;
                    break;
                case 4:
                    k0 = 234;
                    break;
                case 5:
                    k0 = 188;
                    break;
                case 6:
                    k0 = 222;
                    break;
                case 7:
                    k0 = 143;
                    break;
                case 8:
                    k0 = 233;
                    break;
                case 9:
                    k0 = 83;
                    break;
                case 10:
                    k0 = 248;
                    break;
                case 11:
                    k0 = 120;
                    break;
                case 12:
                    k0 = 167;
                    break;
                case 13:
                    k0 = 206;
                    break;
                case 14:
                    k0 = 136;
                    break;
                case 15:
                    k0 = 52;
                    break;
                case 16:
                    k0 = 65;
                    break;
                case 17:
                    k0 = 194;
                    break;
                case 18:
                    k0 = 245;
                    break;
                case 19:
                    k0 = 205;
                    break;
                case 20:
                    k0 = 14;
                    break;
                case 21:
                    k0 = 204;
                    break;
                case 22:
                    k0 = 217;
                    break;
                case 23:
                    k0 = 207;
                    break;
                case 24:
                    k0 = 218;
                    break;
                case 25:
                    k0 = 19;
                    break;
                case 26:
                    k0 = 185;
                    break;
                case 27:
                    k0 = 75;
                    break;
                case 28:
                    k0 = 80;
                    break;
                case 29:
                    k0 = 82;
                    break;
                case 30:
                    k0 = 201;
                    break;
                case 31:
                    k0 = 29;
                    break;
                case 32:
                    k0 = 24;
                    break;
                case 33:
                    k0 = 140;
                    break;
                case 34:
                    k0 = 165;
                    break;
                case 35:
                    k0 = 13;
                    break;
                case 36:
                    k0 = 228;
                    break;
                case 37:
                    k0 = 145;
                    break;
                case 38:
                    k0 = 150;
                    break;
                case 39:
                    k0 = 110;
                    break;
                case 40:
                    k0 = 255;
                    break;
                case 41:
                    k0 = 45;
                    break;
                case 42:
                    k0 = 212;
                    break;
                case 43:
                    k0 = 137;
                    break;
                case 44:
                    k0 = 125;
                    break;
                case 45:
                    k0 = 30;
                    break;
                case 46:
                    k0 = 152;
                    break;
                case 47:
                    k0 = 192;
                    break;
                case 48:
                    k0 = 231;
                    break;
                case 49:
                    k0 = 146;
                    break;
                case 50:
                    k0 = 203;
                    break;
                case 51:
                    k0 = 22;
                    break;
                case 52:
                    k0 = 32;
                    break;
                case 53:
                    k0 = 68;
                    break;
                case 54:
                    k0 = 142;
                    break;
                case 55:
                    k0 = 171;
                    break;
                case 56:
                    k0 = 148;
                    break;
                case 57:
                    k0 = 208;
                    break;
                case 58:
                    k0 = 58;
                    break;
                case 59:
                    k0 = 104;
                    break;
                case 60:
                    k0 = 1;
                    break;
                case 61:
                    k0 = 20;
                    break;
                case 62:
                    k0 = 87;
                    break;
                case 63:
                    k0 = 139;
                    break;
                case 64:
                    k0 = 54;
                    break;
                case 65:
                    k0 = 111;
                    break;
                case 66:
                    k0 = 69;
                    break;
                case 67:
                    k0 = 219;
                    break;
                case 68:
                    k0 = 56;
                    break;
                case 69:
                    k0 = 105;
                    break;
                case 70:
                    k0 = 88;
                    break;
                case 71:
                    k0 = 43;
                    break;
                case 72:
                    k0 = 60;
                    break;
                case 73:
                    k0 = 3;
                    break;
                case 74:
                    k0 = 182;
                    break;
                case 75:
                    k0 = 172;
                    break;
                case 76:
                    k0 = 11;
                    break;
                case 77:
                    k0 = 195;
                    break;
                case 78:
                    k0 = 5;
                    break;
                case 79:
                    k0 = 33;
                    break;
                case 80:
                    k0 = 246;
                    break;
                case 81:
                    k0 = 21;
                    break;
                case 82:
                    k0 = 64;
                    break;
                case 83:
                    k0 = 92;
                    break;
                case 84:
                    k0 = 67;
                    break;
                case 85:
                    k0 = 210;
                    break;
                case 86:
                    k0 = 239;
                    break;
                case 87:
                    k0 = 7;
                    break;
                case 88:
                    k0 = 49;
                    break;
                case 89:
                    k0 = 164;
                    break;
                case 90:
                    k0 = 81;
                    break;
                case 91:
                    k0 = 179;
                    break;
                case 92:
                    k0 = 115;
                    break;
                case 93:
                    k0 = 191;
                    break;
                case 94:
                    k0 = 91;
                    break;
                case 95:
                    k0 = 61;
                    break;
                case 96:
                    k0 = 9;
                    break;
                case 97:
                    k0 = 26;
                    break;
                case 98:
                    k0 = 112;
                    break;
                case 99:
                    k0 = 96;
                    break;
                case 100:
                    k0 = 193;
                    break;
                case 101:
                    k0 = 249;
                    break;
                case 102:
                    k0 = 114;
                    break;
                case 103:
                    k0 = 238;
                    break;
                case 104:
                    k0 = 15;
                    break;
                case 105:
                    k0 = 42;
                    break;
                case 106:
                    k0 = 147;
                    break;
                case 107:
                    k0 = 178;
                    break;
                case 108:
                    k0 = 209;
                    break;
                case 109:
                    k0 = 99;
                    break;
                case 110:
                    k0 = 51;
                    break;
                case 111:
                    k0 = 39;
                    break;
                case 112:
                    k0 = 50;
                    break;
                case 113:
                    k0 = 123;
                    break;
                case 114:
                    k0 = 151;
                    break;
                case 115:
                    k0 = 197;
                    break;
                case 116:
                    k0 = 128;
                    break;
                case 117:
                    k0 = 177;
                    break;
                case 118:
                    k0 = 180;
                    break;
                case 119:
                    k0 = 40;
                    break;
                case 120:
                    k0 = 25;
                    break;
                case 121:
                    k0 = 85;
                    break;
                case 122:
                    k0 = 166;
                    break;
                case 123:
                    k0 = 119;
                    break;
                case 124:
                    k0 = 12;
                    break;
                case 125:
                    k0 = 129;
                    break;
                case 126:
                    k0 = 37;
                    break;
                case 127:
                    k0 = 101;
                    break;
                case 128:
                    k0 = 23;
                    break;
                case 129:
                    k0 = 109;
                    break;
                case 130:
                    k0 = 76;
                    break;
                case 131:
                    k0 = 170;
                    break;
                case 132:
                    k0 = 189;
                    break;
                case 133:
                    k0 = 38;
                    break;
                case 134:
                    k0 = 168;
                    break;
                case 135:
                    k0 = 71;
                    break;
                case 136:
                    k0 = 55;
                    break;
                case 137:
                    k0 = 247;
                    break;
                case 138:
                    k0 = 59;
                    break;
                case 139:
                    k0 = 250;
                    break;
                case 140:
                    k0 = 229;
                    break;
                case 141:
                    k0 = 2;
                    break;
                case 142:
                    k0 = 176;
                    break;
                case 143:
                    k0 = 95;
                    break;
                case 144:
                    k0 = 158;
                    break;
                case 145:
                    k0 = 130;
                    break;
                case 146:
                    k0 = 251;
                    break;
                case 147:
                    k0 = 44;
                    break;
                case 148:
                    k0 = 124;
                    break;
                case 149:
                    k0 = 131;
                    break;
                case 150:
                    k0 = 108;
                    break;
                case 151:
                    k0 = 198;
                    break;
                case 152:
                    k0 = 47;
                    break;
                case 153:
                    k0 = 173;
                    break;
                case 154:
                    k0 = 138;
                    break;
                case 155:
                    k0 = 41;
                    break;
                case 156:
                    k0 = 174;
                    break;
                case 157:
                    k0 = 184;
                    break;
                case 158:
                    k0 = 35;
                    break;
                case 159:
                    k0 = 224;
                    break;
                case 160:
                    k0 = 94;
                    break;
                case 161:
                    k0 = 46;
                    break;
                case 162:
                    k0 = 226;
                    break;
                case 163:
                    k0 = 16;
                    break;
                case 164:
                    k0 = 132;
                    break;
                case 165:
                    k0 = 169;
                    break;
                case 166:
                    k0 = 66;
                    break;
                case 167:
                    k0 = 190;
                    break;
                case 168:
                    k0 = 199;
                    break;
                case 169:
                    k0 = 254;
                    break;
                case 170:
                    k0 = 149;
                    break;
                case 171:
                    k0 = 186;
                    break;
                case 172:
                    k0 = 223;
                    break;
                case 173:
                    k0 = 57;
                    break;
                case 174:
                    k0 = 89;
                    break;
                case 175:
                    k0 = 84;
                    break;
                case 176:
                    k0 = 221;
                    break;
                case 177:
                    k0 = 79;
                    break;
                case 178:
                    k0 = 141;
                    break;
                case 179:
                    k0 = 242;
                    break;
                case 180:
                    k0 = 4;
                    break;
                case 181:
                    k0 = 240;
                    break;
                case 182:
                    k0 = 116;
                    break;
                case 183:
                    k0 = 160;
                    break;
                case 184:
                    k0 = 63;
                    break;
                case 185:
                    k0 = 34;
                    break;
                case 186:
                    k0 = 162;
                    break;
                case 187:
                    k0 = 77;
                    break;
                case 188:
                    k0 = 135;
                    break;
                case 189:
                    k0 = 31;
                    break;
                case 190:
                    k0 = 73;
                    break;
                case 191:
                    k0 = 253;
                    break;
                case 192:
                    k0 = 181;
                    break;
                case 193:
                    k0 = 97;
                    break;
                case 194:
                    k0 = 236;
                    break;
                case 195:
                    k0 = 8;
                    break;
                case 196:
                    k0 = 93;
                    break;
                case 197:
                    k0 = 213;
                    break;
                case 198:
                    k0 = 225;
                    break;
                case 199:
                    k0 = 98;
                    break;
                case 200:
                    k0 = 10;
                    break;
                case 201:
                    k0 = 113;
                    break;
                case 202:
                    k0 = 48;
                    break;
                case 203:
                    k0 = 230;
                    break;
                case 204:
                    k0 = 155;
                    break;
                case 205:
                    k0 = 196;
                    break;
                case 206:
                    k0 = 215;
                    break;
                case 207:
                    k0 = 62;
                    break;
                case 208:
                    k0 = 157;
                    break;
                case 209:
                    k0 = 187;
                    break;
                case 210:
                    k0 = 18;
                    break;
                case 211:
                    k0 = 237;
                    break;
                case 212:
                    k0 = 72;
                    break;
                case 213:
                    k0 = 153;
                    break;
                case 214:
                    k0 = 202;
                    break;
                case 215:
                    k0 = 161;
                    break;
                case 216:
                    k0 = 106;
                    break;
                case 217:
                    k0 = 122;
                    break;
                case 218:
                    k0 = 244;
                    break;
                case 219:
                    k0 = 126;
                    break;
                case 220:
                    k0 = 235;
                    break;
                case 221:
                    k0 = 74;
                    break;
                case 222:
                    k0 = 102;
                    break;
                case 223:
                    k0 = 133;
                    break;
                case 224:
                    k0 = 220;
                    break;
                case 225:
                    k0 = 27;
                    break;
                case 226:
                    k0 = 6;
                    break;
                case 227:
                    k0 = 154;
                    break;
                case 228:
                    k0 = 252;
                    break;
                case 229:
                    k0 = 183;
                    break;
                case 230:
                    k0 = 243;
                    break;
                case 231:
                    k0 = 28;
                    break;
                case 232:
                    k0 = 118;
                    break;
                case 233:
                    k0 = 0;
                    break;
                case 234:
                    k0 = 214;
                    break;
                case 235:
                    k0 = 121;
                    break;
                case 236:
                    k0 = 70;
                    break;
                case 237:
                    k0 = 103;
                    break;
                case 238:
                    k0 = 175;
                    break;
                case 239:
                    k0 = 107;
                    break;
                case 240:
                    k0 = 144;
                    break;
                case 241:
                    k0 = 159;
                    break;
                case 242:
                    k0 = 86;
                    break;
                case 243:
                    k0 = 100;
                    break;
                case 244:
                    k0 = 134;
                    break;
                case 245:
                    k0 = 232;
                    break;
                case 246:
                    k0 = 117;
                    break;
                case 247:
                    k0 = 36;
                    break;
                case 248:
                    k0 = 127;
                    break;
                case 249:
                    k0 = 156;
                    break;
                case 250:
                    k0 = 78;
                    break;
                case 251:
                    k0 = 17;
                    break;
                case 252:
                    k0 = 211;
                    break;
                case 253:
                    k0 = 163;
                    break;
                case 254:
                    k0 = 53;
                    break;
                case 255:
                default:
                    k0 = 227;
                    break;
            }
            int k1 = k0;
            // k3 is the seed's low byte minus k0, wrapped into 0 to 255. For seed -30105 the low
            // 16 bits are 0x8A67, so the low byte is 103; if k0 were 200, k3 would be 103 - 200 +
            // 256 = 159.
            final int k2 = (seed & 0xff) - k1;
            int k3 = k2 < 0 ? k2 + 256 : k2;
            // Takes the seed's second byte. For seed -30105 that is 0x8A, 138, which k5 then
            // reduces by k0 with the same wrap into 0 to 255.
            k1 = (seed & 0xffff) >>> 8;
            final int k4 = k1 - k0;
            int k5 = k4 < 0 ? k4 + 256 : k4;
            // Characters at even and odd positions use separate keys. After each use the key is
            // rotated right by 3 within 8 bits and XORed with the character just produced, so each
            // character depends on all earlier characters of the same parity.
            for (int i = 0; i < buffer.length; i++) {
                if (i % 2 == 0) {
                    buffer[i] ^= k3;
                    k3 = (((k3 >>> 3) | (k3 << 5)) ^ buffer[i]) & 0xFF;
                } else {
                    buffer[i] ^= k5;
                    k5 = (((k5 >>> 3) | (k5 << 5)) ^ buffer[i]) & 0xFF;
                }
            }
            // Interned and cached under the same index, so later calls with this key return the
            // same String instance.
            stringCache[index] = (new String(buffer)).intern();
        }
        // Returns the cached value filled on this call or an earlier one.
        return stringCache[index];
    }
}
