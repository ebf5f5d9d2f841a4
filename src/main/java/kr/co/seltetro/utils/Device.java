/*
 * Bridges device facts and soft-keyboard state to native code. Init snapshots the default locale
 * and hooks the main layout, so Gateway's main layout must exist first. Its layout listener
 * derives the keyboard height from the visible window frame. A nonzero height goes to
 * NativeKeyboardHight, and the change back to zero goes to onClickKeyboardSend; each is posted
 * through the UI thread onto the GL view thread. GetMemory reads total RAM from /proc/meminfo, and
 * GameGuard ends the process when any installed package name contains a given string.
 */
package kr.co.seltetro.utils;

import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.zalvovan.Log;

public class Device {
	/**
	 * Written on the UI thread and read later inside a runnable on the GL thread, hence volatile.
	 * Holds the last reported height, or 0 once the keyboard is hidden.
	 */
	private static volatile int keyboardhight = 0;
	private static Locale mLocale = null;

	public static void Init() {
		// Cloned once here, so the Get methods keep reporting the locale as it was at Init, even
		// if the default changes. Calling them before Init throws NullPointerException.
		mLocale = (Locale) Locale.getDefault().clone();
		
		final View view = Gateway.GetMainLayout();
		view.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
		        view.getWindowVisibleDisplayFrame(r);

		        int screenHeight = view.getRootView().getHeight();

		        // r.bottom is the position above soft keypad or device button.
		        // if keypad is shown, the r.bottom is smaller than that before.
		        int keypadHeight = screenHeight - (r.bottom - r.top);

		        Log.d("EDIT","onGlobalLayout Height :" + keypadHeight);
		        // Any nonzero difference counts as keyboard height. For example, a root height of
		        // 1920 with a frame from top 0 to bottom 1200 reports 720.
		        if (keypadHeight != 0)
		        {
		        	keyboardhight = keypadHeight;
		        	CalcKeyboardHight();
		        }
		        else if( keyboardhight > 0 )
		        {
		        	// The zero notice goes out only on the change from a reported height, so
		        	// repeated layouts with no keyboard stay silent.
		        	keyboardhight = 0 ;
		        	noticeKeyboardState2cocos(0);
		        }
			}});
	}
	public static String GetLocale() {
		return mLocale.toString();
	}

	public static String GetLanguage() {
		return mLocale.getLanguage();
	}

	public static String GetCountry() {
		return mLocale.getCountry();
	}

	/**
	 * Returns total memory in MB from the first line of /proc/meminfo. It returns 0 when the file
	 * is missing, when reading fails, or when the text does not parse.
	 */
	public static int GetMemory() {
		StringBuffer sb = new StringBuffer();
		File file = new File("/proc/meminfo");

		if (file.exists() == true) {
			BufferedReader br;
			try {
				br = new BufferedReader(
						new FileReader(new File("/proc/meminfo")));
				if (br != null) {
					String aLine = br.readLine();
					sb.append(aLine); // Total Memory
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return 0;
			}
		}

		// Strips spaces and labels: "MemTotal:  3809288 kB" becomes "3809288", and dividing by
		// 1024 gives 3720.
		String strMemory = sb.toString()
				.replace(" ", "")
				.replace("MemTotal:", "")
				.replace("kB", "");

		int intMemory = 0;
		try {
			intMemory = (int) (Long.parseLong(strMemory, 10) / 1024);
		} catch (NumberFormatException nfe) {

		}

		return intMemory;
	}
		
	/**
	 * Replaces the edit text and moves the cursor to its end. This runs through UiThread because
	 * views may only be changed on the UI thread.
	 */
	public static void RefreshImeFocus(final String str){
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				EditText editText = Gateway.GetEditText();
				editText.setText(str);
				editText.setSelection(editText.getText().length());
			} 
		}); 
	}
		
	public static native void NativeKeyboardHight(int hight);
	
	/**
	 * Takes two hops: posted to the UI thread first, then queued from there to the GL view thread,
	 * where the native call runs.
	 */
	public static void noticeKeyboardState2cocos(final int value) {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				Gateway.GLViewThread( new Runnable() {
					@Override
					public void run() {
						Log.d("EDIT","noticeKeyboardState2cocos :" + value);
			        	onClickKeyboardSend( value );
					}
				});
			}
		});
		
	}
	public native static void onClickKeyboardSend(int state);
	
	public static void CalcKeyboardHight()
	{
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				Gateway.GLViewThread( new Runnable() {
					@Override
					public void run() {
						Log.d("EDIT","CalcKeyboardHight :" + keyboardhight);
						NativeKeyboardHight( keyboardhight );
					}
				});
			}
		});
		
	}
	
	/**
	 * indexOf is a substring match, so the argument "abc" also matches "com.abc.tool". The first
	 * match kills the current process, so the loop never continues past it.
	 */
	public static void GameGuard(String removePackage) {

        List<ApplicationInfo> applicationInfoList = Gateway.GetMainActivity().getPackageManager().getInstalledApplications(0);
        int count = applicationInfoList.size();

        for (int i=0; i<count; ++i) {
            ApplicationInfo applicationInfo=applicationInfoList.get(i);

            int exist = applicationInfo.packageName.indexOf(removePackage);
            if (exist != -1) {
                // a matching package is installed: kill the own process
                android.os.Process.killProcess(android.os.Process.myPid());

                break;
            }

        }
    }
	
	
	public static void Terminate(){
		Gateway.Terminate();
	}


}
