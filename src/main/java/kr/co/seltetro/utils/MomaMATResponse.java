package kr.co.seltetro.utils;

import android.util.Log;

import com.mobileapptracker.MATResponse;

import org.json.JSONObject;

/**
 * Set on the tracker only when MAT_SHOW_LOG is on: logs what the tracker reports.
 */
public class MomaMATResponse implements MATResponse {
	@Override
	public void didSucceedWithData(JSONObject data) {
		Log.d("MAT", "MAT response => " + data);
	}
}
