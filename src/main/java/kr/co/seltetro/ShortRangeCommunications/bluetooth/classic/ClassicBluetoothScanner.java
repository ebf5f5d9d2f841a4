/*
 * Discovers nearby Bluetooth devices, then visits the pending ones one at a time over an insecure
 * RFCOMM socket to read a payload in chunks and pass it to sendPayload. start() registers a
 * broadcast receiver and begins discovery. Found devices are sorted into skipped or pending. When
 * discovery ends, a chain runs: each finished visit calls connecterEnd, which picks the next
 * pending device, and when none remain discovery restarts, so scanning and visiting alternate
 * until stop(). All device lists are shared between the main thread, the receiver and connector
 * threads, and the methods that change them are synchronized.
 */
package kr.co.seltetro.ShortRangeCommunications.bluetooth.classic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.seltetro.ShortRangeCommunications.N2UUIDGenerator;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothScanner;

public class ClassicBluetoothScanner extends N2BluetoothScanner {
    /**
     * Scanner states: STOP after stop(), START while discovering or visiting, and READY when
     * start() is waiting for a location permission answer so that resultToAccessCoarseLocation can
     * resume it.
     */
    private final int STATE_STOP = 1;
    private final int STATE_START = 2;
    private final int STATE_READY = 3;
    /**
     * Every device reported by discovery, in arrival order; getNextConnectDevice walks it to pick
     * the next device to visit.
     */
    private ArrayList<BluetoothDevice> mScannedDeviceList = new ArrayList<>();
    /**
     * Devices already taken up, either given a connector or skipped when found; a scanned device
     * missing from here is still pending.
     */
    private ArrayList<BluetoothDevice> mConnectDeviceList = new ArrayList<>();
    /**
     * One connector per visited device, used to route ACTION_UUID results to the right connection.
     */
    private HashMap<BluetoothDevice, ClassicBluetoothConnector> mConnectDeviceMap = new HashMap<>();
    /**
     * Devices whose visit is over; connecterEnd checks it so each device advances the queue only
     * once.
     */
    private ArrayList<BluetoothDevice> mCloseDeviceList = new ArrayList<>();
    /**
     * True while a connect chain runs, so later discovery-finished or UUID events don't start a
     * second chain; stop() sets it to true to block new chains.
     */
    private boolean mIsStartedConnectDevice = false;
    private int mCurrentState = STATE_STOP;

    public ClassicBluetoothScanner(Context context, Handler handler, ShortRangeCommunicationsInterface shortRangeCommunicationsInterface) {
        super(context, handler, shortRangeCommunicationsInterface);
    }

    /**
     * Returns false only on API 23+ with an activity present and coarse location not granted,
     * after requesting it and moving to READY; with no activity the check is skipped and true is
     * returned.
     */
    @SuppressLint("NewApi")
    private boolean checkVersionM() {
        boolean returnValue = true;
        Activity activity = ShortRangeCommunicationsManager.getInstance().getActivity();
        if(activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ShortRangeCommunicationsManager.REQUEST_ACCESS_COARSE_LOCATION);
                mCurrentState = STATE_READY;
                returnValue = false;
            }
        }
        return returnValue;
    }
    @Override
    public void start() {
        // Stopping first unregisters the receiver and cancels discovery, so a restart begins from
        // a reset state.
        stop();
        clearData();
        if(checkBeforeStart("")) {
            // When false, a permission request is pending and start() runs again from
            // resultToAccessCoarseLocation if it is granted.
            if(checkVersionM() == true) {

                registerReceiver();
                mCurrentState = STATE_START;
                // Cleared so the chain can begin once discovery finishes.
                mIsStartedConnectDevice = false;
                if (mScannedDeviceList.size() > 0) {
                    startConnectDevices();
                } else {
                    startDiscovery();
                }
                onStart();
            }
        }
    }

    @Override
    public void stop() {
        // The guard flag is set to true so no chain starts after stopping. cancelDiscovery and
        // clearData are both posted to the same handler, which runs them in posting order, so the
        // lists are cleared after discovery is canceled.
        mCurrentState = STATE_STOP;
        mIsStartedConnectDevice = true;
        unregisterReceiver();
        onStop();
        cancelDiscovery();
        if(mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    clearData();
                }
            });
        }
    }

    public void resultToAccessCoarseLocation(boolean hasPermission){
        if(hasPermission == true) {
            // Only a request made by start() leaves the state READY; a grant arriving after stop()
            // does nothing.
            if(STATE_READY == mCurrentState){
                start();
            }
        }
    }

    private boolean checkVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    private void cancelDiscovery() {
        if(mBluetoothAdapter != null && mHandler != null) {
            // Adapter calls are posted, so they run later on the handler's thread rather than
            // inside the caller.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.cancelDiscovery();
                }
            });
        }
    }

    private void startDiscovery() {
        if(mBluetoothAdapter != null && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A start is skipped while discovery is already running.
                    if(mBluetoothAdapter.isDiscovering() == false) {
                        mBluetoothAdapter.startDiscovery();
                    }
                }
            });
        }
    }

    private synchronized void clearData() {
        mConnectDeviceList.clear();
        mConnectDeviceMap.clear();
        mCloseDeviceList.clear();
        mScannedDeviceList.clear();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void registerReceiver() {
        // Unregistering first means repeated calls never register the receiver twice; registration
        // failures are ignored.
        unregisterReceiver();
        try {
            IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothDevice.ACTION_UUID);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

            mContext.registerReceiver(mN2BluetoothScannerReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    private void unregisterReceiver() {
        try {
            // Android throws when unregistering a receiver that is not registered; this is
            // swallowed so stop() can run any number of times.
            mContext.unregisterReceiver(mN2BluetoothScannerReceiver);
        } catch (Exception e) {
        }
    }

    private synchronized void startConnectDevices() {
        // Starts the one-device-at-a-time chain at most once until the flag is cleared.
        if(mIsStartedConnectDevice == false) {
            mIsStartedConnectDevice = true;
            connectDevice();
        }
    }

    private void connectDevice() {
        // When no pending device remains and the scanner is still started, the flag is cleared and
        // discovery restarts, so a new discovery-finished event can start the next chain.
        BluetoothDevice newConnectDevice = getNextConnectDevice();
        if(newConnectDevice != null) {
            connectDevice(newConnectDevice);
        } else {
            if(mCurrentState == STATE_START) {
                mIsStartedConnectDevice = false;
                startDiscovery();
            }
        }
    }

    /**
     * Returns the first scanned device not yet in mConnectDeviceList, or null. Example: scanned
     * [A, B, C] with A and B taken returns C.
     */
    private BluetoothDevice getNextConnectDevice() {
        BluetoothDevice returnDevice = null;
        for (BluetoothDevice device : mScannedDeviceList) {
            if (mConnectDeviceList.contains(device) == false) {
                returnDevice = device;
                break;
            }
        }

        return returnDevice;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void connectDevice(BluetoothDevice bluetoothDevice) {
        // A device already taken only reports itself finished. Otherwise non-phones end at once
        // through connecterEnd, which moves to the next device, and phones get connect(true),
        // starting an RFCOMM connection without waiting for an SDP UUID answer.
        if(mConnectDeviceList.contains(bluetoothDevice) == true) {
            connecterEnd(bluetoothDevice);
        } else {
            ClassicBluetoothConnector classicBluetoothConnector = new ClassicBluetoothConnector(bluetoothDevice);
            mConnectDeviceList.add(bluetoothDevice);
            mConnectDeviceMap.put(bluetoothDevice, classicBluetoothConnector);
            boolean isPhone = N2BluetoothManager.getIsPhone(bluetoothDevice);
            if(isPhone == false) {
                connecterEnd(bluetoothDevice);
            } else {
                classicBluetoothConnector.connect(true);
            }
        }
    }

    private boolean isStateStart() {
        boolean returnValue = false;
        // Besides the check, cancels discovery whenever the state is not START, so on
        // ACTION_DISCOVERY_STARTED a discovery begun while stopped or READY is halted.
        if(mCurrentState != STATE_START) {
            cancelDiscovery();
        } else {
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * Non-phones are marked taken and finished so they are never visited. On API 18+ only phones
     * of DEVICE_TYPE_CLASSIC stay pending, and finding one cancels discovery, which ends it early
     * and leads to DISCOVERY_FINISHED and the chain; below API 18 any phone does this. Example: A
     * non-phone, B LE phone, C classic phone: only C is visited.
     */
    private synchronized void bluetoothActionFound(BluetoothDevice bluetoothDevice) {
        if(isStateStart() == true) {
            if (mScannedDeviceList.contains(bluetoothDevice) == false) {
                mScannedDeviceList.add(bluetoothDevice);
                boolean isPhone = N2BluetoothManager.getIsPhone(bluetoothDevice);
                if(isPhone == false) {
                    mConnectDeviceList.add(bluetoothDevice);
                    mCloseDeviceList.add(bluetoothDevice);
                } else {
                    if(checkVersion() == true) {
                        bluetoothActionFoundSupportedLowEnergy(bluetoothDevice);
                    } else {
                        cancelDiscovery();
                    }
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void bluetoothActionFoundSupportedLowEnergy(BluetoothDevice bluetoothDevice) {
        // Dual-mode and LE devices are marked taken and finished; only classic-type devices stay
        // pending.
        if(bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            cancelDiscovery();
        } else {
            mConnectDeviceList.add(bluetoothDevice);
            mCloseDeviceList.add(bluetoothDevice);
        }
    }

    /**
     * True only when some reported UUID's string equals mServiceUUID's string ignoring case; a
     * null extra or a null mServiceUUID gives false.
     */
    private boolean checkUuid(Parcelable[] uuidExtra) {
        boolean returnValue = false;
        if(uuidExtra == null) {
            returnValue = false;
        } else if(mServiceUUID != null) {
            for (Parcelable p:uuidExtra) {
                if (mServiceUUID.toString().equalsIgnoreCase(p.toString())) {
                    returnValue = true;
                    break;
                }
            }
        }
        return returnValue;
    }

    /**
     * Hands the SDP result to the device's connector; a device with no connector yet is ignored.
     */
    private synchronized void bluetoothActionUuid(BluetoothDevice bluetoothDevice, Parcelable[] uuidExtra) {
        if(isStateStart() == true) {
            boolean check = checkUuid(uuidExtra);
            ClassicBluetoothConnector classicBluetoothConnector = mConnectDeviceMap.get(bluetoothDevice);
            if(classicBluetoothConnector != null) {
                classicBluetoothConnector.connect(check);
            }
        }
    }

    /**
     * Reached from connector threads as well as the main flow. The first call for a device records
     * it and, if still started, advances the chain; repeated calls are ignored.
     */
    private synchronized void connecterEnd(BluetoothDevice bluetoothDevice) {
        if(mCloseDeviceList.contains(bluetoothDevice) == false) {
            mCloseDeviceList.add(bluetoothDevice);

            if(mCurrentState == STATE_START) {
                connectDevice();
            }
        }
    }

    /**
     * Runs one device's visit: ConnectThread opens the socket, connected() hands it to
     * ConnectedThread, which reads the payload, and disConnect ends the visit and advances the
     * queue.
     */
    private class ClassicBluetoothConnector {
        private BluetoothDevice mDevice = null;
        private ConnectThread mConnectThread = null;
        private ConnectedThread mConnectedThread = null;
        /**
         * Makes connect one-shot per device: later calls, such as a late ACTION_UUID result, are
         * ignored.
         */
        private boolean mIsRunning = false;

        public ClassicBluetoothConnector(BluetoothDevice bluetoothDevice) {
            mDevice = bluetoothDevice;
        }

        public synchronized void connect(boolean canConnect) {
            if(mIsRunning == false) {
                mIsRunning = true;
                // A device not offering the service UUID is ended without opening a socket.
                if(canConnect == false) {
                    disConnect();
                } else {
                    resetThread();
                    mConnectThread = new ConnectThread();
                    mConnectThread.start();
                }
            }
        }

        private synchronized void resetThread() {
            if(mConnectThread != null) {
                mConnectThread.cancel();
                mConnectThread = null;
            }
            if(mConnectedThread != null) {
                mConnectedThread.cancel();
                mConnectedThread = null;
            }
        }

        /**
         * Closes any running threads, then reports the device finished so the scanner moves on;
         * mDevice is cleared afterwards.
         */
        private void disConnect() {
            resetThread();
            connecterEnd(mDevice);
            mDevice = null;
        }

        /**
         * The connection ends before the payload is passed on; a null or empty payload is dropped.
         */
        private void loadData(String data) {
            disConnect();
            if(data != null && data.equalsIgnoreCase("") == false) {
                sendPayload(data);
            }
        }

        /**
         * ConnectThread has already set mConnectThread to null, so this resetThread does not close
         * the socket being handed over.
         */
        public synchronized void connected(BluetoothSocket socket) {
            resetThread();
            mConnectedThread = new ConnectedThread(socket);
            mConnectedThread.start();
        }

        private class ConnectedThread extends Thread {
            private final BluetoothSocket mmSocket;
            private final InputStream mmInStream;
            private final OutputStream mmOutStream;
            private ArrayList<String> mmCharacteristicList = new ArrayList<>();
            private ArrayList<Byte> mmPayloadList = new ArrayList<>();

            public ConnectedThread(BluetoothSocket socket) {
                mmSocket = socket;
                InputStream tmpIn = null;
                OutputStream tmpOut = null;

                try {
                    tmpIn = socket.getInputStream();
                    tmpOut = socket.getOutputStream();
                } catch (IOException e) {}

                mmInStream = tmpIn;
                mmOutStream = tmpOut;
            }

            public void run() {
                // Each read takes at most 20 bytes, so each characteristic adds at most 20 bytes
                // to the payload.
                byte[] buffer = new byte[20];
                int bytes;

                /**
                 * 1.Get number of Characteristics
                 */
                int maxCharacteristics;
                try {
                    String uuid = N2UUIDGenerator.generateCharacteristicUUID(mServiceName, 0); // 0 is reserved cuid for check num of characteristics
                    if (write(uuid.getBytes("UTF-8")) == false) {
                        disConnect();
                        return;
                    }
                    // The peer answers the count request with a decimal number as text; a
                    // non-numeric reply or a -1 read throws and ends the visit.
                    bytes = mmInStream.read(buffer);
                    String messaage = new String(buffer, 0, bytes);
                    maxCharacteristics = Integer.parseInt(messaage);
                    mmCharacteristicList.clear();
                } catch (Exception e) {
                    disConnect();
                    return;
                }

                /**
                 * 2.Get Payload
                 */
                if (maxCharacteristics <= 0) {
                    disConnect();
                } else {
                    try {
                        // Requests characteristics 1 to maxCharacteristics in order, one write and
                        // one read each. Example: reply "3" sends UUIDs 1, 2 and 3; reads of 20,
                        // 20 and 5 bytes give a 45-byte payload.
                        for (int i = 0; i < maxCharacteristics; i++) {
                            String uuid = N2UUIDGenerator.generateCharacteristicUUID(mServiceName, i + 1);
                            mmCharacteristicList.add(uuid);
                            if (write(uuid.getBytes("UTF-8")) == false) {
                                disConnect();
                                return;
                            }

                            bytes = mmInStream.read(buffer);
                            // A zero or end-of-stream read aborts the visit without delivering the
                            // partial payload.
                            if (bytes <= 0) {
                                disConnect();
                                return;
                            }

                            for (int j = 0; j < bytes; j++) {
                                mmPayloadList.add(buffer[j]);
                            }
                        }
                    } catch (Exception e) {
                        disConnect();
                        return;
                    }
                    // Reached only after every characteristic has answered.
                    String payload = N2BluetoothManager.byteArrayListToString(mmPayloadList);
                    loadData(payload);
                }
            }

            /**
             * Returns false on IOException instead of throwing, so run() can end the visit.
             */
            public boolean write(byte[] buffer) {
                boolean returnValue = false;
                try {
                    mmOutStream.write(buffer);
                    returnValue = true;
                } catch (IOException e) {}
                return returnValue;
            }

            public void cancel() {
                // Closing the streams and socket makes a blocked read in run() throw, and its
                // catch then calls disConnect.
                try {mmInStream.close();} catch (Exception e) {}
                try {mmOutStream.close();} catch (Exception e) {}
                try {mmSocket.close();} catch (IOException e) {}
                mmCharacteristicList = null;
                mmPayloadList = null;
            }
        }

        private class ConnectThread extends Thread {
            private final BluetoothSocket mmSocket;

            public ConnectThread() {
                BluetoothSocket tmp = null;
                try {
                    // If socket creation fails, mmSocket stays null and connect() in run() throws,
                    // which is caught and ends the visit.
                    tmp = mDevice.createInsecureRfcommSocketToServiceRecord(mServiceUUID);
                } catch (IOException e) {}
                mmSocket = tmp;
            }

            public void run() {
                try {
                    mmSocket.connect();
                } catch (Exception e) {
                    disConnect();
                    return;
                }

                // Cleared under the connector lock before connected(), whose resetThread would
                // otherwise close this socket.
                synchronized (ClassicBluetoothConnector.this) {
                    mConnectThread = null;
                }

                connected(mmSocket);
            }

            public void cancel() {
                try {mmSocket.close();} catch (IOException e) {}
            }
        }
    }

    private final BroadcastReceiver mN2BluetoothScannerReceiver = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                // FOUND and UUID events are ignored once stopped.
                if(mCurrentState != STATE_STOP) {
                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    bluetoothActionFound(bluetoothDevice);
                }
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                isStateStart();
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // Discovery ending, whether on its own or through cancelDiscovery after a classic
                // phone is found, starts the chain.
                if(mCurrentState == STATE_START) {
                    startConnectDevices();
                }
            } else if (action.equals(BluetoothDevice.ACTION_UUID)) {
                if(mCurrentState != STATE_STOP) {
                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Parcelable[] uuidExtra = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                    // For a device already finished, a UUID event only nudges the chain, which
                    // does nothing while one is running; otherwise the result goes to that
                    // device's connector.
                    if(mCloseDeviceList.contains(bluetoothDevice) == true) {
                        if(mCurrentState == STATE_START) {
                            startConnectDevices();
                        }
                    } else {
                        bluetoothActionUuid(bluetoothDevice, uuidExtra);
                    }
                }
            }
        }
    };
}
