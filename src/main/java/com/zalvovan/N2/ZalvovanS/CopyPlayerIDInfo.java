package com.zalvovan.N2.ZalvovanS;

/**
 * Payload of copyPlayerIDWithOTP; OTP is the code that was entered.
 */
class CopyPlayerIDInfo {
	public String OTP;				// OTP code entered
	public int failCount;			// wrong OTP inputs
	public String retryDatetime;	// time input is allowed again

	CopyPlayerIDInfo() {
		OTP = "";
		failCount = 0;
		retryDatetime = "";
	}
}
