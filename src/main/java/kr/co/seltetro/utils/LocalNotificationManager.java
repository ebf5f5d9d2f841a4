/*
 * Keeps a list of scheduled local notifications, loaded from a file when the manager is created,
 * and backs each entry with an AlarmManager alarm. Each alarm broadcasts the notification action
 * with the request code, title and message as extras. Scheduling replaces any entry that has the
 * same request code and then sets its alarm, while cancelling removes both the alarm and the list
 * entry. RegisterAllNotications sets alarms again for the stored list, and the list is saved to
 * disk only when WriteNotifyListFile is called.
 */
package kr.co.seltetro.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

class LocalNotificationManager {
	
	private static final String FILE_NAME = "noti.dat";
    
	private static LocalNotificationManager mInstance = null;
	
	private ArrayList<LocalNotificationModel> mList = new ArrayList<LocalNotificationModel>();
	
	private Context mContext = null;
	private FileManager mFileManager = null;
	private AlarmManager mAlarmManager = null;
	
    public LocalNotificationManager(Context context) {
    	// A null context falls back to the main activity so the system services can still be
    	// fetched.
    	if( context == null )
    	{
    		mContext = Gateway.GetMainActivity();
    	}
    	else
    	{
    		mContext = context;
    	}
    	
    	mFileManager = new FileManager(context);
    	mAlarmManager = (AlarmManager)(mContext.getSystemService(Context.ALARM_SERVICE));
    	
    	// Runs last, after the file manager exists, and replaces the empty list that the field was
    	// initialised with.
    	ReadNotifyListFile();    	
    }
    
    /**
     * Lazy singleton: the context only matters on the first call, and later calls return the same
     * instance whatever they pass.
     */
    public static LocalNotificationManager GetInstance(Context context) {

        if (mInstance == null) {
        	mInstance = new LocalNotificationManager(context);
        }
        return mInstance;
    }
	
    public void RegisterAllNotications( boolean isAllTimeReg ) {
    	
    	long currentTime = System.currentTimeMillis();
    	
    	for( int i = 0; i < mList.size(); i++ ) {
    		
        	LocalNotificationModel model = mList.get(i);
        	
        	long triggerAtMillis = model.triggerAtMillis;
        	
    		// Entries whose time has passed are dropped unless isAllTimeReg is set, in which case
    		// their alarms are set to fire almost at once.
    		if( triggerAtMillis <= currentTime && isAllTimeReg == false ) {
    			mList.remove(model);
    			// stay on the same index, the next entry has moved into it
    			i--;
    		}
    		else {
    			if( triggerAtMillis <= currentTime )
    			{
    				// Spreads overdue alarms out by their index so they do not share one instant:
    				// at index 2 the alarm fires at now plus 502 ms.
    				triggerAtMillis = currentTime + i+500;
    			}
                    			
    			Intent intent = new Intent(LocalNotification.ACTION_NOTIFICATION);
    			intent.putExtra("request_code_value", model.requestCode);
    			intent.putExtra("title_value", model.title);
    			intent.putExtra("message_value", model.message);

    			// The request code identifies the alarm, and FLAG_UPDATE_CURRENT lets a later call
    			// with the same code replace the pending intent's extras.
    			PendingIntent sender = PendingIntent.getBroadcast(mContext, 
    					model.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                
    			mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
    		}    		
    	}
    } 
	
	public void ScheduleNotification( int pushID, long notiAtMillis, String title, String message ) {
		
		LocalNotificationModel model = new LocalNotificationModel();
		
		model.requestCode = pushID;
		model.triggerAtMillis = notiAtMillis;
		model.title = title;
		model.message = message;
		
		// Drops any older entry with the same push ID before the new one is added.
		RemoveNotifyList( model.requestCode );
        mList.add( model );
		
		Intent intent = new Intent(LocalNotification.ACTION_NOTIFICATION);
		intent.putExtra("request_code_value", model.requestCode);
		intent.putExtra("title_value", model.title);
		intent.putExtra("message_value", model.message);

		PendingIntent sender = PendingIntent.getBroadcast(mContext, 
				model.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, model.triggerAtMillis, sender );
	}
	
	public void CancelAllNotifications() {
    	
    	for( int i = 0; i < mList.size(); i++) {
    		LocalNotificationModel model = mList.get(i);
    		// Extras are left out because intent matching ignores them, so the action plus the
    		// request code is enough to find the alarm set earlier.
    		Intent intent = new Intent(LocalNotification.ACTION_NOTIFICATION);
            PendingIntent sender = PendingIntent.getBroadcast(mContext, model.requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
    		mAlarmManager.cancel(sender);
    	}

    	// Only the in-memory list is cleared, and the file keeps its entries until
    	// WriteNotifyListFile runs.
    	mList.clear();		
	}
	
	public void CancelNofitication( int pushID ) {
		Intent intent = new Intent(LocalNotification.ACTION_NOTIFICATION);
        PendingIntent sender = PendingIntent.getBroadcast(mContext, pushID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
		mAlarmManager.cancel(sender);		
		RemoveNotifyList( pushID );
	}
	
	public void RemoveNotifyList( int pushID ) {
		// Any exception raised while scanning is caught and ignored, so callers never see a
		// failure from this method.
		try {
	        for (LocalNotificationModel model : mList) {
	        	if( pushID == model.requestCode )
	        		mList.remove(model);
	        }
		} 
		catch ( Exception e ) {
			
		}
	}

	
	public void ReadNotifyListFile() {
		mList = mFileManager.Read( FILE_NAME );
	}
	
	public void WriteNotifyListFile() {
		mFileManager.Write(FILE_NAME, mList  );
	}	

}
