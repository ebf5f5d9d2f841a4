/*
 * Checks NMPush sending and the allow-push settings, with the engine results read through took().
 */
package com.zalvovan.N2.ZalvovanS;

import static com.zalvovan.N2.ZalvovanS.ZalvovanSTest.*;
import static org.junit.Assert.assertEquals;

import com.zalvovan.momag.ModooMarble;
import net.zalvovan.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NMPushTest {
	@Test
	public void push() {
		Robolectric.buildActivity(ModooMarble.class).setup();
		NMPush.sendPushNotification(1, new String[] { "p1", "p2" }, "hi");
		// The next SDK call is set to fail, so request 2 reports onError with an empty json.
		Result.setNext(new Result(-1, "d", "m"));
		NMPush.sendPushNotification(2, new String[0], "x");
		NMPush.setAllowPushNotification(3, 1, 2, 0);
		NMPush.getAllowPushNotification(4);
		NMPush.setAllowPushNotification(5, 2, 7, 1);
		NMPush.getAllowPushNotification(6);
		assertEquals("sendPushNotification [p1, p2] hi", ShadowLog.getLogsForTag(Log.TAG).get(0).msg);
		String a = "{\"notice\":1,\"game\":2,\"nightNotice\":0})\n";
		// Setting 2, 7, 1 is echoed back as sent, yet the following get reports game 0 while
		// notice 2 and nightNotice 1 are kept.
		assertEquals("onResult(1" + OK + ")\nonError(2, )\nonResult(3" + OK + a + "onResult(4" + OK + a + "onResult(5" + OK
				+ "{\"notice\":2,\"game\":7,\"nightNotice\":1})\nonResult(6" + OK + "{\"notice\":2,\"game\":0,\"nightNotice\":1})\n", took());
	}
}
