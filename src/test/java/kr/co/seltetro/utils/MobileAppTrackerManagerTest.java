/*
 * Checks what MobileAppTrackerManager measures by reading log lines. Each measurement is logged
 * under "MobileAppTracker" as "measure " followed by a JSON object, which the helpers parse back.
 * The first activity start measures a session; later calls measure a tutorial, purchases, a named
 * event and the billing log's purchase.
 */
package kr.co.seltetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import com.zalvovan.momag.ModooMarble;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MobileAppTrackerManagerTest {
	/**
	 * The newest message for the tag; it throws when there is none.
	 */
	private static String last(String tag) {
		List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag(tag);
		return l.get(l.size() - 1).msg;
	}

	private static JSONObject measured() throws Exception {
		// Strips the "measure " prefix before parsing.
		return new JSONObject(last("MobileAppTracker").substring("measure ".length()));
	}

	@Test
	public void tracksSessionTutorialPurchaseAndEvents() throws Exception {
		// Set before the activity starts, so the response line under "MAT" is logged as well.
		MobileAppTrackerManager.MAT_SHOW_LOG = true;
		Robolectric.buildActivity(ModooMarble.class).setup();
		JSONObject m = measured();
		assertEquals("session", m.getString("action"));
		assertEquals("YOUR_MAT_ADVERTISER_ID", m.getString("advertiser_id"));
		assertEquals("MAT response => " + m, last("MAT"));

		// A later start keeps the first activity: its referral is measured.
		Robolectric.buildActivity(ModooMarble.class, new Intent(Intent.ACTION_VIEW, Uri.parse("x://y"))).setup();
		assertFalse(measured().has("referral_url"));

		// The four ids are measured as user_id, facebook_user_id, google_user_id and truste_id, in
		// argument order.
		MobileAppTrackerManager.onTutorialComplete("u1", "f1", "g1", "c1");
		m = measured();
		assertEquals("tutorial_complete", m.getString("event"));
		assertEquals("u1|f1|g1|c1", m.getString("user_id") + "|" + m.getString("facebook_user_id") + "|"
				+ m.getString("google_user_id") + "|" + m.getString("truste_id"));

		// The price is in micro-units: the commas are dropped and 1990000 / 1000000 = 1.99, which
		// is used both as revenue and as the item's unit price.
		MobileAppTrackerManager.onPurchase("gem1", "t1", "1,990,000", "USD");
		m = measured();
		assertEquals("Purchase", m.getString("event"));
		assertEquals(1.99, m.getDouble("revenue"), 1e-9);
		assertEquals(1.99, m.getJSONArray("items").getJSONObject(0).getDouble("unit_price"), 1e-9);
		assertEquals("gem1", m.getJSONArray("items").getJSONObject(0).getString("item"));
		assertEquals("USD", m.getString("currency_code"));
		assertEquals("t1", m.getString("advertiser_ref_id"));
		// A price that is not a number, or is null, still measures a purchase, with revenue 0.
		MobileAppTrackerManager.onPurchase("gem1", "t2", "free", "USD");
		assertEquals(0, measured().getDouble("revenue"), 0);
		MobileAppTrackerManager.onPurchase("gem1", "t4", null, "USD");
		// Both reads parse the same latest line.
		assertEquals("t4|0.0", measured().getString("advertiser_ref_id") + "|" + measured().getDouble("revenue"));

		MobileAppTrackerManager.onGeneralEvent("level_up");
		assertEquals("level_up", measured().getString("event"));

		// The billing log measures its purchase with its own parsing: "1,200" is 1200, not micro-units.
		ModooMarble.SendMATBillingLog("gem2", "t3", "1,200", "KRW");
		// The billing log also writes its own line under "MATPURCHASE".
		assertEquals("ProductID:gem2 TransactionID:t3 Price:1,200 CODE:KRW", last("MATPURCHASE"));
		m = measured();
		assertEquals("Purchase", m.getString("event"));
		assertEquals(1200, m.getDouble("revenue"), 0);
		assertEquals("gem2", m.getJSONArray("items").getJSONObject(0).getString("item"));
		assertEquals(1200, m.getJSONArray("items").getJSONObject(0).getDouble("unit_price"), 0);
		assertEquals("KRW|t3", m.getString("currency_code") + "|" + m.getString("advertiser_ref_id"));
	}
}
