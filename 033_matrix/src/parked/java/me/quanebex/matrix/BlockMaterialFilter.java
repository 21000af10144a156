/*
 * Abstract base that holds an array of materials and leaves each subclass to map a block to a
 * category.
 */
package me.quanebex.matrix;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.block.Block;

@Getter
@Setter
@EqualsAndHashCode
public abstract class BlockMaterialFilter {
    private Material[] materials;

    public abstract BlockCategory classify(Block block);
}
