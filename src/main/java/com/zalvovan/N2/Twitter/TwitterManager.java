/*
 * Posts tweets through a single static twitter4j client and drives the OAuth PIN sign-in when no
 * stored token exists. init builds the client from the consumer key and secret and, when both
 * stored token strings are non-empty, adds them and marks the user as logged in. A tweet sent
 * before login is kept in strText while signIn fetches a request token and opens TwitterLuncher.
 * TwitterLuncher then calls setAccessToken with the PIN; that call stores the token, rebuilds the
 * client through init and posts the kept text. All state is static, and the preference helpers
 * need init to have set mActivity first.
 */
package com.zalvovan.N2.Twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import kr.co.seltetro.utils.Gateway;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager
{  
    public static final String tag = "Twitter";

	/**
	 * Set only by init once a stored token pair is found; tweets checks it to choose between
	 * posting and sign-in.
	 */
	static boolean bLogin = false;
	/**
	 * When false, debug output is turned on and the PIN, the sign-in result and posted texts are
	 * logged.
	 */
	static boolean bReal = true;
	
    static Activity mActivity = null;
    
    static Twitter twitter = null;
    static RequestToken requestToken = null;
    static AccessToken accessToken = null;

    static final String TWITTER_ACCESS_TOKEN = "AccessToken";
    static final String TWITTER_ACCESS_TOKEN_SECRET = "AccessTokenSecret";
  
    /**
     * Kept only while no token is stored, so that setAccessToken can rebuild the client with them.
     */
    static String strConsumerKey = null;
    static String strConsumerSecret = null;
    /**
     * The text of a tweet waiting for sign-in to finish.
     */
    static String strText = null;
    
    public static void init(String key, String secret) {
    	
    	// Must run before the preference reads, which use mActivity.
    	bReal = Gateway.NativeCheckReal() ; 
    	
    	mActivity = Gateway.GetMainActivity();
    	
    	// setTwitter Config 
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setDebugEnabled(!bReal)
		  .setOAuthConsumerKey(key)
		  .setOAuthConsumerSecret(secret);
			

		String accessToken = getAppPreferences(TWITTER_ACCESS_TOKEN);
		String accessTokenSecret = getAppPreferences(TWITTER_ACCESS_TOKEN_SECRET);
		
		// getAppPreferences returns "" for a missing key, so the isEmpty checks treat an unsaved
		// token as absent.
		if (accessToken == null || accessToken.isEmpty() 
				|| accessTokenSecret == null || accessTokenSecret.isEmpty()) {
			strConsumerKey = key;
			strConsumerSecret = secret;
		} else {
			bLogin = true; 
			
			strConsumerKey = null;
			strConsumerSecret = null;
			
			TwitterManager.accessToken = new AccessToken(accessToken, accessTokenSecret);
			cb.setOAuthAccessToken(accessToken);
			cb.setOAuthAccessTokenSecret(accessTokenSecret);
		}
		
		
		TwitterFactory twitterFactory = new TwitterFactory(cb.build());
		twitter = twitterFactory.getInstance();
    }
    
    public static  void tweets(final String text) 
    {
        if(!bLogin) {
        	strText = text ;
        	// Only the newest text is kept; a second call before sign-in ends replaces it.
        	signIn();
        	
        } else {
            // The status update runs off the calling thread, and a failure is only logged.
            Thread thread = new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        Status status = TwitterManager.twitter.updateStatus(text);
                        
                        if (!bReal) {
                        	Log.d(tag, "Successfully updated the status to [" + status.getText() + "].");
                        }
                        
                    } catch (TwitterException te) {
                    	Log.d(tag, "Failed updated");
                    	te.printStackTrace();
                    }
                }
            });

            thread.start();
        }
    }
    
    
    static void signIn() {
        // Does nothing while an access token is held, including while an exchange that did not
        // fail is holding one.
        if(accessToken == null) {
            Thread thread = new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        // The request token must be stored before the activity starts, because
                        // TwitterLuncher reads it in onCreate.
                        requestToken = twitter.getOAuthRequestToken();
                	    mActivity.startActivity(new Intent(mActivity, TwitterLuncher.class));
  
                    } catch (TwitterException e) {
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
        }
    }
    
    static void setAccessToken(String pinCode) {
        try {
			if (!bReal) {
    	        Log.d(tag, "PinCode: " + pinCode) ;
			}
			 
			// Uses the request token saved by signIn together with the PIN read from the
			// authorization page.
			accessToken = twitter.getOAuthAccessToken(requestToken, pinCode);
            		            
            setAppPreferences(TWITTER_ACCESS_TOKEN, accessToken.getToken());
            setAppPreferences(TWITTER_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret());

            // Re-running init reads the pair just saved, so it sets bLogin and puts the token into
            // a new client.
            init(strConsumerKey, strConsumerSecret) ;
            
            if (!bReal) {
            	Log.d(tag, "SignIn Success");
            }
            
			// With bLogin now true, tweets posts at once, and the text is cleared once the post
			// thread has been started.
			if (strText != null && !strText.isEmpty())
			{
				// retry Post 
				tweets(strText) ;
				strText = null ;
			}
			
        } catch (TwitterException e) {
        	// Clearing the token lets a later signIn start a new authorization.
        	accessToken = null;
        	e.printStackTrace();
        }
    }
    
    static RequestToken getRequestToken() {
    	
    	return requestToken ;
    }
    
    // Store Data Start
    
    static void setAppPreferences(String key, String value) {
        // Both helpers use the private preferences file named by tag; commit writes synchronously
        // before returning.
        SharedPreferences pref = mActivity.getSharedPreferences(tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putString(key, value);
        prefEditor.commit();
    }
    
    static String getAppPreferences(String key) {
        SharedPreferences pref = mActivity.getSharedPreferences(tag, Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

}
