package kr.co.seltetro.ShortRangeCommunications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import kr.co.seltetro.ShortRangeCommunications.bluetooth.classic.ClassicBluetoothScanner;

/**
 * Singleton the main activity sets up and the engine starts and stops. Payloads the scanner reads
 * from nearby phones go to the engine on the GL thread.
 */
public class ShortRangeCommunicationsManager implements ShortRangeCommunicationsInterface {
    public static final int REQUEST_ACCESS_COARSE_LOCATION = 20003;

    private static ShortRangeCommunicationsManager mInstance = null;

    private ClassicBluetoothScanner mScanner = null;
    private GLSurfaceView mGLSurfaceView = null;
    private Activity mActivity = null;

    public static native void nativeOnReceivePayload(String payload);

    /** Called by the engine: looks for nearby phones offering serviceName. */
    public static void start(String serviceName) {
        ClassicBluetoothScanner scanner = getInstance().mScanner;
        scanner.checkBeforeStart(serviceName);
        scanner.start();
    }

    /** Called by the engine. */
    public static void stop() {
        getInstance().mScanner.stop();
    }

    public static ShortRangeCommunicationsManager getInstance() {
        if (mInstance == null) {
            mInstance = new ShortRangeCommunicationsManager();
        }
        return mInstance;
    }

    /** The scanner registers its receiver on context and runs its Bluetooth calls through handler. */
    public void init(Context context, Handler handler) {
        mScanner = new ClassicBluetoothScanner(context, handler, this);
    }

    public void setGLSurfaceView(GLSurfaceView glSurfaceView) {
        mGLSurfaceView = glSurfaceView;
    }

    /** The activity that asks for runtime permissions. */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /** Classic Bluetooth starts no activity for a result; nothing to do. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Classic Bluetooth needs no intent dispatch; nothing to do. */
    public void onNewIntent(Intent intent) {
    }

    /** A granted coarse location resumes the start that asked for it. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_ACCESS_COARSE_LOCATION) {
            mScanner.resultToAccessCoarseLocation(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    public void onReceivePayload(final String payload) {
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeOnReceivePayload(payload);
            }
        });
    }
}
