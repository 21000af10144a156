/*
 * Drives a fake player that exists only on its owner's client, sending raw protocol packets
 * through ProtocolLib for spawning, moving, equipping, hurting and removing it. The stored
 * location is the baseline for every relative move, and health, sprint and hidden flags live in
 * one data watcher whose entries are resent as a whole after each change. Call spawn before any
 * other packet method, and call moveTo about once per tick: it counts down the regeneration timer.
 * Spawn and remove each fire a Bukkit event, and the companion builds a JSON object from settings
 * using keys from a cached string table.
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
import java.util.Collections
import java.util.HashMap
import java.util.Random
import java.util.UUID
import kotlin.math.abs

class KillAuraNpc(private val owner: Player,val name: String, val uuid: UUID, private val entityId: Int, private var location: Location) {
    private val equipmentSlots: MutableMap<EquipmentSlot, ItemStack> = HashMap()
    /**
     * Holds the entity metadata entries; setObject writes into it and updateDataWather sends every
     * entry in it, not only the changed one.
     */
    private val dataWatcher: WrappedDataWatcher = WrappedDataWatcher()
    @JvmField
    var hidden: Boolean = false
    @JvmField
    var sprinting: Boolean = false
    private var healthValue: Float = 20f
    /**
     * Random latency from 10 to 39, reported as the tab-list ping in the spawn player-info entry.
     */
    private var latencyValue: Int = 10 + Random().nextInt(30)
    /**
     * Countdown set to 40 whenever health drops; moveTo decrements it and restores full health
     * when it reaches zero.
     */
    private var regenTicksValue: Int = 0

    fun setHidden(hide: Boolean) {
        hidden = hide
        setObject(0, generateBitMask(), Byte::class.javaObjectType)
        updateDataWather()
    }

    /**
     * The health entry's metadata index moved between protocol versions: 9 on 1.17+, 8 on 1.14 to
     * 1.16, 7 on 1.10 to 1.13 and 6 before that. The flags byte stays at index 0.
     */
    private fun initDataWatcher() {
        setObject(0, generateBitMask(), Byte::class.javaObjectType)
        if (VersionUtil.minorVersion() >= 17) {
            setObject(9, healthValue, Float::class.javaObjectType)
        } else if (VersionUtil.minorVersion() >= 14) {
            setObject(8, healthValue, Float::class.javaObjectType)
        } else if (VersionUtil.minorVersion() >= 10) {
            setObject(7, healthValue, Float::class.javaObjectType)
        } else {
            setObject(6, healthValue, Float::class.javaObjectType)
        }
        updateDataWather()
    }

    fun setSprinting(sprint: Boolean) {
        sprinting = sprint
        setObject(0, generateBitMask(), Byte::class.javaObjectType)
        updateDataWather()
    }

    fun setHealth(health: Float) {
        var health = health
        // Clamped so the client never sees zero health. At health 1 a further hit gives 0, clamped
        // to 1, and since 1 is not greater than 1 the regeneration timer is not restarted.
        if (health <= 0f) health = 1f

        // Give invulnerable period
        if (this.healthValue > health) {
            // Only a drop restarts the timer, so setHealth(20f) from the countdown does not
            // restart it. Example: 20 to 19 sets it to 40.
            this.regenTicksValue = 40
        }
        this.healthValue = health
        if (VersionUtil.minorVersion() >= 17) {
            setObject(9, healthValue, Float::class.javaObjectType)
        } else if (VersionUtil.minorVersion() >= 14) {
            setObject(8, healthValue, Float::class.javaObjectType)
        } else if (VersionUtil.minorVersion() >= 10) {
            setObject(7, healthValue, Float::class.javaObjectType)
        } else {
            setObject(6, healthValue, Float::class.javaObjectType)
        }
        updateDataWather()
    }

    /**
     * Decrements the regeneration timer, shows a hit when the step is longer than 0.62, then sends
     * a teleport or a relative move. The stored location is always replaced at the end, so the
     * next delta is measured from this call's target.
     */
    fun moveTo(loc: Location, onGround: Boolean) {
        if (regenTicksValue > 0) {
            regenTicksValue--
            if (regenTicksValue <= 0) {
                setHealth(20f)
            }
        }
        // Relative moves carry 1/32-block byte deltas on 1.8, a range of about 4 blocks, and
        // 1/4096-block deltas later, a range of about 8 blocks. The Manhattan sum is never smaller
        // than any single axis delta, so it bounds every axis by this limit.
        val teleportDistance = if (VersionUtil.minorVersion() > 8) {
            8.0
        } else {
            4.0
        }
        val manhattanDistance = abs(loc.x - this.location.x) + abs(loc.y - this.location.y) + abs(loc.z - this.location.z)

        // The damage check runs after the timer step, so every long step restarts the 40-move
        // countdown.
        if (MathUtil.distance(loc, this.location) > 0.62) takeDamage()

        if (manhattanDistance > teleportDistance) {
            teleport(loc, onGround)
        } else {
            val yawChanged = this.location.yaw != loc.yaw
            val pitchChanged = this.location.pitch != loc.pitch
            val rotated = yawChanged || pitchChanged
            val moved = this.location.x != loc.x || this.location.y != loc.y || this.location.z != loc.z

            if (rotated || moved) {
                var packetType: PacketType? = null
                // Picks the packet type from what changed: position only, position and rotation,
                // or rotation only.
                if (moved && !rotated) {
                    packetType = PacketType.Play.Server.REL_ENTITY_MOVE
                }
                if (moved && rotated) {
                    packetType = PacketType.Play.Server.REL_ENTITY_MOVE_LOOK
                }
                if (!moved && rotated) {
                    packetType = PacketType.Play.Server.ENTITY_LOOK
                }
                val relEntityMove = PacketContainer(packetType)

                relEntityMove.integers.write(0, entityId)

                if (moved) {
                    if (VersionUtil.minorVersion() == 8) {
                        // On 1.8 the bytes hold 1/32-block deltas. Example: x going from 10.0 to
                        // 10.5 gives 336 - 320 = 16.
                        relEntityMove.bytes.write(0, ((loc.x * 32.0).toInt() - (this.location.x * 32.0).toInt()).toByte()).write(1, ((loc.y * 32.0).toInt() - (this.location.y * 32.0).toInt()).toByte()).write(2, ((loc.z * 32.0).toInt() - (this.location.z * 32.0).toInt()).toByte())
                    } else if (VersionUtil.minorVersion() > 8 && VersionUtil.minorVersion() <= 13) {
                        // Both absolute positions are floored before subtracting, so rounding does
                        // not build up over many moves. Example: 10.0 to 10.5 gives 43008 - 40960
                        // = 2048. Versions 1.9 to 1.13 put the deltas in integer fields 1 to 3,
                        // after the entity id.
                        relEntityMove.integers.write(1, (Math.floor(loc.x * 32.0 * 128.0) - Math.floor(this.location.x * 32.0 * 128.0)).toInt()).write(2, (Math.floor(loc.y * 32.0 * 128.0) - Math.floor(this.location.y * 32.0 * 128.0)).toInt()).write(3, (Math.floor(loc.z * 32.0 * 128.0) - Math.floor(this.location.z * 32.0 * 128.0)).toInt())
                    } else if (VersionUtil.minorVersion() >= 14) {
                        // From 1.14 the same 1/4096-block deltas are written into short fields
                        // instead.
                        relEntityMove.shorts.write(0, (Math.floor(loc.x * 32.0 * 128.0) - Math.floor(this.location.x * 32.0 * 128.0)).toInt().toShort()).write(1, (Math.floor(loc.y * 32.0 * 128.0) - Math.floor(this.location.y * 32.0 * 128.0)).toInt().toShort()).write(2, (Math.floor(loc.z * 32.0 * 128.0) - Math.floor(this.location.z * 32.0 * 128.0)).toInt().toShort())
                    }
                }

                if (rotated) {
                    // On 1.8 byte fields 0 to 2 already hold the position deltas, so yaw and pitch
                    // go into fields 3 and 4.
                    relEntityMove.bytes.write(if (VersionUtil.minorVersion() > 8) 0 else 3, getFixRotation(loc.yaw))
                        .write(if (VersionUtil.minorVersion() > 8) 1 else 4, getFixRotation(loc.pitch))
                }

                relEntityMove.booleans.write(0, onGround)
                PlayerActionUtil.sendPacket(owner, relEntityMove)
                // Head rotation is a separate packet, sent after every relative move or look.
                senHeadYaw(loc.yaw)
            }
        }
        // Cloned so that later changes to the caller's Location object do not shift the baseline.
        this.location = loc.clone()
    }

    /**
     * Sends the head yaw as a 1/256-turn byte via getFixRotation.
     */
    fun senHeadYaw(yaw: Float) {
        val container = PacketContainer(PacketType.Play.Server.ENTITY_HEAD_ROTATION)
        container.integers.write(0, entityId)
        container.bytes.write(0, getFixRotation(yaw))
        PlayerActionUtil.sendPacket(owner, container)
    }

    /**
     * The item is only sent to the owner. The slot is mapped by ordinal into ItemSlot, so both
     * enums must list slots in the same order.
     */
    fun setEquipmentSlot(slot: EquipmentSlot, itemStack: ItemStack) {
        if (VersionUtil.minorVersion() < 16) {
            val packetContainer = PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT)
            packetContainer.integers.write(0, entityId)
            packetContainer.itemModifier.write(0, itemStack)

            if (VersionUtil.minorVersion() == 8) {
                packetContainer.integers.write(1, slot.ordinal)
            } else {
                // From 1.9 to 1.15 the slot is an ItemSlot enum rather than 1.8's integer.
                packetContainer.itemSlots.write(0, EnumWrappers.ItemSlot.values()[slot.ordinal])
            }

            PlayerActionUtil.sendPacket(owner, packetContainer)
        } else {
            // From 1.16 the packet carries a list of slot and item pairs, here with a single pair.
            val packetContainer = PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT)
            packetContainer.integers.write(0, entityId)
            val slots: MutableList<Pair<EnumWrappers.ItemSlot, ItemStack>> = mutableListOf()
            slots.add(Pair(EnumWrappers.ItemSlot.values()[slot.ordinal], itemStack))
            packetContainer.slotStackPairLists.write(0, slots)
            PlayerActionUtil.sendPacket(owner, packetContainer)
        }
    }

    fun equipRandom() {
        // Each slot gets an independent random pick. Random.nextInt throws on a zero bound, so
        // every EquipmentItems list must be non-empty.
        setEquipmentSlot(EquipmentSlot.HAND, EquipmentItems.hands[Random().nextInt(EquipmentItems.hands.size)])
        setEquipmentSlot(EquipmentSlot.FEET, EquipmentItems.feet[Random().nextInt(EquipmentItems.feet.size)])
        setEquipmentSlot(EquipmentSlot.LEGS, EquipmentItems.legs[Random().nextInt(EquipmentItems.legs.size)])
        setEquipmentSlot(EquipmentSlot.CHEST, EquipmentItems.chest[Random().nextInt(EquipmentItems.chest.size)])
        setEquipmentSlot(EquipmentSlot.HEAD, EquipmentItems.head[Random().nextInt(EquipmentItems.head.size)])
    }

    fun remove() {
        // Dispatch event
        Bukkit.getPluginManager().callEvent(MatrixKillAuraNPCDestroyEvent(owner,entityId,uuid,name))

        val removePacket = PacketContainer(PacketType.Play.Server.ENTITY_DESTROY)
        if (VersionUtil.minorVersion() >= 17) {
            // From 1.17 the destroy packet takes a list of ids, and before that an int array.
            removePacket.intLists.write(0, Collections.singletonList(entityId))
        } else {
            removePacket.integerArrays.write(0, intArrayOf(entityId))
        }
        PlayerActionUtil.sendPacket(owner, removePacket)
        val info = PacketContainer(PacketType.Play.Server.PLAYER_INFO)
        info.playerInfoAction.write(0, EnumWrappers.PlayerInfoAction.REMOVE_PLAYER)
        val playerInfoData: MutableList<PlayerInfoData?> = ArrayList()
        // The profile is rebuilt from uuid and name, so it matches the tab-list entry added in
        // spawn.
        val data = PlayerInfoData(profile, 0, EnumWrappers.NativeGameMode.SURVIVAL, WrappedChatComponent.fromText(name))
        playerInfoData.add(data)
        info.playerInfoDataLists.write(0, playerInfoData)
        PlayerActionUtil.sendPacket(owner, info)

        if (Intrinsics.b() != null) {
            guardArray = IntArray(5)
        }
    }

    /**
     * Sends an absolute position, used when a step is too long for a relative move packet.
     */
    fun teleport(loc: Location, onGround: Boolean) {
        val teleportPacket = PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT)
        if (VersionUtil.minorVersion() == 8) {
            teleportPacket.integers.write(0, entityId)
            // 1.8 sends absolute positions as 1/32-block integers. Example: x 10.5 becomes 336.
            teleportPacket.integers.write(1, (loc.x * 32.0).toInt()).write(2, (loc.y * 32.0).toInt()).write(3, (loc.z * 32.0).toInt())
        } else {
            teleportPacket.integers.write(0, entityId)
            // From 1.9 the absolute position is written as doubles.
            teleportPacket.doubles.write(0, loc.x).write(1, loc.y).write(2, loc.z)
        }
        // Same degree-to-1/256-turn conversion as getFixRotation.
        teleportPacket.bytes.write(0, (loc.yaw * 256.0f / 360.0f).toInt().toByte()).write(1, (loc.pitch * 256.0f / 360.0f).toInt().toByte())
        teleportPacket.booleans.write(0, onGround)
        PlayerActionUtil.sendPacket(owner, teleportPacket)
    }

    fun updateDataWather() {
        val metaDataPacket = PacketContainer(PacketType.Play.Server.ENTITY_METADATA)
        metaDataPacket.integers.write(0, entityId)
        // Sends the whole watchable collection, so each call repeats every entry, not only the
        // changed one.
        metaDataPacket.watchableCollectionModifier.write(0, dataWatcher.watchableObjects)
        PlayerActionUtil.sendPacket(owner, metaDataPacket)
    }

    /**
     * On 1.8 entries are keyed by index alone. Later versions need a serializer from the Registry,
     * which is why callers pass the boxed Byte or Float class.
     */
    private fun setObject(index: Int, obj: Any, clazz: Class<*>) {
        if (VersionUtil.minorVersion() == 8) {
            dataWatcher.setObject(index, obj)
            return
        }
        dataWatcher.setObject(WrappedDataWatcher.WrappedDataWatcherObject(index, WrappedDataWatcher.Registry.get(clazz)), obj)
    }

    // Entity flags: 0x08 sprinting, 0x20 invisible
    private fun generateBitMask(): Byte {
        // Example: sprinting and hidden give 8 + 32 = 40.
        var k = 0
        k += (if (sprinting) 1 else 0) shl 3
        k += (if (hidden) 1 else 0) shl 5
        return k.toByte()
    }

    /**
     * Builds a new profile from uuid and name on each read, with no extra properties.
     */
    val profile: WrappedGameProfile
        get() = WrappedGameProfile(uuid, name)

    fun spawn() {
        /**
         * Player Info Packet
         */
        val info = PacketContainer(PacketType.Play.Server.PLAYER_INFO)
        // The tab-list entry is sent before the spawn packet; the named spawn refers to this uuid.
        info.playerInfoAction.write(0, EnumWrappers.PlayerInfoAction.ADD_PLAYER)
        val playerInfoData: MutableList<PlayerInfoData> = ArrayList()
        val data = PlayerInfoData(profile, latencyValue, EnumWrappers.NativeGameMode.SURVIVAL, null)
        playerInfoData.add(data)
        info.playerInfoDataLists.write(0, playerInfoData)
        PlayerActionUtil.sendPacket(owner, info)

        /**
         * Named Entity Spawn Packet
         *
         */
        val spawnPacket = PacketContainer(PacketType.Play.Server.NAMED_ENTITY_SPAWN)
        spawnPacket.integers.write(0, entityId)
        spawnPacket.uuiDs.write(0, uuid)


        // On 1.8 the position is sent as 1/32-block integers, and later as doubles.
        if (VersionUtil.minorVersion() == 8) {
            spawnPacket.integers.write(1, (location.x * 32.0).toInt()).write(2, (location.y * 32.0).toInt()).write(3, (location.z * 32.0).toInt())
        } else {
            spawnPacket.doubles.write(0, location.x).write(1, location.y).write(2, location.z)
        }

        spawnPacket.bytes.write(0, (location.yaw * 256.0f / 360.0f).toInt().toByte()).write(1, (location.pitch * 256.0f / 360.0f).toInt().toByte())

        if (VersionUtil.minorVersion() == 8) {
            // On 1.8 integer field 4 is the held item, written as 0.
            spawnPacket.integers.write(4, 0)
        }

        if (VersionUtil.minorVersion() < 15) {
            // Before 1.15 the spawn packet embeds the metadata. Later the metadata arrives only
            // through initDataWatcher, which runs right after.
            spawnPacket.dataWatcherModifier.write(0, dataWatcher)
        }

        PlayerActionUtil.sendPacket(owner, spawnPacket)

        /**
         * Init DataWatcher
         */
        initDataWatcher()

        // Dispatch event
        Bukkit.getPluginManager().callEvent(MatrixKillAuraNPCSpawnEvent(owner,entityId,uuid,name))
    }

    /**
     * Potion type id, amplifier and particle flag are each narrowed to a byte, and the duration
     * goes in integer field 1.
     */
    fun addPotionEffect(potionEffect: PotionEffect) {
        val effect = PacketContainer(PacketType.Play.Server.ENTITY_EFFECT)
        effect.integers.write(0, entityId).write(1, potionEffect.duration)
        effect.bytes.write(0, potionEffect.type.id.toByte())
            .write(1, potionEffect.amplifier.toByte())
            .write(2, (if (potionEffect.hasParticles()) 1 else 0).toByte())
        PlayerActionUtil.sendPacket(owner, effect)
    }

    fun swingHand() {
        val container = PacketContainer(PacketType.Play.Server.ANIMATION)
        // Animation 0 is the arm swing.
        container.integers.write(0, entityId).write(1, 0)
        PlayerActionUtil.sendPacket(owner, container)
    }

    /**
     * Lowers health by one, which also starts the regeneration countdown. It then plays the hurt
     * effect: animation 1 before 1.12, entity status 2 from 1.12.
     */
    fun takeDamage() {
        setHealth(healthValue - 1f)
        if (VersionUtil.minorVersion() < 12) {
            val container = PacketContainer(PacketType.Play.Server.ANIMATION)
            container.integers.write(0, entityId).write(1, 1)
            PlayerActionUtil.sendPacket(owner, container)
        } else {
            val container = PacketContainer(PacketType.Play.Server.ENTITY_STATUS)
            container.integers.write(0, entityId)
            container.bytes.write(0, 2.toByte())
            PlayerActionUtil.sendPacket(owner, container)
        }
    }

    fun isHidden(): Boolean {
        return hidden
    }

    fun isSprinting(): Boolean {
        return sprinting
    }

    fun getId(): Int {
        return entityId
    }

    /**
     * Returns the stored instance itself, so changing it changes the baseline for the next moveTo.
     */
    fun getLocation(): Location {
        return location
    }

    fun getHealth(): Float {
        return healthValue
    }

    fun getLatency(): Int {
        return latencyValue
    }

    fun getDataWatcher(): WrappedDataWatcher {
        return dataWatcher
    }

    fun getOwner(): Player {
        return owner
    }

    fun getEquipmentSlotItemStackMap(): Map<EquipmentSlot, ItemStack> {
        return equipmentSlots
    }

    fun getRegenTicks(): Int {
        return regenTicksValue
    }

    /**
     * Multiplies by 256/360 to turn degrees into 1/256 turns. Example: 90 gives 64, while 270
     * gives 192, which wraps to the byte -64.
     */
    private fun getFixRotation(yawpitch: Float): Byte {
        return (yawpitch * 0.7111111f).toInt().toByte()
    }

    companion object {
        @JvmStatic
        var guardArray: IntArray? = IntArray(3)

        private val stringTable: Array<String?>

        // Decodes the encrypted string table: length-prefixed chunks, XOR keyed per source
        init {
            val decoded = arrayOfNulls<String>(4)
            var count = 0
            var source = ""
            var sourceLength = "".length
            var chunkLength = 4
            var position = -1
            var secondSource = false
            // After each chunk, the character at the new position gives the length of the next
            // chunk. When the first source is used up, the loop switches to the second source with
            // key 63, and it stops once that is used up too.
            while (true) {
                val key = if (secondSource) 63 else 9
                position++
                val chars = source.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    // The mask cycles through seven values by character index and is XORed with
                    // the source key.
                    val mask = when (index % 7) {
                        0 -> 106
                        1 -> 8
                        2 -> 123
                        3 -> 1
                        4 -> 80
                        5 -> 40
                        else -> 10
                    }
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < chars.size)
                decoded[count++] = String(chars).intern()
                position += chunkLength
                if (position < sourceLength) {
                    chunkLength = source[position].code
                    continue
                }
                if (secondSource) {
                    break
                }
                source = ""
                sourceLength = "".length
                chunkLength = 4
                position = -1
                secondSource = true
            }
            stringTable = decoded
        }

        /**
         * Cache parallel to stringTable; each slot is filled on the first decryptString call for
         * that index.
         */
        private val decodedStrings = arrayOfNulls<String>(4)

        private val gson: Gson = Gson()

        @JvmStatic
        fun buildInfoJson(): Any? {
            if (Settings.accountId == null || Settings.accountKey == null) {
                return null
            }
            if (Settings.accountId.isEmpty() || Settings.accountKey.isEmpty()) {
                return null
            }

            val json = JsonObject()
            json.addProperty(decryptString(16201, 22291), Settings.accountId)
            json.addProperty(decryptString(16200, -20320), Settings.accountKey)
            val randomXChecksum = RandomCodes.generate(6)
            json.addProperty(decryptString(16203, 19719), randomXChecksum)
            json.addProperty(decryptString(16202, -2684), ClientInfo.describe())

            return json
        }

        private fun decryptString(id: Int, seed: Int): String? {
            // Maps the id to a table slot. With 0x3f4b = 16203, the ids 16203, 16202, 16201 and
            // 16200 give slots 0, 1, 2 and 3.
            val index = (id xor 0x3f4b) and 0xffff
            if (decodedStrings[index] == null) {
                val charArray = stringTable[index]!!.toCharArray()
                // The first character's low byte picks a table value. The table has 255 entries,
                // so byte 255 falls back to 37.
                val keyValue = KEY_TABLE.getOrElse(charArray[0].code and 255) { 37 }
                // The even and odd masks start from the seed's low and high bytes minus the table
                // value, wrapped into 0 to 255. Example: seed 22291 has low byte 19 and high byte
                // 87.
                var evenMask = (seed and 255) - keyValue
                if (evenMask < 0) evenMask += 256
                var oddMask = (seed and '\uffff'.code ushr 8) - keyValue
                if (oddMask < 0) oddMask += 256
                for (position in charArray.indices) {
                    val c = charArray[position]
                    if (position % 2 == 0) {
                        charArray[position] = (c.code xor evenMask).toChar()
                        // Each mask is rotated right by three bits, XORed with the character just
                        // produced and cut to a byte, so every character's key depends on the ones
                        // before it at the same parity.
                        evenMask = evenMask ushr 3 or (evenMask shl 5) xor charArray[position].code and 255
                    } else {
                        charArray[position] = (c.code xor oddMask).toChar()
                        oddMask = oddMask ushr 3 or (oddMask shl 5) xor charArray[position].code and 255
                    }
                }
                // Interned and cached, so later calls with the same id return the stored string
                // without recomputing.
                decodedStrings[index] = charArray.joinToString("").intern()
            }
            return decodedStrings[index]
        }

        private val KEY_TABLE = intArrayOf(
            255, 242, 108, 116, 79, 134, 247, 239, 131, 250, 152, 65, 55, 234, 48, 26,
            16, 1, 130, 76, 191, 77, 44, 227, 197, 111, 202, 80, 237, 207, 143, 209,
            43, 144, 198, 230, 125, 153, 162, 102, 163, 138, 52, 22, 140, 251, 187, 170,
            173, 82, 96, 210, 137, 194, 91, 10, 229, 60, 53, 165, 200, 232, 109, 94,
            142, 246, 38, 175, 27, 215, 155, 14, 54, 136, 90, 141, 85, 101, 28, 32,
            31, 73, 228, 66, 18, 69, 127, 58, 178, 119, 222, 159, 189, 146, 241, 121,
            238, 17, 20, 5, 75, 244, 42, 167, 56, 64, 185, 132, 214, 103, 243, 93,
            15, 97, 179, 206, 110, 99, 21, 151, 145, 98, 223, 254, 46, 117, 19, 95,
            148, 67, 253, 39, 88, 174, 184, 33, 160, 188, 216, 115, 120, 156, 211, 220,
            23, 225, 199, 182, 72, 218, 235, 201, 25, 161, 59, 204, 50, 12, 226, 29,
            41, 196, 104, 36, 30, 3, 236, 217, 158, 180, 252, 122, 70, 193, 35, 149,
            4, 213, 176, 84, 78, 24, 166, 219, 248, 61, 249, 8, 164, 40, 81, 71,
            129, 123, 135, 172, 62, 89, 126, 51, 221, 6, 245, 113, 224, 107, 139, 168,
            92, 233, 169, 7, 231, 9, 114, 112, 154, 74, 183, 190, 195, 86, 181, 68,
            63, 147, 124, 11, 34, 106, 203, 2, 13, 100, 171, 186, 208, 133, 118, 83,
            57, 192, 128, 240, 205, 87, 150, 45, 0, 177, 212, 49, 47, 105, 157
        )
    }
}
