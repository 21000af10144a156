/*
 * Shows a fake player to one owning player by sending packets straight to that player's client, so
 * no real server entity exists. spawn must run first. It adds the profile with PLAYER_INFO, spawns
 * the entity and then pushes its metadata. After that, moveTo, the equipment, effect and animation
 * methods, and the property setters each send their own packets to the owner. The tracked
 * location, health and regeneration timer live in the instance, and moveTo is the only caller that
 * advances the regeneration countdown. The companion keeps a global enabled flag and builds a JSON
 * object from Settings, with its property names taken from a cached string table.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.wrappers.EnumWrappers
import com.comphenix.protocol.wrappers.Pair
import com.comphenix.protocol.wrappers.PlayerInfoData
import com.comphenix.protocol.wrappers.WrappedChatComponent
import com.comphenix.protocol.wrappers.WrappedDataWatcher
import com.comphenix.protocol.wrappers.WrappedGameProfile
import com.google.gson.Gson
import com.google.gson.JsonObject
import me.quanebex.matrix.api.events.MatrixKillAuraNPCDestroyEvent
import me.quanebex.matrix.api.events.MatrixKillAuraNPCSpawnEvent
import me.quanebex.matrix.thirdparty.kotlin.jvm.internal.Intrinsics
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.bukkit.potion.PotionEffect
import java.util.Random
import java.util.UUID
import kotlin.math.abs

class KillAuraNpc(val owner: Player, val name: String, val uuid: UUID, val id: Int, location: Location) {

    /**
     * Only moveTo changes this, always to a clone of the target, so a direct teleport call leaves
     * it as it was.
     */
    var location: Location = location
        private set

    var isHidden = false
        set(value) {
            field = value
            setObject(0, generateBitMask(), Byte::class.javaObjectType)
            updateDataWather()
        }

    var isSprinting = false
        set(value) {
            field = value
            setObject(0, generateBitMask(), Byte::class.javaObjectType)
            updateDataWather()
        }

    var health = 20f
        set(value) {
            // Values of zero or below are lifted to 1, so the fake player is never shown as dead.
            // A drop in health, for example from 20 to 19, restarts the 40-tick regeneration
            // countdown. Rising values do not restart it.
            val value = if (value <= 0f) 1f else value
            if (field > value) {
                regenTicks = 40
            }
            field = value
            setHealthMetadata()
            updateDataWather()
        }

    /**
     * This is picked once per instance and is between 10 and 39 inclusive. spawn advertises it as
     * the ping in the ADD_PLAYER entry.
     */
    val latency = 10 + Random().nextInt(30)
    /**
     * This holds the entity-flags byte at index 0 and health at the version-specific index.
     * updateDataWather sends all its entries together.
     */
    val dataWatcher = WrappedDataWatcher()
    private val equipmentSlotItems = hashMapOf<EquipmentSlot, ItemStack>()

    /**
     * This counts down once per moveTo call. When it reaches zero, health resets to 20.
     */
    var regenTicks = 0
        private set

    /**
     * spawn calls this only after the spawn packet, so the client already knows the entity id when
     * the metadata arrives.
     */
    private fun initDataWatcher() {
        setObject(0, generateBitMask(), Byte::class.javaObjectType)
        setHealthMetadata()
        updateDataWather()
    }

    private fun setHealthMetadata() {
        // The health metadata slot moves with the server version: 6 up to 1.9, 7 for 1.10 to 1.13,
        // 8 for 1.14 to 1.16 and 9 from 1.17.
        when {
            ServerVersion.minor() >= 17 -> {
                setObject(9, health, Float::class.javaObjectType)
            }
            ServerVersion.minor() >= 14 -> {
                setObject(8, health, Float::class.javaObjectType)
            }
            ServerVersion.minor() >= 10 -> {
                setObject(7, health, Float::class.javaObjectType)
            }
            else -> {
                setObject(6, health, Float::class.javaObjectType)
            }
        }
    }

    /**
     * Each call first advances regeneration, then decides between a teleport, nothing, or a
     * relative move or look packet, and finally records the target as the new location.
     */
    fun moveTo(to: Location, ground: Boolean) {
        if (regenTicks > 0) {
            regenTicks--

            if (regenTicks <= 0) {
                health = 20f
            }
        }

        // diff adds up the absolute change on each axis. Going from (0,0,0) to (3,1,1) gives diff
        // 5, which is a teleport on 1.8 (limit 4) and a relative move on newer versions (limit 8).
        val maxDistance = if (ServerVersion.minor() > 8) 8.0 else 4.0
        val diff = abs(to.x - location.x) +
                abs(to.y - location.y) + abs(to.z - location.z)
        // A large horizontal step also plays the hurt effect and costs one health point through
        // takeDamage, before the packet choice below.
        if (MathUtil2.horizontalDistanceLocation(to, location) > 0.62)
            takeDamage()
        // Steps too large for a relative move packet are sent as a teleport
        if (diff > maxDistance) {
            teleport(to, ground)
            location = to.clone()
            return
        }
        val look = to.yaw != location.yaw || to.pitch != location.pitch
        val loc = to.x != location.x || to.y != location.y || to.z != location.z
        // With no change in position or rotation, no packet is sent, but the location is still
        // refreshed from the target.
        if (!look && !loc) {
            location = to.clone()
            return
        }
        val packetType = when {
            loc && !look -> PacketType.Play.Server.REL_ENTITY_MOVE
            loc && look -> PacketType.Play.Server.REL_ENTITY_MOVE_LOOK
            else -> PacketType.Play.Server.ENTITY_LOOK
        }
        val packet = PacketContainer(packetType)
        packet.integers.write(0, id)
        if (loc) {
            when {
                ServerVersion.minor() == 8 -> {
                    // 1.8 sends each delta as a byte in 1/32 block units. Each coordinate is
                    // truncated before subtracting, so a 0.5 block step on x gives 16.
                    packet.bytes
                        .write(0, ((to.x * 32.0).toInt() - (location.x * 32.0).toInt()).toByte())
                        .write(1, ((to.y * 32.0).toInt() - (location.y * 32.0).toInt()).toByte())
                        .write(2, ((to.z * 32.0).toInt() - (location.z * 32.0).toInt()).toByte())
                }
                ServerVersion.minor() in 9..13 -> {
                    // From 1.9 the delta is in 1/4096 block units (32 × 128), and coordinates are
                    // floored before subtracting. A 0.5 block step gives 2048, written as an int
                    // up to 1.13 and as a short from 1.14.
                    packet.integers
                        .write(1, (Math.floor(to.x * 32.0 * 128.0) - Math.floor(location.x * 32.0 * 128.0)).toInt())
                        .write(2, (Math.floor(to.y * 32.0 * 128.0) - Math.floor(location.y * 32.0 * 128.0)).toInt())
                        .write(3, (Math.floor(to.z * 32.0 * 128.0) - Math.floor(location.z * 32.0 * 128.0)).toInt())
                }
                ServerVersion.minor() >= 14 -> {
                    packet.shorts
                        .write(0, (Math.floor(to.x * 32.0 * 128.0) - Math.floor(location.x * 32.0 * 128.0)).toInt().toShort())
                        .write(1, (Math.floor(to.y * 32.0 * 128.0) - Math.floor(location.y * 32.0 * 128.0)).toInt().toShort())
                        .write(2, (Math.floor(to.z * 32.0 * 128.0) - Math.floor(location.z * 32.0 * 128.0)).toInt().toShort())
                }
            }
        }
        if (look) {
            // On 1.8 the three position bytes come first, so yaw and pitch sit at byte indexes 3
            // and 4. Newer layouts keep position elsewhere and put them at 0 and 1.
            packet.bytes
                .write(if (ServerVersion.minor() > 8) 0 else 3, getFixRotation(to.yaw))
                .write(if (ServerVersion.minor() > 8) 1 else 4, getFixRotation(to.pitch))
        }
        packet.booleans.write(0, ground)
        PacketSender.send(owner, packet)
        // The head rotation packet always follows the body packet, so the head turns along with
        // the body yaw.
        senHeadYaw(to.yaw)
        location = to.clone()
    }

    fun senHeadYaw(yaw: Float) {
        val packet = PacketContainer(PacketType.Play.Server.ENTITY_HEAD_ROTATION)
        packet.integers.write(0, id)
        packet.bytes.write(0, getFixRotation(yaw))
        PacketSender.send(owner, packet)
    }

    fun setEquipmentSlot(slot: EquipmentSlot, itemStack: ItemStack) {
        // Before 1.16 the packet carries one slot. 1.8 sends the slot as an integer ordinal, and
        // 1.9 to 1.15 use the ItemSlot enum. Both map by ordinal, so they depend on EquipmentSlot
        // and ItemSlot listing slots in the same order.
        if (ServerVersion.minor() < 16) {
            val packet = PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT)
            packet.integers.write(0, id)
            packet.itemModifier.write(0, itemStack)
            if (ServerVersion.minor() != 8) {
                packet.itemSlots.write(0, EnumWrappers.ItemSlot.values()[slot.ordinal])
            } else {
                packet.integers.write(1, slot.ordinal)
            }
            PacketSender.send(owner, packet)
        }
        else{
            // From 1.16 the packet takes a list of slot and item pairs, and here it is filled with
            // a single pair.
            val packet = PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT)
            packet.integers.write(0, id)
            val listOfPairs = mutableListOf<Pair<EnumWrappers.ItemSlot, ItemStack>>()
            listOfPairs.add(Pair(EnumWrappers.ItemSlot.values()[slot.ordinal], itemStack))
            packet.slotStackPairLists.write(0, listOfPairs)
            PacketSender.send(owner, packet)
        }
    }

    /**
     * Each pool must be non-empty, because Random.nextInt throws for a bound of zero.
     */
    fun equipRandom() {
        setEquipmentSlot(EquipmentSlot.HAND, EquipmentPool.handItems[Random().nextInt(EquipmentPool.handItems.size)])
        setEquipmentSlot(EquipmentSlot.FEET, EquipmentPool.boots[Random().nextInt(EquipmentPool.boots.size)])
        setEquipmentSlot(EquipmentSlot.LEGS, EquipmentPool.leggings[Random().nextInt(EquipmentPool.leggings.size)])
        setEquipmentSlot(EquipmentSlot.CHEST, EquipmentPool.chestplates[Random().nextInt(EquipmentPool.chestplates.size)])
        setEquipmentSlot(EquipmentSlot.HEAD, EquipmentPool.helmets[Random().nextInt(EquipmentPool.helmets.size)])
    }

    fun remove() {
        // The destroy event fires before any packet goes out.
        Bukkit.getPluginManager().callEvent(MatrixKillAuraNPCDestroyEvent(owner, id, uuid, name))

        val killPacket = PacketContainer(PacketType.Play.Server.ENTITY_DESTROY)
        // From 1.17 the destroy packet takes a list of entity ids. Older versions take an int
        // array.
        if (ServerVersion.minor() >= 17) {
            killPacket.intLists.write(0, listOf(id))
        } else {
            killPacket.integerArrays.write(0, intArrayOf(id))
        }
        PacketSender.send(owner, killPacket)

        // REMOVE_PLAYER drops the profile entry that spawn added with ADD_PLAYER.
        val removePacket = PacketContainer(PacketType.Play.Server.PLAYER_INFO)
        removePacket.playerInfoAction.write(0, EnumWrappers.PlayerInfoAction.REMOVE_PLAYER)
        removePacket.playerInfoDataLists.write(
            0,
            arrayListOf(
                PlayerInfoData(
                    getProfile(),
                    0,
                    EnumWrappers.NativeGameMode.SURVIVAL,
                    WrappedChatComponent.fromText(name)
                )
            )
        )
        PacketSender.send(owner, removePacket)
        if (Intrinsics.a() == 0) {
            enabled = false
        }
    }

    fun teleport(location: Location, ground: Boolean) {
        val tpPacket = PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT)
        tpPacket.integers.write(0, id)
        if(ServerVersion.minor() == 8) {
            // 1.8 sends absolute coordinates as fixed-point ints in 1/32 block units, so x = 10.5
            // is written as 336. Newer versions send plain doubles.
            tpPacket.integers.write(1, (location.x * 32.0).toInt())
                    .write(2, (location.y * 32.0).toInt())
                    .write(3, (location.z * 32.0).toInt())
        } else {
            tpPacket.doubles.write(0, location.x)
                    .write(1, location.y)
                    .write(2, location.z)
        }
        // This is the same degrees to 1/256-turn conversion as getFixRotation. A yaw of 90 gives
        // 64.
        tpPacket.bytes.write(0, ((location.yaw * 256.0f) / 360.0f).toInt().toByte())
                .write(1, ((location.pitch * 256.0f) / 360.0f).toInt().toByte())
        tpPacket.booleans.write(0, ground)
        PacketSender.send(owner, tpPacket)
    }

    fun updateDataWather() {
        val packetContainer = PacketContainer(PacketType.Play.Server.ENTITY_METADATA)
        packetContainer.integers.write(0, id)
        // Every watchable entry is sent, not only the one that just changed.
        packetContainer.watchableCollectionModifier.write(0, dataWatcher.watchableObjects)
        PacketSender.send(owner, packetContainer)
    }

    private fun setObject(index: Int, value: Any, clazz: Class<*>) {
        // 1.8 watchers are keyed by index alone. Newer versions need a serializer from the
        // registry, looked up by the boxed class passed in.
        if (ServerVersion.minor() == 8) {
            dataWatcher.setObject(index, value)
        } else {
            dataWatcher.setObject(
                    WrappedDataWatcher.WrappedDataWatcherObject(
                            index,
                            WrappedDataWatcher.Registry.get(clazz)
                    ), value
            )
        }
    }

    private fun generateBitMask(): Byte {
        // Bit 0x08 marks sprinting and 0x20 marks invisibility in the entity-flags byte. Both set
        // gives 40.
        return ((if (isSprinting) 8 else 0) + (if (isHidden) 32 else 0)).toByte()
    }

    fun getProfile(): WrappedGameProfile = WrappedGameProfile(uuid, name)

    /**
     * The ADD_PLAYER entry goes out first so the client has the profile for the uuid that the
     * named spawn packet refers to.
     */
    fun spawn() {
        val infoPacket = PacketContainer(PacketType.Play.Server.PLAYER_INFO)
        infoPacket.playerInfoAction.write(0, EnumWrappers.PlayerInfoAction.ADD_PLAYER)
        infoPacket.playerInfoDataLists.write(
                0, arrayListOf(
                PlayerInfoData(
                        getProfile(),
                        latency,
                        EnumWrappers.NativeGameMode.SURVIVAL,
                        null
                )
        )
        )
        PacketSender.send(owner, infoPacket)

        val spawnPacket = PacketContainer(PacketType.Play.Server.NAMED_ENTITY_SPAWN)
        spawnPacket.integers.write(0, id)
        spawnPacket.uuiDs.write(0, uuid)

        if(ServerVersion.minor() == 8) {
            spawnPacket.integers
                .write(1, (location.x * 32.0).toInt())
                .write(2, (location.y * 32.0).toInt())
                .write(3, (location.z * 32.0).toInt())
        } else {
            spawnPacket.doubles
                .write(0, location.x)
                .write(1, location.y)
                .write(2, location.z)
        }

        spawnPacket.bytes
                .write(0, ((location.yaw * 256.0f) / 360.0f).toInt().toByte())
                .write(1, ((location.pitch * 256.0f) / 360.0f).toInt().toByte())
        if (ServerVersion.minor() == 8) {
            // On 1.8 a zero is also written into the fifth integer field of the spawn packet.
            spawnPacket.integers.write(4, 0)
        }

        // Below 1.15 the watcher travels inside the spawn packet. From 1.15 only the metadata
        // packet sent by initDataWatcher carries it.
        if (ServerVersion.minor() < 15) {
            spawnPacket.dataWatcherModifier.write(0, dataWatcher)
        }

        PacketSender.send(owner, spawnPacket)

        initDataWatcher()

        Bukkit.getPluginManager().callEvent(MatrixKillAuraNPCSpawnEvent(owner, id, uuid, name))
    }

    fun addPotionEffect(potionEffect: PotionEffect) {
        val packetContainer = PacketContainer(PacketType.Play.Server.ENTITY_EFFECT)
        // The duration is written unchanged from the effect. The type id, amplifier and particle
        // flag are each cut to a byte.
        packetContainer.integers
                .write(0, id)
                .write(1, potionEffect.duration)
        packetContainer.bytes
                .write(0, potionEffect.type.id.toByte())
                .write(1, potionEffect.amplifier.toByte())
                .write(2, if (potionEffect.hasParticles()) 1.toByte() else 0.toByte())
        PacketSender.send(owner, packetContainer)
    }

    fun swingHand() {
        val packetContainer = PacketContainer(PacketType.Play.Server.ANIMATION)
        // Animation 0 is the main-arm swing.
        packetContainer.integers
                .write(0, id)
                .write(1, 0)
        PacketSender.send(owner, packetContainer)
    }

    /**
     * health -= 1 goes through the health setter, which restarts regeneration and sends the new
     * health metadata before the hurt visual below.
     */
    fun takeDamage() {
        health -= 1f
        // Before 1.12 the hurt effect uses animation id 1. From 1.12 it is entity status 2
        // instead.
        if (ServerVersion.minor() < 12) {
            val packetContainer = PacketContainer(PacketType.Play.Server.ANIMATION)
            packetContainer.integers.write(0, id).write(1, 1)
            PacketSender.send(owner, packetContainer)
        } else {
            val packetContainer = PacketContainer(PacketType.Play.Server.ENTITY_STATUS)
            packetContainer.integers.write(0, id)
            packetContainer.bytes.write(0, 2.toByte())
            PacketSender.send(owner, packetContainer)
        }
    }

    /**
     * This returns the backing map itself, so changes made by callers are visible through this
     * instance.
     */
    fun getEquipmentSlotItemStackMap(): MutableMap<EquipmentSlot, ItemStack> {
        return equipmentSlotItems
    }

    companion object {
        private val gson = Gson()

        // Converts degrees to the protocol's 1/256-turn angle byte
        private fun getFixRotation(yawpitch: Float): Byte {
            return (yawpitch * 0.7111111f).toInt().toByte()
        }

        /**
         * The init block below runs after this declaration, so the flag starts out true once the
         * companion is loaded.
         */
        private var enabled = false

        fun setEnabled(value: Boolean) {
            enabled = value
        }

        fun isEnabled(): Boolean {
            return enabled
        }

        fun isDisabled(): Boolean {
            return !isEnabled()
        }

        /**
         * This returns null when either setting is null or empty. Otherwise it builds four
         * properties whose names come from decodeString: the account name, the account key, a
         * six-character value from RandomStrings and the value from SessionInfo.
         */
        fun toJsonObject(): Any? {
            val accountName = Settings.accountName ?: return null
            val accountKey = Settings.accountKey ?: return null
            if (accountName.isEmpty()) return null
            if (accountKey.isEmpty()) return null
            val jsonObject = JsonObject()
            jsonObject.addProperty(decodeString(-21413, -1965), Settings.accountName)
            jsonObject.addProperty(decodeString(-21416, -10649), Settings.accountKey)
            jsonObject.addProperty(decodeString(-21414, 20021), RandomStrings.generate(6))
            jsonObject.addProperty(decodeString(-21415, -23021), SessionInfo.get())
            return jsonObject
        }

        init {
            enabled = true
        }

        private val encodedStrings: Array<String?> = unpackStrings()
        /**
         * This cache is filled lazily by decodeString, with one slot for each entry in
         * encodedStrings.
         */
        private val decodedStrings = Array<String?>(4) { null }

        // Splits the packed blobs into segments, each following segment prefixed by its length char
        private fun unpackStrings(): Array<String?> {
            val strings = arrayOfNulls<String>(4)
            val masks = intArrayOf(79, 4, 32, 21, 59, 74, 85)
            var count = 0
            for ((packed, firstLength, key) in listOf(Triple("", 8, 68), Triple("", 4, 30))) {
                var length = firstLength
                var pos = -1
                while (true) {
                    pos++
                    val cs = packed.substring(pos, pos + length).toCharArray()
                    for (i in cs.indices) {
                        cs[i] = (cs[i].toInt() xor (key xor masks[i % 7])).toChar()
                    }
                    strings[count++] = String(cs).intern()
                    pos += length
                    if (pos >= packed.length) {
                        break
                    }
                    length = packed[pos].toInt()
                }
            }
            return strings
        }

        private val shiftTable = intArrayOf(
            210, 18, 160, 148, 120, 75, 240, 190, 62, 223, 246, 143, 141, 203, 177, 111,
            180, 253, 176, 188, 182, 209, 228, 171, 219, 104, 179, 164, 12, 101, 153, 156,
            4, 131, 123, 170, 43, 99, 136, 6, 89, 127, 66, 59, 77, 247, 241, 231,
            235, 227, 106, 24, 216, 90, 202, 115, 201, 7, 144, 192, 3, 47, 107, 56,
            167, 133, 72, 29, 224, 122, 166, 172, 205, 108, 100, 128, 105, 155, 139, 195,
            33, 158, 181, 225, 97, 31, 186, 251, 191, 46, 229, 196, 41, 84, 60, 112,
            208, 86, 54, 222, 69, 52, 50, 184, 68, 183, 53, 22, 45, 48, 118, 169,
            134, 35, 187, 245, 81, 244, 13, 146, 165, 64, 49, 91, 237, 207, 80, 175,
            71, 113, 249, 255, 37, 135, 145, 242, 173, 212, 73, 102, 217, 178, 159, 226,
            95, 27, 42, 26, 193, 36, 150, 238, 19, 38, 149, 0, 92, 110, 119, 57,
            137, 199, 147, 161, 116, 98, 94, 152, 17, 39, 138, 126, 204, 215, 51, 232,
            20, 87, 230, 28, 163, 236, 252, 96, 5, 197, 125, 61, 239, 40, 23, 1,
            130, 78, 114, 233, 55, 129, 79, 11, 74, 25, 174, 254, 248, 168, 221, 213,
            206, 185, 9, 14, 21, 124, 65, 83, 154, 15, 76, 142, 67, 85, 151, 220,
            194, 88, 189, 200, 10, 157, 121, 34, 243, 162, 8, 218, 250, 211, 16, 132,
            44, 58, 30, 234, 70, 198, 63, 103, 82, 2, 93, 214, 117, 109, 140
        )

        /**
         * The key selects a cache slot after XOR with 0xac58 and masking to 16 bits, and the
         * result must fall within the four slots. The first decode of a slot is interned and
         * cached, and later calls return the cached string whatever seed they pass.
         */
        private fun decodeString(key: Int, seed: Int): String {
            val index = (key xor 0x0000ac58) and 0xFFFF
            if (decodedStrings[index] == null) {
                val cs = encodedStrings[index]!!.toCharArray()
                // A shiftTable entry, chosen by the low byte of the first character, is subtracted
                // from both seed bytes. Results below zero are wrapped by adding 256, so both keys
                // stay in 0 to 255.
                val base = shiftTable.getOrElse(cs[0].toInt() and 0xFF) { 0x20 }
                var k1 = (seed and 0xFF) - base
                if (k1 < 0) {
                    k1 += 256
                }
                var k2 = ((seed and 0xFFFF) ushr 8) - base
                if (k2 < 0) {
                    k2 += 256
                }
                for (i in cs.indices) {
                    val c = cs[i]
                    // Even characters use k1 and odd characters use k2. After each character, its
                    // key is rotated right by 3 within 8 bits and XORed with the decoded
                    // character, so every output depends on the characters before it.
                    if (i % 2 == 0) {
                        cs[i] = (c.toInt() xor k1).toChar()
                        k1 = (((k1 ushr 3) or (k1 shl 5)) xor cs[i].toInt()) and 0xFF
                    } else {
                        cs[i] = (c.toInt() xor k2).toChar()
                        k2 = (((k2 ushr 3) or (k2 shl 5)) xor cs[i].toInt()) and 0xFF
                    }
                }
                decodedStrings[index] = String(cs).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
