/*
 * Checks the billing bridge. The catalogue set on IAP becomes the SKU list used for price and
 * currency lookups, a paid purchase is passed to the engine as JSON, and consumed transactions
 * drop out of the remaining list. Engine calls are read from "Engine" log lines written as
 * Name(argument).
 */
package kr.co.seltetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvovan.momag.ModooMarble;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZalvovanIapTest {
	@Before
	public void start() {
		Robolectric.buildActivity(ModooMarble.class).setup();
		ZalvovanIap.Init();
	}

	/**
	 * The newest Engine message.
	 */
	private static String engine() {
		List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("Engine");
		return l.get(l.size() - 1).msg;
	}

	/**
	 * Fails unless the newest call has this name, then parses the text between "Name(" and the
	 * closing parenthesis as JSON.
	 */
	private static JSONObject arg(String call) throws Exception {
		String m = engine();
		assertTrue(m, m.startsWith(call + "("));
		return new JSONObject(m.substring(call.length() + 1, m.length() - 1));
	}

	@Test
	public void paidPurchaseIsHandedOnConsumedAndNoLongerRemains() throws Exception {
		IAP.setCatalogue(Arrays.asList(new IAPSku("gem1", "1.99", "USD")));
		ZalvovanIap.GetSkuList();
		// The catalogue's currency code goes to the engine once the list is fetched.
		assertEquals("NativeSetCurrencyCode(USD)", engine());
		assertEquals("1.99", ZalvovanIap.GetPriceToProductID("gem1"));

		// The amount 1990000 reaches the engine unchanged, not converted.
		IAP.setPaid(new Purchase("app", "gem1", "t1", "o1", "USD", 1990000, "sig"));
		ZalvovanIap.OnPurchaseListener("pid", "code", "resp");
		JSONObject p = arg("NativePurchases");
		assertEquals("o1", p.getString("orderID"));
		assertEquals("gem1", p.getString("productID"));
		assertEquals("t1", p.getString("transactionID"));
		// purchaseData is itself a JSON string inside the object.
		assertEquals("app", new JSONObject(p.getString("purchaseData")).getString("applicationId"));
		assertEquals("sig", p.getString("signature"));
		assertEquals("USD", p.getString("currencyCode"));
		assertEquals(1990000, p.getLong("amount"));

		ZalvovanIap.GetRemainTransactions();
		assertEquals("t1", arg("NativeRemainTransactions").getJSONArray("purchase").getJSONObject(0).getString("transactionID"));
		// One item, named by its transaction id, is consumed, and afterwards the remaining list is
		// empty.
		ZalvovanIap.ConsumeItems(1, "{\"transactionID\":\"t1\"}");
		ZalvovanIap.GetRemainTransactions();
		assertEquals(0, arg("NativeRemainTransactions").getJSONArray("purchase").length());
	}

	@Test
	public void lookupsAndUnpaidPurchase() {
		// With no SKU list, lookups answer "" rather than failing.
		ZalvovanIap.m_skuList = null;
		assertEquals("", ZalvovanIap.GetPriceToProductID("gem1"));
		assertEquals("", ZalvovanIap.GetCurrencyCodeToProductID("gem1"));
		IAP.setCatalogue(Arrays.asList(new IAPSku("Gem1", "1.99", null), new IAPSku("gem2", "2.99", "KRW")));
		ZalvovanIap.GetSkuList();
		// With this catalogue the engine is told an empty code, although gem2 has KRW.
		assertEquals("NativeSetCurrencyCode()", engine());
		// Lookups ignore case: "GEM2" finds gem2, and "gem1" finds Gem1.
		assertEquals("2.99", ZalvovanIap.GetPriceToProductID("GEM2"));
		assertEquals("KRW", ZalvovanIap.GetCurrencyCodeToProductID("Gem2"));
		assertEquals("1.99", ZalvovanIap.GetPriceToProductID("gem1"));
		assertEquals("", ZalvovanIap.GetPriceToProductID("gem3"));
		assertEquals("", ZalvovanIap.GetCurrencyCodeToProductID("gem3"));
		// Fetching an empty catalogue replaces the earlier list.
		IAP.setCatalogue(Collections.<IAPSku>emptyList());
		ZalvovanIap.GetSkuList();
		assertEquals("", ZalvovanIap.GetPriceToProductID("gem2"));

		// No paid purchase is set in this test, so the engine gets the error call.
		ZalvovanIap.OnPurchaseListener("pid", "code", "resp");
		assertEquals("NativePurchasesError()", engine());
	}
}
