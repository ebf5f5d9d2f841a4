/*
 * Checks the static Device and Gateway helpers against a running game activity, which must be set
 * up before they are called. Effects are read back from Robolectric shadows (clipboard, vibrator,
 * toasts, killed process) and from log lines: engine calls under the tag "Engine" and
 * protection-library calls under "NmssSa". The layout helper imitates the soft keyboard opening
 * and closing by changing the root view's height.
 */
package kr.co.seltetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import com.zalvovan.momag.ModooMarble;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	static ModooMarble start() {
		return Robolectric.buildActivity(ModooMarble.class).setup().get();
	}

	static List<String> log(String tag) {
		List<String> l = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag))
			l.add(i.msg);
		return l;
	}

	/**
	 * Resizes the root view to height h and fires the global layout listeners, as a keyboard
	 * opening or closing would.
	 */
	static void layout(View root, int h) {
		root.layout(0, 0, root.getWidth(), h);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
	}

	@Test
	public void snapshotsLocaleReadsMemoryAndReportsKeyboard() {
		Locale.setDefault(Locale.CANADA_FRENCH);
		start();
		// The locale is taken when the activity starts, so changing the default afterwards is not
		// seen.
		Locale.setDefault(Locale.JAPAN);
		assertEquals("fr_CA", Device.GetLocale());
		assertEquals("fr", Device.GetLanguage());
		assertEquals("CA", Device.GetCountry());
		assertTrue(Device.GetMemory() > 0);

		View root = Gateway.GetMainLayout().getRootView();
		int h = root.getHeight();
		// Clears the startup logs so that only keyboard reports remain.
		ShadowLog.clear();
		// With base height h, h+300 reports 300 and h+400 reports 400; returning to h reports the
		// keyboard closed once, and the repeated layout at h adds nothing.
		layout(root, h + 300);
		layout(root, h + 400);
		layout(root, h);
		layout(root, h);
		assertEquals(Arrays.asList("NativeKeyboardHight(300)", "NativeKeyboardHight(400)", "onClickKeyboardSend(0)"), log("Engine"));
	}

	@Test
	public void gatewayHelpersActAndTerminate() {
		ModooMarble a = start();
		// The language code passed in, not the default locale, picks the grouping and decimal
		// separators.
		assertEquals("1,234.50", Gateway.GetLocalNumberToString_float(1234.5f, "en"));
		assertEquals("1.234,50", Gateway.GetLocalNumberToString_float(1234.5f, "de"));
		Device.RefreshImeFocus("abc");
		EditText t = Gateway.GetEditText();
		assertEquals("abc", t.getText().toString());
		// The cursor is left after the last of the three characters.
		assertEquals(3, t.getSelectionStart());
		Gateway.SetClipboardData("copied");
		assertEquals("copied", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		Gateway.PlayVibrate();
		assertEquals(500, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		Gateway.JZalvovan_Marshmallow_Toast("t1");
		assertEquals("t1", ShadowToast.getTextOfLatestToast());
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Once READ_CONTACTS is granted, the same call shows no toast, so the count stays at one.
		Gateway.JZalvovan_Marshmallow_Toast("t2");
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(Gateway.CheckAccountSigned());

		// Finishes the activity and also kills the app's own process.
		Device.Terminate();
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void protectionRunsOnUiThreadAndGameGuardEndsProcess() throws Exception {
		ModooMarble a = start();
		ShadowLog.clear();
		// The calls are made off the main thread, and nothing is logged until the main looper
		// runs, so they are posted to it and arrive in call order.
		Thread th = new Thread(() -> {
			Gateway.NmsssetSu("ssv", "ssd");
			Gateway.Nmssrun("u1");
			Gateway.DetectAppFalsification(true, false);
		});
		th.start();
		th.join();
		assertTrue(log("NmssSa").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("setSu ssv ssd", "run u1", "detectApkIntgError true false"), log("NmssSa"));
		// Key "k" yields an empty certificate value here.
		assertEquals("", Gateway.NmssCertValue("k"));

		// Installs a package whose name contains "cheat" before the guard is called.
		PackageInfo p = new PackageInfo();
		p.packageName = "com.cheat.tool";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.packageName;
		shadowOf(a.getPackageManager()).installPackage(p);
		// Here "speedhack" matches no installed package and the process lives on, while "cheat"
		// matches part of com.cheat.tool and the process is killed.
		Device.GameGuard("speedhack");
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		Device.GameGuard("cheat");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
