package kr.co.seltetro.utils;

import android.webkit.CookieManager;

/**
 * What the app's web views (F3WebView overlays, the Twitter sign-in page) share.
 */
public class Web {
	/**
	 * Called once from Gateway.onCreate: the shared cookie store keeps the pages' sessions.
	 */
	public static void Init() {
		CookieManager.getInstance().setAcceptCookie(true);
	}
}
