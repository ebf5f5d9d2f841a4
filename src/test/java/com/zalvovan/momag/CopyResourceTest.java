/*
 * Drives the storage gateway against a launched game activity. It lays out version files and data
 * under the internal data directory and the external files path, then checks how the gateway picks
 * where to write, how it sizes and moves external data inside, and how it reports free space. The
 * first test is one long sequence, so each step relies on the files the earlier steps left behind.
 */
package com.zalvovan.momag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kr.co.seltetro.f3render.F3PlatformUtil;
import kr.co.seltetro.utils.Gateway;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CopyResourceTest {
	/**
	 * Writes text under dir, creating any missing parent folders, and returns the file; an
	 * existing file is overwritten.
	 */
	static File put(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	@Test
	public void checksThenMovesExternalDataInternal() throws Exception {
		ModooMarble a = Robolectric.buildActivity(ModooMarble.class).setup().get();
		// in is the app's data directory, and ex is the external files path that the gateway
		// compares it with.
		File in = new File(a.getApplicationInfo().dataDir), ex = new File(F3PlatformUtil.getExternalFilePath(true));
		put(in, "real/Shared/VersionInfo.ini", "009");
		put(ex, "real/Shared/VersionInfo.ini", "1\n2"); // lines are joined: 12
		put(ex, "real/a.bin", "abcd");
		put(ex, "lib/x", "l");
		// With both version files present and no forcemove.txt, the check answers 1 and writing
		// stays external.
		assertEquals(1, Gateway.getIsExistMoveFile());
		assertEquals(ex + "/", Gateway.GetWritablePath());

		put(ex, "forcemove.txt", "");
		// The empty forcemove.txt alone switches the answer to 3 and the writable path to
		// internal.
		assertEquals(3, Gateway.getIsExistMoveFile());
		assertEquals(in + "/", Gateway.GetWritablePath());

		// Written while installed internally: the data stays where it is.
		Gateway.SetFilePath(ex.getPath());
		assertEquals("INTERNAL::" + ex, read(ex, "resourcePath.txt"));
		// forcemove.txt is still present here, yet the resourcePath.txt just written brings the
		// answer back to 0.
		assertEquals(0, Gateway.getIsExistMoveFile());
		assertEquals(ex + "/", Gateway.GetWritablePath());

		long rp = new File(ex, "resourcePath.txt").length(), inSize = Gateway.GetCopyFileSize(1);
		// External bytes are 3 for the two-line version file, 4 for a.bin, 1 for lib/x and 0 for
		// forcemove.txt, plus resourcePath.txt.
		assertEquals(3 + 4 + 1 + rp, Gateway.GetCopyFileSize(0));
		ShadowLog.clear();
		Gateway.MoveFile(3);
		List<String> log = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Engine"))
			log.add(i.msg);
		assertEquals(Arrays.asList("nativeSetMoveFileTotalCount(3)", "nativeSetMoveFileCurrentCount(1)",
				"nativeSetMoveFileCurrentCount(2)", "nativeSetMoveFileCurrentCount(3)"), log);
		assertEquals("1\n2", read(in, "real/Shared/VersionInfo.ini"));
		assertEquals("abcd", read(in, "real/a.bin"));
		assertFalse(new File(in, "lib").exists());
		assertFalse(new File(in, "forcemove.txt").exists());
		// Only lib stays external; it is not copied inside.
		assertArrayEquals(new String[] { "lib" }, ex.list());
		// Internal growth is 4 + rp: the replaced VersionInfo.ini kept its 3 bytes, and lib and
		// the marker add nothing.
		assertEquals(inSize + 4 + rp, Gateway.GetCopyFileSize(1));

		// A file that fails to copy stays in the source with the marker.
		put(ex, "real/c.bin", "c");
		put(ex, "real/d.bin", "d");
		// A directory at d.bin's destination makes its copy fail, while c.bin copies normally.
		new File(in, "real/d.bin").mkdirs();
		Gateway.MoveFile(1);
		assertEquals("c", read(in, "real/c.bin"));
		assertEquals("d", read(ex, "real/d.bin"));
		assertTrue(new File(ex, "forcemove.txt").exists());

		// An empty version file reads as no version.
		put(in, "real/Shared/VersionInfo.ini", "");
		assertEquals(0, Gateway.getIsExistMoveFile());
	}

	/** A second external storage that is unmounted: its files directory is a null entry. */
	@Implements(className = "android.app.ContextImpl")
	public static class UnmountedSecondary extends ShadowContextImpl {
		@Implementation
		protected File[] getExternalFilesDirs(String type) {
			return new File[] { getExternalFilesDir(type), null };
		}
	}

	@Test
	@Config(shadows = UnmountedSecondary.class)
	public void reportsAvailableSizes() {
		Robolectric.buildActivity(ModooMarble.class).setup();
		ShadowStatFs.registerStats(F3PlatformUtil.getExternalFilePath(false), 9, 9, 3_000_000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 9, 9, 1_000_000);
		// ShadowStatFs reports 4096-byte blocks, so 3,000,000 available blocks give 12,288,000,000
		// bytes. That is past the int range, hence the long factor.
		assertEquals(3_000_000L * 4096, Gateway.GetAvailableExternalSize());
		assertEquals(1_000_000L * 4096, Gateway.GetAvailableInternalSize());
	}
}
