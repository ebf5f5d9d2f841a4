package com.zalvovan.N2.ZalvovanS;

/**
 * Payload of issueOTP; the authentication history is sent only as its size.
 */
class OTPCodeInfo {
	public String OTP;			// OTP code
	public int historyCount;	// number of authentication history entries

	OTPCodeInfo() {
		OTP = "";
		historyCount = 0;
	}
}
