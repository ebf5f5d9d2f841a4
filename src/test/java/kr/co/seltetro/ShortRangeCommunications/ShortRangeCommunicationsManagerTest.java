/*
 * Runs a Bluetooth discovery started through ShortRangeCommunicationsManager inside the game
 * activity. The location permission is asked for first. Found phones are then connected over
 * RFCOMM with the service UUID, and the phone's answers to characteristic queries are assembled
 * into a payload for the engine. The Device shadow supplies the socket and records the UUID, and
 * the test plays the phone through that socket's streams.
 */
package kr.co.seltetro.ShortRangeCommunications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.*;
import android.content.Intent;
import com.zalvovan.momag.ModooMarble;
import java.io.*;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortRangeCommunicationsManagerTest.Device.class)
public class ShortRangeCommunicationsManagerTest {
	/** The phone's RFCOMM socket (not shadowed in Robolectric): a fresh one per connection, for the UUID asked. */
	@Implements(BluetoothDevice.class)
	public static class Device extends ShadowBluetoothDevice {
		/**
		 * Both fields are volatile because the test thread polls them through await while the
		 * connection is made.
		 */
		static volatile UUID uuid;
		static volatile BluetoothSocket socket;

		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID u) {
			uuid = u;
			return socket = Shadow.newInstanceOf(BluetoothSocket.class);
		}
	}

	/**
	 * Makes a classic device with the given class and announces it as found, as the adapter would
	 * during discovery.
	 */
	void found(String address, int btClass) {
		BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(d).setBluetoothClass(new BluetoothClass(btClass));
		shadowOf(d).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
	}

	void finished() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Idling runs the broadcast's work on the main looper before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	static boolean await(BooleanSupplier done) throws Exception {
		// Polls up to 500 times, 10 ms apart (about 5 s), and returns the final check, so a
		// timeout yields false.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
		return done.getAsBoolean();
	}

	/** The phone answers each characteristic UUID the scanner writes (as text) with its value. */
	static void answer(InputStream asked, OutputStream out, int index, String value) throws IOException {
		// A UUID as text is 36 characters (32 hex digits and 4 dashes), so exactly one query is
		// read per answer.
		assertEquals(N2UUIDGenerator.generateCharacteristicUUID("svc", index), new String(asked.readNBytes(36), "UTF-8"));
		out.write(value.getBytes("UTF-8"));
		out.flush();
	}

	@Test
	public void startReadsPayloadFromNearbyPhone() throws Exception {
		ActivityController<ModooMarble> c = Robolectric.buildActivity(ModooMarble.class).setup();
		ModooMarble a = c.get();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		ShortRangeCommunicationsManager.start("svc");
		ShadowLooper.idleMainLooper();
		assertEquals(20003, shadowOf(a).getLastRequestedPermission().requestCode);
		String[] p = { Manifest.permission.ACCESS_COARSE_LOCATION };
		// Discovery waits for the permission result with code 20003.
		assertFalse(adapter.isDiscovering());
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		a.onRequestPermissionsResult(20003, p, new int[] { 0 });
		ShadowLooper.idleMainLooper();
		assertTrue(adapter.isDiscovering());

		found("00:00:00:00:00:01", BluetoothClass.Device.PHONE_SMART);
		found("00:00:00:00:00:02", BluetoothClass.Device.COMPUTER_LAPTOP);
		finished();
		assertTrue(await(() -> Device.socket != null));
		assertEquals(N2UUIDGenerator.generateServiceUUID("svc"), Device.uuid);
		BluetoothSocket first = Device.socket;
		ShadowBluetoothSocket s = shadowOf(first);
		InputStream asked = s.getOutputStreamSink();
		// Index 0 answers 2, and two more pieces follow; the engine receives them joined as
		// payload.
		answer(asked, s.getInputStreamFeeder(), 0, "2");
		answer(asked, s.getInputStreamFeeder(), 1, "pay");
		answer(asked, s.getInputStreamFeeder(), 2, "load");
		assertTrue(await(() -> ShadowLog.getLogsForTag("Engine").stream().anyMatch(l -> l.msg.equals("nativeOnReceivePayload(payload)"))));
		// Only the smartphone got a socket; the laptop is skipped.
		assertSame(first, Device.socket); // the laptop is not connected

		ShortRangeCommunicationsManager.stop();
		ShadowLooper.idleMainLooper();
		assertFalse(adapter.isDiscovering());
		// the lists were cleared: the same phone is found and connected anew
		ShortRangeCommunicationsManager.start("svc");
		ShadowLooper.idleMainLooper();
		found("00:00:00:00:00:01", BluetoothClass.Device.PHONE_SMART);
		finished();
		assertTrue(await(() -> Device.socket != first));
		c.destroy();
		// Destroying the activity unregisters the discovery receiver.
		assertTrue(shadowOf(a.getApplication()).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).isEmpty());
	}
}
