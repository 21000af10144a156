/*
 * Drives a player that exists only on one viewer's client: it builds ProtocolLib packets and sends
 * each one to the stored viewer through PacketSender, with no server-side entity behind it. spawn
 * adds a tab-list entry, spawns the named entity and pushes the flag and health metadata, and
 * despawn removes both again. The stored location is the reference that sendMovement diffs
 * against, so movement must pass through this object in order. The data watcher collects every
 * metadata entry, so each metadata packet resends all of them, and field layouts are chosen per
 * server minor version from 1.8 up.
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

public class FakePlayerEntity {
    /**
     * Holds every metadata entry set so far; sendMetadata sends its whole contents, not only the
     * latest change.
     */
    private WrappedDataWatcher dataWatcher;
    /**
     * The only client that receives any packet from this object.
     */
    private Player player;
    /**
     * Entity id used by all packets; ping is the latency shown in the tab entry and is fixed at
     * construction.
     */
    private int entityId, ping;
    private UUID uniqueId;
    /**
     * Last position sent to the viewer; sendMovement computes its deltas from it and then replaces
     * it.
     */
    private Location location;
    private String name;
    /**
     * Starts at 20 and is only sent as metadata; nothing here changes it.
     */
    private float health;
    /**
     * Public flags read by computeFlags; writing sprinting directly sends nothing until the next
     * setInvisible or spawn rebuilds the flag byte.
     */
    public boolean invisible, sprinting;

    public FakePlayerEntity(Player player, String name, UUID uniqueId, int entityId, Location location) {
        this.sprinting = false;
        this.player = player;
        this.name = name;
        this.uniqueId = uniqueId;
        this.entityId = entityId;
        this.location = location;
        this.health = 20f;
        this.invisible = false;
        // nextInt(30) yields 0 to 29, so the ping is between 10 and 39 inclusive.
        this.ping = 10 + (new Random().nextInt(30));
        this.dataWatcher = new WrappedDataWatcher();
    }

    /**
     * Picks one item from each DefaultItems array and sends five equipment packets. Each array
     * must be non-empty or nextInt throws IllegalArgumentException. Only the viewer sees the
     * items, and nothing is stored here.
     */
    public void randomizeEquipment() {
        this.sendEquipment(EquipmentSlot.HAND, DefaultItems.tools[new Random().nextInt(DefaultItems.tools.length)]);
        this.sendEquipment(EquipmentSlot.FEET,  DefaultItems.bootArmor[new Random().nextInt(DefaultItems.bootArmor.length)]);
        this.sendEquipment(EquipmentSlot.LEGS,  DefaultItems.legArmor[new Random().nextInt(DefaultItems.legArmor.length)]);
        this.sendEquipment(EquipmentSlot.CHEST,  DefaultItems.chestArmor[new Random().nextInt(DefaultItems.chestArmor.length)]);
        this.sendEquipment(EquipmentSlot.HEAD,  DefaultItems.helmets[new Random().nextInt(DefaultItems.helmets.length)]);
    }

    /**
     * The two bits don't overlap, so the sum equals a bitwise OR: sprinting and invisible together
     * give 0x08 + 0x20 = 0x28.
     */
    private byte computeFlags() {
        byte sprint = (byte) (sprinting ? 0x08 : 0x0); //&1000
        byte invisible = (byte) (this.invisible ? 0x20 : 0x0); //&0100000
        return (byte) (sprint + invisible);
    }

    public boolean isSprinting() {
        return sprinting;
    }

    /**
     * Sends every entry in the data watcher, so callers must set entries with setMetadata first.
     */
    public void sendMetadata() {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_METADATA);
        packet.getIntegers().write(0, this.getEntityId());
        packet.getWatchableCollectionModifier().write(0, dataWatcher.getWatchableObjects());
        PacketSender.sendPacket(this.getPlayer(), packet);
    }

    public WrappedDataWatcher getDataWatcher() {
        return dataWatcher;
    }

    /**
     * Rebuilds the whole flag byte at index 0, so the current sprinting value is sent as well.
     */
    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
        setMetadata(0, computeFlags(), Byte.class);
        sendMetadata();
    }

    /**
     * On 1.8 an entry is keyed by index alone; from 1.9 each entry also needs the serializer
     * registered for its Java class, which is looked up from clazz.
     */
    private void setMetadata(int index, Object value, Class clazz) {
        if(ServerVersion.getMinorVersion() == 8) {
            this.dataWatcher.setObject(index, value);
        } else {
            //1.9+
            this.dataWatcher.setObject(new WrappedDataWatcher.WrappedDataWatcherObject(index,
                    WrappedDataWatcher.Registry.get(clazz)), value);
        }
    }

    /**
     * Writes the flag byte and the health at the index for this version, then sends both along
     * with anything else already in the watcher.
     */
    private void sendFullMetadata() {
        setMetadata(0, computeFlags(), Byte.class);
        // The health entry is index 9 from 1.17, 8 from 1.14, 7 on 1.10 to 1.13 and 6 on 1.8 and 1.9.
        if(ServerVersion.getMinorVersion() >= 17) {
            setMetadata(9, health, Float.class);
        } else if(ServerVersion.getMinorVersion() >= 14) {
            setMetadata(8, health, Float.class);
        } else {
            if(ServerVersion.getMinorVersion() >= 10) {
                setMetadata(7, health, Float.class);
            } else {
                setMetadata(6, health, Float.class);
            }
        }
        sendMetadata();
    }

    /**
     * The tab-list entry is sent first because the spawn packet carries only the UUID, and the
     * client takes the name and profile from its player-list entry.
     */
    public void spawn() {
        {
            PacketContainer packet = new PacketContainer(PacketType.Play.Server.PLAYER_INFO);
            packet.getPlayerInfoAction().write(0, EnumWrappers.PlayerInfoAction.ADD_PLAYER);

            List<PlayerInfoData> playerInfoData = new ArrayList<>();

            // The display name is the same plain name, and the game mode is fixed to survival.
            PlayerInfoData data = new PlayerInfoData(this.getGameProfile(), this.ping, EnumWrappers.NativeGameMode.SURVIVAL, WrappedChatComponent.fromText(this.name));

            playerInfoData.add(data);

            packet.getPlayerInfoDataLists().write(0, playerInfoData);

            PacketSender.sendPacket(this.player, packet);
        }

        PacketContainer spawnEntity = new PacketContainer(PacketType.Play.Server.NAMED_ENTITY_SPAWN);

        spawnEntity.getIntegers().write(0, this.entityId);
        spawnEntity.getUUIDs().write(0, this.uniqueId);

        if (ServerVersion.getMinorVersion() == 8) {
            // 1.8 uses fixed-point integers in 1/32 of a block, so x = 10.5 is sent as 336; later
            // versions take raw doubles.
            spawnEntity.getIntegers().write(1, (int) (location.getX() * 32D)).
                    write(2, (int) (location.getY() * 32D)).
                    write(3, (int) (location.getZ() * 32D));
        } else {
            spawnEntity.getDoubles().write(0, location.getX()).
                    write(1, location.getY()).
                    write(2, location.getZ());
        }

        // Angles are scaled from 360 degrees to 256 steps, so a yaw of 90 becomes 64.
        spawnEntity.getBytes().write(0, (byte) (location.getYaw() * 256.0F / 360.0F)).write(1, (byte) (location.getPitch() * 256.0F / 360.0F));

        if(ServerVersion.getMinorVersion() == 8) {
            // 1.8 has one more integer field here, which is written as 0.
            spawnEntity.getIntegers().write(4, 0);
        }

        if(ServerVersion.getMinorVersion() < 15) {
            // Before 1.15 the spawn packet itself carries the watcher, which at this point holds
            // only entries set earlier, such as by setInvisible.
            spawnEntity.getDataWatcherModifier().write(0, dataWatcher);
        }

        PacketSender.sendPacket(this.getPlayer(), spawnEntity);

        // Metadata follows the spawn packet so the entity already exists on the client when it
        // arrives.
        sendFullMetadata();
    }

    /**
     * Destroys the entity, then drops its tab entry. The profile is rebuilt from the same UUID and
     * name, so it matches the entry that spawn added.
     */
    public void despawn() {
        PacketContainer destroyPacket = new PacketContainer(PacketType.Play.Server.ENTITY_DESTROY);
        destroyPacket.getIntegerArrays().write(0, new int[]{this.getEntityId()});
        PacketSender.sendPacket(this.getPlayer(), destroyPacket);

        PacketContainer playerListPacket = new PacketContainer(PacketType.Play.Server.PLAYER_INFO);
        playerListPacket.getPlayerInfoAction().write(0, EnumWrappers.PlayerInfoAction.REMOVE_PLAYER);

        List<PlayerInfoData> infoData = new ArrayList<>();
        infoData.add(new PlayerInfoData(this.getGameProfile(), 0, EnumWrappers.NativeGameMode.SURVIVAL, WrappedChatComponent.fromText(this.name)));

        playerListPacket.getPlayerInfoDataLists().write(0, infoData);

        PacketSender.sendPacket(this.getPlayer(), playerListPacket);
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /**
     * The float is narrowed to int and then wraps into a byte: 270 degrees gives 192, which is
     * stored as -64.
     */
    private static byte toByteAngle(float angle) {
        return (byte) (angle * (256.0F / 360.0F)); //convert to byte range. There are 360 degrees rotation and byte's range between -128 and 127 (255).
    }

    /**
     * Head yaw is separate from body rotation, so sendMovement sends this after every relative
     * move or look packet.
     */
    public void sendHeadRotation(float yaw) {
        PacketContainer headRotationPacket = new PacketContainer(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
        headRotationPacket.getIntegers().write(0, this.entityId);
        headRotationPacket.getBytes().write(0, toByteAngle(yaw));
        PacketSender.sendPacket(this.player, headRotationPacket);
    }

    public void swingMainHand() {
        PacketContainer swingArm = new PacketContainer(PacketType.Play.Server.ANIMATION);
        // Sends animation value 0 for the main hand.
        swingArm.getIntegers().write(0, this.entityId).write(1, 0);
        PacketSender.sendPacket(this.getPlayer(), swingArm);
    }

    public void sendEquipment(EquipmentSlot slot, ItemStack itemStack) {
        PacketContainer equipment = new PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT);
        equipment.getIntegers().write(0, this.entityId);
        equipment.getItemModifier().write(0, itemStack);

        // 1.8 takes the slot as an integer ordinal. Later versions map the Bukkit slot ordinal
        // into ProtocolLib's ItemSlot enum, which relies on both enums listing their slots in the
        // same order.
        if(ServerVersion.getMinorVersion() == 8) {
            equipment.getIntegers().write(1, slot.ordinal());
        } else {
            equipment.getItemSlots().write(0, EnumWrappers.ItemSlot.values()[slot.ordinal()]);
        }

        PacketSender.sendPacket(this.player, equipment);
    }

    public void playHurtAnimation() {
        // Before 1.12 the hurt effect is an animation packet with value 1; from 1.12 it is entity
        // status byte 2. The return keeps the older branch from sending both.
        if(ServerVersion.getMinorVersion() < 12) {
            PacketContainer animationPacket = new PacketContainer(PacketType.Play.Server.ANIMATION);
            animationPacket.getIntegers().write(0, this.entityId).write(1, 1);
            PacketSender.sendPacket(this.player, animationPacket);
            return;
        }
        PacketContainer entityStatusPacket = new PacketContainer(PacketType.Play.Server.ENTITY_STATUS);
        entityStatusPacket.getIntegers().write(0, this.entityId);
        entityStatusPacket.getBytes().write(0, (byte) 2);
        PacketSender.sendPacket(this.player, entityStatusPacket);
    }

    /**
     * Built fresh from the UUID and name on each call, so spawn and despawn describe the same
     * profile.
     */
    public WrappedGameProfile getGameProfile() {
        return new WrappedGameProfile(this.uniqueId, this.name);
    }

    public void addPotionEffect(PotionEffect effect) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_EFFECT);
        // The duration goes out unchanged, in ticks as the effect gives it. Effect id, amplifier
        // and particle flag are cast to bytes, so an amplifier above 127 wraps negative.
        packet.getIntegers().write(0, this.entityId).write(1, effect.getDuration());
        packet.getBytes().write(0, (byte) effect.getType().getId()).write(1, (byte) effect.getAmplifier()).write(2, (byte) (effect.hasParticles() ? 1 : 0));
        PacketSender.sendPacket(this.getPlayer(), packet);
    }

    /**
     * Chooses between a teleport and a relative packet, then stores loc as the new reference in
     * every case, including when nothing changed.
     */
    public void sendMovement(Location loc, boolean onGround) {

        // The teleport threshold applies to the sum of the three axis distances, so no single axis
        // can exceed it. A move of (5, 0, 0) teleports on 1.8 but is sent as a relative move on
        // later versions.
        if (Math.abs(loc.getX() - (this.location.getX())) + Math.abs(loc.getY() - (this.location.getY())) + Math.abs(loc.getZ() - (this.location.getZ())) > (ServerVersion.getMinorVersion() > 8 ? 8D : 4D)) {
            sendTeleport(loc, onGround);
        } else {
            PacketType packetType = null;

            // These are exact double and float comparisons, so any tiny change counts as a move or
            // a look.
            boolean doneMove = (loc.getX() != this.location.getX() || loc.getY() != this.location.getY() || loc.getZ() != this.location.getZ());
            boolean doneLook = loc.getYaw() != this.location.getYaw() || loc.getPitch() != this.location.getPitch();

            // nothing changed, so no packet is sent
            if (!doneMove && !doneLook) {
                this.location = loc;
                return;
            }

            // Exactly one of these three cases applies, since the case where nothing changed has
            // already returned.
            if (doneMove && !doneLook)
                packetType = PacketType.Play.Server.REL_ENTITY_MOVE;
            if (doneMove && doneLook)
                packetType = PacketType.Play.Server.REL_ENTITY_MOVE_LOOK;
            if (!doneMove && doneLook)
                packetType = PacketType.Play.Server.ENTITY_LOOK;

            PacketContainer packet = new PacketContainer(packetType);

            packet.getIntegers().write(0, this.entityId);

            if (doneMove) {
                if (ServerVersion.getMinorVersion() == 8) {
                    int i = 0;
                    // 1.8 deltas are differences of 1/32-block positions stored as bytes: moving x
                    // from 10.0 to 10.5 gives 336 - 320 = 16.
                    packet.getBytes().
                            write(i, (byte) ((int) (loc.getX() * 32D) - (int) (location.getX() * 32D))).
                            write(i + 1, (byte) ((int) (loc.getY() * 32D) - (int) (location.getY() * 32D))).
                            write(i + 2, (byte) ((int) (loc.getZ() * 32D) - (int) (location.getZ() * 32D)));

                } else {
                    int i = 0;
                    // From 1.9 the delta unit is 1/4096 of a block (32 x 128), so moving 0.5
                    // blocks gives 2048. Versions 1.9 to 1.13 store it in integer fields 1 to 3,
                    // after the entity id.
                    if (ServerVersion.getMinorVersion() > 8 && ServerVersion.getMinorVersion() <= 13) {
                        i = 1;
                        packet.getIntegers().
                                write(i, (int) (Math.floor(loc.getX() * 32D * 128D) - Math.floor(location.getX() * 32D * 128D))).
                                write(i + 1, (int) (Math.floor(loc.getY() * 32D * 128D) - Math.floor(location.getY() * 32D * 128D))).
                                write(i + 2, (int) (Math.floor(loc.getZ() * 32D * 128D) - Math.floor(location.getZ() * 32D * 128D)));
                    } else {
                        // From 1.14 the same 1/4096 deltas go into short fields starting at 0,
                        // while the entity id stays in the integer fields.
                        if (ServerVersion.getMinorVersion() >= 14)
                            packet.getShorts().
                                    write(i, (short) (Math.floor(loc.getX() * 32D * 128D) - Math.floor(location.getX() * 32D * 128D))).
                                    write(i + 1, (short) (Math.floor(loc.getY() * 32D * 128D) - Math.floor(location.getY() * 32D * 128D))).
                                    write(i + 2, (short) (Math.floor(loc.getZ() * 32D * 128D) - Math.floor(location.getZ() * 32D * 128D)));
                    }
                }
            }

            if (doneLook) {
                int i = 0;
                // On 1.8 the three position bytes come first, so yaw and pitch sit at byte indices
                // 3 and 4.
                if (ServerVersion.getMinorVersion() <= 8)
                    i = 3;
                packet.getBytes().
                        write(i, toByteAngle(loc.getYaw())).
                        write(i + 1, toByteAngle(loc.getPitch()));
            }

            packet.getBooleans().write(0, onGround);

            PacketSender.sendPacket(this.getPlayer(), packet);

            sendHeadRotation(loc.getYaw());
        }

        this.location = loc;
    }

    /**
     * Sends an absolute position with the same version split as spawn. It does not update location
     * itself, so a direct call leaves the reference for the next sendMovement unchanged.
     */
    public void sendTeleport(Location loc, boolean onGround) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT);

        packet.getIntegers().write(0, this.entityId);

        if (ServerVersion.getMinorVersion() == 8) {
            packet.getIntegers().
                    write(1, (int) (loc.getX() * 32D)).
                    write(2, (int) (loc.getY() * 32D)).
                    write(3, (int) (loc.getZ() * 32D));

        } else {
            packet.getDoubles().
                    write(0, loc.getX()).
                    write(1, loc.getY()).
                    write(2, loc.getZ());
        }

        packet.getBytes().
                write(0, (byte) (loc.getYaw() * 256.0F / 360.0F)).
                write(1, (byte) (loc.getPitch() * 256.0F / 360.0F));

        packet.getBooleans().write(0, onGround);

        PacketSender.sendPacket(this.getPlayer(), packet);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored reference, which sendMovement replaces rather than mutates.
     */
    public Location getLocation() {
        return location;
    }

    public Player getPlayer() {
        return player;
    }

    public int getEntityId() {
        return entityId;
    }

    public int getPing() {
        return ping;
    }

    public float getHealth() {
        return health;
    }

    public boolean isInvisible() {
        return invisible;
    }
}
