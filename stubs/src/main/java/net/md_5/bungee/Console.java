// Stand-in proxy's console: reads the lines that drive the proxy, from standard input or from a test, in the forms of
// the stand-in server's console where they apply.
//   a plain line              a proxy command run by the console; "stop" stops the proxy
//   @join NAME, @quit NAME    a player logs in (the login event, then the connect to the server "lobby") or leaves
//   @wait TICKS               the proxy runs that many ticks of its scheduler
//   @NAME /command args       the player runs a command (the chat event, then the command when a plug-in has it)
//   @NAME say text            the player chats (the chat event)
//   @NAME perm NODE [true|false]   the player is given (or refused) a permission, as the proxy's config.yml gives it
package net.md_5.bungee;

import java.util.ArrayList;
import java.util.List;

public class Console {
    private final BungeeCord proxy;

    Console(BungeeCord proxy) {
        this.proxy = proxy;
    }

    /** Runs the lines in order and returns the output they made. */
    public List<String> run(String... lines) {
        int before = proxy.output().size();
        for (String line : lines) {
            run(line);
        }
        List<String> all = proxy.output();
        return new ArrayList<>(all.subList(before, all.size()));
    }

    public void run(String line) {
        line = line.trim();
        if (line.isEmpty() || !proxy.isRunning()) {
            return;
        }
        if (!line.startsWith("@")) {
            if (!proxy.getPluginManager().dispatchCommand(proxy.getConsole(), line)) {
                if (line.equals("stop")) {
                    proxy.stop();
                } else {
                    proxy.getLogger().info("Command not found");
                }
            }
            return;
        }
        String[] parts = line.substring(1).split(" ", 2);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0]) {
            case "join":
                proxy.join(rest);
                return;
            case "quit":
                player(rest).quit();
                return;
            case "wait":
                for (int i = Integer.parseInt(rest); i > 0; i--) {
                    proxy.tick();
                }
                return;
            default:
                playerLine(player(parts[0]), rest);
        }
    }

    private UserConnection player(String name) {
        UserConnection player = (UserConnection) proxy.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " is online");
        }
        return player;
    }

    private void playerLine(UserConnection player, String line) {
        if (line.startsWith("/")) {
            player.chat(line);
            return;
        }
        String[] words = line.split(" ");
        switch (words[0]) {
            case "perm":
                player.setPermission(words[1], words.length < 3 || Boolean.parseBoolean(words[2]));
                break;
            case "say":
                player.chat(line.substring(4));
                break;
            default:
                throw new IllegalArgumentException("Unknown player line: " + line);
        }
    }
}
