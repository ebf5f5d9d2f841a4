/*
 * Static helpers that give the engine access to Android platform services: where to read assets
 * from, locale, random UUIDs, clipboard text, network type, hiding the keyboard, install location,
 * external storage directories and message dialogs. initialize must run first, because it stores
 * the Application and main Activity in static fields, fetches the clipboard service and creates
 * the main-looper Handler. Until then, the methods that check those fields return an empty string,
 * false or NETWORK_NONE, or do nothing. showMessageBox passes a DialogMessage to the Handler, so
 * the dialog is always built on the main thread. The boolean external-path getters also record the
 * first path they produce, which getExternalPath returns.
 */
package kr.co.seltetro.f3render;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class F3PlatformUtil {
    /**
     * Message.what code that the handler from initHandler routes to showDialog; the handler
     * ignores any other code.
     */
    private static final int HANDLER_SHOW_DIALOG = 1;

    /**
     * Both fields are set by initialize and shared by every method here; they are package-private,
     * so other classes in this package can read them.
     */
    static Application mApp = null;
    static Activity mMainActivity = null;
    private static ClipboardManager mClipBoard = null;

    /**
     * Bound to the main looper. It stays null until initHandler runs, and while it is null
     * showMessageBox drops its message.
     */
    private static Handler mHandler;

    /**
     * Calling this again replaces the app, activity and clipboard, but keeps the first Handler,
     * because initHandler only creates one when none exists.
     */
    public static void initialize(Application app, Activity mainActivity) {
        F3WebView.sharedInstance().initialize(mainActivity);

        mApp = app;
        mMainActivity = mainActivity;
        // Uses the text-only android.text.ClipboardManager API, so only plain text is set and
        // read.
        mClipBoard = (ClipboardManager) mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);

        initHandler();
    }

    public static String getPackageName() {
        return mApp.getPackageName();
    }

    /**
     * Starts from the installed APK's sourceDir and replaces it with the first expansion file when
     * APKExpansionSupport finds any. Returns an empty string before initialize.
     */
    public static String getApkFilePath() {
        String apkFilePath = "";
        if (mApp != null) {
            String packageName = mApp.getPackageName();
            PackageManager packageManageApk = mApp.getPackageManager();
            ApplicationInfo applicationInfo;

            try {
                applicationInfo = packageManageApk.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A failed lookup of the app's own package is fatal: the caller gets a
                // RuntimeException instead of a path with no assets behind it.
                throw new RuntimeException("Unable to locate assets, aborting...");
            }

            apkFilePath = applicationInfo.sourceDir;

            // Expansion files are looked up through the main activity, so initialize must have
            // stored it.
            String[] expansion = APKExpansionSupport.getAPKExpansionFiles(mMainActivity);

            // 확장 파일(obb)이 있으면 첫 번째 파일 경로를 사용
            if (expansion.length > 0) {
                apkFilePath = expansion[0];
            }
        }
        return apkFilePath;
    }

    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }


    public static String generateRandomUUID() {
        // A random type-4 UUID in its 36-character string form.
        return UUID.randomUUID().toString();
    }

    public static void setClipboardString(String text) {
        if(mClipBoard!=null) {
            mClipBoard.setText(text);
        }
    }

    /**
     * Returns "" instead of null when initialize has not run or the clipboard holds no text.
     */
    public static String getClipboardString() {
        String rtnString = "";
        if(mClipBoard!=null && mClipBoard.getText()!=null) {
            rtnString = mClipBoard.getText().toString();
        }
        return rtnString;
    }

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_UNKNOWN = 1;
    public static final int NETWORK_WIFI = 2;
    public static final int NETWORK_CELLULAR = 3;
    public static final int NETWORK_BLUETOOTH = 4;
    public static final int NETWORK_ETHERNET = 5;

    /**
     * Reports a type only for a network that is both connected and available, and NETWORK_NONE
     * otherwise. For example, an active connected TYPE_MOBILE network gives 3. Any type other than
     * Wi-Fi or mobile, Bluetooth and Ethernet included, goes through the default branch and gives
     * NETWORK_UNKNOWN.
     */
    public static int checkNetworkStatus() {
        int networkType = NETWORK_NONE;
        if (mApp != null) {
            ConnectivityManager connMgr = (ConnectivityManager)mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo ni = connMgr.getActiveNetworkInfo();
                if (ni != null && ni.isConnected() && ni.isAvailable()) {
                    switch (ni.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            networkType = NETWORK_WIFI;
                            break;

                        case ConnectivityManager.TYPE_MOBILE:
                            networkType = NETWORK_CELLULAR;
                            break;

                        default:
                            networkType = NETWORK_UNKNOWN;
                            break;
                    }
                }
            }
        }
        return networkType;
    }

    /**
     * The window token comes from the view that has focus, so nothing happens when no view in the
     * main activity has focus. The log line is written only when the IME reports that it actually
     * hid.
     */
    public static void hideSoftKeyboard() {
        if (mMainActivity != null) {
            InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                View curView = mMainActivity.getCurrentFocus();
                if (curView != null && imm.hideSoftInputFromWindow(curView.getWindowToken(), 0))
                    Log.d("F3PlatformUtil", "HideSoftInput");
            }
        }
    }

    private static String tagExternal = "ExternalPath";
    /**
     * Works in two stages. On API 8 and later, it reads FLAG_EXTERNAL_STORAGE from the app's own
     * ApplicationInfo and returns that answer directly. The path-based guess below runs only on
     * older APIs or when the package lookup throws NameNotFoundException. Any other throwable ends
     * in false.
     */
    public static boolean isAppInstalledOnExternal()
    {
        if (mApp == null) return false;

        try
        {
            Context context = mApp.getApplicationContext();

            // TargetApi Level별로 외부 저장 장치 설치 여부 확인 처리.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
                // ApiLevel 8 (2.2) 이상일 경우
                PackageManager pm = context.getPackageManager();
                try
                {
                    // PackageInfo Class 전달인자 : PackageName, flag
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                    // 외부 저장 장치에 설치될 경우 ApplicationInfo.FLAG_EXTERNAL_STORAGE 값이 설정됨.
                    ApplicationInfo ai = pi.applicationInfo;
                    // Bit And 연산 처리
                    int iExternalStorageFlag = (ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE);
                    // ApplicationInfo.FLAG_EXTERNAL_STORAGE 값과 Bit And 연산 결과가 같을 경우
                    if (iExternalStorageFlag == ApplicationInfo.FLAG_EXTERNAL_STORAGE)
                    {
                        return true;
                    }
                    return false;
                } catch (PackageManager.NameNotFoundException e)
                {
                }
            }

            try
            {
                // ApiLevel 8 미만이거나 Package 정보를 얻지 못한 경우
                // ApiLevel 8 이전에는 Package 정보만 이용하여 외부 저장 장치 존재 확인 불가 처리
                // 내부 저장공간 (/data/data)에 존재하지 않을 경우 외부 미디어 사용이라 판단.
                String strFileDirPathInternal = "/data/";
                // Examples: "/data/data/pkg/files" gives false, and "/mnt/sdcard/pkg/files" gives
                // true. A path that matches neither test, such as "/storage/...", falls through to
                // the final false.
                String strFileDirPath = context.getFilesDir().getAbsolutePath();

                // File Path의 시작 부분이 내부 경로와 같을 경우 === 내부 저장 장치
                // /data/ 폴더에 설치 되었을 경우  === 내부 저장 장치
                if (strFileDirPath.startsWith(strFileDirPathInternal))
                {
                    return false;
                }
                // 외부 SD카드 사용의 경우 ex) /mnt/external_sd, /mnt/sdcard/ 경로 사용
                else if ( strFileDirPath.indexOf("/mnt/") != -1 || strFileDirPath.indexOf("/sdcard/") != -1 )
                {
                    return true;
                }
            } catch (Throwable e)
            {
                Log.d(tagExternal, "Throwable e");
            }
        }catch (Throwable e)
        {
            Log.d(tagExternal, "return false");
        }

        Log.d(tagExternal, "return false");
        return false;
    }

    /**
     * Holds the first result recorded by either boolean getter, even an empty string. Once it is
     * set it is never overwritten, so a later call with a different getSecond does not change what
     * getExternalPath returns.
     */
    static private String mStrExternalPath = null;
    /**
     * If getExternalCacheDir yields null, the NullPointerException it causes is caught here and ""
     * is returned. Unlike the boolean overload, this method does not record its result in
     * mStrExternalPath.
     */
    public static String getExternalCachePath()
    {
        String strExternalPath = "";

        if (mApp == null) {
            return strExternalPath;
        }

        try
        {
            Context context = mApp.getApplicationContext();
            strExternalPath = context.getExternalCacheDir().getAbsolutePath();
        }catch (Exception e)
        {
            Log.d(tagExternal, "getExternalCachePath .getApplicationContext() is null");
        }

        return strExternalPath;
    }

    /**
     * Null until one of the boolean external-path getters has run.
     */
    public static String getExternalPath(){
        return mStrExternalPath;
    }

    public static final int ePrimaryExternalCachePath = 0x00;
    public static final int eSecondExternalCachePath = 0x01;
    public static final int ePrimaryExternalFilePath = 0x02;
    public static final int eSecondExternalFilePath = 0x03;

    /**
     * Returns entry 0 of ContextCompat.getExternalFilesDirs, or entry 1 when getSecond is true and
     * the array has a second entry. Example: with two entries and getSecond true it returns the
     * second; with one entry it returns the first whatever getSecond says. If the array lookup
     * throws, it falls back to getExternalFilesDir(null).
     */
    public static String getExternalFilePath(boolean getSecond) {
        String strExternalFilesPath = "";

        if (mApp == null) {
            Log.d(tagExternal, "mContext is null");
            return strExternalFilesPath;
        }

        try
        {
            Context context = mApp.getApplicationContext();

            int nSize = 0;

            try {
                File[] fileDirs = ContextCompat.getExternalFilesDirs(context, null ) ;
                // nSize is still 0 here, so this line reads the first entry; the length is read
                // only afterwards, for the second-entry test. An empty array throws at this point,
                // and the catch below takes the fallback.
                strExternalFilesPath = fileDirs[nSize].getAbsolutePath();
                nSize = fileDirs.length;
                if ( getSecond == true && 1 < nSize ) {
                    strExternalFilesPath = fileDirs[1].getAbsolutePath();
                }

            } catch (Exception e) {
                strExternalFilesPath =  context.getExternalFilesDir(null).getAbsolutePath();
            }
        }catch (Exception e)
        {
            Log.d(tagExternal, "mApp.getApplicationContext() is null");
        }


        // The first getter to run decides what getExternalPath reports.
        if(mStrExternalPath==null) {
            mStrExternalPath = strExternalFilesPath;

        }
        return strExternalFilesPath;
    }

    /**
     * Mirrors getExternalFilePath but uses the cache directories. Both methods share
     * mStrExternalPath, so whichever runs first sets it.
     */
    public static String getExternalCachePath(boolean getSecond) {
        String strExternalFilesPath = "";

        if (mApp == null) {
            Log.d(tagExternal, "mContext is null");
            return strExternalFilesPath;
        }

        try
        {
            Context context = mApp.getApplicationContext();

            int nSize = 0;

            try {
                File[] fileDirs = ContextCompat.getExternalCacheDirs(context) ;
                strExternalFilesPath = fileDirs[nSize].getAbsolutePath();
                nSize = fileDirs.length;

                if ( getSecond == true && 1 < nSize ) {
                    strExternalFilesPath = fileDirs[1].getAbsolutePath();
                }

            } catch (Exception e) {
                strExternalFilesPath =  context.getExternalCacheDir().getAbsolutePath();
            }
        }catch (Exception e)
        {
            Log.d(tagExternal, "getExternalCachePath is null");
        }

        if(mStrExternalPath==null) {
            mStrExternalPath = strExternalFilesPath;

        }
        return strExternalFilesPath;
    }


    /**
     * Carries the title and message through Message.obj, from showMessageBox to the handler.
     */
    public static class DialogMessage {
        DialogMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }

        public String title;
        public String message;
    }

    /**
     * Can be called from any thread, because the dialog is built later on the main looper. Before
     * initialize the request is dropped silently.
     */
    public static void showMessageBox(String title, String message) {
        Message msg = new Message();
        msg.what = HANDLER_SHOW_DIALOG;
        msg.obj = new DialogMessage(title, message);

        if(mHandler!=null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Creates the handler at most once. It needs mApp, which initialize sets just before calling
     * this method.
     */
    private static void initHandler() {
        if (mApp != null && mHandler == null) {
            mHandler = new Handler(mApp.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case HANDLER_SHOW_DIALOG: {
                            // The cast relies on obj being a DialogMessage, which showMessageBox
                            // always supplies with this code.
                            F3PlatformUtil.showDialog(((DialogMessage) msg.obj).title, ((DialogMessage) msg.obj).message);
                        }
                        break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Runs on the main thread because it is reached only through mHandler. The OK listener is
     * empty, since AlertDialog dismisses itself when a button is clicked.
     */
    private static void showDialog(String title, String message) {
        if (mApp != null) {
            Dialog dlg = new AlertDialog.Builder(mMainActivity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .create();
            dlg.show();
        }
    }

    public native static void nativeSetWritablePathType(int pathType);

}
