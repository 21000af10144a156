/*
 * Parses a decimal int into an Optional; on NumberFormatException the handler receives the
 * exception and an empty Optional returns, so "12" gives 12 and "x" gives empty.
 */
package me.quanebex.matrix;

import java.util.Optional;
import java.util.function.Consumer;

public class SafeIntParser {

    public static Optional<Integer> parseIntOr(String integer, Consumer<NumberFormatException> or) {
        try {
            int parsed = Integer.parseInt(integer);
            return Optional.of(parsed);
        } catch (NumberFormatException ex) {
            or.accept(ex);
            return Optional.empty();
        }
    }
}
