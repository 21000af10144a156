package matrix;

/**
 * A session of the older form, still handed out by clients.
 */
public interface LegacySession {
}
