/*
 * Shows a player-like entity that exists only in one player's client. It is built entirely from
 * ProtocolLib packets, which PacketSender delivers to owner. Each instance keeps the entity's last
 * location, its health, its flag bits and a WrappedDataWatcher; property setters and takeDamage
 * push each change out as a metadata packet, while moveTo picks between relative-move and teleport
 * packets and tracks regeneration. spawn must run before the other packet methods and remove
 * reverses it, each firing a Bukkit event, and most packet layouts branch on
 * ServerVersion.minor(). The companion also builds a JSON object from AccountData whose property
 * names come from strings unpacked and decoded into a four-slot cache.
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
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack
import org.bukkit.potion.PotionEffect
import java.util.Collections
import java.util.Random
import java.util.UUID
import kotlin.math.abs

/**
 * id is the entity id written into every packet, and uuid plus name form the game profile; none of
 * them change after construction, so spawn, remove and the info entries stay consistent.
 */
class KillAuraNpc(
    val owner: Player,
    val name: String,
    val uuid: UUID,
    id: Int,
    location: Location
) {
    companion object {
        /**
         * Converts degrees into the 1/256-turn units of a rotation byte, so 90 degrees gives 64.
         */
        private const val rotationScale = 256.0f / 360.0f
        private const val yawScale = 1.40625f

        // Per-position masks used to unpack the stored key strings
        private val BLOCK_MASK = intArrayOf(42, 53, 54, 112, 31, 76, 94)

        // Start offsets for decoding a key string, chosen by its first character
        private val KEY_OFFSETS = intArrayOf(
            126, 106, 88, 230, 205, 80, 219, 152, 182, 26,
            62, 67, 175, 35, 130, 90, 201, 147, 215, 16,
            173, 211, 249, 236, 202, 105, 163, 167, 239, 140,
            101, 226, 192, 89, 41, 116, 210, 252, 196, 54,
            135, 25, 209, 144, 184, 133, 159, 166, 148, 160,
            74, 187, 36, 76, 23, 57, 13, 164, 176, 95,
            7, 233, 177, 81, 119, 251, 193, 186, 4, 234,
            190, 96, 113, 217, 75, 15, 225, 24, 243, 59,
            85, 10, 56, 131, 203, 20, 178, 31, 33, 171,
            100, 242, 55, 49, 82, 83, 194, 122, 9, 125,
            34, 43, 3, 64, 241, 110, 50, 52, 244, 109,
            212, 5, 38, 19, 165, 134, 63, 129, 240, 197,
            87, 128, 248, 47, 224, 247, 181, 115, 0, 91,
            222, 157, 17, 108, 65, 155, 189, 104, 92, 213,
            94, 46, 112, 102, 137, 232, 120, 61, 98, 237,
            172, 145, 103, 199, 107, 141, 245, 138, 58, 206,
            223, 229, 8, 53, 78, 70, 216, 132, 214, 118,
            71, 158, 227, 238, 208, 253, 14, 42, 18, 254,
            228, 123, 30, 44, 139, 84, 169, 45, 121, 93,
            153, 77, 97, 198, 111, 51, 200, 86, 220, 143,
            39, 146, 246, 69, 174, 27, 188, 6, 195, 180,
            161, 218, 28, 231, 179, 48, 32, 68, 149, 151,
            204, 221, 22, 168, 79, 255, 207, 162, 183, 11,
            150, 185, 60, 154, 136, 191, 37, 66, 170, 117,
            156, 21, 72, 73, 99, 127, 1, 114, 235, 29,
            40, 12, 142, 2, 250, 124
        )

        /**
         * Filled once when the companion loads. The first unpackKeys call starts at slot 0 and
         * returns the next free slot, where the second call continues with a different key;
         * together they fill the four entries that decodeString reads.
         */
        private val encodedKeys: Array<String?> = arrayOfNulls<String>(4).also {
            val count = unpackKeys("", 114, it, 0)
            unpackKeys("", 124, it, count)
        }
        /**
         * Lazily filled cache parallel to encodedKeys; a slot is decoded only on its first
         * request.
         */
        private val decodedKeys = arrayOfNulls<String>(4)
        private val gson = Gson()

        /**
         * Truncates toward zero, then keeps the low 8 bits, so 270 degrees gives 192, which reads
         * as -64 as a signed byte and encodes the same angle.
         */
        private fun getFixRotation(yawpitch: Float): Byte {
            return (yawpitch * rotationScale).toInt().toByte()
        }

        /**
         * Returns null unless AccountData.user and AccountData.key are both non-empty. Otherwise
         * it builds a fresh JsonObject with four properties, whose names come from decodeString
         * and whose values are the user, the key, CodeGenerator.generate(6) and SystemInfo.get();
         * each call generates a new code.
         */
        @JvmStatic
        fun buildPayload(): Any? {
            if (AccountData.user.isNullOrEmpty() || AccountData.key.isNullOrEmpty()) {
                return null
            }
            val jsonObject = JsonObject()
            jsonObject.addProperty(decodeString(-10340, 30308), AccountData.user)
            jsonObject.addProperty(decodeString(-10339, -19981), AccountData.key)
            val code = CodeGenerator.generate(6)
            jsonObject.addProperty(decodeString(-10338, -12121), code)
            jsonObject.addProperty(decodeString(-10337, -27901), SystemInfo.get())
            return jsonObject
        }

        // Splits a packed string into length-prefixed parts and unmasks each of them
        private fun unpackKeys(packed: String, key: Int, out: Array<String?>, start: Int): Int {
            // The first part is always 4 characters long; after each part, the next character
            // gives the length of the following part and is skipped. Each character is xored with
            // key combined with BLOCK_MASK at its position within the part modulo 7, so mask
            // positions restart for every part. Returns the slot after the last one written.
            var count = start
            var length = 4
            var pos = 0
            while (true) {
                val chars = packed.substring(pos, pos + length).toCharArray()
                for (k in chars.indices) {
                    chars[k] = (chars[k].code xor (key xor BLOCK_MASK[k % 7])).toChar()
                }
                out[count++] = String(chars).intern()
                pos += length
                if (pos >= packed.length) {
                    return count
                }
                length = packed[pos].code
                pos++
            }
        }

        // Decodes a stored key string once and caches the result
        private fun decodeString(id: Int, seed: Int): String {
            // The id is xored with a fixed mask and its low 16 bits pick the slot in the two
            // four-entry arrays.
            val index = (id xor 0xffffd79c.toInt()) and 0xffff
            if (decodedKeys[index] == null) {
                val chars = encodedKeys[index]!!.toCharArray()
                // The low byte of the first stored character selects the offset that is subtracted
                // from both seed bytes.
                val offset = KEY_OFFSETS[chars[0].code and 0xff]
                // The low seed byte drives even positions and the second byte drives odd
                // positions, each reduced by offset and wrapped into 0..255. For seed 0x1234 and
                // offset 0x40, evenKey is 0x34 - 0x40 + 256 = 244 and oddKey is 0x12 - 0x40 + 256
                // = 210.
                var evenKey = (seed and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (pos in chars.indices) {
                    if (pos % 2 == 0) {
                        chars[pos] = (chars[pos].code xor evenKey).toChar()
                        // The key is rotated right by three bits within a byte and then mixed with
                        // the character just decoded. Each output character therefore depends on
                        // all earlier ones of the same parity, so the string must be decoded front
                        // to back.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
                    } else {
                        chars[pos] = (chars[pos].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
                    }
                }
                // Because of this cache, later calls with the same id return the first result
                // whatever seed they pass.
                decodedKeys[index] = String(chars).intern()
            }
            return decodedKeys[index]!!
        }
    }

    val id: Int = id
    /**
     * Last position sent to the client; moveTo measures against it and then replaces it with a
     * copy of the target. Only moveTo updates it.
     */
    var location: Location = location
        private set

    /**
     * Each change rebuilds the flag byte at index 0 from both flags and resends the whole metadata
     * set.
     */
    var isHidden = false
        set(hidden) {
            field = hidden
            setObject(0, generateBitMask(), java.lang.Byte::class.java)
            updateDataWather()
        }
    var isSprinting = false
        set(sprinting) {
            field = sprinting
            setObject(0, generateBitMask(), java.lang.Byte::class.java)
            updateDataWather()
        }

    /**
     * The stored value never drops below 1, because zero or negative input becomes 1.0. Any
     * decrease restarts the regeneration countdown. The value goes to the health metadata index
     * for the running version: 6 before 1.10, 7 up to 1.13, 8 up to 1.16 and 9 from 1.17.
     */
    var health = 20f
        set(value) {
            var vv = value
            if (vv <= 0.0f) {
                vv = 1.0f
            }
            // Example: at 20, takeDamage sets 19 and regenTicks to 40; another hit before the
            // countdown ends sets it back to 40.
            if (field > vv) {
                regenTicks = 40
            }
            field = vv
            when {
                ServerVersion.minor() >= 17 -> setObject(9, field, java.lang.Float::class.java)
                ServerVersion.minor() >= 14 -> setObject(8, field, java.lang.Float::class.java)
                ServerVersion.minor() >= 10 -> setObject(7, field, java.lang.Float::class.java)
                else -> setObject(6, field, java.lang.Float::class.java)
            }
            updateDataWather()
        }

    /**
     * Ping reported in the add-player entry, from 10 to 39 inclusive and fixed for the instance's
     * lifetime.
     */
    val latency: Int = 10 + Random().nextInt(30)

    /**
     * Writes the flag byte and health into the watcher, then sends one metadata packet. spawn
     * calls it after the spawn packet, so clients from 1.15 on, whose spawn packet carries no
     * metadata, still receive both values.
     */
    private fun initDataWatcher() {
        setObject(0, generateBitMask(), java.lang.Byte::class.java)
        if (ServerVersion.minor() >= 17) {
            setObject(9, health, java.lang.Float::class.java)
        } else if (ServerVersion.minor() >= 14) {
            setObject(8, health, java.lang.Float::class.java)
        } else if (ServerVersion.minor() >= 10){
            setObject(7, health, java.lang.Float::class.java)
        }else{
            setObject(6, health, java.lang.Float::class.java)
        }
        updateDataWather()
    }

    /**
     * Counts the moveTo calls left until health returns to 20; only the health setter raises it.
     */
    var regenTicks = 0
        private set
    /**
     * Holds the entries sent with each metadata packet and, before 1.15, inside the spawn packet;
     * setObject is its only writer.
     */
    val dataWatcher = WrappedDataWatcher()
    val equipmentSlotItemStackMap: MutableMap<EquipmentSlot, ItemStack> = HashMap()

    fun moveTo(to: Location, ground: Boolean) {
        // Regeneration counts moves, not ticks: after 40 moveTo calls without damage, health is
        // set to 20. That goes through the setter and sends metadata, but it does not restart the
        // countdown because the value rises.
        if (this.regenTicks > 0) {
            this.regenTicks -= 1
            if (this.regenTicks <= 0) {
                this.health = 20f
            }
        }
        val version = ServerVersion.minor()
        // Relative-move fields hold 1/32-block bytes on 1.8 and 1/4096-block shorts later, so
        // larger movements need a teleport. The sum of absolute axis changes bounds every single
        // axis: moving by 3, 0 and 2 gives 5, which teleports on 1.8 but sends a relative move on
        // later versions.
        val maxDelta: Double = (if (version > 8) 8.0 else 4.0)
        val delta = abs(to.x - location.x) + abs(to.y - location.y) + abs(to.z - location.z)
        // Damage is checked before the packet is chosen, so a large jump both hurts the entity and
        // teleports it.
        if (LocationUtil.distance(to, location) > 0.62) {
            this.takeDamage()
        }
        if (delta > maxDelta) {
            teleport(to, ground)
        } else {
            // Exact comparisons decide the packet type, so only the fields that changed are
            // written.
            val rotated = to.yaw != location.yaw || to.pitch != location.pitch
            val moved = to.x != location.x || to.y != location.y || to.z != location.z
            // No packet when neither position nor rotation changed
            if (moved || rotated) {
                val packetContainer = PacketContainer(
                    when {
                        moved && rotated -> PacketType.Play.Server.REL_ENTITY_MOVE_LOOK
                        moved -> PacketType.Play.Server.REL_ENTITY_MOVE
                        else -> PacketType.Play.Server.ENTITY_LOOK
                    }
                )
                packetContainer.integers.write(0, id)
                if (moved) {
                    // Coarse 1.8 deltas in 1/32 block: moving x from 10.0 to 10.5 gives 336 - 320
                    // = 16.
                    val deltaX = (to.x * 32.0).toInt() - (location.x * 32.0).toInt()
                    val deltaY = (to.y * 32.0).toInt() - (location.y * 32.0).toInt()
                    val deltaZ = (to.z * 32.0).toInt() - (location.z * 32.0).toInt()
                    // Fine deltas in 1/4096 block: the same move gives 43008 - 40960 = 2048. Each
                    // absolute value is floored before subtracting, so over a path of moves the
                    // deltas add up to floor(end) - floor(start) and rounding never accumulates.
                    val fineX = (Math.floor(to.x * 32.0 * 128.0) - Math.floor(location.x * 32.0 * 128.0)).toInt()
                    val fineY = (Math.floor(to.y * 32.0 * 128.0) - Math.floor(location.y * 32.0 * 128.0)).toInt()
                    val fineZ = (Math.floor(to.z * 32.0 * 128.0) - Math.floor(location.z * 32.0 * 128.0)).toInt()
                    when {
                        // 1.8 stores the deltas in the first three bytes, 1.9 to 1.13 in the
                        // integers after the id, and 1.14 on in shorts.
                        version == 8 -> packetContainer.bytes.write(0, deltaX.toByte()).write(1, deltaY.toByte()).write(2, deltaZ.toByte())
                        version in 9..13 -> packetContainer.integers.write(1, fineX).write(2, fineY).write(3, fineZ)
                        version >= 14 -> packetContainer.shorts.write(0, fineX.toShort()).write(1, fineY.toShort()).write(2, fineZ.toShort())
                    }
                }
                if (rotated) {
                    // On 1.8, bytes 0 to 2 already hold the position, so yaw and pitch go to bytes
                    // 3 and 4.
                    val yawIndex = if (version > 8) 0 else 3
                    val pitchIndex = if (version > 8) 1 else 4
                    packetContainer.bytes.write(yawIndex, getFixRotation(to.yaw)).write(pitchIndex, getFixRotation(to.pitch))
                }
                packetContainer.booleans.write(0, ground)
                PacketSender.send(owner, packetContainer)
                // Every relative packet is followed by a head rotation with the same yaw;
                // teleports send none.
                senHeadYaw(to.yaw)
            }
        }
        // Stores a clone, so later changes to the caller's Location leave the reference point
        // alone.
        this.location = to.clone()
    }

    fun senHeadYaw(yaw: Float) {
        val packetContainer = PacketContainer(PacketType.Play.Server.ENTITY_HEAD_ROTATION)
        packetContainer.integers.write(0, id)
        packetContainer.bytes.write(0, getFixRotation(yaw))
        PacketSender.send(owner, packetContainer)
    }

    /**
     * Before 1.16 the packet carries one slot and one item; from 1.16 it carries a list of slot
     * and item pairs, here with a single pair. Both paths index EnumWrappers.ItemSlot by the
     * Bukkit slot's ordinal, so they rely on the two enums listing slots in the same order.
     */
    fun setEquipmentSlot(slot: EquipmentSlot, itemStack: ItemStack) {
        if (ServerVersion.minor() < 16) {
            val packetContainer = PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT)
            packetContainer.integers.write(0, id)
            packetContainer.itemModifier.write(0, itemStack)
            // On 1.8 the slot is written as a plain integer, the ordinal itself.
            if (ServerVersion.minor() == 8) {
                packetContainer.integers.write(1, slot.ordinal)
            } else {
                packetContainer.itemSlots.write(0, EnumWrappers.ItemSlot.values()[slot.ordinal])
            }
            PacketSender.send(owner, packetContainer)
        } else {
            val packetContainer = PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT)
            packetContainer.integers.write(0, id)
            val slots = ArrayList<Pair<EnumWrappers.ItemSlot, ItemStack>>()
            slots.add(Pair(EnumWrappers.ItemSlot.values()[slot.ordinal], itemStack))
            packetContainer.slotStackPairLists.write(0, slots)
            PacketSender.send(owner, packetContainer)
        }
    }

    /**
     * Picks one item per slot uniformly from each ItemPool list and sends five separate equipment
     * packets; an empty list makes nextInt throw.
     */
    fun equipRandom() {
        this.setEquipmentSlot(EquipmentSlot.HAND, ItemPool.handItems[Random().nextInt(ItemPool.handItems.size)])
        this.setEquipmentSlot(EquipmentSlot.FEET, ItemPool.boots[Random().nextInt(ItemPool.boots.size)])
        this.setEquipmentSlot(EquipmentSlot.LEGS, ItemPool.leggings[Random().nextInt(ItemPool.leggings.size)])
        this.setEquipmentSlot(EquipmentSlot.CHEST, ItemPool.chestplates[Random().nextInt(ItemPool.chestplates.size)])
        this.setEquipmentSlot(EquipmentSlot.HEAD, ItemPool.helmets[Random().nextInt(ItemPool.helmets.size)])
    }

    /**
     * The destroy event fires before any packet goes out. The entity is destroyed first, then its
     * info entry is removed using the same uuid and name profile that spawn registered.
     */
    fun remove() {
        Bukkit.getPluginManager().callEvent(MatrixKillAuraNPCDestroyEvent(owner, id, uuid, name))
        // From 1.17 the destroy packet takes a list of ids; earlier versions take an int array.
        val killPacket = PacketContainer(PacketType.Play.Server.ENTITY_DESTROY)
        if (ServerVersion.minor() >= 17) {
            killPacket.intLists.write(0, Collections.singletonList(id))
        } else {
            killPacket.integerArrays.write(0, intArrayOf(id))
        }
        PacketSender.send(owner, killPacket)
        val removePacket = PacketContainer(PacketType.Play.Server.PLAYER_INFO)
        removePacket.playerInfoAction.write(0, EnumWrappers.PlayerInfoAction.REMOVE_PLAYER)
        val infoData = ArrayList<PlayerInfoData>()
        infoData.add(
            PlayerInfoData(
                getProfile(),
                0,
                EnumWrappers.NativeGameMode.SURVIVAL,
                WrappedChatComponent.fromText(name)
            )
        )
        removePacket.playerInfoDataLists.write(0, infoData)
        PacketSender.send(owner, removePacket)
    }

    /**
     * Sends an absolute position, as 1/32-block integers on 1.8 and as doubles otherwise, with
     * angles scaled like getFixRotation. It leaves location unchanged, so a later moveTo still
     * measures from the old position.
     */
    fun teleport(location: Location, ground: Boolean) {
        val tpPacket = PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT)
        tpPacket.integers.write(0, id)
        if (ServerVersion.minor() == 8) {
            tpPacket.integers.write(1, (location.x * 32.0).toInt()).write(2, (location.y * 32.0).toInt())
                .write(3, (location.z * 32.0).toInt())
        } else {
            tpPacket.doubles.write(0, location.x).write(1, location.y).write(2, location.z)
        }
        tpPacket.bytes.write(0, (location.yaw * 256.0f / 360.0f).toInt().toByte())
            .write(1, (location.pitch * 256.0f / 360.0f).toInt().toByte())
        tpPacket.booleans.write(0, ground)
        PacketSender.send(owner, tpPacket)
    }

    /**
     * Sends every watchable entry, not just the changed one, so each setter call resends flags and
     * health together.
     */
    fun updateDataWather() {
        val packetContainer = PacketContainer(PacketType.Play.Server.ENTITY_METADATA)
        packetContainer.integers.write(0, id)
        packetContainer.watchableCollectionModifier.write(0, dataWatcher.watchableObjects)
        PacketSender.send(owner, packetContainer)
    }

    /**
     * 1.8 addresses entries by index alone. Later versions need a serializer looked up by class,
     * which is why callers pass the boxed java.lang class instead of the Kotlin primitive.
     */
    private fun setObject(index: Int, obj: Any, clazz: Class<*>) {
        if (ServerVersion.minor() == 8) {
            dataWatcher.setObject(index, obj)
        } else {
            dataWatcher.setObject(
                WrappedDataWatcher.WrappedDataWatcherObject(
                    index,
                    WrappedDataWatcher.Registry.get(clazz)
                ), obj
            )
        }
    }

    /**
     * Sprinting adds bit 8 and hidden adds bit 32 of the entity flag byte; both set gives 40.
     */
    private fun generateBitMask(): Byte {
        return ((if (isSprinting) 8 else 0) + if (isHidden) 32 else 0).toByte()
    }

    /**
     * Built fresh on each call from uuid and name, so spawn and remove produce matching profiles.
     */
    fun getProfile(): WrappedGameProfile {
        return WrappedGameProfile(uuid, name)
    }

    /**
     * The add-player info entry goes out before the spawn packet, so the client holds the profile
     * for uuid by the time the spawn packet refers to it; the display name is left null.
     */
    fun spawn() {
        val infoPacket = PacketContainer(PacketType.Play.Server.PLAYER_INFO)
        infoPacket.playerInfoAction.write(0, EnumWrappers.PlayerInfoAction.ADD_PLAYER)

        val playerInfoData = ArrayList<PlayerInfoData>()
        val data = PlayerInfoData(
            getProfile(),
            latency,
            EnumWrappers.NativeGameMode.SURVIVAL,
            null
        )
        playerInfoData.add(data)
        infoPacket.playerInfoDataLists.write(
            0,
            playerInfoData
        )
        PacketSender.send(owner, infoPacket)

        val spawnPacket = PacketContainer(PacketType.Play.Server.NAMED_ENTITY_SPAWN)
        spawnPacket.integers.write(0, id)
        spawnPacket.uuiDs.write(0, uuid)
        if (ServerVersion.minor() == 8) {
            spawnPacket.integers.write(1, (location.x * 32.0).toInt()).write(2, (location.y * 32.0).toInt())
                .write(3, (location.z * 32.0).toInt())
        } else {
            spawnPacket.doubles.write(0, location.x).write(1, location.y).write(2, location.z)
        }
        spawnPacket.bytes.write(0, (location.yaw * 256.0f / 360.0f).toInt().toByte())
            .write(1, (location.pitch * 256.0f / 360.0f).toInt().toByte())
        // On 1.8 the fifth integer field is written as zero.
        if (ServerVersion.minor() == 8) {
            spawnPacket.integers.write(4, 0)
        }
        // Before 1.15 the spawn packet embeds the watcher; initDataWatcher then fills it and
        // resends it on every version.
        if (ServerVersion.minor() < 15) {
            spawnPacket.dataWatcherModifier.write(0, dataWatcher)
        }
        PacketSender.send(owner, spawnPacket)
        // Metadata is sent after the spawn packet so that it targets an existing entity, and the
        // spawn event fires only after all packets are out.
        initDataWatcher()
        Bukkit.getPluginManager().callEvent(MatrixKillAuraNPCSpawnEvent(owner, id, uuid, name))
    }

    fun addPotionEffect(potionEffect: PotionEffect) {
        val packetContainer = PacketContainer(PacketType.Play.Server.ENTITY_EFFECT)
        packetContainer.integers.write(0, id).write(1, potionEffect.duration)
        // The effect id, the amplifier and a particles flag of 1 or 0 go out as bytes, and the
        // duration as the second integer.
        packetContainer.bytes.write(0, potionEffect.type.id.toByte())
            .write(1, potionEffect.amplifier.toByte()).write(2, (if (potionEffect.hasParticles()) 1 else 0).toByte())
        PacketSender.send(owner, packetContainer)
    }

    fun swingHand() {
        val packetContainer = PacketContainer(PacketType.Play.Server.ANIMATION)
        // Action 0 of the animation packet for this entity id.
        packetContainer.integers.write(0, id).write(1, 0)
        PacketSender.send(owner, packetContainer)
    }

    /**
     * Lowers health by one through the setter, which clamps at 1, restarts regeneration and sends
     * metadata. It then plays the hurt effect, using the animation packet with action 1 before
     * 1.12 and entity status 2 from 1.12 on.
     */
    fun takeDamage() {
        health -= 1.0f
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
}
