/*
 * Interface with no members, so implementing it adds no methods.
 */
package welsara;

interface Tagged {
}
