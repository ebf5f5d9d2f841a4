package kr.co.seltetro.utils;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Saves the local notification list as a serialized object in the app's private files.
 */
public class FileManager {

	private Context mContext = null;

	public FileManager(Context context) {
		// LocalNotification's static calls pass no context; the main activity is used then, as
		// LocalNotificationManager does.
		mContext = (context == null) ? Gateway.GetMainActivity() : context;
	}

	/**
	 * @return the list saved under name, or an empty list when nothing was saved or it cannot be
	 * read
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<LocalNotificationModel> Read(String name) {
		try {
			ObjectInputStream in = new ObjectInputStream(mContext.openFileInput(name));
			try {
				return (ArrayList<LocalNotificationModel>) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return new ArrayList<LocalNotificationModel>();
		}
	}

	/** Replaces the file under name with list. */
	public void Write(String name, ArrayList<LocalNotificationModel> list) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(mContext.openFileOutput(name, Context.MODE_PRIVATE));
			try {
				out.writeObject(list);
			} finally {
				out.close();
			}
		} catch (Exception e) {
		}
	}
}
