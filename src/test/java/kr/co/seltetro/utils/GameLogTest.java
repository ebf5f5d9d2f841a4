/*
 * Checks that a game log reaches the ZalvovanS logger only once a session exists, and that its
 * JSON payload passes through when valid but becomes {} otherwise.
 */
package kr.co.seltetro.utils;

import static org.junit.Assert.assertEquals;

import com.zalvovan.N2.ZalvovanS.ZalvovanS;
import com.zalvovan.momag.ModooMarble;
import java.util.List;
import net.zalvovan.Log;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameLogTest {
	@Test
	public void sendsTheKeysOnlyWithASession() {
		Robolectric.buildActivity(ModooMarble.class).setup();
		// Sent before any session exists, so nothing is logged for it.
		Gateway.JZalvovanSendLog(1, 2, "g", "u", "pc", "{\"a\":1}");
		ZalvovanS.createSession(0);
		Gateway.JZalvovanSendLog(3, 4, "g", "u", "pc", "{\"a\":1,\"b\":\"x\"}");
		Gateway.JZalvovanSendLog(5, 6, "g", "u", "pc", "no json");
		List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag(Log.TAG);
		assertEquals(2, l.size());
		assertEquals("sendGameLog 3 4 pc {\"a\":1,\"b\":\"x\"}", l.get(0).msg);
		// "no json" became {}, and the g and u arguments never appear in the logged line.
		assertEquals("sendGameLog 5 6 pc {}", l.get(1).msg);
	}
}
