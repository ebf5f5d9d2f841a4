/*
 * Drives the ZalvovanS bridge under Robolectric and compares the results the engine received, as
 * text gathered by took(). NAME_ASCENDING runs the tests in the order a, b, c, and start() sets up
 * a fresh ModooMarble before each. Result.setNext sets the outcome of the next SDK call, and
 * Session.setNextOptions the connect options that a later sign-in or connect reports.
 */
package com.zalvovan.N2.ZalvovanS;

import static net.zalvovan.Session.ChannelConnectOptionType.*;
import static org.junit.Assert.*;

import com.zalvovan.momag.ModooMarble;
import java.util.Arrays;
import java.util.Locale;
import net.zalvovan.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ZalvovanSTest {
	/**
	 * Tail of every successful onResult: code 0, domain net.zalvovan, message success.
	 */
	static final String OK = ", 0, net.zalvovan, success, ";

	/** The NMResult lines the engine got since the last call. */
	static String took() {
		StringBuilder b = new StringBuilder();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Engine"))
			if (i.msg.startsWith("NMResult")) b.append(i.msg.substring(9)).append('\n');
		// Clearing the log makes the next call return only lines logged after this one.
		ShadowLog.clear();
		return b.toString();
	}

	@Before
	public void start() {
		Robolectric.buildActivity(ModooMarble.class).setup();
	}

	@Test
	public void aWithoutSessionEveryCallFails() {
		// The first createSession fails, so no session exists, and every call after it also
		// reports onError with an empty json: ids 0 to 11.
		Result.setNext(new Result(-1, "d", "m"));
		ZalvovanS.createSession(0);
		ZalvovanS.signIn(1);
		ZalvovanS.resetSession(2);
		ZalvovanS.requestMyProfile(3);
		ZalvovanS.setChannelSignIn(4);
		ZalvovanS.issueOTP(5);
		ZalvovanS.requestOTPInfo(6, "1");
		ZalvovanS.copyPlayerIDWithOTP(7, "1");
		ZalvovanS.setWorld(8, "1");
		ZalvovanS.connectToChannel(9, 1);
		ZalvovanS.disconnectFromChannel(10, 1);
		ZalvovanS.selectChannelConnectOption(11, 1);
		String e = "";
		for (int i = 0; i < 12; i++) e += "onError(" + i + ", )\n";
		assertEquals(e, took());
	}

	@Test
	public void bSession() {
		ZalvovanS.createSession(1);
		// Even with the next result set to fail, a second createSession reports onSuccess(2);
		// setNext(null) then lets the following calls run with no set outcome.
		Result.setNext(new Result(-1, "d", "m"));
		ZalvovanS.createSession(2);
		Result.setNext(null);
		// Without setLanguage the language follows the device locale.
		assertEquals(Locale.getDefault().toString(), Configuration.getLanguage().getValue());
		ZalvovanS.signIn(3);
		ZalvovanS.setChannelSignIn(4);
		// The pending setChannelSignIn(4) reports only once channel 1 connects, which is why
		// onResult(4) comes after onResult(5) below.
		ZalvovanS.connectToChannel(5, 1);
		// Channel 3 is reported as -1 "no channel".
		ZalvovanS.connectToChannel(6, 3);
		ZalvovanS.setWorld(7, "101");
		ZalvovanS.requestMyProfile(8);
		ZalvovanS.issueOTP(9);
		Session s = Session.getInstance();
		String id = s.getPlayerID(), c = Locale.getDefault().getCountry(), r = took();
		// The OTP is cut out of the issueOTP result and must be twelve digits.
		String otp = r.replaceAll("(?s).*OTP\":\"(\\d*).*", "$1");
		assertTrue(otp.matches("\\d{12}"));
		assertEquals("onSuccess(1, )\nonSuccess(2, )\nonResult(3" + OK + ")\nonResult(5" + OK + ")\nonResult(4" + OK + "{ \"channel\" : 1 })\n"
				+ "onResult(6, -1, net.zalvovan, no channel, )\nonSuccess(7, { \"world\" : 101 })\n"
				+ "onSuccess(8, {\"playerID\":\"" + id + "\",\"token\":\"" + s.getGameToken() + "\",\"joinedCountry\":\"" + c + "\",\"country\":\"" + c
				+ "\",\"region\":\"" + c + "\",\"world\":\"101\",\"facebookID\":\"" + s.getChannelID(Channel.Facebook) + "\"})\n"
				+ "onResult(9" + OK + "{\"OTP\":\"" + otp + "\",\"historyCount\":0})\n", r);
		// An unknown OTP counts one failure; that failCount of 1 is still reported by the valid
		// request 11 and by the copy 15.
		ZalvovanS.requestOTPInfo(10, "0");
		ZalvovanS.requestOTPInfo(11, otp);
		ZalvovanS.disconnectFromChannel(12, 1);
		ZalvovanS.resetSession(13);
		// After resetSession the profile holds only the country.
		ZalvovanS.requestMyProfile(14);
		ZalvovanS.copyPlayerIDWithOTP(15, otp);
		// Copying with the player's own OTP leaves the player ID unchanged.
		assertEquals(id, s.getPlayerID());
		String f = "\",\"failCount\":1,\"retryDatetime\":\"\"";
		assertEquals("onResult(10, -1, net.zalvovan, unknown OTP, {\"failCount\":1,\"retryDatetime\":\"\",\"OTP\":\"0\",\"historyCount\":0})\n"
				+ "onResult(11" + OK + "{\"playerID\":\"" + id + "\",\"region\":\"" + c + f + ",\"OTP\":\"" + otp + "\",\"historyCount\":0})\n"
				+ "onResult(12" + OK + ")\nonSuccess(13, )\nonSuccess(14, {\"country\":\"" + c + "\"})\n"
				+ "onResult(15" + OK + "{\"OTP\":\"" + otp + f + "})\n", took());
	}

	@Test
	public void cConnectOptions() {
		ZalvovanS.createSession(0);
		ZalvovanS.setChannelSignIn(0);
		// Sign-in with code 327681 reports these options keyed 1 and 3, with the Load option's
		// player and region as loadPlayerID and loadRegion.
		Session.setNextOptions(Arrays.asList(new Session.ChannelConnectOption(LoadChannelConnection, Channel.Facebook, "p2", "f2", "KR"),
				new Session.ChannelConnectOption(CancelChannelConnection, Channel.Facebook, "p3", "f3", "JP")));
		Result.setNext(new Result(327681, "d", "m"));
		ZalvovanS.signIn(1);
		// Choosing 2, which was not offered, and then 1 both report onError.
		ZalvovanS.selectChannelConnectOption(2, 2);
		ZalvovanS.selectChannelConnectOption(3, 1);
		String o = "{\"type\":\"UpdateChannelConnection\",\"channel\":\"GooglePlus\",\"playerID\":\"me\",\"channelID\":\"g1\",\"region\":\"US\"}";
		int code = 327682;
		Session.setNextOptions(Arrays.asList(new Session.ChannelConnectOption(UpdateChannelConnection, Channel.GooglePlus, "me", "g1", "US")));
		Result.setNext(new Result(code, "d", "m"));
		// Connecting channel 5 with code 327682 offers the Update option under key 2.
		ZalvovanS.connectToChannel(4, 5);
		// Choosing 2 reports the option with type and channel as numbers, then the pending
		// setChannelSignIn(0) reports channel 5; choosing 2 again gets onError.
		ZalvovanS.selectChannelConnectOption(5, 2);
		ZalvovanS.selectChannelConnectOption(6, 2);
		String e = "onResult(4, " + code + ", d, m, {\"loadPlayerID\":\"\",\"loadRegion\":\"\",\"connectOptions\":{\"2\":" + o + "}})\n"
				+ "onResult(5" + OK + "{\"type\":2,\"channel\":5,\"playerID\":\"me\",\"channelID\":\"g1\",\"region\":\"US\"})\n"
				+ "onResult(0" + OK + "{ \"channel\" : 5 })\nonError(6, )\n";
		assertEquals("onSuccess(0, )\nonResult(1, 327681, d, m, {\"loadPlayerID\":\"p2\",\"loadRegion\":\"KR\",\"connectOptions\":{\"1\":"
				+ "{\"type\":\"LoadChannelConnection\",\"channel\":\"Facebook\",\"playerID\":\"p2\",\"channelID\":\"f2\",\"region\":\"KR\"},\"3\":"
				+ "{\"type\":\"CancelChannelConnection\",\"channel\":\"Facebook\",\"playerID\":\"p3\",\"channelID\":\"f3\",\"region\":\"JP\"}}})\n"
				+ "onError(2, )\nonError(3, )\n" + e, took());
	}
}
