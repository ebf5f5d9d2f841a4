// Stand-in for the platform SDK (not the real one): its log; what it is told is written through android.util.Log.
package net.zalvovan;

import java.util.Map;

import org.json.JSONObject;

public class Log {
	/** Tag of the lines the stand-in writes for what it was told. */
	public static final String TAG = "net.zalvovan";

	/** A debug line, written only while Configuration.setUseLog(true) is in force. */
	public static void d(String tag, String message) {
		if (Configuration.useLog) {
			android.util.Log.d(tag, message);
		}
	}

	/** Sends a game log: written under TAG as "sendGameLog <id> <detail id> <pc seq> <log as JSON>". */
	public static void sendGameLog(int logID, int logDetailID, String pcSeq, Map<String, Object> log) {
		told("sendGameLog " + logID + " " + logDetailID + " " + pcSeq + " " + new JSONObject(log));
	}

	static void told(String line) {
		android.util.Log.i(TAG, line);
	}
}
