/*
 * Copies a Location into a new instance with the same world, coordinates, yaw and pitch, and
 * XOR-decodes strings.
 */
package me.quanebex.matrix;

import org.bukkit.Location;

public class LocationUtils {
    public static Location cloneLocation(Location location){
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    // Decodes an encoded string by XOR-ing its characters from the end with two alternating keys
    public static String decryptString(String input) {
        int length = input.length();
        char[] output = new char[length];
        // Work runs backward from the last character, so it always takes the first key and length
        // parity decides the first character's key; empty input returns empty.
        int index = length - 1;
        while (index >= 0) {
            output[index] = (char) (input.charAt(index) ^ 35);
            index--;
            if (index < 0)
                break;
            output[index] = (char) (input.charAt(index) ^ 106);
            index--;
        }
        return new String(output);
    }

}
