package welsara;

/**
 * A command as the command registry holds it.
 */
interface RegisteredCommand {
    String getName();

    String getPermission();
}
