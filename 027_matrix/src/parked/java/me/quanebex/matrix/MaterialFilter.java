/*
 * Abstract base that holds a settable material array and leaves block resolution to subclasses,
 * plus a static reversible character transform; Lombok generates the accessors and equality.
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
public abstract class MaterialFilter {
    private Material[] materials;

    public abstract BlockInfo resolveBlock(Block block);

    // 从末尾开始，交替使用两个密钥对每个字符做 XOR 变换
    public static String xorTransform(String input) {
        char[] chars = new char[input.length()];
        // Keys alternate from the last character backward, with key2 on the last and key on the
        // one before it, so applying the method twice restores the input; empty input gives an
        // empty string.
        char key = (char)(5 << 4 ^ 5 << 1);
        char key2 = (char)(5 << 4 ^ 2 << 1);

        int i = chars.length - 1;
        while (i >= 0) {
            chars[i] = (char)(input.charAt(i) ^ key2);
            i--;
            if (i < 0) {
                break;
            }
            chars[i] = (char)(input.charAt(i) ^ key);
            i--;
        }
        return new String(chars);
    }
}
