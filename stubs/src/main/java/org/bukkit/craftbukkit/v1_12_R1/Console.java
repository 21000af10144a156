// Stand-in server's console: reads the lines that drive the server, from standard input or from a test.
//   a plain line              a server command run by the console ("broadcast hello", "op Alice", "stop")
//   @join NAME, @quit NAME    a player logs in or leaves
//   @wait TICKS               the server runs that many ticks
//   @NAME /command args       the player runs a command
//   @NAME say text            the player chats
//   @NAME move X Y Z [YAW PITCH] [ground|air]   the player moves
//   @NAME money AMOUNT        the player's balance in the economy behind Vault is set
//   @NAME prefix TEXT         the player's prefix in the chat plug-in behind Vault is set
//   @NAME groups GROUP...     the player's groups in the chat plug-in behind Vault are set
//   @NAME perm NODE [true|false]                 the player is given (or refused) a permission
//   @NAME click SLOT          the player left-clicks a raw slot of the inventory view that is open
//   @NAME close               the player closes the open inventory
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.ArrayList;
import java.util.List;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.chat.MemoryChat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Console {
    private final CraftServer server;

    Console(CraftServer server) {
        this.server = server;
    }

    /** Runs the lines in order and returns the output they made. */
    public List<String> run(String... lines) {
        int before = server.output().size();
        for (String line : lines) {
            run(line);
        }
        List<String> all = server.output();
        return new ArrayList<>(all.subList(before, all.size()));
    }

    public void run(String line) {
        line = line.trim();
        if (line.isEmpty() || !server.isRunning()) {
            return;
        }
        if (!line.startsWith("@")) {
            server.dispatchCommand(server.getConsoleSender(), line);
            return;
        }
        String[] parts = line.substring(1).split(" ", 2);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0]) {
            case "join":
                server.join(rest);
                return;
            case "quit":
                player(rest).kickPlayer("Disconnected");
                return;
            case "wait":
                for (int i = Integer.parseInt(rest); i > 0; i--) {
                    server.tick();
                }
                return;
            default:
                playerLine(player(parts[0]), rest);
        }
    }

    private CraftPlayer player(String name) {
        CraftPlayer player = (CraftPlayer) server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " is online");
        }
        return player;
    }

    private void playerLine(CraftPlayer player, String line) {
        if (line.startsWith("/")) {
            player.chat(line);
            return;
        }
        String[] words = line.split(" ");
        String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
        switch (words[0]) {
            case "click":
                click(player, Integer.parseInt(args[0]));
                break;
            case "close":
                player.closeInventory();
                break;
            case "groups":
                ((MemoryChat) server.getServicesManager().load(Chat.class)).setPlayerGroups(player, args);
                break;
            case "move":
                move(player, args);
                break;
            case "money":
                ((MemoryEconomy) server.getServicesManager().load(Economy.class)).setBalance(player, Double.parseDouble(args[0]));
                break;
            case "perm":
                player.setPermission(args[0], args.length < 2 || Boolean.parseBoolean(args[1]));
                break;
            case "prefix":
                ((MemoryChat) server.getServicesManager().load(Chat.class)).setPlayerPrefix(player, line.substring(7));
                break;
            case "say":
                player.chat(line.substring(4));
                break;
            default:
                throw new IllegalArgumentException("Unknown player line: " + line);
        }
    }

    /** A left click: the click event, then, unless it is cancelled, the stack swaps with the cursor. */
    private void click(CraftPlayer player, int rawSlot) {
        InventoryView view = player.getOpenInventory();
        InventoryType.SlotType slotType = rawSlot < 0 ? InventoryType.SlotType.OUTSIDE
                : rawSlot >= view.getTopInventory().getSize() && view.convertSlot(rawSlot) < 9 ? InventoryType.SlotType.QUICKBAR
                : InventoryType.SlotType.CONTAINER;
        ItemStack current = rawSlot < 0 ? null : view.getItem(rawSlot);
        ItemStack cursor = player.getItemOnCursor();
        boolean cursorEmpty = cursor.getType() == org.bukkit.Material.AIR;
        InventoryAction action = current == null ? (cursorEmpty ? InventoryAction.NOTHING : InventoryAction.PLACE_ALL)
                : cursorEmpty ? InventoryAction.PICKUP_ALL : InventoryAction.SWAP_WITH_CURSOR;
        InventoryClickEvent event = new InventoryClickEvent(view, slotType, rawSlot, ClickType.LEFT, action);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && rawSlot >= 0 && player.getOpenInventory() == view) {
            view.setItem(rawSlot, cursorEmpty ? null : cursor);
            player.setItemOnCursor(current);
        }
    }

    /**
     * A move: the client's position packet to the packet listeners, then the move event; when either cancels it the
     * player is sent back.
     */
    private void move(CraftPlayer player, String[] args) {
        Location from = player.getLocation();
        Location to = new Location(from.getWorld(), Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]),
                from.getYaw(), from.getPitch());
        int next = 3;
        if (args.length >= 5 && !args[3].equals("ground") && !args[3].equals("air")) {
            to.setYaw(Float.parseFloat(args[3]));
            to.setPitch(Float.parseFloat(args[4]));
            next = 5;
        }
        boolean onGround = args.length > next ? args[next].equals("ground") : player.isOnGround();
        boolean looked = to.getYaw() != from.getYaw() || to.getPitch() != from.getPitch();
        PacketContainer packet = new PacketContainer(looked ? PacketType.Play.Client.POSITION_LOOK : PacketType.Play.Client.POSITION);
        packet.getDoubles().write(0, to.getX()).write(1, to.getY()).write(2, to.getZ());
        packet.getFloats().write(0, to.getYaw()).write(1, to.getPitch());
        packet.getBooleans().write(0, onGround).write(1, true).write(2, looked);
        if (!ProtocolLibrary.receive(player, packet)) {
            return;
        }
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            player.moveTo(from);
            return;
        }
        player.setLocation(event.getTo());
        player.setOnGround(onGround);
    }
}
