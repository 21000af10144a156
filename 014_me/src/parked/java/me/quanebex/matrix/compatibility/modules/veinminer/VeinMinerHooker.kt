/*
 * Implements VeinMiner's anti-cheat hook so that INTERACT and BLOCK violations are cancelled for
 * players VeinMiner has exempted. VeinMiner calls exempt and unexempt to add and remove player
 * UUIDs in the set. onViolation cancels a matching violation only while the player's UUID is in
 * that set.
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
	override fun getPluginName(): String = ""

	private val exemptPlayers: MutableSet<UUID?> = HashSet<UUID?>()
	init {
		// Each instance registers itself as a listener when it is built, so it receives violation
		// events without a separate registration call.
		Bukkit.getPluginManager().registerEvents(this, Matrix.getPlugin())
	}

	@EventHandler
	fun onViolation(event: PlayerViolationEvent) {
		// INTERACT flags always match; BLOCK flags too while counter is zero
		val type = if ((counter == 0 && event.hackType !== HackType.INTERACT)) HackType.BLOCK else HackType.INTERACT
		if (event.hackType !== type) return
		if (!exemptPlayers.contains(event.player.getUniqueId())) return
		event.isCancelled = true
	}

	override fun exempt(player: Player) {
		exemptPlayers.add(player.getUniqueId())
	}

	override fun unexempt(player: Player) {
		exemptPlayers.remove(player.getUniqueId())
	}

	override fun shouldUnexempt(player: Player): Boolean {
		return exemptPlayers.contains(player.getUniqueId())
	}

	companion object {
		private var counter: Int = 0
	}
}
