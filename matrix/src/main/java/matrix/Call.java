package matrix;

/**
 * A request together with the endpoint it goes to.
 */
public interface Call {
}
