package matrix;

/**
 * The state that one exchange carries from step to step.
 */
public interface Context {
}
