// Stand-in for Minecraft's chunk (net.minecraft.server.v1_12_R1.Chunk): whether the chunk is to be saved.
package net.minecraft.server.v1_12_R1;

public class Chunk {
    public boolean mustSave;
}
