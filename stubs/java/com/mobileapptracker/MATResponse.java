// Stand-in for the MobileAppTracker SDK (not the real one): told what the tracker measured.
package com.mobileapptracker;

import org.json.JSONObject;

public interface MATResponse {
	void didSucceedWithData(JSONObject data);
}
