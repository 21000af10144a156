/*
 * Supplies randomized values: the name of another online player, an entity id, and a string built
 * from random picks out of a fixed word table. Each call creates its own Random, and when no other
 * player is online the name falls back to that string.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Player;

public class RandomValues {
    /**
     * Entries alternate between StringDecoderA and Delimiter results, and lines() picks among them
     * uniformly, so repeats are possible.
     */
    private static final String[]
    splitWords = new String[] {
        StringDecoderA.decode(""),
        Delimiter.decode(""),
        StringDecoderA.decode(""),
        Delimiter.decode(""),
        StringDecoderA.decode(""),
        Delimiter.decode(""),
        StringDecoderA.decode(""),
        Delimiter.decode(""),
        StringDecoderA.decode(""),
        Delimiter.decode(""),
        StringDecoderA.decode(""),
        Delimiter.decode(""),
        StringDecoderA.decode(""),
        Delimiter.decode(""),
        StringDecoderA.decode(""),
        Delimiter.decode(""),
        StringDecoderA.decode(""),
        Delimiter.decode(""),
        StringDecoderA.decode(""),
        Delimiter.decode(""),
        StringDecoderA.decode(""),
        Delimiter.decode(""),
        StringDecoderA.decode(""),
        Delimiter.decode(""),
        StringDecoderA.decode(""),
        Delimiter.decode("")
    };
    
    /**
     * Works on a copy of the online players, so removing c leaves the server's own collection
     * alone. If c is the only player online, the result of lines() is returned instead of a name.
     */
    public static String randomOtherPlayerName(Player c) {
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        players.remove(c);
        if (players.isEmpty()) {
            return lines();
        }
        return players.get(new Random().nextInt(players.size())).getName();
    }
    
    /**
     * With b true, the result is between 100000 and 199999 inclusive. With b false, a bat is
     * spawned at 0,0,0 in the first world and its entity id is returned. With null flags, the
     * result is just 1 or 0.
     */
    public static int randomId(boolean b) {
        int[] flags = Flags.getFlags();
        if (flags == null) {
            return b ? 1 : 0;
        }
        if (b) {
            return 100000 + new Random().nextInt(100000);
        }
        // spawn a throwaway bat to obtain a fresh entity id
        World w = Bukkit.getWorlds().get(0);
        Bat mock = (Bat) w.spawn(new Location(w, 0, 0, 0), Bat.class);
        if (!mock.isDead()) {
            mock.remove();
        }
        // The id is read after the bat is removed; it is the id the server assigned when the bat
        // was spawned.
        return mock.getEntityId();
    }
    
    public static String lines() {
        int[] flags = Flags.getFlags();
        // nextInt(6) yields 0 to 5, so there are between 5 and 10 picks. With null flags, the loop
        // stops after the first pick.
        int number = 5+new Random().nextInt(6);
        StringBuilder lines = new StringBuilder();
        for (int i = 0;i < number; i++) {
            lines.append(splitWords[new Random().nextInt(splitWords.length)]);
            if (flags == null) {
                break;
            }
        }
        return lines.toString();
    }
}
