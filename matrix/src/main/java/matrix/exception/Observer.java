package matrix.exception;

import matrix.Transition;

/**
 * Observe and react to transitions
 */
public interface Observer {

    /**
     * Called in pairs around a transition, entering and then leaving it.
     */
    void onEnter(Transition transition);
    void onExit(Transition transition);

}
