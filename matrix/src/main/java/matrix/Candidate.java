package matrix;

/**
 * A candidate that a pipeline queues for its host.
 */
public interface Candidate {
}
