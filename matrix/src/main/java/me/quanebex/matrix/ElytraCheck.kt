/*
 * Detects implausible elytra movement for one player. Client action packets are watched for glide
 * starts arriving too close together, and each move is tested for speed, kinetic energy change and
 * vertical motion while gliding. Per-player fields such as air ticks, last energy, strikes and
 * timestamps carry over between moves, so onMove must see every move in order. loadConfig fills
 * companion settings that every instance shares. Each failed test calls flag with a weight and may
 * mark the move for the violation or setback step at the end of onMove, where the violation count
 * decides whether the move is reverted and gliding is cancelled.
 */
package me.quanebex.matrix

import com.comphenix.protocol.PacketType
import com.comphenix.protocol.events.PacketContainer
import com.comphenix.protocol.wrappers.EnumWrappers

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.entity.Entity
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.potion.PotionEffectType

import kotlin.math.max
import kotlin.math.pow

class ElytraCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    // Riptide
    private var lastRiptideTime = 0L

    // Physics Speed Check
    private var lastBoostTime = 0L

    // Elytra Space
    private var airTicks = 0
    /**
     * Kinetic energy of the previous gliding, non-riptide move, which energyGain is measured
     * against; it is not reset on landing, so the first gliding move afterwards compares against
     * an older value.
     */
    private var lastEnergy = 0.0

    // Small elytra fly
    private var suspiciousCount = 0

    // Timer check
    private var lastFallTime = 0L
    /**
     * Count of glide starts that came too quickly; it rises by one per fast start and falls by one
     * per slow start, never below zero.
     */
    private var violations = 0

    // Illegal movement check
    private var strikes = 0

    // Setback cooldown
    private var lastSetbackTime = -1L

    init {
        checkType = CheckType.ELYTRA
    }

    override fun onPacketReceiving(packetType: PacketType, packetContainer: PacketContainer): Boolean {
        if (packetType == PacketType.Play.Client.ENTITY_ACTION) {
            // Timer check
            if (PacketSender.firstAction(packetContainer.playerActions) == EnumWrappers.PlayerAction.START_FALL_FLYING) {
                val deltaTime = (TimeUtil.now() - lastFallTime)
                // Starting from zero, five glide starts in a row, each within 75 ms of the
                // previous one, reach the threshold and flag with weight 3; any slower start in
                // between pulls the count back by one.
                if (deltaTime < 75) {
                    // Too fast!!!
                    violations++
                    if (violations >= 5) {
                        flag(decrypt(-30060, -27578), decrypt(-30043, -17503) + (System.currentTimeMillis() - lastFallTime) + decrypt(
                            -30031,
                            -30380
                        ) + violations, 3)
                    }
                } else {
                    violations = max(0, violations - 1)
                }
                lastFallTime = System.currentTimeMillis()
            }
        }
        return false
    }

    override fun loadConfig() {
        // These write companion fields, so the last instance to load sets them for every
        // ElytraCheck; defaults are 5, 20 and true, and onMove treats a level of -1 as disabled.
        warnLevel = config!!.getInt(decrypt(-30064, 17020), 5)
        maxLevel = config!!.getInt(decrypt(-30033, -13742), 20)
        setbackEnabled = config!!.getBoolean(decrypt(-30048, 13785), true)
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player

        // Below 15 TPS the whole move is skipped, including the airTicks and energy updates, so
        // those fields stay as they were.
        if (TpsMonitor.getTps() < 15) {
            return
        }

        // This fires only when airTicks is still 0, that is, on the first gliding move after a
        // non-gliding one, since the increment comes later; the move is reverted at once but
        // ignoreVl is not set, so the setback step below does not run for it.
        if (player.isGliding) {
            // Fly check
            if (playerData.positionTracker.matches(to) && MoveUtil.isInAir(to) && !MoveUtil.isExemptLocation(to)
                && to.block.getRelative(BlockFace.DOWN).type == Material.AIR && airTicks == 0
            ) {
                event.setTo(from)
                flag(
                    decrypt(-30035, -16530),
                    decrypt(-30032, 5560) + VectorFormat.format(to.toVector().subtract(from.toVector())),
                    1
                )
            }
        }

        val now = TimeUtil.now()

        // Riptide
        var isRiptiding = false
        // isRiptiding only exists from 1.13, so older servers always treat the player as not
        // riptiding and lastRiptideTime stays 0.
        if (ServerVersion.getMinorVersion() >= 13) {
            isRiptiding = player.isRiptiding
            if (isRiptiding) {
                lastRiptideTime = now
            }
        }

        // Prepare for check
        var ignoreVl = false
        val yDiff = to.y - from.y
        var willSetback = false

        // airTicks counts consecutive gliding moves and drops to 0 on any non-gliding move.
        if (player.isGliding) {
            airTicks++
        } else {
            airTicks = 0
        }

        // Setback cooldown
        if (lastSetbackTime > 0) {
            // The cooldown is only started by the 3.2-block speed check. For 500 ms every move is
            // reverted; the first move after that passes unchecked and clears the cooldown. Energy
            // and strikes are not updated during the cooldown, but airTicks is.
            if (TimeUtil.now() - lastSetbackTime > 500) {
                lastSetbackTime = -1
                return
            } else {
                event.setTo(from)
                return
            }
        }

        // Reset strikes
        if (!player.isGliding || PlayerUtil.isOnGround(player)) {
            // Strikes only reset here, on leaving the glide or touching ground, so gliding moves
            // with nonzero yDiff do not clear them.
            strikes = 0
        }

        // Do physics check
        if (player.isGliding && !isRiptiding) {
            // Check if player is using fireworks
            val boost = hasNearbyFirework(player, from)
            if (boost) {
                lastBoostTime = now
            }

            // Calculate energy
            val speed = to.distance(from)
            // Example: a move of 0.8 gives 0.32, and a following move of 1.0 gives 0.5, so
            // energyGain is 0.18.
            val kineticEnergy = 0.5 * speed.pow(2.0)
            val energyGain = kineticEnergy - lastEnergy

            // Airtick checking
            if (airTicks < 5 && !boost) {
                // Only the first four gliding moves without fireworks are checked here. On the
                // first move, horizontal distance over 0.4 with a gain over 0.5 flags; on moves
                // two to four a gain over 0.2 is enough. For example, airTicks 3 with 0.5 blocks
                // and a gain of 0.25 flags with weight 5 and a setback.
                val flyDist = LocationUtil2.horizontalDistance(from, to)
                if (airTicks > 1) {
                    if (flyDist > 0.4 && energyGain > 0.2) {
                        ignoreVl = true
                        willSetback = true
                        flag(
                            decrypt(-30041, -10934),
                            decrypt(-30017, 17825) + MathUtil.roundToThousandths(flyDist) + decrypt(-30034, 18752) + MathUtil.roundToThousandths(energyGain) + decrypt(
                                -30026,
                                23188
                            ) + airTicks,
                            5
                        )
                    }
                } else if (airTicks == 1) {
                    if (flyDist > 0.4 && energyGain > 0.5) {
                        ignoreVl = true
                        willSetback = true
                        flag(
                            decrypt(-30062, -26082),
                            decrypt(-30039, -2730) + MathUtil.roundToThousandths(flyDist) + decrypt(-30020, -25169) + MathUtil.roundToThousandths(energyGain) + decrypt(
                                -30024,
                                27119
                            ),
                            5
                        )
                    }
                }
            }

            // Small elytra fly
            if (airTicks > 5 && speed > 0.5 && (Directions.isInLiquid(player.location) || (to.block.isLiquid && from.block.isLiquid))
                && !boost && now - lastBoostTime > 500 && now - CheckTimer.lastLagCheckTime >= 1000 && now - lastRiptideTime > 9000
            ) {
                // Applies only in liquid, after five gliding moves, above 0.5 speed, with no
                // firework now or in the last 500 ms, no lag check within 1 s and no riptide
                // within 9 s. Losing energy resets the count, while three non-losing moves in a
                // row, or one gain above 0.6, flag.
                if (energyGain < 0) {
                    suspiciousCount = 0
                } else {
                    val isDolphinsGrace =
                        (ServerVersion.getMinorVersion() >= 13 && player.hasPotionEffect(PotionEffectType.DOLPHINS_GRACE))
                    // Dolphin's Grace skips counting, but it does not reset the counter.
                    if (!isDolphinsGrace) {
                        suspiciousCount++
                        if (suspiciousCount > 2 || energyGain > 0.6) {
                            ignoreVl = true
                            flag(
                                decrypt(-30028, -15758),
                                decrypt(-30061, 27815) + MathUtil.roundToThousandths(kineticEnergy) + decrypt(
                                    -30022,
                                    13910
                                ) + MathUtil.roundToThousandths(energyGain) + decrypt(-30052, 4013),
                                2
                            )
                        }
                    }
                }
            } else {
                // Any move outside the liquid conditions clears the count, so the three moves must
                // be consecutive.
                suspiciousCount = 0
            }


            // Toggle glide
            if (airTicks > 5 && !boost && now - CheckTimer.lastLagCheckTime >= 1500
                && now - lastRiptideTime > 1000
            ) {
                val horizontalDist = LocationUtil2.horizontalDistance(from, to)
                // Example: rising 0.5 with 0.01 horizontal movement at pitch 0 flags, while a
                // pitch of -85, which is looking almost straight up, is let through.
                if (horizontalDist < 0.02 && yDiff > 0.43 && from.pitch > -80f) {
                    ignoreVl = true
                    flag(
                        decrypt(-30025, 16325),
                        decrypt(-30063, -8075) + VectorFormat.format(to.toVector().subtract(from.toVector())) + decrypt(
                            -30045,
                            17400
                        ) + yDiff,
                        2
                    )
                }

                // No vertical movement while the velocity says falling fast
                if (yDiff == 0.0 && player.velocity.y < -1.0 && horizontalDist > 0.2 && MaterialTypes.isWater(from.block)) {
                    // This flags but leaves ignoreVl unchanged, so on its own it never leads to
                    // the revert or setback below.
                    flag(
                        decrypt(-30046, -9909),
                        decrypt(-30040, 23281) + VectorFormat.format(to.toVector().subtract(from.toVector())) + decrypt(
                            -30030,
                            14207
                        ) + MathUtil.roundToThousandths(yDiff),
                        2
                    )
                }
            }

            // Firework boost distance
            if (boost) {
                val dis = LocationUtil2.horizontalDistance(from, to)
                // Over 2 blocks of horizontal movement while a firework is nearby flags with
                // weight 3, and over 3 blocks also requests a setback.
                if (dis > 2) {
                    ignoreVl = true
                    flag(decrypt(-30029, -31790), decrypt(-30019, -14425) + MathUtil.roundToThousandths(dis), 3)
                    if (dis > 3) {
                        willSetback = true
                    }
                }
            }

            // New flight check
            if (!PlayerUtil.isOnGround(player)) {
                // Each airborne move with exactly zero vertical change, in clear air and away from
                // bypass materials, adds a strike; the third such move, when strikes exceed 2,
                // flags with weight 4. Sweet berry bushes nearby suppress this on 1.14 and later.
                if (yDiff == 0.0 && (MoveUtil.isInAir(from)
                            && MoveUtil.isClear(from) && !MoveUtil.isNearAny(
                        from,
                        MaterialUtil.getBypassMaterials()
                    ))
                ) {
                    strikes++
                    if (strikes > 2) {
                        var ignore = false
                        // Ignore because the sweet berry damage delay
                        if (ServerVersion.getMinorVersion() >= 14 && PlayerEnvironment.isMaterialNear(
                                from,
                                Material.SWEET_BERRY_BUSH
                            )
                        ) {
                            ignore = true
                        }
                        if (!ignore) {
                            flag(decrypt(-30050, 20634), decrypt(-30044, -11780) + strikes, 4)
                            ignoreVl = true
                        }
                    }
                }
            }

            // Physics check
            // Check if energy is increasing
            if (energyGain >= 0) {
                // The energy checks run only when energy did not drop and there was no riptide
                // within 9 s, no firework now or within 1 s, and no lag check within 1 s.
                if (now - lastRiptideTime > 9000
                    && !boost
                    && now - lastBoostTime > 1000
                    && now - CheckTimer.lastLagCheckTime >= 1000
                ) {
                    if (MoveUtil.isExempt(player)) {
                        // Ignored!!!
                    } else {
                        val thisSpeed = LocationUtil2.horizontalDistance(from, to)
                        // Too far in one move
                        if (thisSpeed > 3.2) {
                            ignoreVl = true
                            flag(
                                decrypt(-30042, 6007),
                                decrypt(-30047, -8611) + MathUtil.roundToThousandths(thisSpeed) + decrypt(-30018, 30892) + airTicks + decrypt(
                                    -30021,
                                    -23906
                                ) + MathUtil.roundToThousandths(yDiff),
                                2
                            )
                            willSetback = true
                            // Starts the 500 ms cooldown that reverts the following moves, as
                            // handled near the top of onMove.
                            lastSetbackTime = TimeUtil.now()
                        }

                        // Detect y diff checking
                        if (yDiff < 0) {
                            // Energy gained relative to the drop
                            val vl = (energyGain / -yDiff)
                            // vl is the energy gained per block dropped. For example, a drop of
                            // 0.5 with a gain of 0.1 gives 0.2, which is over 0.13 and flags; a
                            // value over 1 raises the weight to 3. Zero gain also flags unless
                            // yDiff is within 0.001 of -0.072. Both need more than five gliding
                            // moves.
                            if (((vl == 0.0 && Math.abs(yDiff + 0.072) > 0.001) || vl > 0.13)
                                && airTicks > 5
                            ) {

                                // Ignore the sweet berry damage delay
                                if (ServerVersion.getMinorVersion() >= 14 && PlayerEnvironment.isMaterialNear(
                                        from,
                                        Material.SWEET_BERRY_BUSH
                                    )
                                ) {
                                    // Ignore
                                } else if ((Math.abs(yDiff + 0.033) <= 0.01 && to.block.type == Material.POWDER_SNOW)) {
                                    // Ignore Powder Snow
                                } else if ((ServerVersion.getMinorVersion() >= 15 && yDiff < -0.09 && PlayerEnvironment.isMaterialNear(
                                        from,
                                        Material.HONEY_BLOCK
                                    ))
                                ) {
                                    // Ignore honey blocks
                                } else {
                                    flag(
                                        decrypt(-30059, -20906),
                                        decrypt(-30058, 3723) + MathUtil.roundToThousandths(kineticEnergy) + decrypt(-30057, -2004) + MathUtil.roundToThousandths(
                                            energyGain
                                        ) + decrypt(-30027, -12761) + MathUtil.roundToThousandths(yDiff) + decrypt(-30038, -14866) + MathUtil.roundToThousandths(vl),
                                        if (vl > 1) 3 else 1
                                    )
                                    ignoreVl = true

                                    // A large ratio requests a setback only if no firework was
                                    // seen in the last 4 s.
                                    if (vl > 1 && TimeUtil.now() - lastBoostTime >= 4000) {
                                        willSetback = true
                                    }
                                }
                            }
                        } else {
                            // Y diff >= 0
                            if (airTicks >= 3
                                && (!PlayerEnvironment.isNearBlock(from)
                                        && ((!MoveUtil.isClear(from)
                                        || ((thisSpeed < 0.25 && yDiff > 0.421)
                                        || player.velocity.y < -1)) && !MoveUtil.isNearAny(
                                    from,
                                    MaterialUtil.getBypassMaterials()
                                )))
                            ) {
                                // With no drop, after three gliding moves, away from blocks and
                                // from bypass materials, this flags if the start point is not
                                // clear, or if the player rose more than 0.421 while moving under
                                // 0.25 horizontally, or if the velocity shows a fall faster than
                                // 1.
                                ignoreVl = true
                                flag(
                                    decrypt(-30036, -8928),
                                    decrypt(-30037, -21708) + MathUtil.roundToThousandths(kineticEnergy) + decrypt(-30057, -2004) + MathUtil.roundToThousandths(
                                        energyGain
                                    ) + decrypt(-30023, 1383) + MathUtil.roundToThousandths(yDiff) + decrypt(-30051, -6915) + airTicks,
                                    2
                                )
                                willSetback = true
                            }
                        }
                    }
                }
            }

            // Stored only in the gliding, non-riptide branch, so riptide moves leave the previous
            // energy in place.
            lastEnergy = kineticEnergy
        }
        // Only checks that set ignoreVl reach the revert and setback steps.
        if (!ignoreVl) {
            return
        }
        // Setback
        val vl = getViolationCount()
        // With the defaults, a violation count of 5 reverts the move and a count of 20 also ends
        // gliding.
        if (warnLevel != -1 && vl >= warnLevel) {
            event.setTo(from)
        }
        if (maxLevel != -1 && vl >= maxLevel) {
            player.isGliding = false
        }

        // Setback
        if (!willSetback) {
            return
        }
        if (!setbackEnabled) {
            return
        }
        // A full setback needs a check to request it, setback enabled, and a warn level other than
        // -1.
        if (warnLevel != -1) {
            event.setTo(from)
            player.isGliding = false
        }
    }

    private fun hasNearbyFirework(player: Player, location: Location): Boolean {
        val world = player.world
        // getNearbyEntities takes half-extents, so this searches an 8 by 10 by 8 box centred on
        // the start location, and any firework counts, whoever launched it.
        val i = world.getNearbyEntities(location, 4.0, 5.0, 4.0).stream()
            .filter { entity: Entity -> entity.type == EntityType.FIREWORK }
            .count()
        return i > 0
    }

    companion object {
        private var warnLevel = 0
        private var maxLevel = 0
        private var setbackEnabled = false

        // Obfuscated String Decryption
        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        /**
         * Splits a packed string into chunks. The first chunk is 7 characters long and each later
         * chunk's length is the character just before it. Each character is XORed with the segment
         * key combined with a repeating 7-value mask. After the first segment, a second one is
         * read with key 62 and a first chunk of length 4, and the results fill up to 43 slots.
         */
        init {
            val strings = arrayOfNulls<String>(43)
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = 7
            var position = -1
            var xorKey = 101
            var lastPart = false
            while (true) {
                position++
                if (data.isEmpty()) break
                val chunk = data.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    val mask = when (index % 7) {
                        0 -> 75; 1 -> 108; 2 -> 27; 3 -> 65; 4 -> 5; 5 -> 61; else -> 120
                    }
                    chunk[index] = (chunk[index].code xor (xorKey xor mask)).toChar()
                    index++
                } while (index < chunk.size)
                strings[count++] = String(chunk).intern()
                position += chunkLength
                if (position < length) {
                    // Each following chunk is prefixed by its length
                    chunkLength = data[position].code
                    continue
                }
                if (lastPart) {
                    break
                }
                data = ""
                length = data.length
                chunkLength = 4
                position = -1
                xorKey = 62
                lastPart = true
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(43)
        }

        /**
         * Maps a seed to a slot index and, on first use, decodes that slot with the key and caches
         * it. For example, seed -30060 XOR -30028 gives 32 after masking to 16 bits.
         */
        private fun decrypt(seed: Int, key: Int): String {
            val encryptionKey = seed xor -30028
            val targetIndex = encryptionKey and 65535
            if (decryptedStrings[targetIndex] == null) {
                // A slot with no stored entry yields "$" followed by the seed, and that result is
                // not cached.
                val ciphertext = encryptedStrings[targetIndex]?.toCharArray() ?: return "\$" + seed
                // The low byte of the first stored character selects a value from a fixed
                // 256-entry table, and that value offsets both keystream starts.
                val hashedKey0 = when (ciphertext[0].code.toInt() and 255) {
                    0 -> 182; 1 -> 63; 2 -> 53; 3 -> 76; 4 -> 97; 5 -> 239; 6 -> 69
                    7 -> 194; 8 -> 112; 9 -> 183; 10 -> 232; 11 -> 252; 12 -> 86; 13 -> 2
                    14 -> 81; 15 -> 228; 16 -> 193; 17 -> 156; 18 -> 226; 19 -> 124; 20 -> 21
                    21 -> 225; 22 -> 71; 23 -> 181; 24 -> 223; 25 -> 117; 26 -> 189; 27 -> 109
                    28 -> 95; 29 -> 104; 30 -> 78; 31 -> 62; 32 -> 42; 33 -> 57; 34 -> 73
                    35 -> 100; 36 -> 12; 37 -> 80; 38 -> 249; 39 -> 0; 40 -> 250; 41 -> 85
                    42 -> 105; 43 -> 163; 44 -> 51; 45 -> 75; 46 -> 186; 47 -> 77; 48 -> 125
                    49 -> 227; 50 -> 241; 51 -> 153; 52 -> 89; 53 -> 171; 54 -> 6; 55 -> 230
                    56 -> 207; 57 -> 150; 58 -> 34; 59 -> 133; 60 -> 43; 61 -> 144; 62 -> 148
                    63 -> 158; 64 -> 87; 65 -> 238; 66 -> 40; 67 -> 108; 68 -> 141; 69 -> 237
                    70 -> 136; 71 -> 4; 72 -> 167; 73 -> 160; 74 -> 204; 75 -> 19; 76 -> 5
                    77 -> 248; 78 -> 52; 79 -> 222; 80 -> 7; 81 -> 128; 82 -> 195; 83 -> 151
                    84 -> 47; 85 -> 45; 86 -> 35; 87 -> 242; 88 -> 103; 89 -> 164; 90 -> 131
                    91 -> 36; 92 -> 175; 93 -> 215; 94 -> 143; 95 -> 67; 96 -> 236; 97 -> 82
                    98 -> 115; 99 -> 135; 100 -> 220; 101 -> 132; 102 -> 37; 103 -> 126; 104 -> 79
                    105 -> 32; 106 -> 72; 107 -> 203; 108 -> 202; 109 -> 190; 110 -> 188; 111 -> 102
                    112 -> 44; 113 -> 61; 114 -> 174; 115 -> 212; 116 -> 49; 117 -> 38; 118 -> 91
                    119 -> 234; 120 -> 157; 121 -> 253; 122 -> 129; 123 -> 56; 124 -> 216; 125 -> 199
                    126 -> 159; 127 -> 84; 128 -> 255; 129 -> 176; 130 -> 88; 131 -> 116; 132 -> 170
                    133 -> 46; 134 -> 16; 135 -> 17; 136 -> 55; 137 -> 14; 138 -> 161; 139 -> 127
                    140 -> 26; 141 -> 205; 142 -> 231; 143 -> 54; 144 -> 15; 145 -> 66; 146 -> 31
                    147 -> 154; 148 -> 111; 149 -> 130; 150 -> 177; 151 -> 65; 152 -> 224; 153 -> 152
                    154 -> 20; 155 -> 92; 156 -> 208; 157 -> 58; 158 -> 70; 159 -> 166; 160 -> 244
                    161 -> 9; 162 -> 96; 163 -> 27; 164 -> 94; 165 -> 217; 166 -> 147; 167 -> 11
                    168 -> 229; 169 -> 25; 170 -> 196; 171 -> 172; 172 -> 30; 173 -> 178; 174 -> 145
                    175 -> 169; 176 -> 251; 177 -> 139; 178 -> 180; 179 -> 13; 180 -> 99; 181 -> 185
                    182 -> 113; 183 -> 240; 184 -> 118; 185 -> 254; 186 -> 90; 187 -> 209; 188 -> 110
                    189 -> 219; 190 -> 68; 191 -> 3; 192 -> 245; 193 -> 122; 194 -> 114; 195 -> 39
                    196 -> 214; 197 -> 168; 198 -> 191; 199 -> 64; 200 -> 28; 201 -> 48; 202 -> 197
                    203 -> 83; 204 -> 137; 205 -> 41; 206 -> 120; 207 -> 149; 208 -> 106; 209 -> 187
                    210 -> 213; 211 -> 211; 212 -> 179; 213 -> 59; 214 -> 243; 215 -> 18; 216 -> 162
                    217 -> 119; 218 -> 60; 219 -> 24; 220 -> 8; 221 -> 10; 222 -> 235; 223 -> 246
                    224 -> 198; 225 -> 121; 226 -> 201; 227 -> 192; 228 -> 33; 229 -> 210; 230 -> 98
                    231 -> 200; 232 -> 29; 233 -> 206; 234 -> 221; 235 -> 247; 236 -> 138; 237 -> 155
                    238 -> 123; 239 -> 1; 240 -> 184; 241 -> 165; 242 -> 173; 243 -> 50; 244 -> 23
                    245 -> 218; 246 -> 146; 247 -> 140; 248 -> 134; 249 -> 93; 250 -> 142; 251 -> 101
                    252 -> 74; 253 -> 107; 254 -> 233; else -> 22
                }
                // The low byte of key minus the table value, wrapped into 0 to 255, seeds the
                // stream used for even positions.
                val hashedKey1 = (key and 255) - hashedKey0
                var keyStream0: Int = if (hashedKey1 < 0) {
                    hashedKey1 + 256
                } else {
                    hashedKey1
                }
                // Infix operators here group left to right, so this is the second byte of key's
                // low 16 bits, minus the table value and wrapped the same way, seeding the stream
                // for odd positions.
                val hashedKey2 = (key and 65535 ushr 8) - hashedKey0
                var keyStream1: Int = if (hashedKey2 < 0) {
                    hashedKey2 + 256
                } else {
                    hashedKey2
                }
                // Even and odd characters use separate streams. After each character, its stream
                // is rotated left by 5 bits, XORed with the decoded character and masked to a
                // byte, so each key byte depends on the text decoded before it.
                for (i in ciphertext.indices) {
                    val c = ciphertext[i].code
                    if (i % 2 == 0) {
                        ciphertext[i] = (c xor keyStream0).toChar()
                        keyStream0 = keyStream0 shl 5 or (keyStream0 ushr 3) xor ciphertext[i].code and 255
                    } else {
                        ciphertext[i] = (c xor keyStream1).toChar()
                        keyStream1 = keyStream1 shl 5 or (keyStream1 ushr 3) xor ciphertext[i].code and 255
                    }
                }
                // Once cached, later calls for the same slot return this value without looking at
                // key.
                decryptedStrings[targetIndex] = String(ciphertext).intern()
            }
            return decryptedStrings[targetIndex]!!
        }
    }
}
