package matrix;

/**
 * An entry that listeners hear being added and removed.
 */
public interface Entry {
}
