// Stand-in for VeinMiner's API (wtf.choco.veinminer.VeinMiner): the plug-in, which keeps the anti-cheat hooks it is
// given.
package wtf.choco.veinminer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import wtf.choco.veinminer.anticheat.AntiCheatHook;

public class VeinMiner {
    private static final VeinMiner PLUGIN = new VeinMiner();

    private final List<AntiCheatHook> hooks = new CopyOnWriteArrayList<>();

    public static VeinMiner getPlugin() {
        return PLUGIN;
    }

    public void registerAntiCheatHook(AntiCheatHook hook) {
        hooks.add(hook);
    }
}
