/*
 * Stores string headers, keyed case-insensitively, plus one byte body, behind the WritableStore
 * interface.
 */
package me.quanebex.matrix;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public class HeaderedMessage implements WritableStore {
	private TreeMap<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private byte[] body;

	@Override
	public void put(String key, String value) {
		headers.put(key, value);
	}

	@Override
	public byte[] getBytes() {
		return body;
	}

	@Override
	public void write(byte[] bytes) {
		// Keeps the caller's array itself, not a copy; the body stays null until the first write.
		body = bytes;
	}

	@Override
	public boolean contains(String key) {
		return headers.containsKey(key);
	}

	@Override
	public Iterator<String> keys() {
		return Collections.unmodifiableSet(headers.keySet()).iterator();
	}

	@Override
	public String get(String key) {
		String v = headers.get(key);
		// A missing key reads as an empty string, so use contains to tell it apart from a stored
		// empty value.
		return v != null ? v : "";
	}
}
