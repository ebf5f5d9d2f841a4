package com.zalvovan.N2.ZalvovanS;

/**
 * Payload of requestOTPInfo: the OTP's player and how many wrong OTPs were entered.
 */
class OTPCodeExtendInfo extends OTPCodeInfo {
	public String playerID;			// player ID the OTP belongs to
	public String region;			// region of that player
	public int failCount;			// wrong OTP inputs
	public String retryDatetime;	// time input is allowed again

	OTPCodeExtendInfo() {
		playerID = "";
		region = "";
		failCount = 0;
		retryDatetime = "";
	}
}
