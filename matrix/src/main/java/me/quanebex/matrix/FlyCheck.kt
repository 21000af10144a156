/*
 * Checks a player's vertical position at the moment they deal damage and flags hits made from
 * positions the rules treat as suspicious. onMove records the height of upward steps taken from
 * the ground with no recent velocity, and the last glide time, and onVelocity records when
 * velocity last changed. onDamageDealt applies exemptions, calls checkFlight for falling players
 * and then clears the recorded step. checkFlight compares the player's y with the value from its
 * previous call, looks for exact block-aligned heights over solid blocks and for small rises,
 * reports through flag, and in some cases cancels the damage event. The strings passed to config
 * and flag come from decrypt, which unmasks and caches them.
 */
package me.quanebex.matrix

import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerVelocityEvent
import org.bukkit.potion.PotionEffectType

public class FlyCheck(playerData: PlayerData) : AbstractCheck(playerData) {

    /**
     * State here is shared by every FlyCheck instance: loadConfig on any instance overwrites
     * alertThreshold and cancelOnViolation for all players, and the string tables are filled once
     * when the class loads.
     */
    companion object {
        private var keys: IntArray? = null

        private var alertThreshold: Int = 0
        private var cancelOnViolation: Boolean = false

        /**
         * Nine slots, filled in order by unpackStrings; decrypt maps ids onto these indices, so
         * the number of unpacked parts and the ids must stay aligned.
         */
        private val encodedStrings = arrayOfNulls<String>(9)
        /**
         * Per-slot cache of decrypt results; a non-null entry is returned without being computed
         * again.
         */
        private val decodedStrings = arrayOfNulls<String>(9)

        init {
            setKeys(IntArray(3))
            // The second call starts at the count returned by the first, so its parts follow on in
            // encodedStrings instead of overwriting them.
            val count = unpackStrings("", 23, 36, 0)
            unpackStrings("", 52, 25, count)
        }

        @JvmStatic
        fun setKeys(keys: IntArray?) {
            this.keys = keys
        }

        @JvmStatic
        fun getKeys(): IntArray? {
            return keys
        }

        // Splits a packed string into length-prefixed parts and unmasks each part
        private fun unpackStrings(packed: String, firstSize: Int, key: Int, start: Int): Int {
            // The first part's length is firstSize, and after each part a single character holds
            // the next part's length as its code. count is the next free slot and is returned so
            // calls can be chained; it comes back unchanged when packed is empty.
            var count = start
            var size = firstSize
            // Starts at -1 so the increment at the top of the loop lands on 0 for the first part
            // and, on later rounds, steps past the length character.
            var position = -1
            while (true) {
                position++
                if (packed.isEmpty()) return count
                val chars = packed.substring(position, position + size).toCharArray()
                var index = 0
                do {
                    // The salt cycles with period 7 by position within the part and is XORed with
                    // key, so equal characters at different positions unmask differently.
                    val salt = when (index % 7) {
                        0 -> 63
                        1 -> 126
                        2 -> 73
                        3 -> 41
                        4 -> 105
                        5 -> 32
                        else -> 122
                    }
                    chars[index] = (chars[index].code xor (key xor salt)).toChar()
                    index++
                } while (index < chars.size)
                // Throws once count passes the array's nine slots.
                encodedStrings[count++] = String(chars).intern()
                position += size
                if (position >= packed.length) {
                    return count
                }
                size = packed[position].code
            }
        }

        private fun decrypt(id: Int, key: Int): String {
            // Worked example: -5761 is 0xFFFFE97F, so the XOR gives 0, and -5769 gives 8; the ids
            // used here, -5769 through -5761, map to slots 8 through 0.
            val index = (id xor 0xffffe97f.toInt()) and 0xFFFF
            if (decodedStrings[index] == null) {
                // An empty slot returns "$" plus the id and caches nothing.
                val chars: CharArray = encodedStrings[index]?.toCharArray() ?: return "\$" + id
                // A fixed 256-entry substitution of the first character's low byte gives a seed,
                // which is subtracted from both key bytes.
                val seed = when (chars[0].code and 0xFF) {
                    0 -> 163; 1 -> 229; 2 -> 236; 3 -> 212; 4 -> 169; 5 -> 195; 6 -> 190; 7 -> 170
                    8 -> 74; 9 -> 53; 10 -> 63; 11 -> 25; 12 -> 141; 13 -> 112; 14 -> 115; 15 -> 52
                    16 -> 220; 17 -> 248; 18 -> 0; 19 -> 232; 20 -> 207; 21 -> 226; 22 -> 18; 23 -> 5
                    24 -> 110; 25 -> 177; 26 -> 54; 27 -> 30; 28 -> 26; 29 -> 136; 30 -> 39; 31 -> 196
                    32 -> 17; 33 -> 160; 34 -> 157; 35 -> 50; 36 -> 183; 37 -> 98; 38 -> 206; 39 -> 22
                    40 -> 241; 41 -> 159; 42 -> 97; 43 -> 234; 44 -> 61; 45 -> 122; 46 -> 179; 47 -> 41
                    48 -> 62; 49 -> 168; 50 -> 222; 51 -> 77; 52 -> 146; 53 -> 171; 54 -> 89; 55 -> 129
                    56 -> 218; 57 -> 103; 58 -> 200; 59 -> 55; 60 -> 10; 61 -> 133; 62 -> 93; 63 -> 225
                    64 -> 82; 65 -> 126; 66 -> 148; 67 -> 187; 68 -> 65; 69 -> 99; 70 -> 228; 71 -> 147
                    72 -> 244; 73 -> 255; 74 -> 51; 75 -> 72; 76 -> 105; 77 -> 239; 78 -> 178; 79 -> 151
                    80 -> 38; 81 -> 139; 82 -> 100; 83 -> 48; 84 -> 94; 85 -> 44; 86 -> 8; 87 -> 254
                    88 -> 90; 89 -> 247; 90 -> 70; 91 -> 181; 92 -> 227; 93 -> 202; 94 -> 116; 95 -> 81
                    96 -> 85; 97 -> 75; 98 -> 176; 99 -> 211; 100 -> 213; 101 -> 143; 102 -> 134; 103 -> 172
                    104 -> 192; 105 -> 91; 106 -> 140; 107 -> 238; 108 -> 233; 109 -> 88; 110 -> 230; 111 -> 203
                    112 -> 249; 113 -> 108; 114 -> 119; 115 -> 224; 116 -> 101; 117 -> 87; 118 -> 199; 119 -> 120
                    120 -> 35; 121 -> 180; 122 -> 131; 123 -> 58; 124 -> 57; 125 -> 31; 126 -> 24; 127 -> 43
                    128 -> 152; 129 -> 60; 130 -> 175; 131 -> 214; 132 -> 109; 133 -> 137; 134 -> 32; 135 -> 184
                    136 -> 102; 137 -> 12; 138 -> 132; 139 -> 117; 140 -> 186; 141 -> 161; 142 -> 250; 143 -> 128
                    144 -> 7; 145 -> 45; 146 -> 4; 147 -> 107; 148 -> 191; 149 -> 154; 150 -> 27; 151 -> 215
                    152 -> 11; 153 -> 78; 154 -> 114; 155 -> 150; 156 -> 37; 157 -> 73; 158 -> 219; 159 -> 198
                    160 -> 64; 161 -> 123; 162 -> 21; 163 -> 29; 164 -> 76; 165 -> 125; 166 -> 92; 167 -> 167
                    168 -> 197; 169 -> 245; 170 -> 246; 171 -> 251; 172 -> 14; 173 -> 235; 174 -> 189; 175 -> 173
                    176 -> 237; 177 -> 47; 178 -> 204; 179 -> 96; 180 -> 2; 181 -> 223; 182 -> 138; 183 -> 153
                    184 -> 165; 185 -> 95; 186 -> 46; 187 -> 40; 188 -> 185; 189 -> 158; 190 -> 49; 191 -> 20
                    192 -> 243; 193 -> 86; 194 -> 67; 195 -> 23; 196 -> 253; 197 -> 144; 198 -> 142; 199 -> 162
                    200 -> 16; 201 -> 66; 202 -> 13; 203 -> 6; 204 -> 3; 205 -> 80; 206 -> 210; 207 -> 59
                    208 -> 208; 209 -> 166; 210 -> 156; 211 -> 84; 212 -> 83; 213 -> 68; 214 -> 130; 215 -> 19
                    216 -> 28; 217 -> 34; 218 -> 1; 219 -> 56; 220 -> 33; 221 -> 174; 222 -> 15; 223 -> 36
                    224 -> 145; 225 -> 127; 226 -> 252; 227 -> 188; 228 -> 71; 229 -> 121; 230 -> 124; 231 -> 242
                    232 -> 79; 233 -> 9; 234 -> 42; 235 -> 217; 236 -> 182; 237 -> 209; 238 -> 106; 239 -> 216
                    240 -> 205; 241 -> 155; 242 -> 118; 243 -> 149; 244 -> 194; 245 -> 135; 246 -> 69; 247 -> 113
                    248 -> 193; 249 -> 231; 250 -> 111; 251 -> 104; 252 -> 201; 253 -> 164; 254 -> 221
                    else -> 240
                }
                // The low byte of key drives even positions and the second byte drives odd ones;
                // each is reduced by seed and wrapped into 0..255, so 10 minus 20 becomes 246.
                var evenKey = (key and 0xFF) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xFFFF) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // After each character, the key is rotated right by 3 within 8 bits and
                        // XORed with the character just unmasked, so each output depends on all
                        // earlier outputs of the same parity.
                        evenKey = ((evenKey ushr 3) or (evenKey shl 5) xor chars[i].code) and 0xFF
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3) or (oddKey shl 5) xor chars[i].code) and 0xFF
                    }
                }
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }
    }

    override fun loadConfig() {
        // Defaults are 5 and true when the keys are absent; config must be set before this runs or
        // the !! throws.
        alertThreshold = config!!.getInt(decrypt(-5769, -12014), 5)
        cancelOnViolation = config!!.getBoolean(decrypt(-5761, 14896), true)
    }

    init {
        checkType = CheckType.KILLAURA
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        player.velocity
        // Only rises that start on the ground are recorded, and only if no velocity event came in
        // the last 2000 ms; moving from 64.0 to 64.3 records 0.3.
        if (PlayerUtil.isOnGround(player)) {
            if (to.y > from.y) {
                if (System.currentTimeMillis() - this.lastVelocityTime > 2000) {
                    this.yDelta = to.y - from.y
                }
            }
        }

        // isGliding is read only on minor version 9 or higher; the timestamp lets onDamageDealt
        // exempt hits for one second after gliding.
        if (ServerVersion.getMinorVersion() >= 9 && player.isGliding) {
            this.lastGlideTime = TimeUtil.now()
        }
    }

    /**
     * The player's y at the previous checkFlight call; starts at 0.0.
     */
    private var lastGroundY: Double = 0.0
    /**
     * Height of the last recorded ground step; cleared after each hit that passes the early
     * returns.
     */
    private var yDelta: Double = 0.0
    private var lastVelocityTime: Long = 0
    override fun onVelocity(event: PlayerVelocityEvent) {
        this.lastVelocityTime = System.currentTimeMillis()
    }

    private var lastGlideTime: Long = 0
    override fun onDamageDealt(event: EntityDamageByEntityEvent) {
        // The cast throws if the damager is not a Player, so this expects events whose damager is
        // a player.
        val player = event.damager as Player
        val gameMode = player.gameMode
        // Every early return in this method also skips the reset of yDelta at its end, so a
        // recorded step survives exempt hits.
        if (gameMode != GameMode.SURVIVAL && gameMode != GameMode.ADVENTURE) {
            return
        }
        if (ServerVersion.getMinorVersion() >= 9) {
            if (player.isGliding) {
                return
            }
            // Hits within 1000 ms after the last recorded glide are exempt.
            if (TimeUtil.now() - this.lastGlideTime <= 1000) {
                return
            }
        }
        if (ServerVersion.getMinorVersion() >= 13 && player.isSwimming) {
            return
        }
        val f: Float = player.fallDistance
        // A fallDistance above zero marks the player as airborne; the other conditions exclude
        // flight mode, vehicles, blindness, liquid, and climbable or open-door spots.
        if (f > 0.0f
            && !player.isFlying
            && !player.isInsideVehicle
            && !player.hasPotionEffect(PotionEffectType.BLINDNESS)
            && !PlayerEnvironment.isInLiquid(player.location)
            && !PlayerEnvironment.isClimbableOrOpenDoor(player.location, false)
        ) {
            if (!MoveUtil.isNearLiquid(player.location)) {
                this.checkFlight(event, player)
            }
        }

        // This runs whenever no early return fired, so a recorded step counts toward at most one
        // checked hit.
        this.yDelta = 0.0
    }

    private fun checkFlight(event: EntityDamageEvent, player: Player) {
        val location = player.location
        // Returning here also skips the lastGroundY update at the end.
        if (MaterialTypes.isCobweb(location.block.type)) {
            return
        }
        // Matches when y is exactly the value stored on the previous call. offset is the height
        // above the block base: y 64.005 over block 64 gives 0.005, which is below 0.011. Both the
        // flag and the cancel need cancelOnViolation.
        if (location.y == this.lastGroundY) {
            val offset = location.y - location.block.y.toDouble()
            if (cancelOnViolation) {
                if (offset < 0.011) {
                    flag(
                        decrypt(-5766, -12542),
                        decrypt(-5765, -28498) + playerData.playerName + decrypt(
                            -5767,
                            -5226
                        ) + offset + "",
                        alertThreshold
                    )
                    event.setCancelled(true)
                }
            }
        }
        // A remainder of zero means the feet are at an exact block boundary such as 65.0; with air
        // at the feet and a solid block below, the hit is flagged and cancelled when
        // cancelOnViolation is true.
        val deltaRemainer = location.y % 1
        if (deltaRemainer == 0.0) {
            if (MaterialTypes.isAir(location.block.type)) {
                if (cancelOnViolation) {
                    if (location.block.getRelative(BlockFace.DOWN).type.isSolid) {
                        flag(
                            decrypt(-5762, -25128),
                            decrypt(-5768, -628),
                            alertThreshold
                        )
                        event.setCancelled(true)
                    }
                }
            }
        }
        // A small rise, such as a yDelta of 0.2, on solid ground and not above liquid is flagged
        // unless an exception applies; a rise of 0.41 or more is not. This branch flags whatever
        // cancelOnViolation is and never cancels the event.
        if (this.yDelta > 0.0) {
            // delta hacks
            if (this.yDelta < 0.41 && !BlockUtil.isAboveLiquid(player) && BlockUtil.isOnSolidGround(player)
            ) {

                // Exception
                var allow = false
                if (ServerVersion.getMinorVersion() >= 9 && player.isGliding) {
                    allow = true
                }
                if (BlockUtil.hasSoftLanding(player)) {
                    allow = true
                }
                // Nearby honey blocks are checked only on minor version 15 or higher.
                if (ServerVersion.getMinorVersion() >= 15 && PlayerEnvironment.isMaterialNear(location, Material.HONEY_BLOCK)) {
                    allow = true
                }

                if (!allow) {
                    flag(
                        decrypt(-5763, -26993),
                        decrypt(-5764, 5818)
                                + this.yDelta + ""
                        , alertThreshold
                    )
                }
            }
        }
        // Stored on every call that passes the cobweb check, for comparison on the next hit.
        this.lastGroundY = location.y
    }
}
