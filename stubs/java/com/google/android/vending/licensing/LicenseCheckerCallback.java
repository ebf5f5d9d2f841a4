// Stand-in for Google's licensing library (not the real one): the answer of a licence check.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	/** The licence server refused: the app is not licensed. */
	void dontAllow();
}
