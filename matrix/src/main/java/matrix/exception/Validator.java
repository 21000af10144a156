/*
 * Contract that checks a Response from an Endpoint in a context and looks up a Call; both may
 * throw MatrixBaseException.
 */
package matrix.exception;

import matrix.Call;
import matrix.Context;
import matrix.Endpoint;
import matrix.MatrixBaseException;
import matrix.Response;

public interface Validator {

    boolean isValid(Endpoint endpoint, Response response, Context context) throws MatrixBaseException;
    Call lookup(Endpoint endpoint, Response response, Context context) throws MatrixBaseException;

}
