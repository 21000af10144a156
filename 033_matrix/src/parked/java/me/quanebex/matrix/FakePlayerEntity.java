/*
 * Shows one viewer a player entity that exists only in that viewer's client, by building
 * ProtocolLib packets and sending each through PacketSender to the stored player. spawn sends a
 * tab-list entry, then a named-entity spawn packet, then the metadata. moveTo sends either a
 * teleport or a relative move/look packet, and despawn removes the entity and its tab entry. The
 * shared state is entityId, which every packet carries; location, the last position sent, which
 * moveTo uses as the base for deltas; and dataWatcher, which holds the flags and health. Branches
 * on ServerVersion.getVersion() pick the field layout each protocol version expects.
 */
package me.quanebex.matrix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.PacketType.Play;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers.ItemSlot;
import com.comphenix.protocol.wrappers.EnumWrappers.NativeGameMode;
import com.comphenix.protocol.wrappers.EnumWrappers.PlayerInfoAction;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;
import com.comphenix.protocol.wrappers.WrappedDataWatcher.Registry;
import com.comphenix.protocol.wrappers.WrappedDataWatcher.WrappedDataWatcherObject;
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
	private int entityId;
	private UUID uuid;
	private String name;
	/**
	 * Last position sent to the client. moveTo computes relative deltas from it, so it must match
	 * what the client was last told.
	 */
	private Location location;
	private Player player;
	private WrappedDataWatcher dataWatcher;
	/**
	 * Only the tab entry built in spawn uses this value; despawn sends 0 instead.
	 */
	private int latency;
	
	/**
	 * Writing this field directly sends nothing. setInvisible updates the metadata and sends it.
	 */
	public boolean invisible;
	/**
	 * Set to 20 in the constructor and written to the client only by initMetadata.
	 */
	private float health;
	/**
	 * Like invisible, a change here reaches the client only through the next buildFlags call, made
	 * in setInvisible or initMetadata.
	 */
	public boolean onFire = false;
	
	public float getHealth() {
		return health;
	}

	/**
	 * Calculate all metadata flags
	 * 
	 * @return the combined flag byte
	 */
	private byte buildFlags() {
		// The bits are distinct, so adding them works like OR. On fire and invisible together give
		// 0x08 + 0x20 = 0x28.
		int result = 0;

		if (onFire) {
			result += 0x08;
		}
		if (invisible) {
			result += 0x20;
		}

		return (byte) result;
	}
	
	public Player getPlayer() {
		return player;
	}
	
	/**
	 * Does not update location; moveTo sets location itself after calling this.
	 */
	public void teleport(Location to,boolean onground) {
		PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT);
		
		//Movement
		packet.getIntegers().write(0, entityId);
		// Version 8 takes fixed-point integers in 1/32 block, truncated: x = 10.5 becomes 336.
		// Later versions take the raw doubles.
		if(ServerVersion.getVersion() == 8) {
			packet.getIntegers()
				.write(1, (int)(to.getX() * 32.0D))
				.write(2, (int)(to.getY() * 32.0D))
				.write(3, (int)(to.getZ() * 32.0D));
		}else {
			packet.getDoubles()
			.write(0, to.getX())
			.write(1, to.getY())
			.write(2, to.getZ());
		}
		
		//Rotation
		packet.getBytes()
			.write(0, (byte) (to.getYaw() * 256.0F / 360.0F))
			.write(1, (byte) (to.getPitch() * 256.0F / 360.0F));
		//On Ground?
		packet.getBooleans().write(0, onground);
		//Send packet
		PacketSender.sendPacket(player, packet);
	}
	
	public Location getLocation() {
		return location;
	}
	
	/**
	 * Spawn a fake player on client
	 */
	public void spawn() {
		// Add Player to Tab
		PacketContainer playerAdd = new PacketContainer(Play.Server.PLAYER_INFO);
		
		// The tab entry goes before the spawn packet, so the client has a profile for the uuid by
		// the time the entity appears.
		playerAdd.getPlayerInfoAction().write(0, PlayerInfoAction.ADD_PLAYER);
		
		List<PlayerInfoData> playerInfoDataList = new ArrayList<PlayerInfoData>();
		playerInfoDataList.add(new PlayerInfoData(getGameProfile(), latency, NativeGameMode.SURVIVAL,
				WrappedChatComponent.fromText(name)));		
		
		playerAdd.getPlayerInfoDataLists().write(0, playerInfoDataList);
		PacketSender.sendPacket(player, playerAdd);

		// Spawn
		PacketContainer spawn = new PacketContainer(Play.Server.NAMED_ENTITY_SPAWN);
		
		spawn.getIntegers().write(0, entityId);
		spawn.getUUIDs().write(0, uuid);

		if(ServerVersion.getVersion() == 8) {
			spawn.getIntegers().write(1, (int) (location.getX() * 32.0))
				.write(2, (int) (location.getY() * 32.0))
				.write(3, (int) (location.getZ() * 32.0));
		}else {
			spawn.getDoubles().write(0, location.getX()).write(1, location.getY()).write(2, location.getZ());
		}
		
		spawn.getBytes().write(0, (byte) (location.getYaw() * 256.0F / 360.0F))
			.write(1, (byte) (location.getPitch() * 256.0F / 360.0F));
		// Only the version 8 spawn packet has a fifth integer field, and it is filled with 0.
		if (ServerVersion.getVersion() == 8) {
			spawn.getIntegers().write(4, 0);
		}
		// Below 15 the watcher rides in the spawn packet. From 15 on, initMetadata's packet is the
		// only way the client receives the metadata.
		if (ServerVersion.getVersion() < 15) {
			spawn.getDataWatcherModifier().write(0, dataWatcher);
		}
		
		PacketSender.sendPacket(player, spawn);
		
		// DataWatcher
		initMetadata();
	}
	
	public boolean isInvisible() {
		return invisible;
	}
	
	public int getEntityId() {
		return entityId;
	}
	
	/**
	 * The whole flag byte is rebuilt, so an onFire state already set is kept in the packet.
	 */
	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
		
		// Set metadata
		setMetadata(0, buildFlags(), Byte.class);
		
		sendMetadata();
	}
	
	/**
	 * Despawn the fake player
	 */
	public void despawn() {
		// Remove player entity
		PacketContainer destroy = new PacketContainer(Play.Server.ENTITY_DESTROY);
		
		// The entity is destroyed before its tab entry is removed, the reverse of the order in
		// spawn.
		destroy.getIntegerArrays().write(0, new int[] { entityId });
		PacketSender.sendPacket(player, destroy);
		
		// Remove player from tab
		PacketContainer playerRemove = new PacketContainer(Play.Server.PLAYER_INFO);
		
		playerRemove.getPlayerInfoAction().write(0, PlayerInfoAction.REMOVE_PLAYER);
		
		List<PlayerInfoData> playerInfoDataList = new ArrayList<PlayerInfoData>();
		playerInfoDataList.add(new PlayerInfoData(getGameProfile(), 0, NativeGameMode.SURVIVAL,
				WrappedChatComponent.fromText(name)));
		
		playerRemove.getPlayerInfoDataLists().write(0, playerInfoDataList);
		PacketSender.sendPacket(player, playerRemove);
	}
	
	/**
	 * Make entity animation - Hurt
	 */
	public void animateHurt() {
		// Below 12 the hurt effect is animation id 1. From 12 on it is entity status 2.
		if(ServerVersion.getVersion() < 12) {
			PacketContainer packet = new PacketContainer(PacketType.Play.Server.ANIMATION);
			
			packet.getIntegers()
					.write(0, entityId)
					.write(1, 1);//1 = Hurt
			PacketSender.sendPacket(player, packet);
			
		}else {
			PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_STATUS);
			
			packet.getIntegers().write(0, entityId);
			packet.getBytes().write(0, (byte)2);//2 = Hurt
			PacketSender.sendPacket(player, packet);
		}
	}
	
	/**
	 * Send entity metadata
	 */
	public void sendMetadata(){
		PacketContainer packet = new PacketContainer(Play.Server.ENTITY_METADATA);
		
		packet.getIntegers().write(0, entityId);
		// Sends every watchable object in the watcher each time, not only the ones that changed.
		packet.getWatchableCollectionModifier().write(0, dataWatcher.getWatchableObjects());
		
		PacketSender.sendPacket(player, packet);
	}
	
	/**
	 * Sync the fake player location to client
	 * 
	 * @param to the target location
	 * @param onground whether the entity is on the ground
	 */
	public void moveTo(Location to,boolean onground) {
		// The limit compares the sum of the absolute axis deltas and includes 8.0 itself; only a
		// sum strictly above it falls through to teleport. Going from (0,64,0) to (3,64,3) gives
		// 6, which teleports on version 8 (limit 4) and uses a relative move on later versions
		// (limit 8).
		final double ENTITY_MOVE_DISTANCE = ServerVersion.getVersion()  > 8 ? 8.0 : 4.0;
		// Teleport
		if (Math.abs(to.getX() - location.getX())
				+ Math.abs(to.getY() - location.getY())
				+ Math.abs(to.getZ() - location.getZ())
				> ENTITY_MOVE_DISTANCE
		) {
			teleport(to, onground);
			// teleport leaves location unchanged, so it is updated here. The return skips the
			// relative-move branches.
			location = to;
			return;
		}
		
		// Move
		boolean updatePosition = location.getX() != to.getX() || location.getY() != to.getY() || location.getZ() != to.getZ();
		boolean updateRotation = location.getYaw() != to.getYaw() || location.getPitch() != to.getPitch();
		
		if(updatePosition && !updateRotation) {//If only position changed
			PacketContainer packet = new PacketContainer(PacketType.Play.Server.REL_ENTITY_MOVE);
			
			packet.getIntegers().write(0, entityId);
			if(ServerVersion.getVersion() == 8) {
				// Version 8 deltas are differences of truncated 1/32-block positions, written as
				// bytes. Moving x from 10.0 to 10.5 gives 336 - 320 = 16.
				packet.getBytes()
						.write(0, (byte)((int)(to.getX() * 32.0D) - (int)(location.getX() * 32.0D)))
						.write(1, (byte)((int)(to.getY() * 32.0D) - (int)(location.getY() * 32.0D)))
						.write(2, (byte)((int)(to.getZ() * 32.0D) - (int)(location.getZ() * 32.0D)));
			}else if(ServerVersion.getVersion() > 8 && ServerVersion.getVersion() <= 13){
				// Versions 9 to 13 take deltas in 1/4096 block as ints. The same move gives
				// floor(43008) - floor(40960) = 2048.
				packet.getIntegers()
						.write(1, (int) (Math.floor(to.getX() * 32.0D * 128D) - Math.floor(location.getX() * 32.0D * 128D)))
						.write(2, (int) (Math.floor(to.getY() * 32.0D * 128D) - Math.floor(location.getY() * 32.0D * 128D)))
						.write(3, (int) (Math.floor(to.getZ() * 32.0D * 128D) - Math.floor(location.getZ() * 32.0D * 128D)));
			}else if(ServerVersion.getVersion() >= 14){
				// From 14 on, the same 1/4096-block deltas are written as shorts.
				packet.getShorts()
						.write(0, (short) (Math.floor(to.getX() * 32.0D * 128D) - Math.floor(location.getX() * 32.0D * 128D)))
						.write(1, (short) (Math.floor(to.getY() * 32.0D * 128D) - Math.floor(location.getY() * 32.0D * 128D)))
						.write(2, (short) (Math.floor(to.getZ() * 32.0D * 128D) - Math.floor(location.getZ() * 32.0D * 128D)));
			}
			
			packet.getBooleans().write(0, onground);
			PacketSender.sendPacket(player, packet);

			// This packet carries no rotation, so the head yaw is still sent in its own packet
			// after every move.
			setHeadRotation(to.getYaw());
		}else if(updatePosition && updateRotation) {//If position and rotation changed
			PacketContainer packet = new PacketContainer(PacketType.Play.Server.REL_ENTITY_MOVE_LOOK);
			
			packet.getIntegers().write(0, entityId);
			if(ServerVersion.getVersion() == 8) {
				packet.getBytes()
						.write(0, (byte)((int)(to.getX() * 32.0D) - (int)(location.getX() * 32.0D)))
						.write(1, (byte)((int)(to.getY() * 32.0D) - (int)(location.getY() * 32.0D)))
						.write(2, (byte)((int)(to.getZ() * 32.0D) - (int)(location.getZ() * 32.0D)));
			}else if(ServerVersion.getVersion() > 8 && ServerVersion.getVersion() <= 13){
				packet.getIntegers()
						.write(1, (int) (Math.floor(to.getX() * 32.0D * 128D) - Math.floor(location.getX() * 32.0D * 128D)))
						.write(2, (int) (Math.floor(to.getY() * 32.0D * 128D) - Math.floor(location.getY() * 32.0D * 128D)))
						.write(3, (int) (Math.floor(to.getZ() * 32.0D * 128D) - Math.floor(location.getZ() * 32.0D * 128D)));
			}else if(ServerVersion.getVersion() >= 14){
				packet.getShorts()
						.write(0, (short) (Math.floor(to.getX() * 32.0D * 128D) - Math.floor(location.getX() * 32.0D * 128D)))
						.write(1, (short) (Math.floor(to.getY() * 32.0D * 128D) - Math.floor(location.getY() * 32.0D * 128D)))
						.write(2, (short) (Math.floor(to.getZ() * 32.0D * 128D) - Math.floor(location.getZ() * 32.0D * 128D)));
			}
			
			// Always true in this branch. On version 8 the byte fields 0 to 2 already hold the
			// position deltas, so yaw and pitch go into bytes 3 and 4; later versions keep
			// position outside the bytes, so the angles use bytes 0 and 1.
			if(updateRotation) {
				packet.getBytes().write(ServerVersion.getVersion() > 8 ? 0:3, toAngleByte(to.getYaw()))
						.write(ServerVersion.getVersion() > 8 ? 1:4, toAngleByte(to.getPitch()));
			}
			packet.getBooleans().write(0, onground);
			PacketSender.sendPacket(player, packet);
			
			setHeadRotation(to.getYaw());
		}else if(!updatePosition && updateRotation) {//If only rotation changed
			PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_LOOK);
			packet.getIntegers().write(0, entityId);
			// Same angle byte indices as the move-look branch: 3 and 4 on version 8, 0 and 1
			// later.
			packet.getBytes().write(ServerVersion.getVersion() > 8 ? 0:3, toAngleByte(to.getYaw()))
					.write(ServerVersion.getVersion() > 8 ? 1:4, toAngleByte(to.getPitch()));
			packet.getBooleans().write(0, onground);
			
			PacketSender.sendPacket(player, packet);

			setHeadRotation(to.getYaw());
		}
		
		location = to;
	}
	
	public int getLatency(){
		return latency;
	}
	
	/**
	 * Add potion effect
	 * 
	 * @param effect the effect to show on the fake player
	 */
	public void addPotionEffect(PotionEffect effect){
		// Duration is written in ticks, as the PotionEffect holds it. The effect id and amplifier
		// are cast to bytes, and the particle flag becomes 1 or 0.
		PacketContainer potion = new PacketContainer(Play.Server.ENTITY_EFFECT);
		
		potion.getIntegers()
			.write(0, entityId)
			.write(1, effect.getDuration());
		
		potion.getBytes()
			.write(0, (byte) effect.getType().getId())
			.write(1, (byte) effect.getAmplifier())
			.write(2, (byte) (effect.hasParticles() ? 1 : 0));
		
		PacketSender.sendPacket(player, potion);
	}
	
	/**
	 * 0.7111111 is about 256/360, so degrees map onto a 256-step angle. Yaw 100 gives 71, and yaw
	 * 200 gives 142, which the byte cast wraps to -114.
	 */
	private static byte toAngleByte(float angle) {
		return (byte)((int)(angle * 0.7111111F));
	}
	/**
	 * Sent after every relative move or look in moveTo, so the head turns along with the body yaw.
	 */
	public void setHeadRotation(float rotation){
		PacketContainer head = new PacketContainer(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
		
		head.getIntegers().write(0, entityId);
		head.getBytes().write(0, toAngleByte(rotation));
		
		PacketSender.sendPacket(player, head);
	}
	
	@SuppressWarnings("deprecation")
	private void setMetadata(int index, Object value, Class<?> preClass){
		// Version 8 stores values by index alone. Later versions need a serializer looked up from
		// preClass, so preClass must match the value's type: Byte for flags, Float for health.
		if(ServerVersion.getVersion() == 8) {
			dataWatcher.setObject(index, value);
		}else {
			dataWatcher.setObject(new WrappedDataWatcherObject(index, Registry.get(preClass)), value);
		}
	}
	
	public boolean isOnFire() {
		return onFire;
	}
	
	public String getName(){
		return name;
	}
	
	/**
	 * Maps the Bukkit slot to ProtocolLib's ItemSlot by ordinal, so both enums must list the slots
	 * in the same order. Version 8 writes the raw ordinal as the slot number.
	 */
	public void setEquipment(EquipmentSlot slot,ItemStack itemStack){
		PacketContainer equipment = new PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT);
		
		equipment.getIntegers().write(0, entityId);
		equipment.getItemModifier().write(0, itemStack);
		if(ServerVersion.getVersion() == 8) {
			equipment.getIntegers().write(1, slot.ordinal());
		}else {
			equipment.getItemSlots().write(0, ItemSlot.values()[slot.ordinal()]);
		}
		
		PacketSender.sendPacket(player, equipment);
	}
	
	public void swingArm(){
		PacketContainer swingarm = new PacketContainer(PacketType.Play.Server.ANIMATION);
		
		// Animation id 0 is the arm swing.
		swingarm.getIntegers().write(0, entityId).write(1, 0);
		
		PacketSender.sendPacket(player, swingarm);
	}
	
	/**
	 * Builds a new profile from only the uuid and the name on each call.
	 */
	public WrappedGameProfile getGameProfile(){
		return new WrappedGameProfile(uuid, name);
	}
	
	public UUID getUniqueId() {
		return uuid;
	}
	
	public WrappedDataWatcher getDataWatcher() {
		return dataWatcher;
	}
	
	/**
	 * Each slot gets a uniformly random entry from its KitItems array. An empty array makes
	 * nextInt(0) throw IllegalArgumentException.
	 */
	public void randomizeEquipment(){
		setEquipment(EquipmentSlot.HAND, KitItems.toolItems[new Random().nextInt(KitItems.toolItems.length)]);
		setEquipment(EquipmentSlot.FEET, KitItems.bootsItems[new Random().nextInt(KitItems.bootsItems.length)]);
		setEquipment(EquipmentSlot.LEGS, KitItems.leggingItems[new Random().nextInt(KitItems.leggingItems.length)]);
		setEquipment(EquipmentSlot.CHEST, KitItems.chestplateItems[new Random().nextInt(KitItems.chestplateItems.length)]);
		setEquipment(EquipmentSlot.HEAD, KitItems.helmetItems[new Random().nextInt(KitItems.helmetItems.length)]);
	}
	
	/**
	 * Init DataWatcher
	 */
	@SuppressWarnings("deprecation")
	private void initMetadata() {
		// Index 0 holds the flag byte that buildFlags computes.
		setMetadata(0, buildFlags(), Byte.class);
		
		// The health index shifts between protocol versions: 6 on 1.8 and 1.9, 7 on 1.10 to 1.13,
		// 8 on 1.14 to 1.16, and 9 from 1.17.
		if(ServerVersion.getVersion() >= 17) {//1.17+
			setMetadata(9, health, Float.class);
		}else if(ServerVersion.getVersion() >= 14) {//1.14-1.16
			setMetadata(8, health, Float.class);
		}else if(ServerVersion.getVersion() >= 10){//1.10-1.13
			setMetadata(7, health, Float.class);
		}else {
			setMetadata(6, health, Float.class);
		}
		
		// Runs after the spawn packet, so the client applies the flags and health to an entity it
		// already has.
		sendMetadata();
	}
	
	/**
	 * Sends nothing; spawn must be called before the client sees the entity. latency is drawn from
	 * 10 to 39.
	 */
	public FakePlayerEntity(Player player,String name, UUID uuid, int entityId, Location location) {
		this.player = player;
		this.name = name;
		this.uuid = uuid;
		this.entityId = entityId;
		this.location = location;
		health = 20f;
		
		invisible = false;
		latency = new Random().nextInt(30) + 10;//10-39 ping
		
		// Starts empty and is filled by initMetadata or setInvisible.
		this.dataWatcher = new WrappedDataWatcher();
	}
}
