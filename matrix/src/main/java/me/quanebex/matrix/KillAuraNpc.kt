/*
 * Drives a fake player that exists only on one player's client, turning each state change into a
 * ProtocolLib packet sent to `owner` through `PacketSender`. Field layouts and indices are chosen
 * by `ServerVersion.getMinorVersion()`. `spawn` adds a tab-list entry, spawns the entity and
 * pushes its metadata. `moveTo` sends relative moves or teleports while draining damage and
 * regeneration, and `remove` destroys the entity and drops the tab entry. The shared data watcher
 * is rebuilt by the `hidden`, `sprinting` and `health` setters, which resend it whole; since every
 * packet addresses the entity by `id`, the others assume `spawn` was sent first.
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
import java.util.ArrayList
import java.util.HashMap
import java.util.Random
import java.util.UUID
import kotlin.math.abs

/**
 * Each packet goes only to `owner`, and every entity packet uses `id`. `uuid` and `name` form the
 * game profile used for both the tab-list add and the tab-list remove.
 */
class KillAuraNpc(
    val owner: Player,
    val name: String,
    val uuid: UUID,
    val id: Int,
    location: Location
) {
    /**
     * Last position sent to the client. `moveTo` computes its deltas against this value and
     * replaces it after sending, so it must always mirror what the client believes.
     */
    var location: Location = location
        private set

    /**
     * Setting this rebuilds the whole flag byte at index 0 from both `hidden` and `sprinting`, so
     * toggling one keeps the other; with both true the byte is 0x28.
     */
    var hidden: Boolean = false
        set(hidden) {
            field = hidden
            setObject(0, generateBitMask(), java.lang.Byte::class.java)
            updateDataWather()
        }
    /**
     * Like `hidden`, a change regenerates the shared flag byte and resends all metadata.
     */
    var sprinting: Boolean = false
        set(sprinting) {
            field = sprinting
            setObject(0, generateBitMask(), java.lang.Byte::class.java)
            updateDataWather()
        }

    /**
     * The value is clamped to at least 1, so 0 or -3 both become 1.0 and the client never sees the
     * NPC die. Any decrease arms a 40-call regeneration countdown consumed by `moveTo`.
     */
    var health = 20f
        set(value) {
            var health = value
            if (health <= 0f) health = 1.0f
            // This must run before `field` is assigned, because `this.health` still reads the old
            // value here.
            if (this.health > health) regenTicks = 40
            field = health
            // The health metadata index shifts with the version: 9 from 17 on, 8 from 14, 7 from
            // 10, and 6 below that.
            if (ServerVersion.getMinorVersion() >= 17) {
                setObject(
                    9,
                    this.health,
                    java.lang.Float::class.java
                )
            } else if (ServerVersion.getMinorVersion() >= 14) {
                setObject(
                    8,
                    this.health,
                    java.lang.Float::class.java
                )
            } else if (ServerVersion.getMinorVersion() >= 10) {
                setObject(
                    7,
                    this.health,
                    java.lang.Float::class.java
                )
            } else {
                setObject(
                    6,
                    this.health,
                    java.lang.Float::class.java
                )
            }
            updateDataWather()
        }
    /**
     * Fixed per instance at 10 to 39 inclusive, and reported as the ping of the tab-list entry in
     * `spawn`.
     */
    val latency: Int = 10 + Random().nextInt(30)
    val dataWatcher = WrappedDataWatcher()
    val equipmentSlotItemStackMap: MutableMap<EquipmentSlot, ItemStack> = HashMap()
    /**
     * Counts down once per `moveTo` call after the last health drop; only the `health` setter and
     * `moveTo` change it.
     */
    var regenTicks = 0
        private set

    /**
     * Writes the flag byte and health into the watcher, then sends one metadata packet; `spawn`
     * calls it right after the spawn packet.
     */
    private fun initDataWatcher() {
        setObject(
            0,
            generateBitMask(),
            java.lang.Byte::class.java
        )
        if (ServerVersion.getMinorVersion() >= 17) {
            setObject(
                9,
                health,
                java.lang.Float::class.java
            )
        } else if (ServerVersion.getMinorVersion() >= 14) {
            setObject(
                8,
                health,
                java.lang.Float::class.java
            )
        } else if (ServerVersion.getMinorVersion() >= 10) {
            setObject(
                7,
                health,
                java.lang.Float::class.java
            )
        } else {
            setObject(
                6,
                health,
                java.lang.Float::class.java
            )
        }
        updateDataWather()
    }

    /**
     * Treats each call as one step: it advances regeneration, takes damage when the straight-line
     * move exceeds 0.62 blocks, and then either teleports or sends a relative move. For example,
     * moving from (0,0,0) to (3,3,3) gives a distance of about 5.2, which takes damage, and a
     * summed change of 9, which exceeds 8 and teleports.
     */
    fun moveTo(to: Location, ground: Boolean) {
        if (regenTicks > 0) {
            regenTicks--
            if (regenTicks <= 0) {
                // When the countdown ends, health returns to 20 through the setter, which sends
                // metadata; because 20 is not a decrease, no new countdown starts.
                health = 20f
            }
        }
        // Relative moves hold limited deltas: a byte of 1/32 blocks covers about ±4 blocks on 1.8,
        // and a short of 1/4096 blocks covers about ±8 later. Comparing the summed change of all
        // three axes against that per-axis limit keeps every axis inside its range.
        val dis = if (ServerVersion.getMinorVersion() > 8) 8.0 else 4.0
        val change: Double = (abs(to.x - location.x) + abs(to.y - location.y)
                + abs(to.z - location.z))
        // Damage is checked against the old `location` before either branch, so teleports also
        // cost health.
        if (to.distance(location) > 0.62) takeDamage()
        if (change > dis) {
            teleport(to, ground)
        } else {
            val lookChange = location.yaw != to.yaw || location.pitch != to.pitch
            val positionChange: Boolean =
                location.x != to.x || location.y != to.y || location.z != to.z
            if (positionChange || lookChange) {
                // The packet type is picked from which parts changed: move and look, move only, or
                // look only; if neither changed, nothing is sent.
                val readPacketType: PacketType?
                readPacketType =
                    if (positionChange) {
                        if (lookChange) {
                            PacketType.Play.Server.REL_ENTITY_MOVE_LOOK
                        } else {
                            PacketType.Play.Server.REL_ENTITY_MOVE
                        }
                    } else {
                        PacketType.Play.Server.ENTITY_LOOK
                    }
                val move = PacketContainer(readPacketType)
                move.integers.write(0, id)
                if (positionChange) {
                    // On 1.8 deltas are differences of truncated positions in 1/32 blocks as
                    // bytes, so x going from 10.0 to 10.5 sends 336 - 320 = 16. From 9 to 13, ints
                    // at indices 1 to 3 hold 1/4096-block steps. From 14 on, the same values go in
                    // shorts, so 0.5 blocks becomes 2048.
                    if (ServerVersion.getMinorVersion() == 8) move.bytes
                        .write(0, ((to.x * 32.0).toInt() - (location.x * 32.0).toInt()).toByte())
                        .write(1, ((to.y * 32.0).toInt() - (location.y * 32.0).toInt()).toByte())
                        .write(2, ((to.z * 32.0).toInt() - (location.z * 32.0).toInt()).toByte())
                    else if (ServerVersion.getMinorVersion() > 8 && ServerVersion.getMinorVersion() <= 13) move.integers
                        .write(1, (Math.floor(to.x * 32.0 * 128.0) - Math.floor(location.x * 32.0 * 128.0)).toInt())
                        .write(2, (Math.floor(to.y * 32.0 * 128.0) - Math.floor(location.y * 32.0 * 128.0)).toInt())
                        .write(3, (Math.floor(to.z * 32.0 * 128.0) - Math.floor(location.z * 32.0 * 128.0)).toInt())
                    else if (ServerVersion.getMinorVersion() >= 14) move.shorts
                        .write(
                            0,
                            (Math.floor(to.x * 32.0 * 128.0) - Math.floor(location.x * 32.0 * 128.0))
                                .toInt().toShort()
                        )
                        .write(
                            1,
                            (Math.floor(to.y * 32.0 * 128.0) - Math.floor(location.y * 32.0 * 128.0))
                                .toInt().toShort()
                        )
                        .write(
                            2,
                            (Math.floor(to.z * 32.0 * 128.0) - Math.floor(location.z * 32.0 * 128.0))
                                .toInt().toShort()
                        )
                }
                if (lookChange) {
                    // Angles use the same byte slots as position after 1.8 (0 and 1). On 1.8 bytes
                    // 0 to 2 already hold the position, so angles go to 3 and 4.
                    move.bytes.write(if (ServerVersion.getMinorVersion() > 8) 0 else 3, getFixRotation(to.yaw))
                        .write(
                            if (ServerVersion.getMinorVersion() > 8) 1 else 4,
                            getFixRotation(to.pitch)
                        )
                }
                move.booleans.write(0, ground)
                PacketSender.sendPacket(owner, move)
                // Head yaw travels in its own packet, so without this call the head would keep
                // facing the old direction while the body turns.
                senHeadYaw(to.yaw)
            }
        }
        // This runs after both the teleport and the relative branch, so the next delta always
        // starts from what was just sent. Cloning keeps the caller's later edits to `to` out of
        // the stored position.
        location = to.clone()
    }

    /**
     * Encodes `yaw` with `getFixRotation` into a head-rotation packet for this entity.
     */
    fun senHeadYaw(yaw: Float) {
        val entityHeadRotation = PacketContainer(PacketType.Play.Server.ENTITY_HEAD_ROTATION)
        entityHeadRotation.integers.write(0, id)
        entityHeadRotation.bytes.write(0, getFixRotation(yaw))
        PacketSender.sendPacket(
            owner,
            entityHeadRotation
        )
    }

    /**
     * Before 1.16 each packet carries one slot: an int ordinal on 1.8, otherwise an
     * `EnumWrappers.ItemSlot`. From 1.16 the packet takes a list of slot–item pairs, here holding
     * a single pair. Both paths rely on `EquipmentSlot` and `ItemSlot` ordinals lining up, and a
     * null `itemStack` is written as given.
     */
    fun setEquipmentSlot(slot: EquipmentSlot, itemStack: ItemStack?) {
        if (ServerVersion.getMinorVersion() < 16) {
            val entityEquipment = PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT)
            entityEquipment.integers.write(0, id)
            entityEquipment.itemModifier.write(0, itemStack)
            if (ServerVersion.getMinorVersion() == 8) {
                entityEquipment.integers.write(
                    1,
                    slot.ordinal
                )
            } else {
                entityEquipment.itemSlots.write(0, EnumWrappers.ItemSlot.values()[slot.ordinal])
            }
            PacketSender.sendPacket(
                owner,
                entityEquipment
            )
        } else {
            val equipmentPacketContainer =
                PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT)
            equipmentPacketContainer.integers.write(0, id)
            val data: MutableList<Pair<EnumWrappers.ItemSlot, ItemStack>> = ArrayList()
            data.add(Pair(EnumWrappers.ItemSlot.values()[slot.ordinal], itemStack))
            equipmentPacketContainer.slotStackPairLists.write(
                0,
                data
            )
            PacketSender.sendPacket(
                owner,
                equipmentPacketContainer
            )
        }
    }

    /**
     * Sends five equipment packets, one per slot, each with an independent random pick from its
     * `DefaultKits` list. An empty list makes `Random.nextInt(0)` throw.
     */
    fun equipRandom() {
        setEquipmentSlot(
            EquipmentSlot.HAND,
            DefaultKits.tools[Random().nextInt(DefaultKits.tools.size)]
        )
        setEquipmentSlot(
            EquipmentSlot.FEET,
            DefaultKits.boots[Random().nextInt(DefaultKits.boots.size)]
        )
        setEquipmentSlot(
            EquipmentSlot.LEGS,
            DefaultKits.leggings[Random().nextInt(DefaultKits.leggings.size)]
        )
        setEquipmentSlot(
            EquipmentSlot.CHEST,
            DefaultKits.chestplates[Random().nextInt(DefaultKits.chestplates.size)]
        )
        setEquipmentSlot(
            EquipmentSlot.HEAD,
            DefaultKits.helmets[Random().nextInt(DefaultKits.helmets.size)]
        )
    }

    /**
     * The destroy event fires before any packet is sent. The entity is then removed (a list of ids
     * from 17 on, an int array before) and its tab-list entry removed using the same profile
     * `spawn` added.
     */
    fun remove() {
        Bukkit.getPluginManager()
            .callEvent(MatrixKillAuraNPCDestroyEvent(owner, id, uuid, name))
        val entityDestroy = PacketContainer(PacketType.Play.Server.ENTITY_DESTROY)
        if (ServerVersion.getMinorVersion() >= 17) entityDestroy.intLists
            .write(0, listOf(id)) else entityDestroy.integerArrays
            .write(0, intArrayOf(id))
        PacketSender.sendPacket(owner, entityDestroy)
        val playerInfo = PacketContainer(PacketType.Play.Server.PLAYER_INFO)
        playerInfo.playerInfoAction.write(0, EnumWrappers.PlayerInfoAction.REMOVE_PLAYER)
        val playerInfoData = ArrayList<PlayerInfoData>()
        playerInfoData.add(
            PlayerInfoData(
                profile,
                0, EnumWrappers.NativeGameMode.SURVIVAL, WrappedChatComponent.fromText(name)
            )
        )
        playerInfo.playerInfoDataLists.write(0, playerInfoData)
        PacketSender.sendPacket(owner, playerInfo)
        if (Intrinsics.b() != null) {
            guard = IntArray(2)
        }
    }

    /**
     * Sends an absolute position: ints in 1/32 blocks on 1.8, doubles afterwards. It does not
     * touch `location`, which `moveTo` updates itself.
     */
    fun teleport(location: Location, ground: Boolean) {
        val teleport = PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT)
        teleport.integers.write(0, id)
        if (ServerVersion.getMinorVersion() == 8) teleport.integers
            .write(1, (location.x * 32.0).toInt())
            .write(
                2,
                (location.y * 32.0).toInt()
            ).write(3, (location.z * 32.0).toInt()) else teleport.doubles
            .write(0, location.x)
            .write(1, location.y).write(2, location.z)
        // Angles are 256ths of a turn: yaw 90 gives 64, and yaw 270 gives 192, which wraps to byte
        // -64, the same heading.
        teleport.bytes.write(0, (location.yaw * 256.0f / 360.0f).toInt().toByte())
            .write(
                1,
                (location.pitch * 256.0f / 360.0f).toInt()
                    .toByte()
            )
        teleport.booleans.write(0, ground)
        PacketSender.sendPacket(owner, teleport)
    }


    /**
     * Sends every watchable object in `dataWatcher` each time, not only the changed ones, so each
     * setter's update also resends the other values.
     */
    fun updateDataWather() {
        val metadataUpdate = PacketContainer(PacketType.Play.Server.ENTITY_METADATA)
        metadataUpdate.integers.write(0, id)
        metadataUpdate.watchableCollectionModifier.write(0, dataWatcher.watchableObjects)
        PacketSender.sendPacket(owner, metadataUpdate)
    }

    /**
     * On 1.8 the watcher is keyed by index alone. Later versions need a serializer looked up from
     * `clazz`, which is why callers pass the boxed Java type of `value`.
     */
    private fun setObject(index: Int, value: Any, clazz: Class<*>) {
        if (ServerVersion.getMinorVersion() == 8) {
            dataWatcher.setObject(index, value)
        } else {
            dataWatcher.setObject(
                WrappedDataWatcher.WrappedDataWatcherObject(
                    index, WrappedDataWatcher.Registry.get(
                        clazz
                    )
                ), value
            )
        }
    }

    // Entity flag byte: 0x08 = sprinting, 0x20 = invisible
    private fun generateBitMask(): Byte {
        val sprintingFlag = if (sprinting) 1 shl 3 else 0
        val hiddenFlag = if (hidden) 1 shl 5 else 0
        // The two flags occupy separate bits, so adding them equals OR-ing them.
        return sprintingFlag.toByte().plus(hiddenFlag).toByte()
    }

    /**
     * Built fresh on each read from `uuid` and `name`, so the tab-list add and remove carry the
     * same identity.
     */
    val profile: WrappedGameProfile
        get() = WrappedGameProfile(
            uuid,
            name
        )

    /**
     * The tab-list entry is sent before the spawn packet, with the random `latency`, survival mode
     * and no display name. After spawning, `initDataWatcher` pushes the flags and health, and the
     * spawn event fires last.
     */
    fun spawn() {
        val playerInfo = PacketContainer(PacketType.Play.Server.PLAYER_INFO)
        playerInfo.playerInfoAction
            .write(0, EnumWrappers.PlayerInfoAction.ADD_PLAYER)
        val playerInfoData = ArrayList<PlayerInfoData>()
        val data = PlayerInfoData(
            profile,
            latency,
            EnumWrappers.NativeGameMode.SURVIVAL,
            null
        )
        playerInfoData.add(data)
        playerInfo.playerInfoDataLists.write(0, playerInfoData)
        PacketSender.sendPacket(owner, playerInfo)
        val namedEntitySpawn = PacketContainer(PacketType.Play.Server.NAMED_ENTITY_SPAWN)
        namedEntitySpawn.integers.write(0, id)
        namedEntitySpawn.uuiDs.write(0, uuid)
        if (ServerVersion.getMinorVersion() == 8) namedEntitySpawn.integers
            .write(1, (location.x * 32.0).toInt())
            .write(
                2,
                (location.y * 32.0).toInt()
            ).write(3, (location.z * 32.0).toInt()) else namedEntitySpawn.doubles
            .write(0, location.x)
            .write(
                1,
                location.y
            ).write(2, location.z)
        namedEntitySpawn.bytes.write(0, (location.yaw * 256.0f / 360.0f).toInt().toByte())
            .write(
                1,
                (location.pitch * 256.0f / 360.0f).toInt()
                    .toByte()
            )
        if (ServerVersion.getMinorVersion() == 8) {
            // On 1.8 the spawn packet carries a held-item int at index 4, written as 0 here.
            namedEntitySpawn.integers.write(
                4,
                0
            )
        }
        // Only before 1.15 does the spawn packet embed the data watcher; later versions rely on
        // the metadata that `initDataWatcher` sends.
        if (ServerVersion.getMinorVersion() < 15) {
            namedEntitySpawn.dataWatcherModifier.write(0, dataWatcher)
        }
        PacketSender.sendPacket(owner, namedEntitySpawn)
        initDataWatcher()
        Bukkit.getPluginManager()
            .callEvent(MatrixKillAuraNPCSpawnEvent(owner, id, uuid, name))
    }

    /**
     * Duration and entity id go in ints. Effect type, amplifier and a 1/0 particle flag go in
     * bytes, so amplifiers above 127 wrap when converted.
     */
    fun addPotionEffect(potionEffect: PotionEffect) {
        val entityEffect = PacketContainer(PacketType.Play.Server.ENTITY_EFFECT)
        entityEffect.integers
            .write(0, id)
            .write(
                1,
                potionEffect.duration
            )
        entityEffect.bytes.write(0, potionEffect.type.id.toByte())
            .write(
                1,
                potionEffect.amplifier.toByte()
            ).write(2, if (potionEffect.hasParticles()) 1.toByte() else 0)
        PacketSender.sendPacket(owner, entityEffect)
    }


    /**
     * Animation 0 is the main-arm swing.
     */
    fun swingHand() {
        val swing = PacketContainer(PacketType.Play.Server.ANIMATION)
        swing.integers
            .write(0, id)
            .write(1, 0)
        PacketSender.sendPacket(owner, swing)
    }

    /**
     * Lowering health goes through the setter, so it clamps at 1, arms regeneration and sends
     * metadata. Before 1.12 the hurt effect is animation 1; from 12 on it is entity status 2.
     */
    fun takeDamage() {
        health--
        if (ServerVersion.getMinorVersion() < 12) {
            val hurt = PacketContainer(PacketType.Play.Server.ANIMATION)
            hurt.integers
                .write(0, id)
                .write(1, 1)
            PacketSender.sendPacket(owner, hurt)
        } else {
            val entityStatus = PacketContainer(PacketType.Play.Server.ENTITY_STATUS)
            entityStatus.integers.write(0, id)
            entityStatus.bytes.write(0, 2.toByte())
            PacketSender.sendPacket(owner, entityStatus)
        }
    }

    private fun getFixRotation(yawpitch: Float): Byte {
        // `ROTATION_FACTOR` is 256/360, so 90 degrees becomes 64.0 and then 64; the int-to-byte
        // conversion wraps angles past 180 into negative bytes.
        return (yawpitch * ROTATION_FACTOR).toInt().toByte()
    }

    companion object {
        private const val ROTATION_FACTOR = 0.7111111f
        private const val ANGLE_SCALE = 1.40625f
        private val gson = Gson()

        @JvmStatic
        var guard: IntArray? = null

        /**
         * Returns null when either license value is null or empty. Otherwise it returns a JSON
         * object with four properties: the license user, the license key, a random 6-character
         * string and the hardware id, each keyed by a name from `decodeString`.
         */
        @JvmStatic
        fun buildInfoJson(): Any? {
            if (Config.licenseUser.isNullOrEmpty() || Config.licenseKey.isNullOrEmpty()) return null
            val infoJson = JsonObject()
            infoJson.addProperty(decodeString(-23394, 5253), Config.licenseUser)
            infoJson.addProperty(decodeString(-23395, -29215), Config.licenseKey)
            infoJson.addProperty(decodeString(-23396, 1189), RandomUtil.randomString(6))
            infoJson.addProperty(decodeString(-23393, 5732), DeviceInfo.getHwid())
            return infoJson
        }

        private val decodeTable = intArrayOf(
            0, 213, 35, 77, 174, 12, 190, 109, 212, 62, 70,
            64, 91, 234, 226, 216, 153, 117, 243, 158, 203, 84, 95, 129, 28, 61,
            151, 52, 207, 33, 40, 45, 79, 229, 220, 205, 110, 127, 248, 138,
            170, 114, 73, 57, 166, 69, 22, 208, 149, 25, 113, 67, 90, 154,
            143, 38, 20, 157, 103, 231, 134, 11, 105, 46, 180, 81, 187, 60,
            6, 225, 240, 182, 34, 18, 191, 19, 161, 135, 59, 30, 167, 232,
            71, 199, 48, 251, 83, 200, 164, 196, 104, 115, 16, 93, 176, 21,
            49, 97, 72, 221, 188, 23, 131, 65, 55, 236, 76, 211, 181, 9,
            7, 194, 36, 1, 75, 3, 175, 140, 145, 42, 15, 63, 119, 128,
            94, 86, 178, 85, 253, 24, 4, 74, 242, 137, 160, 233, 192, 155,
            123, 101, 112, 2, 50, 241, 245, 148, 108, 82, 198, 141, 102, 37,
            51, 14, 80, 210, 244, 124, 184, 255, 126, 201, 136, 100, 218, 106,
            163, 247, 230, 125, 133, 228, 165, 238, 47, 217, 219, 162, 8, 152,
            120, 172, 10, 54, 249, 32, 27, 202, 197, 53, 159, 41, 183, 99,
            204, 107, 239, 173, 13, 132, 224, 44, 222, 254, 56, 209, 29, 150,
            252, 189, 5, 206, 179, 116, 146, 139, 168, 147, 215, 195, 78, 92,
            193, 235, 130, 169, 31, 185, 88, 98, 68, 223, 58, 186, 26, 250,
            111, 246, 144, 39, 43, 121, 96, 89, 142, 177, 227, 214, 66, 17,
            156, 122, 237, 87, 171, 118
        )

        private val encodedStrings = arrayOfNulls<String>(4)
        private val decodedStrings = arrayOfNulls<String>(4)

        // Decodes an encoded string constant once and caches the result
        private fun decodeString(id: Int, key: Int): String {
            // The slot comes from `id` masked to 16 bits and is shared by the encoded and decoded
            // arrays.
            val index = (id xor -23396) and 0xFFFF
            if (decodedStrings[index] == null) {
                // With no encoded text in the slot, it returns "$" followed by `id` and caches
                // nothing.
                val chars = encodedStrings[index]?.toCharArray() ?: return "\$" + id
                // The first character picks a table entry that is subtracted, modulo 256, from the
                // low byte of `key` to form the even-position key and from the next byte to form
                // the odd-position key.
                val seed = decodeTable.get(chars.get(0).code and 0xff)
                var position = 0
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) evenKey += 256
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) oddKey += 256
                while (position < chars.size) {
                    val ch = chars.get(position)
                    // Each character is XORed with its position's running key. That key is then
                    // rotated right by 3 within 8 bits and XORed with the decoded character, so
                    // each output depends on every earlier one of the same parity.
                    if (position % 2 == 0) {
                        chars[position] = (ch.code xor evenKey).toChar()
                        evenKey = (evenKey ushr 3 or (evenKey shl 5)) xor chars[position].code
                        evenKey = evenKey and 255
                    } else {
                        chars[position] = (ch.code xor oddKey).toChar()
                        oddKey = (oddKey ushr 3 or (oddKey shl 5)) xor chars[position].code
                        oddKey = oddKey and 255
                    }
                    position++
                }
                // The interned result is cached, so later calls with the same id return at once.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
}
