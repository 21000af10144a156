/*
 * Contract for registering RegistryItems, listing them, checking expiry against a Date, and
 * clearing.
 */
package matrix.exception;

import java.util.Date;
import java.util.List;

import matrix.RegistryItem;

public interface Registry {
    void register(RegistryItem item);

    List<RegistryItem> getEntries();

    boolean isExpired(Date date);

    void clear();
}
