package kr.co.seltetro.ShortRangeCommunications.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import java.util.UUID;

import kr.co.seltetro.ShortRangeCommunications.N2UUIDGenerator;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;

/**
 * Base of the scanners: holds the service to look for and passes payloads on while started.
 */
public abstract class N2BluetoothScanner {
    protected Context mContext;
    protected Handler mHandler;
    protected BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    protected UUID mServiceUUID = null;
    protected String mServiceName = null;
    private ShortRangeCommunicationsInterface mInterface;
    private volatile boolean mIsStarted = false;

    public N2BluetoothScanner(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        mContext = context;
        mHandler = handler;
        mInterface = shortRangeCommunicationsInterface;
        N2BluetoothManager.getInstance().mScanner = this;
    }

    public abstract void start();

    public abstract void stop();

    /**
     * A non-empty serviceName becomes the service to look for; an empty one keeps the current.
     * @return true when Bluetooth is on and a service is set
     */
    public boolean checkBeforeStart(String serviceName) {
        if (serviceName.length() > 0) {
            mServiceName = serviceName;
            mServiceUUID = N2UUIDGenerator.generateServiceUUID(serviceName);
        }
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mServiceName != null;
    }

    protected void onStart() {
        mIsStarted = true;
    }

    /** Payloads still read after this are dropped. */
    protected void onStop() {
        mIsStarted = false;
    }

    protected void sendPayload(String payload) {
        if (mIsStarted) {
            mInterface.onReceivePayload(payload);
        }
    }
}
