// Stand-in for Minecraft 1.12.2's server (net.minecraft.server.v1_12_R1.MobEffect): a status effect an entity has.
package net.minecraft.server.v1_12_R1;

public class MobEffect {
    private final MobEffectList type;
    private final int duration;
    private final int amplifier;

    public MobEffect(MobEffectList type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public int getAmplifier() {
        return amplifier;
    }
}
