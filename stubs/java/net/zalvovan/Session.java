// Stand-in for the platform SDK (not the real one): the sign-in session; it answers from what it was given.
package net.zalvovan;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Session {
	/** Digits in an issued OTP. */
	public static int OTP_LENGTH;

	private static Session instance;
	private static List<ChannelConnectOption> options = new ArrayList<ChannelConnectOption>();
	/** Issued OTPs that were not used yet, and each player's OTP authentications. */
	private static final Map<String, OTPInfo> otps = new HashMap<String, OTPInfo>();
	private static final Map<String, List<OTPAuthenticationHistory>> histories = new HashMap<String, List<OTPAuthenticationHistory>>();
	private final Map<Channel, String> channels = new EnumMap<Channel, String>(Channel.class);
	private String playerID, gameToken, joinedCountry, region, world;
	private int failCount;
	private ChannelSignInListener channelSignInListener;

	public enum ChannelConnectOptionType {
		LoadChannelConnection(1), UpdateChannelConnection(2), CancelChannelConnection(3);

		private final int value;

		ChannelConnectOptionType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** A way to go on when the channel belongs to another player: load that player, connect the channel to this one, or cancel. */
	public static class ChannelConnectOption {
		private final ChannelConnectOptionType type;
		private final Channel channel;
		private final String playerID, channelID, region;

		public ChannelConnectOption(ChannelConnectOptionType type, Channel channel, String playerID, String channelID, String region) {
			this.type = type;
			this.channel = channel;
			this.playerID = playerID;
			this.channelID = channelID;
			this.region = region;
		}

		public ChannelConnectOptionType getType() {
			return type;
		}

		public Channel getChannel() {
			return channel;
		}

		public String getPlayerID() {
			return playerID;
		}

		public String getChannelID() {
			return channelID;
		}

		public String getRegion() {
			return region;
		}
	}

	/** One use of a player's OTP to copy the player to a device. */
	public static class OTPAuthenticationHistory {
	}

	public static class OTPInfo {
		private final String OTP, playerID, region;
		private final List<OTPAuthenticationHistory> history;

		OTPInfo(String OTP, String playerID, String region, List<OTPAuthenticationHistory> history) {
			this.OTP = OTP;
			this.playerID = playerID;
			this.region = region;
			this.history = history;
		}

		public String getOTP() {
			return OTP;
		}

		public String getPlayerID() {
			return playerID;
		}

		public String getRegion() {
			return region;
		}

		public List<OTPAuthenticationHistory> getOTPAuthenticationHistoryList() {
			return history;
		}
	}

	/** Wrong OTPs given in this session; the stand-in never blocks input, so there is no retry time (""). */
	public static class RestrictOTPInput {
		private final int failCount;

		RestrictOTPInput(int failCount) {
			this.failCount = failCount;
		}

		public int getFailCount() {
			return failCount;
		}

		public String getRetryDateTime() {
			return "";
		}
	}

	public interface SignInListener {
		void onSignIn(Result result, List<ChannelConnectOption> channelConnectOptionList);
	}

	public interface ChannelSignInListener {
		void onChannelSignIn(Result result, Channel channel);
	}

	public interface IssueOTPListener {
		void onIssue(Result result, String OTP, List<OTPAuthenticationHistory> OTPAuthenticationHistoryList);
	}

	public interface RequestOTPInfoListener {
		void onReceived(Result result, OTPInfo OTPInfo, RestrictOTPInput restrictOTPInput);
	}

	public interface CopyPlayerIDWithOTPListener {
		void onCopy(Result result, RestrictOTPInput restrictOTPInput);
	}

	public interface ConnectToChannelListener {
		void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList);
	}

	public interface DisconnectFromChannelListener {
		void onDisconnect(Result result);
	}

	public interface SelectChannelConnectOptionListener {
		void onSelect(Result result);
	}

	/** Tests only: the options handed with the next signIn or connectToChannel answer (their code goes through Result.setNext). */
	public static void setNextOptions(List<ChannelConnectOption> list) {
		options = list;
	}

	public static Session getInstance() {
		return instance;
	}

	/** Makes the session, unless a test set a failure. */
	public static boolean createSession(Context context) {
		if (Result.next().isSuccess()) {
			instance = new Session();
		}
		return instance != null;
	}

	/** Listeners are called back at once, on the caller's thread. A device without a player gets a new one, from its country. */
	public void signIn(SignInListener listener) {
		Result r = Result.next();
		if (r.isSuccess() && playerID == null) {
			playerID = newID();
			gameToken = newID();
			joinedCountry = region = getCountryCode();
		}
		listener.onSignIn(r, takeOptions());
	}

	/** Forgets the player and its channels; the next signIn makes a new player. */
	public void resetSession() {
		playerID = gameToken = joinedCountry = region = world = null;
		channels.clear();
	}

	public String getPlayerID() {
		return playerID;
	}

	public String getGameToken() {
		return gameToken;
	}

	public String getJoinedCountryCode() {
		return joinedCountry;
	}

	public String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public String getRegion() {
		return region;
	}

	public String getWorld() {
		return world;
	}

	public void setWorld(String w) {
		world = w;
	}

	/** The player's id on the channel, or null while it is not connected. */
	public String getChannelID(Channel channel) {
		return channels.get(channel);
	}

	/** The listener hears of every later channel sign-in (a connect, or a select that connects). */
	public void setChannelSignInListener(ChannelSignInListener listener) {
		channelSignInListener = listener;
	}

	public void issueOTP(IssueOTPListener listener) {
		Result r = Result.next();
		String otp = null;
		if (r.isSuccess()) {
			StringBuilder b = new StringBuilder();
			Random random = new Random();
			while (b.length() < OTP_LENGTH) {
				b.append(random.nextInt(10));
			}
			otp = b.toString();
			otps.put(otp, new OTPInfo(otp, playerID, region, history()));
		}
		listener.onIssue(r, otp, history());
	}

	/** An OTP that was not issued (or was used) fails and counts as a wrong input. */
	public void requestOTPInfo(String otp, RequestOTPInfoListener listener) {
		OTPInfo info = otps.get(otp);
		Result r = info == null ? wrongOTP() : Result.next();
		listener.onReceived(r, info != null ? info : new OTPInfo(otp, null, null, new ArrayList<OTPAuthenticationHistory>()), new RestrictOTPInput(failCount));
	}

	/** This session becomes the OTP's player; the OTP is used up and the player's history gains an entry. */
	public void copyPlayerIDWithOTP(String otp, CopyPlayerIDWithOTPListener listener) {
		OTPInfo info = otps.get(otp);
		Result r = info == null ? wrongOTP() : Result.next();
		if (r.isSuccess()) {
			playerID = info.playerID;
			region = info.region;
			info.history.add(new OTPAuthenticationHistory());
			otps.remove(otp);
		}
		listener.onCopy(r, new RestrictOTPInput(failCount));
	}

	/** Connecting gives the player a new id on the channel; an unknown (null) channel fails. */
	public void connectToChannel(Channel channel, ConnectToChannelListener listener) {
		Result r = channel == null ? Result.error("no channel") : Result.next();
		if (r.isSuccess()) {
			channels.put(channel, newID());
		}
		listener.onConnect(r, takeOptions());
		if (r.isSuccess()) {
			channelSignedIn(r, channel);
		}
	}

	public void disconnectFromChannel(Channel channel, DisconnectFromChannelListener listener) {
		Result r = channels.containsKey(channel) ? Result.next() : Result.error("channel not connected");
		if (r.isSuccess()) {
			channels.remove(channel);
		}
		listener.onDisconnect(r);
	}

	/** Load makes this session the option's player with only that channel; Update connects the channel to this player; Cancel does nothing. */
	public void selectChannelConnectOption(ChannelConnectOption option, SelectChannelConnectOptionListener listener) {
		Result r = Result.next();
		boolean connect = r.isSuccess() && option.type != ChannelConnectOptionType.CancelChannelConnection;
		if (connect) {
			if (option.type == ChannelConnectOptionType.LoadChannelConnection) {
				playerID = option.playerID;
				region = option.region;
				channels.clear();
			}
			channels.put(option.channel, option.channelID);
		}
		listener.onSelect(r);
		if (connect) {
			channelSignedIn(r, option.channel);
		}
	}

	// Lifecycle forwards: the stand-in has nothing of its own to start, stop or resume.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	private void channelSignedIn(Result r, Channel channel) {
		if (channelSignInListener != null) {
			channelSignInListener.onChannelSignIn(r, channel);
		}
	}

	private List<OTPAuthenticationHistory> history() {
		List<OTPAuthenticationHistory> h = histories.get(playerID);
		if (h == null) {
			h = new ArrayList<OTPAuthenticationHistory>();
			histories.put(playerID, h);
		}
		return h;
	}

	private Result wrongOTP() {
		failCount++;
		return Result.error("unknown OTP");
	}

	private static List<ChannelConnectOption> takeOptions() {
		List<ChannelConnectOption> o = options;
		options = new ArrayList<ChannelConnectOption>();
		return o;
	}

	private static String newID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
