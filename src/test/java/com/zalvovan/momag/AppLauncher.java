package com.zalvovan.momag;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import twitterstub.TwitterServerStandIn;

/**
 * The start (README): plays the host, starting the Twitter server stand-in (before twitter4j is
 * first used) and launching the manifest's launcher activity through create, start and resume,
 * then prints the screen's view tree and the engine stand-in's log. Its name keeps it out of the
 * default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		TwitterServerStandIn.start();
		ModooMarble activity = Robolectric.buildActivity(ModooMarble.class).create().start().resume().visible().get();
		System.out.println("== Screen");
		print(activity.getWindow().getDecorView(), "");
		System.out.println("== Engine log");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine"))
			System.out.println(item.msg);
	}

	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String[] visibility = { "visible", "invisible", "gone" };
		System.out.println(indent + view.getClass().getName() + id + " " + visibility[view.getVisibility() / 4]);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
