// Stand-in for the app security SDK (not the real one): logs each call under the tag "NmssSa"; it issues no certificate values.
package nmss.app;

import android.app.Activity;
import android.util.Log;

public class NmssSa {
	private static final NmssSa sInstance = new NmssSa();

	public static NmssSa getInstObj() { return sInstance; }

	/** callback: callers pass null. */
	public void init(Activity activity, Object callback) { log("init " + activity.getClass().getName()); }
	public void onResume() { log("onResume"); }
	public void onPause() { log("onPause"); }
	public void setSu(String ssv, String ssd) { log("setSu " + ssv + " " + ssd); }
	public void run(String userId) { log("run " + userId); }
	public String getCertValue(String key) { log("getCertValue " + key); return null; }
	public void detectApkIntgError(boolean showMessage, boolean quit) { log("detectApkIntgError " + showMessage + " " + quit); }

	private static void log(String msg) { Log.i("NmssSa", msg); }
}
