/*
 * Supplies a ResultLookup together with a name for it.
 */
package me.quanebex.matrix;

public interface ResultLookupProvider {

    ResultLookup getResultLookup();

    String getResultLookupName();

}
