/*
 * Text that can be read line by line or as bytes, converted, and checked for containment.
 */
package me.quanebex.matrix;

import java.util.Iterator;

public interface TextSource {
	Iterator<String> lines();
	String convert(String lc);
	boolean contains(String lc);
	byte[] readBytes();
}
