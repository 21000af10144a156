/*
 * Extends NamedItem with a getLabel method that returns a String.
 */
package welsara;

interface NamedComponent extends NamedItem {
    String getLabel();
}
