/*
 * Manages a set of WebViews laid over an activity, each addressed by an integer key that create
 * hands out. Public methods may be called from any thread: they check that an activity is set,
 * then post the work to the UI thread. There, the underscore methods act on a shared
 * key-to-WebView map and on one FrameLayout container, which is added to the activity on first
 * use. initialize must run with an activity first; until then create returns -1 and the other
 * calls do nothing.
 */
package kr.co.seltetro.f3render;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Stack;

public class F3WebView {
	/**
	 * Next fresh key; it starts at 1, so the -1 from create cannot be mistaken for a real key.
	 */
	int mNextKey = 1;
	SparseArray<WebView> m_MapWebCtrl = new SparseArray<WebView>();
	/**
	 * Freed keys are reused last-in-first-out before the counter is used: after creating 1 and 2
	 * and removing 1, the next create returns 1 and the one after returns 3.
	 */
	Stack<Integer> m_poolKey = new Stack<Integer>();
	Activity mActivity = null;
	FrameLayout mWebLayout = null;
	
	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	boolean ret = true;
	    	
	    	if( url.startsWith("http:") || url.startsWith("https:") ){
	    		ret = false;
	    	}
	    	else if( url.contains("://copy")){
	    		String[] strs = url.split(":");
		    	try {
					F3PlatformUtil.setClipboardString(strs[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}else{
		    	// Without an activity there is nothing to start an intent from, so the WebView is
		    	// left to try the URL.
		    	if( mActivity == null )
		    		ret = false;
		    	else{
			    	// Other schemes go to an app that handles the URI; clearing the component and
			    	// selector leaves the choice to the URI and the browsable category. If no app
			    	// matches, the exception is printed and the URL is still not loaded.
			    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			    	intent.addCategory(Intent.CATEGORY_BROWSABLE);
			    	intent.setComponent(null);
			    	intent.setSelector(null);
			    	try {
			    		mActivity.startActivity(intent);
			    	} catch (ActivityNotFoundException e) {
			    		e.printStackTrace();
			    	}
		    	}
	    	}
	    	
	        return ret;
	    }
	};
	
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:		              
			case MotionEvent.ACTION_UP:
				if (!v.hasFocus()) {
					v.requestFocus();		             
				}	             	    
				break;
			}
			return false;
		}
	};
	
	//singleton 
	static F3WebView mSharedInstance = null;
	public void initialize(Activity activity){
		// A new activity drops the old container and destroys its views, so the next create adds a
		// fresh one to the new activity's content; a later remove of an old key finds no view.
		if( mActivity != activity ){
			for( int i = 0; i < m_MapWebCtrl.size(); i++ ){
				mWebLayout.removeView(m_MapWebCtrl.valueAt(i));
				m_MapWebCtrl.valueAt(i).destroy();
			}
			m_MapWebCtrl.clear();
			mActivity = activity;
			mWebLayout = null;
		}
	}
	
	/**
	 * Created lazily and not synchronized; after purgeInstance, the next call builds a fresh
	 * instance with no views and no keys.
	 */
	public static F3WebView sharedInstance() {
		if (mSharedInstance == null) 
			mSharedInstance = new F3WebView();
		return mSharedInstance;
	}

	public static void purgeInstance() {
		if (mSharedInstance != null) 
			mSharedInstance = null;
	}
	
	boolean isInitialize(){
		boolean ret = true;
		if( mActivity == null )
			ret = false;
		
		return ret;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private boolean _create(int key){
		boolean ret = false;
		
		if( m_MapWebCtrl.get(key) == null ){
			if(mWebLayout == null){
				mWebLayout = new FrameLayout(mActivity);
				mActivity.addContentView(mWebLayout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			
			WebView webView = new WebView(mActivity);
			mWebLayout.addView(webView);
			// The cast in _updateLayout depends on addView having already given the view
			// FrameLayout parameters.
			_updateLayout(0,0,0,0,webView);
			webView.setBackgroundColor(Color.WHITE);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
			webView.getSettings().setAppCacheEnabled(false); 
			webView.getSettings().setJavaScriptEnabled(true); 
			webView.getSettings().setUseWideViewPort(true);
			webView.setWebViewClient(mWebViewClient); 
			webView.setOnTouchListener(mTouchListener);
			m_MapWebCtrl.put(key,webView);
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Places the view with margins inside the full-screen container; a null view, such as an
	 * unknown key, is ignored.
	 */
	void _updateLayout(int nLeft, int nTop, int nWidth, int nHeight, WebView webView){
		if( webView != null ){
			FrameLayout.LayoutParams params = ( FrameLayout.LayoutParams ) webView.getLayoutParams();
			params.leftMargin = nLeft;
			params.topMargin = nTop;
			params.width = nWidth;
			params.height = nHeight;
			webView.setLayoutParams(params);
		}	
	}
	
	void _updateLayout(int nLeft, int nTop, int nWidth, int nHeight, int key){
		_updateLayout(nLeft, nTop, nWidth, nHeight,m_MapWebCtrl.get(key));
	}
	
	void _updateURL(String strURL, int key){
		WebView webView = m_MapWebCtrl.get(key);
		if( webView != null ){
			webView.loadUrl(strURL);
		}	
	}
	
	/**
	 * The key returns to the pool only when a view was found, so a second remove of the same key
	 * does not pool it twice.
	 */
	void _remove(int key){
		WebView webView = m_MapWebCtrl.get(key);
		m_MapWebCtrl.remove(key);
		if( webView != null ){
			m_poolKey.push(key);
			try{
				mWebLayout.removeView(webView);
				webView.destroy();
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * The key is returned before the view exists; later calls with it are posted behind the
	 * creation, so they find the view.
	 */
	public int create(){
		int ret = -1;
		if( isInitialize() ){
			if( m_poolKey.empty())
				ret = mNextKey++;	
			else
				ret = m_poolKey.pop();
			
			final int key = ret;
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					_create(key);
				}
			});
		}
		
		return ret;
	}
	
	public void updateLayout(final int nLeft, final int nTop, final int nWidth, final int nHeight, final int key){
		if( isInitialize() )
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					_updateLayout(nLeft,nTop,nWidth,nHeight,key);
				}
			});
	}
	
	public void updateURL(final String strURL, final int key){
		if( isInitialize() )
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					_updateURL(strURL,key);
				}
			});
	}
	
	public void remove(final int key){
		if( isInitialize() )
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					_remove(key);
				}
			});
	}
	
}
