/*
 * Tests local notifications from scheduling to display. Each SendNotification sets an RTC_WAKEUP
 * alarm and saves an entry to "noti.dat". Firing the alarm's intent shows a notification only
 * while the game is not in the foreground. A boot broadcast rearms whatever is still saved. The
 * manager singleton is cleared before each test, and again where a restart is imitated, so it must
 * reload from the file.
 */
package kr.co.seltetro.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalvovan.momag.ModooMarble;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	private ActivityController<ModooMarble> main;
	private ShadowAlarmManager alarms;

	@Before
	public void start() {
		// Drops the singleton left over from an earlier test.
		ReflectionHelpers.setStaticField(LocalNotificationManager.class, "mInstance", null);
		main = Robolectric.buildActivity(ModooMarble.class).setup();
		alarms = alarmsOf(main.get());
	}

	private static ShadowAlarmManager alarmsOf(Context c) {
		return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Reads the saved entries back from the same file the manager writes.
	 */
	private List<LocalNotificationModel> saved() {
		return new FileManager(main.get()).Read("noti.dat");
	}

	/**
	 * Sends the alarm's pending intent as the alarm would, runs the main looper so the receiver
	 * handles it, and returns the notification posted under id, or null.
	 */
	private Notification fire(ScheduledAlarm alarm, int id) throws Exception {
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void alarmShowsNotificationWhileInBackground() throws Exception {
		long now = System.currentTimeMillis();
		LocalNotification.SendNotification(7, 60, "Farm", "Crops are ready");
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// A delay of 60 seconds gives about now + 60000 ms, with one second allowed for the time
		// the call takes.
		assertEquals(now + 60000, alarm.triggerAtTime, 1000);
		assertEquals("Crops are ready", saved().get(0).message);

		// Pausing puts the activity in the background; while it is resumed, the alarm shows
		// nothing.
		main.pause();
		Notification n = fire(alarm, 7);
		assertEquals("Farm", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Crops are ready", n.extras.getString(Notification.EXTRA_TEXT));
		// A fired entry is taken out of the saved list.
		assertTrue(saved().isEmpty());
	}

	@Test
	public void scheduleReplacesAndCancels() {
		LocalNotification.SendNotification(1, 60, "", "old");
		// The same id replaces the earlier alarm, and empty or null messages schedule nothing, so
		// one alarm remains, with "new".
		LocalNotification.SendNotification(1, 90, "", "new");
		LocalNotification.SendNotification(2, 60, "", "");
		LocalNotification.SendNotification(3, 60, "", null);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals("new", saved().get(0).message);

		LocalNotification.SendNotification(4, 60, "", "four");
		LocalNotification.SendNotification(5, 60, "", "five");
		// Cancelling id 1 leaves the alarms and saved entries of ids 4 and 5.
		LocalNotification.CancelNotification(1);
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(2, saved().size());
		// Clears every alarm and empties the saved list.
		LocalNotification.CancelNotifications();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(saved().isEmpty());
	}

	@Test
	public void firedAlarmShowsOnlyInBackgroundAndAlwaysLeavesTheList() throws Exception {
		LocalNotification.SendNotification(8, 60, "", "Your turn");
		Notification n = fire(alarms.peekNextScheduledAlarm(), 8);
		// Fired while the activity is resumed, so no notification is shown, but the entry still
		// leaves the list.
		assertNull(n);
		assertTrue(saved().isEmpty());

		LocalNotification.SendNotification(8, 60, "", "Your turn");
		main.pause();
		n = fire(alarms.peekNextScheduledAlarm(), 8);
		// An empty title falls back to the app's name, and tapping the notification opens the game
		// activity.
		assertEquals(main.get().getString(com.zalvovan.momag.R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ModooMarble.class.getName(), open.getComponent().getClassName());

		// Fired while the game's process is not running: the title still falls back to the app name.
		LocalNotification.SendNotification(9, 30, "", "Come back");
		ModooMarble.mInstance = null;
		n = fire(alarms.peekNextScheduledAlarm(), 9);
		assertEquals(main.get().getString(com.zalvovan.momag.R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(saved().isEmpty());
	}

	@Test
	public void bootRearmsSavedEntries() {
		long now = System.currentTimeMillis();
		LocalNotification.SendNotification(1, 600, "", "later");
		// A negative delay gives an entry that is already overdue.
		LocalNotification.SendNotification(2, -600, "", "overdue");
		// Clearing the singleton makes the boot receiver load the entries from the file.
		ReflectionHelpers.setStaticField(LocalNotificationManager.class, "mInstance", null);

		Context app = main.get().getApplicationContext();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<ScheduledAlarm> armed = alarmsOf(app).getScheduledAlarms();
		assertEquals(2, armed.size());
		// The overdue entry is rearmed about 500 ms from now instead of at its past time.
		assertEquals(now + 500, armed.get(0).triggerAtTime, 1000);
		assertEquals(now + 600000, armed.get(1).triggerAtTime, 1000);
		// Rearming keeps both entries saved.
		assertEquals(2, saved().size());
	}
}
