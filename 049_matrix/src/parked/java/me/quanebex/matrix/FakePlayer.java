/*
 * Shows a player-shaped entity to one viewing player by sending ProtocolLib packets only to that
 * viewer; no server-side entity exists. Each instance holds the viewer, an identity (name, UUID,
 * entity id), the last location sent and a data watcher that feeds metadata packets. spawn must
 * run first: it adds a tab-list profile, spawns the entity and sends its status and health
 * metadata. Later calls send equipment, motion, animations and effects for the same entity id, and
 * despawn removes both the entity and the profile. Packet field layout is chosen from the number
 * returned by ServerVersion.getVersion(), with 8 using the oldest formats.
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
    /**
     * Last position and rotation sent to the viewer; move computes its deltas from it and then
     * overwrites it.
     */
    private Location location;
    private float health;
    private String name;
    private int entityId;
    private UUID uuid;
    private Player player;
    /**
     * Shared metadata store: setMetadata writes entries into it and sendMetadata sends every
     * watchable entry it holds.
     */
    private WrappedDataWatcher dataWatcher;

    public boolean invisible;

    /**
     * Read by getStatusFlags, so a change reaches the viewer only when status metadata is rebuilt
     * and sent, as in setInvisible.
     */
    public boolean sprinting = false;

    /**
     * Fixed per instance at construction, from 10 to 39, and reported as the latency in the
     * tab-list entry.
     */
    private int ping = 10 + new Random().nextInt(30);

    /**
     * Health starts at 20 and the data watcher starts empty; nothing is sent until spawn is
     * called.
     */
    public FakePlayer(Player player, String name, UUID uuid, int entityId, Location location) {
        this.player = player;
        this.name = name;
        this.uuid = uuid;
        this.entityId = entityId;
        this.location = location;
        this.health = 20;

        this.invisible = false;

        dataWatcher = new WrappedDataWatcher();
    }

    public void spawn() {
        // The tab-list entry is sent before the spawn packet so the viewer already knows the
        // profile for this UUID when the named entity appears.
        PacketContainer info = new PacketContainer(PacketType.Play.Server.PLAYER_INFO);
        info.getPlayerInfoAction().write(0, EnumWrappers.PlayerInfoAction.ADD_PLAYER);
        List<PlayerInfoData> infoList = new ArrayList<>();
        PlayerInfoData playerInfoData = new PlayerInfoData(getGameProfile(), ping, EnumWrappers.NativeGameMode.SURVIVAL, WrappedChatComponent.fromText(name));
        infoList.add(playerInfoData);
        info.getPlayerInfoDataLists().write(0, infoList);

        // Sending
        PacketUtil.sendPacket(player, info);

        PacketContainer spawn = new PacketContainer(PacketType.Play.Server.NAMED_ENTITY_SPAWN);

        spawn.getIntegers().write(0, entityId);
        spawn.getUUIDs().write(0, uuid);
        // From version 9 on, positions are sent as doubles; on version 8 they are fixed-point ints
        // at 32 units per block, so x = 10.5 is sent as 336.
        if (ServerVersion.getVersion() != 8) {
            spawn.getDoubles().write(0, location.getX()).write(1, location.getY()).write(2, location.getZ());
        } else {
            spawn.getIntegers().write(1, (int) (location.getX() * 32.0D)).write(2, (int) (location.getY() * 32.0D)).write(3, (int) (location.getZ() * 32.0D));
        }
        // Yaw and pitch become 1/256-turn bytes: a yaw of 90 gives 90 * 256 / 360 = 64.
        spawn.getBytes().write(0, (byte) ((int) (location.getYaw() * 256.0F / 360.0F))).write(1, (byte) ((int) (location.getPitch() * 256.0F / 360.0F)));
        if (ServerVersion.getVersion() == 8) {
            spawn.getIntegers().write(4, 0);
        }
        // Below version 15 the spawn packet carries the data watcher, which is still empty at this
        // point; the status and health entries are filled and sent afterwards by initMetadata.
        if (ServerVersion.getVersion() < 15) {
            spawn.getDataWatcherModifier().write(0, dataWatcher);
        }

        PacketUtil.sendPacket(player, spawn);

        initMetadata();
    }

    /**
     * Each slot gets an independent random pick from its FakePlayerItems array, one equipment
     * packet per slot.
     */
    public void equipRandomItems() {
        setEquipment(EquipmentSlot.HAND, FakePlayerItems.HAND_ITEMS[new Random().nextInt(FakePlayerItems.HAND_ITEMS.length)]);
        setEquipment(EquipmentSlot.FEET, FakePlayerItems.BOOTS[new Random().nextInt(FakePlayerItems.BOOTS.length)]);
        setEquipment(EquipmentSlot.LEGS, FakePlayerItems.LEGGINGS[new Random().nextInt(FakePlayerItems.LEGGINGS.length)]);
        setEquipment(EquipmentSlot.CHEST, FakePlayerItems.CHESTPLATES[new Random().nextInt(FakePlayerItems.CHESTPLATES.length)]);
        setEquipment(EquipmentSlot.HEAD, FakePlayerItems.HELMETS[new Random().nextInt(FakePlayerItems.HELMETS.length)]);
    }

    /**
     * Rebuilds the whole status byte, so the current sprinting flag is sent along with the new
     * invisibility flag.
     */
    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
        setMetadata(0, getStatusFlags(), Byte.class);
        sendMetadata();
    }

    /**
     * The entity is destroyed first, then its profile is removed from the viewer's tab list with
     * the same UUID and name.
     */
    public void despawn() {
        PacketContainer destroy = new PacketContainer(PacketType.Play.Server.ENTITY_DESTROY);
        destroy.getIntegerArrays().write(0, new int[]{(int) entityId});

        PacketUtil.sendPacket(player, destroy);

        PacketContainer info = new PacketContainer(PacketType.Play.Server.PLAYER_INFO);
        info.getPlayerInfoAction().write(0, EnumWrappers.PlayerInfoAction.REMOVE_PLAYER);
        List<PlayerInfoData> infoList = new ArrayList<>();
        infoList.add(new PlayerInfoData(getGameProfile(), 0, EnumWrappers.NativeGameMode.SURVIVAL, WrappedChatComponent.fromText(name)));
        info.getPlayerInfoDataLists().write(0, infoList);

        PacketUtil.sendPacket(player, info);
    }

    public void sendMetadata() {
        PacketContainer metadata = new PacketContainer(PacketType.Play.Server.ENTITY_METADATA);
        metadata.getIntegers().write(0, entityId);
        // Sends every entry in the shared watcher, not only the one changed last.
        metadata.getWatchableCollectionModifier().write(0, dataWatcher.getWatchableObjects());

        PacketUtil.sendPacket(player, metadata);
    }

    /**
     * Versions below 12 use the animation packet with id 1; newer versions use an entity status
     * packet with status 2.
     */
    public void playHurtAnimation() {
        boolean _12 = ServerVersion.getVersion() >= 12;
        if (!_12) {
            PacketContainer packetContainer = new PacketContainer(PacketType.Play.Server.ANIMATION);
            packetContainer.getIntegers().write(0, entityId).write(1, 1);
            PacketUtil.sendPacket(player, packetContainer);
            return;
        }

        PacketContainer packetContainer = new PacketContainer(PacketType.Play.Server.ENTITY_STATUS);
        packetContainer.getIntegers().write(0, entityId);
        packetContainer.getBytes().write(0, (byte) 2);
        PacketUtil.sendPacket(player, packetContainer);
    }

    public void setHeadRotation(float headYaw) {
        PacketContainer packetContainer = new PacketContainer(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
        packetContainer.getIntegers().write(0, entityId);
        packetContainer.getBytes().write(0, toAngleByte(headYaw));
        PacketUtil.sendPacket(player, packetContainer);
    }

    /**
     * The slot is mapped by ordinal: on version 8 the ordinal is written as a raw int, otherwise
     * it indexes EnumWrappers.ItemSlot, so both enums are taken to share constant order.
     */
    public void setEquipment(EquipmentSlot slot, ItemStack is) {
        PacketContainer packetContainer = new PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT);
        packetContainer.getIntegers().write(0, entityId);
        packetContainer.getItemModifier().write(0, is);
        if (ServerVersion.getVersion() == 8) {
            packetContainer.getIntegers().write(1, slot.ordinal());
        } else {
            packetContainer.getItemSlots().write(0, EnumWrappers.ItemSlot.values()[slot.ordinal()]);
        }
        PacketUtil.sendPacket(player, packetContainer);
    }

    /**
     * Sends an absolute position; the stored location is not changed here, and move updates it
     * after calling this.
     */
    public void teleport(Location location, boolean onGround) {
        PacketContainer packetContainer = new PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT);
        packetContainer.getIntegers().write(0, entityId);
        if (ServerVersion.getVersion() == 8) {
            packetContainer.getIntegers().write(1, (int) (location.getX() * 32.0D)).
                    write(2, (int) (location.getY() * 32.0D)).
                    write(3, (int) (location.getZ() * 32.0D));
        } else {
            packetContainer.getDoubles().write(0, location.getX()).
                    write(1, location.getY()).
                    write(2, location.getZ());
        }
        packetContainer.getBytes().write(0, (byte) ((int) (location.getYaw() * 256.0F / 360.0F))).
                write(1, (byte) ((int) (location.getPitch() * 256.0F / 360.0F)));
        packetContainer.getBooleans().write(0, onGround);
        PacketUtil.sendPacket(player, packetContainer);
    }

    /**
     * Sends the smallest packet that covers the change from the stored location and then stores
     * the target, even when nothing was sent.
     */
    public void move(Location to, boolean onGround) {
        double maxDistance = ServerVersion.getVersion() <= 8 ? 4.0d : 8.0d;

        // Relative move packets cannot cover large distances, so teleport instead
        double distance = Math.abs(to.getX() - location.getX()) + Math.abs(to.getY() - location.getY()) + Math.abs(to.getZ() - location.getZ());
        // The distance is the sum of the three axis deltas, so each single axis stays within the
        // limit too. On version 8 a byte delta at 32 units per block reaches at most 127, just
        // under 4 blocks; from version 14 a short delta at 4096 units per block reaches just under
        // 8 blocks.
        if (distance > maxDistance) {
            teleport(to, onGround);
            this.location = to;
            return;
        }

        // Exact comparisons: any difference, however small, counts as a change.
        boolean pos = location.getX() != to.getX() || location.getY() != to.getY() || location.getZ() != to.getZ();
        boolean rotation = location.getYaw() != to.getYaw() || location.getPitch() != to.getPitch();

        if (pos || rotation) {
            // Exactly one of the three cases below applies because pos or rotation is true here.
            PacketType packetType = null;
            if (pos && !rotation) {
                packetType = PacketType.Play.Server.REL_ENTITY_MOVE;
            }
            if (pos && rotation) {
                packetType = PacketType.Play.Server.REL_ENTITY_MOVE_LOOK;
            }
            if (!pos && rotation) {
                packetType = PacketType.Play.Server.ENTITY_LOOK;
            }
            PacketContainer packetContainer = new PacketContainer(packetType);

            packetContainer.getIntegers().write(0, entityId);
            if (pos) {
                // Both positions are converted to fixed point before subtracting; moving x from
                // 10.5 to 11.0 on version 8 gives 352 - 336 = 16.
                if (ServerVersion.getVersion() == 8) {
                    packetContainer.getBytes().
                            write(0, (byte) ((int) (to.getX() * 32.0D) - (int) (location.getX() * 32.0D))).
                            write(1, (byte) ((int) (to.getY() * 32.0D) - (int) (location.getY() * 32.0D))).
                            write(2, (byte) ((int) (to.getZ() * 32.0D) - (int) (location.getZ() * 32.0D)));
                } else if (ServerVersion.getVersion() > 8 && ServerVersion.getVersion() <= 13) {
                    // Versions 9 to 13 use 4096 units per block written as ints; a move of 0.5
                    // blocks gives 2048.
                    packetContainer.getIntegers().
                            write(1, (int) (Math.floor(to.getX() * 32.0D * 128.0d) - Math.floor(location.getX() * 32.0D * 128.0d))).
                            write(2, (int) (Math.floor(to.getY() * 32.0D * 128.0d) - Math.floor(location.getY() * 32.0D * 128.0d))).
                            write(3, (int) (Math.floor(to.getZ() * 32.0D * 128.0d) - Math.floor(location.getZ() * 32.0D * 128.0d)));
                } else if (ServerVersion.getVersion() >= 14) {
                    // From version 14 the same 4096-per-block delta is written as a short.
                    packetContainer.getShorts().
                            write(0, (short) ((int) (Math.floor(to.getX() * 32.0D * 128.0d) - Math.floor(location.getX() * 32.0D * 128.0d)))).
                            write(1, (short) ((int) (Math.floor(to.getY() * 32.0D * 128.0d) - Math.floor(location.getY() * 32.0D * 128.0d)))).
                            write(2, (short) ((int) (Math.floor(to.getZ() * 32.0D * 128.0d) - Math.floor(location.getZ() * 32.0D * 128.0d))));
                }
            }
            // On version 8 or lower the byte slots 0 to 2 hold the position delta, so the angles
            // move to slots 3 and 4; on newer versions they use slots 0 and 1.
            if (rotation) {
                packetContainer.getBytes().
                        write((ServerVersion.getVersion() <= 8 ? 3 : 0), toAngleByte(to.getYaw())).
                        write((ServerVersion.getVersion() <= 8 ? 4 : 1), toAngleByte(to.getPitch()));
            }
            packetContainer.getBooleans().
                    write(0, onGround);
            PacketUtil.sendPacket(player, packetContainer);
            // The head yaw is sent in its own packet after every movement or look packet, so the
            // head keeps facing the body yaw.
            setHeadRotation(to.getYaw());
        }
        this.location = to;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    /**
     * The effect type id, amplifier and particle flag are each narrowed to a byte; the duration is
     * sent as an int.
     */
    public void addPotionEffect(PotionEffect potionEffect) {
        PacketContainer packetContainer = new PacketContainer(PacketType.Play.Server.ENTITY_EFFECT);
        packetContainer.getIntegers().write(0, entityId)
                .write(1, potionEffect.getDuration());
        packetContainer.getBytes()
                .write(0, (byte) potionEffect.getType().getId())
                .write(1, (byte) potionEffect.getAmplifier())
                .write(2, (byte) (potionEffect.hasParticles() ? 1 : 0));
        PacketUtil.sendPacket(player, packetContainer);
    }

    /**
     * Animation id 0 plays the main-hand swing.
     */
    public void swingArm() {
        PacketContainer packetContainer = new PacketContainer(PacketType.Play.Server.ANIMATION);
        packetContainer.getIntegers().write(0, entityId)
                .write(1, 0);
        PacketUtil.sendPacket(player, packetContainer);
    }

    public String getName() {
        return name;
    }

    /**
     * Built new on each call from the stored UUID and name, so spawn and despawn describe the same
     * profile.
     */
    public WrappedGameProfile getGameProfile() {
        return new WrappedGameProfile(uuid, name);
    }

    public float getHealth() {
        return health;
    }

    public int getEntityId() {
        return entityId;
    }

    public UUID getUuid() {
        return uuid;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public int getPing() {
        return ping;
    }

    public Location getLocation() {
        return location;
    }

    public Player getPlayer() {
        return player;
    }

    public WrappedDataWatcher getDataWatcher() {
        return dataWatcher;
    }

    // Converts degrees to the protocol's 1/256-turn angle byte
    private static byte toAngleByte(float angle) {
        // 0.7111111 is 256 / 360; an angle of 180 becomes 128, which wraps to the signed byte
        // -128.
        return (byte) ((int) (angle * 0.7111111F));
    }

    // Entity status bits: 0x08 sprinting, 0x20 invisible
    private byte getStatusFlags() {
        // Sprinting sets 0x08 and invisible sets 0x20, so both together give 40.
        int b = 0;
        b |= (this.sprinting ? 8 : 0);
        b |= (this.invisible ? 32 : 0);

        return (byte) b;
    }

    /**
     * Version 8 keys entries by index alone; newer versions also need a serializer looked up from
     * the value's class, which must match the value's type.
     */
    private void setMetadata(int type, Object value, Class<?> clazz) {
        if (ServerVersion.getVersion() == 8) {
            dataWatcher.setObject(type, value);
        } else {
            dataWatcher.setObject(new WrappedDataWatcher.WrappedDataWatcherObject(type, WrappedDataWatcher.Registry.get(clazz)), value);
        }
    }

    // The health metadata index depends on the server version
    private void initMetadata() {
        // Index 0 always holds the status byte; only the health index shifts: 6 below version 10,
        // 7 for 10 to 13, 8 for 14 to 16 and 9 from 17.
        setMetadata(0, getStatusFlags(), Byte.class);
        if (ServerVersion.getVersion() >= 17) {
            setMetadata(9, health, Float.class);
        } else if (ServerVersion.getVersion() >= 14) {
            setMetadata(8, health, Float.class);
        } else if (ServerVersion.getVersion() >= 10) {
            setMetadata(7, health, Float.class);
        } else {
            setMetadata(6, health, Float.class);
        }
        // Sends both entries in one metadata packet after they are stored in the watcher.
        sendMetadata();
    }

}
