package matrix.exception;

import matrix.Scope;
import matrix.State;

/**
 * Keeps one State per Scope; reset discards every binding at once.
 */
public interface StateHolder {

    /**
     * Bind a state to scope.
     *
     * @param scope current scope
     * @param state current state
     */
    void bind(Scope scope, State state);

    /**
     * Get state by a certain scope
     * @param scope current scope
     * @return current state
     */
    State getState(Scope scope);

    /**
     * Reset the holder.
     */
    void reset();

}
