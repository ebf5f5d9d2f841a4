// Stand-in for the platform SDK (not the real one): the outcome of one of its calls.
package net.zalvovan;

public class Result {
	private static final String DOMAIN = "net.zalvovan";
	private static Result given;
	private final int code;
	private final String domain;
	private final String message;

	public Result(int code, String domain, String message) {
		this.code = code;
		this.domain = domain;
		this.message = message;
	}

	/** Tests only: the next call of the stand-in answers this (a failure, or an options code such as 327681) instead of success. */
	public static void setNext(Result result) {
		given = result;
	}

	/** The answer for a call: the one a test set, else success (code 0). */
	static Result next() {
		Result r = given != null ? given : new Result(0, DOMAIN, "success");
		given = null;
		return r;
	}

	/** The stand-in's own failure (code -1) for something it was not given. */
	static Result error(String message) {
		return new Result(-1, DOMAIN, message);
	}

	public int getCode() {
		return code;
	}

	public String getDomain() {
		return domain;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return code == 0;
	}
}
