/*
 * Checks NMConfig's zone and language setters and the NMGooglePlus profile request, with the
 * engine's results read through ZalvovanSTest.took(); each test gets a freshly set up ModooMarble.
 */
package com.zalvovan.N2.ZalvovanS;

import static com.zalvovan.N2.ZalvovanS.ZalvovanSTest.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.zalvovan.momag.ModooMarble;
import kr.co.seltetro.utils.Device;
import net.zalvovan.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NMConfigTest {
	Activity a = Robolectric.buildActivity(ModooMarble.class).setup().get();

	@Test
	public void configuration() {
		// Two keyboard notices, one after setZone("dev", true) and one after setZone("real",
		// false), are expected to leave a single EDIT log.
		NMConfig.setZone("dev", true);
		Device.noticeKeyboardState2cocos(1);
		NMConfig.setZone("real", false);
		Device.noticeKeyboardState2cocos(2);
		assertEquals("real", NMConfig.getZone());
		assertEquals(1, ShadowLog.getLogsForTag("EDIT").size());
		NMConfig.setLanguage("ko_KR");
		// An unrecognised language "xx" is not applied, so ko_KR stays.
		NMConfig.setLanguage("xx");
		assertEquals("ko_KR", Configuration.getLanguage().getValue());
	}

	@Test
	public void googlePlusProfile() {
		// Before a profile is set the request reports -1 with an empty json; afterwards it reports
		// googleplusID, name and url.
		NMGooglePlus.requestMyProfile(1);
		GooglePlus.setProfile(new GooglePlus.GooglePlusProfile("g1", "Nick", "u"));
		NMGooglePlus.requestMyProfile(2);
		assertEquals("onResult(1, -1, net.zalvovan, no Google+ profile, )\nonResult(2" + OK + "{\"googleplusID\":\"g1\",\"name\":\"Nick\",\"url\":\"u\"})\n", took());
	}
}
