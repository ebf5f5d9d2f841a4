// Stand-in for the billing SDK (not the real one): a call's outcome (response 0 is success, 1 failure).
package net.zalvovan.m.billing.raven.refer;

public class IAPResult {
	private final boolean mSuccess;
	private final String mMessage;

	IAPResult(boolean success, String message) {
		mSuccess = success;
		mMessage = message;
	}

	public boolean isSuccess() { return mSuccess; }
	public int getResponse() { return mSuccess ? 0 : 1; }
	public String getMessage() { return mMessage; }
}
