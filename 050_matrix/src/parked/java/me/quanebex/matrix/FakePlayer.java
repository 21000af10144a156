/*
 * Keeps a client-side-only player for one real viewer and drives it by building ProtocolLib
 * packets that go only to that viewer through PacketSender. spawn adds a tab entry, spawns the
 * entity and pushes metadata; moveTo, teleport, the animation methods, setEquipment and
 * addPotionEffect then act on it by entityId; remove despawns it and drops the tab entry. The
 * stored location is the baseline moveTo measures relative deltas from, and the data watcher holds
 * the flag byte and health that every metadata packet resends in full. Most packet layouts branch
 * on ProtocolVersion.getVersion().
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;
import com.comphenix.protocol.wrappers.WrappedGameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class FakePlayer {
    private UUID uuid;
    /**
     * Last position sent to the viewer; moveTo computes relative deltas from it and replaces it
     * after each call, while teleport alone does not change it.
     */
    private Location location;
    private int ping;
    private Player player;
    /**
     * Writing this field directly sends nothing; it only reaches the viewer through the flag byte
     * built by getEntityFlags at the next refreshMetadata or setInvisible.
     */
    public boolean onFire = false;
    /**
     * Shared store for the flag byte at index 0 and the health entry; spawn embeds it for versions
     * below 15 and sendMetadata sends every entry it holds.
     */
    private WrappedDataWatcher dataWatcher;
    private int entityId;
    public boolean invisible;
    private float health;
    private String displayName;

    /**
     * Rewrites index 0 from both onFire and invisible, so a pending onFire change is sent along
     * with this one.
     */
    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
        setWatcherObject(0, getEntityFlags(), Byte.class);
        sendMetadata();
    }

    public void playHurtAnimation() {
        // Versions below 12 use the animation packet with action 1; later ones send entity status
        // 2 as a byte instead.
        if (ProtocolVersion.getVersion() < 12) {
            final PacketContainer animation = new PacketContainer(PacketType.Play.Server.ANIMATION);
            animation.getIntegers().write(0, entityId).write(1, 1);
            PacketSender.sendPacket(player, animation);
        } else {
            PacketContainer animation = new PacketContainer(PacketType.Play.Server.ENTITY_STATUS);
            animation.getIntegers().write(0, entityId);
            animation.getBytes().write(0, (byte) 2);
            PacketSender.sendPacket(player, animation);
        }
    }

    public boolean isInvisible() {
        return this.invisible;
    }

    public int getEntityId() {
        return this.entityId;
    }

    /**
     * Despawns the entity first, then removes its tab entry; the removal entry is rebuilt from
     * uuid and displayName, so both must still match those used in spawn.
     */
    public void remove() {
        // Despawn player
        PacketContainer destroy = new PacketContainer(PacketType.Play.Server.ENTITY_DESTROY);
        destroy.getIntegerArrays()
                .write(0, new int[]{this.entityId});
        PacketSender.sendPacket(player, destroy);

        // Tab Destroy
        PacketContainer info = new PacketContainer(PacketType.Play.Server.PLAYER_INFO);
        info.getPlayerInfoAction()
                .write(0, EnumWrappers.PlayerInfoAction.REMOVE_PLAYER);
        final List<PlayerInfoData> infoData = new ArrayList<>();
        infoData.add(new PlayerInfoData(getGameProfile(), 0, EnumWrappers.NativeGameMode.SURVIVAL, WrappedChatComponent.fromText(displayName)));
        info.getPlayerInfoDataLists()
                .write(0, infoData);

        PacketSender.sendPacket(player, info);
    }

    /**
     * Example: from (0,0,0) to (3,3,3) the summed absolute delta is 9, above 8, so the entity is
     * teleported; a sum equal to the limit still takes the relative path.
     */
    public void moveTo(final Location to, boolean grounded) {
        double maxLength = ProtocolVersion.getVersion() > 8 ? 8 : 4;
        if (Math.abs(to.getX() - location.getX()) + Math.abs(to.getY() - location.getY()) + Math.abs(to.getZ() - location.getZ())
                > maxLength) {
            teleport(to, grounded);
            this.location = to;
        } else {
            // Exact float comparisons, so any change at all in yaw, pitch or coordinates selects a
            // packet.
            final boolean rotation = location.getYaw() != to.getYaw() || location.getPitch() != to.getPitch();
            final boolean move = location.getX() != to.getX() || location.getY() != to.getY() || location.getZ() != to.getZ();
            // When nothing changed no packet is sent, but location is still replaced below.
            if (rotation || move) {
                PacketType packetType = null;
                if (move && rotation) {
                    packetType = PacketType.Play.Server.REL_ENTITY_MOVE_LOOK;
                }

                if (move && !rotation) {
                    packetType = PacketType.Play.Server.REL_ENTITY_MOVE;
                }

                if (rotation && !move) {
                    packetType = PacketType.Play.Server.ENTITY_LOOK;
                }

                // packetType is never null here because at least one of move and rotation is true
                // inside this branch.
                PacketContainer move_look = new PacketContainer(packetType);
                move_look.getIntegers()
                        .write(0, entityId);

                // move relative
                if (move) {
                    // Version 8 sends deltas as bytes in 1/32 block units: x from 10.0 to 10.5
                    // gives 336 - 320 = 16.
                    if (ProtocolVersion.getVersion() == 8) {
                        move_look.getBytes()
                                .write(0, (byte) ((int) (to.getX() * 32.0f) - (int) (location.getX() * 32.0f)))
                                .write(1, (byte) ((int) (to.getY() * 32.0f) - (int) (location.getY() * 32.0f)))
                                .write(2, (byte) ((int) (to.getZ() * 32.0f) - (int) (location.getZ() * 32.0f)));
                    } else if (ProtocolVersion.getVersion() > 8 && ProtocolVersion.getVersion() <= 13) {
                        // Versions 9 to 13 use 1/4096 block units as ints: x from 10.0 to 10.5
                        // gives 43008 - 40960 = 2048.
                        move_look.getIntegers()
                                .write(1, (int) (Math.floor(to.getX() * 32.0f * 128.0f) - Math.floor(location.getX() * 32.0f * 128.0f)))
                                .write(2, (int) (Math.floor(to.getY() * 32.0f * 128.0f) - Math.floor(location.getY() * 32.0f * 128.0f)))
                                .write(3, (int) (Math.floor(to.getZ() * 32.0f * 128.0f) - Math.floor(location.getZ() * 32.0f * 128.0f)));
                    } else if (ProtocolVersion.getVersion() >= 14) {
                        // Version 14 and later use the same 1/4096 units, narrowed to shorts.
                        move_look.getShorts()
                                .write(0, (short) (Math.floor(to.getX() * 32.0f * 128.0f) - Math.floor(location.getX() * 32.0f * 128.0f)))
                                .write(1, (short) (Math.floor(to.getY() * 32.0f * 128.0f) - Math.floor(location.getY() * 32.0f * 128.0f)))
                                .write(2, (short) (Math.floor(to.getZ() * 32.0f * 128.0f) - Math.floor(location.getZ() * 32.0f * 128.0f)));
                    }
                }
                // rotation
                if (rotation) {
                    // Version 8 keeps the three position bytes at 0 to 2, so yaw and pitch go to 3
                    // and 4; later versions put them at 0 and 1.
                    move_look.getBytes()
                            .write(
                                    ProtocolVersion.getVersion() > 8 ? 0 : 3,
                                    toAngleByte(to.getYaw()));
                    move_look.getBytes()
                            .write(
                                    ProtocolVersion.getVersion() > 8 ? 1 : 4,
                                    toAngleByte(to.getPitch()));
                }
                move_look.getBooleans().write(0, grounded);
                PacketSender.sendPacket(player, move_look);
                // Body rotation alone does not turn the head, so the head yaw is sent after every
                // relative packet; the teleport branch sends none.
                setHeadYaw(to.getYaw());
            }
            this.location = to;
        }
    }

    // 0.7111111 is roughly 256 / 360
    private static byte toAngleByte(float f) {
        // Maps degrees onto the 256-step angle byte; the int cast truncates toward zero and the
        // byte cast wraps values past 127.
        return (byte) ((int) (f * 0.7111111F));
    }

    public boolean isOnFire() {
        return onFire;
    }

    public UUID getUniqueId() {
        return this.uuid;
    }

    public Location getLocation() {
        return this.location;
    }

    public WrappedDataWatcher getDataWatcher() {
        return this.dataWatcher;
    }

    public WrappedGameProfile getGameProfile() {
        // Built fresh on each call from uuid and displayName, so spawn and remove produce profiles
        // with the same identity.
        return new WrappedGameProfile(uuid, displayName);
    }

    /**
     * Sends an absolute position; the caller must keep location in step, as moveTo does.
     */
    public void teleport(Location loc, boolean grounded) {
        PacketContainer teleport = new PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT);
        teleport.getIntegers()
                .write(0, entityId);
        // Version 8 encodes coordinates as ints in 1/32 block units, so x = 100.5 becomes 3216;
        // later versions send plain doubles.
        if (ProtocolVersion.getVersion() == 8) {
            teleport.getIntegers()
                    .write(1, (int) (loc.getX() * 32.0d))
                    .write(2, (int) (loc.getY() * 32.0d))
                    .write(3, (int) (loc.getZ() * 32.0d));
        } else {
            teleport.getDoubles()
                    .write(0, loc.getX())
                    .write(1, loc.getY())
                    .write(2, loc.getZ());
        }
        // A yaw of 90 becomes 90 * 256 / 360 = 64.
        teleport.getBytes()
                .write(0, (byte) ((int) ((loc.getYaw() * 256.0F / 360.0F))))
                .write(1, (byte) ((int) ((loc.getPitch() * 256.0F / 360.0F))));
        teleport.getBooleans().write(0, grounded);
        PacketSender.sendPacket(player, teleport);
    }

    public void swingMainHand() {
        PacketContainer animation = new PacketContainer(PacketType.Play.Server.ANIMATION);
        animation.getIntegers().write(0, entityId).write(1, 0);
        PacketSender.sendPacket(player, animation);
    }

    public float getHealth() {
        return health;
    }

    public void equipRandomArmor() {
        // Each slot goes out as its own equipment packet; an empty array in DefaultKit would make
        // nextInt throw IllegalArgumentException.
        setEquipment(EquipmentSlot.HAND, DefaultKit.tools[new Random().nextInt(DefaultKit.tools.length)]);
        setEquipment(EquipmentSlot.FEET, DefaultKit.boots[new Random().nextInt(DefaultKit.boots.length)]);
        setEquipment(EquipmentSlot.LEGS, DefaultKit.leggings[new Random().nextInt(DefaultKit.leggings.length)]);
        setEquipment(EquipmentSlot.CHEST, DefaultKit.chestplates[new Random().nextInt(DefaultKit.chestplates.length)]);
        setEquipment(EquipmentSlot.HEAD, DefaultKit.helmets[new Random().nextInt(DefaultKit.helmets.length)]);
    }

    public void setEquipment(final EquipmentSlot slot, final ItemStack itemStack) {
        PacketContainer packetContainer = new PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT);
        packetContainer.getIntegers().write(0, entityId);
        packetContainer.getItemModifier().write(0, itemStack);
        // Version 8 takes the Bukkit slot ordinal as an int; later versions look up ItemSlot by
        // the same ordinal, which relies on both enums listing slots in the same order.
        if (ProtocolVersion.getVersion() == 8) {
            packetContainer.getIntegers().write(1, slot.ordinal());
        } else {
            packetContainer.getItemSlots().write(0, EnumWrappers.ItemSlot.values()[slot.ordinal()]);
        }
        PacketSender.sendPacket(player, packetContainer);
    }

    public FakePlayer(final Player player, final String displayName, final UUID uuid, final int entityId, final Location location) {
        this.player = player;
        this.displayName = displayName;
        this.uuid = uuid;
        this.entityId = entityId;
        this.location = location;
        // Health starts at 20 and nothing in this class changes it; refreshMetadata writes it into
        // the watcher.
        this.health = 20.0f;
        this.invisible = false;
        // Ping falls between 10 and 39 inclusive and is shown only in the spawn tab entry.
        this.ping = 10 + new Random().nextInt(30);
        this.dataWatcher = new WrappedDataWatcher();
    }

    // Entity status bit mask for metadata index 0
    private byte getEntityFlags() {
        // Both set gives 0x08 + 0x20 = 0x28; neither gives 0.
        return (byte) ((this.onFire ? 0x08 : 0x00) + (this.invisible ? 0x20 : 0x00));
    }

    public Player getPlayer() {
        return player;
    }

    public void addPotionEffect(PotionEffect effect) {
        PacketContainer effectContainer = new PacketContainer(PacketType.Play.Server.ENTITY_EFFECT);
        // Entity id and duration are ints; the effect type id and amplifier are narrowed to bytes,
        // so an amplifier above 127 wraps negative.
        effectContainer.getIntegers().write(0, entityId).write(1, effect.getDuration());
        effectContainer.getBytes().write(0, (byte) effect.getType().getId()).write(1, (byte) effect.getAmplifier());

        // The particles flag is sent as byte 1 or 0.
        byte particles = (byte) (effect.hasParticles() ? 1 : 0);
        effectContainer.getBytes()
                .write(2, particles);
        PacketSender.sendPacket(player, effectContainer);
    }

    public void spawn() {
        // The tab entry is sent before the spawn packet because the spawn packet identifies the
        // player only by the uuid whose profile this entry supplies.
        PacketContainer tabContainer = new PacketContainer(PacketType.Play.Server.PLAYER_INFO);
        tabContainer.getPlayerInfoAction()
                .write(0, EnumWrappers.PlayerInfoAction.ADD_PLAYER);
        final List<PlayerInfoData> infoData = new ArrayList<>();
        infoData.add(new PlayerInfoData(getGameProfile(), ping, EnumWrappers.NativeGameMode.SURVIVAL, WrappedChatComponent.fromText(displayName)));
        tabContainer.getPlayerInfoDataLists()
                .write(0, infoData);
        PacketSender.sendPacket(player, tabContainer);
        PacketContainer spawnEntity = new PacketContainer(PacketType.Play.Server.NAMED_ENTITY_SPAWN);
        spawnEntity.getIntegers()
                .write(0, entityId);
        spawnEntity.getUUIDs().write(0, uuid);

        if (ProtocolVersion.getVersion() == 8) {
            spawnEntity.getIntegers()
                    .write(1, (int) (location.getX() * 32.0D))
                    .write(2, (int) (location.getY() * 32.0D))
                    .write(3, (int) (location.getZ() * 32.0D));
        } else {
            spawnEntity.getDoubles()
                    .write(0, location.getX())
                    .write(1, location.getY())
                    .write(2, location.getZ());
        }
        spawnEntity.getBytes()
                .write(0, (byte) ((int) ((location.getYaw() * 256.0F / 360.0F))))
                .write(1, (byte) ((int) ((location.getPitch() * 256.0F / 360.0F))));
        // Version 8 has an extra int written as 0 at index 4.
        if (ProtocolVersion.getVersion() == 8)
            spawnEntity.getIntegers().write(4, 0);
        // Versions below 15 carry the watcher inside the spawn packet; from 15 on the metadata
        // arrives only through refreshMetadata.
        if (ProtocolVersion.getVersion() < 15)
            spawnEntity.getDataWatcherModifier()
                    .write(0, this.dataWatcher);

        PacketSender.sendPacket(player, spawnEntity);
        // Runs after the spawn packet so the flag and health entries apply to an entity the viewer
        // already has.
        refreshMetadata();
    }

    public String getName() {
        return displayName;
    }

    private void refreshMetadata() {
        // Index 0 always holds the flag byte, on every version.
        setWatcherObject(0, this.getEntityFlags(), Byte.class);
        // The health metadata index moved between versions: 9 from version 17, 8 from 14, 7 from
        // 10, and 6 before that.
        if (ProtocolVersion.getVersion() >= 17) this.setWatcherObject(9, this.health, (Class<?>) Float.class);
        else if (ProtocolVersion.getVersion() >= 14) this.setWatcherObject(8, this.health, (Class<?>) Float.class);
        else if (ProtocolVersion.getVersion() >= 10) this.setWatcherObject(7, this.health, (Class<?>) Float.class);
        else this.setWatcherObject(6, this.health, (Class<?>) Float.class);
        // Sends the whole watcher, not just the entries set here.
        this.sendMetadata();
    }

    public void sendMetadata() {
        PacketContainer metadata = new PacketContainer(PacketType.Play.Server.ENTITY_METADATA);
        metadata.getIntegers().write(0, entityId);

        // All watchable objects are sent each time, so one entry's change resends the rest too.
        metadata.getWatchableCollectionModifier().write(0, this.dataWatcher.getWatchableObjects());

        PacketSender.sendPacket(player, metadata);
    }

    public void setHeadYaw(float yaw) {
        PacketContainer lookContainer = new PacketContainer(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
        lookContainer.getIntegers().write(0, entityId);
        // Uses the same angle conversion as the relative move packets in moveTo.
        lookContainer.getBytes().write(0, toAngleByte(yaw));
        PacketSender.sendPacket(player, lookContainer);
    }

    private void setWatcherObject(int index, Object value, Class<?> type) {
        // Version 8 keys entries by index alone; later versions also need a serializer, looked up
        // from the Registry by the value's class, so value must match type.
        if (ProtocolVersion.getVersion() == 8) {
            dataWatcher.setObject(index, value);
        } else {
            dataWatcher.setObject(
                    new WrappedDataWatcher.WrappedDataWatcherObject(index, WrappedDataWatcher.Registry.get(type)),
                    value);
        }
    }

    public int getPing() {
        return ping;
    }
}
