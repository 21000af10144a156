/*
 * Wraps one string value and tests whether it appears as a whole piece of an input. matchesAny
 * removes text matching one pattern, splits what remains with a second pattern, and compares each
 * piece for equality. Equality, hash code and toString all go through the stored value, and copy
 * builds a fresh matcher with the same value.
 */
package me.quanebex.matrix;

import java.util.regex.Pattern;

public class TagMatcher implements ValueNode {

	/**
	 * Both patterns are compiled once, at class load, from decryptString output.
	 */
	private static final Pattern stripPattern = Pattern.compile(decryptString(""));
	
	private String value;
	private static final Pattern splitPattern = Pattern.compile(decryptString(""));
	
	@Override
	public boolean matchesAny(String input) {
		String stripped = stripPattern.matcher(input).replaceAll("");
		int[] flags = Flags.get();
		for (String element : splitPattern.split(stripped)) {
			try {
				// With null flags the first piece returns false, and an input with no pieces falls
				// through to false, so the result is then always false.
				if (flags == null)
					return false;  
				try {
					// Exact, case-sensitive comparison; e.g. value "a" matches a piece "a" but not
					// "A" or "ab".
					if (this.value.equals(element))
						return true; 
				} catch (IllegalArgumentException exception) {
					throw rethrow(exception);
				} 
			} catch (IllegalArgumentException exception) {
				throw rethrow(exception);
			} 
		} 
		return false;
	}

	// XOR-decodes the string from its end, alternating between two keys
	public static String decryptString(String input) {
		int key = (3 ^ 5) << 4 ^ (2 << 2 ^ 1);
		int key2 = 2 << 3 ^ (2 ^ 5);
		char[] characters = input.toCharArray();
		int i = characters.length - 1;
		int k = (2 ^ 5) << 4 ^ (2 << 2 ^ 3);
		try {
			while (i >= 0) {
				characters[i] = (char)(characters[i--] ^ k);
				try {
					if (i < 0)
						break; 
				} catch (IllegalArgumentException exception) {
					throw rethrow(exception);
				} 
				characters[i] = (char)(characters[i--] ^ key2);
			} 
		} catch (IllegalArgumentException exception) {
			throw rethrow(exception);
		} 
		return new String(characters);
	}
	
	public TagMatcher(String value) {
		// When Flags.get() is null the constructor returns early and value stays null.
		if (Flags.get() == null)
			return; 
		try {
			// Otherwise a null value is rejected with IllegalArgumentException before it is
			// stored.
			if (value == null) {
				throw new IllegalArgumentException();
			}
		} catch (IllegalArgumentException exception) {
			throw rethrow(exception);
		} 
		this.value = value;
	}
	
	@Override
	public int hashCode() {
		return this.value.hashCode();
	}
	
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			try {
				return true;
			} catch (IllegalArgumentException exception) {
				throw rethrow(exception);
			} 
		}
		try {
			if (object == null || getClass() != object.getClass())
				return false; 
		} catch (IllegalArgumentException exception) {
			throw rethrow(exception);
		} 
		TagMatcher matcher = (TagMatcher)object;
		return this.value.equals(matcher.value);
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public ValueNode copy() {
		return new TagMatcher(getValue());
	}
	
	@Override
	public String toString() {
		return getValue();
	}

	private static IllegalArgumentException rethrow(IllegalArgumentException exception) {
		return exception;
	}
}
