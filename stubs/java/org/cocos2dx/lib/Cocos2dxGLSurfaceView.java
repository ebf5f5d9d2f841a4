// Stand-in for cocos2d-x's Java library (not the real one): a GL view without a render thread; queued events run at once on the caller's thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private Cocos2dxEditText mTextField;
	private boolean mSurfaceReported = false;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The text field that takes the keyboard's input for the engine. */
	public void setTextField(Cocos2dxEditText textField) {
		mTextField = textField;
	}

	@Override
	public void queueEvent(Runnable r) {
		r.run();
	}

	/** Resumes the engine; the first resume also reports the surface to the activity. */
	public void onResumeEx() {
		if (!mSurfaceReported) {
			mSurfaceReported = true;
			((Cocos2dxActivity) getContext()).onAfterSurfaceCreated();
		}
		Cocos2dxRenderer.nativeOnResume();
	}

	public void onPauseEx() {
		Cocos2dxRenderer.nativeOnPause();
	}
}
