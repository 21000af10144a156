package welsara.api;

/**
 * Turns a player name typed in a command into the name the punishment is stored under.
 * The default keeps the name as it is.
 */
public interface PlayerProvider {
    PlayerProvider DEFAULT = name -> name;

    String provide(String name);

    static PlayerProvider get() {
        return DEFAULT;
    }
}
