/*
 * Extends FieldData with a label string and a short status code.
 */
package me.quanebex.matrix;

public interface StatusData extends FieldData {
   String getLabel();

   short getCode();
}
