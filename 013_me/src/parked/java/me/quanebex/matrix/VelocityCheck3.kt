/*
 * Detects a player who takes less horizontal knockback than the server sent. An entity-velocity
 * packet aimed at the player arms the check and stores the sent velocity. Move events then find
 * the move whose vertical step matches that velocity and follow the next eight moves. Along the
 * way they add up any horizontal speed that friction-decayed momentum cannot explain, and check
 * the first fall-off. At the eighth move the collected distances and excess speed are judged, and
 * the tracking state is cleared. Flags are raised only when isExempt returns true, meaning no
 * disqualifying condition was found.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.events.PacketEvent
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector

/**
 * One instance holds the per-player tracking state; the companion's string tables and config
 * values are shared by all instances.
 */
open class VelocityCheck3(playerData: PlayerData) : FlagCheck(playerData) {
    companion object {
        /**
         * When true, isExempt refuses to flag if more than 1000 ms have passed since
         * playerData.timestamp.
         */
        private var debugEnabled: Boolean
        /**
         * Passed as the level to every flag call; a negative value makes onVelocityPacket ignore
         * all packets.
         */
        private var alertLevel = 0
        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        /**
         * Seven-entry pattern XORed, by position modulo 7, into each character of a chunk
         * alongside the block key.
         */
        private val CHUNK_XOR = intArrayOf(76, 101, 81, 105, 46, 76, 80)
        /**
         * 256-entry byte table indexed by the low byte of an entry's first character to get the
         * seed subtracted from both decrypt keys.
         */
        private val KEY_TABLE = intArrayOf(
            38, 221, 74, 139, 149, 200, 43, 136, 35, 57, 83, 22, 34, 142, 11, 95,
            252, 184, 229, 60, 178, 72, 202, 241, 223, 42, 182, 165, 166, 225, 239, 246,
            105, 249, 162, 58, 112, 212, 8, 119, 93, 89, 10, 143, 152, 23, 9, 192,
            176, 104, 78, 114, 140, 253, 205, 113, 217, 52, 190, 92, 70, 213, 135, 240,
            14, 169, 3, 69, 85, 232, 1, 44, 196, 235, 236, 238, 25, 170, 146, 2,
            137, 68, 56, 12, 210, 41, 29, 39, 133, 126, 118, 211, 17, 28, 188, 80,
            106, 227, 129, 75, 15, 138, 242, 40, 198, 96, 251, 156, 7, 33, 81, 107,
            19, 147, 50, 0, 71, 180, 186, 63, 26, 243, 20, 37, 128, 160, 250, 228,
            82, 199, 55, 91, 64, 157, 203, 168, 21, 111, 208, 189, 5, 145, 219, 87,
            201, 90, 194, 167, 181, 62, 209, 151, 48, 150, 130, 141, 51, 16, 61, 159,
            115, 215, 187, 218, 76, 32, 207, 45, 254, 193, 110, 53, 248, 108, 73, 116,
            155, 226, 102, 49, 158, 79, 197, 144, 4, 171, 175, 117, 88, 103, 132, 36,
            18, 173, 148, 220, 153, 84, 204, 99, 67, 195, 164, 30, 185, 244, 247, 46,
            216, 54, 154, 230, 98, 255, 179, 86, 191, 183, 172, 65, 161, 13, 206, 234,
            27, 66, 120, 123, 237, 214, 222, 134, 77, 122, 127, 233, 100, 174, 121, 59,
            231, 125, 24, 31, 94, 47, 163, 131, 97, 177, 224, 124, 109, 6, 245, 101
        )

        init {
            // Two length-prefixed blocks of obfuscated strings, the first with key 18, the second with key 58
            val strings = arrayOfNulls<String>(31)
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = 27
            var pos = -1
            var key = 18
            var secondBlock = false
            while (true) {
                // Skips the length character, or with the starting pos of -1 moves to index 0, so
                // the chunk starts right after it.
                pos++
                val chars = data.substring(pos, pos + chunkLength).toCharArray()
                var j = 0
                do {
                    // The mask repeats every seven characters, since j % 7 cycles through
                    // CHUNK_XOR.
                    chars[j] = (chars[j].code xor (key xor CHUNK_XOR[j % 7])).toChar()
                    j++
                } while (j < chars.size)
                strings[count++] = String(chars).intern()
                pos += chunkLength
                if (pos < length) {
                    // The character right after a chunk gives the length of the next chunk.
                    chunkLength = data[pos].code
                    continue
                }
                if (secondBlock) break
                secondBlock = true
                data = ""
                length = data.length
                chunkLength = 11
                pos = -1
                key = 58
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(31)
            debugEnabled = true
        }

        // Decodes an entry of the obfuscated string table once and caches it
        private fun decrypt(id: Int, key: Int): String {
            // Masking to 16 bits keeps the index within 0..65535; only results below 31 fall
            // inside the tables.
            val index = (id xor 0xffffba75.toInt()) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                val seed = KEY_TABLE[chars[0].code and 0xff]
                // The low byte of key, minus the seed and wrapped into 0..255, drives even
                // positions. For key 0x1234 that byte is 0x34, and the second byte, 0x12, feeds
                // oddKey.
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) evenKey += 256
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) oddKey += 256
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor evenKey).toChar()
                        // Rotates the key right by 3 within a byte, then mixes in the character
                        // just decoded, so every later character depends on those before it.
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
                    }
                }
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }

    /**
     * Kept as a double so a pass can take off 0.5 while a failure adds 1; a flag needs the count
     * above 2.
     */
    private var velocityTicks = 0.0
    private var velocityY = 0.0
    private var velocityX = 0.0
    private var velocityZ = 0.0
    private var lastVector: Vector? = null
    private var ticks = 0
    private var tracking = false
    /**
     * False until the move matching the sent vertical velocity has been seen; onMove counts ticks
     * only after that.
     */
    private var moveHandled = false
    private var moveDistance = 0.0
    private var log: StringBuilder = StringBuilder()
    /**
     * Largest displacement from lastVector seen in the window, despite its name.
     */
    private var lastDistance = 0.0
    /**
     * Displacement at the eighth tick only.
     */
    private var peakDistance = 0.0
    private var airTicks = 0
    /**
     * Sum over the window of every amount by which unexplained horizontal speed went over the
     * expected speed.
     */
    private var excessSpeed = 0.0
    private var predictedMotionX = 0.0
    private var predictedMotionZ = 0.0

    init {
        lastDistance = 0.0
        peakDistance = 0.0
        airTicks = 0
        predictedMotionX = 0.0
        predictedMotionZ = 0.0
        checkType = CheckType.VELOCITY
    }

    /**
     * Defaults are true for debugEnabled and 3 for alertLevel.
     */
    override fun loadConfig() {
        debugEnabled = config.getBoolean(decrypt(-17798, 8262), true)
        alertLevel = config.getInt(decrypt(-17799, -16436), 3)
    }

    override fun onVelocityPacket(packetType: PacketType, packetContainer: PacketContainer, event: PacketEvent): Boolean {
        if (packetType != PacketType.Play.Server.ENTITY_VELOCITY) return false
        if (event.isCancelled) return false
        // Only velocity packets sent about the receiving player's own entity are tracked.
        val id = packetContainer.integers.read(0).toInt()
        val player = event.player ?: return false
        if (id != player.entityId) return false
        // Packet velocity is in units of 1/8000 block per tick, so a raw 4000 becomes 0.5.
        val x = (packetContainer.integers.readSafely(1)).toInt() / 8000.0
        val y = (packetContainer.integers.readSafely(2)).toInt() / 8000.0
        val z = (packetContainer.integers.readSafely(3)).toInt() / 8000.0
        if (alertLevel < 0) return false
        // Only upward knockback between 0.1 and 0.75, under 1.5 on each horizontal axis and over
        // 0.1 horizontally is tracked; anything else leaves any earlier tracking untouched.
        if (y <= 0.1) return false
        if (y > 0.75) return false
        if (Math.abs(x) >= 1.5) return false
        if (Math.abs(z) >= 1.5) return false
        if (MathUtil.hypot(x, z) <= 0.1) return false
        velocityY = y
        velocityX = x
        velocityZ = z
        // A new accepted packet restarts tracking from scratch, dropping any window still running.
        lastVector = null
        ticks = 0
        moveHandled = false
        tracking = true
        peakDistance = 0.0
        lastDistance = 0.0
        airTicks = 0
        excessSpeed = 0.0
        moveDistance = -1.0
        log = StringBuilder()
        return false
    }

    /**
     * Move handling first waits for the matching move, then runs eight counted ticks before
     * judging the window and resetting.
     */
    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        // Haven't received Velocity packet yet
        if (!tracking) return
        val player = event.player

        if (!moveHandled) {
            // Wait for the move whose vertical motion matches the received velocity
            val motY = to.y - from.y
            // A tolerance of 0.005 blocks; moves whose vertical step differs by more are skipped
            // while tracking stays armed.
            if (Math.abs(motY - velocityY) > 0.005) return

            // This position is the origin from which dist is measured on each counted tick.
            lastVector = to.toVector()
            moveHandled = true
            ticks = 0
            moveDistance = MathUtil.horizontalDistance(from, to)
            updatePrediction(event, from, to)
            log.append(decrypt(-17796, -27342)).append(FormatUtil.format(moveDistance))

            // The first move must cover at least a tenth of the larger horizontal component; for
            // velocityX 0.6 and velocityZ 0.2 that is 0.06 blocks.
            val d1 = Math.max(Math.abs(velocityX), Math.abs(velocityZ)) * 0.1
            if (moveDistance < d1) if (isExempt(player.location, player)) {
                flag(decrypt(-17802, 23335),
                        decrypt(-17819, -30428) + FormatUtil.format(velocityX) + decrypt(-17820, 13459) + FormatUtil.format(velocityZ)
                                + decrypt(-17800, 32195) + moveDistance + "", alertLevel)
            }

            if (DebugCommand.enabled) {
                DebugLogger.log(decrypt(-17803, -24684) + player.name + decrypt(-17824, -6876) + FormatUtil.format(moveDistance)
                        + decrypt(-17794, 19273) + FormatUtil.format(velocityX) + "" + FormatUtil.format(velocityZ))
            }
            return
        }

        // Each move after the matching one counts as one tick.
        ticks++
        val inAir = !NearbyPlayers.isOnGround(player)
        if (inAir) airTicks++
        val dist = MathUtil.distance(to.toVector(), lastVector!!)

        val moveX = to.x - from.x
        val moveZ = to.z - from.z
        // Subtracting the momentum carried from the previous move leaves the part of this move the
        // player added by input.
        val headX = moveX - predictedMotionX
        val headZ = moveZ - predictedMotionZ
        val headSpeed = Math.sqrt(headX * headX + headZ * headZ)
        val expectedSpeed = getExpectedSpeed()
        if (headSpeed > expectedSpeed) {
            excessSpeed += headSpeed - getExpectedSpeed()
            log.append(decrypt(-17795, 3188)).append(FormatUtil.format(headSpeed)).append("").append(FormatUtil.format(getExpectedSpeed())).append("").append(
                FormatUtil.format(Vector(moveX,0.0, moveZ).length()))
                    .append("").append(FormatUtil.format(headX)).append("").append(FormatUtil.format(headZ))
            if (DebugCommand.enabled) DebugLogger.log(decrypt(-17812, -21340) + player.name + decrypt(-17816, -23198)
                    + FormatUtil.format(headSpeed) + decrypt(-17806, -13847) + getExpectedSpeed())
        }

        // First move after the one that matched the velocity
        if (ticks == 1) {
            val motionY = to.y - from.y
            // One tick of gravity and drag: velocityY 0.42 predicts (0.42 - 0.08) * 0.98 = 0.3332,
            // so a motionY below about -0.0968 trips the 0.43 gap.
            val prediction = (velocityY - 0.08) * 0.98
            if (prediction > 0.0 && motionY < 0) {
                if (Math.abs(prediction - motionY) > 0.43)
                    if (LocationUtil.isValid(to) && BlockUtil.isClear(from))
                            flag(decrypt(-17813, -943),
                                    decrypt(-17821, 18430) + FormatUtil.format(motionY) + "" + FormatUtil.format(prediction), alertLevel)
            }
        }
        // Runs after the head-speed calculation so the next move is compared with momentum from
        // this one.
        updatePrediction(event, from, to)

        if (dist > lastDistance) lastDistance = dist

        // Enough moves received
        if (ticks < 8) return
        // At tick 8, peakDistance takes the current dist and the window is judged and closed.
        peakDistance = dist
        checkVelocity()
        resetState()
    }

    private fun updatePrediction(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        val world = from.world!!
        val nmsVisitor = Matrix.getInstance().nmsManager.visitor
        val ffBlock = world.getBlockAt(MathUtil.floorInt(from.x), MathUtil.floorInt(from.y) - 1, MathUtil.floorInt(from.z))
        val frictionFactor = nmsVisitor.getFrictionFactor(ffBlock)
        // Airborne moves keep 0.91 of their motion; on ground the block's friction factor
        // multiplies it, so a factor of 0.6 gives 0.546, and a 0.4 move predicts 0.2184.
        var friction = 0.91f
        if (NearbyPlayers.isOnGround(player)) {
            friction = frictionFactor * 0.91f
        }
        val actMotX = to.x - from.x
        val actMotZ = to.z - from.z
        predictedMotionX = actMotX * friction
        predictedMotionZ = actMotZ * friction
    }

    private fun checkVelocity() {
        val velocityDistance = Vector(velocityX, 0.0, velocityZ).length()
        // Both distances are expressed as fractions of the sent horizontal speed; for velocity
        // (0.3, 0.4), length 0.5 and lastDistance 0.6 give 1.2.
        val percentMax = lastDistance / velocityDistance
        val percentFinal = peakDistance / velocityDistance
        if (DebugCommand.enabled) DebugLogger.log(decrypt(-17823, 5876) + playerData.name + decrypt(-17808, 30344)
                + FormatUtil.format(percentMax) + decrypt(-17807, -8405) + FormatUtil.format(percentFinal)
                + decrypt(-17822, 29007) + FormatUtil.format(lastDistance) + decrypt(-17811, 24846) + FormatUtil.format(peakDistance)
                + decrypt(-17797, -25796) + airTicks + decrypt(-17793, 11044) + excessSpeed + decrypt(-17809, 15845) + velocityDistance)

        var failed = false
        // A window fails when both fractions are below 1.53 with any excess speed, or whenever
        // excess speed is above 0.5.
        if (percentMax < 1.53 && percentFinal < 1.53)
            if (excessSpeed > 0.0)
                failed = true
        if (!failed) {
            if (excessSpeed > 0.5) failed = true
        }
        if (failed) {
            // Three failures in a row (1, 2, 3) are needed to pass the threshold of 2; a pass in
            // between lowers the count by 0.5.
            velocityTicks++
            if (velocityTicks > 2)
                if (isExempt(player.location, player))
                    flag(decrypt(-17813, -943),
                            decrypt(-17810, -14892) + FormatUtil.format(velocityDistance) + decrypt(-17818, 19015)
                                    + FormatUtil.format(lastDistance) + decrypt(-17815, -26369) + FormatUtil.format(peakDistance)
                                    + decrypt(-17817, -20968) + FormatUtil.format(percentMax) + decrypt(-17805, -16707)
                                    + FormatUtil.format(percentFinal) + decrypt(-17801, 25217) + FormatUtil.format(excessSpeed)
                                    + decrypt(-17804, 3453) + log.toString() + "", alertLevel)
        } else {
            // Otherwise let the counter decay
            velocityTicks = Math.max(velocityTicks - 0.5, .0)
        }
    }

    /**
     * Leaves the velocity values and counters as they are; the next accepted packet overwrites
     * them.
     */
    private fun resetState() {
        tracking = false
        lastVector = null
        moveHandled = false
    }

    private fun getExpectedSpeed(): Double {
        val speed = Matrix.getInstance().nmsManager.visitor.getMovementSpeedAttributeValue(player)
        // Allows 40% above the movement-speed attribute, so 0.1 becomes 0.14.
        return speed * 1.4
    }

    private fun isNearWorldBorder(world: World, location: Location): Boolean {
        val worldBorder = world.worldBorder
        val center = worldBorder.center
        val size = worldBorder.size / 2
        // True within 5 blocks of either border edge; with center 0 and size 1000, x = 497 gives
        // |497 - 500| = 3.
        if (Math.abs(Math.abs(location.x - center.x) - size) < 5) return true
        return Math.abs(Math.abs(location.z - center.z) - size) < 5
    }

    /**
     * Returns true only when none of the listed conditions hold; every early false keeps the
     * caller from flagging.
     */
    private fun isExempt(location: Location, player: Player): Boolean {
        if (player.isDead) return false
        if (player.hasPotionEffect(PotionEffectType.JUMP)) return false
        if (player.fallDistance > 3f) return false
        if (player.isFlying) return false
        if (player.isInsideVehicle) return false
        if (player.isSleeping) return false
        if (!BlockUtil.isClear(location)) return false
        if (BlockUtil.isInLiquid(player) || BlockUtil.isOnClimbable(player) || BlockUtil.isInWeb(player)) return false
        if (debugEnabled &&  System.currentTimeMillis() - playerData.timestamp > 1000) return false

        // Gliding and levitation are only checked on minor version 9 or later, and swimming and
        // riptide on 13 or later.
        if (ServerVersion.getMinor() >= 9) {
            if (player.isGliding) return false
            if (player.hasPotionEffect(PotionEffectType.LEVITATION)) return false
        }
        if (ServerVersion.getMinor() >= 13) {
            if (player.isSwimming) return false
            if (player.isRiptiding) return false
        }

        // Any colliding block around the player skips the check
        if (!hasBlockCollision(player.location, 1.0)) return false

        // Only the default walk speed is checked
        val abs = Math.abs(player.walkSpeed - 0.2f)
        // Accepts walk speeds from 0.18 to 0.22.
        if (abs > 0.02f) return false

        // Returns false whenever maximumNoDamageTicks is under 10.
        if (player.maximumNoDamageTicks < 10) return false

        val world = player.world
        if (isNearWorldBorder(world, location)) return false

        val a1 = ServerVersion.getMinor()
        // Servers below minor version 9 skip the speed limit.
        if (a1 < 9) return true
        var speed = 0.135
        // Each Speed level adds 0.0265; Speed II (amplifier 1) gives 0.135 + 0.053 = 0.188.
        if (player.hasPotionEffect(PotionEffectType.SPEED)) speed += 0.0265 * (player.getPotionEffect(PotionEffectType.SPEED)!!.amplifier + 1)
        val d = NearbyPlayers.getSpeed(player)
        return d <= speed
    }

    /**
     * Returns true when no collision box of a non-passable block touches the box, and false at the
     * first one that does.
     */
    private fun hasBlockCollision(location: Location, distance: Double): Boolean {
        // The box is built from the location with the arguments distance + 0.5 and 2.1.
        val box = CollisionBox(location.toVector(), distance + 0.5, 2.1)
        val world = location.world!!

        // The scan starts two blocks below each truncated minimum and runs one block past each
        // maximum.
        var x = box.minX.toInt() - 2
        while (x <= box.maxX + 1) {
            var y = box.minY.toInt() - 2
            while (y <= box.maxY + 1) {
                var z = box.minZ.toInt() - 2
                while (z <= box.maxZ + 1) {
                    var block = world.getBlockAt(x, y, z)
                    val type = block.type
                    // Passable materials are skipped without loading their shapes.
                    if (MaterialUtil.isPassable(type)) { ++z; continue }
                    val cubes = BlockShapes.getBoxes(block, CollisionType.COLLISION)
                    for (cube in cubes)
                        if (cube.intersects(box))
                            return false
                    ++z
                }
                ++y
            }
            ++x
        }
        return true
    }
}
