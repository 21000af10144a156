package matrix;

/**
 * A session with a host.
 */
public interface Session {
}
