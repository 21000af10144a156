/*
 * Abstract base for a named subcommand with description, usage and permission. Its enabled flag
 * starts false, and subclasses supply execute and tabComplete. A static keys array, created with
 * four null slots when the class loads, is shared through setKeys and getKeys. decrypt XORs each
 * character with one of two fixed values.
 */
package me.quanebex.matrix;

import java.util.List;

import org.bukkit.command.CommandSender;

public abstract class SubCommand {
    private final String name;
    private final String description;
    private final String usage;
    private final String permission;
    private boolean enabled = false;

    static {
        if (getKeys() == null) {
            setKeys(new String[4]);
        }
    }

    public SubCommand(final String name, final String description,
                      final String usage, final String permission) {

        this.name = name;
        this.description = description;
        this.usage = usage;
        this.permission = permission;
    }

    public String getDescription() {
        return description;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getPermission() {
        return permission;
    }

    public String getUsage() {
        return usage;
    }

    public abstract void execute(CommandSender sender, String[] args);

    public abstract List<String> tabComplete();

    public String getName() {
        return name;
    }

    public static String decrypt(final String str) {
        char[] chars = new char[str.length()];
        // Shift binds tighter than XOR, so fm is (2<<3)^5 = 21 and sm is (7<<3)^3 = 59.
        final int fm = 2 << 3 ^ 5;
        final int sm = (2 ^ 5) << 3 ^ 3;

        int i = str.length() - 1;

        // XOR alternates between the two keys, starting from the last char
        while (i >= 0) {
            // Working back from the last character, the keys alternate fm, sm, fm. For a
            // 3-character string, indexes 2 and 0 get fm and index 1 gets sm.
            final int ind = i--;
            chars[ind] = (char) (str.charAt(ind) ^ fm);

            // An odd-length string ends here, once index 0 has taken fm.
            if (i < 0) {
                break;
            }

            final int ind2 = i--;
            chars[ind2] = (char) (str.charAt(ind2) ^ sm);
        }

        return new String(chars);
    }

    private static String[] keys;

    public static void setKeys(String[] aKeys) {
        keys = aKeys;
    }

    public static String[] getKeys() {
        return keys;
    }

}
