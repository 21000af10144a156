package matrix;

/**
 * A stage that data passes through.
 */
public interface Pipeline {
}
