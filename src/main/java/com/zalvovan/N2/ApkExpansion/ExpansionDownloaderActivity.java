package com.zalvovan.N2.ApkExpansion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;

/**
 * Opened when the app's main expansion file is missing: the licence server is asked before any
 * download; on refusal the activity finishes, so the caller's onActivityResult(4096) starts the
 * game without the file.
 */
public class ExpansionDownloaderActivity extends Activity implements LicenseCheckerCallback {
	public static final int REQUEST_CODE = 4096;
	private static final String EXTRA_SPLASH = "splash";
	private static final String EXTRA_PUBLIC_KEY = "publicKey";

	/**
	 * False when <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb exists
	 * with fileSize bytes; otherwise the downloader opens for result 4096 and this returns true.
	 */
	public static boolean start(Activity activity, int splashDrawableId, String publicKey, int versionCode, long fileSize) {
		String pkg = activity.getPackageName();
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main." + versionCode + "." + pkg + ".obb");
		if (obb.isFile() && obb.length() == fileSize)
			return false;

		Intent intent = new Intent(activity, ExpansionDownloaderActivity.class);
		intent.putExtra(EXTRA_SPLASH, splashDrawableId);
		intent.putExtra(EXTRA_PUBLIC_KEY, publicKey);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView splash = new ImageView(this);
		splash.setImageResource(getIntent().getIntExtra(EXTRA_SPLASH, 0));
		setContentView(splash);
		new LicenseChecker(this, getIntent().getStringExtra(EXTRA_PUBLIC_KEY)).checkAccess(this);
	}

	/** Without a licence nothing is downloaded; the caller starts the game without the file. */
	@Override
	public void dontAllow() {
		Toast.makeText(this, "Not licensed: the expansion file is not downloaded.", Toast.LENGTH_LONG).show();
		finish();
	}
}
