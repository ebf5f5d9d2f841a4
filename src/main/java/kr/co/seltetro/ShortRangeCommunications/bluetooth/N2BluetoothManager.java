package kr.co.seltetro.ShortRangeCommunications.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Bluetooth helpers, and the scanner last created so the activity can unregister its receiver.
 */
public class N2BluetoothManager {
    private static N2BluetoothManager mInstance = null;

    /** Set by the scanner's constructor. */
    N2BluetoothScanner mScanner = null;

    public static N2BluetoothManager getInstance() {
        if (mInstance == null) {
            mInstance = new N2BluetoothManager();
        }
        return mInstance;
    }

    /** Stops the scanner, which unregisters its receiver from the context it was given. */
    public void unRegisterReceiver() {
        if (mScanner != null) {
            mScanner.stop();
        }
    }

    /** True when the device's class says it is a phone. */
    public static boolean getIsPhone(BluetoothDevice bluetoothDevice) {
        BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
        return bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE;
    }

    /** The bytes read as UTF-8 text. */
    public static String byteArrayListToString(ArrayList<Byte> byteList) {
        byte[] bytes = new byte[byteList.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = byteList.get(i);
        }
        return new String(bytes, Charset.forName("UTF-8"));
    }
}
