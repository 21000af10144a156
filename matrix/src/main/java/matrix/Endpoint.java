package matrix;

/**
 * A place a request can be sent to.
 */
public interface Endpoint {
}
