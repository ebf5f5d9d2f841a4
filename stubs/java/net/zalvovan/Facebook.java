// Stand-in for the platform SDK (not the real one): its Facebook features, answered from the profiles a test gave.
package net.zalvovan;

import java.util.ArrayList;
import java.util.List;

public class Facebook {
	private static FacebookProfile me;
	private static List<FacebookProfile> friends = new ArrayList<FacebookProfile>();
	private static List<FacebookProfile> inviters = new ArrayList<FacebookProfile>();

	public static class FacebookProfile {
		private final String playerID, facebookID, name, profileThumbnailImageURL;

		public FacebookProfile(String playerID, String facebookID, String name, String profileThumbnailImageURL) {
			this.playerID = playerID;
			this.facebookID = facebookID;
			this.name = name;
			this.profileThumbnailImageURL = profileThumbnailImageURL;
		}

		public String getPlayerID() {
			return playerID;
		}

		public String getFacebookID() {
			return facebookID;
		}

		public String getName() {
			return name;
		}

		public String getProfileThumbnailImageURL() {
			return profileThumbnailImageURL;
		}
	}

	public interface RequestMyProfileListener {
		void onReceived(Result result, FacebookProfile facebookProfile);
	}

	public interface RequestFriendsListener {
		void onReceived(Result result, List<FacebookProfile> facebookProfileList);
	}

	public interface InviteFriendsListener {
		void onInvite(Result result, List<String> inviteeFacebookIDList);
	}

	public interface RequestInvitersListener {
		void onReceived(Result result, List<FacebookProfile> inviterFacebookProfileList);
	}

	public interface DeleteInvitersListener {
		void onDelete(Result result);
	}

	/** Tests only: the player's Facebook profile (null: not signed in to Facebook, every call fails), friends and inviters. */
	public static void setProfiles(FacebookProfile profile, List<FacebookProfile> friendList, List<FacebookProfile> inviterList) {
		me = profile;
		friends = friendList;
		inviters = new ArrayList<FacebookProfile>(inviterList);
	}

	public static void requestMyProfile(RequestMyProfileListener listener) {
		listener.onReceived(result(), me);
	}

	public static void requestFriends(RequestFriendsListener listener) {
		listener.onReceived(result(), friends);
	}

	/** Written under Log.TAG as "inviteFriends message=<message> title=<title>"; every friend is invited. */
	public static void inviteFriends(String message, String title, InviteFriendsListener listener) {
		Log.told("inviteFriends message=" + message + " title=" + title);
		List<String> ids = new ArrayList<String>();
		for (FacebookProfile f : friends) {
			ids.add(f.facebookID);
		}
		listener.onInvite(result(), ids);
	}

	public static void requestInviters(RequestInvitersListener listener) {
		listener.onReceived(result(), inviters);
	}

	/** Removes the inviters with the given player IDs. */
	public static void deleteInviters(final List<String> playerIDList, DeleteInvitersListener listener) {
		Result r = result();
		if (r.isSuccess()) {
			inviters.removeIf(p -> playerIDList.contains(p.playerID));
		}
		listener.onDelete(r);
	}

	private static Result result() {
		return me == null ? Result.error("not signed in to Facebook") : Result.next();
	}
}
