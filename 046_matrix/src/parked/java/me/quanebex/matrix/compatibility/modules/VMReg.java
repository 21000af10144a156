/*
 * Registers a VeinMinerHooker with VeinMiner's anti-cheat hooks and keeps a static hook token
 * string that other classes read and overwrite.
 */
package me.quanebex.matrix.compatibility.modules;

import me.quanebex.matrix.compatibility.modules.veinminer.VeinMinerHooker;

import wtf.choco.veinminer.VeinMiner;

public class VMReg {
    private static String hookToken = "QL5G9b";

    public static void load() {
        VeinMiner.getPlugin().registerAntiCheatHook(new VeinMinerHooker());
    }

    public static void setHookToken(String hookToken) {
        VMReg.hookToken = hookToken;
    }

    public static String getHookToken() {
        return hookToken;
    }
}
