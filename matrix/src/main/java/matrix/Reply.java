package matrix;

/**
 * The reply a session handler builds for a request.
 */
public interface Reply {
}
