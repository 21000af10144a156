package matrix;

/**
 * The result of opening a session on a connection.
 */
public interface Result {
}
