/*
 * Drives TwitterManager end to end with TwitterServerStandIn under Robolectric. A tweet while
 * signed out opens TwitterLuncher, whose web view loads the authorization URL, reads the PIN back
 * through a JavaScript prompt and then posts the text kept from before sign-in. The test then
 * checks that the token saved in the "Twitter" preferences signs a later init without any
 * activity, and that a second exchange of the same PIN leaves no token. The await helper polls
 * state that TwitterManager changes from its own threads.
 */
package com.zalvovan.N2.Twitter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalvovan.momag.ModooMarble;
import com.zalvovan.momag.R;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import twitterstub.TwitterServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class TwitterManagerTest {
	/** Signed out, the text waits for the PIN sign-in; the saved token signs later inits; a failed exchange clears it. */
	@Test
	public void pinSignInPostsKeptTextAndSavedTokenSignsLaterInits() throws Exception {
		TwitterServerStandIn.start();
		ModooMarble main = Robolectric.buildActivity(ModooMarble.class).setup().get();
		TwitterManager.init("key", "secret");
		// Not signed in yet, so no post is made here; the sign-in activity is started instead, and
		// its intent reaches the main activity only after the looper runs, hence the await.
		TwitterManager.tweets("first");
		Intent[] i = new Intent[1];
		// getNextStartedActivity hands each intent out once, so the lambda stores it in an array
		// slot for the next line to use.
		await(() -> (i[0] = shadowOf(main).getNextStartedActivity()) != null);
		TwitterLuncher l = Robolectric.buildActivity(TwitterLuncher.class, i[0]).setup().get();
		WebView web = l.findViewById(R.id.TwitterOauthWeb);
		String auth = TwitterManager.getRequestToken().getAuthorizationURL();
		assertEquals(auth, shadowOf(web).getLastLoadedUrl());
		// Finishing the authorization page makes the client load a javascript: URL that passes the
		// page to prompt with the HTMLOUT message.
		shadowOf(web).getWebViewClient().onPageFinished(web, auth);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:prompt('HTMLOUT', "));
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		String pin = TwitterServerStandIn.pin(TwitterManager.getRequestToken().getToken());
		// Only a prompt from the authorization URL with the HTMLOUT message is handled (true);
		// another URL or another message returns false and is left to the default.
		assertFalse(chrome.onJsPrompt(web, "http://other.example/", "HTMLOUT", pin, new JsPromptResult(r -> {})));
		assertFalse(chrome.onJsPrompt(web, auth, "other", pin, new JsPromptResult(r -> {})));
		assertTrue(chrome.onJsPrompt(web, auth, "HTMLOUT", pin, new JsPromptResult(r -> {})));
		// The exchange and the post happen off the main thread; exactly one post is expected, the
		// text kept from before sign-in.
		await(() -> TwitterServerStandIn.posts().size() == 1);
		assertEquals(List.of("first"), TwitterServerStandIn.posts());
		assertTrue(l.isFinishing());
		String token = TwitterManager.accessToken.getToken();
		// The access token is persisted under "AccessToken" in the "Twitter" preferences.
		assertEquals(token, main.getSharedPreferences("Twitter", 0).getString("AccessToken", ""));

		// Clearing the in-memory token and login flag leaves init only the saved preference to
		// restore from.
		TwitterManager.accessToken = null;
		TwitterManager.bLogin = false;
		TwitterManager.init("key", "secret");
		assertEquals(token, TwitterManager.accessToken.getToken());
		TwitterManager.tweets("second");
		await(() -> TwitterServerStandIn.posts().size() == 2);
		assertEquals("second", TwitterServerStandIn.posts().get(1));
		// With the restored token the tweet goes out without starting the sign-in activity again.
		assertNull(shadowOf(main).getNextStartedActivity());

		// Passing the same PIN a second time leaves accessToken null rather than keeping the
		// earlier token.
		TwitterManager.setAccessToken(pin);
		assertNull(TwitterManager.accessToken);
	}

	/** TwitterManager works on its own threads: poll, bounded, while the main looper runs. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int n = 0; !done.getAsBoolean(); n++) {
			// At most 3000 rounds of 10 ms sleep, about 30 s, before the assert fails the test.
			assertTrue(n < 3000);
			// Runs tasks that the worker threads queued on the main looper, such as starting the
			// sign-in activity.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
