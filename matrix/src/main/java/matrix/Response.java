package matrix;

/**
 * The answer to a request.
 */
public interface Response {
}
