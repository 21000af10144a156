// Stand-in for Minecraft 1.13's server (net.minecraft.server.v1_13_R1.EntityPlayer): declared for the anti-cheat's
// 1.13 adapter; only the stand-in 1.12 server runs, so nothing here is called.
package net.minecraft.server.v1_13_R1;

import com.mojang.authlib.GameProfile;

public class EntityPlayer extends EntityHuman {
    public EntityPlayer(MinecraftServer server, WorldServer world, GameProfile profile, PlayerInteractManager interactManager) {
        throw new UnsupportedOperationException("only the 1.12 server runs here");
    }
}
