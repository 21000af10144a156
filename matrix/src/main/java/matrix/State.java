package matrix;

/**
 * A state bound to a scope.
 */
public interface State {
}
