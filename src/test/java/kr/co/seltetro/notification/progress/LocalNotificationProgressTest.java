/*
 * Exercises the progress-notification singleton only through its static Jni entry points, and
 * checks three results: the notifications posted, the service started or stopped, and the calls
 * reaching the engine, which appear as log lines under the tag "Engine". Each test starts from a
 * fresh instance and a set-up game activity, then posts progress by id and waits for it. The
 * waiting is needed because the notification changes over time while the test thread sleeps, not
 * only when the main looper is idled.
 */
package kr.co.seltetro.notification.progress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalvovan.momag.ModooMarble;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationProgressTest {
	private ModooMarble a;

	@Before
	public void start() {
		// Set before the activity is built, since building it starts the progress service.
		System.setProperty("robolectric.bindRealServices", "true");
		// Clears the singleton so that no instance, receiver or polling left by an earlier test
		// carries over.
		ReflectionHelpers.setStaticField(LocalNotificationProgress.class, "mInstance", null);
		a = Robolectric.buildActivity(ModooMarble.class).setup().get();
		LocalNotificationProgress.JniInitialize();
		// Runs the work that initialization posted to the main thread before any test step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The notification posted under id, or null when none is showing.
	 */
	private Notification shown(int id) {
		return shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	/**
	 * Matches by prefix, so "nativeUserRemoveProgress(3)" counts only the call for id 3, while
	 * "nativeIsPatchEnd" counts every poll.
	 */
	private long engine(String call) {
		return ShadowLog.getLogsForTag("Engine").stream().filter(l -> l.msg.startsWith(call)).count();
	}

	/** Waits for notification id; with done, for its final state (full and no longer ongoing). */
	private Notification await(int id, boolean done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds, before failing.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Notification n = shown(id);
			if (n != null) {
				boolean ongoing = (n.flags & Notification.FLAG_ONGOING_EVENT) != 0;
				if (!done)
					return n;
				// Below 100% the notification must stay ongoing; at 100% but still ongoing, the
				// loop keeps waiting for the final, dismissable state.
				if (n.extras.getInt(Notification.EXTRA_PROGRESS) < 100)
					assertTrue(ongoing);
				else if (!ongoing)
					return n;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no notification " + id);
	}

	@Test
	public void patchProgressShowsUntilItEndsAndDismissalReachesEngine() throws Exception {
		// Initialization alone has already started the service.
		assertEquals(LocalNotificationProgress.ProgressService.class.getName(),
				shadowOf(a).getNextStartedService().getComponent().getClassName());
		LocalNotificationProgress.JniGenerateProgress(3, "Patch", true);
		Notification n = await(3, true);
		assertEquals("Patch", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Patching 100%", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(ModooMarble.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Four patch-value updates reach the engine on the way to 100%.
		assertEquals(4, engine("nativeUpdatePatchValue"));

		// Firing the delete intent acts as the user swiping the notification away, and the engine
		// is then told which id was removed.
		n.deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, engine("nativeUserRemoveProgress(3)"));
	}

	@Test
	public void removeAndTerminateStopPollingAndCancel() throws Exception {
		LocalNotificationProgress.JniGenerateProgress(4, "A", false);
		await(4, false);
		LocalNotificationProgress.JniRemoveProgress(4);
		LocalNotificationProgress.JniGenerateProgress(5, "B", true);
		await(5, false);
		LocalNotificationProgress.JniTerminateService();
		// The first pause lets a poll already under way finish, so the count taken next must stay
		// fixed over the further 300 ms if polling has really stopped.
		Thread.sleep(150);
		long polls = engine("nativeIsPatchEnd");
		Thread.sleep(300);
		assertEquals(polls, engine("nativeIsPatchEnd"));
		assertNull(shown(4));
		assertNull(shown(5));
		assertNotNull(shadowOf(a).getNextStoppedService());
	}

	@Test
	public void destroyAndTerminateReleaseSoInitBindsAgain() throws Exception {
		LocalNotificationProgress.JniGenerateProgress(6, "C", true);
		await(6, false);
		LocalNotificationProgress.getInstance().onDestroy();
		// After onDestroy, no receiver is left for the per-id delete action of notification 6.
		assertTrue(shadowOf(a.getApplication()).getReceiversForIntent(new Intent("LocalNotificationProgressDelete6")).isEmpty());
		while (shadowOf(a).getNextStartedService() != null);
		LocalNotificationProgress.JniInitialize();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(a).getNextStartedService());

		// Terminating and then initializing again must still give a working instance that can post
		// progress 7.
		LocalNotificationProgress.JniTerminateService();
		LocalNotificationProgress.JniInitialize();
		LocalNotificationProgress.JniGenerateProgress(7, "D", true);
		await(7, false);
	}
}
