// Stand-in server's console: reads the lines that drive the server, from standard input or from a test.
//   a plain line              a server command run by the console ("broadcast hello", "op Alice", "stop")
//   @join NAME, @quit NAME    a player logs in or leaves
//   @piston X Y Z extend|retract [cancelled]   the piston at X Y Z of "world" pushes or pulls; "cancelled" brings the
//                             event already cancelled, as a protection plug-in leaves it
//   @hopper FROM TO [cancelled]                 an item moves from a FROM inventory into a TO one (chest, hopper...)
//   @wait TICKS               the server runs that many ticks
//   @NAME /command args       the player runs a command
//   @NAME say text            the player chats
//   @NAME move X Y Z [YAW PITCH] [ground|air]   the player moves
//   @NAME money AMOUNT        the player's balance in the economy behind Vault is set
//   @NAME prefix TEXT         the player's prefix in the chat plug-in behind Vault is set
//   @NAME groups GROUP...     the player's groups in the chat plug-in behind Vault are set
//   @NAME perm NODE [true|false]                 the player is given (or refused) a permission
//   @NAME portal nether|end   the player goes through a portal: to the same x/z in the nether or the end (or back)
//   @NAME click SLOT          the player left-clicks a raw slot of the inventory view that is open
//   @NAME close               the player closes the open inventory
//   @NAME die                 the player's health drops to zero: the player dies
//   @NAME fire                shows the ticks the player still burns, as "[fire NAME] TICKS"
//   @NAME attack NAME2        the player hits another player (the client's use-entity packet, the damage event, then the
//                             damage: "[hurt NAME2] DAMAGE")
//   @NAME break X Y Z         the player breaks the block (the break event, then the block breaks)
//   @NAME place X Y Z         the player places the block held in the main hand (the place event)
//   @NAME slot N              the player picks hotbar slot N (the client's held-item packet, then the held-item event)
//   @NAME use                 the player right-clicks into the air with the main hand (the client's use-item packet,
//                             then the interact event); food, a drink or a bow in the hand goes into use
//   @NAME interact X Y Z      the player right-clicks the top of the block at X Y Z with the main hand (the interact event)
//   @NAME hold MATERIAL [AMOUNT] [ENCHANTMENT:LEVEL ...] [ATTRIBUTE:AMOUNT ...]   a new stack of the material goes into
//                             the player's main hand, with those enchantments and main-hand attribute modifiers
//                             (generic.attackDamage:150)
//   @NAME swap                the player swaps the items of the main and the off hand
//   @NAME velocity X Y Z      the server gives the player a velocity, as a knockback does (the velocity event, then the
//                             velocity packet to the player's client)
//   @NAME gamemode MODE       the player's game mode becomes MODE (survival, creative, ...)
//   @NAME give MATERIAL AMOUNT [POTION_TYPE]     a new stack goes into the player's inventory (a potion of that kind)
//   @NAME kill MOBTYPE        a mob of that kind (zombie, skeleton...) appears by the player, who kills it
//   @NAME glide               the player presses the elytra key: the client's start-fall-flying packet, then, wearing an
//                             elytra, the toggle-glide event; unless either cancels it, the player glides
//   @NAME ride MOBTYPE [leashed]   a mob of that kind (pig, horse...) appears where the player stands and the player
//                             gets on it (held on the player's own lead with "leashed"); the player's moves move it
package org.bukkit.craftbukkit.v1_12_R1;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.chat.MemoryChat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;
import net.minecraft.server.v1_12_R1.AttributeModifier;
import net.minecraft.server.v1_12_R1.EnumHand;
import net.minecraft.server.v1_12_R1.EnumItemSlot;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftHorse;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftMob;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftMetaItem;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;
import org.bukkit.util.Vector;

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
            case "hopper":
                hopper(rest.split(" "));
                return;
            case "join":
                server.join(rest);
                return;
            case "piston":
                piston(rest.split(" "));
                return;
            case "quit":
                server.disconnect(player(rest), "\u00A7e" + player(rest).getName() + " left the game");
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
            case "attack":
                attack(player, player(args[0]));
                break;
            case "break":
                breakBlock(player, block(player, args));
                break;
            case "click":
                click(player, Integer.parseInt(args[0]));
                break;
            case "close":
                player.closeInventory();
                break;
            case "die":
                player.setHealth(0);
                break;
            case "fire":
                server.out("[fire " + player.getName() + "] " + player.getFireTicks());
                break;
            case "gamemode":
                player.setGameMode(GameMode.valueOf(args[0].toUpperCase(Locale.ROOT)));
                break;
            case "give":
                give(player, args);
                break;
            case "glide":
                glide(player);
                break;
            case "groups":
                ((MemoryChat) server.getServicesManager().load(Chat.class)).setPlayerGroups(player, args);
                break;
            case "hold":
                hold(player, args);
                break;
            case "interact":
                interact(player, block(player, args));
                break;
            case "kill":
                kill(player, EntityType.valueOf(args[0].toUpperCase(Locale.ROOT)));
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
            case "place":
                place(player, block(player, args));
                break;
            case "portal":
                portal(player, args[0]);
                break;
            case "prefix":
                ((MemoryChat) server.getServicesManager().load(Chat.class)).setPlayerPrefix(player, line.substring(7));
                break;
            case "ride":
                ride(player, EntityType.valueOf(args[0].toUpperCase(Locale.ROOT)), args.length > 1 && args[1].equals("leashed"));
                break;
            case "say":
                player.chat(line.substring(4));
                break;
            case "slot":
                slot(player, Integer.parseInt(args[0]));
                break;
            case "swap":
                swap(player.getInventory());
                break;
            case "use":
                use(player);
                break;
            case "velocity":
                velocity(player, new Vector(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2])));
                break;
            default:
                throw new IllegalArgumentException("Unknown player line: " + line);
        }
    }

    /**
     * A melee hit of one point of damage and the held item's attack damage modifiers: the client's use-entity packet
     * (an attack on the victim's entity id) to the packet listeners and, unless one cancels it, the damage event; then,
     * unless that is cancelled, the victim takes it.
     */
    private void attack(CraftPlayer attacker, CraftPlayer victim) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.USE_ENTITY);
        packet.getIntegers().write(0, victim.getEntityId());
        packet.getEntityUseActions().write(0, EnumWrappers.EntityUseAction.ATTACK);
        if (!ProtocolLibrary.receive(attacker, packet)) {
            return;
        }
        double damage = 1;
        ItemStack held = attacker.getInventory().getItemInMainHand();
        for (AttributeModifier modifier : CraftItemStack.asNMSCopy(held).a(EnumItemSlot.MAINHAND).get("generic.attackDamage")) {
            damage += modifier.d();
        }
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, victim, EntityDamageEvent.DamageCause.ENTITY_ATTACK, damage);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            victim.damage(event.getFinalDamage(), attacker);
            server.out("[hurt " + victim.getName() + "] " + event.getFinalDamage());
        }
    }

    private static Block block(CraftPlayer player, String[] args) {
        return player.getWorld().getBlockAt(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
    }

    /** A break: the break event, then, unless it is cancelled, the block turns to air, with its drops when the event keeps them. */
    private void breakBlock(CraftPlayer player, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        if (event.isDropItems()) {
            block.breakNaturally();
        } else {
            block.setType(Material.AIR);
        }
    }

    /** An item moves between two inventories: the move event, then, unless it is cancelled, the move. */
    private void hopper(String[] args) {
        InventoryType from = InventoryType.valueOf(args[0].toUpperCase());
        InventoryType to = InventoryType.valueOf(args[1].toUpperCase());
        CraftInventory source = new CraftInventory(null, from, from.getDefaultSize(), from.getDefaultTitle());
        CraftInventory destination = new CraftInventory(null, to, to.getDefaultSize(), to.getDefaultTitle());
        ItemStack item = new ItemStack(Material.STONE);
        source.addItem(item.clone());
        InventoryMoveItemEvent event = new InventoryMoveItemEvent(source, item, destination);
        event.setCancelled(args.length > 2 && args[2].equals("cancelled"));
        server.getPluginManager().callEvent(event);
        String line = "[hopper] " + CraftServer.describe(event.getItem()) + " " + source.getType() + " -> " + destination.getType();
        if (event.isCancelled()) {
            server.out(line + " cancelled");
            return;
        }
        event.getSource().removeItem(event.getItem());
        destination.addItem(event.getItem());
        server.out(line);
    }

    /** A piston pushes or pulls: the piston event, and whether it goes ahead. */
    private void piston(String[] args) {
        Block block = server.getWorld("world").getBlockAt(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        BlockPistonEvent event = args[3].equals("retract") ? new BlockPistonRetractEvent(block) : new BlockPistonExtendEvent(block);
        event.setCancelled(args.length > 4 && args[4].equals("cancelled"));
        server.getPluginManager().callEvent(event);
        server.out("[piston] " + args[0] + " " + args[1] + " " + args[2] + " " + args[3] + (event.isCancelled() ? " cancelled" : ""));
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

    /** A new stack of the material, for a potion of the kind named after its amount, goes into the player's inventory. */
    private static void give(CraftPlayer player, String[] args) {
        ItemStack item = new ItemStack(Material.matchMaterial(args[0]), Integer.parseInt(args[1]));
        if (args.length > 2) {
            PotionMeta meta = (PotionMeta) item.getItemMeta();
            meta.setBasePotionData(new PotionData(PotionType.valueOf(args[2].toUpperCase(Locale.ROOT))));
            item.setItemMeta(meta);
        }
        player.getInventory().addItem(item);
    }

    /**
     * A new stack in the main hand: a number is its amount, a NAME:VALUE word an enchantment and its level, or else an
     * attribute and the amount of its main-hand modifier.
     */
    private void hold(CraftPlayer player, String[] args) {
        Material material = Material.matchMaterial(args[0]);
        if (material == null) {
            throw new IllegalArgumentException("Unknown material " + args[0]);
        }
        ItemStack item = new ItemStack(material);
        CraftMetaItem meta = (CraftMetaItem) item.getItemMeta();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split(":");
            if (pair.length == 1) {
                item.setAmount(Integer.parseInt(pair[0]));
                continue;
            }
            Enchantment enchantment = Enchantment.getByName(pair[0].toUpperCase(Locale.ROOT));
            if (enchantment != null) {
                meta.addEnchant(enchantment, Integer.parseInt(pair[1]), true);
            } else {
                meta.addAttributeModifier(EnumItemSlot.MAINHAND, pair[0], new AttributeModifier(pair[0], Double.parseDouble(pair[1])));
            }
        }
        if (meta != null) {
            item.setItemMeta(meta);
        }
        player.getInventory().setItemInMainHand(item);
    }

    /** The mob is hurt to death by the player: its death event, with the player as its killer, then it is gone. */
    /** A right click on a block: the interact event for its top face, with the item in the main hand. */
    private void interact(CraftPlayer player, Block block) {
        ItemStack item = player.getInventory().getItemInMainHand();
        server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item, block, BlockFace.UP, EquipmentSlot.HAND));
    }

    private void kill(CraftPlayer player, EntityType type) {
        CraftMob mob = new CraftMob(server, type, player.getLocation());
        mob.damage(mob.getHealth(), player);
        server.getPluginManager().callEvent(new EntityDeathEvent(mob, new ArrayList<>()));
        mob.remove();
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
        // The server takes the client's ground state, and the fall distance it adds up, before it fires the move event
        player.setOnGround(onGround);
        if (onGround) {
            player.setFallDistance(0);
        } else if (to.getY() < from.getY()) {
            player.setFallDistance(player.getFallDistance() + (float) (from.getY() - to.getY()));
        }
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            player.moveTo(from);
            return;
        }
        player.setLocation(event.getTo());
        if (player.getVehicle() instanceof CraftEntity) {
            ((CraftEntity) player.getVehicle()).setLocation(event.getTo());
            ((CraftEntity) player.getVehicle()).setOnGround(onGround);
        }
    }

    /** A placing: the block is set and the place event called; when it is cancelled the block is put back, else one item is used up (none in creative). */
    private void place(CraftPlayer player, Block block) {
        ItemStack item = player.getInventory().getItemInMainHand();
        if (item.getType() == Material.AIR || !item.getType().isBlock()) {
            return;
        }
        BlockState replaced = block.getState();
        block.setType(item.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, block.getRelative(BlockFace.DOWN), item, player, true, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || !event.canBuild()) {
            replaced.update(true);
            return;
        }
        if (player.getGameMode() != GameMode.CREATIVE) {
            item.setAmount(item.getAmount() - 1);
            player.getInventory().setItemInMainHand(item);
        }
    }

    /**
     * A portal: the portal event, headed for the same place in the world of the other dimension ("world" and
     * "world_nether" or "world_the_end"); unless it is cancelled, the player is put where it ends up.
     */
    private void portal(CraftPlayer player, String kind) {
        if (!kind.equals("nether") && !kind.equals("end")) {
            throw new IllegalArgumentException("Unknown portal " + kind);
        }
        World.Environment dimension = kind.equals("nether") ? World.Environment.NETHER : World.Environment.THE_END;
        Location from = player.getLocation();
        String overworld = from.getWorld().getName().replaceFirst("_(nether|the_end)$", "");
        World target = server.getWorld(from.getWorld().getEnvironment() == dimension ? overworld
                : overworld + (dimension == World.Environment.NETHER ? "_nether" : "_the_end"));
        if (target == null) {
            return;
        }
        Location to = from.clone();
        to.setWorld(target);
        PlayerPortalEvent event = new PlayerPortalEvent(player, from, to, dimension == World.Environment.NETHER
                ? PlayerTeleportEvent.TeleportCause.NETHER_PORTAL : PlayerTeleportEvent.TeleportCause.END_PORTAL);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && event.getTo() != null) {
            player.moveTo(event.getTo());
        }
    }

    /** The elytra key: the start-fall-flying packet, then with an elytra worn the toggle-glide event and the glide. */
    private void glide(CraftPlayer player) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.ENTITY_ACTION);
        packet.getPlayerActions().write(0, EnumWrappers.PlayerAction.START_FALL_FLYING);
        if (!ProtocolLibrary.receive(player, packet)) {
            return;
        }
        ItemStack chest = player.getInventory().getChestplate();
        if (chest == null || chest.getType() != Material.ELYTRA) {
            return;
        }
        EntityToggleGlideEvent event = new EntityToggleGlideEvent(player, true);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            player.setGliding(true);
        }
    }

    /** A mob of the kind appears under the player, who gets on it; a horse kind is a horse. */
    private void ride(CraftPlayer player, EntityType type, boolean leashed) {
        boolean horse = type == EntityType.HORSE || type == EntityType.DONKEY || type == EntityType.SKELETON_HORSE
                || type == EntityType.ZOMBIE_HORSE;
        CraftMob mob = horse ? new CraftHorse(server, type, player.getLocation()) : new CraftMob(server, type, player.getLocation());
        if (leashed) {
            mob.setLeashHolder(player);
        }
        player.setVehicle(mob);
    }

    /**
     * A hotbar key: the client's held-item packet to the packet listeners, then the held-item event; unless either
     * cancels it, the slot is held.
     */
    private void slot(CraftPlayer player, int slot) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.HELD_ITEM_SLOT);
        packet.getIntegers().write(0, slot);
        if (!ProtocolLibrary.receive(player, packet)) {
            return;
        }
        PlayerInventory inventory = player.getInventory();
        PlayerItemHeldEvent event = new PlayerItemHeldEvent(player, inventory.getHeldItemSlot(), slot);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            inventory.setHeldItemSlot(slot);
        }
    }

    /** The F key: the main-hand and off-hand items change places. */
    private static void swap(PlayerInventory inventory) {
        ItemStack main = inventory.getItemInMainHand();
        inventory.setItemInMainHand(inventory.getItemInOffHand());
        inventory.setItemInOffHand(main);
    }

    /**
     * A knockback: the velocity event; unless it is cancelled, the player's velocity is set and the server sends the
     * client the ENTITY_VELOCITY packet (entity id, then the velocity in 1/8000 block per tick).
     */
    private void velocity(CraftPlayer player, Vector velocity) {
        PlayerVelocityEvent event = new PlayerVelocityEvent(player, velocity);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        player.setVelocity(velocity);
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_VELOCITY);
        packet.getIntegers().write(0, player.getEntityId()).write(1, (int) (velocity.getX() * 8000))
                .write(2, (int) (velocity.getY() * 8000)).write(3, (int) (velocity.getZ() * 8000));
        ProtocolLibrary.getProtocolManager().sendServerPacket(player, packet);
    }

    /**
     * A right click into the air: the client's use-item packet (BLOCK_PLACE, as ProtocolLib names it from 1.9 on) to the
     * packet listeners and, unless one cancels it, the interact event; then, unless the item's use is denied, armour in
     * the hand is put on when its slot is empty, and an item used over time (food, a drink, a bow) goes into use.
     */
    private void use(CraftPlayer player) {
        if (!ProtocolLibrary.receive(player, new PacketContainer(PacketType.Play.Client.BLOCK_PLACE))) {
            return;
        }
        PlayerInventory inventory = player.getInventory();
        ItemStack item = inventory.getItem(inventory.getHeldItemSlot());
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, item, null, BlockFace.SELF, EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        if (item == null || event.useItemInHand() == Event.Result.DENY) {
            return;
        }
        String name = item.getType().name();
        EquipmentSlot slot = name.endsWith("_HELMET") ? EquipmentSlot.HEAD : name.endsWith("_CHESTPLATE") ? EquipmentSlot.CHEST
                : name.endsWith("_LEGGINGS") ? EquipmentSlot.LEGS : name.endsWith("_BOOTS") ? EquipmentSlot.FEET : null;
        if (slot != null && inventory.getItem(slot) == null) {
            inventory.setItem(slot, item);
            inventory.setItemInMainHand(null);
        }
        player.getHandle().c(EnumHand.MAIN_HAND);
    }
}
