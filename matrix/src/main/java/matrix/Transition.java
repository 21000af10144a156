package matrix;

/**
 * A change from one state to another.
 */
public interface Transition {
}
