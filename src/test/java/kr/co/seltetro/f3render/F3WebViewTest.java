/*
 * Drives the web view overlay manager around the game activity. Each view sits inside a full-size
 * overlay on the content view, and its client opens or consumes links. A later main activity tears
 * the old views down.
 */
package kr.co.seltetro.f3render;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalvovan.momag.ModooMarble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class F3WebViewTest {
	/** Keys from 1, freed ones reused last-in first-out; the view is placed, loads, and routes links by scheme. */
	@Test
	public void overlayViewLoadsAndRoutesLinks() {
		// Before any game activity exists, create fails with -1.
		assertEquals(-1, new F3WebView().create());
		ModooMarble main = Robolectric.buildActivity(ModooMarble.class).setup().get();
		F3WebView w = F3WebView.sharedInstance();
		assertEquals(1, w.create());
		WebView view = w.m_MapWebCtrl.get(1);
		ViewGroup overlay = (ViewGroup) view.getParent();
		assertSame(main.findViewById(android.R.id.content), overlay.getParent());
		// The overlay matches its parent (-1), while the view starts with zero width until
		// updateLayout places it.
		assertEquals(-1, overlay.getLayoutParams().width);
		assertEquals(0, view.getLayoutParams().width);
		// The arguments are left, top, width, height and the key; they become the view's margins
		// and size.
		w.updateLayout(10, 20, 300, 400, 1);
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view.getLayoutParams();
		assertArrayEquals(new int[] { 10, 20, 300, 400 }, new int[] { p.leftMargin, p.topMargin, p.width, p.height });
		w.updateURL("https://a.example/x", 1);
		assertEquals("https://a.example/x", shadowOf(view).getLastLoadedUrl());

		WebViewClient c = shadowOf(view).getWebViewClient();
		assertFalse(c.shouldOverrideUrlLoading(view, "http://a.example/"));
		// The scheme part, code123, goes to the clipboard, and nothing is started.
		assertTrue(c.shouldOverrideUrlLoading(view, "code123://copy"));
		ClipboardManager cm = main.getSystemService(ClipboardManager.class);
		assertEquals("code123", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
		// market links open a browsable VIEW intent.
		assertTrue(c.shouldOverrideUrlLoading(view, "market://details?id=x"));
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=x", i.getDataString());
		assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE));

		assertEquals(2, w.create());
		w.remove(1);
		w.remove(2);
		// Removing key 9, which was never created, does nothing.
		w.remove(9);
		assertNull(view.getParent());
		assertNull(w.m_MapWebCtrl.get(1));
		// Freed keys come back as 2 then 1, and only then does a new key 3 appear.
		assertEquals(2, w.create());
		assertEquals(1, w.create());
		assertEquals(3, w.create());

		// A scheme that no app handles is dropped without an exception.
		shadowOf(main.getApplication()).checkActivities(true);
		assertTrue(c.shouldOverrideUrlLoading(view, "nohandler://x"));

		// A new main activity destroys the old one's views; their keys then find none.
		WebView old = w.m_MapWebCtrl.get(3);
		ModooMarble next = Robolectric.buildActivity(ModooMarble.class).setup().get();
		assertTrue(shadowOf(old).wasDestroyCalled());
		assertNull(old.getParent());
		assertNull(w.m_MapWebCtrl.get(3));
		// Keys keep counting after the new activity, so 4 follows 3.
		assertEquals(4, w.create());
		assertSame(next.findViewById(android.R.id.content), w.m_MapWebCtrl.get(4).getParent().getParent());
	}
}
