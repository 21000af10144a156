/*
 * Contract for checking whether a host's response is allowed, resolving its headers into a
 * name-keyed map, queueing Candidates from them, and storing or removing a host's Session. The map
 * resolveAll returns matches enqueue's first parameter, so the two chain.
 */
package matrix.exception;

import java.util.Map;
import java.util.Queue;

import matrix.Candidate;
import matrix.Context;
import matrix.Header;
import matrix.Host;
import matrix.ResolveException;
import matrix.Response;
import matrix.Session;

public interface Pipeline {
    boolean isAllowed(Host host, Response response, Context context);

    Map<String, Header> resolveAll(Host host, Response response, Context context) throws ResolveException;

    Queue<Candidate> enqueue(Map<String, Header> headers, Host host, Response response, Context context) throws ResolveException;

    void store(Host host, Session session, Context context);

    void remove(Host host, Session session, Context context);
}
