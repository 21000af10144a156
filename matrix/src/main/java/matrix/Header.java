package matrix;

/**
 * A header of a response.
 */
public interface Header {
}
