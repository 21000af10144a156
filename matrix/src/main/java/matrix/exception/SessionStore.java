/*
 * Contract for storing, fetching and evicting a Session by Host, plus clearing.
 */
package matrix.exception;

import matrix.Host;
import matrix.Session;

public interface SessionStore {
    void put(Host host, Session session);

    Session get(Host host);

    void evict(Host host);

    void clear();
}
