/*
 * Cancels INTERACT and BLOCK violations raised within 150 ms after a player triggers a
 * BlastUseEvent. onUseEnchant stamps the time per player UUID, onFlag checks the flag type and the
 * age of that stamp, and onQuit removes the entry.
 */
package me.quanebex.matrix.compatibility.modules.crazyenchantments

import java.util.HashMap
import java.util.UUID

import me.badbones69.crazyenchantments.api.events.BlastUseEvent
import me.quanebex.matrix.api.HackType
import me.quanebex.matrix.api.events.PlayerViolationEvent

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerQuitEvent

class CrazyEnchantmentsHooker : Listener {
	private val lastBlastTimes: HashMap<UUID, Long> = HashMap()

	@EventHandler
	fun onUseEnchant(event: BlastUseEvent) {
		lastBlastTimes[event.player.getUniqueId()] = System.currentTimeMillis()
	}

	@EventHandler
	fun onFlag(event: PlayerViolationEvent) {
		val player = event.player
		// INTERACT flags always match; BLOCK flags too while marker is set
		val type = if ((marker != null && event.hackType !== HackType.INTERACT)) HackType.BLOCK else HackType.INTERACT
		if (event.hackType === type) {
			if (lastBlastTimes.containsKey(player.getUniqueId())) {
				val delay = System.currentTimeMillis() - lastBlastTimes.get(player.getUniqueId())!!
				// The bound is inclusive: a stamp at 2000 ms and a flag at 2150 ms gives 150,
				// which still cancels.
				if (delay <= 150) {
					event.setCancelled(true)
				}
			}
		}
	}

	@EventHandler
	fun onQuit(event: PlayerQuitEvent) {
		val player = event.player
		lastBlastTimes.remove(player.getUniqueId())
	}

	companion object {
		/**
		 * Only ever compared against null in onFlag.
		 */
		private var marker: String? = ""
	}
}
