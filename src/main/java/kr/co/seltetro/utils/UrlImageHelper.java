/*
 * Reads and writes cached image records, keyed by full path, through the shared database helper.
 * Each method opens the helper, does one lookup or write, and closes it again before returning, so
 * the database is never left open between calls.
 */
package kr.co.seltetro.utils;

import android.util.Log;

import com.zalvovan.momag.ModooMarble;

public class UrlImageHelper {
	public static final String LOG_TAG = "ModooMarble";
	

	public static int getTimetoDB(String full_path) {
		Log.d(LOG_TAG, "getTimetoDB key " + full_path);
		DbOpenHelper helper = DbOpenHelper.GetInstance(ModooMarble.GetMainActivity());
		helper.open();
		DbOpenHelper.Content con = helper.SelectData(full_path);
		
		// A missing row returns 0, the same value as a stored zero, so callers cannot tell the two
		// apart from this result alone.
		if (con != null) {
			helper.close();
			Log.d(LOG_TAG, "getTimetoDB succes");
			return con.time;
		} else {
			helper.close();
			Log.d(LOG_TAG, "getTimetoDB fail");
			return 0;
		}
	}

	public static int getImgSizetoDB(String full_path) {
		Log.d(LOG_TAG, "getImgSizetoDB key = " + full_path);
		DbOpenHelper helper = DbOpenHelper.GetInstance(ModooMarble.GetMainActivity());
		helper.open();
		DbOpenHelper.Content con = helper.SelectData(full_path);
		
		if (con != null) {
			helper.close();
			Log.d(LOG_TAG, "getImgSizetoDB succes");
			return con.imgsize;
		} else {
			helper.close();
			Log.d(LOG_TAG, "getImgSizetoDB fail");
			return 0;
		}
	}
	
	public static int getImgtypetoDB(String full_path) {
		Log.d(LOG_TAG, "getImgtypetoDB key = " + full_path);
		DbOpenHelper helper = DbOpenHelper.GetInstance(ModooMarble.GetMainActivity());
		helper.open();
		DbOpenHelper.Content con = helper.SelectData(full_path);
		
		if (con != null) {
			helper.close();
			Log.d(LOG_TAG, "getImgtypetoDB succes");
			return con.imgtype;
		} else {
			helper.close();
			Log.d(LOG_TAG, "getImgtypetoDB fail");
			return 0;
		}
	}
	
	public static byte[] getImagetoDB(String full_path) {
		Log.d(LOG_TAG, "getImagetoDB key = " + full_path);
		DbOpenHelper helper = DbOpenHelper.GetInstance(ModooMarble.GetMainActivity());
		helper.open();
		DbOpenHelper.Content con = helper.SelectData(full_path);
		
		if (con != null) {
			helper.close();
			Log.d(LOG_TAG, "getImagetoDB succes");
			return con.image;
		} else {
			helper.close();
			Log.d(LOG_TAG, "getImagetoDB fail");
			// Unlike the int getters, a miss here returns null rather than a default value.
			return null;
		}
	}
	
	public static void myDb_UpdateDb_Excute(String full_path, byte[] image, int imgsize, int imgtype, int time) {
		DbOpenHelper helper = DbOpenHelper.GetInstance(ModooMarble.GetMainActivity());
		helper.open();
		
		Log.d(LOG_TAG, "myDb_UpdateDb_Excute start");
		// Works as an upsert: the update is tried first, and only a false result leads to an
		// insert, so a new path gets its row on the first write.
		if (!helper.UpdateData(full_path, image, imgsize, imgtype, time)) {
			helper.InsertData(full_path, image, imgsize, imgtype, time);
		}
		
		helper.close();
	}
	
	public static void myDb_DeleteDb_Excute(String full_path) {
		DbOpenHelper helper = DbOpenHelper.GetInstance(ModooMarble.GetMainActivity());
		helper.open();
		
		Log.d(LOG_TAG, "myDb_DeleteDb_Excute start");
		helper.DeleteData(full_path);
				
		helper.close();
	}
}
