/*
 * Detects right-click block interactions that the player's line of sight could not have reached,
 * and cancels the player's next interaction once enough evidence piles up. onInteractBlock records
 * only the latest right-click as a pending Interaction. That interaction is resolved either by the
 * next onMove, using the pre-move position with the post-move rotation, or by onTick after three
 * ticks, using the position saved at the click. evaluateInteraction adds to or reduces
 * totalDistance, a per-instance suspicion score, and sets flagged. The following onInteractBlock
 * reads flagged and cancels that event.
 */
package me.quanebex.matrix

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.util.Vector

class InteractCheck(playerData: PlayerData) : AbstractCheck(playerData) {
    /**
     * Pending click awaiting evaluation; checkLocation stays null until onMove or onTick fills it,
     * and evaluateInteraction dereferences it with !!, so it must be set first.
     */
    private data class Interaction(
        val player: Player,
        val target: Block,
        val material: Material,
        val origin: Location,
        var checkLocation: Location?, //Move check place
        val event: PlayerInteractEvent,
        var waitTicks: Int
    )
    /**
     * Set by evaluateInteraction and cleared by the next onInteractBlock, which cancels that later
     * event rather than the one judged.
     */
    private var flagged = false
    private var interaction : Interaction? = null
    /**
     * Suspicion score: a missed rough box adds 1.0 and a blocking block adds its distance to the
     * target, so two straight misses reach the 2.0 flag threshold.
     */
    private var totalDistance = 0.0

    init{
        checkType = CheckType.INTERACT
    }

    override fun loadConfig() {
        // enabled lives in the companion object, so this write affects every InteractCheck
        // instance, not only this player's.
        enabled = config!!.getBoolean(decrypt(-12147, -12535), true)
    }

    override fun onInteractBlock(event: PlayerInteractEvent) {
        if(!enabled) return
        // Cancellation happens before the new click is recorded, so the click that set the flag
        // has already gone through.
        if(flagged){
            flagged = false
            event.isCancelled = true
        }
        val block = event.clickedBlock
        // Left clicks and air clicks are ignored; a new right-click overwrites any interaction
        // still pending.
        if(block != null && event.action == Action.RIGHT_CLICK_BLOCK){
            recordInteraction(event.player, block, event)
        }
        // Everything below only broadcasts the clicked block's collision and interact boxes for
        // debugging and does not affect detection.
        if(!DebugCommand.debugMode) return
        if(block == null) return
        val boxes = BlockBoxes.getBlockBoxes(block, BoxType.COLLISION)
        val boxes1 = BlockBoxes.getBlockBoxes(block, BoxType.INTERACT)
        Bukkit.broadcastMessage(decrypt(-12157, -13777) + block.type.name.lowercase() + "")
        for(box in boxes){
            Bukkit.broadcastMessage(decrypt(-12149, -22476) + box.toString())
        }
        for(box1 in boxes1){
            Bukkit.broadcastMessage(decrypt(-12158, 6254) + box1.toString())
        }
        if(ServerVersion.getMinorVersion() >= 17){
            Bukkit.broadcastMessage(decrypt(-12148, -19480) + block.boundingBox.toString())
        }
    }

    private fun recordInteraction(player: Player, block: Block, event: PlayerInteractEvent){
        interaction = Interaction(
            player,
            block,
            block.type,
            player.location.clone(),
            null,
            event,
            0
        )
    }

    /**
     * Rotation comes from the destination but position from the origin, so the ray uses where the
     * player stood at the click while aiming as they turned after it.
     */
    override fun onMove(event: PlayerMoveEvent, from: Location, to: Location) {
        if(interaction == null) return
        val target = from.clone()
        target.yaw = to.yaw
        target.pitch = to.pitch
        interaction!!.checkLocation = target
        evaluateInteraction(interaction!!)
        interaction = null
    }

    override fun onTick() {
        if(interaction == null) return
        // waitTicks exceeds 2 on the third tick without a move, and the check then falls back to
        // the location stored at the click.
        interaction!!.waitTicks++
        if(interaction!!.waitTicks > 2){
            interaction!!.checkLocation = interaction!!.origin
            evaluateInteraction(interaction!!)
            interaction = null
        }
    }

    private fun evaluateInteraction(interaction: Interaction){
        // Scaffolding on minor version 14 or later, high lag points and riding a vehicle all skip
        // the check without changing the score.
        if(ServerVersion.getMinorVersion() >= 14 && interaction.material == Material.SCAFFOLDING) return
        if(lagPoints > 45) return
        val player = interaction.player
        if(player.isInsideVehicle) return
        val eyeHeight = RayUtil.getEyeHeight(player, playerData)
        val maxDistance = 8.0
        val distance = MathUtils.horizontalManhattan(interaction.player.eyeLocation, interaction.target.location)
        // Horizontal Manhattan distance under 3 skips close clicks; for example dx 1.5 and dz 1.2
        // give 2.7, so nothing is judged.
        if(distance < 3) return
        // The rough box is the full block raised 0.5 on top and grown by 0.1 on each side; if the
        // eye ray misses it within 8.0 the click counts as a miss.
        val roughBox = BlockBoxes.getFullBlockBox(interaction.target)
        roughBox.maxY = roughBox.maxY + 0.5
        roughBox.inflate(0.1, 0.1, 0.1)
        val eyeRay = Ray(interaction.checkLocation!!.toVector().add(Vector(0.0, eyeHeight, 0.0)), interaction.checkLocation!!.direction)
        val roughDis = roughBox.intersectRay(eyeRay, 0.0F, maxDistance.toFloat())
        var dangerous = false
        if(roughDis == null){
            dangerous = true
            totalDistance += 1.0
            // Repeated misses flag without any clean click between them, because only a clean
            // evaluation lowers the score.
            if(totalDistance >= 2.0){
                flagged = true
                flag(decrypt(-12152, 29929), String.format(decrypt(-12146, 5814),
                    interaction.material.name.lowercase(), MathUtil.roundToThousandths(totalDistance)), 0)
            }
            return
        }
        Matrix.getInstance().nmsManager.visitor
        // The block next to the clicked face is the spot a placement would fill, so it is not
        // treated as an obstruction.
        val placedBlock = interaction.event.clickedBlock!!.getRelative(interaction.event.blockFace)
        val playerBox = BoundingBox2(interaction.player.location.toVector(), 0.30000001192092896, BlockBoxes.getEntityBox(interaction.player).sizeY)
        // Blocks along the view up to 7 blocks out are walked in order; the loop stops at the
        // target, so only blocks in front of it count.
        val traceInfo = RayUtil.getLineOfSight(interaction.checkLocation!!, eyeHeight, skipMaterials, 7)
        for(info in traceInfo){
            val traceBlock = info as Block
            val traceBlockBoxes = BlockBoxes.getBlockBoxes(traceBlock, BoxType.INTERACT)
            if(traceBlock == interaction.target) break
            // Blocks overlapping the player's own box, liquids and the placement spot are passed
            // over because they should not block the click.
            if(playerBox.intersectsAny(*traceBlockBoxes)) continue
            if(traceBlock.isLiquid) continue
            if(traceBlock == placedBlock) continue
            val breakingTime = Matrix.getInstance().nmsManager.visitor!!.getBlockDamage(interaction.player, traceBlock)
            // Blocks with a low reciprocal of breakingTime are skipped; for example 0.4 gives 2.5,
            // truncated to 2, so it is skipped, while 0.1 gives 10 and is tested.
            val breakOnce = (1 / breakingTime).toInt()
            if(breakOnce <= 2) continue
            for(box in traceBlockBoxes){
                val hit = box.intersectRay(eyeRay, 0.0f, 7.0f)
                if(hit != null){
                    dangerous = true
                    // Only the first box of a block that the ray hits adds to the score, because
                    // of the break below, but later blocks on the line can add more.
                    totalDistance += traceBlock.location.distance(interaction.target.location)
                    if(totalDistance >= 2.0){
                        flagged = true
                        flag(decrypt(-12150, -14597), String.format(decrypt(-12151, -21673),
                            interaction.material.name.lowercase(),
                            traceBlock.type.name.lowercase(),
                            MathUtil.roundToThousandths(totalDistance)), 0)
                    }
                    break
                }
            }
        }
        // A clean evaluation decays the score: 6.0 halves to 3.0 and then drops to 2.5, while 0.3
        // drops to 0.
        if(!dangerous){
            if(totalDistance > 5.0){
                totalDistance /= 2
            }
            totalDistance = Math.max(0.0, totalDistance - 0.5)
        }
    }

    companion object {
        private var enabled = false

        private val encryptedStrings : Array<String?>
        private val decryptedStrings : Array<String?>

        /**
         * Passed to the line-of-sight trace; it holds every Material whose name lacks the prefix
         * returned by decrypt.
         */
        private val skipMaterials : Set<Material>

        init {
            val strings = arrayOfNulls<String>(10)
            var count = 0
            // Each blob is a run of length-prefixed chunks, masked with its own base value
            for ((blob, base) in listOf("" to 65, "" to 118)) {
                var chunkLength = 12
                var position = 0
                while (true) {
                    if (blob.isEmpty()) break
                    val chars = blob.substring(position, position + chunkLength).toCharArray()
                    var i = 0
                    do {
                        val mask = when (i % 7) {
                            0 -> 55; 1 -> 102; 2 -> 94; 3 -> 17; 4 -> 99; 5 -> 22; else -> 117
                        }
                        chars[i] = (chars[i].code xor (base xor mask)).toChar()
                        i++
                    } while (i < chars.size)
                    strings[count++] = String(chars).intern()
                    position += chunkLength
                    if (position >= blob.length) break
                    chunkLength = blob[position].code
                    position++
                }
            }
            // Both arrays are assigned before skipMaterials is built, because its filter calls
            // decrypt, which reads them.
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(10)
            skipMaterials = Material.values().filter {
                !it.name.startsWith(decrypt(-12145, 28779))
            }.toSet()
        }

        private fun decrypt(id: Int, key: Int): String {
            // The id is XORed with a fixed constant and cut to its low 16 bits to give the array
            // slot; results are cached per slot, and an empty slot yields "$" followed by the id.
            val index = (id xor 0xffffd08a.toInt()) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]?.toCharArray() ?: return "\$" + id
                // The low byte of the first stored char picks a seed from the 256-entry table.
                val seed = when (chars[0].code and 0xff) {
                    0 -> 14; 1 -> 78; 2 -> 183; 3 -> 5; 4 -> 136; 5 -> 69; 6 -> 98; 7 -> 67
                    8 -> 10; 9 -> 157; 10 -> 251; 11 -> 218; 12 -> 137; 13 -> 26; 14 -> 91; 15 -> 150
                    16 -> 216; 17 -> 19; 18 -> 212; 19 -> 59; 20 -> 180; 21 -> 239; 22 -> 121; 23 -> 194
                    24 -> 60; 25 -> 250; 26 -> 172; 27 -> 20; 28 -> 149; 29 -> 233; 30 -> 75; 31 -> 25
                    32 -> 126; 33 -> 143; 34 -> 242; 35 -> 142; 36 -> 174; 37 -> 73; 38 -> 254; 39 -> 0
                    40 -> 241; 41 -> 228; 42 -> 247; 43 -> 208; 44 -> 12; 45 -> 159; 46 -> 74; 47 -> 140
                    48 -> 130; 49 -> 22; 50 -> 237; 51 -> 97; 52 -> 255; 53 -> 243; 54 -> 163; 55 -> 252
                    56 -> 175; 57 -> 132; 58 -> 88; 59 -> 184; 60 -> 90; 61 -> 108; 62 -> 226; 63 -> 189
                    64 -> 155; 65 -> 44; 66 -> 217; 67 -> 118; 68 -> 34; 69 -> 249; 70 -> 72; 71 -> 245
                    72 -> 110; 73 -> 192; 74 -> 82; 75 -> 166; 76 -> 102; 77 -> 224; 78 -> 83; 79 -> 222
                    80 -> 52; 81 -> 48; 82 -> 154; 83 -> 41; 84 -> 167; 85 -> 29; 86 -> 238; 87 -> 195
                    88 -> 198; 89 -> 219; 90 -> 31; 91 -> 18; 92 -> 46; 93 -> 107; 94 -> 71; 95 -> 145
                    96 -> 99; 97 -> 173; 98 -> 45; 99 -> 55; 100 -> 129; 101 -> 204; 102 -> 89; 103 -> 42
                    104 -> 128; 105 -> 191; 106 -> 179; 107 -> 11; 108 -> 50; 109 -> 124; 110 -> 190; 111 -> 95
                    112 -> 248; 113 -> 235; 114 -> 56; 115 -> 21; 116 -> 30; 117 -> 112; 118 -> 230; 119 -> 123
                    120 -> 92; 121 -> 24; 122 -> 182; 123 -> 215; 124 -> 28; 125 -> 49; 126 -> 113; 127 -> 220
                    128 -> 203; 129 -> 85; 130 -> 80; 131 -> 64; 132 -> 8; 133 -> 187; 134 -> 169; 135 -> 40
                    136 -> 94; 137 -> 84; 138 -> 116; 139 -> 7; 140 -> 51; 141 -> 65; 142 -> 151; 143 -> 35
                    144 -> 16; 145 -> 229; 146 -> 93; 147 -> 1; 148 -> 13; 149 -> 105; 150 -> 115; 151 -> 66
                    152 -> 214; 153 -> 181; 154 -> 9; 155 -> 17; 156 -> 148; 157 -> 156; 158 -> 39; 159 -> 37
                    160 -> 76; 161 -> 3; 162 -> 201; 163 -> 36; 164 -> 53; 165 -> 86; 166 -> 165; 167 -> 253
                    168 -> 223; 169 -> 164; 170 -> 162; 171 -> 227; 172 -> 221; 173 -> 38; 174 -> 202; 175 -> 206
                    176 -> 199; 177 -> 236; 178 -> 139; 179 -> 232; 180 -> 101; 181 -> 131; 182 -> 79; 183 -> 63
                    184 -> 119; 185 -> 225; 186 -> 231; 187 -> 109; 188 -> 210; 189 -> 168; 190 -> 178; 191 -> 103
                    192 -> 58; 193 -> 61; 194 -> 240; 195 -> 234; 196 -> 23; 197 -> 2; 198 -> 158; 199 -> 211
                    200 -> 104; 201 -> 153; 202 -> 144; 203 -> 87; 204 -> 213; 205 -> 196; 206 -> 244; 207 -> 27
                    208 -> 171; 209 -> 43; 210 -> 70; 211 -> 122; 212 -> 147; 213 -> 4; 214 -> 15; 215 -> 62
                    216 -> 117; 217 -> 125; 218 -> 100; 219 -> 170; 220 -> 152; 221 -> 177; 222 -> 160; 223 -> 68
                    224 -> 96; 225 -> 77; 226 -> 246; 227 -> 81; 228 -> 6; 229 -> 176; 230 -> 120; 231 -> 185
                    232 -> 193; 233 -> 200; 234 -> 141; 235 -> 135; 236 -> 134; 237 -> 57; 238 -> 197; 239 -> 205
                    240 -> 133; 241 -> 188; 242 -> 54; 243 -> 209; 244 -> 146; 245 -> 111; 246 -> 127; 247 -> 32
                    248 -> 161; 249 -> 138; 250 -> 207; 251 -> 106; 252 -> 33; 253 -> 114; 254 -> 47
                    else -> 186
                }
                // Each key byte has the seed subtracted and wraps into 0 to 255; for example a
                // byte of 10 with seed 20 gives -10, which becomes 246.
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions use separate keys; after each char is decoded, its key is
                // rotated right by 3 within 8 bits and XORed with the decoded char.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }
}
