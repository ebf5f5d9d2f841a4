// Stand-in for the billing SDK (not the real one): one catalogue item, made by a test.
package net.zalvovan.m.billing.raven.refer;

public class IAPSku {
	private final String mMarketId, mAmount, mCurrencyCd;

	public IAPSku(String marketId, String amount, String currencyCd) {
		mMarketId = marketId;
		mAmount = amount;
		mCurrencyCd = currencyCd;
	}

	public String getMarketId() { return mMarketId; }
	public String getAmount() { return mAmount; }
	public String getCurrencyCd() { return mCurrencyCd; }
}
