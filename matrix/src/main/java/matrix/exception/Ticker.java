/*
 * Contract judging a Response at a numbered tick and exposing a deadline.
 */
package matrix.exception;

import matrix.Context;
import matrix.Response;

public interface Ticker {

    boolean tick(Response object, int tick, Context context);

    long getDeadline();

}
