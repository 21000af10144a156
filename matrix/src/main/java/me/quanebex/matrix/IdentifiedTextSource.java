/*
 * A TextSource that also carries a label string and a short code.
 */
package me.quanebex.matrix;

public interface IdentifiedTextSource extends TextSource {
	String label();
	short code();
}
