// Stand-in for the billing SDK (not the real one): what to buy.
package net.zalvovan.m.billing.raven.refer;

public class PurchaseData {
	final String platformId, platformCode, serverResponse;

	public PurchaseData(String platformId, String platformCode, String serverResponse) {
		this.platformId = platformId;
		this.platformCode = platformCode;
		this.serverResponse = serverResponse;
	}

	@Override
	public String toString() { return "platformId=" + platformId + " platformCode=" + platformCode + " response=" + serverResponse; }
}
