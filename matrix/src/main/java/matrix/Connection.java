package matrix;

/**
 * A connection that exchanges run over.
 */
public interface Connection {
}
