/*
 * Makes a player entity that exists only on one viewer's client, by sending that viewer
 * ProtocolLib packets to show it, move it, animate it, dress it and remove it. Each instance keeps
 * its entity id, UUID, name, last sent location and a data watcher holding the flag and health
 * metadata. spawn has to come first: it adds a tab-list entry, then the entity, then its metadata,
 * and despawn undoes this in reverse. moveTo sends relative moves from the stored location, or a
 * teleport for long jumps. Packet field layouts branch on the number from
 * ServerVersion.getVersion().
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
     * Last position sent to the viewer; moveTo computes relative deltas from it, so it must match
     * what the client believes.
     */
    private Location location;
    /**
     * Holds metadata entries set through setMetadata; the same watcher is embedded in the spawn
     * packet and read again for every metadata packet.
     */
    private WrappedDataWatcher dataWatcher;
    /**
     * The only client that receives this entity's packets.
     */
    private Player player;
    private UUID uuid;
    private String name;

    private float health;
    public boolean invisible;
    /**
     * Public and writable directly, but a change only reaches the client the next time the flags
     * byte is rebuilt and sent, as setInvisible and sendMetadata do.
     */
    public boolean sprinting = false;

    private int entityId;
    private int ping;

    public FakePlayer(Player player, String name, UUID uuid, int entityId, Location spawnLocation) {
        this.player = player;
        this.name = name;
        this.uuid = uuid;
        this.entityId = entityId;
        this.location = spawnLocation;

        health = 20.0f;
        invisible = false;

        // Shown tab-list latency, from 10 to 39 inclusive.
        ping = 10 + new Random().nextInt(30);
        dataWatcher = new WrappedDataWatcher();
    }

    public WrappedGameProfile getGameProfile() {
        return new WrappedGameProfile(uuid, name);
    }

    /**
     * Order matters: the tab-list entry carrying the game profile is sent before the entity spawn
     * that refers to the same UUID.
     */
    public void spawn() {
        // Player info
        PacketContainer playerInfo = new PacketContainer(PacketType.Play.Server.PLAYER_INFO);
        playerInfo.getPlayerInfoAction()
                .write(0, EnumWrappers.PlayerInfoAction.ADD_PLAYER);
        List<PlayerInfoData> playerInfoList = new ArrayList<>();
        playerInfoList.add(new PlayerInfoData(this.getGameProfile(), this.ping,
                EnumWrappers.NativeGameMode.SURVIVAL, WrappedChatComponent.fromText(this.name)));
        playerInfo.getPlayerInfoDataLists().write(0, playerInfoList);

        PacketSender.send(this.player, playerInfo);

        // Spawn entity
        PacketContainer spawnNamedEntity = new PacketContainer(PacketType.Play.Server.NAMED_ENTITY_SPAWN);
        spawnNamedEntity.getIntegers()
                .write(0, entityId);
        spawnNamedEntity.getUUIDs()
                .write(0, this.uuid);
        // On version 8, position is sent as fixed-point integers in 1/32 block: x = 10.5 becomes
        // (int) 336.0 = 336. Later versions take raw doubles.
        if(ServerVersion.getVersion() == 8) {
            spawnNamedEntity.getIntegers()
                    .write(1, (int) (this.location.getX() * 32.0D))
                    .write(2, (int) (this.location.getY() * 32.0D))
                    .write(3, (int) (this.location.getZ() * 32.0D));
        }else{
            spawnNamedEntity.getDoubles()
                    .write(0, this.location.getX())
                    .write(1, this.location.getY())
                    .write(2, this.location.getZ());
        }
        // Degrees become a 1/256-turn byte: yaw 90 gives 90 * 256 / 360 = 64.
        spawnNamedEntity.getBytes()
                .write(0, (byte) (this.location.getYaw() * 256.0f / 360.0f))
                .write(1, (byte) (this.location.getPitch() * 256.0f / 360.0f));
        if(ServerVersion.getVersion() == 8) {
            spawnNamedEntity.getIntegers().write(4, 0); //1.8
        }
        if(ServerVersion.getVersion() < 15) {
            // Below version 15 the watcher, with whatever entries were set before spawning,
            // travels inside the spawn packet; sendMetadata then sends the flag and health entries
            // in a separate packet for every version.
            spawnNamedEntity.getDataWatcherModifier().write(0, this.dataWatcher);
        }
        PacketSender.send(this.player, spawnNamedEntity);

        sendMetadata();
    }

    /**
     * Destroys the entity before removing its tab-list entry, the reverse of spawn; the removal
     * entry only needs to match by profile, so latency is written as 0.
     */
    public void despawn() {
        // Despawn entity
        PacketContainer destroyEntity = new PacketContainer(PacketType.Play.Server.ENTITY_DESTROY);
        destroyEntity.getIntegerArrays()
                .write(0, new int[] {this.entityId});
        PacketSender.send(this.player, destroyEntity);

        // Remove player info
        PacketContainer playerInfo = new PacketContainer(PacketType.Play.Server.PLAYER_INFO);
        playerInfo.getPlayerInfoAction()
                .write(0, EnumWrappers.PlayerInfoAction.REMOVE_PLAYER);
        List<PlayerInfoData> playerInfoList = new ArrayList<>();
        playerInfoList.add(new PlayerInfoData(this.getGameProfile(), 0,
                EnumWrappers.NativeGameMode.SURVIVAL, WrappedChatComponent.fromText(this.name)));
        playerInfo.getPlayerInfoDataLists().write(0, playerInfoList);

        PacketSender.send(this.player, playerInfo);
    }

    public void sendEntityMetadata() {
        // Metadata
        PacketContainer packet = new PacketContainer(
                PacketType.Play.Server.ENTITY_METADATA);
        packet.getIntegers().write(0, entityId);
        packet.getWatchableCollectionModifier().write(0, this.dataWatcher.getWatchableObjects());
        PacketSender.send(this.player, packet);
    }

    // Invisible
    public boolean isInvisible() {
        return invisible;
    }
    /**
     * Only index 0 (the flags byte) is updated and resent, and it also carries the current
     * sprinting value.
     */
    public void setInvisible(boolean invisible) {
        this.invisible = invisible;

        setMetadata(0, buildFlags(), Byte.class);
        sendEntityMetadata();
    }

    /**
     * Bit 3 (8) marks sprinting and bit 5 (32) marks invisible, so both together give 40.
     */
    private byte buildFlags() {
        int flags = 0;
        if(this.sprinting) {
            flags += 8;
        }
        if(this.invisible) {
            flags += 32;
        }
        return (byte) flags;
    }

    public void swingArm() {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ANIMATION);
        packet.getIntegers().write(0, entityId).write(1, 0);
        PacketSender.send(this.player, packet);
    }

    // Equipment
    public void setEquipment(EquipmentSlot slot, ItemStack item) {
        // Set item
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT);
        packet.getIntegers().write(0, entityId);
        packet.getItemModifier().write(0, item);
        if(ServerVersion.getVersion() == 8) {
            packet.getIntegers().write(1, slot.ordinal());
        }else{
            packet.getItemSlots().write(0, EnumWrappers.ItemSlot.values()[slot.ordinal()]);
        }
        PacketSender.send(this.player, packet);
    }

    // Get location
    public Location getLocation() {
        return this.location;
    }

    // Move To
    public void moveTo(Location target, boolean onGround) {
        // distanceMoved is the sum of the absolute axis differences, not the straight-line
        // distance: going from (0,0,0) to (3,2,4) gives 9, which is over 8, so a teleport is sent.
        double maxDistanceInOneTick = ServerVersion.getVersion() > 8 ? 8D : 4D;
        double distanceMoved = Math.abs(target.getX() - this.location.getX()) + Math.abs(target.getY() - this.location.getY()) + Math.abs(target.getZ() - this.location.getZ());
        if(distanceMoved > maxDistanceInOneTick) {
            teleport(target, onGround);
            // teleport leaves the stored location alone, so it is updated here; otherwise later
            // deltas would start from the old spot.
            this.location = target;
            return;
        }

        // Exact float comparisons, so any tiny change counts as movement or rotation.
        boolean rotChanged = target.getYaw() != this.location.getYaw()
                || target.getPitch() != this.location.getPitch();
        boolean moveChanged = target.getX() != this.location.getX()
                || target.getY() != this.location.getY()
                || target.getZ() != this.location.getZ();
        if(!rotChanged && !moveChanged) {
            this.location = target;
            return;
        }

        // Only one of the three branches below can match once the no-change case has returned, so
        // type is never left null.
        PacketType type = null;
        if (moveChanged && !rotChanged) {
            type = PacketType.Play.Server.REL_ENTITY_MOVE;
        }
        if (moveChanged && rotChanged) {
            type = PacketType.Play.Server.REL_ENTITY_MOVE_LOOK;
        }
        if (!moveChanged && rotChanged) {
            type = PacketType.Play.Server.ENTITY_LOOK;
        }
        PacketContainer move = new PacketContainer(type);

        move.getIntegers().write(0, entityId);

        if (moveChanged) {
            // MC 1.8
            if(ServerVersion.getVersion() == 8) {
                // X Rel
                move.getBytes().write(0, (byte) ((int) (target.getX() * 32d) - (int) (this.location.getX() * 32d)));
                // Y Rel
                move.getBytes().write(1, (byte) ((int) (target.getY() * 32d) - (int) (this.location.getY() * 32d)));
                // Z Rel
                move.getBytes().write(2, (byte) ((int) (target.getZ() * 32d) - (int) (this.location.getZ() * 32d)));
            }else if(ServerVersion.getVersion() > 8 && ServerVersion.getVersion() <= 13) {
                // From version 9 the unit is 1/4096 block (32 * 128); moving 0.5 block gives 2048.
                // Versions up to 13 take these as integers.
                move.getIntegers().write(1, (int) (Math.floor(target.getX() * 32d * 128d) - Math.floor(this.location.getX() * 32d * 128d)))
                        .write(2, (int) (Math.floor(target.getY() * 32d * 128d) - Math.floor(this.location.getY() * 32d * 128d)))
                        .write(3, (int) (Math.floor(target.getZ() * 32d * 128d) - Math.floor(this.location.getZ() * 32d * 128d)));
            }else if(ServerVersion.getVersion() >= 14){
                // From version 14 the same 1/4096-block deltas go into shorts, whose range of
                // -32768 to 32767 covers just under 8 blocks per axis.
                move.getShorts().write(0, (short) (Math.floor(target.getX() * 32d * 128d) - Math.floor(this.location.getX() * 32d * 128d)))
                        .write(1, (short) (Math.floor(target.getY() * 32d * 128d) - Math.floor(this.location.getY() * 32d * 128d)))
                        .write(2, (short) (Math.floor(target.getZ() * 32d * 128d) - Math.floor(this.location.getZ() * 32d * 128d)));
            }
        }

        if (rotChanged) {
            // On version 8 byte slots 0 to 2 hold the position deltas, so yaw and pitch take slots
            // 3 and 4; later versions keep positions elsewhere, so rotation starts at slot 0.
            move.getBytes().write(ServerVersion.getVersion() > 8 ? 0 : 3, toAngle(target.getYaw()))
                    .write(ServerVersion.getVersion() > 8 ? 1 : 4, toAngle(target.getPitch()));
        }

        move.getBooleans().write(0, onGround);

        PacketSender.send(this.player, move);

        // The head has its own rotation packet; without it the body would turn while the head kept
        // its old yaw.
        setHeadRotation(target.getYaw());
        this.location = target;
    }

    /**
     * Uses the same coordinate and angle encoding as spawn; callers other than moveTo must update
     * location themselves.
     */
    public void teleport(Location location, boolean onGround) {
        PacketContainer move = new PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT);
        move.getIntegers().write(0, entityId);
        if(ServerVersion.getVersion() == 8) {
            move.getIntegers().write(1, (int) (location.getX() * 32.0D))
                    .write(2, (int) (location.getY() * 32.0D))
                    .write(3, (int) (location.getZ() * 32.0D));
        }else{
            move.getDoubles()
                    .write(0, location.getX())
                    .write(1, location.getY())
                    .write(2, location.getZ());
        }

        move.getBytes().write(0, (byte) (location.getYaw() * 256.0f / 360.0f))
                .write(1, (byte) (location.getPitch() * 256.0f /360.0f));
        move.getBooleans().write(0, onGround);

        PacketSender.send(this.player, move);
    }

    public void setHeadRotation(float yaw) {
        // Send packet
        PacketContainer headYaw = new PacketContainer(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
        headYaw.getIntegers().write(0, entityId);
        headYaw.getBytes().write(0, toAngle(yaw));
        PacketSender.send(this.player, headYaw);
    }

    // Equipment
    public void randomizeEquipment() {
        // Each kit array must be non-empty, since Random.nextInt(0) throws
        // IllegalArgumentException.
        setEquipment(EquipmentSlot.HAND, ItemKits.tools[new Random().nextInt(ItemKits.tools.length)]);
        setEquipment(EquipmentSlot.FEET, ItemKits.boots[new Random().nextInt(ItemKits.boots.length)]);
        setEquipment(EquipmentSlot.LEGS, ItemKits.leggings[new Random().nextInt(ItemKits.leggings.length)]);
        setEquipment(EquipmentSlot.CHEST, ItemKits.chestplates[new Random().nextInt(ItemKits.chestplates.length)]);
        setEquipment(EquipmentSlot.HEAD, ItemKits.helmets[new Random().nextInt(ItemKits.helmets.length)]);
    }

    // Degrees to the protocol's 1/256 turn angle
    private static byte toAngle(float angle) {
        // 0.7111111 is 256 / 360, so 180 degrees gives 128, which the byte cast turns into -128,
        // the same half turn.
        return (byte)(int)(angle * 0.7111111F);
    }

    private void setMetadata(int index, Object value, Class<?> type) {
        // Version 8 watchers are keyed by index alone; later ones need a WrappedDataWatcherObject
        // with a serializer looked up from the value's class, so type must match the value (Byte
        // for flags, Float for health).
        if(ServerVersion.getVersion() == 8) {
            this.dataWatcher.setObject(index, value);
        }else{
            this.dataWatcher.setObject(new WrappedDataWatcher.WrappedDataWatcherObject(index, WrappedDataWatcher.Registry.get(type)), value);
        }
    }

    private void sendMetadata() {
        // Set metadata
        setMetadata(0, buildFlags(), Byte.class);
        // The health metadata index moves with the version: 6 on versions 8 and 9, 7 on versions 10
        // to 13, 8 on versions 14 to 16, and 9 from version 17.
        if(ServerVersion.getVersion() >= 17) {
            // health is only set to 20.0 in the constructor, so this always sends full health.
            setMetadata(9, health, Float.class);
        }else if(ServerVersion.getVersion() >= 14) {
            setMetadata(8, health, Float.class);
        }else if(ServerVersion.getVersion() >= 10) {
            setMetadata(7, health, Float.class);
        }else{
            setMetadata(6, health, Float.class);
        }
        sendEntityMetadata();
    }

    public void playHurtAnimation() {
        // Below version 12 the hurt effect is animation id 1 on the ANIMATION packet; from 12 it
        // is entity status 2.
        if(ServerVersion.getVersion() < 12) {
            PacketContainer statusPacket = new PacketContainer(PacketType.Play.Server.ANIMATION);
            statusPacket.getIntegers().write(0, entityId).write(1, 1);
            PacketSender.send(this.player, statusPacket);
            return;
        }

        PacketContainer packet = new PacketContainer(
                PacketType.Play.Server.ENTITY_STATUS);
        packet.getIntegers().write(0, entityId);
        packet.getBytes().write(0, (byte)2);
        PacketSender.send(this.player, packet);
    }

    // Get uuid
    public UUID getUniqueId() {
        return this.uuid;
    }
    // Get entity id
    public int getEntityId() {
        return this.entityId;
    }
    // Get name
    public String getName() {
        return this.name;
    }
    // Get player
    public Player getPlayer() {
        return this.player;
    }
    // Get metadata
    public WrappedDataWatcher getDataWatcher() {
        return this.dataWatcher;
    }
    // Get ping
    public int getPing() {
        return this.ping;
    }
    // Get health
    public float getHealth() {
        return this.health;
    }

    public boolean isSprinting() {
        return this.sprinting;
    }
    // Add potion effect
    public void addPotionEffect(PotionEffect data) {
        // Send packet
        PacketContainer effectPacket = new PacketContainer(PacketType.Play.Server.ENTITY_EFFECT);
        // Duration is sent in the packet's integer field, while the effect id, amplifier and
        // particle flag are narrowed to bytes, so values above 127 wrap to negatives.
        effectPacket.getIntegers().write(0, entityId).write(1, data.getDuration());
        effectPacket.getBytes()
                .write(0, (byte) data.getType().getId())
                .write(1, (byte) data.getAmplifier())
                .write(2, (byte) ((data.hasParticles()) ? 1 : 0));
        PacketSender.send(this.player, effectPacket);
    }
}
