// Working replacement for the APK expansion zip library (not the original): finds the app's expansion files.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class APKExpansionSupport {
	/**
	 * The app's main and patch expansion files for its version code, in that order, that exist in
	 * <external storage>/Android/obb/<package>/.
	 */
	public static String[] getAPKExpansionFiles(Context ctx) {
		ArrayList<String> files = new ArrayList<String>();
		String pkg = ctx.getPackageName();
		try {
			int version = ctx.getPackageManager().getPackageInfo(pkg, 0).versionCode;
			File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
			for (String kind : new String[] { "main", "patch" }) {
				File f = new File(dir, kind + "." + version + "." + pkg + ".obb");
				if (f.isFile()) {
					files.add(f.getPath());
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return files.toArray(new String[0]);
	}
}
