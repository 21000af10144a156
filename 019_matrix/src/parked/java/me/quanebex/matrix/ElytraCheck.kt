/*
 * Flags suspicious elytra gliding, mostly by comparing each move's kinetic-energy-like value (half
 * the squared distance moved) with the previous gliding move's value. Packet handling feeds shared
 * per-player state. Rapid START_FALL_FLYING actions raise fallFlyAttempts, and block-place packets
 * from 1.17+ clients bank grace ticks that consumeGraceTick spends to skip flags. onMove runs
 * several independent tests while gliding; each may flag and request a setback or a lag response,
 * and a final block applies those requests against the configured thresholds. loadConfig must run
 * before onMove, or minVl, maxVl and setbackEnabled keep their zero/false defaults, and all
 * message and config-key strings come from decodeString at run time.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.wrappers.EnumWrappers
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow

/**
 * One instance per PlayerData, so every non-companion field below is per-player state.
 */
class ElytraCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    
    /**
     * Companion state is shared by every instance, so a loadConfig call on any player's check
     * overwrites the thresholds for all of them.
     */
    companion object {
        /**
         * Violation level at or above which a requested setback moves the player back to the
         * previous location; -1 turns that step off.
         */
        private var minVl: Int = 0
        /**
         * Violation level at or above which a requested setback also stops gliding; -1 turns that
         * step off.
         */
        private var maxVl: Int = 0
        private var setbackEnabled: Boolean = false
        /**
         * Filled once in the companion init with 43 slots, which decodeString reads by index.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Per-slot cache of decodeString results, the same size as encryptedStrings and filled
         * lazily.
         */
        private val decodedStrings: Array<String?>

        // Splits the packed string data into length-prefixed chunks and unmasks each one
        init {
            // Each chunk's length is the code of the character just before it; position is
            // incremented past that character at the top of each loop.
            val strings = arrayOfNulls<String>(43)
            var count = 0
            var source = ""
            var sourceLength = "".length
            var chunkLength = 7
            var key = 110
            var secondPass = false
            var position = -1
            while (true) {
                position++
                strings[count++] = decryptChunk(source.substring(position, position + chunkLength), key)
                position += chunkLength
                if (position < sourceLength) {
                    // The character right after a chunk gives the next chunk's length, and the
                    // loop continues from it.
                    chunkLength = source[position].code
                    continue
                }
                // The loop stops only after the second source is used up; the first exhaustion
                // instead switches to the second source.
                if (secondPass) break
                // Second pass: new source, first chunk length of 43, key 123, and position reset
                // so the pre-increment lands on index 0.
                source = ""
                sourceLength = "".length
                chunkLength = '+'.code
                position = -1
                key = 123
                secondPass = true
            }
            encryptedStrings = strings
            decodedStrings = arrayOfNulls(43)
        }

        /**
         * Each character is XORed with key XOR a mask that cycles through seven fixed values by
         * index mod 7, so index 7 reuses index 0's mask.
         */
        private fun decryptChunk(chunk: String, key: Int): String {
            val chars = chunk.toCharArray()
            var index = 0
            do {
                val mask = when (index % 7) {
                    0 -> 92
                    1 -> 44
                    2 -> 84
                    3 -> 78
                    4 -> 13
                    5 -> 32
                    else -> 12
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
                index++
            } while (index < chars.size)
            // intern returns the JVM's pooled instance, so equal decoded strings share one object.
            return String(chars).intern()
        }

        // Lazily decodes and caches the string at the slot selected by id, keyed by seed
        private fun decodeString(id: Int, seed: Int): String {
            // The slot comes from the low 16 bits of id after an XOR with a fixed constant, and it
            // has to fall in 0..42 or the array access throws.
            val index = (id xor 0xffffcae4.toInt()) and 0xffff
            // A slot is decoded only on its first request, so seed matters only on that call;
            // later calls return the cached string whatever seed they pass.
            if (decodedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The first character's low byte selects an offset from a fixed 256-entry table,
                // with 80 for the one value the table does not list.
                val offset = when (chars[0].code and 0xff) {
                    0 -> 76; 1 -> 97; 2 -> 165; 3 -> 125; 4 -> 24; 5 -> 194; 6 -> 75; 7 -> 199; 8 -> 213; 9 -> 18
                    10 -> 41; 11 -> 143; 12 -> 246; 13 -> 147; 14 -> 44; 15 -> 217; 16 -> 68; 17 -> 21; 18 -> 31; 19 -> 98
                    20 -> 177; 21 -> 154; 22 -> 249; 23 -> 47; 24 -> 191; 25 -> 126; 26 -> 37; 27 -> 254; 28 -> 197; 29 -> 179
                    30 -> 119; 31 -> 118; 32 -> 235; 33 -> 0; 34 -> 172; 35 -> 186; 36 -> 108; 37 -> 109; 38 -> 72; 39 -> 102
                    40 -> 142; 41 -> 57; 42 -> 71; 43 -> 159; 44 -> 193; 45 -> 198; 46 -> 10; 47 -> 48; 48 -> 184; 49 -> 214
                    50 -> 4; 51 -> 173; 52 -> 52; 53 -> 207; 54 -> 244; 55 -> 156; 56 -> 120; 57 -> 89; 58 -> 131; 59 -> 223
                    60 -> 100; 61 -> 94; 62 -> 151; 63 -> 85; 64 -> 192; 65 -> 160; 66 -> 73; 67 -> 84; 68 -> 232; 69 -> 96
                    70 -> 3; 71 -> 90; 72 -> 163; 73 -> 33; 74 -> 35; 75 -> 138; 76 -> 139; 77 -> 56; 78 -> 195; 79 -> 114
                    80 -> 5; 81 -> 219; 82 -> 6; 83 -> 200; 84 -> 36; 85 -> 234; 86 -> 17; 87 -> 129; 88 -> 161; 89 -> 113
                    90 -> 106; 91 -> 190; 92 -> 216; 93 -> 67; 94 -> 12; 95 -> 74; 96 -> 88; 97 -> 91; 98 -> 170; 99 -> 185
                    100 -> 146; 101 -> 15; 102 -> 111; 103 -> 66; 104 -> 103; 105 -> 110; 106 -> 218; 107 -> 155; 108 -> 69; 109 -> 250
                    110 -> 51; 111 -> 99; 112 -> 38; 113 -> 87; 114 -> 23; 115 -> 19; 116 -> 238; 117 -> 28; 118 -> 196; 119 -> 25
                    120 -> 212; 121 -> 43; 122 -> 205; 123 -> 245; 124 -> 236; 125 -> 175; 126 -> 203; 127 -> 206; 128 -> 79; 129 -> 83
                    130 -> 221; 131 -> 226; 132 -> 112; 133 -> 228; 134 -> 144; 135 -> 11; 136 -> 64; 137 -> 121; 138 -> 157; 139 -> 116
                    140 -> 202; 141 -> 174; 142 -> 210; 143 -> 34; 144 -> 140; 145 -> 93; 146 -> 149; 147 -> 77; 148 -> 127; 149 -> 30
                    150 -> 60; 151 -> 253; 152 -> 14; 153 -> 141; 154 -> 152; 155 -> 130; 156 -> 239; 157 -> 40; 158 -> 9; 159 -> 183
                    160 -> 180; 161 -> 124; 162 -> 208; 163 -> 136; 164 -> 59; 165 -> 13; 166 -> 54; 167 -> 32; 168 -> 187; 169 -> 62
                    170 -> 92; 171 -> 145; 172 -> 231; 173 -> 122; 174 -> 242; 175 -> 133; 176 -> 65; 177 -> 237; 178 -> 188; 179 -> 82
                    180 -> 220; 181 -> 53; 182 -> 164; 183 -> 255; 184 -> 107; 185 -> 115; 186 -> 251; 187 -> 166; 188 -> 243; 189 -> 61
                    190 -> 168; 191 -> 135; 192 -> 247; 193 -> 134; 194 -> 189; 195 -> 123; 196 -> 162; 197 -> 101; 198 -> 230; 199 -> 248
                    200 -> 2; 201 -> 215; 202 -> 178; 203 -> 86; 204 -> 105; 205 -> 29; 206 -> 8; 207 -> 252; 208 -> 201; 209 -> 137
                    210 -> 42; 211 -> 20; 212 -> 225; 213 -> 50; 214 -> 128; 215 -> 148; 216 -> 222; 217 -> 81; 218 -> 117; 219 -> 49
                    220 -> 27; 221 -> 233; 222 -> 182; 223 -> 171; 224 -> 153; 225 -> 204; 226 -> 176; 227 -> 240; 228 -> 227; 229 -> 45
                    230 -> 181; 231 -> 26; 232 -> 46; 233 -> 7; 234 -> 224; 235 -> 229; 236 -> 104; 237 -> 39; 238 -> 209; 239 -> 95
                    240 -> 16; 241 -> 241; 242 -> 211; 243 -> 63; 244 -> 58; 245 -> 158; 246 -> 1; 247 -> 150; 248 -> 70; 249 -> 167
                    250 -> 22; 251 -> 78; 252 -> 55; 253 -> 132; 254 -> 169
                    else -> 80
                }
                // Low byte of seed minus the offset, wrapped into 0..255; for example, a low byte
                // of 10 with an offset of 30 gives -20, then 236.
                var evenKey = (seed and 0xff) - offset
                if (evenKey < 0) {
                    evenKey += 256
                }
                // Same as evenKey but from the second byte of seed; it decodes the characters at
                // odd indices.
                var oddKey = ((seed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // After each character, the key is rotated right by 3 within 8 bits (1
                        // becomes 32) and XORed with the decoded character, so each key depends on
                        // every earlier decoded character of the same parity.
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }
    
    /**
     * Banked by block-place packets from 1.17+ clients and capped at 5; while positive, each
     * consumeGraceTick call spends one and suppresses that flag.
     */
    private var graceTicks = 0
    /**
     * Count of consecutive moves with gliding on, reset to 0 on any non-gliding move; the first
     * gliding move makes it 1.
     */
    private var flightTicks = 0
    /**
     * TimeUtil.now() of the last move seen while riptiding; several tests wait 1 or 9 seconds
     * after it.
     */
    private var lastRiptideTime = 0L
    /**
     * Time of the last gliding move that had a firework entity nearby.
     */
    private var lastBoostTime = 0L
    /**
     * Set from System.currentTimeMillis on each START_FALL_FLYING packet.
     */
    private var lastGlideStartTime = 0L
    /**
     * Energy of the last gliding, non-riptide move; it is not updated on other moves, so the next
     * gliding move compares against it.
     */
    private var lastEnergy = 0.0
    /**
     * Consecutive liquid-glide moves whose energy did not drop.
     */
    private var energyCounter = 0
    /**
     * -1 when idle; otherwise the time of a horizontal-spike flag, after which moves are reverted
     * for 500 ms.
     */
    private var lastSpikeTime = -1L
    /**
     * Rises for each glide start within 75 ms of the previous one and falls by one, never below 0,
     * otherwise.
     */
    private var fallFlyAttempts = 0
    /**
     * Consecutive flat, on-ground gliding moves near solid blocks; reset whenever the player is
     * not gliding or is exempt.
     */
    private var slowMoveCount = 0
    
    init {
        checkType = CheckType.ELYTRA
    }

    /**
     * Defaults are 5, 20 and true when a key is absent; the keys come from decodeString.
     */
    override fun loadConfig() {
        minVl = config.getInt(decodeString(-13589, 22558), 5)
        maxVl = config.getInt(decodeString(-13570, 29142), 20)
        setbackEnabled = config.getBoolean(decodeString(-13578, -15639), true)
    }
    
    override fun onPacketReceiving(packetType: PacketType, packetContainer: PacketContainer): Boolean {
        if (packetType == PacketType.Play.Client.ENTITY_ACTION) {
            val action = PacketUtil.firstValue(packetContainer.playerActions)
            if (action == EnumWrappers.PlayerAction.START_FALL_FLYING) {
                // Worked case: starting from 0, six starts 50 ms apart leave the first at 0 and
                // count the next five as 1 to 5, so the sixth is the first to flag.
                val glideTimeDiff = TimeUtil.now() - lastGlideStartTime
                
                if (glideTimeDiff >= 75) {
                    fallFlyAttempts = max(0, fallFlyAttempts - 1)
                } else {
                    fallFlyAttempts++
                    if (fallFlyAttempts >= 5) {
                        // The message carries the milliseconds since the previous start and the
                        // attempt count; the last argument is 3.
                        flag(decodeString(-13627, -19438), decodeString(-13626, 29217) + (System.currentTimeMillis() - lastGlideStartTime) + decodeString(-13632, -5267) + fallFlyAttempts + "", 3)
                    }
                }
                // Updated after the comparison, so the next packet is measured from this one.
                lastGlideStartTime = System.currentTimeMillis()
            }
        }
        
        if (packetType == PacketType.Play.Client.BLOCK_PLACE) {
            val version = PlayerStateUtil.getClientVersion(player)
            // Only clients at 1.17 or newer bank grace, one tick per block-place packet, capped at
            // 5 below.
            if (version.ordinal >= ServerVersion.V1_17_X.ordinal) {
                graceTicks++
                if (graceTicks > 5) {
                    graceTicks = 5
                }
            }
        }
        // Always returns false here.
        return false
    }
    
    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        val tps = MovementUtil.currentTps()
        // Below 15 TPS the whole method returns before any state change, so flightTicks and the
        // timers do not advance during lag.
        if (tps < 15.0) return
        
        val isGliding = if (player.isGliding) 1 else 0
        
        // Gliding while the ground check passes, but not on solid ground, in a loaded area.
        if (isGliding != 0 && playerData.worldTracker().isLoaded(to) && BlockUtil.isOnGround(to) && !GroundUtil.isOnSolidGround(to)) {
            val blockBelow = to.block.getRelative(BlockFace.DOWN)
            // flightTicks is not yet incremented for this move, so 0 here means the previous move
            // was not gliding and the glide has only just begun.
            if (blockBelow.type == Material.AIR && flightTicks == 0) {
                event.setTo(from)
                flag(decodeString(-13592, 17321), decodeString(-13591, 14108) + VectorUtil.format(to.toVector().subtract(from.toVector())), 1)
            }
        }
        
        val now = TimeUtil.now()
        
        var hasRiptide = 0
        // isRiptiding is queried only on 1.13+ servers; older ones always count as not riptiding.
        if (ActionCounter.minorVersion() >= 13) {
            hasRiptide = if (player.isRiptiding) 1 else 0
        }
        if (hasRiptide != 0) {
            lastRiptideTime = now
        }
        
        val diffY = to.y - from.y
        
        if (isGliding != 0) {
            flightTicks++
        } else {
            flightTicks = 0
        }
        
        // For 500 ms after a spike every move is reverted and the method ends; the first later
        // move clears the lock and also skips all tests, though flightTicks was already updated
        // above.
        if (lastSpikeTime > 0) {
            if (TimeUtil.now() - lastSpikeTime <= 500) {
                event.setTo(from)
                return
            }
            lastSpikeTime = -1L
            return
        }
        
        if (isGliding == 0 || PlayerStateUtil.isExempt(player)) {
            slowMoveCount = 0
        }
        
        // Riptide moves skip every test and also leave lastEnergy unchanged.
        if (isGliding != 0 && hasRiptide == 0) {
            val hasFirework = hasNearbyFirework(player, from)
            if (hasFirework) {
                lastBoostTime = now
            }
            
            var shouldSetback = 0
            var shouldLag = 0
            
            // Despite its name, hSpeed is the full 3D distance; for example, a move of 1.0 gives
            // energy 0.5, and a previous 0.3 gives energyDiff 0.2.
            val hSpeed = to.distance(from)
            val energy = 0.5 * hSpeed.pow(2.0)
            val energyDiff = energy - lastEnergy
            
            // Early-flight test without a firework nearby: on the first gliding move energy may
            // rise by up to 0.5, and on moves 2 to 4 only by 0.2, whenever horizontal movement
            // exceeds 0.4.
            if (!hasFirework && flightTicks < 5) {
                val moveDist = MathUtil.horizontalDistance(from, to)
                if (flightTicks > 1) {
                    if (moveDist > 0.4 && energyDiff > 0.2) {
                        flag(decodeString(-13571, -12435), decodeString(-13598, -25001) + DoubleFormatter.format(moveDist) + decodeString(-13582, -14313) + DoubleFormatter.format(energyDiff) + decodeString(-13572, 16354) + flightTicks, 5)
                        shouldSetback = 1
                        shouldLag = 1
                    }
                } else if (flightTicks == 1) {
                    if (moveDist > 0.4 && energyDiff > 0.5) {
                        flag(decodeString(-13629, -14133), decodeString(-13618, 13906) + DoubleFormatter.format(moveDist) + decodeString(-13594, -26771) + DoubleFormatter.format(energyDiff) + decodeString(-13597, 11591), 5)
                        shouldSetback = 1
                        shouldLag = 1
                    }
                }
            }
            
            // Liquid glide test: after 5 gliding moves, faster than 0.5, in liquid, with no
            // firework for 500 ms, no velocity for 1 s and no riptide for 9 s.
            if (flightTicks > 5 && hSpeed > 0.5 && (BlockUtil.isInLiquid(player) || (to.block.isLiquid && from.block.isLiquid)) && !hasFirework && now - lastBoostTime > 500L && now - playerData.velocityTracker().lastVelocityTime() >= 1000L && now - lastRiptideTime > 9000L) {
                if (energyDiff >= 0.0) {
                    // On 1.13+ Dolphin's Grace skips counting, but it does not reset the counter.
                    if (!(ActionCounter.minorVersion() >= 13 && player.hasPotionEffect(PotionEffectType.DOLPHINS_GRACE))) {
                        energyCounter++
                        if (energyCounter > 2 || energyDiff > 0.6) {
                            if (consumeGraceTick()) {
                                flag(decodeString(-13596, 18901), decodeString(-13573, 31865) + DoubleFormatter.format(energy) + decodeString(-13590, -18312) + DoubleFormatter.format(energyDiff) + decodeString(-13586, 29641), 2)
                                shouldSetback = 1
                            }
                        }
                    }
                } else {
                    energyCounter = 0
                }
            } else {
                energyCounter = 0
            }
            
            // Vertical tests run only after 5 gliding moves, with no firework, no velocity for 1.5
            // s and no riptide for 1 s.
            if (flightTicks > 5 && !hasFirework && now - playerData.velocityTracker().lastVelocityTime() >= 1500 && now - lastRiptideTime > 1000) {
                val camMoveDist = MathUtil.horizontalDistance(from, to)
                // Nearly no horizontal movement while rising more than 0.43 per move; Bukkit pitch
                // runs from -90 (straight up), so this excludes looking nearly straight up.
                if (camMoveDist < 0.02 && diffY > 0.43 && from.pitch > -80.0f) {
                    if (consumeGraceTick()) {
                        flag(decodeString(-13576, -4773), decodeString(-13619, 3643) + VectorUtil.format(to.toVector().subtract(from.toVector())) + decodeString(-13600, -22103) + diffY + "", 2)
                        shouldSetback = 1
                    }
                }
                if (diffY == 0.0) {
                    // A perfectly flat move while the server-side velocity falls faster than 1 and
                    // the start block is solid; this test only flags and requests no setback.
                    if (player.velocity.y < -1.0 && MathUtil.horizontalDistance(from, to) > 0.2 && MaterialUtil.isSolid(from.block.type)) {
                        flag(decodeString(-13587, -8515), decodeString(-13595, -25945) + VectorUtil.format(to.toVector().subtract(from.toVector())) + decodeString(-13599, 7743) + DoubleFormatter.format(diffY) + "", 2)
                    }
                }
            }
            
            if (hasFirework) {
                val meleeDist = MathUtil.horizontalDistance(from, to)
                // With a firework nearby, horizontal moves over 2.0 flag, and over 3.0 they also
                // request the lag response.
                if (meleeDist > 2.0) {
                    if (consumeGraceTick()) {
                        flag(decodeString(-13630, -23747), decodeString(-13577, 21871) + DoubleFormatter.format(meleeDist), 3)
                        shouldSetback = 1
                        if (meleeDist > 3.0) {
                            shouldLag = 1
                        }
                    }
                }
            }
            
            if (!PlayerStateUtil.isExempt(player)) {
                // Flat move that starts on the ground beside solid blocks and away from bypass
                // materials; three in a row trigger the test.
                if (diffY == 0.0 && BlockUtil.isOnGround(from) && BlockUtil.isNearSolid(from) && !BlockUtil.isNearAny(from, MaterialUtil.bypassMaterials())) {
                    slowMoveCount++
                    if (slowMoveCount > 2) {
                        var isBlocked = false
                        // On 1.14+ a nearby sweet berry bush cancels the flag, but the counter
                        // keeps rising.
                        if (ActionCounter.minorVersion() >= 14 && BlockUtil.isNear(from, Material.SWEET_BERRY_BUSH)) {
                            isBlocked = true
                        }
                        if (!isBlocked) {
                            if (consumeGraceTick()) {
                                flag(decodeString(-13631, -7499), decodeString(-13583, 25710) + slowMoveCount, 4)
                                shouldSetback = 1
                            }
                        }
                    }
                }
            }
            
            // General test with no firework, velocity or boost for 1 s, no riptide for 9 s, no
            // movement bypass, and energy that did not drop this move.
            if (!hasFirework && now - playerData.velocityTracker().lastVelocityTime() >= 1000 && now - lastBoostTime > 1000 && energyDiff >= 0.0 && now - lastRiptideTime > 9000 && !BlockUtil.hasMovementBypass(player)) {
                val actualMoveDist = MathUtil.horizontalDistance(from, to)
                if (actualMoveDist > 3.2) {
                    if (consumeGraceTick()) {
                        flag(decodeString(-13574, 24049), decodeString(-13625, 10974) + DoubleFormatter.format(actualMoveDist) + decodeString(-13579, -11585) + flightTicks + decodeString(-13569, 6990) + DoubleFormatter.format(diffY) + "", 2)
                        shouldSetback = 1
                        shouldLag = 1
                        // Starts the 500 ms lockout handled near the top of onMove.
                        lastSpikeTime = TimeUtil.now()
                    }
                }
                
                if (diffY < 0.0) {
                    // Energy gained per block fallen; for example, energyDiff 0.05 with diffY
                    // -0.25 gives 0.2, which is above 0.13, so it flags with last argument 1, or 3
                    // above 1.0.
                    val ratio = energyDiff / -diffY
                    // Because energyDiff is at least 0 here, a ratio of 0 means energy did not
                    // change at all while descending, which the else branch handles.
                    if (ratio != 0.0) {
                        if (ratio > 0.13) {
                            if (flightTicks > 5) {
                                var ignore = false
                                if (ActionCounter.minorVersion() >= 14 && BlockUtil.isNear(from, Material.SWEET_BERRY_BUSH)) {
                                    ignore = true
                                }
                                // Exemptions: a drop within 0.01 of 0.033 into a passable block,
                                // and on 1.15+ a drop faster than 0.09 near honey.
                                if (!ignore && abs(diffY + 0.033) <= 0.01 && MaterialUtil.isPassable(to.block.type)) {
                                    ignore = true
                                }
                                if (!ignore && ActionCounter.minorVersion() >= 15 && diffY < -0.09 && BlockUtil.isNear(from, Material.HONEY_BLOCK)) {
                                    ignore = true
                                }
                                if (!ignore) {
                                    if (consumeGraceTick()) {
                                        flag(decodeString(-13593, 25412), decodeString(-13575, -22817) + DoubleFormatter.format(energy) + decodeString(-13588, 23355) + DoubleFormatter.format(energyDiff) + decodeString(-13620, 6071) + DoubleFormatter.format(diffY) + decodeString(-13580, 18810) + DoubleFormatter.format(ratio), if (ratio > 1.0) 3 else 1)
                                        shouldSetback = 1
                                        // The lag response is added only for ratios above 1.0 when
                                        // no firework boost was seen in the last 4 seconds.
                                        if (ratio > 1.0 && TimeUtil.now() - lastBoostTime >= 4000) {
                                            shouldLag = 1
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Unchanged energy while descending flags unless the drop is within 0.001
                        // of 0.072.
                        if (abs(diffY + 0.072) > 0.001) {
                            if (flightTicks > 5) {
                                var ignore = false
                                if (ActionCounter.minorVersion() >= 14 && BlockUtil.isNear(from, Material.SWEET_BERRY_BUSH)) {
                                    ignore = true
                                }
                                if (!ignore && abs(diffY + 0.033) <= 0.01 && MaterialUtil.isPassable(to.block.type)) {
                                    ignore = true
                                }
                                if (!ignore && ActionCounter.minorVersion() >= 15 && diffY < -0.09 && BlockUtil.isNear(from, Material.HONEY_BLOCK)) {
                                    ignore = true
                                }
                                if (!ignore) {
                                    if (consumeGraceTick()) {
                                        flag(decodeString(-13593, 25412), decodeString(-13575, -22817) + DoubleFormatter.format(energy) + decodeString(-13588, 23355) + DoubleFormatter.format(energyDiff) + decodeString(-13620, 6071) + DoubleFormatter.format(diffY) + decodeString(-13580, 18810) + DoubleFormatter.format(ratio), 1)
                                        shouldSetback = 1
                                        if (ratio > 1.0 && TimeUtil.now() - lastBoostTime >= 4000) {
                                            shouldLag = 1
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (flightTicks >= 3 && !BlockUtil.isNearLadder(from)) {
                    // Flags when away from solid blocks, or when rising more than 0.421 with under
                    // 0.25 horizontal movement, or when server velocity falls faster than 1,
                    // unless bypass materials are near.
                    if ((!BlockUtil.isNearSolid(from) || (actualMoveDist < 0.25 && diffY > 0.421) || player.velocity.y < -1.0) && !BlockUtil.isNearAny(from, MaterialUtil.bypassMaterials())) {
                        if (consumeGraceTick()) {
                            flag(decodeString(-13585, 5), decodeString(-13581, 21115) + DoubleFormatter.format(energy) + decodeString(-13588, 23355) + DoubleFormatter.format(energyDiff) + decodeString(-13584, 1966) + DoubleFormatter.format(diffY) + decodeString(-13628, 13151) + flightTicks, 2)
                            shouldSetback = 1
                            shouldLag = 1
                        }
                    }
                }
            }
            
            // Saved after every test, so the next gliding move's energyDiff is measured against
            // this move.
            lastEnergy = energy
            
            if (shouldSetback != 0) {
                // violationLimit is compared with the configured thresholds; a threshold of -1
                // turns its step off.
                val vl = violationLimit
                if (minVl != -1 && vl >= minVl) {
                    event.setTo(from)
                }
                if (maxVl != -1 && vl >= maxVl) {
                    player.isGliding = false
                }
                // With setbackEnabled, a lag request reverts the move and stops gliding whatever
                // the violation level, unless minVl is -1.
                if (shouldLag != 0 && setbackEnabled) {
                    if (minVl != -1) {
                        event.setTo(from)
                        player.isGliding = false
                    }
                }
            }
        }
    }
    
    /**
     * Returns true, so the caller flags, only when no grace is left; a spent tick skips that flag
     * and its setback requests.
     */
    private fun consumeGraceTick(): Boolean {
        if (graceTicks > 0) {
            graceTicks--
            return false
        }
        return true
    }
    
    private fun hasNearbyFirework(player: Player, location: Location): Boolean {
        val world = player.world
        // Bukkit treats these as half-extents, giving an 8×10×8 box around the location.
        val entities = world.getNearbyEntities(location, 4.0, 5.0, 4.0)
        // Any firework entity in range counts, whoever launched it.
        return entities.stream().filter { it.type == EntityType.FIREWORK }.count() > 0L
    }
}
