// Stand-in for the platform SDK (not the real one): push sending (written to the log) and the player's push settings.
package net.zalvovan;

import java.util.List;

public class Push {
	public enum AllowPushNotification { NONE, ON, OFF }

	private static AllowPushNotification notice = AllowPushNotification.NONE;
	private static AllowPushNotification game = AllowPushNotification.NONE;
	private static AllowPushNotification night = AllowPushNotification.NONE;

	public interface SendPushNotificationListener {
		void onSend(Result result);
	}

	public interface GetAllowPushNotificationListener {
		void onGet(Result result, AllowPushNotification allowNotice, AllowPushNotification allowGame, AllowPushNotification allowNightNotice);
	}

	public interface SetAllowPushNotificationListener {
		void onSet(Result result);
	}

	/** Written under Log.TAG as "sendPushNotification <receivers> <message>". */
	public static void sendPushNotification(String message, List<String> receivers, SendPushNotificationListener listener) {
		Log.told("sendPushNotification " + receivers + " " + message);
		listener.onSend(Result.next());
	}

	public static void getAllowPushNotification(GetAllowPushNotificationListener listener) {
		listener.onGet(Result.next(), notice, game, night);
	}

	public static void setAllowPushNotification(AllowPushNotification allowNotice, AllowPushNotification allowGame, AllowPushNotification allowNight, SetAllowPushNotificationListener listener) {
		Result r = Result.next();
		if (r.isSuccess()) {
			notice = allowNotice;
			game = allowGame;
			night = allowNight;
		}
		listener.onSet(r);
	}
}
