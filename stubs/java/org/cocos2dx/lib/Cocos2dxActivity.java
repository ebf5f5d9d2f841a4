// Stand-in for cocos2d-x's Java library (not the real one): the activity base that the engine talks through.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	public static void terminateProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static native void nativeSetWritablePathType(int pathType);

	private static native void nativeSetPackageName(String packageName);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	/** Tells the engine the package name it builds its paths from. */
	protected void setPackageName(String packageName) {
		nativeSetPackageName(packageName);
	}

	/** True hides the navigation bar (immersive); false shows it. */
	public void setHideNaviationBar(boolean bHide) {
		getWindow().getDecorView().setSystemUiVisibility(bHide ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0);
	}

	/** Called by the GL view once its surface exists; subclasses override it. */
	public void onAfterSurfaceCreated() {
	}
}
