package me.quanebex.matrix;

import org.bukkit.Bukkit;

public class FeatureFlags {
   
    // decodes from the last char backwards, alternating between two keys
    public static String decodeString(String s) {
        // Reverse-order XOR decoder similar to the one in MaterialPattern but with different keys;
        // output length equals input length.
        final char[] password = new char[s.length()];
        int i = s.length() - 1;
        while (i >= 0) {
            password[i] = (char) (s.charAt(i) ^ (2 << 3 ^ 4));
            i--;
            if (i < 0) break;
            password[i] = (char) (s.charAt(i) ^ ((3 ^ 5) << 4 ^ (3 << 2 ^ 1)));
            i--;
        }
        return new String(password);
    }
    
    public boolean enabled = false;

    /**
     * Clients of other versions than the server's can join (a protocol plug-in such as ViaVersion is
     * there), so the checks use the shapes blocks have for each client's version.
     */
    public static boolean isEnabled() {
        return Bukkit.getPluginManager().getPlugin("ViaVersion") != null || Bukkit.getPluginManager().getPlugin("ProtocolSupport") != null;
    }

    /**
     * The lower eye of sneaking newer clients is taken into account where such clients can join.
     */
    public static boolean isEyeHeightFixEnabled() {
        return isEnabled();
    }
}
