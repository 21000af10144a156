package matrix;

/**
 * The metadata stream of a connection.
 */
public interface Stream2 {
}
