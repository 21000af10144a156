package matrix;

/**
 * A value bound under a key.
 */
public interface BoundValue {
}
