package me.quanebex.matrix;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.bukkit.command.CommandSender;

@Getter
@EqualsAndHashCode
public abstract class BaseCommand {
    private String name;
    private String description;
    private String usage;
    private String permission;

    public BaseCommand(String name, String description, String usage, String permission) {
        this.name = name;
        this.description = description;
        this.usage = usage;
        this.permission = permission;
    }

    public abstract List<String> getAliases();

    public abstract void execute(CommandSender sender, String[] args);

    /**
     * Keys are chosen by distance from the end, not from the start, so the same character gets a
     * different key when the string's length changes parity. An empty string returns empty and
     * null throws.
     */
    public static String xorDecode(String encoded) {
        int evenKey = 5 << 3 ^ (2 ^ 5);
        int oddKey = 4 << 4 ^ 4 << 1;

        char[] decoded = new char[encoded.length()];
        int index = encoded.length() - 1;

        // Walks backwards from the last char, alternating between the two keys
        while (index >= 0) {
            // The last character always uses oddKey. Characters then alternate oddKey, evenKey
            // going backwards.
            decoded[index] = (char) (encoded.charAt(index) ^ oddKey);
            index--;
            // Stops an odd-length string from writing below index 0 on the evenKey step.
            if (index < 0) {
                break;
            }
            decoded[index] = (char) (encoded.charAt(index) ^ evenKey);
            index--;
        }
        return new String(decoded);
    }
}
