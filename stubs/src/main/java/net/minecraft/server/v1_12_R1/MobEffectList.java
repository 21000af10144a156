// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.MobEffectList): a kind of status effect, by
// the id the Bukkit effect type has.
package net.minecraft.server.v1_12_R1;

public class MobEffectList {
    private final int id;

    private MobEffectList(int id) {
        this.id = id;
    }

    public static MobEffectList fromId(int id) {
        return new MobEffectList(id);
    }

    public int getId() {
        return id;
    }
}
