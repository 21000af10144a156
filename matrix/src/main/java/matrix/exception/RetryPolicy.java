package matrix.exception;

import java.io.IOException;

import matrix.Context;

/**
 * Decides whether to retry after an IOException
 */
public interface RetryPolicy {

    /**
     * Given the failure, attempt number and context, returns whether another attempt should be
     * made.
     */
    boolean shouldRetry(IOException e, int attempt, Context context);

}
