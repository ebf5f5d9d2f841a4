/*
 * This is the game's main activity. It loads the native libraries, runs the Cocos2d-x view, and
 * publishes one static instance that static helpers use for package info, thread hops, social
 * sharing, purchase tracking and NmssSa calls. onCreate may first take an expansion-file path.
 * That path asks for storage permission on API 23 and up and starts a downloader. In that case
 * startOnCreate runs later, from onRequestPermissionsResult, ExpansionDownload or
 * onActivityResult. Invite data from the launch or new intent is decoded into static run
 * parameters, and GetRunParam passes them to native code on the GL thread through mHandler.
 * Resuming is held back while the keyguard is up, until the user unlocks.
 */
package com.zalvovan.momag;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.crittercism.app.Crittercism;
import com.facebook.AppEventsLogger;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;
import com.zalvovan.N2.ApkExpansion.ExpansionDownloaderActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;
import kr.co.seltetro.f3render.F3PlatformUtil;
import kr.co.seltetro.f3render.F3VideoActivity;
import kr.co.seltetro.notification.progress.LocalNotificationProgress;
import kr.co.seltetro.utils.Gateway;
import kr.co.seltetro.utils.MobileAppTrackerManager;

import nmss.app.NmssSa;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static helpers dereference mInstance or mGLView, so calling them before startOnCreate has
 * assigned those fields throws NullPointerException.
 */
public class ModooMarble extends Cocos2dxActivity {
	/**
	 * This is the message code that GetRunParam posts and mHandler handles.
	 */
	public static final int GLOBAL_RUNPARAM = 20;
	static {
		// These load during class initialisation, so the native libraries are in place before
		// onCreate runs.
		System.loadLibrary("f3render");
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("game");
		
		// With 0, neither case runs. Setting 1 pauses class loading for four seconds, and setting
		// 2 blocks until a debugger attaches.
		int debug = 0;
		switch (debug) {
		case 1:
			try {
				  Thread.sleep(4000);
				 
			} catch (Exception e) {
			}
			break;
		case 2:
			Debug.waitForDebugger();
			break;
		
		}

		mInstance = null;
		mGLView = null;
		WhatsAppPackageName = "";
    }

    public static String GetPackageName() {
        return mInstance.getPackageName();
    }

    public static String GetAppName() {
        return mInstance.getString(R.string.app_name);
    }

	public static String GetVersionName() {
		// If the package lookup fails, the result stays "?".
		String version = "?";
		try {
			PackageInfo info = mInstance.getPackageManager().getPackageInfo(mInstance.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static int GetAppIcon() {
		return R.drawable.icon;
	}
	public static int GetPushIcon() {
		return R.drawable.push_icon;
	}

    public static Activity GetMainActivity() {
        return mInstance;
    }

	public static GLSurfaceView GetGLSurfaceView(){
		return mGLView;
	}
	
	public static int GetViewHeight() {
		// This returns the view's current height, which stays 0 until the view has been laid out.
		return mGLView.getHeight();
	}
	
	public static ModooMarble mInstance = null;
	protected static Cocos2dxGLSurfaceView mGLView = null;
	protected static String WhatsAppPackageName = "";

	public static void UiThread(Runnable action) {
		mInstance.runOnUiThread(action);
	}

	/**
	 * The action is queued on the GL renderer thread, so code that touches native game state
	 * should be sent through here rather than UiThread.
	 */
	public static void GLViewThread(Runnable action) {
		mGLView.queueEvent(action);
	}

    /**
     * This finishes the activity and then ends the whole process through Cocos2dxActivity.
     */
    public static void Terminate() {
        mInstance.finish();
        Cocos2dxActivity.terminateProcess(); 
    }
    
    public static EditText GetEditText() {
    	return (EditText) mInstance.findViewById(R.id.textField);
    }

	public static View GetMainLayout(){
		return mInstance.findViewById(R.id.main_layout);
	}
	
	/**
	 * Type codes 0 to 4 cover WhatsApp, Twitter, WeChat, Line and Kakao, and any other code
	 * returns false. For WhatsApp the matching package is also stored in WhatsAppPackageName,
	 * which SendPostMessageToSocial needs, so call this first for type 0.
	 */
	public static boolean getIsInstalledSocial(int type)
	{
		final int post_type_whatsapp = 0; 
		final int post_type_twitter = 1;
		final int post_type_wechat = 2;
		final int post_type_line = 3;
		final int post_type_kakao = 4;
		boolean bReturn = false;
			
		if(type == post_type_whatsapp)
		{
			// The assignment inside the condition keeps the result. If neither WhatsApp package is
			// found, WhatsAppPackageName keeps its previous value.
			if(bReturn = isInstalled("net.whatsapp.WhatsApp"))
			{
				 WhatsAppPackageName = "net.whatsapp.WhatsApp";
			}
			else if(bReturn = isInstalled("com.whatsapp"))
			{
				WhatsAppPackageName = "com.whatsapp";
			}
		}
		else if(type == post_type_twitter){
			bReturn = isInstalled("com.twitter.android");
		}
		else if(type == post_type_wechat) {
			bReturn = isInstalled("com.tencent.mm");
		}
		else if(type == post_type_line) {
			bReturn = isInstalled("jp.naver.line.android");
		}
		else if(type == post_type_kakao) {
			bReturn = isInstalled("com.kakao.talk");
		}
			
		return bReturn;
		
	}
	
	/**
	 * The parameter is a package name, and any exception from the lookup is treated as not
	 * installed.
	 */
	public static boolean isInstalled(String uri){
   	
        PackageManager pm = GetMainActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES );
            app_installed = true;
        }
        catch (Exception e) {
            app_installed = false;
        }
        return app_installed ;
    }

	
		
	public static void SendPostMessageToSocial(int type, String message)
	{
		
		final int post_type_whatsapp = 0; 
		final int post_type_twitter = 1;
		final int post_type_wechat = 2;
		final int post_type_line = 3;
		final int post_type_kakao = 4;
		String scheme = "";
		
		// An empty message is replaced before any branch, so every target receives non-empty text.
		if(message.isEmpty())
		{
			message = "HELLO WORLD";
		}
		
		if(type == post_type_whatsapp)
		{
			    Intent intent = new Intent();
	            intent.setAction(Intent.ACTION_SEND);
	            intent.setType("text/plain");
				
	            intent.setPackage(WhatsAppPackageName);
	            intent.putExtra(Intent.EXTRA_TEXT, message);
				GetMainActivity().startActivity(Intent.createChooser(intent, "Share with"));
		}
		else
		{
		
			if(type == post_type_twitter){
				scheme = "twitter://post?text=";
			}
			else if(type == post_type_wechat) {
				SendWeChatMessage(message);
				return;
				
			}
			else if(type == post_type_line){
				scheme = "line://msg/text/";
			}
			else if(type == post_type_kakao) {
				SendKakaoLink(message);
				return;
			}
		
			String encode_message = "";
			if(message.isEmpty())
			{
				encode_message = "Test Message";
			}
			else
			{
				encode_message = message;
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(scheme+Uri.encode(encode_message)));
			// If no app handles the URI, startActivity throws ActivityNotFoundException, and this
			// method does not catch it.
			GetMainActivity().startActivity(intent);
		}
	}
	
	/**
	 * This builds a text-only KakaoTalk message. If getKakaoLink or addText throws
	 * KakaoParameterException, the stack trace is printed and nothing is sent.
	 */
	public static void SendKakaoLink(String message){
		
		try {
			final KakaoLink kakaoLink = KakaoLink.getKakaoLink(mInstance);
			final KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
			
			String strMessage = message;
			
			if(message.isEmpty() ){
				strMessage = "HELLO WORLD";
			}
			
			kakaoTalkLinkMessageBuilder.addText(strMessage);
			kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder, mInstance);
		} catch(KakaoParameterException e){
			e.printStackTrace();
		}
		
	}

	
	/*************************************************************************************
	 * 
	 * @methodName  : SendWeChatMessage
	 *
	 ************************************************************************************/
	public static void SendWeChatMessage(String input){

		// This relies on mWeixinAPI, which startOnCreate creates. The text goes in both the text
		// object and the description, and the session scene sends it to a chat.
		String message = "";
		
		if( input.isEmpty() ){
			message = "HELLO WORLD";
		}else {
			message = input;
		}
		
		WXTextObject textObject = new WXTextObject();
		textObject.text = message;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.description = message;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is "text" followed by the millisecond clock, so requests sent in
		// different milliseconds get different IDs.
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		mWeixinAPI.sendReq(req);
	}
	
	/*************************************************************************************
	 * 
	 * @methodName  : buildTransaction
	 *
	 ************************************************************************************/
	private static String buildTransaction(final String type) {
		// A null type gives only the millisecond value.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	
	/**
	 * Empty or zero means not set. SetRunParameter fills these fields, and mHandler consumes them.
	 */
	public static String mRunParameterWorld = "";
	public static long mRunParameterServerTime = 0;
	public static int mRunParameterGroup = 0;
	public static int mRunParameterChannel = 0;
	public static long mRunParameterRoomSeq = 0;
	public static int mRunParameterRoomNum = 0;
	
	protected void SetRunParameter(Intent intent)
	{
		// Clearing first means a later intent without invite data cannot reuse values from an
		// earlier invite.
		mRunParameterWorld = "";
		mRunParameterServerTime = 0;
		mRunParameterGroup = 0;
		mRunParameterChannel = 0;
		mRunParameterRoomSeq = 0;
		mRunParameterRoomNum = 0;
		
		Uri uri = intent.getData();
		if(uri == null) return;
		
		// The invite payload is read from the inviteData query parameter of the intent's data URI.
		String strRunParam = uri.getQueryParameter("inviteData");
		if( strRunParam == null || strRunParam.isEmpty() ) return;
		
		String decodeRunParam = "";
		try {
			decodeRunParam = URLDecoder.decode(strRunParam, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		
		// Each '*' becomes '=' and each '-' becomes '+' before native decryption. For example,
		// "ab-c**" becomes "ab+c==".
		decodeRunParam = decodeRunParam.replace("*", "=");
		decodeRunParam = decodeRunParam.replace("-", "+");
		
		strRunParam = Gateway.NativeDecript(decodeRunParam);
		if( strRunParam == null || strRunParam.isEmpty() ) return;
		
		String strRunParameterWorld = null;
		String strRunParameterServerTime = null;
		String strRunParameterGroup = null;
		String strRunParameterChannel = null;
		String strRunParameterRoomSeq = null;
		String strRunParameterRoomNum = null;
		
		try {
			// getString throws JSONException if any of the six keys is missing. The method then
			// returns with every field still cleared.
			JSONObject jObject = new JSONObject(strRunParam);
			
			strRunParameterWorld = jObject.getString("WORLD");
			strRunParameterGroup = jObject.getString("GROUP");
			strRunParameterChannel = jObject.getString("CHANNEL");
			strRunParameterRoomSeq = jObject.getString("ROOMSEQ");
			strRunParameterRoomNum = jObject.getString("ROOMNUM");
			strRunParameterServerTime = jObject.getString("INVITETIME");
			
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		String strDebug = strRunParameterServerTime + strRunParameterGroup + strRunParameterChannel + strRunParameterRoomSeq + strRunParameterRoomNum;
		Log.d("RunParam", strDebug);
		
		// These run only after all six keys were read, so the fields are set together or not at
		// all.
		if( strRunParameterWorld != null ) mRunParameterWorld = strRunParameterWorld;
		if( strRunParameterServerTime != null ) mRunParameterServerTime = Long.parseLong(strRunParameterServerTime);
		if( strRunParameterGroup != null ) mRunParameterGroup = Integer.parseInt(strRunParameterGroup);
		if( strRunParameterChannel != null ) mRunParameterChannel = Integer.parseInt(strRunParameterChannel);
		if( strRunParameterRoomSeq != null ) mRunParameterRoomSeq = Long.parseLong(strRunParameterRoomSeq);
		if( strRunParameterRoomNum != null ) mRunParameterRoomNum = Integer.parseInt(strRunParameterRoomNum);
	}
	
	/**
	 * The request is posted rather than handled directly, so mHandler runs it on the thread whose
	 * looper it was created with.
	 */
	public static void GetRunParam()
	{
		mInstance.mHandler.sendMessage( Message.obtain( mInstance.mHandler, GLOBAL_RUNPARAM ) );
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GLOBAL_RUNPARAM:
			{
				// World, time, group, channel and room sequence must all be set, and the room
				// number may be 0.
				boolean bWorld = mRunParameterWorld.length() > 0;
				boolean bServerTime = mRunParameterServerTime!=0;
				boolean bGroup = mRunParameterGroup!=0;
				boolean bChannel = mRunParameterChannel!=0;
				boolean bRoomSeq = mRunParameterRoomSeq!=0;
				if( bWorld && bServerTime && bGroup && bChannel && bRoomSeq )
				{
					// The native call runs on the GL thread. Afterwards the numeric fields are
					// zeroed, so the same invite fails the check on the next GetRunParam and is
					// delivered only once, until a new intent refills them.
					GLViewThread( new Runnable() { 
							public void run() {
								Gateway.nativeRunParam(mRunParameterWorld, mRunParameterServerTime, 
														mRunParameterGroup, mRunParameterChannel, 
														mRunParameterRoomSeq, mRunParameterRoomNum);
								mRunParameterServerTime = 0;
								mRunParameterGroup = 0;
								mRunParameterChannel = 0;
								mRunParameterRoomSeq = 0;
								mRunParameterRoomNum = 0;
							}
						}
					);
				}
			}
			}
		}
	};
	
	// WeChat
	static String weixinAppID = "YOUR_WECHAT_APP_ID";
	/**
	 * startOnCreate assigns this, and it can stay null if creation throws there.
	 */
	static IWXAPI mWeixinAPI = null;

	/**
	 * This logs one purchase as a single item with quantity 1, where the revenue equals the unit
	 * price, CODE is the currency and the transaction ID is the reference. Commas are stripped
	 * first, so "1,200" becomes 1200.0, and a price that cannot be parsed is recorded as 0.
	 */
	public static void SendMATBillingLog(String productID, String transactionID, String price, String CODE) {
		Log.i("MATPURCHASE", "ProductID:"+productID+" TransactionID:"+transactionID+" Price:"+price+" CODE:"+CODE);

		price = price.replace(",", "");

		double fPrice = 0;
		if (price != null) {
		  try {
		    fPrice = Double.parseDouble(price);
		  } catch(Exception e) {
		  }
		}
		ArrayList<MATEventItem> list = new ArrayList<MATEventItem>();
		MATEventItem item1 = new MATEventItem(productID)
		  .withQuantity(1)
		  .withUnitPrice(fPrice);
		list.add(item1);
		MATEvent event = new MATEvent("Purchase")
		  .withEventItems(list)
		  .withRevenue(fPrice)
		  .withCurrencyCode(CODE)
		  .withAdvertiserRefId(transactionID);
		MobileAppTracker.getInstance().measureEvent(event);

	}

	/*************************************************************************************
	 * 
	 * @methodName  : NmsssetSu
	 *
	 ************************************************************************************
	 *
	 ************************************************************************************/
	public static void NmsssetSu(String SSV, String SSD) {
		// This passes both values straight to the NmssSa singleton.
		NmssSa.getInstObj().setSu(SSV, SSD);
	};

	/*************************************************************************************
	 * 
	 * @methodName  : Nmssrun
	 *
	 ************************************************************************************
	 *
	 ************************************************************************************/
	public static void Nmssrun(String userid) {
		// This starts the NmssSa singleton with the given user id.
		NmssSa.getInstObj().run(userid);
	};

	/*************************************************************************************
	 * 
	 * @methodName  : NmssCertValue
	 *
	 ************************************************************************************
	 *
	 ************************************************************************************/
	public static String NmssCertValue(String KEY) {
		// A null result from NmssSa becomes "", so callers always get a non-null string.
		String CertValue = NmssSa.getInstObj().getCertValue(KEY);
		if( CertValue == null )
			CertValue = "";
		return CertValue;
	};

	/*************************************************************************************
	 * 
	 * @methodName  : DetectAppFalsification
	 *
	 ************************************************************************************
	 *
	 ************************************************************************************/
	public static void DetectAppFalsification(boolean isShowMsgFalsificate, boolean isQuitWhenFalsificate) {
		// The two flags go unchanged to NmssSa's integrity check.
		NmssSa.getInstObj().detectApkIntgError(isShowMsgFalsificate, isQuitWhenFalsificate);
	};
	
	/* ******************************** 1. Expansion ******************************** */
	static int REQUEST_CALLBACK_PERMISSION = 20160404;
	
	/**
	 * This saves the bundle for a later startOnCreate. On API 23 and up without storage
	 * permission, it shows a toast and requests the permission, and onRequestPermissionsResult
	 * continues from there. Otherwise it goes straight to the download.
	 */
	@SuppressLint("NewApi")
	private void checkPermission(Bundle savedInstanceState) {
		mSavedInstanceState = savedInstanceState;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean isNeedGrant = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
			
			if (isNeedGrant) {
				shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				Toast.makeText(this, R.string.externRWMessage, Toast.LENGTH_SHORT).show();
				
				String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
				requestPermissions(permissions, REQUEST_CALLBACK_PERMISSION);
			}
			else {
				ExpansionDownload();
			}
		}
		else {
			ExpansionDownload();
		}
	}
	
	// apk expansion manager
	static String EXPANSION_PUBLIC_KEY = "YOUR_BASE64_LICENSE_PUBLIC_KEY";
	/**
	 * This expected size is handed to the expansion downloader.
	 */
	static long EXPANSION_FILE_SIZE = 208105512L;
	/**
	 * This is kept because startOnCreate may run later from a callback that has no access to the
	 * original bundle.
	 */
	Bundle mSavedInstanceState = null;
	
	/**
	 * If start returns false, or the package lookup fails, the game starts at once. Otherwise
	 * startOnCreate waits for onActivityResult with the downloader's request code.
	 */
	public void ExpansionDownload() {
		boolean bSuccess = false;
		try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // A null PackageInfo passes version code 0.
            int versionCode = pinfo != null ? pinfo.versionCode : 0;
			bSuccess = ExpansionDownloaderActivity.start(
					this, R.drawable.splash, 
					EXPANSION_PUBLIC_KEY, 
					versionCode, 
					EXPANSION_FILE_SIZE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (!bSuccess) {
			startOnCreate(mSavedInstanceState);
		}
	}
	/** Hands the video player the app's main expansion file when one exists. */
	void setObbFilePath() {
		String[] files = APKExpansionSupport.getAPKExpansionFiles(this);
		// Only the first returned file is checked. If it is not a main file, no path is set.
		if (files.length > 0 && files[0].contains("/main."))
			F3VideoActivity.setObbfilepath(files[0]);
	}
	/* ******************************** 2. Expansion ******************************** */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // NmssSa is initialised before super.onCreate.
        NmssSa.getInstObj().init(this, null);
		super.onCreate(savedInstanceState);
		// The native check decides whether startup goes through the expansion and permission path
		// or starts directly.
		boolean bIsExpansion = Gateway.nativecheckexpansion();
		if (bIsExpansion) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkPermission(savedInstanceState);
			}
			else {
				mSavedInstanceState = savedInstanceState;
				ExpansionDownload();
			}
		}
		else {
			startOnCreate(savedInstanceState);
		}
	}
	
	/**
	 * mInstance is set early, so the static helpers and the onActivityResult check see this
	 * activity. setContentView must come before the findViewById calls. mGLView must be set before
	 * F3VideoActivity, the short-range manager and the notification helper receive it.
	 */
	public void startOnCreate(Bundle savedInstanceState) {
		
		setObbFilePath();
		
		Cocos2dxRenderer.gameScreenOrientation = 2;
		
		mInstance = this;

		// This parses invite data from the launching intent. The native side picks it up later
		// through GetRunParam.
		SetRunParameter( getIntent() );
		
		super.setPackageName(getApplication().getPackageName());

		Crittercism.initialize(getApplicationContext(), "000000000000000000000000");

        MobileAppTrackerManager.init(this, "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
	
		F3PlatformUtil.initialize(getApplication(),  this);
		F3PlatformUtil.nativeSetWritablePathType(3);
		nativeSetWritablePathType(3);

		CopyResource.initialize(this);

		setContentView(R.layout.main);

		Cocos2dxEditText Edittext = (Cocos2dxEditText) findViewById(R.id.textField);
		// Suggestions are turned off for the native text field.
		Edittext.setInputType( InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
		mGLView.setTextField(Edittext);
		
		boolean isHideNavi = false;
		// The same flag goes to the video activity and this activity, so the navigation bar stays
		// visible in both.
		F3VideoActivity.setHideNaviationBar(isHideNavi);
		setHideNaviationBar(isHideNavi);
 	   
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Gateway.onCreate(savedInstanceState);

		F3VideoActivity.init(this, this.mGLView);
		
		ShortRangeCommunicationsManager.getInstance().init(this, new Handler()) ;
		ShortRangeCommunicationsManager.getInstance().setGLSurfaceView(mGLView);
		ShortRangeCommunicationsManager.getInstance().setActivity(this);
		LocalNotificationProgress.getInstance().setContext(this).setIcon(GetPushIcon()).setIntentClass(ModooMarble.class).setGLSurfaceView(mGLView);
		
		try {
			// Any failure while creating or registering the WeChat API is swallowed, and startup
			// continues without it.
			mWeixinAPI = WXAPIFactory.createWXAPI(mInstance, weixinAppID, true);
			mWeixinAPI.registerApp(weixinAppID);
		} catch (Exception e){}
	}

	public static void PlayVibrate() {
		Vibrator v = (Vibrator) mInstance.getSystemService(Context.VIBRATOR_SERVICE);
		// This vibrates for 500 milliseconds.
		v.vibrate(500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4096 starts the game only while mInstance is not this activity, i.e.
		// startOnCreate has not run for it. Before that, every other result is dropped. After it,
		// results go to Gateway and the short-range manager.
		if( requestCode == ExpansionDownloaderActivity.REQUEST_CODE && mInstance != this)
		{
			startOnCreate(mSavedInstanceState);
		}
		else if( mInstance == this )
		{
			Gateway.onActivityResult(requestCode, resultCode, data);
			ShortRangeCommunicationsManager.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This reparses the new intent's invite data. Like a launch, it reaches native code only
		// when GetRunParam is called.
		SetRunParameter( intent );
		ShortRangeCommunicationsManager.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		NmssSa.getInstObj().onResume();
		super.onResume();
		// while the screen is locked, resume the game only after the user unlocks
		KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if( myKM.inKeyguardRestrictedInputMode() ) {
			IntentFilter unlockReceiverfilter = new IntentFilter();;
			unlockReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
			// A receiver left from an earlier locked resume is removed before a new one is
			// registered, so only one is ever active.
			if( unlockReceiver != null )
				unregisterReceiver(unlockReceiver);
        	unlockReceiver = new UnlockReceiver();
        	registerReceiver(unlockReceiver, unlockReceiverfilter);
		} else {
	        onResumeGame();
		}
	}
	
	/**
	 * This is reached directly from onResume, or from UnlockReceiver after an unlock. The null
	 * check covers a resume before startOnCreate, such as during the expansion download.
	 */
	public void onResumeGame() {
		AppEventsLogger.activateApp(this);
		if( mGLView != null )
			mGLView.onResumeEx();
		Gateway.onResume();
		MobileAppTrackerManager.onResume();
	}

	@Override
	protected void onPause() {
		NmssSa.getInstObj().onPause();
		super.onPause();
		AppEventsLogger.deactivateApp(this);
		// mGLView is null until startOnCreate runs, so pausing during the download skips the view.
		if( mGLView != null )
			mGLView.onPauseEx();
		Gateway.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
		Gateway.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Gateway.onDestroy();
		N2BluetoothManager.getInstance().unRegisterReceiver();
		// This removes a receiver that is still waiting for an unlock when the activity ends.
		if( unlockReceiver != null )
			unregisterReceiver(unlockReceiver);
		// This clears the activity and view that were handed to the video activity.
		F3VideoActivity.init(null, null);
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the default handling never finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onAfterSurfaceCreated() {
 	   	ImageView v = (ImageView)findViewById(R.id.splashview);
		// The splash image is hidden once the GL surface exists.
		v.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  Gateway.onConfigurationChanged(newConfig);
	}

	UnlockReceiver unlockReceiver = null;

	/**
	 * On the first ACTION_USER_PRESENT it resumes the game and unregisters itself. It also sets
	 * the field to null, so onResume and onDestroy do not unregister it again.
	 */
	private class UnlockReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equals(Intent.ACTION_USER_PRESENT))
			{
				onResumeGame();
				if( unlockReceiver != null )
				{
					unregisterReceiver(unlockReceiver);
					unlockReceiver = null;
				}
			}
		}
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// If storage is granted, the download continues. If it is denied, a dialog offers a retry
    	// through checkPermission, or an exit that finishes and kills the process.
    	if (requestCode == REQUEST_CALLBACK_PERMISSION) {
    		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        		ExpansionDownload();
        	}
        	else {
        		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        		alertDlg.setPositiveButton(R.string.permission_provide, new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        				checkPermission(mSavedInstanceState);
        			}
        		});
        		alertDlg.setNegativeButton(R.string.permission_exit, new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        				moveTaskToBack(true);
        				finish();
        				android.os.Process.killProcess(android.os.Process.myPid());
        			}
        		});
        		alertDlg.setMessage(R.string.permission_deny);
        		alertDlg.show();
        	}
    	} else if (ShortRangeCommunicationsManager.REQUEST_ACCESS_COARSE_LOCATION == requestCode) {
    		ShortRangeCommunicationsManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    	} else {
    		Gateway.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	}
    }
}
