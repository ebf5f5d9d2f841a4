/*
 * Follows the game activity's start: the screen built by create, a back key that does not finish,
 * and an engine resume. The resume is held back while the device is locked, sent once the user
 * unlocks, and sent directly on later resumes.
 */
package com.zalvovan.momag;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ModooMarbleStartTest {
	static long resumes() {
		// Counts every nativeOnResume() in the Engine log, which this test never clears, so the
		// totals are cumulative.
		return ShadowLog.getLogsForTag("Engine").stream().filter(l -> l.msg.equals("nativeOnResume()")).count();
	}

	@Test
	public void startScreenWaitsForUnlockThenResumesOnce() {
		ActivityController<ModooMarble> c = Robolectric.buildActivity(ModooMarble.class).create().start();
		ModooMarble a = c.get();
		ViewGroup main = a.findViewById(R.id.main_layout);
		View splash = a.findViewById(R.id.splashview);
		assertSame(main, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(a.findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
		assertTrue(a.findViewById(R.id.textField) instanceof Cocos2dxEditText);
		assertSame(main, splash.getParent());
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(a.isFinishing());

		// Restricted input mode stands for a locked screen: resuming then sends nothing to the
		// engine, and the splash stays.
		shadowOf(a.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		c.resume();
		assertEquals(0, resumes());
		assertEquals(View.VISIBLE, splash.getVisibility());
		// Two unlock broadcasts still give one resume, and the splash hides after the first.
		for (int i = 0; i < 2; i++) {
			a.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, resumes());
			assertEquals(View.INVISIBLE, splash.getVisibility());
		}

		shadowOf(a.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(false);
		// Once unlocked, a pause and resume reaches the engine at once.
		c.pause().resume();
		assertEquals(2, resumes());
	}
}
