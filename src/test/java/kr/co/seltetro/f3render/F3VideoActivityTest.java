/*
 * Tests video playback through F3VideoActivity's static play entry. open launches the activity
 * from the game activity, fakes the surface and media player, and captures the engine calls the
 * activity queues on a GL view. events checks that nothing reaches the engine outside that queue,
 * then runs the queue and returns the calls in order. The two tests cover the event sequence of
 * one playback, and the sources read from assets or an obb zip together with their errors.
 */
package kr.co.seltetro.f3render;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.zalvovan.momag.ModooMarble;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class F3VideoActivityTest {
	/**
	 * Built once by the first open and kept; later opens reuse its init.
	 */
	ModooMarble main;
	/**
	 * The latest player, caught by the create listener.
	 */
	MediaPlayer mp;
	SurfaceView sv;
	List<Runnable> gl = new ArrayList<>();

	/** One activity at a time; playback waits for prepare and size; each stage reaches the engine on the GL thread. */
	@Test
	public void playStartsOncePreparedAndSizedAndReportsEachStage() {
		ActivityController<F3VideoActivity> c = open("/sdcard/movie.mp4");
		F3VideoActivity.play("/sdcard/other.mp4");
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(DataSource.toDataSource("/sdcard/movie.mp4"), shadowOf(mp).getDataSource());
		assertEquals(List.of(), events());
		size(1920, 1080);
		assertTrue(mp.isPlaying());
		int w = main.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(w, sv.getLayoutParams().width);
		// Width fills the display and height keeps 1920:1080, with integer division; a display
		// 1280 wide gives 720.
		assertEquals(w * 1080 / 1920, sv.getLayoutParams().height);
		F3VideoActivity v = c.get();
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		// A touch while the window lacks focus is not reported; only the touch after focus returns
		// gives nativeOnTouched().
		v.onWindowFocusChanged(false);
		v.onTouchEvent(down);
		v.onWindowFocusChanged(true);
		v.onTouchEvent(down);
		v.onBackPressed();
		// Pause and resume report nativeOnPaused() and nativeOnPlaying(); stop and completion then
		// report one event each.
		c.pause().resume();
		v.stop();
		shadowOf(mp).invokeCompletionListener();
		c.pause().stop().destroy();
		assertEquals(List.of("nativeOnPlaying()", "nativeOnTouched()", "nativeOnBackKeyPressed()", "nativeOnPaused()",
				"nativeOnPlaying()", "nativeOnStopped()", "nativeOnCompleted()", "nativeOnDestroy()"), events());
		F3VideoActivity.play("/sdcard/movie.mp4");
		assertNotNull(shadowOf(main).getNextStartedActivity());
	}

	/** A missing asset, a zero size and a missing obb entry report errors; an obb entry is read at its data. */
	@Test
	public void sourcesFromAssetsAndObbAndTheirErrors() throws Exception {
		// With no obb path, the missing asset ends in a FileNotFoundException reported to the
		// engine.
		F3VideoActivity.setObbfilepath(null);
		open("missing.mp4").destroy();
		assertEquals(List.of("nativeOnError(java.io.FileNotFoundException: missing.mp4)", "nativeOnDestroy()"), events());
		File zip = File.createTempFile("main", ".obb");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			byte[] b = "MOVIE".getBytes();
			ZipEntry e = new ZipEntry("clip.mp4");
			// STORED keeps the bytes uncompressed at the entry's data offset. ZipOutputStream
			// needs the size and CRC set before such an entry is written.
			e.setMethod(ZipEntry.STORED);
			e.setSize(5);
			CRC32 crc = new CRC32();
			crc.update(b);
			e.setCrc(crc.getValue());
			z.putNextEntry(e);
			z.write(b);
		}
		// The player's source names the bytes found at the descriptor's offset.
		DataSource.setFileDescriptorTransform((fd, off) -> {
			try {
				FileInputStream in = new FileInputStream(fd);
				in.getChannel().position(off);
				// Reading 5 bytes at the offset gives MOVIE only when the descriptor offset points
				// at the entry data.
				return new String(in.readNBytes(5));
			} catch (Exception x) {
				return x.toString();
			}
		});
		F3VideoActivity.setObbfilepath(zip.getPath());
		ActivityController<F3VideoActivity> c = open("clip.mp4");
		assertEquals(DataSource.toDataSource("MOVIE"), shadowOf(mp).getDataSource());
		// A zero video size reports an error instead of starting playback.
		size(0, 0);
		assertFalse(mp.isPlaying());
		c.destroy();
		assertEquals(List.of("nativeOnError(size is zero)", "nativeOnDestroy()"), events());
		open("none.mp4");
		// An entry missing from the obb fails with a NullPointerException reported to the engine.
		assertTrue(events().get(0).startsWith("nativeOnError(java.lang.NullPointerException"));
	}

	ActivityController<F3VideoActivity> open(String uri) {
		if (main == null) {
			main = Robolectric.buildActivity(ModooMarble.class).setup().get();
			// Media info of 1000 ms with no preparation delay lets prepare finish as soon as the
			// looper idles.
			ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
			ShadowMediaPlayer.setCreateListener((p, s) -> mp = p);
			// A GL view that holds its events, to tell what reaches the engine through it.
			F3VideoActivity.init(main, new GLSurfaceView(main) {
				public void queueEvent(Runnable r) {
					gl.add(r);
				}
			});
			// Clears whatever the game activity's start logged, so events sees only playback
			// calls.
			ShadowLog.clear();
		}
		F3VideoActivity.play(uri);
		Intent i = shadowOf(main).getNextStartedActivity();
		ActivityController<F3VideoActivity> c = Robolectric.buildActivity(F3VideoActivity.class, i).setup();
		ViewGroup frame = (ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
		sv = (SurfaceView) frame.getChildAt(0);
		// Robolectric does not create the surface, so each holder callback is told of it by hand.
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(sv.getHolder());
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	void size(int w, int h) {
		// The size listener is read from the player's private field so it can be called directly.
		ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(mp, "mOnVideoSizeChangedListener").onVideoSizeChanged(mp, w, h);
	}

	List<String> events() {
		// Asserting an empty log before running the queue shows that each engine call goes through
		// the GL view's queue.
		assertEquals(List.of(), engine());
		gl.forEach(Runnable::run);
		gl.clear();
		return engine();
	}

	List<String> engine() {
		List<String> l = new ArrayList<>();
		for (ShadowLog.LogItem it : ShadowLog.getLogsForTag("Engine"))
			if (it.msg.startsWith("nativeOn"))
				l.add(it.msg);
		// Clearing the log makes each call see only the calls logged since the previous one.
		ShadowLog.clear();
		return l;
	}
}
