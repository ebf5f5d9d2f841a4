/*
 * Full-screen activity that plays one video with MediaPlayer and reports each playback event to
 * the native engine on the GL thread. The host calls init with its main activity and GLSurfaceView
 * first, because play does nothing without them. It may also set the layout, navigation-bar,
 * screen-on and expansion-file options through the static setters. play starts this activity with
 * the file URI as an extra. The player is created when the surface appears, and playback starts
 * only after both onPrepared and a valid onVideoSizeChanged have arrived; _start checks both
 * flags, so the two callbacks may come in either order. sharedInstance exposes the running
 * activity, whose pause, resume, stop, finish and rescale requests move to the UI thread before
 * they touch the player.
 */
package kr.co.seltetro.f3render;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.vending.expansion.zipfile.ZipResourceFile;

public class F3VideoActivity extends Activity {

	// member variables
	
	private static final String EXTRA_FILEURI = "fileuri";

	protected static final String TAG = "F3RenderVideoActivity";

	private Bundle extras;
	private SurfaceHolder holder;

	/**
	 * onCreate inflates a custom layout only when both IDs are non-zero; otherwise it builds its
	 * own frame.
	 */
	private static int mVideoLayoutID = 0;
	private static int mVideoControlID =0;

	private static boolean mHideNavigationBar = false;
	private static boolean mKeepScreenOn = true;
	
	/**
	 * Set in onCreate and cleared in onDestroy. play launches the activity only while this is
	 * null, so a play request during playback is ignored.
	 */
	private static F3VideoActivity mInstance = null;
	private static Activity mMainActivity= null;
	private static GLSurfaceView mGLView = null;
	public static int mBgColor = Color.BLACK ;
	
	/**
	 * When this is non-null, relative file names are read from this zip archive instead of from
	 * the APK assets.
	 */
	private static String m_strObbfile = null;
	
	private int mVideoHeight;
	private int mVideoWidth;
	/**
	 * Playback position in milliseconds, saved on pause and when the surface is lost. mbNeedSetSEC
	 * decides whether _start seeks to it.
	 */
	private int mMsec = 0;
	private boolean mbNeedSetSEC = false;
	/**
	 * True while the activity is paused or lacks window focus. It blocks resuming and the
	 * reporting of touches.
	 */
	private boolean mLostFocus = false;
	private boolean mPlaying = false;
	private MediaPlayer mMediaPlayer = null;
	private SurfaceView mPreview = null;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	/**
	 * Set when finishing begins, so _doFinish runs only once and onPause does not pause
	 * afterwards.
	 */
	private boolean mDofinish = false;

	public static void setObbfilepath(String strPath) {
		m_strObbfile = strPath;
	}

	public static void init(Activity mainActivity,GLSurfaceView glView) {
		mMainActivity = mainActivity;
		mGLView = glView;
	}

	public static void setHideNaviationBar( boolean bHide)
	{
		mHideNavigationBar = bHide;
	}

	public static void setKeepScreenOn( boolean bKeepScreenOn)
	{
		mKeepScreenOn = bKeepScreenOn;
	}

	public static void setLayout( int layoutid, int controlid ) {
		mVideoLayoutID = layoutid;
		mVideoControlID = controlid;
	}
	
	/**
	 * Queues the runnable on the GL thread when a view was given, and otherwise runs it at once on
	 * the caller's thread. A null runnable is ignored. Every native event callback goes through
	 * here.
	 */
	public static void runOnGLThread( Runnable runable ) {
		if( runable != null ) {
			if( mGLView != null ) { 
				mGLView.queueEvent(runable);
			} else {
				runable.run();
			}
		}
	}

	/**
	 * Returns silently if init has not run. The runnable checks mMainActivity again when it runs
	 * and reports a null activity through nativeOnError.
	 */
	public static void play(final String fileuri) {
		if (mMainActivity == null || mGLView == null)
			return;

		mMainActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mInstance == null) {
					if (mMainActivity == null) {
						runOnGLThread(new Runnable() {
							public void run() {
								nativeOnError("Main Activity is null");
							}
						});
					} else {
						Context context = mMainActivity;
						Intent intent = new Intent(context, F3VideoActivity.class);
						// Paired with overridePendingTransition(0, 0) in _doFinish, so the player
						// opens and closes without transitions.
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra(EXTRA_FILEURI, fileuri);
						context.startActivity(intent);
					}
				}
			}
		});
	}
	
	/**
	 * Returns null when no video activity is alive, so callers must check the result.
	 */
	static F3VideoActivity sharedInstance() {
		return mInstance;
	}
	
	/**
	 * pause, resume, stop, doFinish and doChangeScalingMode can be called from any thread; each
	 * one hands the real work to the UI thread, where the MediaPlayer lives.
	 */
	void pause() {
		runOnUiThread(new Runnable() { 
			public void run() {
				_pause();
			}
		});
	}
	
	void resume() {
		runOnUiThread(new Runnable() { 
			public void run() {
				_resume();
			}
		});
	}
	
	void stop() {
		runOnUiThread(new Runnable() { 
			public void run() {
				_stop(true);
			}
		});
	}

	void doFinish() {
		runOnUiThread(new Runnable() {
			public void run() {
				_doFinish();
			}
		});
	}

	void doChangeScalingMode() {
		runOnUiThread(new Runnable() {
			public void run() {
				_doChangeScalingMode();
			}
		});
	}

	/**
	 * Plays only when a player exists, is prepared, has a known size and is not already playing.
	 * It is called from onPrepared, onVideoSizeChanged and the resume paths, so whichever
	 * condition is met last starts playback. On a newly created player it seeks first: to 0 on the
	 * first play, or to the position saved when the surface was destroyed.
	 */
	private void _start() {
		if (mMediaPlayer != null && mIsVideoReadyToBePlayed
				&& mIsVideoSizeKnown && !mPlaying) {
			mPlaying = true;
			if (mbNeedSetSEC) {
				mMediaPlayer.seekTo(mMsec);
			}
			mMediaPlayer.start();
			runOnGLThread( new Runnable() {
				
				@Override
				public void run() {
					nativeOnPlaying();
				}
			});
		}
	}

	/**
	 * Does nothing while mLostFocus is set. Focus returning through onResume or
	 * onWindowFocusChanged clears the flag first.
	 */
	private void _resume() {
		if (!mLostFocus) {
			_start();
		}
	}

	/**
	 * Saves the position but clears mbNeedSetSEC, because the same player continues from where it
	 * paused. A second pause while not playing does nothing and sends no event.
	 */
	private void _pause() {
		if (mMediaPlayer != null) {
			if (mPlaying) {
				mPlaying = false;
				mMsec = mMediaPlayer.getCurrentPosition();
				mbNeedSetSEC = false;
				mMediaPlayer.pause();
				runOnGLThread( new Runnable() {
					
					@Override
					public void run() {
						nativeOnPaused();
					}
				});
			}
		}
	}

	/**
	 * Acts only while the player reports isPlaying. The teardown paths pass false, so native code
	 * gets nativeOnStopped only for an explicit stop().
	 */
	private void _stop(boolean bSendEvent) {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mPlaying = false;
			mMediaPlayer.stop();
			if (bSendEvent) {
				runOnGLThread(new Runnable() {

					@Override
					public void run() {
						nativeOnStopped();
					}
				});
			}
		}
	}

	/**
	 * Repeated finish requests finish the activity only once; the player is stopped without
	 * sending an event.
	 */
	private void _doFinish() {
		if (!mDofinish) {
			_stop(false);
			mDofinish = true;
			finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first, so sharedInstance already returns this activity while it is being set
		// up.
		mInstance = this;

		extras = getIntent().getExtras(); // 준비

		if (mKeepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// The control ID must refer to a SurfaceView, because of the cast below.
		if( mVideoLayoutID != 0 && mVideoControlID != 0 ) {
			setContentView(mVideoLayoutID);
			mPreview = (SurfaceView) findViewById(mVideoControlID);
		} else {
			int gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL;
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT , gravity);

			FrameLayout frame = new FrameLayout(this);
			frame.setLayoutParams(layout);
			frame.setForegroundGravity(gravity);
			frame.setBackgroundColor(mBgColor); 
			
			mPreview = new SurfaceView(this);
			mPreview.setLayoutParams(layout);
			mPreview.buildDrawingCache(true);
			mPreview.setZOrderMediaOverlay(false);
			// The frame's mBgColor fills any area that the surface leaves uncovered after
			// _doChangeScalingMode shrinks it.
			mPreview.setZOrderOnTop(true);
			frame.addView(mPreview);

			setContentView(frame);
		}

		holder = mPreview.getHolder();
		// Push buffers are required for video output on older Android versions; newer versions set
		// this type automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The display the player drew into is gone, so the position is saved and the
				// player released. surfaceCreated then builds a new player, which seeks back to
				// mMsec.
				if (mMediaPlayer != null) {
					mMsec = mMediaPlayer.getCurrentPosition();

					_stop(false);
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

				// A new player is built only if the old one was released, either on first creation
				// or after surfaceDestroyed.
				if(mMediaPlayer == null) {
					_playVideo(extras.getString(EXTRA_FILEURI));
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

			}
		});

		hideNavBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player, then notifies native code. mInstance is cleared last so that play
		// can launch a new activity.
		if (mMediaPlayer != null) {

			_stop(false);
			mMediaPlayer.release(); // 동영상 해제 시켜 주어야 한다.
			mMediaPlayer = null;
		}
		
		runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				nativeOnDestroy();
			}
		});
		mInstance = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before _resume, which would otherwise skip playback.
		mLostFocus = false;
		
		_resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLostFocus = true;
		// While finishing, _doFinish has already stopped the player, so no pause event is sent.
		if (!mDofinish) {
			_pause();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Losing focus only sets the flag and does not pause. Regaining focus resumes playback and
		// hides the navigation bar again.
		mLostFocus = !hasFocus;
		
		if (!mLostFocus) {
			_resume();
		}
		if( hasFocus ) {
			hideNavBar();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if( !mLostFocus ) {
			int action = event.getActionMasked();
			if( action == MotionEvent.ACTION_DOWN) {
				runOnGLThread(new Runnable() {
							
					@Override
					public void run() {
						nativeOnTouched();
					}
				});
			}
		}
		// Every touch is consumed. Only ACTION_DOWN is forwarded, so each gesture gives one event,
		// and nothing is forwarded while focus is lost.
		return true;
	}
	
	/**
	 * super is not called, so the back key does not close the activity; closing goes through
	 * doFinish.
	 */
	public void onBackPressed() {
		runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				nativeOnBackKeyPressed();
			}
		});
	}
	
	/**
	 * Resets the readiness flags, so _start waits for the new file's callbacks. mMsec is kept.
	 */
	private void _doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
        mPlaying = false;
	}
	
	/**
	 * Aspect-fit makes a wider-than-tall video fill the width, and otherwise the height;
	 * aspect-fill does the opposite. With neither mode, 3 matches no case and the default branch
	 * fills the parent. Example on a 1920x1080 screen: a 1280x720 video under fit gets width 1920
	 * and height 1920*720/1280 = 1080. A 720x1280 video gets width 1080*720/1280 = 607 (integer
	 * division) and height 1080.
	 */
	private void _doChangeScalingMode() {
		final int LANDSCAPE = 1;
		final int PORTRAIT = 2;
		if( mPreview == null || !mIsVideoSizeKnown ) return;
		boolean bSetPause = false;
		if( bSetPause ) {
			mMediaPlayer.pause();
		}
		
		// A square video is not counted as wider, so under fit it scales by height.
		boolean isBiggerWidth = mVideoWidth>mVideoHeight ? true : false;
		int iMode = 0;
		if( nativeScalingModeAspectFit() ) {
			iMode = isBiggerWidth ? LANDSCAPE : PORTRAIT;
		} else if( nativeScalingModeAspectFill() ) {
			iMode = isBiggerWidth ? PORTRAIT : LANDSCAPE;
		} else {
			iMode = 3;
		}
		Integer screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Integer screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams videoParams = mPreview.getLayoutParams(); 
		switch (iMode) {
		case LANDSCAPE:
			videoParams.width = screenWidth;
			videoParams.height = (screenWidth * mVideoHeight)/mVideoWidth;
			break;
		case PORTRAIT:
			videoParams.width = (screenHeight * mVideoWidth)/mVideoHeight;
			videoParams.height = screenHeight;
			break;
		default:
			videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			break;
		}
		mPreview.setLayoutParams(videoParams);
		if( bSetPause ) {
			mMediaPlayer.start();
		}
	}
	
    //------------------------------------------------------------------------------------
    //  @brief 파일 재생
	//------------------------------------------------------------------------------------
    private void _playVideo(String file)
    {
        // Cleanup runs before any loading, so stale size or prepared flags cannot start the new
        // file early.
        _doCleanUp();
        
        try
        {
            // 최초 단 한번만 호출해서 MediaPlayer 객체 준비 시킨다.
            if (mMediaPlayer == null)
            {
                // The listeners below are registered once, for each new player.
                mMediaPlayer = new MediaPlayer();
                
                // 볼륨 조절, 지금은 setVolume소 호출하지 않았기 때문에 최대 Volume 이다.
                // MEDIA_CHANNEL을 AUDIO 로 설정한 것과 최대 볼륨은 연관이 없다.
                mMediaPlayer.setOnCompletionListener(new OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                    	runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								nativeOnCompleted();
							}
						});
                    }
                });
                
                // 실제 화면 크기는 사용하는 단말에 따라 적당히 조절
                mMediaPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener()
                {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
                    {
                    	Log.v(TAG, "onVideoSizeChanged called");
                        // A zero size is reported as an error and leaves the size unknown, so
                        // _start never begins playback for this file.
                        if (width == 0 || height == 0)
                        {
                            Log.e(TAG, "invalid video size(" + width + "," + height + ") not support codec or size");
                            runOnGLThread(new Runnable() {
								
								@Override
								public void run() {
									nativeOnError("size is zero"); 
								}
							}); 
                            return;
                        }
                        // 한번만 호출되도록 체크
                        if (!mIsVideoSizeKnown)
                        {
                            mIsVideoSizeKnown = true;
                            mVideoWidth = width;
                            mVideoHeight = height;
                            
                            _doChangeScalingMode();
			
                            
                            // 모든 준비는 완료. 
                            _start();
			}
                    }
                });

                // Media 코덱이 준비될 때 호출되어야 하는 메서드 등록
                mMediaPlayer.setOnPreparedListener(new OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mp)
                    {
                        mIsVideoReadyToBePlayed = true;
                        
                        _start();
                    }
                });

                // Display 대상 등록
                mMediaPlayer.setDisplay(holder);
                // Audio 채널 설정
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                
                // 일시 정지나 재생 완료 후 다시 기동한 경우라면 필요한 시간만큼 Seek 이동 한다.
                mbNeedSetSEC = true;
            }
           

            Log.d(TAG, "setDataSource(" + file + ")");
            // An absolute path is handed to the player directly. Any other name is an asset, read
            // from the APK or, when m_strObbfile is set, from that zip.
            if( file.startsWith("/") ) {
            	mMediaPlayer.setDataSource(file);
            } else
            {
	            
	            if( m_strObbfile == null ) {
		            AssetFileDescriptor afd = getAssets().openFd(file);
					Log.d(TAG, "afd(" + afd.toString() + ")");
					
		            
		            // Video 파일 지정
		            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		            afd.close();
	            } else {
	            	//obb
	            	ZipResourceFile zipfile = new ZipResourceFile(m_strObbfile);
	            	
	            	AssetFileDescriptor assetFileDescritor = zipfile.getAssetFileDescriptor(file);
	            	Log.d(TAG, "afd(" + assetFileDescritor.toString() + ")");
	            	
	                // Video 파일 지정
	            	mMediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
	            	assetFileDescritor.close();
	            }
            }
            // 준비
            mMediaPlayer.prepare();
        } catch (Exception e)
        {
        	// Any failure, including an unknown asset, reaches native code as the exception's
        	// toString text.
        	e.printStackTrace();
        	final String strError = e.toString();
        	runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					nativeOnError(strError); 
				}
			}); 
            
		}
	}

	@SuppressLint("NewApi")
	public void hideNavBar() {
		if (mHideNavigationBar) {
			View v = getWindow().getDecorView();

			if (v != null) {
				int osVer = Build.VERSION.SDK_INT;

				if (osVer >= Build.VERSION_CODES.JELLY_BEAN) {
					try {
						int oflag = v.getSystemUiVisibility();
						int flag = oflag;
						switch (osVer) {
						case Build.VERSION_CODES.JELLY_BEAN:
						case Build.VERSION_CODES.JELLY_BEAN_MR1:
						case Build.VERSION_CODES.JELLY_BEAN_MR2:
							break;
						default:
							flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
							break;
						}
						// 전체 화면 + 네비게이션 바 숨김 및 관련 레이아웃 플래그
						flag |= 0x706;

						if (flag != oflag) {
							v.setSystemUiVisibility(flag);
						}

					} catch (Exception e) {

					}
				}
			}
		}
	}

    //------------------------------------------------------------------------------------
    // native event methods
	//------------------------------------------------------------------------------------
	private static native void nativeOnBackKeyPressed();
	private static native void nativeOnDestroy();
	private static native void nativeOnStopped();
	private static native void nativeOnCompleted();
	private static native void nativeOnPlaying();
	private static native void nativeOnPaused();
	private static native void nativeOnError(String strError);
	private static native void nativeOnTouched();
	/**
	 * Queried directly on the UI thread by _doChangeScalingMode, unlike the event methods above,
	 * which run through runOnGLThread.
	 */
	private static native boolean nativeScalingModeAspectFit();
	private static native boolean nativeScalingModeAspectFill();

}
