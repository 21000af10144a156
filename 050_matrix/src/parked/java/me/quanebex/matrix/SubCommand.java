/*
 * Abstract base for a named sub-command carrying its permission, description and usage text, with
 * execute and tabComplete left to subclasses. Lombok generates getters plus equals and hashCode
 * over the four fields. A static helper XORs each character of a string with one of two keys.
 */
package me.quanebex.matrix;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.bukkit.command.CommandSender;

@Getter
@EqualsAndHashCode
public abstract class SubCommand {
    public abstract void execute(CommandSender player,String[] args);

    public abstract List<String> tabComplete();

    private String name;
    private String permission;
    private String description;
    
    private String usage;

    public SubCommand(String name, String permission, String description, String usage){
        this.name = name;
        this.permission = permission;
        this.description = description;
        this.usage = usage;
    }

    /**
     * Returns a string of the same length as the input; an empty input gives an empty string.
     */
    public static String decrypt(String input) {
        boolean alternate = CheckType.opaqueTrue();
        int unusedKey = (3 ^ 5) << 3 ^ 1;
        int length = input.length();
        final char[] chars = new char[length];
        int secondKey = (2 ^ 5) << 3 ^ 1;
        int index = length - 1;
        int firstKey = 1 << 3 ^ 2;
        // Walks from the end, XOR-ing with the two keys in turn (only the first key when not alternating)
        while (index >= 0) {
            // The last character and every second one before it use firstKey, the others
            // secondKey; for length 4, indices 3 and 1 take firstKey and indices 2 and 0 take
            // secondKey.
            chars[index] = (char) (input.charAt(index) ^ firstKey);
            index--;
            if (!alternate) {
                continue;
            }
            // With an odd length the loop ends after a firstKey character; for length 3, indices 2
            // and 0 take firstKey, 1 takes secondKey, then index is -1.
            if (index < 0) {
                break;
            }
            chars[index] = (char) (input.charAt(index) ^ secondKey);
            index--;
        }
        return new String(chars);
    }
}
