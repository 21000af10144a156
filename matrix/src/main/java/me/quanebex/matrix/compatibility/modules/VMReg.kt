/*
 * Hands VeinMiner a new VeinMinerHooker, whose constructor also registers it as a Bukkit listener.
 */
package me.quanebex.matrix.compatibility.modules

import me.quanebex.matrix.compatibility.modules.veinminer.VeinMinerHooker

import wtf.choco.veinminer.VeinMiner

object VMReg {
    @JvmStatic
    fun load() {
        VeinMiner.getPlugin().registerAntiCheatHook(VeinMinerHooker())
    }
}
