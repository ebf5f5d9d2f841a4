/*
 * Covers two ways the game activity deals with other apps. Invite links arrive as VIEW intents and
 * reach the engine through GetRunParam. Social posts start share intents chosen by which packages
 * are installed.
 */
package com.zalvovan.momag;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import java.net.URLEncoder;
import java.util.stream.Collectors;

import kr.co.seltetro.utils.Gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ModooMarbleLinkShareTest {
	static Intent link(String world, String keys) throws Exception {
		// The link carries JSON with '=' sent as '*' and '+' as '-'. The expected engine call
		// shows the original characters restored.
		String json = "{\"WORLD\":\"" + world + "\"" + keys + "}";
		String sent = URLEncoder.encode(json.replace('=', '*').replace('+', '-'), "UTF-8");
		return new Intent(Intent.ACTION_VIEW, Uri.parse("momag://invite?inviteData=" + sent));
	}

	static String runParams() {
		Gateway.GetRunParam();
		shadowOf(Looper.getMainLooper()).idle();
		// The Engine log is never cleared here, so the joined result lists every nativeRunParam
		// call so far.
		return ShadowLog.getLogsForTag("Engine").stream().map(l -> l.msg)
				.filter(m -> m.startsWith("nativeRunParam")).collect(Collectors.joining(";"));
	}

	@Test
	public void inviteLinkReachesEngineOnce() throws Exception {
		String rest = ",\"INVITETIME\":\"1700\",\"GROUP\":\"2\",\"CHANNEL\":\"3\",\"ROOMSEQ\":\"45\"";
		ActivityController<ModooMarble> c = Robolectric.buildActivity(ModooMarble.class, link("a+b=", rest + ",\"ROOMNUM\":\"6\"")).setup();
		String first = "nativeRunParam(a+b=, 1700, 2, 3, 45, 6)";
		assertEquals(first, runParams());
		// A second request sends nothing new: each link reaches the engine once.
		assertEquals(first, runParams());
		Intent second = link("w2", rest + ",\"ROOMNUM\":\"0\"");
		c.newIntent(second);
		c.newIntent(link("w3", rest));
		// The last link lacks ROOMNUM; after it, nothing reaches the engine, not even the complete
		// link sent before it.
		assertEquals(first, runParams());
		c.newIntent(second);
		// Sent again on its own, the complete link is delivered, ROOMNUM 0 included.
		assertEquals(first + ";nativeRunParam(w2, 1700, 2, 3, 45, 0)", runParams());
	}

	static Intent post(ModooMarble a, int type, String text) {
		ModooMarble.SendPostMessageToSocial(type, text);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void socialShare() {
		ModooMarble a = Robolectric.buildActivity(ModooMarble.class).setup().get();
		String[] pkgs = { "com.whatsapp", "com.twitter.android", "com.tencent.mm", "jp.naver.line.android", "com.kakao.talk" };
		for (int t = 0; t < 6; t++)
			assertFalse(ModooMarble.getIsInstalledSocial(t));
		// With no app installed, a post starts nothing.
		assertNull(post(a, 2, "hi"));
		for (int t = 0; t < 5; t++) {
			PackageInfo p = new PackageInfo();
			p.packageName = pkgs[t];
			shadowOf(a.getPackageManager()).installPackage(p);
			assertTrue(ModooMarble.getIsInstalledSocial(t));
		}
		// Type 5 matches none of the installed packages.
		assertFalse(ModooMarble.getIsInstalledSocial(5));

		Intent chooser = post(a, 0, "hi");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", share.getPackage());
		assertEquals("hi", share.getStringExtra(Intent.EXTRA_TEXT));
		PackageInfo p = new PackageInfo();
		p.packageName = "net.whatsapp.WhatsApp";
		// A second package for type 0 also counts, and once it is present the share targets it.
		shadowOf(a.getPackageManager()).installPackage(p);
		assertTrue(ModooMarble.getIsInstalledSocial(0));
		share = post(a, 0, "hi").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("net.whatsapp.WhatsApp", share.getPackage());

		// An empty type 1 text is replaced with HELLO WORLD, percent-encoded like the type 3 text
		// below (space as %20, & as %26).
		assertEquals("twitter://post?text=HELLO%20WORLD", post(a, 1, "").getDataString());
		assertEquals("line://msg/text/a%20b%26c", post(a, 3, "a b&c").getDataString());
		Intent kakao = post(a, 4, "k");
		// Type 4 gets a direct intent to its package rather than a chooser.
		assertEquals("com.kakao.talk", kakao.getPackage());
		assertEquals("k", kakao.getStringExtra(Intent.EXTRA_TEXT));
	}
}
