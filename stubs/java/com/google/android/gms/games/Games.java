// Stand-in for Google Play games services (not the real one): the screens are plain intents, updates are recorded on the client.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final class Achievements {
		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("games.ACHIEVEMENTS");
		}

		public static void unlock(GoogleApiClient client, String id) {
			client.told().add("unlock " + id);
		}

		public static void setSteps(GoogleApiClient client, String id, int steps) {
			client.told().add("setSteps " + id + " " + steps);
		}
	}

	public static final class Leaderboards {
		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("games.LEADERBOARD").putExtra("leaderboardId", leaderboardId);
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			client.told().add("submitScore " + leaderboardId + " " + score);
		}
	}
}
