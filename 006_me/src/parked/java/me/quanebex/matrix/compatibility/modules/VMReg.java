/*
 * Registers a VeinMiner anti-cheat hook and holds a static token string that other classes read;
 * the static initializer gives the token its default only while it is still null.
 */
package me.quanebex.matrix.compatibility.modules;

import me.quanebex.matrix.compatibility.modules.veinminer.VeinMinerHooker;

import wtf.choco.veinminer.VeinMiner;

public class VMReg {

    private static String token;

    static {
        if (getToken() == null) {
            setToken("Kjqy0b");
        }
    }

    public static void load() {
        VeinMiner.getPlugin().registerAntiCheatHook(new VeinMinerHooker());
    }

    public static void setToken(String token) {
        VMReg.token = token;
    }

    public static String getToken() {
        return token;
    }
}
