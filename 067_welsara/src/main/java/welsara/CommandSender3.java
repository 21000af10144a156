package welsara;

/**
 * A command as the command registry holds it.
 */
interface CommandSender3 {
    String getName();

    String getPermission();
}
