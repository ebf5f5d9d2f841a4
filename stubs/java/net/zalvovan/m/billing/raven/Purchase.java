// Stand-in for the billing SDK (not the real one): a paid purchase, made by a test and handed out by IAP.
package net.zalvovan.m.billing.raven;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mApplicationId, mProductId, mTransactionId, mOrderId, mCurrencyCode, mSignature;
	private final long mAmountMicros;

	public Purchase(String applicationId, String productId, String transactionId, String transactionIdOnMarket,
			String currencyCodeOnMarket, long amountMicrosOnMarket, String signature) {
		mApplicationId = applicationId;
		mProductId = productId;
		mTransactionId = transactionId;
		mOrderId = transactionIdOnMarket;
		mCurrencyCode = currencyCodeOnMarket;
		mAmountMicros = amountMicrosOnMarket;
		mSignature = signature;
	}

	public String getApplicationId() { return mApplicationId; }
	public String getProductId() { return mProductId; }
	public String getTransactionId() { return mTransactionId; }
	public String getTransactionIdOnMarket() { return mOrderId; }
	public String getCurrencyCodeOnMarket() { return mCurrencyCode; }
	public long getAmountMicrosOnMarket() { return mAmountMicros; }
	public String getSignature() { return mSignature; }

	/** The signed purchase data: every field but the application id and the signature. */
	public String toJSONString() {
		try {
			return new JSONObject().put("productId", mProductId).put("transactionId", mTransactionId)
					.put("transactionIdOnMarket", mOrderId).put("currencyCodeOnMarket", mCurrencyCode)
					.put("amountMicrosOnMarket", mAmountMicros).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
