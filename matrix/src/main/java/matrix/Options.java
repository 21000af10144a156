package matrix;

/**
 * The options of a loader.
 */
public interface Options {
}
