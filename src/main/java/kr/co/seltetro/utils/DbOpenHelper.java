/*
 * Caches image blobs keyed by URL in one SQLite table, with an in-memory map in front of it.
 * GetInstance hands out one shared helper, and open must run before any insert, select, update or
 * delete, because those calls use the static mDB that open sets. InsertData writes the row and
 * seeds the map. SelectData answers from the map, or else runs a parameterised query and fills the
 * map on a hit. UpdateData and DeleteData evict the map entry before they touch the table. The
 * database file sits under the external install path when the app is installed externally and that
 * path is known.
 */
package kr.co.seltetro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import kr.co.seltetro.f3render.F3PlatformUtil;

public class DbOpenHelper {

    public final class DataBases {

        /**
         * Column names and DDL for the single table. url is the primary key, so SQLite refuses a
         * second row with the same URL.
         */
        public final class CreateDB implements BaseColumns {
            public static final String URL = "url";
            public static final String IMAGE = "image";
            public static final String TIME = "time";
            public static final String IMAGESIZE = "imagesize";
            public static final String IMGTYPE = "imgtype";
            public static final String _TABLENAME = "ImageTb";
            public static final String _CREATE =
            		"create table "+_TABLENAME+"(" + URL + " text primary key " +
            				"," + IMAGE + " blob" +
            				" , " + IMAGESIZE + " integer not null" +
            				" ," + IMGTYPE + " integer not null" +
            				" ," + TIME + " integer not null " +
            				");";
        }
    }

    public static final String LOG_TAG = "ModooMarble";

	private static final String DATABASE_NAME = "profileimage.db";
    /**
     * Raising this makes onUpgrade drop and recreate the table on the next open, which discards
     * every cached image.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Static and shared by the single instance: open sets it, and every data method and close use
     * it, so any of them called before open throws NullPointerException.
     */
    public static SQLiteDatabase mDB;
    private DatabaseHelper mDBHelper;
    private Context mCtx = null;

    /**
     * Resolves the file name at each open. Suppose the app is installed externally and the path is
     * "/mnt/x": the result is "/mnt/x/profileimage.db". With a null path or an internal install
     * the result is the bare name, which SQLiteOpenHelper places in the app's default database
     * directory.
     */
    private static String getDatabaseName()
    {
    	String databaseName = "";
    	if( true == F3PlatformUtil.isAppInstalledOnExternal() ){
    		String installedExternalPath = F3PlatformUtil.getExternalPath();
    		if( installedExternalPath == null ){
    			databaseName = DATABASE_NAME;
    		}
    		else{
    			databaseName = installedExternalPath + "/" + DATABASE_NAME;
    		}
    	}
    	else{
    		databaseName = DATABASE_NAME;
    	}
    	return databaseName;
    }
    
    private DbOpenHelper(Context context) {
        this.mCtx = context;
        mContentMap = new HashMap<String, Content>();
    }
    private static DbOpenHelper mHelper= null;

    /**
     * Lazy singleton with no synchronisation. The context from the first call is kept for the life
     * of the process, and contexts passed later are ignored.
     */
    public static DbOpenHelper GetInstance(Context context){
    	if( mHelper == null )
    	{
    		mHelper = new DbOpenHelper( context );

    	}
    	return mHelper;
    }

    /**
     * Holds one row. Field names differ from column names: imgsize holds imagesize.
     */
    public class Content {
    	public String URL;
    	public byte[] image;
    	public int  time;
    	public int  imgsize;
    	public int imgtype;
    }
    /**
     * URL to Content cache, consulted before the table by SelectData; UpdateData and DeleteData drop the URL's entry so
     * the next read goes to the table.
     */
    private Map<String , Content> mContentMap;

    private class DatabaseHelper extends SQLiteOpenHelper{
        public DatabaseHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(LOG_TAG, "DatabaseHelper onCreate ");
            db.execSQL(DataBases.CreateDB._CREATE);

        }
        // on a version change the table is dropped and recreated
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(LOG_TAG, "DatabaseHelper onUpgrade");
            db.execSQL("DROP TABLE IF EXISTS "+DataBases.CreateDB._TABLENAME); 
            Log.d(LOG_TAG, "DatabaseHelper onUpgrade table created!");
            onCreate(db);
        }
    }

    public DbOpenHelper open() throws SQLException {

    	Log.d( LOG_TAG , "DbOpenHelper open start");
    	// getWritableDatabase creates the file, or upgrades it, here and throws if it cannot be
    	// opened. Calling open again builds a new helper over the same name.
    	mDBHelper = new DatabaseHelper(mCtx, getDatabaseName(), null, DATABASE_VERSION);
    	Log.d( LOG_TAG , "DbOpenHelper open 1 - 1");
    	mDB = mDBHelper.getWritableDatabase();
    	Log.d( LOG_TAG , "DbOpenHelper open end");
        return this;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example for a URL
     * already stored. The map entry is written in both cases.
     */
    public long InsertData(String URL ,byte[] Image ,int size,int imgtype,int Time ){
    	Log.d( LOG_TAG , "DbOpenHelper InsertData start");
    	ContentValues values = new ContentValues();
        values.put(DataBases.CreateDB.URL, URL );
        values.put(DataBases.CreateDB.IMAGE, Image );
        values.put(DataBases.CreateDB.IMAGESIZE, size);
        values.put(DataBases.CreateDB.IMGTYPE, imgtype);
        values.put(DataBases.CreateDB.TIME, Time );
        
        long result;
        result = mDB.insert(DataBases.CreateDB._TABLENAME, null, values);
        Log.d( LOG_TAG , "DbOpenHelper InsertData result = " + result);
        
        Content con = new Content();
        con.URL = URL;
        con.image = Image;
        con.imgsize = size;
        con.imgtype = imgtype;
        con.time = Time;
        mContentMap.put( URL, con);
        return result;
    }

    public Content SelectData(String URL){
    	Content con = null;
    	// A map hit skips the table entirely, so a row is not reread until UpdateData or
    	// DeleteData evicts its URL.
    	if( mContentMap.containsKey( URL )){
    		Log.d( LOG_TAG , "is Map existence result = " + URL);
    		con = mContentMap.get( URL );
    	}
    	else{
	    	Log.d( LOG_TAG , "DbOpenHelper SelectData result = " + URL);
	        String query ="select url,image,imagesize,imgtype,time from "  + DataBases.CreateDB._TABLENAME  + " where url = ?;";
	        
	        Log.d( LOG_TAG , "DbOpenHelper SelectData query = " + query);
	    	// String.valueOf turns a null URL into the text "null", and the query then matches
	    	// that literal.
	    	Cursor cursor = mDB.rawQuery(query, new String[] { String.valueOf(URL) });
	    	
	    	Log.d( LOG_TAG , "DbOpenHelper SelectData count = " + cursor.getCount());
	    	if(cursor.getCount() > 0)
	    	{
		    	if(cursor.moveToFirst())
		    	{
		    		con = new Content();
		    	 	Log.d( LOG_TAG , "DbOpenHelper SelectData succes _ 1");
		    	 	
					// Columns are read by their position in the select list: 0 url, 1 image, 2
					// imagesize, 3 imgtype, 4 time.
					con.URL = cursor.getString(0);
					Log.d( LOG_TAG , "DbOpenHelper SelectData succes _ 1 _ 1 " + cursor.getString(0));
					con.imgsize = cursor.getInt(2);
					Log.d( LOG_TAG , "DbOpenHelper SelectData succes _ 1 _ 3 " + cursor.getInt(2));
					con.imgtype = cursor.getInt(3);
					Log.d( LOG_TAG , "DbOpenHelper SelectData succes _ 1 _ 4 " + cursor.getInt(3));
					con.time = cursor.getInt(4);
					Log.d( LOG_TAG , "DbOpenHelper SelectData succes _ 2 " + cursor.getInt(4));
					con.image = cursor.getBlob(1);
					Log.d( LOG_TAG , "DbOpenHelper SelectData succes _ 1 _ 2");
					// Only successful lookups are cached. A miss returns null and leaves the map
					// alone, so each repeated miss queries the table again.
					mContentMap.put(URL, con);
		    	 	
				}
	    	}
	    	else
	    	{
		    	Log.d( LOG_TAG , "DbOpenHelper SelectData fail");
	    	}
	        cursor.close();
    	}
        return con;
    }

    public boolean UpdateData(String URL ,byte[] Image ,int size,int imgtype,int Time )
    {
    	Log.d( LOG_TAG , "DbOpenHelper UpdateData URL =" + URL);
    	// Image.length is read for this log line, so a null Image throws before anything is
    	// written or evicted.
    	Log.d( LOG_TAG , "DbOpenHelper  size = "+ Image.length+"  " +size);
    	ContentValues values = new ContentValues();
        values.put(DataBases.CreateDB.IMAGESIZE, size);
        values.put(DataBases.CreateDB.IMAGE, Image );
        values.put(DataBases.CreateDB.TIME, Time );
        values.put(DataBases.CreateDB.IMGTYPE, imgtype);
        
        // Evicted first so the next SelectData reloads from the table, even when no row matches
        // and the method returns false. url is absent from values, so the key never changes.
        mContentMap.remove( URL);
        return mDB.update(DataBases.CreateDB._TABLENAME, values, DataBases.CreateDB.URL+ "= ?", new String[] { String.valueOf(URL) }) > 0;
    }
    
    public boolean DeleteData(String URL )
    {
    	Log.d( LOG_TAG , "DbOpenHelper DeleteData URL =" + URL);
        mContentMap.remove( URL);
        // True when at least one row was removed. The map entry has already been dropped either
        // way.
        return mDB.delete(DataBases.CreateDB._TABLENAME,DataBases.CreateDB.URL+ "= ?", new String[] { String.valueOf(URL) }) > 0;
    }
    public void close() {
        mDB.close();
    }
}
