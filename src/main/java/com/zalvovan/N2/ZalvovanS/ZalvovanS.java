/*
 * Exposes static entry points that pass Android activity lifecycle events and game requests to the
 * session returned by Session.getInstance(). The lifecycle forwarders act directly and do nothing
 * while no session exists. Each game request instead hands a Runnable to Gateway.UiThread, checks
 * for a session there, and reports back through NMResult with the caller's state value, so the
 * reply can be matched to its request. Until createSession has made an instance, every request
 * other than createSession and selectChannelConnectOption reports an error. Channel connect
 * options returned by sign-in or channel connection are cached in one shared map, sent to the
 * caller as JSON, and used up by a later selectChannelConnectOption call.
 */
package com.zalvovan.N2.ZalvovanS;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.google.gson.Gson;
import com.zalvovan.N2.achievement.AchievementManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kr.co.seltetro.utils.Gateway;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.impl.SessionDataManager;

/*************************************************************************
 * NMWrapper - bridges the ZalvovanS session to the game via Gateway
 * ***********************************************************************/
public class ZalvovanS {
	
	/**
	 * Connect options from the latest onConnectChannelOption call, keyed by the integer value of
	 * each option's type. selectChannelConnectOption looks up the caller's choice here and then
	 * empties the map, so each cached set serves at most one selection. If two options share a
	 * type value, only the later one is kept.
	 */
	@SuppressLint("UseSparseArrays") private static HashMap<Integer, Session.ChannelConnectOption> mConnectOption = new HashMap<Integer, Session.ChannelConnectOption>();
	
	/*************************************************************************
	 * NMWrapper - OnCreate
	 * ***********************************************************************/
	public static void init() {
		
		// Both are static settings that need no session instance, so they can run before
		// createSession.
		Session.OTP_LENGTH = 12;
		Configuration.setContext(Gateway.GetMainActivity());
		
	}
	
	/*************************************************************************
	 * NMWrapper - OnActivityResult
	 * ***********************************************************************/
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The result is forwarded to the session first; with no session this step is skipped and
		// the achievement check below still runs.
		Session session = Session.getInstance();
		if (session != null) {
			session.onActivityResult(requestCode, resultCode, data);
		}
		
		// Drop the achievement connection for these SDK request/result codes
		if ((requestCode == AchievementManager.REQUEST_ACHIEVEMENTS || requestCode == AchievementManager.REQUEST_LEADERBOARD) && resultCode == 10001) {
	    	// Disconnect is posted to the GL thread through Gateway instead of being called on the
	    	// thread that delivers the activity result.
	    	Gateway.GLViewThread(new Runnable(){
				public void run(){
					AchievementManager.Disconnect();
				}
			});
		}
		
	}
	
	/*************************************************************************
	 * NMWrapper - OnResume
	 * ***********************************************************************/
	public static void onResume() {
		// Like the other lifecycle forwarders, this does nothing until createSession has made an
		// instance.
		Session session = Session.getInstance();
		if (session != null) {
			session.onResume();
		}
	}
	
	/*************************************************************************
	 * NMWrapper - OnPause
	 * ***********************************************************************/
	public static void onPause() {
		Session session = Session.getInstance();
		if (session != null) {
			session.onPause();
		}
	}
	
	/*************************************************************************
	 * NMWrapper - OnStop
	 * ***********************************************************************/
	public static void onStop() {
		Session session = Session.getInstance();
		if (session != null) {
			session.onStop();
		}
	}
	
	/*************************************************************************
	 * NMWrapper - OnDestroy
	 * ***********************************************************************/
	public static void onDestroy() {
		// With no session the destroy event is dropped, so nothing is torn down here.
		Session session = Session.getInstance();
		if (session != null) {
			session.onDestroy();
		}		
	}
	
	/*************************************************************************
	 * NMWrapper - Session - CreateSession
	 * ***********************************************************************/
	public static void createSession(final int state){
		
		// All work happens inside the posted Runnable, so this method returns before the outcome
		// is known. The result arrives later through NMResult under the same state.
		Gateway.UiThread(new Runnable(){
			public void run(){
				
				
				boolean ret = false;
				
				// An existing instance counts as success without creating another, so calling this
				// twice reports success both times and keeps the first session. Only on first
				// creation is the device locale string, for example en_US, stored as the default
				// language.
				if (Session.getInstance() == null) {
					// 디폴트 언어 세팅
					SessionDataManager.setDefaultLanguage(Gateway.GetMainActivity(), Locale.getDefault().toString());
					
					// ret becomes true only when Session.createSession itself returns true.
					if(true == Session.createSession(Gateway.GetMainActivity())) {
						
						ret = true;
						
					} else {
						
						ret = false;
					}
				} else {
					ret = true;
				}

				// Only success or error is reported with the state; no code, domain or message
				// from the SDK is passed on here.
				if(true == ret) {
					NMResult.onSuccess(state);	
				} else {
					NMResult.onError(state);
				}

			}			
		});
	}

	/*************************************************************************
	 * NMWrapper - Session - SignIn
	 * ***********************************************************************/
	public static void signIn(final int state){
		
		Gateway.UiThread(new Runnable(){
			public void run(){
				
				Session session = Session.getInstance();
				
				// Without a session the request fails at once; otherwise the answer comes from the
				// SDK's sign-in callback.
				if (session == null) {
					NMResult.onError(state);
				} else {
					// Results that carry options go through onConnectChannelOption, which caches
					// the list for selectChannelConnectOption. Every other code is passed on
					// unchanged with an empty payload.
					session.signIn(new Session.SignInListener() {
						@Override
						public void onSignIn(Result result, List<Session.ChannelConnectOption> channelConnectOptionList) {
							// 327681: result carries channel connect options to choose from
							if (327681 == result.getCode()) {
								onConnectChannelOption(state, result, channelConnectOptionList);
							} else {
								NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), "");
							}
						}
					});
				}			
			}			
		});
	}

	/*************************************************************************
	 * NMWrapper - Session - ResetSession
	 * ***********************************************************************/
	public static void resetSession(final int state){
		
		Gateway.UiThread(new Runnable(){
			public void run(){
				
				Session session = Session.getInstance();
				
				if (session == null) {
					NMResult.onError(state);
				} else {
					// resetSession takes no listener, so success is reported as soon as the call
					// returns, not after any SDK confirmation.
					session.resetSession();
					NMResult.onSuccess(state);
				}				
			}			
		});
	}
	
	/*************************************************************************
	 * NMWrapper - Session - RequestMyProfile
	 * ***********************************************************************/
	public static void requestMyProfile(final int state){
		
		Gateway.UiThread(new Runnable(){
			public void run(){
				
				Session session = Session.getInstance();
				
				if (session == null) {
					NMResult.onError(state);
				} else {
					// Builds a snapshot of the session's current values. Gson turns the public
					// fields into JSON keys with the same names, such as playerID and token, and
					// the three channel IDs come from separate per-channel lookups.
					ZalvovanSInfo info = new ZalvovanSInfo();
					info.playerID = session.getPlayerID();
					info.token = session.getGameToken();
					info.joinedCountry = session.getJoinedCountryCode();
					info.country = session.getCountryCode();
					info.region = session.getRegion();
					info.world = session.getWorld();
					info.facebookID = session.getChannelID(Channel.Facebook);
					info.googleplusID = session.getChannelID(Channel.GooglePlus);
					info.gamecenterID = session.getChannelID(Channel.AppleGameCenter);
					
					Gson gson = new Gson();
					String json = gson.toJson(info);
					NMResult.onSuccess(state ,json);
				}				
			}			
		});		
	}
	
	/*************************************************************************
	 * NMWrapper - Session - SetChannelSignIn
	 * ***********************************************************************/
	public static void setChannelSignIn(final int state){
		
		Gateway.UiThread(new Runnable(){
			public void run(){
				
				Session session = Session.getInstance();
				
				if (session == null) {
					NMResult.onError(state);
				} else {
					// Only registers a listener and reports nothing itself on this path. Each time
					// the listener fires, the SDK result is passed on with a payload holding just
					// the channel's numeric code.
					session.setChannelSignInListener(new Session.ChannelSignInListener() {
						@Override
						public void onChannelSignIn(Result result, Channel channel) {
							String json = "{ \"channel\" : " + channel.getChannelCode() + " }";
							NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), json);
						}
					});
				}				
			}			
		});
	}	
	
	/*************************************************************************
	 * NMWrapper - Session - IssueOTP
	 * ***********************************************************************/
	public static void issueOTP(final int state){
		
		Gateway.UiThread(new Runnable(){
			public void run(){
				
				Session session = Session.getInstance();
				
				if (session == null) {
					NMResult.onError(state);
				} else {
					// The callback packages the issued OTP with the number of authentication
					// history entries, not the entries themselves, and passes the SDK's code,
					// domain and message through unchanged.
					session.issueOTP(new Session.IssueOTPListener() {
						@Override
						public void onIssue(Result result, String OTP, List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
							OTPCodeInfo info = new OTPCodeInfo();
							info.OTP = OTP;
							info.historyCount = OTPAuthenticationHistoryList.size();
							Gson gson = new Gson();
							String json = gson.toJson(info);
							NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), json);
						}
					});							
				}				
			}			
		});		
	}	

	/*************************************************************************
	 * NMWrapper - Session - RequestOTPInfo
	 * ***********************************************************************/
	public static void requestOTPInfo(final int state, final String otpCode){
		
		Gateway.UiThread(new Runnable(){
			public void run(){
				
				Session session = Session.getInstance();
				
				if (session == null) {
					NMResult.onError(state);
				} else {
					// The reply merges the OTP's player ID, region and history count with the
					// input restriction's fail count and retry time, so the caller sees both the
					// owner of the code and how many wrong entries have been made.
					session.requestOTPInfo(otpCode, new Session.RequestOTPInfoListener() {
						@Override
						public void onReceived(Result result, Session.OTPInfo OTPInfo, Session.RestrictOTPInput restrictOTPInput) {
							OTPCodeExtendInfo info = new OTPCodeExtendInfo();
							info.OTP = OTPInfo.getOTP();
							info.playerID = OTPInfo.getPlayerID();
							info.region = OTPInfo.getRegion();
							info.historyCount = OTPInfo.getOTPAuthenticationHistoryList().size();
							info.failCount = restrictOTPInput.getFailCount();
							info.retryDatetime = restrictOTPInput.getRetryDateTime();
							Gson gson = new Gson();
							String json = gson.toJson(info);
							NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), json);
						}
					});
				}				
			}			
		});		
	}	
	
	/*************************************************************************
	 * NMWrapper - Session - CopyPlayerIDWithOTP
	 * ***********************************************************************/
	public static void copyPlayerIDWithOTP(final int state, final String otpCode){
		
		Gateway.UiThread(new Runnable(){
			public void run(){
				
				Session session = Session.getInstance();
				
				if (session == null) {
					NMResult.onError(state);
				} else {
					// The payload echoes the code the caller supplied, because the callback does
					// not return it, together with the current fail count and retry time.
					session.copyPlayerIDWithOTP(otpCode, new Session.CopyPlayerIDWithOTPListener() {
						@Override
						public void onCopy(Result result, Session.RestrictOTPInput restrictOTPInput) {
							CopyPlayerIDInfo info = new CopyPlayerIDInfo();
							info.OTP = otpCode;
							info.failCount = restrictOTPInput.getFailCount();
							info.retryDatetime = restrictOTPInput.getRetryDateTime();
							Gson gson = new Gson();
							String json = gson.toJson(info);
							NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), json);
						}
					});
				}				
			}			
		});		
	}
	
	/*************************************************************************
	 * NMWrapper - Session - SetWorld
	 * ***********************************************************************/
	public static void setWorld(final int state, final String world){
		
		Gateway.UiThread(new Runnable(){
			public void run(){
				
				Session session = Session.getInstance();
				
				if (session == null) {
					NMResult.onError(state);
				} else {
					// Success is reported right after setWorld returns, with the given world
					// string placed into the payload as passed.
					session.setWorld(world);					
					String json = "{ \"world\" : " + world+ " }";
					NMResult.onSuccess(state, json);
				}				
			}			
		});		
	}
	
	
	/*************************************************************************
	 * NMWrapper - Session - ConnectToChannel
	 * ***********************************************************************/
	public static void connectToChannel(final int state, final int channel){
		
		Gateway.UiThread(new Runnable(){
			public void run(){
				
				Session session = Session.getInstance();
				
				if (session == null) {
					NMResult.onError(state);
				} else {
					// The game's integer channel is mapped through NMConvert.convertToChannel
					// before it reaches the session. Results that carry options are cached the
					// same way as in signIn.
					session.connectToChannel(NMConvert.convertToChannel(channel), new Session.ConnectToChannelListener() {
						@Override
						public void onConnect(Result result, List<Session.ChannelConnectOption> channelConnectOptionList) {
							// 327682 / 327683: result carries channel connect options to choose from
							if (327682 == result.getCode() || 327683 == result.getCode()) {
								onConnectChannelOption(state, result, channelConnectOptionList);
							} else {
								NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), "");
							}
						}
					});
				}				
			}			
		});		
	}
	

	/*************************************************************************
	 * NMWrapper - Session - DisconnectFromChannel
	 * ***********************************************************************/
	public static void disconnectFromChannel(final int state, final int channel){
		
		Gateway.UiThread(new Runnable(){
			public void run(){
				
				Session session = Session.getInstance();
				
				if (session == null) {
					NMResult.onError(state);
				} else {
					// Uses the same channel conversion as connectToChannel, and the result is
					// passed on with an empty payload.
					session.disconnectFromChannel(NMConvert.convertToChannel(channel), new Session.DisconnectFromChannelListener() {
						@Override
						public void onDisconnect(Result result) {
							NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), "");
						}
					});									
				}				
			}			
		});		
	}	
	
	
	//Tip - Channel connect option
	/*************************************************************************
	 * NMWrapper - Session - SelectChannelConnectOption
	 * ***********************************************************************/
	public static void selectChannelConnectOption(final int state, final int option){
		
		Gateway.UiThread(new Runnable(){
			public void run(){

				// The caller's option must be the integer type value used as the key in
				// onConnectChannelOption. An unknown value or an empty cache ends in an error,
				// just like a missing session.
				final Session.ChannelConnectOption connectOption = mConnectOption.get(option);
				
				Session session = Session.getInstance();
				
				if (session == null || null == connectOption) {
					NMResult.onError(state);
				} else {
					
					session.selectChannelConnectOption(connectOption, new Session.SelectChannelConnectOptionListener() {

						@Override
						public void onSelect(Result result) {
							SelectChannelConnectOptionInfo info = new SelectChannelConnectOptionInfo();
							// Fields come from the chosen option captured above, not from the
							// result, so the reply describes what was picked whatever the outcome
							// code.
							info.type = connectOption.getType().getValue();
							info.channel = connectOption.getChannel().getChannelCode();
							info.playerID = connectOption.getPlayerID();
							info.channelID = connectOption.getChannelID();
							info.region = connectOption.getRegion();
							
							Gson gson = new Gson();
							String json = gson.toJson(info);
							NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), json);							
						}
					});
					
				}
				
				// The cache is emptied on every path, errors included, so a repeat call needs a
				// fresh onConnectChannelOption before it can succeed. The pending callback keeps
				// its own reference to the chosen option, so clearing here does not affect it.
				mConnectOption.clear();
				
			}			
		});			
		
	}  
	
	/*************************************************************************
	 * NMWrapper - on Connect Channel Option
	 * ***********************************************************************/	
	public static void onConnectChannelOption(final int state, Result result, List<Session.ChannelConnectOption> channelConnectOptionList) {
		
		ChannelConnectOptionInfo info = new ChannelConnectOptionInfo();
		
		// Replaces any earlier cache with this list. For an empty list the map stays empty and the
		// load fields are not set here.
		mConnectOption.clear();
		for (Session.ChannelConnectOption channelConnectOption : channelConnectOptionList) {
			mConnectOption.put(channelConnectOption.getType().getValue(), channelConnectOption);
			
			// Only a LoadChannelConnection option fills loadPlayerID and loadRegion; if there are
			// several, the last one in the list wins.
			if (Session.ChannelConnectOptionType.LoadChannelConnection == channelConnectOption.getType()) {
				info.loadPlayerID = channelConnectOption.getPlayerID();
				info.loadRegion = channelConnectOption.getRegion();
			}
		}
		
		// The live map is attached, not a copy, and serialized straight away, so a later clear by
		// selectChannelConnectOption does not change JSON already sent.
		info.connectOptions = mConnectOption;

		Gson gson = new Gson();
		String json = gson.toJson(info);
		NMResult.onResult(state, result.getCode(), result.getDomain(), result.getMessage(), json);
		
	}
	//Tip - Channel connect option
	
	
	/*************************************************************************
	 * NMWrapper - OnConfigurationChanged
	 * ***********************************************************************/
	public static void onConfigurationChanged(android.content.res.Configuration newConfig) {
		// Android's own Configuration is named in full here to avoid a clash with the SDK's
		// imported Configuration class.
		Session session = Session.getInstance();
		if (session != null) {
			session.onConfigurationChanged(newConfig);
		}		
	}
	
	/*************************************************************************
	 * NMWrapper - OnRequestPermissionsResult
	 * ***********************************************************************/
	public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Permission results reach the session only when an instance exists; otherwise they are
		// dropped.
		Session session = Session.getInstance();
		if (session != null) {
			session.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}		
	}	
	
}
