/*
 * Exposes an optional value: whether one is present, and the value itself.
 */
package welsara;

interface ValueHolder {
   boolean isPresent();

   Object getValue();
}
