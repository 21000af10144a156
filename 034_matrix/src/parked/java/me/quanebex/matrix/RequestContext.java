package me.quanebex.matrix;

public class RequestContext implements Record {

	/**
	 * Fields are public, so writes can bypass the setters.
	 */
	public String host;
	public PermissionNode handler;
	public String title;
	public Options requestType;
	public Check response;
	public long timestamp;
	public Throwable error;
	public Object[] arguments;
	public String message;

	/**
	 * Getters map onto fields by role: label is host, key is handler, text is title, cause is
	 * error.
	 */
	@Override
	public String getLabel() {
		return this.host;
	}

	@Override
	public void setHost(String host) {
		this.host = host;
	}

	@Override
	public PermissionNode getKey() {
		return this.handler;
	}

	@Override
	public String getText() {
		return this.title;
	}

	@Override
	public void setHandler(PermissionNode value) {
		this.handler = value;
	}

	@Override
	public void setError(Throwable cause) {
		this.error = cause;
	}

	@Override
	public Throwable getCause() {
		return this.error;
	}

	@Override
	public Check getResponse() {
		return this.response;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	@Override
	public long getTimestamp() {
		return this.timestamp;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public Object[] getArgs() {
		return this.arguments;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public void setResponse(Check response) {
		this.response = response;
	}

	@Override
	public void setArguments(Object[] params) {
		this.arguments = params;
	}

	@Override
	public Options getOptions() {
		return this.requestType;
	}

	@Override
	public void setRequestType(Options value) {
		this.requestType = value;
	}

	@Override
	public void setTimestamp(long stamp) {
		this.timestamp = stamp;
	}

	// XORs the characters from the end backwards, alternating between two keys
	public static String unscramble(String key) {
		String value = key;
		int length = value.length();
		char[] result = new char[length];
		int stage = length - 1;
		int xorVal = 3;
		int val1 = (2 ^ 5) << 3 ^ 5;
		while(stage >= 0) {
			result[stage] = (char) (value.charAt(stage) ^ val1);
			stage--;

			if(stage < 0) break;

			result[stage] = (char) (value.charAt(stage) ^ xorVal);
			stage--;
		}
		return new String(result);
	}
}
