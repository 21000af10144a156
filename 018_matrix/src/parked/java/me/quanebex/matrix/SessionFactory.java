/*
 * Creates a Session bound to a handler, for one variant or a list.
 */
package me.quanebex.matrix;

import java.util.List;

public interface SessionFactory {
   Session create(SessionHandler handler, SessionVariant variant);

   Session createForVariants(SessionHandler handler, List<SessionVariant> variants);
}
