package kr.co.seltetro.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

/**
 * Handles both scheduled ACTION_NOTIFICATION broadcasts and BOOT_COMPLETED. Every change to the
 * schedule is followed by WriteNotifyListFile so the list outlasts the process.
 */
public class LocalNotification extends BroadcastReceiver {
	
	/*
	 * public member variable
	 */
	public static final String ACTION_NOTIFICATION = "ACTION_NOTIFICATION";
	
	/**
	 * scheduling local notification
	 * @param pushID request code
	 * @param notiTime delay in seconds
	 * @param title text title
	 * @param message display message
	 */
	public static void SendNotification(int pushID, long notiTime, String title, String message ){
		
		// A null or empty message schedules nothing.
		if(message == null || true == message.equals(""))
		{
		}
		else
		{
			// Converts the delay in seconds to an absolute wall-clock time, e.g. 3600 becomes now
			// + 3,600,000 ms.
			long notiAtMillis =  (System.currentTimeMillis() + (notiTime * 1000) );
			
			LocalNotificationManager localNotificationManager = LocalNotificationManager.GetInstance(null); // no need context
			localNotificationManager.ScheduleNotification(pushID, notiAtMillis, title, message);
			localNotificationManager.WriteNotifyListFile(); // necessary for saving notification list
		}
	}
	/**
	 * Cancel Notification
	 * @param pushID
	 */
	public static void CancelNotification(int pushID ){
		
		LocalNotificationManager localNotificationManager = LocalNotificationManager.GetInstance(null); // no need context
		localNotificationManager.CancelNofitication(pushID);
		localNotificationManager.WriteNotifyListFile(); // necessary for saving notification list
	}
	/**
	 * Cancel all notifications
	 */
	public static void CancelNotifications(){
		
		LocalNotificationManager localNotificationManager = LocalNotificationManager.GetInstance(null); // no need context
		localNotificationManager.CancelAllNotifications();
		localNotificationManager.WriteNotifyListFile(); // necessary for saving notification list
	}
	
	/*
	 * override method
	 */

	/**
	 * this receiver is called when each scheduled notifications or boot completed broadcast action intent has received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent == null || intent.getAction() == null) return;
		
		if(true == intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
		{
			/*
			 * when device is booting end, re-register all notifications.
			 * because previous scheduled local notifications are canceled when device reboots.
			 */
			LocalNotificationManager localNotificationManager = LocalNotificationManager.GetInstance(context);
			localNotificationManager.RegisterAllNotications( true );
			localNotificationManager.WriteNotifyListFile(); // necessary for saving notification list
		}
		else if(true == intent.getAction().equals(ACTION_NOTIFICATION))
		{
			/*
			 * generate scheduled local notification
			 */
			int requestCode			= intent.getIntExtra("request_code_value", -1);		
			String strTitle 		= intent.getStringExtra("title_value");
			String strMessage 		= intent.getStringExtra("message_value");

			// shown only while the app is not running; the entry leaves the list either way
			if(!Gateway.mIsActive && null != strTitle && null != strMessage)
			{
				generateLocalNotification(context, 
					requestCode,
					strTitle, 
					strMessage);

			}
			
			/*
			 * remove data from list in notification manager.
			 * and update notification list file.
			 */
			LocalNotificationManager localNotificationManager = LocalNotificationManager.GetInstance(context);
			// Runs whether or not a notification was shown, so a fired entry always leaves the
			// list.
			localNotificationManager.RemoveNotifyList(requestCode);
			localNotificationManager.WriteNotifyListFile(); // necessary for saving notification list
		}
	}

	/*
	 * private method
	 */

	/**
	 * generate notification
	 * @param context context
	 * @param requestCode request code equal to id
	 * @param strTitle text title
	 * @param strMessage display message
	 */ 
	private void generateLocalNotification(Context context, int requestCode, String strTitle, String strMessage)
	{
		long when = System.currentTimeMillis();

		try{

			// An empty title falls back to the app name; a null title never gets here because
			// onReceive checks for it.
			if(true == strTitle.equals(""))
				strTitle = context.getString(com.zalvovan.momag.R.string.app_name);
				
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent( context, Gateway.GetMainClass() );
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT, so all notifications share one
			// PendingIntent that opens the main activity.
			PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			 NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
			 	.setContentTitle(strTitle)
			 	.setContentText(strMessage)
			 	.setSmallIcon(Gateway.GetPushIcon())
			 	.setOnlyAlertOnce(true)
			 	.setAutoCancel(true)
			 	.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
			 	.setContentIntent(intent)
			 	.setWhen(when);
			 
			// DEFAULT_ALL also turns on default sound, vibration and lights in addition to the
			// explicit sound.
			notification.setDefaults(Notification.DEFAULT_ALL);
			 	
			 // The request code is the notification id, so a later one with the same code replaces
			 // the shown one.
			 notificationManager.notify(requestCode, notification.build());
		}
		catch(Exception e){}
	}
}//end of class
