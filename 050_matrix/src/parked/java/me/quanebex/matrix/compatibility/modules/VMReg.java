/*
 * Registers a new VeinMinerHooker with the VeinMiner plugin when load is called.
 */
package me.quanebex.matrix.compatibility.modules;

import me.quanebex.matrix.compatibility.modules.veinminer.VeinMinerHooker;

import wtf.choco.veinminer.VeinMiner;

public class VMReg {
    public static void load() {
        VeinMiner.getPlugin().registerAntiCheatHook(new VeinMinerHooker());
    }
}
