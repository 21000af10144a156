/*
 * Lets the vein miner plugin exempt players through its anticheat hook, and cancels INTERACT and
 * BLOCK violations for players in the exempt set. exempt and unexempt add and remove UUIDs, while
 * onViolation and shouldUnexempt only read the set.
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

class VeinMinerHooker : AntiCheatHook, Listener {
 private val exemptedPlayers: MutableSet<UUID>
		=mutableSetOf<UUID>()

 /**
  * Registers itself as a listener on construction, so violation events reach onViolation once the
  * hook exists.
  */
 init {
  Bukkit.getPluginManager()
   .registerEvents(this, Matrix.getInstance())
 }

 @EventHandler
 fun onViolation(event: PlayerViolationEvent) {
  val hackType: HackType = event.hackType
  if (hackType === HackType.INTERACT || hackType === HackType.BLOCK) {
   if (exemptedPlayers.contains(event.player.uniqueId)) {
    event.isCancelled = true
   }
  }
 }

 override fun exempt(player: Player) {
  exemptedPlayers.add(player.uniqueId)
 }

 override fun unexempt(player: Player) {
  exemptedPlayers.remove(player.uniqueId)
 }

 override fun shouldUnexempt(player: Player): Boolean {
  return exemptedPlayers.contains(player.uniqueId)
 }

 override fun getPluginName(): String = ""
}
