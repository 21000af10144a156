package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Player;

public class RandomHelper {
    private static final String[] words = new String[]{
            StringDecoderA.decodeString(""),
            StringDecoderB.decryptString(""),
            StringDecoderA.decodeString(""),
            StringDecoderB.decryptString(""),
            StringDecoderA.decodeString(""),
            StringDecoderB.decryptString(""),
            StringDecoderA.decodeString(""),
            StringDecoderB.decryptString(""),
            StringDecoderA.decodeString(""),
            StringDecoderB.decryptString(""),
            StringDecoderA.decodeString(""),
            StringDecoderB.decryptString(""),
            StringDecoderA.decodeString(""),
            StringDecoderB.decryptString(""),
            StringDecoderA.decodeString(""),
            StringDecoderB.decryptString(""),
            StringDecoderA.decodeString(""),
            StringDecoderB.decryptString(""),
            StringDecoderA.decodeString(""),
            StringDecoderB.decryptString(""),
            StringDecoderA.decodeString(""),
            StringDecoderB.decryptString(""),
            StringDecoderA.decodeString(""),
            StringDecoderB.decryptString(""),
            StringDecoderA.decodeString(""),
            StringDecoderB.decryptString("")
    };

    public static String randomOtherPlayerName(Player player) {
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        players.remove(player);
        if (players.isEmpty()) return randomWords();
        Player other = players.get(new Random().nextInt(players.size()));
        return other.getName();
    }

    public static String randomWords() {
        String[] table = StringTable.table();
        int length = 5 + new Random().nextInt(6);
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        while(i < length){
            stringBuilder.append(words[new Random().nextInt(words.length)]);
            if(table == null) return stringBuilder.toString();
            i++;
        }
        return stringBuilder.toString();
    }

    public static int randomOrBatId(boolean useRandom) {
        String[] table = StringTable.table();
        if(table == null) return useRandom ? 1 : 0;
        if(useRandom) return 100000 + new Random().nextInt(100000);
        // spawns a bat, removes it again and returns its entity id
        World world = Bukkit.getWorlds().get(0);
        Bat bat = world.spawn(new Location(world, 0,0,0), Bat.class);
        if(bat.isDead()) return bat.getEntityId();
        bat.remove();
        return bat.getEntityId();
    }
}
