/*
 * Drives a client-side-only player for one owning player by sending ProtocolLib packets to that
 * player alone, with no server entity behind it. The constructor only stores state, and spawn must
 * run first: it adds a player-info entry, spawns the entity and pushes health and flag metadata.
 * Later calls reuse the same entity id and UUID for equipment, hurt, swing, potion, metadata and
 * movement packets, and despawn removes both the entity and the info entry. Packet layouts branch
 * on VersionUtil.getVersion(), with value 8 using the older fixed-point integer fields. The stored
 * location is the base from which moveTo computes relative deltas.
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

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class EntityFakePlayer {
	// Player
	@Getter
	private Player player;
	@Getter
	private String name;
	@Getter
	private float health;
	/**
	 * Sent as metadata by sendVitals; it stays 20 because no method here changes it.
	 */
	@Getter
	private UUID uuid;
	/**
	 * Latency shown in the player-info entry at spawn; the constructor picks it from 10 to 39.
	 */
	@Getter
	private int ping;
	//Updating
	@Getter
	private Location location;
	/* ENTITY */
	@Getter
	private int entityId;
	@Getter
	public boolean invisible;
	@Getter
	public boolean sprinting = false;
	
	//Meta data
	@Getter
	private WrappedDataWatcher dataWatcher;
	
	public EntityFakePlayer(Player owner,String name,UUID uuid,int id,Location loc) {
		//初始化
		this.player = owner;
		this.name = name;
		this.uuid = uuid;
		this.entityId = id;
		this.location = loc;
		this.health = 20;
		this.invisible = false;
		
		ping = 10 + new Random().nextInt(30);
		
		// Starts empty; sendVitals fills the flag and health entries.
		this.dataWatcher = new WrappedDataWatcher();
	}
	
	public void spawn() {
		// Spawn player
		PacketContainer packet = new PacketContainer(PacketType.Play.Server.PLAYER_INFO);
		
		packet.getPlayerInfoAction().write(0, EnumWrappers.PlayerInfoAction.ADD_PLAYER);
		
		List<PlayerInfoData> playerInfoData = new ArrayList<PlayerInfoData>();
		
		playerInfoData.add(new PlayerInfoData(this.getGameProfile(),ping,EnumWrappers.NativeGameMode.SURVIVAL,WrappedChatComponent.fromText(name)));
		
		packet.getPlayerInfoDataLists().write(0, playerInfoData);
		
		PacketSender.send(player,packet);
		
		// Spawn entity
		PacketContainer packet2 = new PacketContainer(PacketType.Play.Server.NAMED_ENTITY_SPAWN);
		packet2.getIntegers().write(0, entityId);
		packet2.getUUIDs().write(0, uuid);
        // Later versions take absolute doubles. Version 8 takes fixed-point ints of blocks times
        // 32, so x = 10.5 becomes 336.
        if (VersionUtil.getVersion() != 8) {
            packet2.getDoubles().write(0, this.location.getX()).write(1, this.location.getY()).write(2, this.location.getZ());
        } else {
            packet2.getIntegers()
                    .write(1, (int) (this.location.getX() * 32))
                    .write(2, (int) (this.location.getY() * 32))
                    .write(3, (int) (this.location.getZ() * 32));
        }
        // Scales degrees to a 256-step byte, so yaw 90 gives 64 and yaw 270 gives 192, which wraps
        // to -64.
        packet2.getBytes().write(0, (byte) ((location.getYaw() * 256.0F) / 360.0F)).write(1, (byte) ((location.getPitch() * 256.0F) / 360.0F));
        
        if (VersionUtil.getVersion() == 8) {

            packet2.getIntegers().write(4, 0);
        }
        
        // From 15 on the spawn packet carries no watcher, so the values reach the client only
        // through the metadata packet that sendVitals sends next.
        if (VersionUtil.getVersion() < 15) {
            packet2.getDataWatcherModifier().write(0, this.dataWatcher);
        }
        
        PacketSender.send(player, packet2);
        
        sendVitals();
	}
	
	public void setInvisible(boolean invisibility) {
        this.invisible = invisibility;
        // Recomputes the whole flag byte, so a set sprinting bit is kept alongside the new
        // invisible bit.
        this.setMetadata(0, computeMetadataFlags(), Byte.class);
        this.sendMetadata();
 }
	
	// Despawn this entity 
	public void despawn() {
		// Destroys the entity first, then drops the player-info entry with the same profile.
		PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_DESTROY);
		packet.getIntegerArrays().write(0, new int[] { entityId });
		PacketSender.send(player, packet);
		
		// Remove player
		PacketContainer packet2 = new PacketContainer(PacketType.Play.Server.PLAYER_INFO);
		packet2.getPlayerInfoAction().write(0, EnumWrappers.PlayerInfoAction.REMOVE_PLAYER);
		List<PlayerInfoData> playerInfoData = new ArrayList<PlayerInfoData>();
		playerInfoData.add(new PlayerInfoData(this.getGameProfile(), 0, EnumWrappers.NativeGameMode.SURVIVAL,
                WrappedChatComponent.fromText(this.name)));
		packet2.getPlayerInfoDataLists().write(0, playerInfoData);
		PacketSender.send(player, packet2);
	}
	
	private static byte toPackedAngle(float angle) {
        // Degrees scaled by 256 / 360 into a protocol byte angle
        return (byte) (angle * 0.7111111F);
    }
	
	public WrappedGameProfile getGameProfile() {
        // A new profile on each call, built from the same UUID and name, so add and remove entries
        // match.
        return new WrappedGameProfile(this.uuid, this.name);
    }
	
	//Set vitals status
	private void sendVitals() {
        // Vitals
        this.setMetadata(0, (byte) this.computeMetadataFlags(), Byte.class);
        // The health metadata index moved between versions: 6 on 1.8 and 1.9, 7 from 1.10 to 1.13,
        // 8 from 1.14 to 1.16, and 9 from 1.17.
        if (VersionUtil.getVersion() >= 17) {
            this.setMetadata(9, this.health, Float.class);
        } else if (VersionUtil.getVersion() >= 14) {
            this.setMetadata(8, this.health, Float.class);
        } else if (VersionUtil.getVersion() >= 10) {
            this.setMetadata(7, this.health, Float.class);
        } else {
            this.setMetadata(6, this.health, Float.class);
        }
        this.sendMetadata();
        
    }
	
	/**
	 * Below 12 the hurt effect is animation id 1. From 12 on it is entity status 2.
	 */
	public void sendHurt() {
        if (VersionUtil.getVersion() < 12) {
            PacketContainer packet = new PacketContainer(PacketType.Play.Server.ANIMATION);
            packet.getIntegers().write(0, entityId).write(1, 1); // Hurt animation
            PacketSender.send(player, packet);
        } else {
            PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_STATUS);
            packet.getIntegers().write(0, entityId);
            packet.getBytes().write(0, (byte) 2); // Hurt
            PacketSender.send(player, packet);
        }
    }
	
	/**
     * Sends the current metadata to the owning player.
     */
    public void sendMetadata() {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_METADATA);
        packet.getIntegers().write(0, this.entityId);
        // Sends every entry in the watcher, not only changed ones.
        packet.getWatchableCollectionModifier().write(0, this.dataWatcher.getWatchableObjects());
        PacketSender.send(player, packet);
    }
    
    /**
     * Sends the given item as equipment in the given slot.
     */
    public void sendEquipment(EquipmentSlot slot, ItemStack item) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT);
        packet.getIntegers().write(0, entityId);
        packet.getItemModifier().write(0, item);
        // Takes the ItemSlot at the same ordinal as the Bukkit slot, so the mapping depends on the
        // declaration order of the two enums. Version 8 writes the raw ordinal as an int.
        if (VersionUtil.getVersion() != 8) {
            packet.getItemSlots().write(0, EnumWrappers.ItemSlot.values()[slot.ordinal()]);
        } else {
            packet.getIntegers().write(1, slot.ordinal());
        }
        PacketSender.send(player, packet);
    }
    
    private byte computeMetadataFlags() {
        // Bit 8 marks sprinting and bit 32 invisible; both set give 40, neither gives 0.
        return (byte) ((this.sprinting ? 8 : 0) + (this.invisible ? 32 : 0));
    }
	
    /**
     * This method is used to set the field for the metadata.
     */
    private void setMetadata(int index, Object value, Class<?> type) {
        // Later versions key each entry by index and the registry serializer for the given class.
        // Version 8 keys it by index alone.
        if (VersionUtil.getVersion() != 8) {
            this.dataWatcher.setObject(new WrappedDataWatcher.WrappedDataWatcherObject(index, WrappedDataWatcher.Registry.get(type)), value);
        } else {
            this.dataWatcher.setObject(index, value);
        }
    }
	
	public void sendAnimation() {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ANIMATION);
        // Animation 0 swings the main arm.
        packet.getIntegers().write(0, entityId).write(1, 0); // 0 = Swing Main Arm
        PacketSender.send(player, packet);
    }
	
	public void moveTo(Location to,boolean ground) {
		// Moves farther than this limit go out as a teleport. The limit is 4 blocks on version 8
		// and 8 on later versions.
		double maxDistance = 4D;
        if (VersionUtil.getVersion() > 8) {
            maxDistance = 8D;
        }
        double diffx = Math.abs(to.getX() - this.location.getX());
        double diffy = Math.abs(to.getY() - this.location.getY());
        double diffz = Math.abs(to.getZ() - this.location.getZ());
        // Sum of the axis distances: a move from (0,64,0) to (3,64,2) gives 5, so it teleports on
        // version 8 and is sent as a relative move otherwise.
        double diff = diffx + diffy + diffz;
        if (diff > maxDistance) {
            this.teleport(to,ground);
        } else if (this.location.getYaw() != to.getYaw() || this.location.getPitch() != to.getPitch() || this.location.getX() != to.getX() || this.location.getY() != to.getY() || this.location.getZ() != to.getZ()) {
            boolean rotation = this.location.getYaw() != to.getYaw() || this.location.getPitch() != to.getPitch();
            boolean moved = this.location.getX() != to.getX() || this.location.getY() != to.getY() || this.location.getZ() != to.getZ();
            // The branches cover every case that reaches here, since at least one of rotation and
            // moved is true.
            PacketType packetType = null;
            if (rotation && !moved) {
            	packetType = PacketType.Play.Server.ENTITY_LOOK;
            }
            if (moved && rotation) {
            	packetType = PacketType.Play.Server.REL_ENTITY_MOVE_LOOK;
            }
            if (moved && !rotation) {
            	packetType = PacketType.Play.Server.REL_ENTITY_MOVE;
            }
            PacketContainer packet = new PacketContainer(packetType);
            packet.getIntegers().write(0, this.entityId);
            if (moved) {
                // Relative move deltas are encoded differently per protocol version
                if (VersionUtil.getVersion() == 8) {
                    // Each end point is truncated to fixed point before the subtraction, so
                    // rounding does not build up over many moves. A 0.5-block step gives 16 here
                    // and 2048 in the 4096-scaled branches.
                    packet.getBytes()
                            .write(0, (byte) ((int) (to.getX() * 32) - (int) (this.location.getX() * 32)))
                            .write(1, (byte) ((int) (to.getY() * 32) - (int) (this.location.getY() * 32)))
                            .write(2, (byte) ((int) (to.getZ() * 32) - (int) (this.location.getZ() * 32)));
                } else if (VersionUtil.getVersion() > 8 && VersionUtil.getVersion() <= 13) {
                    packet.getIntegers()
                            .write(1, (int) ((long) (to.getX() * 4096) - (long) (this.location.getX() * 4096)))
                            .write(2, (int) ((long) (to.getY() * 4096) - (long) (this.location.getY() * 4096)))
                            .write(3, (int) ((long) (to.getZ() * 4096) - (long) (this.location.getZ() * 4096)));
                } else if (VersionUtil.getVersion() >= 14) {
                    packet.getShorts()
                            .write(0, (short) ((long) (to.getX() * 4096) - (long) (this.location.getX() * 4096)))
                            .write(1, (short) ((long) (to.getY() * 4096) - (long) (this.location.getY() * 4096)))
                            .write(2, (short) ((long) (to.getZ() * 4096) - (long) (this.location.getZ() * 4096)));
                }
            }
            if (rotation) {
                // On version 8 the angles follow the three delta bytes at indices 3 and 4. Later
                // versions keep deltas elsewhere, so the angles start at index 0.
                packet.getBytes().write(VersionUtil.getVersion() > 8 ? 0 : 3, toPackedAngle(to.getYaw())).write(VersionUtil.getVersion() > 8 ? 1 : 4, toPackedAngle(to.getPitch()));
            }
            packet.getBooleans().write(0, ground);
            PacketSender.send(player, packet);
            // Also turns the head, which is sent as its own packet.
            this.sendHeadRotation(to.getYaw());
        }
        // Updated after either branch, so the next delta starts from this point even after a
        // teleport.
        this.location = to;
	}
	
	public void sendHeadRotation(float yaw) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
        packet.getIntegers().write(0, this.entityId);
        packet.getBytes().write(0, toPackedAngle(yaw));
        PacketSender.send(player, packet);
    }
	
	public void sendPotionEffect(PotionEffect t) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_EFFECT);
        packet.getIntegers().write(0, this.entityId).write(1, t.getDuration());
        // The effect id, amplifier and particle flag are each packed into a byte.
        packet.getBytes()
                .write(0, (byte) t.getType().getId())
                .write(1, (byte) t.getAmplifier())
                .write(2, (byte) (t.hasParticles() ? 1 : 0));
        PacketSender.send(player, packet);
    }
	
	public void equipRandomItems() {
        // Each of the five slots gets one uniformly chosen item in its own packet. An empty array
        // makes nextInt throw IllegalArgumentException.
        sendEquipment(EquipmentSlot.HAND, RandomEquipment.handItems[new Random().nextInt(RandomEquipment.handItems.length)]);
        sendEquipment(EquipmentSlot.FEET, RandomEquipment.boots[new Random().nextInt(RandomEquipment.boots.length)]);
        sendEquipment(EquipmentSlot.LEGS, RandomEquipment.leggings[new Random().nextInt(RandomEquipment.leggings.length)]);
        sendEquipment(EquipmentSlot.CHEST, RandomEquipment.chestplates[new Random().nextInt(RandomEquipment.chestplates.length)]);
        sendEquipment(EquipmentSlot.HEAD, RandomEquipment.helmets[new Random().nextInt(RandomEquipment.helmets.length)]);
    }
	
	/**
	 * Sends absolute coordinates but does not change the stored location; moveTo does that after
	 * calling it.
	 */
	public void teleport(Location to,boolean ground) {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT);
        packet.getIntegers().write(0, this.entityId);
        if (VersionUtil.getVersion() != 8) {
            packet.getDoubles().write(0, to.getX()).write(1, to.getY()).write(2, to.getZ());
        } else {
            packet.getIntegers().write(1, (int) (to.getX() * 32)).write(2, (int) (to.getY() * 32)).write(3, (int) (to.getZ() * 32));
        }
        // The angle is cast to int before byte, which gives the same result as the spawn packet's
        // encoding.
        packet.getBytes()
                .write(0, (byte) ((int) (to.getYaw() * 256.0F / 360.0F)))
                .write(1, (byte) ((int) (to.getPitch() * 256.0F / 360.0F)));
        packet.getBooleans().write(0, ground);
        PacketSender.send(player, packet);
    }
	
}
