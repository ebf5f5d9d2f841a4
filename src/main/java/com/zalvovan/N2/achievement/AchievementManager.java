/*
 * Forwards Google Play Games calls for achievements and leaderboards. Each public method queues
 * its work with Gateway.UiThread and does its work only when the GooglePlus client exists and is
 * connected. Both show methods start the Games UI with their own request code; if that throws,
 * they call the native Reconnect on the GL view thread. Score and achievement updates only log
 * when the client is missing or a call fails. OnResult, Disconnect and Reconnect are declared
 * native and are implemented outside Java.
 */
package com.zalvovan.N2.achievement;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import kr.co.seltetro.utils.Gateway;

import net.zalvovan.GooglePlus;

public class AchievementManager {
	private static final String tag = "AchievementManager";

	/**
	 * Request codes passed to startActivityForResult, so that a result can be told apart by the
	 * screen that produced it.
	 */
	public static final int REQUEST_ACHIEVEMENTS = 59001;
	public static final int REQUEST_LEADERBOARD = 59002;
	
	public static void showAchievement() {
		Gateway.UiThread(new Runnable(){
			@Override
			public void run() {
				try {
					GoogleApiClient client = GooglePlus.getGoogleAPIClient();
			    	// A missing or disconnected client makes the call a silent no-op.
			    	if (client != null && client.isConnected()) {
			    		Gateway.GetMainActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(client), REQUEST_ACHIEVEMENTS);	
					}
				} catch (Exception e) {
					Log.d(tag, "showAchievement : " + e.toString());
					// Reconnect is queued on the GL view thread instead of being called from the
					// UI thread.
					Gateway.GLViewThread(new Runnable(){
						@Override
						public void run() {
							Reconnect();
						}
					});
				}
			}
		});
	}
	
	public static void showLeaderboard(final String strLeaderBoardID) {
		Gateway.UiThread(new Runnable(){
			@Override
			public void run() {
				try {
					GoogleApiClient client = GooglePlus.getGoogleAPIClient();
			    	if (client != null && client.isConnected()) {
			    		Gateway.GetMainActivity().startActivityForResult(Games.Leaderboards.getLeaderboardIntent(client, strLeaderBoardID), REQUEST_LEADERBOARD);	
					}
				} catch (Exception e) {
					Log.d(tag, "showAchievement : " + e.toString());
					Gateway.GLViewThread(new Runnable(){
						@Override
						public void run() {
							Reconnect();
						}
					});
				}
			}
		});
	}
	
	public static void updateAchievement(final String achievementID, final int currentStep, final int maxStep) {
		Gateway.UiThread(new Runnable(){
			@Override
			public void run() {
				try {
					GoogleApiClient client = GooglePlus.getGoogleAPIClient();
					if (client != null && client.isConnected()) {
						// Reaching or passing the maximum unlocks the achievement; below it, the
						// step count is set. For example, 3 of 5 sets 3 steps, and 5 of 5 or 6 of
						// 5 unlocks.
						if (currentStep >= maxStep) {
							Games.Achievements.unlock(client, achievementID);
						} else {
							Games.Achievements.setSteps(client, achievementID, currentStep);
						}
					} else {
						Log.d(tag, "updateAchievement : false");
					}
				} catch (Exception e) {
					Log.d(tag, e.toString());
				}
			}
		});
	}
	
	public static void submitScore(final String leaderBoardID, final int score) {
		Gateway.UiThread(new Runnable(){
			@Override
			public void run() {
				try {
					GoogleApiClient client = GooglePlus.getGoogleAPIClient();
					if (client != null && client.isConnected()) {
						Games.Leaderboards.submitScore(client,leaderBoardID, score);
					}
				} catch (Exception e) {
					Log.d(tag, "submitScore : " + e.toString());
				}
			}
		});
	}
	
	public static native void OnResult(int requestId, int resultCode);

	public static native void Disconnect();
	
	public static native void Reconnect();
}
