// Stand-in for the platform SDK (not the real one): its Google+ profile and the Google games client it hands out.
package net.zalvovan;

import com.google.android.gms.common.api.GoogleApiClient;

public class GooglePlus {
	private static GooglePlusProfile profile;
	private static final GoogleApiClient client = new GoogleApiClient();

	public static class GooglePlusProfile {
		private final String googlePlusID, nickname, profileImageURL;

		public GooglePlusProfile(String googlePlusID, String nickname, String profileImageURL) {
			this.googlePlusID = googlePlusID;
			this.nickname = nickname;
			this.profileImageURL = profileImageURL;
		}

		public String getGooglePlusID() {
			return googlePlusID;
		}

		public String getNickname() {
			return nickname;
		}

		public String getProfileImageURL() {
			return profileImageURL;
		}
	}

	public interface RequestMyProfileListener {
		void onReceived(Result result, GooglePlusProfile googlePlusProfile);
	}

	/** Tests only: the player's Google+ profile (null: none, requestMyProfile fails). */
	public static void setProfile(GooglePlusProfile p) {
		profile = p;
	}

	public static void requestMyProfile(RequestMyProfileListener listener) {
		listener.onReceived(profile == null ? Result.error("no Google+ profile") : Result.next(), profile);
	}

	/** One client, connected while the session's player has the GooglePlus channel connected. */
	public static GoogleApiClient getGoogleAPIClient() {
		Session s = Session.getInstance();
		if (s != null && s.getChannelID(Channel.GooglePlus) != null) {
			client.connect();
		} else {
			client.disconnect();
		}
		return client;
	}
}
