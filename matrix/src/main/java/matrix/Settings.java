package matrix;

/**
 * The settings of a loader.
 */
public interface Settings {
}
