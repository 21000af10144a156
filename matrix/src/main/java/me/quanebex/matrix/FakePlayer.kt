/*
 * Shows a player entity that exists only on the owner's client, built entirely from ProtocolLib
 * packets sent to that one player, while Bukkit events announce its spawn and removal. spawn adds
 * a player-info entry, spawns the entity and then pushes the metadata held in dataWatcher. moveTo,
 * teleport, equipment, effects, swings and damage all address the entity by id. Health, sprinting
 * and hidden share dataWatcher: each setter writes its own index and resends the whole watcher.
 * Relative moves are measured from the stored location, so moves must pass through moveTo in
 * order, and every packet layout branches on ServerVersion.getMinorVersion().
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
import java.util.ArrayList
import java.util.HashMap
import java.util.Random
import java.util.UUID
import kotlin.math.abs

/**
 * A slightly helpful fake player class that can spawn & move the npc
 */
class FakePlayer(
    val owner: Player,
    val name: String,
    val uuid: UUID,
    val id: Int,
    initialLocation: Location
) {

    /**
     * Position last sent by moveTo; relative move deltas are computed against it, and teleport on
     * its own does not change it.
     */
    private var location: Location = initialLocation

    /**
     * A new profile object is built from uuid and name on every read, so the add and remove
     * player-info packets refer to the same identity.
     */
    val profile: WrappedGameProfile
        /**
         * get player profile
         *
         * @return GameProfile
         */
        get() = WrappedGameProfile(uuid, name)

    /**
     * get player location
     */
    fun getLocation(): Location {
        // Returns the stored instance itself, so a caller that mutates it shifts the base that the
        // next relative move is measured from.
        return location
    }

    /**
     * whether player is hidden
     */
    var isHidden: Boolean = false
        set(hidden) {
            // The field must be set before generateBitMask runs, because the mask reads isHidden;
            // index 0 holds the shared flags byte.
            field = hidden
            setObject(0, generateBitMask(), Byte::class.javaObjectType)
            // The whole watcher is resent, not only the flags entry.
            updateDataWather()
        }

    /**
     * get player latency
     */
    val latency: Int = 10 + Random().nextInt(30)

    /**
     * whether player is sprinting
     */
    var isSprinting: Boolean = false
        set(value) {
            // Same order as isHidden: store first, rebuild the flags byte from both booleans, then
            // resend.
            field = value
            setObject(0, generateBitMask(), Byte::class.javaObjectType)
            updateDataWather()
        }

    /**
     * get player health
     */
    var health: Float = 20f
        set(health) {
            // Zero or negative input is clamped to 1, so repeated damage never takes health below
            // 1.
            var health = health
            if (health <= 0) {
                health = 1f
            }
            // this.health still holds the old value here, so any drop restarts the 40-tick regen
            // countdown; for example 20 to 19 sets regenTicks to 40.
            if (this.health > health) {
                regenTicks = 40
            }
            field = health
            // Health metadata index by version: 9 from 17, 8 for 14 to 16, 7 for 10 to 13,
            // otherwise 6; initDataWatcher uses the same table.
            if (ServerVersion.getMinorVersion() >= 17) {
                setObject(9, this.health, Float::class.javaObjectType)
            } else if (ServerVersion.getMinorVersion() >= 14) {
                setObject(8, this.health, Float::class.javaObjectType)
            } else if (ServerVersion.getMinorVersion() >= 10) {
                setObject(7, this.health, Float::class.javaObjectType)
            } else {
                setObject(6, this.health, Float::class.javaObjectType)
            }
            updateDataWather()
        }


    /**
     * get remain regeneration ticks
     */
    var regenTicks: Int = 0
        /**
         * Counted down once per moveTo call, and reset to 40 by every further drop, so ongoing
         * damage keeps postponing the restore.
         */
        private set

    /**
     * get data watcher
     */
    val dataWatcher: WrappedDataWatcher = WrappedDataWatcher()

    /**
     * get equipment items
     */
    val equipmentSlotItemStackMap: MutableMap<EquipmentSlot, ItemStack> = HashMap<EquipmentSlot, ItemStack>()

    /**
     * Writes flags and health at the version's indices and sends them; spawn calls it after the
     * spawn packet, so the entity already exists when the metadata arrives.
     */
    private fun initDataWatcher() {
        setObject(0, generateBitMask(), Byte::class.javaObjectType)
        if (ServerVersion.getMinorVersion() >= 17) {
            setObject(9, health, Float::class.javaObjectType)
        } else if (ServerVersion.getMinorVersion() >= 14) {
            setObject(8, health, Float::class.javaObjectType)
        } else if (ServerVersion.getMinorVersion() >= 10) {
            setObject(7, health, Float::class.javaObjectType)
        } else {
            setObject(6, health, Float::class.javaObjectType)
        }
        updateDataWather()
    }

    /**
     * move the player to location
     *
     * @param to         The location to move
     * @param ground Is player is on ground
     */
    fun moveTo(to: Location, ground: Boolean) {
        // regen process
        if (regenTicks > 0) {
            // Each moveTo call is one regen tick; after 40 calls without damage, health returns to
            // 20, which is not a drop and so starts no new countdown.
            regenTicks--
            if (regenTicks <= 0) {
                health = 20f
            }
        }

        // is need teleport
        val teleport = if (ServerVersion.getMinorVersion() > 8) 8.0 else 4.0

        // check if needs teleport
        val d: Double =
            (abs((to.getX() - (location.getX())).toDouble()) + abs((to.getY() - location.getY()).toDouble()) + abs(
                (to.getZ() - location.getZ()).toDouble()
            ))

        // Any step longer than 0.62 blocks in straight-line distance counts as a hit before the
        // move is sent; a step of 0.5 on x and 0.5 on z is about 0.707 and triggers it.
        if (to.distance(location) > 0.62) {
            takeDamage()
        }

        // move the player
        if (d > teleport) {
            // The cutoff compares the summed axis deltas (d) with 8 blocks, or 4 on 1.8, where
            // relative deltas have less range; from (0,0,0) to (3,3,3), d is 9, which exceeds 8,
            // so the absolute teleport packet is used.
            teleport(to, ground)
        } else {
            // Exact float comparison picks the packet type: move plus look, move only, or look
            // only.
            val rotation = to.getYaw() != location.getYaw() || to.getPitch() != location.getPitch()
            val moved = to.getX() != location.getX() || to.getY() != location.getY() || to.getZ() != location.getZ()
            // nothing is sent when neither position nor rotation changed
            if (rotation || moved) {
                val packet = PacketContainer(
                    if (moved && rotation) PacketType.Play.Server.REL_ENTITY_MOVE_LOOK
                    else if (moved) PacketType.Play.Server.REL_ENTITY_MOVE
                    else PacketType.Play.Server.ENTITY_LOOK
                )
                // The entity id is the first integer field in all three packet types.
                packet.integers!!.write(0, id)
                if (moved) {
                    val version = ServerVersion.getMinorVersion()
                    if (version == 8) {
                        // On 1.8, deltas are bytes in 1/32 block; each coordinate is scaled and
                        // truncated before subtracting, so x moving from 10.0 to 10.5 gives 336 -
                        // 320 = 16.
                        packet.bytes!!.write(0, ((to.getX() * 32.0).toInt() - (location.getX() * 32.0).toInt()).toByte())
                            .write(1, ((to.getY() * 32.0).toInt() - (location.getY() * 32.0).toInt()).toByte())
                            .write(2, ((to.getZ() * 32.0).toInt() - (location.getZ() * 32.0).toInt()).toByte())
                    } else if (version > 8 && version <= 13) {
                        // For 9 to 13, deltas are integers in 1/4096 block (32 * 128); a 0.5-block
                        // step becomes 2048.
                        packet.integers
                            .write(1, (Math.floor(to.getX() * 32.0 * 128.0) - Math.floor(location.getX() * 32.0 * 128.0)).toInt())
                            .write(2, (Math.floor(to.getY() * 32.0 * 128.0) - Math.floor(location.getY() * 32.0 * 128.0)).toInt())
                            .write(3, (Math.floor(to.getZ() * 32.0 * 128.0) - Math.floor(location.getZ() * 32.0 * 128.0)).toInt())
                    } else if (version >= 14) {
                        // From 14 on, the same 1/4096 scale is written as shorts.
                        packet.shorts!!.write(0, (Math.floor(to.getX() * 32.0 * 128.0) - Math.floor(location.getX() * 32.0 * 128.0)).toInt().toShort())
                            .write(1, (Math.floor(to.getY() * 32.0 * 128.0) - Math.floor(location.getY() * 32.0 * 128.0)).toInt().toShort())
                            .write(2, (Math.floor(to.getZ() * 32.0 * 128.0) - Math.floor(location.getZ() * 32.0 * 128.0)).toInt().toShort())
                    }
                }
                if (rotation) {
                    val version = ServerVersion.getMinorVersion()
                    val writer = packet.bytes
                    // On 1.8 the first three byte fields hold the position deltas, so yaw and
                    // pitch go at 3 and 4; newer layouts use 0 and 1.
                    writer.write(if (version > 8) 0 else 3, getFixRotation(to.getYaw()))
                    writer.write(if (version > 8) 1 else 4, getFixRotation(to.getPitch()))
                }
                packet.booleans.write(0, ground)
                PacketSender.sendPacket(owner, packet)
                // The move packet turns only the body, so the head is sent its matching yaw in a
                // separate packet after each move or look.
                senHeadYaw(to.getYaw())
            }
        }

        // A copy is stored so later changes to the caller's Location do not alter the delta base;
        // this also runs after the teleport branch.
        location = to.clone()
    }

    /**
     * send head yaw to player
     *
     * @param yaw The yaw
     */
    fun senHeadYaw(yaw: Float) {
        val headLook = PacketContainer(PacketType.Play.Server.ENTITY_HEAD_ROTATION)
        headLook.integers!!.write(0, id)
        // The yaw is packed to a byte in 1/256 turns through getFixRotation.
        headLook.bytes!!.write(0, getFixRotation(yaw))
        PacketSender.sendPacket(owner, headLook)
    }

    /**
     * set the player equipment
     *
     * @param slot      EquipmentSlot
     * @param itemStack ItemStack
     */
    fun setEquipmentSlot(slot: EquipmentSlot, itemStack: ItemStack?) {
        // Before 16, a packet carries one slot; 1.8 writes the EquipmentSlot ordinal as an
        // integer, while later versions map the ordinal into EnumWrappers.ItemSlot.values(),
        // relying on both enums listing slots in the same order.
        if (ServerVersion.getMinorVersion() < 16) {
            val equipmentPacket = PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT)
            equipmentPacket.integers!!.write(0, id)
            // A null itemStack is written as is.
            equipmentPacket.itemModifier!!.write(0, itemStack)
            if (ServerVersion.getMinorVersion() == 8) {
                equipmentPacket.integers.write(1, slot.ordinal)
            } else {
                equipmentPacket.itemSlots!!.write(0, EnumWrappers.ItemSlot.values()[slot.ordinal])
            }
            PacketSender.sendPacket(owner, equipmentPacket)
        } else {
            val equipmentPacket = PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT)
            equipmentPacket.integers!!.write(0, id)
            val list: MutableList<Pair<EnumWrappers.ItemSlot, ItemStack?>> =
                ArrayList<Pair<EnumWrappers.ItemSlot, ItemStack?>>()
            list.add(Pair<EnumWrappers.ItemSlot, ItemStack?>(EnumWrappers.ItemSlot.values()[slot.ordinal], itemStack))
            // From 16 on, the packet takes a list of slot and item pairs; here the list always
            // holds a single pair.
            equipmentPacket.slotStackPairLists!!.write(0, list)
            PacketSender.sendPacket(owner, equipmentPacket)
        }
    }

    /**
     * equip random items
     */
    fun equipRandom() {
        // Each slot draws independently from its DefaultKits list, sending five separate packets;
        // every list must be non-empty, since nextInt(0) throws.
        setEquipmentSlot(
            EquipmentSlot.HAND,
            DefaultKits.tools.get(Random().nextInt(DefaultKits.tools.size))
        )
        setEquipmentSlot(
            EquipmentSlot.FEET,
            DefaultKits.boots.get(Random().nextInt(DefaultKits.boots.size))
        )
        setEquipmentSlot(
            EquipmentSlot.LEGS,
            DefaultKits.leggings.get(Random().nextInt(DefaultKits.leggings.size))
        )
        setEquipmentSlot(
            EquipmentSlot.CHEST,
            DefaultKits.chestplates.get(Random().nextInt(DefaultKits.chestplates.size))
        )
        setEquipmentSlot(
            EquipmentSlot.HEAD,
            DefaultKits.helmets.get(Random().nextInt(DefaultKits.helmets.size))
        )
    }

    /**
     * remove player and make him diseappeared
     */
    fun remove() {
        // The destroy event fires before any packet is sent.
        Bukkit.getPluginManager()
            .callEvent(MatrixKillAuraNPCDestroyEvent(owner, id, uuid, name))

        val killPacket = PacketContainer(PacketType.Play.Server.ENTITY_DESTROY)
        if (ServerVersion.getMinorVersion() >= 17) {
            // From 17 the destroyed ids are a list; earlier they are an int array. In both cases
            // only this id is sent.
            killPacket.intLists!!.write(0, listOf<Int>(id))
        } else {
            killPacket.integerArrays!!.write(0, intArrayOf(id))
        }
        PacketSender.sendPacket(owner, killPacket)

        val removePacket = PacketContainer(PacketType.Play.Server.PLAYER_INFO)
        // Removing the tab-list entry uses the same uuid as spawn; the latency and display name
        // given here are 0 and the name.
        removePacket.playerInfoAction!!.write(0, EnumWrappers.PlayerInfoAction.REMOVE_PLAYER)
        val playerInfoData: MutableList<PlayerInfoData> = ArrayList<PlayerInfoData>()
        playerInfoData.add(PlayerInfoData(profile, 0, EnumWrappers.NativeGameMode.SURVIVAL, WrappedChatComponent.fromText(name)))
        removePacket.playerInfoDataLists!!.write(0, playerInfoData)
        PacketSender.sendPacket(owner, removePacket)
    }

    /**
     * Sends an absolute position; 1.8 encodes coordinates as 1/32-block integers, later versions
     * as doubles, and rotation is packed the same way as getFixRotation.
     */
    fun teleport(location: Location, ground: Boolean) {
        val tpPacket = PacketContainer(PacketType.Play.Server.ENTITY_TELEPORT)
        tpPacket.integers!!.write(0, id)
        if (ServerVersion.getMinorVersion() == 8) {
            tpPacket.integers.write(1, (location.getX() * 32.0).toInt())
                .write(2, (location.getY() * 32.0).toInt())
                .write(3, (location.getZ() * 32.0).toInt())
        } else {
            tpPacket.doubles!!.write(0, location.getX()).write(1, location.getY()).write(2, location.getZ())
        }
        tpPacket.bytes
            .write(0, (location.getYaw() * 256.0f / 360.0f).toInt().toByte())
            .write(1, (location.getPitch() * 256.0f / 360.0f).toInt().toByte())
        tpPacket.booleans.write(0, ground)
        PacketSender.sendPacket(owner, tpPacket)
    }

    /**
     * Sends every watchable object currently in dataWatcher, so one changed flag resends health as
     * well.
     */
    fun updateDataWather() {
        val packet = PacketContainer(PacketType.Play.Server.ENTITY_METADATA)
        packet.integers!!.write(0, id)
        packet.watchableCollectionModifier.write(0, dataWatcher.watchableObjects)
        PacketSender.sendPacket(owner, packet)
    }

    private fun setObject(index: Int, value: Any?, clazz: Class<*>?) {
        // 1.8 takes a bare index; later versions need a serializer looked up by class, which is
        // why callers pass boxed Byte and Float classes.
        if (ServerVersion.getMinorVersion() == 8) {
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

    /**
     * Builds the flags byte with 8 for sprinting and 32 for hidden; with both set the result is
     * 40.
     */
    private fun generateBitMask(): Byte {
        var b1: Byte = 0
        b1 = (b1.plus((if (isSprinting) 8 else 0))).toByte()
        b1 = (b1.plus((if (isHidden) 32 else 0))).toByte()
        return b1
    }

    /**
     * Spawn the player
     */
    fun spawn() {
        // The player-info add is sent before the spawn packet, so the client already knows the
        // profile behind the uuid; no display name is set.
        val infoPacket = PacketContainer(PacketType.Play.Server.PLAYER_INFO)
        infoPacket.playerInfoAction!!.write(0, EnumWrappers.PlayerInfoAction.ADD_PLAYER)
        val playerInfoData: MutableList<PlayerInfoData> = ArrayList<PlayerInfoData>()
        playerInfoData.add(PlayerInfoData(profile, latency, EnumWrappers.NativeGameMode.SURVIVAL, null))
        infoPacket.playerInfoDataLists!!.write(0, playerInfoData)
        PacketSender.sendPacket(owner, infoPacket)

        val spawnPacket = PacketContainer(PacketType.Play.Server.NAMED_ENTITY_SPAWN)
        spawnPacket.integers!!.write(0, id)
        spawnPacket.uuiDs!!.write(0, uuid)
        // Position encoding matches teleport: 1/32-block integers on 1.8, doubles later.
        if (ServerVersion.getMinorVersion() == 8) {
            spawnPacket.integers.write(1, (location.getX() * 32.0).toInt())
                .write(2, (location.getY() * 32.0).toInt())
                .write(3, (location.getZ() * 32.0).toInt())
        } else {
            spawnPacket.doubles!!.write(0, location.getX()).write(1, location.getY()).write(2, location.getZ())
        }
        spawnPacket.bytes
            .write(0, (location.getYaw() * 256.0f / 360.0f).toInt().toByte())
            .write(1, (location.getPitch() * 256.0f / 360.0f).toInt().toByte())
        if (ServerVersion.getMinorVersion() == 8) {
            // 1.8 also needs a fifth integer field, set to 0 here.
            spawnPacket.integers.write(4, 0)
        }
        if (ServerVersion.getMinorVersion() < 15) {
            // Before 15, the watcher travels inside the spawn packet, holding only what setters
            // have written so far; initDataWatcher then fills it and sends it separately.
            spawnPacket.dataWatcherModifier!!.write(0, dataWatcher)
        }
        PacketSender.sendPacket(owner, spawnPacket)
        initDataWatcher()

        // The spawn event fires only after all packets have been sent.
        Bukkit.getPluginManager().callEvent(MatrixKillAuraNPCSpawnEvent(owner, id, uuid, name))
    }

    fun addPotionEffect(potionEffect: PotionEffect) {
        val packet = PacketContainer(PacketType.Play.Server.ENTITY_EFFECT)
        // The second integer field carries the effect duration.
        packet.integers!!.write(0, id).write(1, potionEffect.duration)
        packet.bytes
            .write(0, potionEffect.type.id.toByte())
            .write(1, potionEffect.amplifier.toByte())
            .write(2, (if (potionEffect.hasParticles()) 0x01 else 0).toByte())
        PacketSender.sendPacket(owner, packet)
    }

    fun swingHand() {
        val animationPacket = PacketContainer(PacketType.Play.Server.ANIMATION)
        // Sends animation value 0 for this entity.
        animationPacket.integers!!.write(0, id).write(1, 0)
        PacketSender.sendPacket(owner, animationPacket)
    }

    /**
     * take damage
     */
    fun takeDamage() {
        // Goes through the health setter, so the value is clamped to at least 1, the regen
        // countdown restarts and the metadata is resent before the status packet below.
        health--
        if (ServerVersion.getMinorVersion() < 12) {
            // for versions before 1.12
            val statusPacket = PacketContainer(PacketType.Play.Server.ANIMATION)
            // Before 12, the hit is shown with animation value 1.
            statusPacket.integers!!.write(0, id).write(1, 1)
            PacketSender.sendPacket(owner, statusPacket)
        } else {
            // for 1.12 and newer
            val statusPacket = PacketContainer(PacketType.Play.Server.ENTITY_STATUS)
            statusPacket.integers!!.write(0, id)
            // From 12 on, entity status byte 2 is used.
            statusPacket.bytes.write(0, 2.toByte())
            PacketSender.sendPacket(owner, statusPacket)
        }
    }

    companion object {
        private const val DEGREES_TO_BYTE = 256.0f / 360.0f
        private const val BYTE_TO_DEGREES = 360.0f / 256.0f

        @JvmStatic
        fun buildPayload(): Any? {
            if (Config.licenseUser == null) {
                return null
            }
            if (Config.licenseKey == null) {
                return null
            }

            if (Config.licenseUser.isEmpty() || Config.licenseKey.isEmpty()) {
                return null
            }
            val jsonObject: JsonObject = JsonObject()
            jsonObject.addProperty(decryptString(-18364, -17974), Config.licenseUser)
            jsonObject.addProperty(decryptString(-18361, -22841), Config.licenseKey)

            val code = RandomUtil.randomString(6)
            jsonObject.addProperty(decryptString(-18363, -3015), code)

            jsonObject.addProperty(decryptString(-18362, -30010), DeviceInfo.getHwid())

            return jsonObject
        }

        /**
         * Maps degrees to 1/256 turns; toByte wraps, so 90 becomes 64 and 270 becomes 192, stored
         * as -64, which is the same angle modulo 256.
         */
        private fun getFixRotation(yawpitch: Float): Byte {
            return (yawpitch * DEGREES_TO_BYTE).toInt().toByte()
        }

        /**
         * Each slot's result is computed once and cached, interned, in decodedStrings; when no
         * encoded entry exists, "$" followed by i is returned. Even and odd positions each run
         * their own 8-bit key, seeded from the low and high byte of i1 minus a shiftTable value
         * chosen by the first character, and each key is rotated and mixed with the character it
         * just produced.
         */
        private fun decryptString(i: Int, i1: Int): String {
            val slot = i.xor(0xffffb846.toInt()) and 0xffff
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]?.toCharArray() ?: return "\$" + i
                val shift = shiftTable[chars[0].code and 0xff]
                var evenKey = (i1 and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((i1 and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (k in chars.indices) {
                    if (k % 2 == 0) {
                        chars[k] = (chars[k].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[k].code) and 0xff
                    } else {
                        chars[k] = (chars[k].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[k].code) and 0xff
                    }
                }
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }

        /**
         * Splits a packed block into length-prefixed chunks, unmasks each one and stores it
         * from [start] on; returns the next free slot.
         */
        private fun unpackStrings(packed: String, xorKey: Int, start: Int): Int {
            var count = start
            // The first chunk is four characters long; each later chunk is preceded by one
            // character whose code gives its length.
            var length = 4
            var pos = 0
            while (true) {
                if (packed.isEmpty()) return count
                val chars = packed.substring(pos, pos + length).toCharArray()
                var k = 0
                do {
                    // Each character is masked with xorKey combined with chunkKeys, cycling
                    // through the seven keys by position.
                    chars[k] = (chars[k].code xor (xorKey xor chunkKeys[k % 7])).toChar()
                    k++
                } while (k < chars.size)
                encodedStrings[count++] = String(chars).intern()
                pos += length
                if (pos >= packed.length) {
                    return count
                }
                length = packed[pos].code
                pos++
            }
        }

        /**
         * Cycled by character position modulo 7 in unpackStrings.
         */
        private val chunkKeys: IntArray = intArrayOf(45, 31, 99, 60, 107, 101, 1)

        /**
         * Four slots filled by unpackStrings and indexed by decryptString.
         */
        private val encodedStrings: Array<String?> = arrayOfNulls<String>(4)

        /**
         * Cache parallel to encodedStrings, filled lazily by decryptString.
         */
        private val decodedStrings: Array<String?> = arrayOfNulls<String>(4)

        /**
         * 256 entries, indexed by the low byte of an encoded string's first character.
         */
        private val shiftTable: IntArray = intArrayOf(
            142, 154, 107, 239, 54, 85, 228, 218, 26, 149, 193, 50, 112, 237, 164, 242,
            27, 241, 194, 10, 55, 8, 62, 224, 79, 48, 0, 104, 65, 90, 197, 94,
            72, 61, 95, 220, 13, 227, 36, 47, 14, 67, 132, 146, 226, 52, 202, 199,
            28, 156, 42, 40, 124, 174, 206, 201, 128, 211, 225, 100, 7, 236, 230, 63,
            119, 168, 77, 110, 253, 38, 232, 221, 183, 53, 89, 163, 159, 75, 255, 175,
            91, 68, 212, 41, 87, 114, 246, 200, 31, 109, 209, 139, 145, 32, 137, 12,
            169, 155, 108, 131, 245, 243, 179, 189, 60, 56, 37, 43, 34, 180, 161, 150,
            59, 173, 254, 216, 81, 235, 5, 203, 196, 190, 70, 252, 17, 231, 158, 45,
            222, 205, 97, 140, 178, 33, 1, 250, 123, 248, 214, 147, 82, 115, 133, 126,
            22, 71, 73, 19, 23, 144, 229, 2, 39, 4, 148, 64, 105, 130, 118, 208,
            182, 121, 167, 157, 20, 177, 198, 111, 16, 160, 138, 103, 106, 58, 46, 187,
            162, 99, 129, 181, 215, 84, 78, 165, 86, 127, 117, 204, 188, 57, 171, 6,
            153, 83, 170, 11, 247, 122, 29, 141, 172, 102, 240, 15, 51, 9, 185, 76,
            66, 49, 223, 35, 98, 3, 80, 184, 251, 96, 191, 120, 213, 192, 113, 134,
            101, 24, 151, 88, 92, 18, 143, 152, 217, 74, 25, 116, 234, 93, 69, 135,
            166, 238, 210, 30, 244, 195, 233, 249, 136, 44, 176, 186, 207, 219, 21, 125
        )

        init {
            // The inner call runs first and returns the next free slot, which becomes the start
            // slot of the outer call.
            unpackStrings("", 100, unpackStrings("", 119, 0))
        }

        private val gson: Gson = Gson()
    }
}
