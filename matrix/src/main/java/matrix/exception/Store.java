/*
 * Contract for adding StoredItem entries, reading them back, checking expiry and clearing.
 */
package matrix.exception;

import java.util.Date;
import java.util.List;

import matrix.StoredItem;

public interface Store {

    void put(StoredItem t);
    List<StoredItem> getAll();
    boolean isExpired(Date startTime);
    void clear();

}
