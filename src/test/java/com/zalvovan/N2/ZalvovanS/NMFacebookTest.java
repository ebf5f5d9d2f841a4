/*
 * Tests NMFacebook: profile and friend requests before and after Facebook.setProfiles, invites,
 * deleting inviters, and the request and feed dialogs. The dialogs are completed by steering their
 * web views to fbconnect URLs through complete(), and the engine's results are compared as the
 * text gathered by ZalvovanSTest.took().
 */
package com.zalvovan.N2.ZalvovanS;

import static com.zalvovan.N2.ZalvovanS.ZalvovanSTest.took;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import com.facebook.AccessToken;
import com.facebook.Session;
import com.zalvovan.momag.ModooMarble;
import java.util.Arrays;
import java.util.List;
import net.zalvovan.Facebook;
import net.zalvovan.Facebook.FacebookProfile;
import net.zalvovan.Log;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NMFacebookTest {
	Activity a = Robolectric.buildActivity(ModooMarble.class).setup().get();

	@Test
	public void platformFacebook() {
		// Before any profile is set both requests report -1 "not signed in to Facebook"; the
		// friends request still sends an empty friends array.
		NMFacebook.requestMyProfile(1);
		NMFacebook.requestFriends(2);
		List<FacebookProfile> l = Arrays.asList(new FacebookProfile("p1", "f1", "A", "u1"), new FacebookProfile("p2", "f2", "B", "u2"));
		Facebook.setProfiles(new FacebookProfile("p0", "f0", "Me", "u0"), l, l);
		NMFacebook.requestMyProfile(3);
		NMFacebook.requestFriends(4);
		NMFacebook.inviteFriends(5, "T", "M");
		// After p1 is deleted, requestInviters(7) returns p2 alone.
		NMFacebook.deleteInviters(6, new String[] { "p1" });
		NMFacebook.requestInviters(7);
		// inviteFriends logs its message before its title.
		assertEquals("inviteFriends message=M title=T", ShadowLog.getLogsForTag(Log.TAG).get(0).msg);
		// ok is the tail of a successful onResult; p is p2's JSON, which appears both in the
		// friends list of 4 and as the only inviter of 7.
		String ok = ", 0, net.zalvovan, success, ", p = "{\"playerID\":\"p2\",\"name\":\"B\",\"url\":\"u2\",\"facebookID\":\"f2\"}";
		assertEquals("onResult(1, -1, net.zalvovan, not signed in to Facebook, )\nonResult(2, -1, net.zalvovan, not signed in to Facebook, {\"friends\":[]})\n"
				+ "onResult(3" + ok + "{\"name\":\"Me\",\"url\":\"u0\",\"facebookID\":\"f0\"})\n"
				+ "onResult(4" + ok + "{\"friends\":[{\"playerID\":\"p1\",\"name\":\"A\",\"url\":\"u1\",\"facebookID\":\"f1\"}," + p + "]})\n"
				+ "onResult(5" + ok + "{\"inviteFriends\":[{\"facebookID\":\"f1\"},{\"facebookID\":\"f2\"}]})\n"
				+ "onResult(6" + ok + ")\nonResult(7" + ok + "{\"requestInviters\":[" + p + "]})\n", took());
	}

	@Test
	public void dialogs() {
		String feed = "{\"name\":\"n\",\"description\":\"d\",\"caption\":\"c\",\"link\":\"http://l\",\"picture\":\"http://p\"}";
		// Without an open session both dialogs fail at once with onError and an empty json.
		NMFacebook.sendRequest(1, "f1", "T", "M");
		NMFacebook.sendFeed(2, feed);
		// Opening a session with an existing token lets the following dialogs show.
		Session.openActiveSessionWithAccessToken(a, AccessToken.createFromExistingAccessToken("tok", null, null, null, null), null);
		NMFacebook.sendRequest(3, "f1", "T", "M");
		// A success URL with request=9 makes sendRequest report onSuccess; the loaded URL must
		// carry to=f1&title=T.
		complete("fbconnect://success?request=9", "to=f1&title=T");
		NMFacebook.sendFeed(4, feed);
		// A success URL with post_id gives onSuccess; the feed's link is sent URL-encoded.
		complete("fbconnect://success?post_id=9", "&link=http%3A%2F%2Fl");
		NMFacebook.sendFeed(5, feed);
		// The cancel URL turns the feed into onError.
		complete("fbconnect://cancel", "&name=n");
		assertEquals("onError(1, )\nonError(2, )\nonSuccess(3, )\nonSuccess(4, )\nonError(5, )\n", took());
	}

	/**
	 * Takes the newest dialog, checks its private webView field loaded a URL containing sent, then
	 * passes url to shouldOverrideUrlLoading as if the page had redirected there.
	 */
	static void complete(String url, String sent) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		WebView w = ReflectionHelpers.getField(d, "webView");
		assertTrue(shadowOf(w).getLastLoadedUrl().contains(sent));
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
	}
}
