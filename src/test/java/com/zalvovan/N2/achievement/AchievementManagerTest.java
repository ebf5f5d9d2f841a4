/*
 * Tests AchievementManager against a signed-in Session. With Google+ connected, the show calls
 * start activities for result and the update calls reach the API client in call order; without
 * that channel nothing is started or sent. Results are fed back through the shadow activity, and
 * the Engine log shows when the client is disconnected or reconnected.
 */
package com.zalvovan.N2.achievement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.zalvovan.momag.ModooMarble;
import java.util.Arrays;
import net.zalvovan.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AchievementManagerTest {
	ModooMarble a;
	ShadowActivity sa;

	@Before
	public void up() {
		a = Robolectric.buildActivity(ModooMarble.class).setup().get();
		sa = shadowOf(a);
		Session.createSession(a);
		Session.getInstance().signIn((r, o) -> {});
		// Clears what the client was told during setup, so only this test's calls are counted.
		GooglePlus.getGoogleAPIClient().told().clear();
	}

	boolean logged(String m) {
		return ShadowLog.getLogsForTag("Engine").stream().anyMatch(i -> i.msg.equals(m));
	}

	@Test
	public void connectedClientShowsAndUpdates() {
		Session.getInstance().connectToChannel(Channel.GooglePlus, (r, o) -> {});
		AchievementManager.showAchievement();
		AchievementManager.showLeaderboard("L1");
		AchievementManager.updateAchievement("a", 5, 5);
		// Steps 5 of 5 unlock "a"; 3 of 5 set the steps of "b" to 3.
		AchievementManager.updateAchievement("b", 3, 5);
		AchievementManager.submitScore("L1", 100);
		ShadowLooper.idleMainLooper();
		// The leaderboard request, code 59002 with leaderboardId L1, comes out first, then the
		// achievements one with code 59001.
		ShadowActivity.IntentForResult r = sa.getNextStartedActivityForResult();
		assertEquals(59002, r.requestCode);
		assertEquals("L1", r.intent.getStringExtra("leaderboardId"));
		// Result -1 leaves the client connected; result 10001 below logs Disconnect().
		sa.receiveResult(r.intent, -1, null);
		assertFalse(logged("Disconnect()"));
		r = sa.getNextStartedActivityForResult();
		assertEquals(59001, r.requestCode);
		assertEquals("games.ACHIEVEMENTS", r.intent.getAction());
		assertEquals(Arrays.asList("unlock a", "setSteps b 3", "submitScore L1 100"), GooglePlus.getGoogleAPIClient().told());
		sa.receiveResult(r.intent, 10001, null);
		assertTrue(logged("Disconnect()"));
	}

	@Test
	public void noClientDoesNothingAndShowFailureReconnects() {
		AchievementManager.showAchievement();
		AchievementManager.updateAchievement("a", 5, 5);
		AchievementManager.submitScore("L1", 1);
		ShadowLooper.idleMainLooper();
		// Without the Google+ channel nothing is started and nothing reaches the client.
		assertNull(sa.getNextStartedActivityForResult());
		assertTrue(GooglePlus.getGoogleAPIClient().told().isEmpty());
		Session.getInstance().connectToChannel(Channel.GooglePlus, (r, o) -> {});
		// Makes startActivity fail when no activity resolves the intent, so showing the
		// leaderboard fails and AchievementManager logs Reconnect().
		shadowOf(a.getApplication()).checkActivities(true);
		AchievementManager.showLeaderboard("L1");
		ShadowLooper.idleMainLooper();
		assertTrue(logged("Reconnect()"));
	}
}
