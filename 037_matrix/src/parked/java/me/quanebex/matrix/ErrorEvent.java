/*
 * Mutable record of one error or violation: a title, message and cause, the sender, match node and
 * client involved, arguments, a timestamp and a category. Every field is public and also has a
 * getter and a setter, so it can be filled either way, and no value is copied on the way in or
 * out. It also carries a static string transform that XORs characters from the end.
 */
package me.quanebex.matrix;

public class ErrorEvent implements ViolationRecord {

	public String title;
	public String message;
	public Throwable cause;
	public Sender origin;
	public MatchNode source;
	public Client owner;
	/**
	 * setArguments stores the given array itself, so later writes to that array show through
	 * getArguments.
	 */
	public Object[] arguments;
	/**
	 * No unit or clock is fixed here; it holds whatever the caller passes to setTimestamp.
	 */
	public long timestamp;
	public String category;
	
	public ErrorEvent() {}

	// XOR-decodes the string from its end, alternating between two keys
	public static String decryptString(String input) {
		int key = 5 << 3 ^ (2 ^ 5);
		int key2 = 3 << 3 ^ (2 ^ 5);
		char[] characters = ((String)input).toCharArray();
		int i = characters.length - 1;
		int k = 4 << 3 ^ 2;
		try {
			// There is no flag check here, so both keys always alternate: for length 3, indexes 2
			// and 0 get k and index 1 gets key2. An empty input skips the loop and returns an
			// empty string.
			while (i >= 0) {
				characters[i] = (char)(characters[i--] ^ k);
				try {
					if (i < 0)
						break; 
				} catch (RuntimeException exception) {
					throw rethrow(exception);
				} 
				characters[i] = (char)(characters[i--] ^ key2);
			} 
		} catch (RuntimeException exception) {
			throw rethrow(exception);
		} 
		return new String(characters);
	}

	public void setArguments(Object[] arguments) {
		this.arguments = arguments;
	}

	public String getMessage() {
		return this.message;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Sender getOrigin() {
		return this.origin;
	}

	public Object[] getArguments() {
		return this.arguments;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public Throwable getCause() {
		return cause;
	}

	public void setCause(Throwable cause) {
		this.cause = cause;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public MatchNode getSource() {
		return this.source;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Client getOwner() {
		return owner;
	}

	public void setOwner(Client owner) {
		this.owner = owner;
	}

	public String getCategory() {
		return category;
	}

	public void setOrigin(Sender origin) {
		this.origin = origin;
	}

	public void setSource(MatchNode source) {
		this.source = source;
	}

	private static RuntimeException rethrow(RuntimeException exception) {
		return exception;
	}
}
