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

public class ClickDelayCheck extends AbstractCheck {
    private static boolean cancelEnabled;
    private static int threshold;

    private long lastActionTime;
    private long lastHeldSlotTime;
    private long lastPacketTime;
    private boolean pendingCancel = false;
    private long lastClickTime;

    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    // Per-string key offsets, indexed by the first character of the encrypted string
    private static final int[] KEY_TABLE = {
            198, 224, 56, 180, 151, 12, 115, 112, 175, 34,
            120, 174, 168, 16, 152, 173, 200, 20, 251, 166,
            77, 137, 102, 111, 101, 234, 142, 135, 11, 125,
            79, 158, 18, 133, 213, 39, 207, 41, 245, 247,
            227, 108, 232, 76, 99, 196, 33, 27, 244, 67,
            178, 49, 83, 145, 15, 211, 246, 209, 253, 154,
            90, 70, 124, 91, 252, 221, 167, 185, 119, 214,
            32, 219, 23, 202, 17, 220, 36, 58, 47, 131,
            242, 156, 61, 123, 94, 35, 10, 236, 228, 190,
            226, 203, 193, 171, 254, 176, 238, 127, 26, 3,
            5, 44, 63, 132, 184, 1, 75, 136, 30, 199,
            85, 116, 206, 80, 2, 54, 60, 143, 188, 130,
            114, 21, 149, 86, 103, 197, 62, 6, 239, 14,
            40, 205, 208, 93, 98, 88, 19, 249, 51, 28,
            150, 100, 29, 57, 153, 97, 64, 4, 241, 65,
            25, 45, 72, 183, 22, 233, 46, 140, 59, 89,
            129, 52, 165, 141, 218, 121, 31, 122, 81, 163,
            146, 84, 194, 92, 13, 248, 160, 230, 118, 68,
            107, 157, 162, 78, 147, 117, 240, 231, 82, 104,
            237, 170, 215, 126, 73, 235, 55, 71, 243, 144,
            222, 161, 223, 24, 225, 181, 69, 191, 164, 134,
            95, 9, 192, 210, 204, 96, 148, 109, 138, 0,
            8, 66, 155, 50, 53, 159, 43, 37, 216, 87,
            128, 139, 169, 229, 182, 195, 74, 250, 113, 42,
            172, 212, 106, 187, 105, 189, 179, 48, 186, 7,
            38, 255, 201, 177, 217, 110
    };

    // Splits the packed data into length-prefixed parts and unmasks each part
    static {
        String[] strings = new String[11];
        int count = 0;
        String data = "";
        int length = data.length();
        char partLength = '\u0007';
        int index = -1;
        int key = 23;
        boolean secondPart = false;
        while (true) {
            index++;
            if (data.isEmpty()) break;
            String part = data.substring(index, index + partLength);
            char[] chars = part.toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 57;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 32;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 77;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            strings[count++] = new String(chars).intern();
            index += partLength;
            if (index < length) {
                partLength = data.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            length = data.length();
            partLength = '\r';
            index = -1;
            key = 55;
            secondPart = true;
        }
        encryptedStrings = strings;
        decryptedStrings = new String[11];
        threshold = 0;
    }

    public ClickDelayCheck(PlayerData playerData) {
        super(playerData);
        this.setCheckType(CheckType.DELAY);
    }

    @Override
    public void loadConfig() {
        cancelEnabled = this.getConfig().getBoolean(decrypt(-23430, 1926), true);
        threshold = this.getConfig().getInt(decrypt(-23431, 31953), 1);
    }

    @Override
    public boolean onPacketReceiving(PacketType packetType, PacketContainer packetContainer) {
        boolean cancelPackets = false;
        if (packetType == PacketType.Play.Client.HELD_ITEM_SLOT
                || packetType == PacketType.Play.Client.CLOSE_WINDOW
                || packetType == PacketType.Play.Client.WINDOW_CLICK
                || PacketSender.isActionPacket(packetType)
                || PacketSender.isTrackedPacket(packetType, packetContainer)) {
            final long now = TimeUtil.now();

            if (ServerVersion.getMinorVersion() == 8 && packetType == PacketType.Play.Client.WINDOW_CLICK) {
                if (TimeUtil.now() - lastPacketTime <= 50) {
                    final int slot = packetContainer.getIntegers().readSafely(1);

                    if (slot != 13) {
                        this.flag(decrypt(-23434, 30787), decrypt(-23440, 1253) + slot + "", threshold);
                        pendingCancel = true;
                    }
                }
            }
            if (packetType == PacketType.Play.Client.HELD_ITEM_SLOT) {
                if (now - lastHeldSlotTime <= 5) {
                    if (now - lastActionTime <= 5) {
                        if (getLagPoints() <= 23) {
                            this.flag(decrypt(-23434, 30787), decrypt(-23438, -30891), 0);
                            cancelPackets = true;
                        }
                    }
                }
            }

            if (PacketSender.isTrackedPacket(packetType, packetContainer)) {
                this.lastPacketTime = now;
            }

            if (PacketSender.isActionPacket(packetType)) {
                this.lastActionTime = now;
            }

            if (packetType == PacketType.Play.Client.HELD_ITEM_SLOT) {
                this.lastHeldSlotTime = now;
            }
        }
        return cancelPackets;
    }

    @Override
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.isCancelled()) {
            return;
        }
        if (event.getClick() == ClickType.SHIFT_LEFT
                && event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
                && event.getSlotType() == InventoryType.SlotType.CONTAINER) {
            final InventoryView view = event.getView();
            final ItemStack itemStack = event.getCurrentItem();

            if (view.getTopInventory().getType() == InventoryType.CRAFTING
                    && view.getBottomInventory().getType() == InventoryType.PLAYER) {
                if (itemStack != null && isStorageMaterial(itemStack.getType())) {
                    final long delay = TimeUtil.now() - lastClickTime;
                    this.lastClickTime = TimeUtil.now();
                    if (delay < 145) {
                        flag(decrypt(-23439, 32727), decrypt(-23436, -25633), threshold);
                        event.setResult(Event.Result.DENY);
                    }
                }
            }
        }

        if (pendingCancel) {
            pendingCancel = false;
            if (cancelEnabled) {
                event.setCancelled(true);
            } else {
                return;
            }
            event.getWhoClicked().closeInventory();
        }
    }

    private static boolean isStorageMaterial(Material material) {
        final String name = material.name();
        return name.endsWith(decrypt(-23435, -629))
                || name.endsWith(decrypt(-23437, 7991))
                || name.endsWith(decrypt(-23429, -27732))
                || name.endsWith(decrypt(-23433, 7756));
    }

    // Decodes the string for the given id once and caches it
    private static String decrypt(int id, int seed) {
        int index = (id ^ 0xffffa473) & 0xffff;
        if (decryptedStrings[index] == null) {
            if (encryptedStrings[index] == null) return "$" + id;
            char[] chars = encryptedStrings[index].toCharArray();
            int base = KEY_TABLE[chars[0] & 0xff];
            int evenKey = (seed & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            decryptedStrings[index] = new String(chars).intern();
        }
        return decryptedStrings[index];
    }
}
