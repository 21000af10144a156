package matrix;

/**
 * A request to a host.
 */
public interface Request {
}
