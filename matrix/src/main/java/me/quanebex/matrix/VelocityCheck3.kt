/*
 * Detects a player who takes less knockback than the server sent, using ProtocolLib packets and
 * Bukkit move events. onPacketEvent records each accepted outgoing velocity packet for the
 * player's own entity and arms the check. onMove waits for the move whose vertical motion matches
 * that velocity and marks it applied. It then samples eight more moves, comparing each step with a
 * friction-based prediction and tracking distance from the applied point. logVelocityReport scores
 * the sample into a decaying buffer that drives flagging, and canCheck exempts states that change
 * movement physics.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.events.PacketEvent
import me.quanebex.matrix.nms.NMSVisitor
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType
import org.bukkit.util.Vector
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.sqrt

class VelocityCheck3(playerData: PlayerData) : AbstractCheck(playerData) {

    companion object {
        private const val SAMPLE_LIMIT = 8
        /**
         * Held in the companion, so both settings are shared by every instance; loadConfig on any
         * one player's check changes them for all.
         */
        private var timeCheckEnabled = false
        private var violationAmount = 0

        private val XOR_TABLE = intArrayOf(67, 122, 81, 108, 46, 93, 124)

        private val KEY_TABLE = intArrayOf(
            197, 212, 1, 135, 235, 161, 24, 128, 169, 213, 20, 97, 89, 131, 60, 205,
            123, 198, 12, 56, 70, 201, 84, 150, 253, 252, 82, 233, 74, 223, 250, 47,
            249, 65, 137, 238, 207, 188, 99, 15, 61, 66, 93, 109, 54, 236, 141, 134,
            218, 0, 35, 246, 242, 191, 110, 107, 229, 138, 251, 14, 98, 146, 75, 45,
            224, 148, 175, 6, 160, 154, 50, 83, 63, 244, 168, 25, 113, 43, 167, 245,
            232, 243, 151, 96, 16, 215, 178, 126, 132, 105, 4, 108, 17, 64, 18, 143,
            76, 180, 36, 194, 9, 145, 202, 124, 181, 95, 185, 156, 42, 136, 100, 116,
            26, 59, 22, 48, 157, 119, 112, 77, 103, 40, 130, 196, 11, 91, 241, 184,
            174, 122, 102, 92, 139, 204, 234, 78, 192, 170, 32, 173, 31, 214, 94, 216,
            117, 182, 193, 153, 53, 49, 34, 71, 69, 19, 189, 5, 2, 187, 240, 8,
            149, 51, 227, 144, 199, 255, 230, 220, 39, 10, 152, 58, 206, 52, 162, 158,
            228, 57, 33, 106, 200, 104, 177, 166, 114, 237, 254, 179, 90, 101, 28, 221,
            203, 62, 164, 85, 171, 247, 190, 208, 165, 3, 73, 231, 46, 87, 67, 23,
            41, 21, 209, 129, 111, 13, 125, 186, 176, 183, 121, 133, 140, 37, 115, 225,
            118, 172, 7, 79, 127, 68, 142, 155, 72, 88, 211, 159, 120, 86, 219, 217,
            163, 226, 80, 239, 248, 44, 27, 195, 81, 147, 30, 38, 222, 29, 210, 55
        )

        /**
         * Filled once by the companion init; decryptedStrings caches each decrypt result in the
         * matching slot so decoding happens at most once per index.
         */
        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        /**
         * Chunks are pulled in order into strings, and count is the next free slot.
         */
        init {
            // Two blobs of length-prefixed chunks, each chunk unscrambled with its blob's key
            val strings = arrayOfNulls<String>(31)
            var count = 0
            var source = ""
            var length = source.length
            var chunkLength = 6
            var position = -1
            var key = 15
            var lastBlob = false
            while (true) {
                position++
                if (source.isEmpty()) break
                strings[count++] = unscramble(source.substring(position, position + chunkLength), key)
                position += chunkLength
                if (position < length) {
                    // After the first chunk, whose length is preset, the character following each
                    // chunk gives the length of the next one through its code.
                    chunkLength = source[position].code
                    continue
                }
                // When the first blob is used up, the loop switches to the second blob's chunk
                // length and key, and lastBlob ends the loop after that blob.
                if (lastBlob) break
                source = ""
                length = source.length
                chunkLength = 12
                position = -1
                key = 49
                lastBlob = true
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(31)
            timeCheckEnabled = true
        }

        private fun unscramble(chunk: String, key: Int): String {
            val chars = chunk.toCharArray()
            var index = 0
            do {
                // Each character is XORed with the chunk key combined with the seven-entry table,
                // which repeats every seven characters.
                chars[index] = (chars[index].code xor (key xor XOR_TABLE[index % 7])).toChar()
                index++
            } while (index < chars.size)
            return String(chars).intern()
        }

        private fun decrypt(id: Int, key: Int): String {
            // The id is mapped to a slot by XOR with a fixed mask and cut to 16 bits, so callers
            // must pass ids that land inside the 31-slot arrays.
            val index = (id xor 0x67f3) and 0xffff
            if (decryptedStrings[index] == null) {
                // An empty slot yields a dollar sign plus the id, and that result is not cached.
                val chars = encryptedStrings[index]?.toCharArray() ?: return "\$" + id
                // The first character selects a seed from the byte table, which is subtracted from
                // the key's low byte for even positions and from its high byte for odd positions,
                // wrapping into 0..255.
                val seed = KEY_TABLE[chars[0].code and 0xff]
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // Each key is rotated right by three bits within a byte and mixed with the
                        // decoded character, so every character depends on all earlier ones at the
                        // same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }

        private fun isCloseTo(angle: Double, standard: Double): Boolean {
            return abs(angle - standard) < 5
        }
    }

    /**
     * Suspicion score kept across velocity events; it rises by 1 per suspicious report and decays
     * by 0.5 otherwise.
     */
    private var buffer: Double = 0.0
    private var velocityY: Double = 0.0
    private var velocityX: Double = 0.0
    private var velocityZ: Double = 0.0
    /**
     * Position at the move where the velocity took effect; later distances are measured from it.
     */
    private var vec: Vector? = null
    private var ticks: Int = 0
    private var active: Boolean = false
    private var applied: Boolean = false
    /**
     * Set to -1 while waiting, so the value is known not to have been measured yet.
     */
    private var appliedDistance: Double = 0.0
    private var log: StringBuilder = StringBuilder()
    private var maxDistance: Double = 0.0
    private var finalDistance: Double = 0.0
    private var airTicks: Int = 0
    private var excessSpeed: Double = 0.0
    /**
     * Previous move's horizontal motion times friction; each new move is compared against it.
     */
    private var predictedMotionX: Double = 0.0
    private var predictedMotionZ: Double = 0.0

    init {
        buffer = 0.0
        active = false
        applied = false
        appliedDistance = 0.0
        log = StringBuilder()
        maxDistance = 0.0
        finalDistance = 0.0
        airTicks = 0
        predictedMotionX = 0.0
        predictedMotionZ = 0.0
        checkType = CheckType.VELOCITY
    }

    override fun loadConfig() {
        // The keys come from decrypt, and the defaults are on for the packet-time check and 3 for
        // the violation amount.
        timeCheckEnabled = config!!.getBoolean(decrypt(26602, 10403), true)
        violationAmount = config!!.getInt(decrypt(26600, 6128), 3)
    }

    /**
     * Every path returns false; only the state fields are changed.
     */
    override fun onPacketEvent(packetType: PacketType, packetContainer: PacketContainer, event: PacketEvent): Boolean {
        if (packetType != PacketType.Play.Server.ENTITY_VELOCITY) return false
        if (event.isCancelled) return false
        val id = packetContainer.integers.read(0)
        val player = event.player ?: return false
        if (id != player.entityId) return false

        // Velocity packet fields are in 1/8000 block per tick, so a raw 4000 becomes 0.5.
        val x = packetContainer.integers.readSafely(1) / 8000.0
        val y = packetContainer.integers.readSafely(2) / 8000.0
        val z = packetContainer.integers.readSafely(3) / 8000.0

        // A negative violation amount turns the whole check off.
        if (violationAmount < 0) return false

        // Only clear upward knockback with bounded horizontal parts is tracked; for example x=0.3,
        // y=0.4, z=0.4 passes, with a horizontal length of 0.5.
        if (y <= 0.1) return false
        if (y > 0.75) return false
        if (abs(x) >= 1.5) return false
        if (abs(z) >= 1.5) return false

        if (LocationUtil2.hypot(x, z) <= 0.1) return false

        // A new velocity replaces any sample in progress, clearing all per-event state.
        velocityY = y
        velocityX = x
        velocityZ = z
        vec = null
        ticks = 0
        applied = false
        active = true
        finalDistance = 0.0
        maxDistance = 0.0
        airTicks = 0
        excessSpeed = 0.0
        appliedDistance = -1.0
        log = StringBuilder()

        return false
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        if (!active) return
        val player = event.player
        if (!applied) {
            // Wait for the move whose vertical motion matches the received velocity
            val motY = to.y - from.y
            // Matches within 0.005, so a velocity of y=0.42 is applied on a move rising between
            // 0.415 and 0.425.
            if (abs(motY - velocityY) > 0.005) return
            vec = to.toVector()
            applied = true
            ticks = 0
            // Friction is primed from this move so the next move has a prediction to compare
            // against.
            appliedDistance = LocationUtil2.horizontalDistance(from, to)
            this.updateFriction(event, from, to)
            log.append(decrypt(26605, 14042)).append(Format.format(appliedDistance))

            // Flags when the first horizontal step is under a tenth of the larger horizontal
            // component; with x=0.4 anything under 0.04 counts.
            if (appliedDistance < max(abs(velocityX), abs(velocityZ)) * 0.1) {
                if (this.canCheck(player.location, player)) {
                    flagIfAllowed(decrypt(26609, 17230), decrypt(26592, 28491) + Format.format(velocityX) + decrypt(26618, -19679) + Format.format(velocityZ) + decrypt(26616, 13499) + appliedDistance + "", violationAmount)
                }
            }
            if (DebugCommand.debugMode) {
                Matrix.getInstance().matrixLogger.log(decrypt(26607, 32063) + player.name + decrypt(26597, 25845) + Format.format(appliedDistance) + decrypt(26608, -5013) + Format.format(velocityX) + "" + Format.format(velocityZ))
            }
            return
        }
        ticks++
        if (!PlayerUtil.isOnGround(player)) airTicks++

        val dist = to.toVector().distance(vec)
        val moveX = to.x - from.x
        val moveZ = to.z - from.z
        // The part of this move that the decayed previous motion does not explain; any excess over
        // the expected speed is added up.
        val headX = moveX - predictedMotionX
        val headZ = moveZ - predictedMotionZ
        val headSpeed = sqrt(headX * headX + headZ * headZ)
        if (headSpeed > getExpectedSpeed()) {
            excessSpeed += headSpeed - getExpectedSpeed()
            log.append(decrypt(26603, 3003)).append(Format.format(headSpeed)).append("").append(Format.format(getExpectedSpeed())).append("").append(Format.format(Vector(moveX, 0.0, moveZ).length())).append("").append(Format.format(headX)).append("").append(Format.format(headZ))
            if (DebugCommand.debugMode) Matrix.getInstance().matrixLogger.log(decrypt(26610, 5889) + player.name + decrypt(26615, -8317) + Format.format(headSpeed) + decrypt(26599, -22632) + getExpectedSpeed())
        }

        if (ticks == 1) {
            val motionY = to.y - from.y
            // Expected first-tick vertical motion after gravity and drag; for y=0.42 it is
            // (0.42-0.08)*0.98 = 0.3332, so a move of -0.1 differs by 0.4332 and flags.
            val prediction = (velocityY - 0.08) * 0.98
            if (prediction > 0 && motionY < 0 && abs(prediction - motionY) > 0.43 && CollisionUtil.isSafeLocation(to) && CollisionUtil.isSafeLocation(from)) {
                flagIfAllowed(decrypt(26609, 17230), decrypt(26620, -32606) + Format.format(motionY) + "" + Format.format(prediction), violationAmount)
            }
        }

        // Runs after the comparison above so that the comparison uses the previous move's
        // prediction.
        this.updateFriction(event, from, to)
        if (dist > maxDistance) {
            maxDistance = dist
        }
        // The sample ends on the eighth move after the applied one, which supplies the final
        // distance.
        if (ticks < SAMPLE_LIMIT) return
        finalDistance = dist
        this.logVelocityReport()
        this.resetState()
    }

    private fun updateFriction(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        val world = from.world
        val nmsVisitor: NMSVisitor = Matrix.getInstance().nmsManager.visitor!!

        // Reads the block under the start point; its friction factor applies only on ground, while
        // in the air the factor is a flat 0.91.
        val ffBlock = world.getBlockAt(LocationUtil2.floor(from.x), LocationUtil2.floor(from.y) - 1, LocationUtil2.floor(from.z))
        val frictionFactor = nmsVisitor.getFrictionFactor(ffBlock)

        var friction = 0.91F
        if (PlayerUtil.isOnGround(player)) {
            friction = frictionFactor * 0.91F
        }

        val actMotX = to.x - from.x
        val actMotZ = to.z - from.z

        predictedMotionX = actMotX * friction
        predictedMotionZ = actMotZ * friction
    }

    private fun logVelocityReport() {
        val velocityDistance = Vector(velocityX, 0.0, velocityZ).length()
        // Distances are expressed as fractions of the horizontal velocity; with a velocity length
        // of 0.5 and a maximum of 0.6, percentMax is 1.2.
        val percentMax = maxDistance / velocityDistance
        val percentFinal = finalDistance / velocityDistance
        if (DebugCommand.debugMode) Matrix.getInstance().matrixLogger.log(decrypt(26622, -22962) + playerData.playerName + decrypt(26606, -26639) + Format.format(percentMax) + decrypt(26614, 19368) + Format.format(percentFinal) + decrypt(26621, -28559) + Format.format(maxDistance) + decrypt(26596, -24740) + Format.format(finalDistance) + decrypt(26601, 32509) + airTicks + decrypt(26619, -20928) + excessSpeed + decrypt(26594, 24708) + velocityDistance)
        // Suspicious when the player stayed within 1.53 times the velocity yet showed any excess,
        // or when excess tops 0.5 in any case.
        if ((percentMax < 1.53 && percentFinal < 1.53 && excessSpeed > 0) || excessSpeed > 0.5) {
            buffer += 1.0
            // A flag needs a buffer above 2, so three suspicious reports in a row (1, 2, 3) flag
            // on the third.
            if (buffer > 2 && canCheck(player!!.location, player!!)) {
                flagIfAllowed(decrypt(26598, -16417), decrypt(26612, 4524) + Format.format(velocityDistance) + decrypt(26611, -775) + Format.format(maxDistance) + decrypt(26623, -4855) + Format.format(finalDistance) + decrypt(26617, -8889) + Format.format(percentMax) + decrypt(26593, -22273) + Format.format(percentFinal) + decrypt(26595, 29452) + Format.format(excessSpeed) + decrypt(26613, -11076) + log.toString() + "", violationAmount)
            }
        } else buffer = max(buffer - 0.5, 0.0)
    }

    /**
     * Only the arming flags are cleared; sample values are reset when the next velocity packet is
     * accepted.
     */
    private fun resetState() {
        active = false
        vec = null
        applied = false
    }

    private fun getExpectedSpeed(): Double {
        // Allows 1.4 times the movement speed attribute; an attribute of 0.1 allows 0.14 per move.
        val speed = Matrix.getInstance().nmsManager.visitor!!.getMovementSpeedAttributeValue(player!!)
        return speed * 1.4
    }

    private fun isNearBorder(world: World, location: Location): Boolean {
        val worldBorder = world.worldBorder
        val center = worldBorder.center
        val size = worldBorder.size / 2.0
        // True within 5 blocks of a border edge on either axis; with center 0 and size 1000, x=497
        // lies 3 blocks from the edge at 500.
        if (abs(abs(location.x - center.x) - size) < 5.0) return true
        return abs(abs(location.z - center.z) - size) < 5.0
    }

    /**
     * Returns false for any state that alters movement physics, so flags are raised only in plain
     * walking conditions.
     */
    private fun canCheck(location: Location, player: Player): Boolean {
        if (player.isDead) return false

        if (player.hasPotionEffect(PotionEffectType.JUMP)) return false

        if (player.fallDistance > 3.0F) return false

        if (player.isFlying) return false

        if (player.isInsideVehicle) return false

        if (player.isSleeping) return false

        if (!CollisionUtil.isSafeLocation(location)) return false

        if (Directions.isInLiquid(player.location)) return false

        if (Directions.isOnClimbable(player)) return false

        if (Directions.isInWeb(player)) return false

        // When enabled, this skips players whose last packet is over one second old.
        if (timeCheckEnabled && System.currentTimeMillis() - playerData.lastPacketTime > 1000L) return false

        // Gliding and levitation are looked at only on minor version 9 and up, and swimming and
        // riptide on 13 and up.
        if (ServerVersion.getMinorVersion() >= 9) {
            if (player.isGliding) return false
            if (player.hasPotionEffect(PotionEffectType.LEVITATION)) return false
        }

        if (ServerVersion.getMinorVersion() >= 13) {
            if (player.isSwimming) return false
            if (player.isRiptiding) return false
        }

        if (!isAreaClear(player.location, 1.0)) return false

        // Walk speed must stay within 0.02 of 0.2.
        if (abs(player.walkSpeed - 0.2F) > 0.02F) return false

        if (player.maximumNoDamageTicks < 10) return false

        if (isNearBorder(player.world, location)) return false

        // Below minor version 9 the speed limit is not applied.
        if (ServerVersion.getMinorVersion() < 9) return true

        // Walking speed limit, raised per level of the Speed effect
        var speed = 0.135
        if (player.hasPotionEffect(PotionEffectType.SPEED)) {
            // Each Speed level adds 0.0265, so amplifier 1 gives 0.135 + 0.053 = 0.188.
            speed += 0.0265 * (player.getPotionEffect(PotionEffectType.SPEED)!!.amplifier + 1)
        }
        if (PlayerUtil.getSpeed(player) > speed) return false
        return true
    }

    private fun isAreaClear(location: Location, distance: Double): Boolean {
        // The box uses a half-width of distance+0.5 and a height of 2.1 around the location.
        val box = BoundingBox2(location.toVector(), distance + 0.5, 2.1)
        val world = location.world!!
        // Scans blocks from two below each minimum to one past each maximum, so nearby walls and
        // ceilings are covered.
        var x = box.minX.toInt() - 2
        while (x <= box.maxX + 1.0) {
            var y = box.minY.toInt() - 2
            while (y <= box.maxY + 1.0) {
                var z = box.minZ.toInt() - 2
                while (z <= box.maxZ + 1.0) {
                    val block = world.getBlockAt(x, y, z)
                    val type = block.type
                    if (!MaterialTypes.isPassable(type)) {
                        // Only solid blocks are tested, box by box, and the first collision box
                        // that touches the area ends the scan with false.
                        for (cube in BlockBoxes.getBlockBoxes(block, BoxType.COLLISION)) {
                            if (cube.intersects(box)) return false
                        }
                    }
                    z++
                }
                y++
            }
            x++
        }
        return true
    }
}
