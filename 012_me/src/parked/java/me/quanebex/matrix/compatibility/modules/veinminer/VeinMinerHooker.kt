/*
 * Connects the AntiCheatHook interface to Matrix violations. Calls to exempt and unexempt add
 * players to or remove them from exemptPlayers, and onViolation cancels INTERACT and BLOCK
 * violations for anyone in that set. The init block registers the instance as a Bukkit listener
 * under the Matrix plugin on construction, so onViolation receives events without separate
 * registration.
 */
package me.quanebex.matrix.compatibility.modules.veinminer

import java.util.HashSet
import java.util.UUID

import me.quanebex.matrix.Matrix
import me.quanebex.matrix.api.HackType
import me.quanebex.matrix.api.events.PlayerViolationEvent

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener

import wtf.choco.veinminer.anticheat.AntiCheatHook

class VeinMinerHooker : AntiCheatHook, Listener {
    private val exemptPlayers = HashSet<UUID>()
    companion object {
        private val pluginName = ""
    }

    init {
        Bukkit.getPluginManager().registerEvents(this, Matrix.getInstance())
    }

    /**
     * Returns the companion value as this hook's plugin name.
     */
    override fun getPluginName() = pluginName

    @EventHandler
    fun onViolation(event: PlayerViolationEvent) {
        if (event.hackType == HackType.INTERACT || event.hackType == HackType.BLOCK) {
            if (exemptPlayers.contains(event.player.uniqueId)) {
                event.isCancelled = true
            }
        }
    }

    override fun exempt(player: Player) {
        exemptPlayers.add(player.uniqueId)
    }

    override fun unexempt(player: Player) {
        exemptPlayers.remove(player.uniqueId)
    }

    /**
     * Reports true while the player is still in the set, meaning an exemption is still active and
     * can be undone.
     */
    override fun shouldUnexempt(player: Player): Boolean {
        return exemptPlayers.contains(player.uniqueId)
    }
}
