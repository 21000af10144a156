/*
 * Contract deciding from the IOException, attempt number and context whether to retry.
 */
package matrix.exception;

import java.io.IOException;

import matrix.Context;

public interface RetryHandler {
    boolean shouldRetry(IOException exception, int attempt, Context context);
}
