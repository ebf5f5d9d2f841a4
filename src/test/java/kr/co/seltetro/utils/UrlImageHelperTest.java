/*
 * Checks the static image cache kept in the "profileimage.db" table ImageTb, one row per url, by
 * calling the helpers and reading the same file directly.
 */
package kr.co.seltetro.utils;

import static kr.co.seltetro.utils.UrlImageHelper.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.zalvovan.momag.ModooMarble;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlImageHelperTest {
	/**
	 * An unknown url reads back as time, size and type 0 with a null image.
	 */
	static void check(String url, int time, int size, int type, byte[] img) {
		assertEquals(time, getTimetoDB(url));
		assertEquals(size, getImgSizetoDB(url));
		assertEquals(type, getImgtypetoDB(url));
		assertArrayEquals(img, getImagetoDB(url));
	}

	@Test
	public void storesUpdatesReadsAndDeletesRows() {
		ModooMarble a = Robolectric.buildActivity(ModooMarble.class).setup().get();
		check("none", 0, 0, 0, null);
		// Opens the cache file directly, beside the helper's own connection, to seed and inspect
		// rows.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("profileimage.db").getPath(), null, 0);
		// A row from an earlier run.
		db.execSQL("insert into ImageTb values (?, ?, ?, ?, ?)", new Object[] { "old", new byte[] { 7 }, 1, 4, 50 });
		// Values go in as url, image, size, type, time, but check takes them as time, size, type,
		// image.
		check("old", 50, 1, 4, new byte[] { 7 });

		// Updating an existing url replaces every field, while an unknown url such as "new" gets a
		// new row.
		myDb_UpdateDb_Excute("old", new byte[] { 8, 9 }, 2, 5, 60);
		check("old", 60, 2, 5, new byte[] { 8, 9 });
		myDb_UpdateDb_Excute("new", new byte[] { 1 }, 1, 1, 70);
		check("new", 70, 1, 1, new byte[] { 1 });
		// Ordered by url, "new" comes before "old", so the times read 70 and then 60.
		Cursor c = db.rawQuery("select time from ImageTb order by url", null);
		c.moveToFirst();
		assertEquals(70, c.getInt(0));
		c.moveToNext();
		assertEquals(60, c.getInt(0));

		myDb_DeleteDb_Excute("old");
		check("old", 0, 0, 0, null);
		// The helper's own connection finds no row either, and only "new" remains.
		assertNull(DbOpenHelper.GetInstance(a).open().SelectData("old"));
		c = db.rawQuery("select url from ImageTb", null);
		assertEquals(1, c.getCount());
	}
}
