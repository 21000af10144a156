/*
 * Flags a player whose ridden vehicle moves farther or climbs higher in one move event than limits
 * set per vehicle type allow, then may set the move back to its start or dismount the player.
 * onMove does all the measuring, while onVehicleEnter, onEntityDamage and onVelocity only set a
 * flag or timestamps that onMove reads to skip or relax its limits. Fields are per instance except
 * enabled and violationLimit, which live in the companion and so are shared by every instance.
 * Report strings come from a table that the companion init builds once and decrypt decodes on
 * first use.
 */
package me.quanebex.matrix

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.attribute.Attribute
import org.bukkit.block.BlockFace
import org.bukkit.entity.AbstractHorse
import org.bukkit.entity.EntityType
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Llama
import org.bukkit.entity.Vehicle
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerVelocityEvent
import org.bukkit.event.vehicle.VehicleEnterEvent
import org.bukkit.inventory.InventoryHolder
import org.bukkit.potion.PotionEffectType
import java.util.Locale

class VehicleMoveCheck(playerData: PlayerData) : FlagCheck(playerData) {
    /**
     * Set by onVehicleEnter and cleared by the next onMove, which then returns at once, so the
     * first move after mounting is never measured and lastDistance is not updated for it.
     */
    private var vehicleEntered: Boolean = false // to make sure player won't flagged when entering vehicle
    /**
     * Counts consecutive ridden moves, capped at 20 and reset to 0 whenever the player is not in a
     * vehicle; the detailed checks need at least 2, and the horse buffer uses the values 1 and
     * above 10.
     */
    private var airTicks: Int = 0

    /**
     * Set by damage or by a velocity with a horizontal part; all detailed checks are skipped for
     * 3000 ms afterwards.
     */
    private var lastVelocityTime: Long = 0
    /**
     * Stamped on every boat move over ice; the water and ground boat limits stay off until 1500 ms
     * after it.
     */
    private var lastBoostTime: Long = 0
    /**
     * Stamped when a boat on water sits on a speed boost; it raises the water limit for 700 ms and
     * exempts the ground check for 1000 ms.
     */
    private var lastSpeedTime: Long = 0

    /**
     * Horizontal distance of the previous measured move, used by the boat acceleration check;
     * early returns leave it unchanged.
     */
    private var lastDistance: Double = 0.0

    init {
        checkType = CheckType.VEHICLE
    }

    override fun loadConfig() {
        // Both values go into companion fields, so whichever instance loads last sets them for all
        // instances.
        enabled = plugin.configManager.mainConfig.getBoolean(decrypt(16238, 28894), true)
        violationLimit = config.getInt(decrypt(16249, -16732), 3)
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        if (!enabled) return

        if (vehicleEntered) {
            vehicleEntered = false
            return
        }

        // check player is on mount or not
        if (!player.isInsideVehicle) {
            airTicks = 0
            return
        }

        // A vehicle entity that is not a Vehicle ends the check here.
        val vehicle = player.vehicle as? Vehicle ?: return

        if (!NearbyPlayers.isNearby(player, vehicle)) {
            return
        }

        // The cap keeps the counter from growing without bound on long rides, while the tests
        // against 1 and 10 still work.
        airTicks++
        if (airTicks > 20) {
            airTicks = 20
        }

        val distance = MathUtil.horizontalDistance(from, to)
        val motY = to.y - from.y
        if(vehicle.type == EntityType.BOAT) {
            // Boat acceleration: with lastDistance 0.3 and distance 0.6 the gain of 0.3 exceeds
            // 0.2 and flags with weight 2, unless velocity came within 1500 ms; the setback only
            // happens when violationLimit is above 0.
            if(distance > lastDistance + 0.2) {
                if(TimeUtil.currentTime() - playerData.velocityData.velocityTime > 1500) {
                    flag(
                        decrypt(16246, -8213),
                        decrypt(16245, -27942) + NumberUtil.format(distance - lastDistance),
                        2
                    )
                    if (violationLimit > 0) {
                        event.setTo(from)
                    }
                }
            }
        }

        // detailed checks only run while riding and without recent velocity
        if (airTicks > 1 && System.currentTimeMillis() - lastVelocityTime > 3000) {
            val entityType = vehicle.type
            var shouldFlag = false

            // Recent velocity is added to some limits as an allowance.
            val velocityValue = playerData.velocityData.velocity
            // Stays false for vehicle types no branch below handles, which then fall to the
            // generic 1.0 limit.
            var checked = false

            when(entityType) {
                EntityType.BOAT -> {
                    checked = true
                    val down = from.block.getRelative(BlockFace.DOWN)
                    // Ice limit is 2.9, plus 0.75 on blue ice from 1.13: a 3.0 move flags on plain
                    // ice but passes on blue ice (limit 3.65).
                    if (BlockUtil.isOnIce(from)) {
                        val blueIceBoost = if (VersionUtil.minorVersion() >= 13) {
                            if (BlockUtil.isOnBlueIce(player)) 0.75 else 0.0
                        } else {
                            0.0
                        }
                        if (distance > 2.9 + blueIceBoost) {
                            flag(
                                decrypt(16243, 311),
                                decrypt(16236, -5784) + NumberUtil.format(distance)
                                        + decrypt(16235, -18225) + NumberUtil.format(blueIceBoost),
                                1
                            )
                            shouldFlag = true
                        }
                        lastBoostTime = System.currentTimeMillis()
                    } else {
                        // Water limit starts at 0.5, gains 0.5 within 700 ms of a boost and 0.5
                        // more on a boost now; a 0.9 move passes only when the total reaches 1.0
                        // or 1.5.
                        if (down.isLiquid && System.currentTimeMillis() - lastBoostTime > 1500) {
                            var max = 0.5
                            if (System.currentTimeMillis() - lastSpeedTime < 700) {
                                max += 0.5
                            }
                            if (BlockUtil.hasSpeedBoost(from)) {
                                max += 0.5
                                // Restamping on each boost block keeps the raised limit active
                                // across a run of boost blocks.
                                lastSpeedTime = System.currentTimeMillis()
                            }
                            if (distance > max) {
                                flag(decrypt(16248, -28693), decrypt(16255, 21147) + distance, 1)
                                shouldFlag = true
                            }
                        }
                        // boat moving on solid ground
                        if (!down.isLiquid
                            && distance > 0.39 + velocityValue
                            && down.type != Material.AIR
                            && down.type.isSolid
                            && from.block.type == Material.AIR
                            && System.currentTimeMillis() - lastBoostTime > 1500
                        ) {
                            // Any one exemption clears the flag: liquid next to the block below, a
                            // slippery block, a speed boost within 1000 ms, or ice within 3000 ms;
                            // the outer test already demands over 1500 ms since ice, so the last
                            // one only covers the 1500 to 3000 ms window.
                            var pass = false
                            for (face in BlockUtil.FACES) {
                                if (down.getRelative(face).isLiquid) {
                                    pass = true
                                }
                            }
                            if (BlockUtil.isOnSlipperyBlock(from)) {
                                pass = true
                            }
                            if (System.currentTimeMillis() - lastSpeedTime < 1000) {
                                pass = true
                            }
                            if (System.currentTimeMillis() - lastBoostTime < 3000) {
                                pass = true
                            }
                            if (!pass) {
                                shouldFlag = true
                                flag(decrypt(16248, -28693), decrypt(16254, -4007) + distance, 1)
                            }
                        }
                    }
                    // Hard cap for boats on any surface, with weight 10 and a forced dismount.
                    if (distance > 3.7) {
                        flag(decrypt(16248, -28693), decrypt(16253, 18452) + distance, 10)
                        player.leaveVehicle()
                        shouldFlag = true
                    }
                }
                EntityType.HORSE, EntityType.ZOMBIE_HORSE, EntityType.SKELETON_HORSE -> {
                    checked = true
                    // The attribute must exist, or the non-null assertion throws. Speed 0.294
                    // gives mul 1.5 and so maxSpeed 1.2.
                    val speed = (vehicle as AbstractHorse).getAttribute(Attribute.GENERIC_MOVEMENT_SPEED)!!.value
                    val mul = speed / 0.196
                    val horse = vehicle as InventoryHolder
                    val itemStacks = horse.inventory
                    val item = itemStacks.getItem(0)
                    // An empty slot 0 limits the horse to 0.33, or 1.33 while leashed.
                    if (item == null || item.type == Material.AIR) {
                        if(distance > if((vehicle as AbstractHorse).isLeashed) 0.33 + 1 else 0.33) {
                            flag(
                                decrypt(16251, -25250),
                                decrypt(16240, -17418) + NumberUtil.format(distance),
                                1
                            )
                            shouldFlag = true
                        }
                    }
                    val maxSpeed = 0.8 * mul
                    val maxVDistance = if(to.y > from.y + 0.25) 0.4 else 0.0
                    val buffer = if (airTicks > 10 || airTicks == 1) playerData.velocityData.velocity else 0.0
                    // Example: maxSpeed 0.8, a rise giving 0.4, no buffer and vehicle velocity 0.1
                    // sum to 1.3; in the air this becomes about 0.433 for a horse and 0.565 for
                    // the other two types.
                    var maxDist = maxSpeed + maxVDistance + buffer + MathUtil.horizontalLength(vehicle.velocity)
                    if (BlockUtil.isInAir(from) && !BlockUtil.isNearLiquid(from) && !vehicle.isOnGround) {
                        maxDist /= if (entityType == EntityType.HORSE) 3.0 else 2.3
                    }
                    if (distance > maxDist) {
                        flag(
                            decrypt(16248, -28693),
                            decrypt(16252, 16273) + NumberUtil.format(distance) + "" + NumberUtil.format(maxDist),
                            1
                        )
                        shouldFlag = true
                    }
                }
                else -> {
                }
            }

            // Donkeys are checked only from 1.12, with the same empty-slot limit plus a 0.8 cap on
            // level moves without a speed effect.
            if (VersionUtil.minorVersion() >= 12 && entityType == EntityType.DONKEY) {
                checked = true
                val horse = vehicle as InventoryHolder
                val itemStacks = horse.inventory
                val item = itemStacks.getItem(0)
                if (item == null || item.type == Material.AIR) {
                    if (distance > 0.33 + if ((vehicle as AbstractHorse).isLeashed) 1.0 else 0.0) {
                        flag(decrypt(16242, 22439), decrypt(16241, -26168) + NumberUtil.format(distance), 1)
                        shouldFlag = true
                    }
                }
                // Level is exact equality of y, so any vertical change skips this cap.
                if (to.y == from.y
                    && distance > 0.8
                    && !(vehicle as LivingEntity).hasPotionEffect(PotionEffectType.SPEED)
                ) {
                    flag(decrypt(16248, -28693), decrypt(16234, -12483) + distance, 1)
                    shouldFlag = true
                }
            }

            // Pigs flag above 0.3 when neither hand holds the steering item, a test skipped when
            // that material is null, and above 0.5 on level moves; a speed effect on the pig
            // exempts both.
            if (entityType == EntityType.PIG) {
                checked = true
                val playerInventory = player.inventory
                // the pig is only steerable with the controlling item in hand
                if (playerInventory.itemInMainHand.type != Materials.CARROT_ON_A_STICK
                    && playerInventory.itemInOffHand.type != Materials.CARROT_ON_A_STICK
                    && Materials.CARROT_ON_A_STICK != null
                    && distance > 0.3
                    && !(vehicle as LivingEntity).hasPotionEffect(PotionEffectType.SPEED)
                ) {
                    flag(decrypt(16248, -28693), decrypt(16237, 14807) + distance, 1)
                    shouldFlag = true
                }
                if (to.y == from.y
                    && distance > 0.5
                    && !(vehicle as LivingEntity).hasPotionEffect(PotionEffectType.SPEED)
                ) {
                    flag(decrypt(16248, -28693), decrypt(16233, 1988) + distance, 1)
                    shouldFlag = true
                }
            }

            // Striders, from 1.16, allow 0.45 plus current velocity.
            if (VersionUtil.minorVersion() >= 16 && entityType == EntityType.STRIDER) {
                checked = true
                if (distance > 0.45 + playerData.velocityData.velocity) {
                    flag(decrypt(16248, -28693), decrypt(16244, 30056) + distance, 1)
                    shouldFlag = true
                }
            }

            // Llamas flag above 0.4 and the rider is dismounted at once.
            if (VersionUtil.minorVersion() >= 12 && vehicle is Llama) {
                checked = true
                if (distance > 0.4) {
                    flag(decrypt(16248, -28693), decrypt(16232, -2758) + distance, 1)
                    shouldFlag = true
                    player.leaveVehicle()
                }
            }

            // Types no branch handled get a single 1.0 limit.
            if (!checked && distance > 1.0) {
                shouldFlag = true
                flag(
                    decrypt(16248, -28693),
                    decrypt(16247, -11110) + vehicle.type.name.lowercase(Locale.getDefault()) + decrypt(16239, 32) + distance,
                    1
                )
            }
            // A single-move rise of 1.95 or more, off bouncy blocks and over 1000 ms after
            // velocity, flags with weight 5, dismounts and always sets back.
            if(motY >= 1.95
                && !BlockUtil.isOnBouncyBlock(from)
                && TimeUtil.currentTime() - playerData.velocityData.velocityTime >= 1000
            ) {
                flag(
                    decrypt(16248, -28693),
                    decrypt(16250, 14139) + motY,
                    5
                )
                shouldFlag = true
                player.leaveVehicle()
                event.setTo(from)
            }
            if (shouldFlag) {
                val vl = violationLevel
                // The setback only starts once the violation level reaches the limit; -1 turns it
                // off.
                if (violationLimit != -1 && vl >= violationLimit) {
                    event.setTo(from)
                }
            }
        }

        // Stored after every measured move, flagged or not.
        lastDistance = distance
    }

    override fun onVehicleEnter(event: VehicleEnterEvent) {
        // Makes the next onMove return without measuring.
        vehicleEntered = true
    }

    override fun onEntityDamage(event: EntityDamageByEntityEvent) {
        // Any damage by an entity pauses the detailed checks for 3000 ms.
        lastVelocityTime = System.currentTimeMillis()
    }

    override fun onVelocity(event: PlayerVelocityEvent) {
        // Purely vertical velocity such as (0, 0.42, 0) does not pause the checks.
        if(event.velocity.x == 0.0 && event.velocity.z == 0.0) {
            return
        }
        lastVelocityTime = System.currentTimeMillis()
    }

    companion object {
        /**
         * Companion fields, shared by every instance and written by loadConfig.
         */
        private var enabled = false
        private var violationLimit = 0

        // per-string key offsets, selected by the first character of each encoded string
        private val DECRYPT_KEYS = intArrayOf(
            95, 223, 40, 27, 44, 195, 233, 48, 241, 232,
            120, 177, 172, 215, 93, 102, 32, 43, 118, 243,
            98, 200, 208, 169, 65, 117, 160, 213, 163, 221,
            173, 148, 246, 157, 31, 84, 151, 104, 158, 175,
            29, 161, 225, 240, 131, 13, 128, 187, 88, 30,
            230, 130, 83, 1, 81, 138, 159, 189, 70, 133,
            135, 90, 194, 235, 18, 143, 124, 152, 244, 54,
            0, 94, 237, 192, 222, 162, 73, 141, 75, 252,
            168, 219, 45, 150, 139, 136, 214, 196, 126, 201,
            239, 186, 5, 79, 10, 191, 174, 206, 89, 55,
            99, 22, 87, 146, 26, 132, 205, 134, 106, 155,
            231, 199, 137, 96, 156, 91, 227, 36, 228, 250,
            165, 42, 184, 100, 114, 123, 46, 86, 198, 47,
            247, 68, 212, 72, 142, 12, 176, 255, 234, 178,
            76, 60, 197, 171, 251, 180, 9, 242, 202, 14,
            58, 210, 35, 2, 183, 144, 67, 164, 15, 121,
            226, 149, 167, 119, 19, 211, 80, 140, 16, 216,
            166, 179, 64, 236, 57, 207, 11, 23, 7, 218,
            21, 203, 25, 245, 253, 107, 101, 254, 85, 50,
            153, 37, 170, 204, 33, 109, 56, 217, 59, 220,
            111, 193, 112, 249, 147, 103, 34, 63, 110, 238,
            52, 71, 62, 113, 154, 66, 115, 17, 41, 51,
            224, 39, 3, 69, 209, 77, 61, 53, 229, 8,
            92, 185, 182, 129, 190, 145, 105, 116, 74, 248,
            97, 4, 82, 181, 24, 6, 125, 188, 108, 20,
            49, 78, 122, 38, 28, 127
        )

        /**
         * The 24 masked segments built by init.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Cache of decoded strings, filled lazily by decrypt.
         */
        private val decryptedStrings: Array<String?>

        // Splits the two encoded blobs into length-prefixed segments and unmasks each one
        init {
            // Each segment's length is read from the character just before it, and each character
            // is XORed with the blob key XORed with a mask that cycles over seven values; once the
            // first blob is used up the variables reset for a second blob with its own key, and
            // the loop stops after that one.
            val strings = arrayOfNulls<String>(24)
            var count = 0
            var blob = ""
            var blobLength = "".length
            var segmentLength = '\u000e'.code
            var position = -1
            var blobKey = 13
            var lastBlob = false
            while (true) {
                position++
                val chars = blob.substring(position, position + segmentLength).toCharArray()
                var index = 0
                do {
                    val mask = when (index % 7) {
                        0 -> 104
                        1 -> 52
                        2 -> 4
                        3 -> 109
                        4 -> 34
                        5 -> 127
                        else -> 40
                    }
                    // The mask index restarts at 0 for each segment.
                    chars[index] = (chars[index].code xor (blobKey xor mask)).toChar()
                    index++
                } while (index < chars.size)
                strings[count++] = String(chars).intern()
                position += segmentLength
                if (position < blobLength) {
                    segmentLength = blob[position].code
                    continue
                }
                if (lastBlob) {
                    break
                }
                blob = ""
                blobLength = "".length
                segmentLength = '0'.code
                position = -1
                blobKey = 103
                lastBlob = true
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(24)
        }

        // Decodes and caches one entry of the string table
        private fun decrypt(key: Int, seed: Int): String {
            // The key selects a table slot: 16238 XOR 0x3f7b gives 21, and 16255 gives 4.
            val index = (key xor 0x3f7b) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                val base = DECRYPT_KEYS[chars[0].code and 0xff]
                // The low and high bytes of the seed, minus base and wrapped into 0..255, key the
                // even and odd positions; seed -28693 yields bytes 235 and 143 before subtracting.
                var evenKey = (seed and 0xff) - base
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - base
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // After each character the key is rotated right by 3 within 8 bits and
                        // XORed with the decoded character, so every output depends on all earlier
                        // characters of the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Once cached, later calls return this result whatever seed they pass.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }
}
