/*
 * Detects a player moving through solid blocks and sends them back to an earlier position. onMove
 * is the core: it skips states the collision test cannot judge, runs CollisionUtil.collide on the
 * step, and flags and sets back any clip not explained by client-only blocks. The other handlers
 * feed it state: respawn, world change and long teleports restart a four-second grace window, and
 * a teleport records its destination so the arrival move is skipped. lastSafeLocation holds the
 * last clean destination; it is the setback target in restoreFallPosition unless the fall is long.
 */
package me.quanebex.matrix

import java.util.Locale
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.entity.Player
import org.bukkit.entity.Pose
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.util.Vector

class MovementCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    override fun loadConfig() {
        // The three settings live in the companion object, so every instance shares them and each
        // loadConfig call overwrites them. The defaults are 500 ms, a limit of 5, and enabled.
        cooldownMillis = config.getLong(decryptString(31049, -3757), 500L)
        violationLimit3 = config.getInt(decryptString(31054, 11035), 5)
        enabled = config.getBoolean(decryptString(31053, 23511), true)
    }

    /**
     * Start of the grace window, in epoch milliseconds. onMove ignores all moves for 4000 ms after
     * it; construction, respawn, world change and long teleports reset it.
     */
    private var lastResetTime2 = 0L
    /**
     * Time of the last forced setback. For cooldownMillis after it, each move is pushed back to
     * its origin.
     */
    private var lastMoveTime = 0L
    /**
     * Destination of the last move with no unexplained clip. Cleared on world change so a setback
     * never uses a location from another world.
     */
    private var lastSafeLocation: Location? = null
    /**
     * True only while onMove runs on its own short probe step; it stops further nesting and marks
     * the probe's flag text.
     */
    private var replaying = false
    /**
     * Destination of the latest teleport, matched once against the next move's destination.
     */
    private var teleportTarget: Vector? = null
    init {
        checkType = CheckType.PHASE
        lastResetTime2 = System.currentTimeMillis()
    }

    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        val player = event.player
        val world = event.from.world

        if (player.isInsideVehicle) {
            return
        }
        if (ServerVersion2.getVersion() >= 9 && player.isGliding) {
            return
        }
        if (ServerVersion2.getVersion() >= 13 && (player.isRiptiding || player.isSwimming)) {
            return
        }
        if (ServerVersion2.getVersion() >= 14 && player.pose != Pose.STANDING && player.pose != Pose.SNEAKING) {
            return
        }
        if (player.gameMode == GameMode.SPECTATOR) {
            return
        }
        // Moves inside the grace window are neither checked nor set back, which allows respawn and
        // teleport positioning to settle.
        if (System.currentTimeMillis() - lastResetTime2 < 4000) {
            return
        }
        if (Directions.isInLiquid(from)) {
            return
        }
        if (from.block.type == Material.LADDER || to.block.type == Material.LADDER) {
            return
        }
        // Steps longer than 16 blocks are left to other handling rather than tested for collision.
        if (LocationUtil2.distance(from, to) > 16) {
            return
        }
        // During the cooldown each move is set back to its origin, so the player stays put until
        // cooldownMillis has passed since the last setback.
        if (System.currentTimeMillis() - lastMoveTime < cooldownMillis) {
            event.setTo(from)
            return
        }
        // Uses event.to, not the to parameter. An exact match means this is the teleport arrival,
        // so it is allowed once and the stored target is cleared.
        if (teleportTarget != null && teleportTarget == event.to!!.toVector()) {
            teleportTarget = null
            return
        }

        val horizontalDistance = LocationUtil2.horizontalDistance(from, to)
        // A sneaking player with a low movement speed attribute who covers more than 0.4 blocks
        // horizontally is probed. A 0.05-block step in the same direction is run through onMove
        // with replaying set. Example: from (0,64,0) to (0.5,64,0) normalises to (1,0,0), giving a
        // probe to (0.05,64,0).
        if (!replaying &&
            horizontalDistance > 0.4 &&
            Matrix.getInstance().nmsManager.getVisitor().getMovementSpeedAttributeValue(player) < 0.14 &&
            player.isSneaking
        ) {
            val mov = to.toVector().subtract(from.toVector()).normalize().multiply(0.05)
            val newTo = Location(from.world, from.x, from.y, from.z).add(mov)
            val moveEvent = PlayerMoveEvent(player, from, newTo)
            replaying = true
            // The nested call can only change moveEvent by setting it back. If the probe is clean,
            // it also stores the probe point as lastSafeLocation.
            onMove(moveEvent, event.from, newTo)
            replaying = false
            // A changed probe destination means even the tiny step clipped. The whole move is
            // reverted and the cooldown starts.
            if (moveEvent.to != newTo) {
                event.setTo(from)
                lastMoveTime = System.currentTimeMillis()
                return
            }
        }
        val movement = to.toVector().subtract(from.toVector())
        // A collision alone marks a pending teleport in the shared move state. Flagging below also
        // needs a concrete clipped block.
        val collisionResult = CollisionUtil.collide(player, from.toVector(), to.toVector(), world, playerData)
        val clipBlock = collisionResult.clipBlock
        if (collisionResult.collided) {
            playerData.moveState.pendingTeleport = true
        }
        // Clips next to client-only blocks are not flagged, because the server's view of those
        // blocks differs from what the player sees.
        if (clipBlock.isPresent && !isNearSolid(player, to)) {
            // The weight is 4 when the horizontal step exceeds 0.3 blocks, otherwise 2. The
            // message carries the block type, movement vector, destination, horizontal distance
            // and replay state.
            flag(
                decryptString(31045, 25299),
                decryptString(31051, -15415) +
                    clipBlock.get().type.name.lowercase(Locale.getDefault()) +
                    decryptString(31055, 1464) +
                    LocationFormatter.format(movement) +
                    decryptString(31050, 2640) +
                    LocationFormatter.format(to) +
                    decryptString(31048, 5145) +
                    MathUtil.format(horizontalDistance) +
                    decryptString(31052, -24108) +
                    replaying,
                if (horizontalDistance > 0.3) 4 else 2
            )
            // A flagged step is set back only if at least one of these holds: it rises 0.4 or
            // more, drops faster than 0.08, moves over 0.4 horizontally, the player has fallen
            // more than 4 blocks, it is a probe, or violations exceed violationLimit3. Small clips
            // are flagged but not reverted.
            if (movement.y >= 0.4 || movement.y < -0.08 || horizontalDistance > 0.4 || player.fallDistance > 4.0f || replaying || violationCount > violationLimit3) {
                restoreFallPosition(event, player, lastSafeLocation)
            }
            // A clipping probe that started on the ground starts the cooldown. The outer move then
            // also sees the changed probe and reverts.
            if (replaying && Directions.isOnGround(from)) {
                lastMoveTime = System.currentTimeMillis()
            }
            // Above 10 violations, every flagged clip starts the cooldown freeze.
            if (violationCount > 10) {
                lastMoveTime = System.currentTimeMillis()
            }
        } else {
            // The location is cloned so later changes to the event's destination cannot alter the
            // saved point.
            lastSafeLocation = to.clone()
        }
    }

    /**
     * Chooses the setback target, in this order. After a fall of more than 3 blocks it uses
     * moveState.safeLocation, or does nothing if that is null. A null target means back to
     * event.from. A target with no world leaves the event unchanged, and so does a target in
     * another world. Otherwise the event goes to the target.
     */
    private fun restoreFallPosition(event: PlayerMoveEvent, player: Player, to: Location?) {
        if (player.fallDistance > 3.0f) {
            val safe = playerData.moveState.safeLocation ?: return
            event.setTo(safe)
            return
        }
        if (to == null) {
            event.setTo(event.from)
            return
        }
        if (to.world == null) {
            return
        }
        if (to.world == player.world) {
            event.setTo(to)
        }
    }

    /**
     * True if any client-only block sits at the location's block or the one below it, or beside
     * either of them along each face in Directions.horizontalFaces. It returns at the first match.
     */
    private fun isNearSolid(player: Player, location: Location): Boolean {
        val clientBlockManager = Matrix.getInstance().clientBlockManager
        val center = location.block
        val down = center.getRelative(BlockFace.DOWN)
        if (clientBlockManager.isClientBlock(center)) {
            return true
        }
        if (clientBlockManager.isClientBlock(down)) {
            return true
        }
        for (face in Directions.horizontalFaces) {
            if (clientBlockManager.isClientBlock(center.getRelative(face))) {
                return true
            }
            if (clientBlockManager.isClientBlock(down.getRelative(face))) {
                return true
            }
        }
        return false
    }

    override fun onInteractBlock(event: PlayerInteractEvent) {
        // When enabled, a right-click on a block while holding an ender pearl is cancelled. Every
        // other interaction passes through.
        if (!enabled || event.clickedBlock == null || event.action != Action.RIGHT_CLICK_BLOCK || event.item == null || event.item!!.type != Material.ENDER_PEARL) return
        event.isCancelled = true
    }

    override fun onRespawn(event: PlayerRespawnEvent) {
        lastResetTime2 = System.currentTimeMillis()
    }

    /**
     * Dropping the safe location keeps restoreFallPosition from picking a point in the previous
     * world; it falls back to the move's origin instead.
     */
    override fun onSwitchWorld(event: PlayerChangedWorldEvent) {
        lastSafeLocation = null
        lastResetTime2 = System.currentTimeMillis()
    }

    override fun onTeleport(event: PlayerTeleportEvent) {
        if (event.to == null) {
            return
        }
        // Teleports with a null destination are skipped above. A teleport longer than 20 blocks
        // also restarts the grace window.
        teleportTarget = event.to!!.toVector()
        if (LocationUtil2.distance(event.from, event.to) > 20) {
            lastResetTime2 = System.currentTimeMillis()
        }
    }

    companion object {
        private val KEYS = intArrayOf(102, 77, 111, 79, 6, 123, 44)
        private var cooldownMillis: Long = 0
        private var violationLimit3: Int = 0
        private var enabled = false

        /**
         * Indexed by the value decryptString derives from its first argument. decodedStrings4
         * caches each decoded entry at the same index, so each entry is decoded at most once.
         */
        private var encodedStrings: Array<String?> = arrayOfNulls(9)
        private var decodedStrings4: Array<String?> = arrayOfNulls(9)
        init {
            // Two packed blocks of length-prefixed chunks, each XORed with its block key and a rotating table
            val buffer: Array<String?> = arrayOfNulls(9)
            var count = 0
            var source = ""
            var sourceLength = source.length
            var chunkLength = 30
            var position = -1
            var key = 41
            var secondBlock = false
            while (true) {
                position++
                val chars = source.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    chars[index] = (chars[index].code xor (key xor KEYS[index % 7])).toChar()
                    index++
                } while (index < chars.size)
                buffer[count++] = String(chars).intern()
                position += chunkLength
                if (position < sourceLength) {
                    chunkLength = source[position].code
                    continue
                }
                if (secondBlock) {
                    break
                }
                source = ""
                sourceLength = source.length
                chunkLength = 6
                position = -1
                key = 70
                secondBlock = true
            }
            encodedStrings = buffer
            decodedStrings4 = arrayOfNulls(9)
        }

        private fun decryptString(encoded: Int, seed: Int): String {
            // The first argument is XORed with a constant and masked to 16 bits to form the array
            // index. The seed supplies the key bytes below.
            val idx = ((encoded xor 0x794d) and 0xFFFF)
            if (decodedStrings4[idx] == null) {
                val _c = encodedStrings[idx]!!.toCharArray()
                // Base picked from the first character, then two XOR chains seeded by the low and high byte
                val _b = when (_c[0].code and 0xFF) {
                    0 -> 145; 1 -> 37; 2 -> 3; 3 -> 91; 4 -> 210; 5 -> 180
                    6 -> 169; 7 -> 10; 8 -> 173; 9 -> 47; 10 -> 82; 11 -> 133
                    12 -> 199; 13 -> 4; 14 -> 46; 15 -> 206; 16 -> 166; 17 -> 170
                    18 -> 215; 19 -> 118; 20 -> 126; 21 -> 193; 22 -> 211; 23 -> 185
                    24 -> 249; 25 -> 5; 26 -> 38; 27 -> 255; 28 -> 124; 29 -> 67
                    30 -> 172; 31 -> 252; 32 -> 151; 33 -> 97; 34 -> 130; 35 -> 141
                    36 -> 156; 37 -> 117; 38 -> 242; 39 -> 87; 40 -> 158; 41 -> 182
                    42 -> 77; 43 -> 65; 44 -> 35; 45 -> 79; 46 -> 84; 47 -> 29
                    48 -> 58; 49 -> 36; 50 -> 150; 51 -> 99; 52 -> 1; 53 -> 188
                    54 -> 33; 55 -> 32; 56 -> 205; 57 -> 70; 58 -> 139; 59 -> 98
                    60 -> 209; 61 -> 45; 62 -> 25; 63 -> 250; 64 -> 50; 65 -> 42
                    66 -> 177; 67 -> 63; 68 -> 18; 69 -> 27; 70 -> 224; 71 -> 100
                    72 -> 165; 73 -> 155; 74 -> 28; 75 -> 69; 76 -> 234; 77 -> 189
                    78 -> 53; 79 -> 131; 80 -> 216; 81 -> 112; 82 -> 41; 83 -> 214
                    84 -> 15; 85 -> 153; 86 -> 39; 87 -> 81; 88 -> 230; 89 -> 55
                    90 -> 22; 91 -> 220; 92 -> 197; 93 -> 228; 94 -> 161; 95 -> 101
                    96 -> 74; 97 -> 196; 98 -> 212; 99 -> 9; 100 -> 51; 101 -> 92
                    102 -> 240; 103 -> 14; 104 -> 152; 105 -> 43; 106 -> 134; 107 -> 225
                    108 -> 111; 109 -> 254; 110 -> 105; 111 -> 147; 112 -> 107; 113 -> 176
                    114 -> 241; 115 -> 168; 116 -> 110; 117 -> 104; 118 -> 59; 119 -> 223
                    120 -> 231; 121 -> 19; 122 -> 174; 123 -> 233; 124 -> 135; 125 -> 192
                    126 -> 75; 127 -> 94; 128 -> 49; 129 -> 127; 130 -> 2; 131 -> 114
                    132 -> 103; 133 -> 184; 134 -> 108; 135 -> 159; 136 -> 54; 137 -> 62
                    138 -> 129; 139 -> 207; 140 -> 162; 141 -> 236; 142 -> 48; 143 -> 86
                    144 -> 60; 145 -> 132; 146 -> 80; 147 -> 57; 148 -> 6; 149 -> 16
                    150 -> 238; 151 -> 213; 152 -> 13; 153 -> 73; 154 -> 52; 155 -> 12
                    156 -> 68; 157 -> 96; 158 -> 175; 159 -> 203; 160 -> 144; 161 -> 89
                    162 -> 102; 163 -> 222; 164 -> 167; 165 -> 85; 166 -> 90; 167 -> 243
                    168 -> 253; 169 -> 95; 170 -> 154; 171 -> 113; 172 -> 221; 173 -> 72
                    174 -> 251; 175 -> 88; 176 -> 125; 177 -> 200; 178 -> 115; 179 -> 244
                    180 -> 235; 181 -> 160; 182 -> 149; 183 -> 204; 184 -> 64; 185 -> 26
                    186 -> 201; 187 -> 56; 188 -> 218; 189 -> 44; 190 -> 120; 191 -> 20
                    192 -> 136; 193 -> 119; 194 -> 40; 195 -> 61; 196 -> 227; 197 -> 191
                    198 -> 121; 199 -> 11; 200 -> 140; 201 -> 178; 202 -> 202; 203 -> 24
                    204 -> 148; 205 -> 157; 206 -> 186; 207 -> 226; 208 -> 219; 209 -> 116
                    210 -> 137; 211 -> 143; 212 -> 8; 213 -> 247; 214 -> 128; 215 -> 164
                    216 -> 146; 217 -> 190; 218 -> 195; 219 -> 217; 220 -> 93; 221 -> 194
                    222 -> 109; 223 -> 229; 224 -> 71; 225 -> 30; 226 -> 34; 227 -> 237
                    228 -> 198; 229 -> 239; 230 -> 246; 231 -> 181; 232 -> 0; 233 -> 122
                    234 -> 142; 235 -> 179; 236 -> 245; 237 -> 31; 238 -> 83; 239 -> 21
                    240 -> 232; 241 -> 106; 242 -> 23; 243 -> 76; 244 -> 123; 245 -> 183
                    246 -> 7; 247 -> 171; 248 -> 78; 249 -> 17; 250 -> 163; 251 -> 138
                    252 -> 248; 253 -> 208; 254 -> 187
                    else -> 66
                }
                // Both keys subtract the table base modulo 256. For example, a seed low byte of
                // 0x10 with a base of 0x20 gives -16, wrapped to 240. _k2 uses the seed's second
                // byte.
                var _k1 = ((seed and 0xFF) - _b); if (_k1 < 0) _k1 += 0x100
                var _k2 = (((seed and 0xFFFF) ushr 8) - _b); if (_k2 < 0) _k2 += 0x100
                // Even positions use _k1 and odd positions use _k2. After each character its key
                // is rotated right by 3 bits within a byte and XORed with the decoded character,
                // so each character's key depends on the decoded character two positions earlier.
                for (_i in _c.indices) {
                    if (_i % 2 == 0) {
                        _c[_i] = (_c[_i].code xor _k1).toChar()
                        _k1 = ((_k1 ushr 3) or (_k1 shl 5) xor _c[_i].code) and 0xFF
                    } else {
                        _c[_i] = (_c[_i].code xor _k2).toChar()
                        _k2 = ((_k2 ushr 3) or (_k2 shl 5) xor _c[_i].code) and 0xFF
                    }
                }
                // Interned and cached, so repeated calls with the same first argument return the
                // same instance without decoding again. The seed is not part of the cache key.
                decodedStrings4[idx] = String(_c).intern()
            }
            return decodedStrings4[idx]!!
        }
    }

}
