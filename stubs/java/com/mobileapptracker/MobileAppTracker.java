// Stand-in for the MobileAppTracker SDK (not the real one): no attribution server. Each measurement
// is logged under the tag "MobileAppTracker" and told to the set MATResponse.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileAppTracker {
	private static MobileAppTracker sInstance = null;
	/** What every measurement carries: ids, existing user, referral. */
	private final JSONObject mParams = new JSONObject();
	private MATResponse mResponse = null;

	private MobileAppTracker(String advertiserId, String conversionKey) {
		put(mParams, "advertiser_id", advertiserId);
		put(mParams, "conversion_key", conversionKey);
	}

	/** The first call makes the tracker; later calls answer it. */
	public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
		if (sInstance == null) {
			sInstance = new MobileAppTracker(advertiserId, conversionKey);
		}
		return sInstance;
	}

	/** The tracker that init made. */
	public static synchronized MobileAppTracker getInstance() {
		return sInstance;
	}

	public void setMATResponse(MATResponse response) { mResponse = response; }
	public void setExistingUser(boolean existing) { put(mParams, "existing_user", existing); }
	public void setUserId(String id) { put(mParams, "user_id", id); }
	public void setFacebookUserId(String id) { put(mParams, "facebook_user_id", id); }
	public void setGoogleUserId(String id) { put(mParams, "google_user_id", id); }
	public void setTRUSTeId(String id) { put(mParams, "truste_id", id); }

	/** The calling package and the intent's data of the activity that opened the app. */
	public void setReferralSources(Activity activity) {
		put(mParams, "referral_source", activity.getCallingPackage());
		put(mParams, "referral_url", activity.getIntent() != null ? activity.getIntent().getDataString() : null);
	}

	public void measureSession() {
		measure("session", null);
	}

	public void measureEvent(String eventName) {
		measureEvent(new MATEvent(eventName));
	}

	public void measureEvent(MATEvent event) {
		measure("conversion", event);
	}

	private void measure(String action, MATEvent event) {
		JSONObject data;
		try {
			data = new JSONObject(mParams.toString()).put("action", action);
			if (event != null) {
				data.put("event", event.name).put("revenue", event.revenue)
						.put("currency_code", event.currencyCode).put("advertiser_ref_id", event.advertiserRefId);
				if (event.items != null) {
					JSONArray items = new JSONArray();
					for (MATEventItem item : event.items) {
						items.put(new JSONObject().put("item", item.item).put("quantity", item.quantity)
								.put("unit_price", item.unitPrice));
					}
					data.put("items", items);
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Log.i("MobileAppTracker", "measure " + data);
		if (mResponse != null) {
			mResponse.didSucceedWithData(data);
		}
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
