// Stand-in for VeinMiner's API (wtf.choco.veinminer.anticheat.AntiCheatHook): what an anti-cheat gives VeinMiner so
// that a player mining a vein is exempted from its checks while the vein breaks.
package wtf.choco.veinminer.anticheat;

import org.bukkit.entity.Player;

public interface AntiCheatHook {
    String getPluginName();

    void exempt(Player player);

    void unexempt(Player player);

    boolean shouldUnexempt(Player player);
}
