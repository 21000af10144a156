/*
 * Registers a VeinMinerHooker as VeinMiner's anti-cheat hook when load runs, and keeps a static
 * origin string that gets a default at class initialization and can be replaced.
 */
package me.quanebex.matrix.compatibility.modules;

import me.quanebex.matrix.compatibility.modules.veinminer.VeinMinerHooker;

import wtf.choco.veinminer.VeinMiner;

public class VMReg {
    private static String origin;

    static {
        // Origin has no initializer, so it is still null here and the default is always assigned.
        setOrigin(origin == null ? "V20ywc" : origin);
    }

    public static void load(){
        // Each call creates and registers a new hook instance.
        VeinMiner.getPlugin().registerAntiCheatHook(new VeinMinerHooker());
    }

    public static void setOrigin(String key) {
        origin = key;
    }

    public static String getOrigin() {
        return origin;
    }
}
