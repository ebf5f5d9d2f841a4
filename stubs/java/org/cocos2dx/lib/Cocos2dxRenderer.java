// Stand-in for cocos2d-x's Java library (not the real one): the screen orientation the game runs in and the engine's pause/resume calls.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
	public static int gameScreenOrientation = 0;

	static native void nativeOnResume();

	static native void nativeOnPause();
}
