/*
 * Runs the Twitter OAuth PIN step inside a WebView: it loads the authorization page of the request
 * token held by TwitterManager and reads the PIN shown there. Once that page finishes loading,
 * injected script calls prompt with the HTMLOUT marker and the first code element's inner HTML as
 * the default value. The chrome client catches that prompt and hands the value to getPinCode on a
 * worker thread. getPinCode closes this activity and passes the PIN to
 * TwitterManager.setAccessToken, which exchanges it for an access token.
 */
package com.zalvovan.N2.Twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.momag.R;

@SuppressLint("SetJavaScriptEnabled")
public class TwitterLuncher extends Activity {



	/**
	 * Called only from the prompt handler in onCreate; the constructor keeps neither argument.
	 */
	class JavaScriptInterface {
		public JavaScriptInterface(Activity activity, WebView webView) {
		}
		
		@JavascriptInterface
		public void getPinCode(String pinCode) {
			// An empty PIN, such as a page whose code element is empty, is only logged, and the
			// activity stays open.
			if (pinCode.length() > 0) {
				// To Close Activity 
				TwitterLuncher.this.finish();
				// Runs on the worker thread started in onJsPrompt, because this call exchanges the
				// PIN with Twitter over the network.
				TwitterManager.setAccessToken(pinCode) ;
			} else {
				Log.v(TwitterManager.tag, "get pin failed...");
			}
		}
	}

	private JavaScriptInterface mInterface;

	private static final String PIN_PROMPT = "HTMLOUT";

	/**
	 * Returns false without a URL or before a request token exists; otherwise compares only the
	 * hosts, case-insensitively, so any path on the authorization host matches.
	 */
	private static boolean isAuthorizationPage(String url) {
		if (url == null || TwitterManager.getRequestToken() == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String authHost = Uri.parse(TwitterManager.getRequestToken().getAuthorizationURL()).getHost();
		return host != null && host.equalsIgnoreCase(authHost);
	}

	@JavascriptInterface
	@Override
	public void onCreate(Bundle savedInstanceState) {  
         
		super .onCreate(savedInstanceState);
		setContentView(R.layout.twitter_activity);
		
		/*
		 * Oauth Launch
		 * */
	
		WebView webView = (WebView)findViewById(R.id.TwitterOauthWeb);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);		

		// Inject JavaScript
		this.mInterface = new JavaScriptInterface(this, webView);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				// Only the marker prompt from the authorization host is taken; every other prompt
				// goes to the default handling.
				if (PIN_PROMPT.equals(message) && isAuthorizationPage(url)) {
					// Cancelling the result and returning true closes the prompt without showing
					// any dialog.
					result.cancel();
					final String pinCode = (defaultValue != null) ? defaultValue : "";
					new Thread(new Runnable() {
						@Override
						public void run() {
							mInterface.getPinCode(pinCode);
						}
					}).start();
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The PIN travels back as the prompt's default value, which onJsPrompt reads.
				if (isAuthorizationPage(url)) {
					view.loadUrl("javascript:prompt('" + PIN_PROMPT + "', " +
							"document.getElementsByTagName('code')[0].innerHTML);");
				}
				
				Log.v(TwitterManager.tag, "On Page Finished URL : " + url);
			}
		});
		
		// Needs TwitterManager.signIn to have stored a request token before this activity starts.
		webView.loadUrl(TwitterManager.getRequestToken().getAuthorizationURL());
	}

}
