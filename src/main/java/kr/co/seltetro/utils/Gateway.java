/*
 * Static façade between native code and the Android side. Most methods forward one-to-one to the
 * main activity class or CopyResource. Those that touch views, toasts, the clipboard or the Nmss
 * calls wrap the call in UiThread, and the UiThread and GLViewThread methods are the thread hops
 * Device relies on. Each lifecycle hook forwards to a static counterpart of the same name and
 * keeps mIsActive in step. LocalNotification reads mIsActive to decide whether to show a
 * notification. onCreate must run first, because it initialises Device and the other helpers.
 */
package kr.co.seltetro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvovan.N2.ZalvovanS.ZalvovanS;
import com.zalvovan.momag.CopyResource;
import com.zalvovan.momag.ModooMarble;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import kr.co.seltetro.f3render.F3PlatformUtil;

import net.zalvovan.Log;
import net.zalvovan.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class Gateway	{
	/**
	 * True after onCreate or onResume until the next onPause, onStop or onDestroy.
	 * LocalNotification shows a scheduled notification only while this is false.
	 */
	public static boolean mIsActive = false;
	static public long GetAvailableExternalSize(){
		return  CopyResource.GetAvailableExternalSize();
	}
	static public long GetAvailableInternalSize(){
		return  CopyResource.GetAvailableInternalSize();
	}
	/**
	 * 1 selects the app's internal data directory, and any other value selects the external files
	 * path. If the package lookup fails, the path stays empty and is passed on as it is.
	 */
	static public long GetCopyFileSize(int iPathType){
		
		String strPath = "";
		if(iPathType == 1/*INTERNAL*/)
		{
			PackageManager m = GetMainActivity().getPackageManager();
	        String s = GetMainActivity().getPackageName();
	        try {
	            PackageInfo p = m.getPackageInfo(s, 0);
	            strPath = p.applicationInfo.dataDir;
	        } catch (PackageManager.NameNotFoundException e) {
	        }
		}
		else
		{
			strPath = F3PlatformUtil.getExternalFilePath(true);
		}
		
		return  CopyResource.GetCopyFileSize(strPath);
	}
	static public void SetFilePath( String externalPath ) {
		CopyResource.SetFilePath( externalPath );
	}
	static public String GetWritablePath() {
		return CopyResource.GetWritablePath();
	}
	
	static public void MoveFile(int iPathType) {
		CopyResource.MoveFile(iPathType);
	}
	
	static public int getIsExistMoveFile() {
		return CopyResource.getIsExistMoveFile();
	}
	
	static public String GetPackageName() {
		return ModooMarble.GetPackageName();
	}
	
	/**
	 * Formats with two decimals and the locale's grouping. For example, 1234.5f with "en" gives
	 * "1,234.50", and with "de" gives "1.234,50".
	 */
	static public String GetLocalNumberToString_float(float fNum, String lang_code) {
		return String.format(new Locale(lang_code), "%,.2f", fNum);
	}
	
	static public native java.lang.String NativeDecript( java.lang.String str);
	static public native boolean nativecheckexpansion();
	static public native boolean OnPlayMovieEnd();
	static public native void nativeSetMoveFileTotalCount(int count);
	static public native void nativeSetMoveFileCurrentCount(int count);
	static public native boolean NativeCheckReal();
	static public native String nativeGetZoneString();
	static public native void nativeRunParam(String world, long serverTime, int group, int channel, long roomSeq, int roomNum);
	static public String GetAppName() {
		return ModooMarble.GetAppName();
	}
	static public String GetVersionName() {
		return ModooMarble.GetVersionName();
	}
	static public int GetAppIcon() {
		return ModooMarble.GetAppIcon();
	}
	static public int GetPushIcon() {
		return  ModooMarble.GetPushIcon();
	}
	static public Class<?> GetMainClass() {
		return ModooMarble.class;
	}
	static public Activity GetMainActivity() {
		return ModooMarble.GetMainActivity();
	}
	/**
	 * Returns the same activity as GetMainActivity, typed as Object.
	 */
	static public Object getJavaActivity() {
		return ModooMarble.GetMainActivity();
	}
	
	static public void PlayVibrate() {
		ModooMarble.PlayVibrate();
	}
	static public GLSurfaceView GetGLSurfaceView() {
		return  ModooMarble.GetGLSurfaceView();
	}
	static public int GetViewHeight() {
		return ModooMarble.GetViewHeight();
	}
	static public void UiThread(Runnable runnable) {
		ModooMarble.UiThread(runnable);
	}
	
	static public void GLViewThread(Runnable runnable)
	{
		ModooMarble.GLViewThread(runnable);
	}
	
	static public void Terminate(){
		ModooMarble.Terminate();
	}
	static public EditText GetEditText() {
		return ModooMarble.GetEditText();
	}
	static public View GetMainLayout() {
		return ModooMarble.GetMainLayout();
	}
	static public boolean GetIsInstalledSocial(int iSNSType){
		return ModooMarble.getIsInstalledSocial(iSNSType);
	}
	
	static public void SendPostMessageToSocial(int SNS, String text){
		ModooMarble.SendPostMessageToSocial(SNS,text);
	}
	static public void GetRunParam(){
		ModooMarble.GetRunParam();
	}
	
	/**
	 * Device.Init reads the main layout, so this must run after the activity's layout exists.
	 * mIsActive is set only after every init call has returned.
	 */
	public static void onCreate(Bundle saved)
	{
        Device.Init();
        Web.Init();
        ZalvovanS.init();
        ZalvovanIap.Init();
        mIsActive = true;
	}
	

 	public static void  onActivityResult(int requestCode, int resultCode, Intent data) {	
    	ZalvovanS.onActivityResult(requestCode, resultCode, data);
    }
    
	public static void onResume() {
		ZalvovanS.onResume();
		mIsActive = true;
	}
    public static void onPause(){
    	
    	ZalvovanS.onPause();;
    	// Cleared on pause, so notifications that fire while the app is in the background are
    	// shown.
    	mIsActive = false;
    }
    public static void onStop() {
    	ZalvovanS.onStop();
    	mIsActive = false;
    }
	
	public static void onDestroy() {
		ZalvovanS.onDestroy();
		mIsActive = false;
	}
	
/**
 * Shows the toast only on API 23 and above, and only when READ_CONTACTS is not granted. In every
 * other case the message is dropped without notice.
 */
public static void JZalvovan_Marshmallow_Toast(final String strMessage) {
		
		UiThread( new Runnable() {
				@Override
				public void run() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ActivityCompat.checkSelfPermission(ModooMarble.getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
							Toast.makeText(ModooMarble.getContext(), strMessage, Toast.LENGTH_LONG).show();;
							}
						}
					}
				});
		}
/**
 * Sends nothing when Session.getInstance() is null. Each top-level key of strLogDes becomes a map
 * entry: {"lv":3,"gold":100} gives two entries. If parsing fails, the log is still sent with an
 * empty map, and a key that fails is skipped while the others are kept. strGameCode and
 * strChannelUserID are not passed on.
 */
public static void JZalvovanSendLog(final int iLogID, final int iLogDetailID, final String strGameCode, final String strChannelUserID, final String strPCSeq, final String strLogDes) {
	if(Session.getInstance() != null)
	{
		UiThread(new Runnable() {
		    @Override
		    public void run() {
		    	
		    	Map<String, Object> gameLog = new HashMap<String, Object>();
		        try {
		        	JSONObject jsonObject = new JSONObject(strLogDes);
		        			
		            Iterator<?> keys = jsonObject.keys();
		        	
		            while( keys.hasNext() ){
		            	try {
		            		String key = (String)keys.next();
		            		Object value = jsonObject.get(key);
		            		gameLog.put(key, value);
		            	} catch (Exception e) {
		            		e.printStackTrace();
		            		
		            	}
		            }

		        
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
		        
		        Log.sendGameLog(iLogID, iLogDetailID, strPCSeq, gameLog); 
		    }
		});
	}
	
	
}
    public static void onConfigurationChanged(Configuration newConfig) {

    	ZalvovanS.onConfigurationChanged(newConfig);
	}
     
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	
    	ZalvovanS.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Always returns true; no account is checked here.
     */
    public static boolean CheckAccountSigned()
	{
    	return true;
	}

    static public void NmsssetSu(final String urlSSV, final String urlSSD)
	{
		UiThread(new Runnable() {
			@Override
			public void run(){
				ModooMarble.NmsssetSu(urlSSV, urlSSD);
			}
		});

	}

	
	static public void Nmssrun(final String strUserID)
	{
		UiThread(new Runnable() {
			@Override
			public void run(){
				ModooMarble.Nmssrun(strUserID);
			}
		});

	}
	
	/**
	 * Unlike its neighbours, this runs on the caller's thread, because its result is returned
	 * directly.
	 */
	static public String NmssCertValue(final String strToken)
	{
		return ModooMarble.NmssCertValue(strToken);
	}
	
	static public void DetectAppFalsification(final boolean bshowmessage, final boolean bterminateapp)
	{
		UiThread(new Runnable() {
			@Override
			public void run(){
				ModooMarble.DetectAppFalsification(bshowmessage, bterminateapp);
			}
		});
	}
	
/**
 * Nothing is copied below HONEYCOMB. "text label" becomes the ClipData description, and the copied
 * text is strClipboard unchanged.
 */
public static void SetClipboardData(final String strClipboard) {
		
		UiThread( new Runnable() {
				@Override
				public void run() {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						
						ClipboardManager clipboard = (ClipboardManager) Gateway.GetMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						android.content.ClipData clip = android.content.ClipData.newPlainText("text label", strClipboard);
						clipboard.setPrimaryClip(clip);
						
						}
					}
				});
		}

}
