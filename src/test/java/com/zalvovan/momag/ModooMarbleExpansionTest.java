/*
 * Checks the storage permission gate the game activity passes before starting when the engine asks
 * for the expansion file. fresh builds an activity in that state. Granting then either starts the
 * game directly, when the obb file has the expected size, or first runs the expansion downloader
 * and starts the game once it returns. Denying shows a dialog that retries or exits.
 */
package com.zalvovan.momag;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.zalvovan.N2.ApkExpansion.ExpansionDownloaderActivity;

import java.io.File;
import java.io.RandomAccessFile;

import kr.co.seltetro.f3render.F3VideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ModooMarbleExpansionTest {
	static final String[] PERM = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/** Started while the engine asks for the expansion: onCreate asks for storage with its toast and waits. */
	static ModooMarble fresh() {
		System.setProperty("engine.expansion", "true");
		ModooMarble a = Robolectric.buildActivity(ModooMarble.class).setup().get();
		assertEquals(a.getString(R.string.externRWMessage), ShadowToast.getTextOfLatestToast());
		// The activity started for a result carries request code 20160404, the same code the
		// permission result is later sent back with.
		assertEquals(20160404, shadowOf(a).getNextStartedActivityForResult().requestCode);
		assertArrayEquals(PERM, shadowOf(a).getLastRequestedPermission().requestedPermissions);
		// No main layout exists yet: the game screen is not built while the permission is pending.
		assertNull(a.findViewById(R.id.main_layout));
		return a;
	}

	@After
	public void clearExpansion() {
		// The property is global to the JVM, so leaving it set would put later tests in this
		// state.
		System.clearProperty("engine.expansion");
	}

	@Test
	public void grantedStartsGameWithFileOrAfterRefusedDownload() throws Exception {
		String pkg = "com.zalvovan.momag";
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
		ModooMarble a = fresh();
		// Result 0 is PERMISSION_GRANTED. With no obb file, the downloader is started with code
		// 4096 and no game instance exists yet.
		a.onRequestPermissionsResult(20160404, PERM, new int[] { 0 });
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(4096, r.requestCode);
		assertEquals(ExpansionDownloaderActivity.class.getName(), r.intent.getComponent().getClassName());
		assertNull(ModooMarble.mInstance);
		// The downloader, run here on its own, reports that it is not licensed and finishes at
		// once.
		Activity d = Robolectric.buildActivity(ExpansionDownloaderActivity.class, r.intent).setup().get();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not licensed"));
		assertTrue(d.isFinishing());
		// Even a cancelled download result starts the game.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		assertSame(a, ModooMarble.mInstance);

		obb.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(obb, "rw")) {
			// setLength gives the file exactly EXPANSION_FILE_SIZE bytes without writing data,
			// which is the size the grant below accepts.
			f.setLength(ModooMarble.EXPANSION_FILE_SIZE);
		}
		a = fresh();
		a.onRequestPermissionsResult(20160404, PERM, new int[] { 0 });
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertSame(a, ModooMarble.mInstance);
		// The obb path is stored in F3VideoActivity's static field, so entries can be read from
		// it.
		assertEquals(obb.getPath(), ReflectionHelpers.getStaticField(F3VideoActivity.class, "m_strObbfile"));
	}

	static void denyAndClick(ModooMarble a, int button) {
		// -1 is PERMISSION_DENIED. After the click, the main looper is idled so that work posted
		// by the button runs before the checks.
		a.onRequestPermissionsResult(20160404, PERM, new int[] { -1 });
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.permission_deny), shadowOf(dlg).getMessage().toString());
		dlg.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deniedDialogRetriesOrExits() {
		ModooMarble a = fresh();
		denyAndClick(a, DialogInterface.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.externRWMessage), ShadowToast.getTextOfLatestToast());
		assertEquals(20160404, shadowOf(a).getLastRequestedPermission().requestCode);
		assertArrayEquals(PERM, shadowOf(a).getLastRequestedPermission().requestedPermissions);
		assertFalse(a.isFinishing());
		// The negative button finishes the activity and kills the process, still without building
		// the game screen.
		denyAndClick(a, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(a.findViewById(R.id.main_layout));
	}
}
