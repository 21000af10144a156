/*
 * load registers a VeinMinerHooker as an anti-cheat hook with the VeinMiner plugin; the class also
 * holds a static token that other hookers check and set.
 */
package me.quanebex.matrix.compatibility.modules;

import me.quanebex.matrix.compatibility.modules.veinminer.VeinMinerHooker;

import wtf.choco.veinminer.VeinMiner;

public class VMReg {
    public static void load() {
        VeinMiner.getPlugin().registerAntiCheatHook(new VeinMinerHooker());
    }

    private static String token;

    static {
        // The token is still null during class initialization, so this assignment is skipped.
        if(getToken() != null) {
            setToken("LG5Cjb");
        }
    }

    public static void setToken(String token) {
        VMReg.token = token;
    }

    public static String getToken() {
        return VMReg.token;
    }
}
