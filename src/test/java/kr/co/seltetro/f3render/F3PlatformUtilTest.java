/*
 * Exercises the static platform helpers against a launched game activity. It covers APK and obb
 * path lookup, language, random UUIDs, the clipboard, network status, keyboard hiding, external
 * paths, and a message box shown from a background thread.
 */
package kr.co.seltetro.f3render;

import static kr.co.seltetro.f3render.F3PlatformUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import com.zalvovan.momag.ModooMarble;
import java.io.File;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class F3PlatformUtilTest {
	static Activity start() {
		return Robolectric.buildActivity(ModooMarble.class).setup().get();
	}

	@Test
	public void answersApkPathLanguageUuidAndClipboard() throws Exception {
		Activity a = start();
		assertEquals(a.getApplicationInfo().sourceDir, getApkFilePath());
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.zalvovan.momag/main.1.com.zalvovan.momag.obb");
		obb.getParentFile().mkdirs();
		obb.createNewFile();
		// Once main.1.<package>.obb exists in the obb folder, it is reported instead of the APK.
		assertEquals(obb.getPath(), getApkFilePath());

		Locale.setDefault(Locale.GERMANY);
		// Only the language part of the locale is returned: de for Germany.
		assertEquals("de", getCurrentLanguage());
		String u = generateRandomUUID();
		// This is the 8-4-4-4-12 hex layout of a standard UUID, and two calls give different
		// values.
		assertTrue(u.matches("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}"));
		assertNotEquals(u, generateRandomUUID());
		setClipboardString("abc");
		assertEquals("abc", getClipboardString());
	}

	@Test
	public void reportsNetworkStatus() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) start().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(null);
		assertEquals(NETWORK_NONE, checkNetworkStatus());
		int[][] cases = { { ConnectivityManager.TYPE_WIFI, NETWORK_WIFI }, { ConnectivityManager.TYPE_MOBILE, NETWORK_CELLULAR },
				{ ConnectivityManager.TYPE_ETHERNET, NETWORK_UNKNOWN } };
		for (int[] c : cases) {
			cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, c[0], 0, true, NetworkInfo.State.CONNECTED));
			assertEquals(c[1], checkNetworkStatus());
		}
		// Type 1 is TYPE_WIFI, but with isConnected false the status is none.
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, false, NetworkInfo.State.CONNECTED));
		assertEquals(NETWORK_NONE, checkNetworkStatus());
	}

	@Test
	public void hidesKeyboardKeepsFirstPathAndShowsMessage() throws Exception {
		Activity a = start();
		View t = a.findViewById(com.zalvovan.momag.R.id.textField);
		shadowOf(a).setCurrentFocus(t);
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The field is focused and the keyboard shown first, so hiding has something to act on.
		imm.showSoftInput(t, 0);
		hideSoftKeyboard();
		assertFalse(shadowOf(imm).isSoftInputVisible());

		String cache = a.getExternalCacheDir().getPath(), files = a.getExternalFilesDirs(null)[0].getPath();
		// cache is the external cache directory and files the first external files directory.
		// getExternalPath and getExternalCachePath() also answer the cache path.
		assertEquals(cache, getExternalCachePath(true));
		assertEquals(files, getExternalFilePath(false));
		assertEquals(cache, getExternalPath());
		assertEquals(cache, getExternalCachePath());

		Thread th = new Thread(() -> showMessageBox("Title", "Text"));
		th.start();
		th.join();
		// Called from a plain thread, the box still shows once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Title", shadowOf(d).getTitle());
		assertEquals("Text", shadowOf(d).getMessage());
	}
}
