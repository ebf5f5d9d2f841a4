// Stand-in for the billing SDK (not the real one): what to consume; the billing server's response names the transactions.
package net.zalvovan.m.billing.raven.refer;

public class ConsumeData {
	final boolean isPurchase;
	final String serverResponse;

	public ConsumeData(boolean isPurchase, String billingServerResponse) {
		this.isPurchase = isPurchase;
		serverResponse = billingServerResponse;
	}

	@Override
	public String toString() { return "isPurchase=" + isPurchase + " response=" + serverResponse; }
}
