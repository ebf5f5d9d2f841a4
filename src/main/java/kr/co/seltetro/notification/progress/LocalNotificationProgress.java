/*
 * Shows Android progress notifications whose values come from native code, one per request code.
 * init starts and binds a local service. generateProgress then runs an AsyncTask that waits for
 * the binding, registers a delete receiver and has the service build a notification. It then
 * starts a thread that polls native code and pushes changed values to the service. When the user
 * dismisses a notification, a broadcast tells native code through nativeUserRemoveProgress.
 * removeProgress, terminateService and onDestroy interrupt and join the threads, unregister
 * receivers and cancel notifications. The setters must come before init, because binding and
 * receivers need mContext.
 */
package kr.co.seltetro.notification.progress;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LocalNotificationProgress {

	private static LocalNotificationProgress mInstance = null;

	private Context mContext = null;
	private GLSurfaceView mGLSurfaceView = null;
	private boolean mIsInitialize = false;

	/**
	 * Used as the small icon, and also as the request code of the delete PendingIntent.
	 */
	private int mIcon;
	private Class<?> mIntentClass = null;

	/**
	 * Each delete action is this prefix plus the request code; request 7 listens for
	 * "LocalNotificationProgressDelete7", so every notification gets its own receiver.
	 */
	private final String DELETE_BROADCAST_NAME = "LocalNotificationProgressDelete";

	private HashMap<Integer, BroadcastReceiver> mBroadcastReceiverMap = new HashMap<Integer, BroadcastReceiver>();
	/**
	 * An entry here marks a request code as active; generateProgress skips codes already present.
	 */
	private HashMap<Integer, Thread> mProgressThreadMap = new HashMap<Integer, Thread>();
	
	public static native void nativeUserRemoveProgress(int requestCode);
	public static native boolean nativeIsPatchEnd(ProgressValue value);
	public static native void nativeUpdatePatchValue(ProgressValue value);
	
	
	public static void JniInitialize(){
		getInstance().init();
	}
	
	public static void JniGenerateProgress(int requestCode, String title, boolean isOnGoingEvent){
		getInstance().generateProgress(requestCode, title, isOnGoingEvent);
	}
	
	public static void JniRemoveProgress(int requestCode){
		getInstance().removeProgress(requestCode);
	}
	
	public static void JniTerminateService(){
		getInstance().terminateService();
	}
	
	// Service
	private volatile LocalNotificationProgress.ProgressService mBoundService = null;
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only the first connection initializes the service, which cancels every notification
			// and starts an empty builder map.
			if (mBoundService == null) {
				mBoundService = ((ProgressService.LocalBinder) service).getService();
				mBoundService.init(DELETE_BROADCAST_NAME);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBoundService = null;
		}
	};
	
	
	private LocalNotificationProgress() {
	}
	
	/**
	 * Starting the service before binding keeps it alive until stopService, not just while bound.
	 * Exceptions are swallowed, so init still marks itself initialized.
	 */
	private void doBindService() {
		try {
			Intent intent  = new Intent(mContext, LocalNotificationProgress.ProgressService.class);
			mContext.startService(intent);
			mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
		}
	}

	private void doUnbindService() {
		if (mBoundService != null) {
			try {
				mContext.unbindService(mConnection);
				mContext.stopService(new Intent(mContext, LocalNotificationProgress.ProgressService.class));
				mBoundService = null;
				mIsInitialize = false;
			} catch (Exception e) {
			}
		}
	}
	
	public static LocalNotificationProgress getInstance() {
		if (mInstance == null) {
			mInstance = new LocalNotificationProgress();
		}
		return mInstance;
	}
	
	
	/**
	 * Setters return the singleton so they can be chained.
	 */
	public LocalNotificationProgress setContext(Context context){
		mContext = context;
		return mInstance;
	}
	
	public LocalNotificationProgress setIcon(int icon){
		mIcon = icon;
		return mInstance;
	}
	
	public LocalNotificationProgress setIntentClass(Class<?> intentClass){
		mIntentClass = intentClass;
		return mInstance;
	}
	
	public LocalNotificationProgress setGLSurfaceView(GLSurfaceView gLSurfaceView){
		mGLSurfaceView = gLSurfaceView;
		return mInstance;
	}


	/**
	 * Below API 16 nothing is bound and the flag stays false, so generateProgress does nothing.
	 */
	public void init() {
		if( mIsInitialize == false && mBoundService == null ){		
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				doBindService();
				mIsInitialize = true;
			}
		}
	}

	/**
	 * The setup runs in an AsyncTask because it must wait for the service binding; the map is
	 * checked here and again in the background.
	 */
	public void generateProgress(int requestCode, String title, boolean isOnGoingEvent) {
		if( mIsInitialize ){
			if (mProgressThreadMap.get(requestCode) == null) {
				GenerateProgressInfo info = new GenerateProgressInfo(requestCode, title, isOnGoingEvent);
				GenerateProgressAsyncTask asyncTask = new GenerateProgressAsyncTask();
				asyncTask.execute(info);
			}
		}
	}
	
	/**
	 * Shares the instance lock with the AsyncTask setup, so it cannot interleave with it. The
	 * thread is interrupted and joined first so it posts no update after the cancel; passing true
	 * also drops the builder.
	 */
	public synchronized void removeProgress(int requestCode){
		if( mBoundService != null ){
			Thread progressThread = mProgressThreadMap.get(requestCode);
			if( progressThread != null && progressThread.isAlive() ){
				progressThread.interrupt();
				try { progressThread.join(); } catch (InterruptedException e) {}
			}
			
			mProgressThreadMap.remove(requestCode);
			unregisterNotificationProgressBroadcastReceiver(requestCode);
			mBoundService.remove(requestCode, true);
		}
	}
	
	/**
	 * Cancels every tracked notification before unbinding; mBoundService and mIsInitialize are
	 * cleared only when unbinding and stopping succeed, so a later init binds again.
	 */
	public void terminateService(){
		stopProgressThread();
		if( mBoundService != null ){
			mBoundService.remove();
			try {
				mContext.unbindService(mConnection);
				mContext.stopService(new Intent(mContext, LocalNotificationProgress.ProgressService.class));
				mBoundService = null;
				mIsInitialize = false;
			} catch (Exception e) {
			}
		}
	}
	
	public void onDestroy() {
		// Unlike terminateService, this does not cancel notifications itself; the service's
		// onDestroy does that once it stops.
		stopProgressThread();
		doUnbindService();
	}
	
	/**
	 * Interrupts and joins each live thread, then unregisters every receiver. Any exception ends
	 * the whole cleanup silently, leaving later entries in place.
	 */
	private synchronized void stopProgressThread(){
		try {
			Set<Map.Entry<Integer, Thread>> entrySet = mProgressThreadMap.entrySet();
			Iterator<Map.Entry<Integer, Thread>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, Thread> entry = iterator.next();
				Thread t = entry.getValue();
				if(t!=null && t.isAlive()){
					t.interrupt();
					t.join();
				}
			}
			mProgressThreadMap.clear();
			for (BroadcastReceiver receiver : mBroadcastReceiverMap.values()) {
				mContext.unregisterReceiver(receiver);
			}
			mBroadcastReceiverMap.clear();
		} catch (Exception e) {
		}	
	}
	
	
	private class GenerateProgressInfo{
		public int requestCode;
		public String title;
		public boolean isOnGoingEvent;
		public GenerateProgressInfo(int requestCode, String title, boolean isOnGoingEvent){
			this.requestCode = requestCode; this.title = title; this.isOnGoingEvent = isOnGoingEvent;
		}
	}
	
	private class GenerateProgressAsyncTask extends AsyncTask<GenerateProgressInfo, Void, Void> { 
		@Override
		protected Void doInBackground(GenerateProgressInfo... params) {
			if(mIsInitialize) {
				GenerateProgressInfo info = params[0];
				if (info != null && mProgressThreadMap.get(info.requestCode) == null ) {
					// wait until the service is bound
					while( mBoundService == null );
					
					// The instance lock makes registration, building, thread start and map entry
					// happen as one step with respect to removeProgress and stopProgressThread.
					synchronized (LocalNotificationProgress.this) {
						// setNotificationProgressBroadcastReceiver
						setNotificationProgressBroadcastReceiver(info.requestCode);
						
						// generateProgress
						mBoundService.generateProgress(info.requestCode, mIcon, info.title, mIntentClass, info.isOnGoingEvent);
						
						// run Thread
						Thread progressThread = new Thread(new ProgressThread(info.requestCode));
						// The thread starts only after the service holds the builder, so its first
						// update finds a map entry.
						progressThread.start();
						
						mProgressThreadMap.put(info.requestCode, progressThread);
					}
				}
			}

			return null;
		}
	}
	
	// Progress values
	public class ProgressValue {
		/**
		 * Filled in by native code; requestCode picks the notification, and the other fields feed
		 * the progress bar and text.
		 */
		public int requestCode;
		public int max;
		public int progress;
		public String message;

		public ProgressValue() {
			requestCode = 0;
			max = 0;
			progress = 0;
			message = "";
		}

		/**
		 * Ignores requestCode and compares only what is displayed.
		 */
		public boolean equals(ProgressValue value) {
			return max == value.max && progress == value.progress && message.equals(value.message);
		}

		/**
		 * Copies the displayed fields only, keeping this object's requestCode.
		 */
		public void set(ProgressValue value) {
			this.max = value.max;
			this.progress = value.progress;
			this.message = value.message;
		}
		
		public void setDefault(){
			max = 100;
			progress = 0;
			message = "";
		}
	}

	private class ProgressThread implements Runnable {
		private ProgressValue mProgressValue = new ProgressValue();
		/**
		 * Holds the last value sent, so unchanged polls post nothing.
		 */
		private ProgressValue mLastProgressValue = new ProgressValue();

		public ProgressThread(int requestCode) {
			mProgressValue.setDefault();
			mLastProgressValue.setDefault();
			mProgressValue.requestCode = requestCode;
			mLastProgressValue.requestCode = requestCode;
		}

		@Override
		public void run() {
			try {
				while( true ){
					// Ends through this check or through the InterruptedException thrown by sleep,
					// whichever comes first after interrupt.
					if( Thread.currentThread().isInterrupted() )
						break;
					Thread.sleep(60);
					// At the end, the final value goes through updateEnd, which cancels and
					// reposts the notification as not ongoing.
					if (nativeIsPatchEnd(mProgressValue)) {
						mLastProgressValue.set(mProgressValue);
						mBoundService.updateEnd(mProgressValue);
						break;
					}

					nativeUpdatePatchValue(mProgressValue);

					// A max of 0 is shown as complete: max 0 becomes 100 of 100, a full bar.
					if (mProgressValue.max == 0) {
						mProgressValue.max = 100;
						mProgressValue.progress = 100;
					}

					// Only changes are posted; progress 40 seen on five polls in a row posts once.
					if (!mProgressValue.equals(mLastProgressValue)) {
						mLastProgressValue.set(mProgressValue);
						mBoundService.update(mProgressValue);
					}
				}
			} catch (InterruptedException e) {
			}catch (Exception e) {
			}
		}
	}

	private void setNotificationProgressBroadcastReceiver(final int requestCode) {
		BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// With a GLSurfaceView, the native call is queued to run on its render thread;
				// without one, it runs on the receiver's thread.
				if (mGLSurfaceView == null) {
					nativeUserRemoveProgress(requestCode);
				} else {
					mGLSurfaceView.queueEvent(new Runnable() {
						@Override
						public void run() {
							nativeUserRemoveProgress(requestCode);
						}
					});
				}
			}
		};
		mContext.registerReceiver(broadcastReceiver, new IntentFilter(DELETE_BROADCAST_NAME + requestCode));
		mBroadcastReceiverMap.put(requestCode, broadcastReceiver);
	}

	private void unregisterNotificationProgressBroadcastReceiver(int requestCode) {
		BroadcastReceiver broadcastReceiver = mBroadcastReceiverMap.get(requestCode);
		if (broadcastReceiver != null) {
			// Removing the map entry even when no receiver was found keeps the map in step with
			// the threads.
			mContext.unregisterReceiver(broadcastReceiver);
		}

		mBroadcastReceiverMap.remove(requestCode);
	}
	
	// ProgressService
	public static class ProgressService extends Service {
		private NotificationManager mNotificationManager = null;
		HashMap<Integer, ProgressStruct> mProgressMap = null;
		private final IBinder mBinder = new LocalBinder();
		private String mDeleteBroadcastName;

		public class LocalBinder extends Binder {
			ProgressService getService() {
				return ProgressService.this;
			}
		}

		@Override
		public IBinder onBind(Intent intent) {
			return mBinder;
		}

		public void init(String deleteBroadcastName) {
			mDeleteBroadcastName = deleteBroadcastName;
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mProgressMap = new HashMap<Integer, ProgressStruct>();
			// Clears notifications left from an earlier run, so none stays stuck as ongoing.
			mNotificationManager.cancelAll();
		}

		@SuppressLint("NewApi")
		public void generateProgress(int requestCode, int icon, String title, Class<?> intentClass, boolean isOnGoingEvent) {
			try {
				ProgressStruct progressStruct = new ProgressStruct();
				progressStruct.isOnGoingEvent = isOnGoingEvent;
				progressStruct.builder = new Notification.Builder(this);
				Intent deleteIntent = new Intent(mDeleteBroadcastName + requestCode);
				PendingIntent pendigDeleteIntent = PendingIntent.getBroadcast(this, icon, deleteIntent, 0);
				progressStruct.builder.setSmallIcon(icon).setContentTitle(title).setDeleteIntent(pendigDeleteIntent);
				if( intentClass != null ){
					Intent notificationIntent = new Intent(this, intentClass);
					// SINGLE_TOP lets a tap reuse the activity when it is already on top, instead
					// of stacking a new one.
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					progressStruct.builder.setContentIntent(intent);
				}
				
				mProgressMap.put(requestCode, progressStruct);
			} catch (Exception e) {
			}
		}

		private class ProgressStruct {
			public Notification.Builder builder = null;
			public boolean isOnGoingEvent = false;
		}

		public void update(ProgressValue value) {
			update(value, false);
		}
		
		public void updateEnd(ProgressValue value) {
			// Cancels but keeps the builder (false), so the final post can still use it.
			remove(value.requestCode, false);
			update(value, true);
		}

		@SuppressLint("NewApi")
		private void update(ProgressValue value, boolean isEnd) {
			ProgressStruct ps = mProgressMap.get(value.requestCode);
			// Unknown codes and failed builds are skipped, and notify errors are swallowed.
			if (ps != null && ps.builder != null) {
				try {
					ps.builder.setProgress(value.max, value.progress, false);
					ps.builder.setContentText(value.message);
					Notification notification = ps.builder.build(); 
					// Ongoing only while running, so a finished notification can be swiped away. From
					// API 24 build() returns the builder's own Notification, so the flag is cleared again.
					if(ps.isOnGoingEvent && isEnd == false){
						notification.flags = Notification.FLAG_ONGOING_EVENT;
					} else notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
				
					mNotificationManager.notify(value.requestCode, notification);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * false keeps the builder for a later repost; true also forgets the request code.
		 */
		public void remove(int id, boolean isRemoveMap) {
			if (mNotificationManager != null) {
				mNotificationManager.cancel(id);
				if (isRemoveMap) {
					mProgressMap.remove(id);
				}
			}
		}
		
		public void remove() {
			Set<Integer> set = mProgressMap.keySet();
			Iterator<Integer> iterator = set.iterator();
			while( iterator.hasNext() ){
				// false here avoids changing the map while its key iterator is running, which
				// would throw ConcurrentModificationException; the map is cleared afterwards
				// instead.
				remove(iterator.next(), false);				
			}
			mProgressMap.clear();
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			remove();			
		}
	}
}
