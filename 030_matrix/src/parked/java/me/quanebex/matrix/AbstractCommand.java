/*
 * Base for commands whose name, description, usage and permission are fixed at construction;
 * Lombok adds getters and field-based equality, subclasses supply execute and tabComplete, and a
 * static helper applies a per-character XOR.
 */
package me.quanebex.matrix;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.bukkit.command.CommandSender;

@Getter
@EqualsAndHashCode
public abstract class AbstractCommand {
    private String name;
    private String description;
    private String usage;
    private String permission;

    public abstract void execute(CommandSender sender, String[] args);

    public abstract List<String> tabComplete();

    public AbstractCommand(String name, String description, String usage, String permission) {
        this.name = name;
        this.description = description;
        this.usage = usage;
        this.permission = permission;
    }

    // Walks the string from the end, alternating the XOR keys 8 and 114 per character.
    public static String decodeString(String s) {
        int len = s.length();
        char[] chars = new char[len];
        int i = len - 1;

        while(i >= 0) {
            chars[i] = (char)(s.charAt(i--) ^ 0x00000001 << 0x00000003);
            // Stops odd-length input before reading index -1; for length 3, indices 2 and 0 get
            // key 8 and index 1 gets 114.
            if (i < 0) {
                break;
            }
            chars[i] = (char)(s.charAt(i--) ^ ((2 ^ 5) << 0x00000004 ^ 0x00000001 << 0x00000001));
        }

        return new String(chars);
    }
}
