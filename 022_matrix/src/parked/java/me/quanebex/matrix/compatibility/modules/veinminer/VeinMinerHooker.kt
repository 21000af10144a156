/*
 * Acts as a VeinMiner anticheat hook so that INTERACT and BLOCK violations are cancelled for
 * players VeinMiner has exempted. exempt and unexempt add and remove UUIDs in one set,
 * shouldUnexempt reports membership in that set, and onViolation checks the same set. The init
 * block registers the instance as a Bukkit listener under the Matrix plugin when it is
 * constructed, so constructing it is enough to start receiving violation events.
 */
package me.quanebex.matrix.compatibility.modules.veinminer

import me.quanebex.matrix.Matrix
import me.quanebex.matrix.api.HackType
import me.quanebex.matrix.api.events.PlayerViolationEvent
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import wtf.choco.veinminer.anticheat.AntiCheatHook
import java.util.UUID

class VeinMinerHooker : wtf.choco.veinminer.anticheat.AntiCheatHook, Listener {

    /**
     * A set, so exempting the same player twice leaves a single entry.
     */
    private val exemptedPlayers = hashSetOf<UUID>()

    override fun getPluginName(): String {
        return pluginName
    }

    override fun exempt(player: Player) {
        exemptedPlayers += player.uniqueId
    }

    override fun unexempt(player: Player) {
        exemptedPlayers -= player.uniqueId
    }

    /**
     * True exactly when the player is currently in the exempt set.
     */
    override fun shouldUnexempt(player: Player): Boolean {
        return exemptedPlayers.contains(player.uniqueId)
    }

    @EventHandler
    fun onViolation(event: PlayerViolationEvent) {
        val hackType = event.hackType
        if (hackType != HackType.INTERACT && hackType != HackType.BLOCK) return

        // Violations of players who are not exempt pass through unchanged.
        if (!exemptedPlayers.contains(event.player.uniqueId)) return

        event.isCancelled = true
    }

    init {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance())
    }

    companion object {
        /**
         * Computed once, when the companion object is initialized.
         */
        private val pluginName: String = decode("")

        // 每个字符按位置与固定密钥异或还原
        private fun decode(encoded: String): String {
            val chars = encoded.toCharArray()
            for (i in chars.indices) {
                val key = when (i % 7) {
                    0 -> 16
                    1 -> 98
                    2 -> 119
                    3 -> 11
                    4 -> 62
                    5 -> 27
                    else -> 89
                }
                // Each character is XORed with 18 xor a key picked by index modulo 7, so the keys
                // repeat every seven characters, and applying the function twice returns the
                // input.
                chars[i] = (chars[i].code xor (18 xor key)).toChar()
            }
            // Interning makes equal results share one String instance.
            return String(chars).intern()
        }
    }
}
