package kr.co.seltetro.utils;

import java.io.Serializable;

/**
 * One scheduled local notification. Serializable, because FileManager saves the list as a
 * serialized object.
 */
public class LocalNotificationModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public int requestCode;
	/** Wall-clock time of the alarm, in ms. */
	public long triggerAtMillis;
	public String title;
	public String message;
}
