/*
 * Moves the game's resource tree between the app's internal data directory and its external files
 * directory when the install location no longer matches where the resources are.
 * getIsExistMoveFile picks the direction by comparing the VersionInfo.ini numbers on both sides,
 * the resourcePath.txt record and any leftover forcemove.txt marker. It also sets mWritablePath
 * and the version file path. MoveFile turns that state into a source and a target, and
 * RunCopyResource counts the files, reports the total to native code and copies on the UI thread,
 * deleting each source file once copied. All state is static, and initialize must be called before
 * any method that uses mInstance.
 */
package com.zalvovan.momag;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

import kr.co.seltetro.f3render.F3PlatformUtil;
import kr.co.seltetro.utils.Gateway;

public class CopyResource {
	/**
	 * The total is counted before copying; the moved count rises per file, failed ones included,
	 * and each new value goes to native code.
	 */
	static int			mMoveFileTotalCount	= 0;
	static int			mMoveFileMovedCount	= 0;

	/**
	 * Root directories of the copy in progress; the count, copy and delete compare against them.
	 */
	static File			mInput	            = null;
	static File			mOutput	            = null;

	/**
	 * The version file of the source side, set by getIsExistMoveFile; copy and removal hold it
	 * back until the end.
	 */
	static String		mVersionInfoFullPath = "";
	/**
	 * Path of the marker created in the source, which the copy never copies.
	 */
	static String		mForceMoveFilePath	 = "";

	/**
	 * The directory the game should write to, returned with a trailing slash by GetWritablePath.
	 */
	static String		mWritablePath	  = "";

	/**
	 * Set by any failed file copy; it keeps the source tree from being removed.
	 */
	static boolean		mIsCopyFailed	  = false;

	static ModooMarble	mInstance	= null;

	public static void initialize(ModooMarble activity) {
		mInstance = activity;
	}

	/**
	 * Returns -1 when the file is missing, cannot be read or holds no number. All lines are joined
	 * before parsing, so "12" and "3" on two lines give 123.
	 */
	public static int getIsVersionInfoToPath(String path) {
		int isExistVersion = -1;

		File PathFile = new File(path);

		if (PathFile.exists() == true) {
			try {
				FileInputStream inputStream = new FileInputStream(PathFile);
				BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputStream));

				String version = "";
				String temp = "";

				while ((temp = inputReader.readLine()) != null) {
					version = version + temp;
				}

				inputStream.close();
				inputReader.close();

				isExistVersion = Integer.parseInt(version);

			} catch (IOException | NumberFormatException e) {
				isExistVersion = -1;
			}
		}

		return isExistVersion;
	}

	public static void MoveFile(int state) {
		final int MoveStateNone = 0;
		final int MoveStateExternalToInternal = 1;
		final int MoveStateInternalToExternal = 2;
		final int MoveStateForceExternalToInternal = 3;
		final int MoveStateForceInternalToExternal = 4;

		String sourcePath = "";
		String targetPath = "";

		// If the package lookup fails, paths stays the package name rather than a directory.
		PackageManager m = mInstance.getPackageManager();
		String paths = mInstance.getPackageName();
		try {
			PackageInfo p = m.getPackageInfo(paths, 0);
			paths = p.applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// The forced states copy the same way as the plain ones; they only differ in how
		// getIsExistMoveFile picks them.
		if (MoveStateExternalToInternal == state || MoveStateForceExternalToInternal == state) {
			sourcePath = F3PlatformUtil.getExternalFilePath(true);
			targetPath = paths;
		} else if (MoveStateInternalToExternal == state || MoveStateForceInternalToExternal == state) {
			sourcePath = paths;
			targetPath = F3PlatformUtil.getExternalFilePath(true);
		} else if (MoveStateNone == state) {
			return;
		}

		RunCopyResource(sourcePath, targetPath);
	}

	public static void RunCopyResource(String sourcePath, String targetPath) {
		mInput = new File(sourcePath);
		mOutput = new File(targetPath);

		// The counters and the failure flag are reset here, so each run reports its own progress.
		mMoveFileTotalCount = 0;
		mMoveFileMovedCount = 0;
		mIsCopyFailed = false;

		getMoveTotalCount(mInput);

		// With no files to move, nothing is reported and no marker is created.
		if (0 < mMoveFileTotalCount) {
			Gateway.nativeSetMoveFileTotalCount(mMoveFileTotalCount);

			ModooMarble.UiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The marker is created before any file moves, so an interrupted move
						// leaves it in the source for the next check.
						SetForceMoveFile(mInput.toString());

						mWritablePath = mOutput.toString();

						// Pass one copies every file except the version file. By then each copied
						// file has been deleted from the source, so pass two finds only the
						// version file and any files that failed, and the version file is written
						// last.
						copyDirectory(mInput, mOutput, false);
						copyDirectory(mInput, mOutput, true);

						// Deletes what is left of the source, including the version file and the
						// marker, unless a copy failed: then the uncopied files and the marker stay.
						if (!mIsCopyFailed)
							removeDirectory(mInput, true);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public static int getIsExistMoveFile() {
		final int MoveStateNone = 0;
		final int MoveStateExternalToInternal = 1;
		final int MoveStateInternalToExternal = 2;
		final int MoveStateForceExternalToInternal = 3;
		final int MoveStateForceInternalToExternal = 4;

		int existType = MoveStateNone;

		// The version file lives under <zone>/Shared/VersionInfo.ini on each side.
		String zoneString = Gateway.nativeGetZoneString();

		PackageManager m = mInstance.getPackageManager();
		String paths = mInstance.getPackageName();

		try {
			PackageInfo p = m.getPackageInfo(paths, 0);
			paths = p.applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e) {}

		String SharedVersionInfo = "/Shared/VersionInfo.ini";

		String InternalPath = paths       + "/" + zoneString + SharedVersionInfo;
		String externalPath = F3PlatformUtil.getExternalFilePath(true) + "/" + zoneString + SharedVersionInfo;

		// A missing or unreadable file counts as -1, so any valid version on the other side is
		// higher.
		int InternalVersion = getIsVersionInfoToPath(InternalPath);
		int ExternalVersion = getIsVersionInfoToPath(externalPath);

		Log.i("VERSION INFO : ", InternalPath);
		Log.i("VERSION INFO : ", externalPath);

		// Installed externally: a move is needed only when the internal copy is newer. Installed
		// internally: a move is needed only when the external copy is newer. For example, internal
		// -1 and external 12 on an internal install give ExternalToInternal, with writes going to
		// external until the move is done.
		if ( F3PlatformUtil.isAppInstalledOnExternal() ) {
			mWritablePath = F3PlatformUtil.getExternalFilePath(true);
			if (InternalVersion > ExternalVersion) {
				existType = MoveStateInternalToExternal;
				mVersionInfoFullPath = InternalPath;
				mWritablePath = paths;
			}
		}
		else {
			mWritablePath = paths;
			if (InternalVersion < ExternalVersion) {
				existType = MoveStateExternalToInternal;
				mVersionInfoFullPath = externalPath;
				mWritablePath = F3PlatformUtil.getExternalFilePath(true);
			}
		}

		/* 외부/내부 스토리지 변경
		 * Current : External --------> External */
		/* 외부/내부 스토리지 변경
		 * Current : Internal --------> Internal */
		if (existType != MoveStateNone) {
			String checkPath;
			if (existType == MoveStateInternalToExternal) {
				checkPath = paths;
			} else {
				checkPath = F3PlatformUtil.getExternalFilePath(true);
			}
			// If the source's resourcePath.txt already names the current install location, no move
			// is made, and mWritablePath becomes that source.
			if (!isChangedApplicationPath(checkPath)) {
				existType = MoveStateNone;
			}
		}

		// A forcemove.txt left in the internal storage marks an unfinished move to the external storage.
		if (existType == MoveStateInternalToExternal) {
			boolean isForce = isForceMove(paths);

			if (isForce) {
				mWritablePath = F3PlatformUtil.getExternalFilePath(true);
				existType = MoveStateForceInternalToExternal;
			}
		}

		// A forcemove.txt left in the external storage marks an unfinished move to the internal storage.
		if (existType == MoveStateExternalToInternal) {
			boolean isForce = isForceMove(F3PlatformUtil.getExternalFilePath(true));

			if (isForce) {
				mWritablePath = paths;
				existType = MoveStateForceExternalToInternal;
			}
		}

		return existType;
	}

	public static void getMoveTotalCount(File input) {
		File[] childList = input.listFiles();

		// lib, cache and shared_prefs directly under the root are left out of the count, the same
		// as in the copy and the delete; so is a forcemove.txt left in the source, never copied.
		for (File child : childList) {
			// The test uses contains on the full path of the current directory, so names that only
			// begin with lib, cache or shared_prefs, such as library, are skipped too.
			if (child.getAbsolutePath().contains(input.toString() + "/lib") == false
					&& !child.getPath().equals(mInput + "/forcemove.txt")
					&& child.getAbsolutePath().contains(input.toString() + "/cache") == false
					&& child.getAbsolutePath().contains(input.toString() + "/shared_prefs") == false) {
				if (child.isDirectory()) {
					getMoveTotalCount(new File(child.getAbsolutePath()));
				} else {
					++mMoveFileTotalCount;
				}
			}
		}
	}

	/**
	 * With isDeleteVersionInfo false, a version file or marker passed as source is kept. Files met
	 * inside a directory are deleted directly, without that check.
	 */
	public static void removeDirectory(File source, boolean isDeleteVersionInfo) {
		File[] childList = source.listFiles();

		// listFiles returns null for a plain file, so this branch handles the single-file call
		// made by copyDirectory.
		if (childList == null) {
			boolean isVersionInfo = source.toString().equals(mVersionInfoFullPath);
			boolean isForceInfo   = source.toString().equals(mForceMoveFilePath);

			if ((!isVersionInfo && !isForceInfo) || isDeleteVersionInfo) {
				source.delete();
			}

		} else {

			for ( File child : childList ) {
				// /lib 폴더와 /cache 폴더 그리고 /shared_prefs 폴더를 삭제하지 않는다.
				if (!child.getAbsolutePath().contains(source.toString() + "/lib") &&
						!child.getAbsolutePath().contains(source.toString() + "/cache") &&
						!child.getAbsolutePath().contains(source.toString() + "/shared_prefs")) {

					if (child.isDirectory()) {
						removeDirectory(new File(child.getAbsolutePath()), isDeleteVersionInfo);
					} else {
						child.delete();
					}
				}
			}
			// File.delete fails on a directory that is not empty, so a directory holding skipped
			// folders or kept files remains.
			source.delete();
		}
	}

	public static void copyDirectory(File source, File target, boolean isCopyVersionInfo) {
		// The lib, cache and shared_prefs test below looks anywhere in the absolute path, not only
		// under the root of the copy.
		if( source.isDirectory() ) {

			// /lib 폴더와 /cache 폴더 그리고 /shared_prefs 폴더를 복사하지 않는다.
			if (!source.getAbsolutePath().contains("/lib") &&
					!source.getAbsolutePath().contains("/cache") &&
					!source.getAbsolutePath().contains("/shared_prefs")) {

				// The two branches differ only in creating the target directory first; both
				// recurse over every child name.
				if (!target.exists()) {
					target.mkdir();

					String[] children = source.list();

					for (int x = 0; x < children.length; x++) {
						copyDirectory(new File(source, children[x]), new File(target, children[x]), isCopyVersionInfo);
					}
				} else {
					String[] children = source.list();

					for (int x = 0; x < children.length; x++) {
						copyDirectory(new File(source, children[x]), new File(target, children[x]), isCopyVersionInfo);
					}
				}
			}
		}
		else {

			boolean isVersionInfo = source.toString().equals(mVersionInfoFullPath);
			boolean isForceInfo = source.toString().equals(mForceMoveFilePath);

			// The marker is never copied; the version file is copied only in the pass where
			// isCopyVersionInfo is true.
			if ((!isVersionInfo || isCopyVersionInfo) && !isForceInfo) {
				try (FileInputStream  input   = new FileInputStream(source);
					 FileOutputStream output  = new FileOutputStream(target)) {
					FileChannel      fcin    = input.getChannel();
					FileChannel      fcout   = output.getChannel();
					long size = fcin.size();   

					// The whole file is moved in one channel transfer; the try-with-resources also
					// closes the streams if it throws.
					fcin.transferTo(0, size, fcout);

					fcout.close();
					fcin.close();

					input.close();
					output.close();

					mMoveFileMovedCount++;
					Gateway.nativeSetMoveFileCurrentCount(mMoveFileMovedCount);

					// Deleting each source file right after its copy is what leaves the second
					// pass with only the files held back.
					removeDirectory(source, false);

				} catch (IOException e) {
					// A failed copy still counts, so progress can reach the total, and keeps the
					// source from the final removal.
					mIsCopyFailed = true;
					mMoveFileMovedCount++;
					Gateway.nativeSetMoveFileCurrentCount(mMoveFileMovedCount);

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * resourcePath.txt holds "LOCATION::path" as written by SetFilePath. Only the part before "::"
	 * is tested against the current location. For example, "INTERNAL::..." on an internal install
	 * means nothing changed, while a missing file counts as changed.
	 */
	public static boolean isChangedApplicationPath(String path) {
		boolean isChanged = true;
		String appPath = "INTERNAL";

		if ( F3PlatformUtil.isAppInstalledOnExternal() ) {
			appPath = "EXTERNAL";
		}

		File file = new File(path + "/resourcePath.txt");

		if (file != null) {
			if (file.exists() == true) {
				try {
					FileInputStream input = new FileInputStream(file);
					int     size     = (int)file.length();
					byte[]  buffer   = new byte[size];

					input.read(buffer);
					input.close();

					String strPath = new String(buffer, 0, buffer.length);
					String currentInstallationPath = strPath.split("::")[0];

					// A read error leaves isChanged true, the same as a missing file.
					isChanged = !(currentInstallationPath.contains(appPath));

					if (isChanged == false) {
						mWritablePath = path;
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				isChanged = true;
			}
		} else {
			isChanged = true;
		}
		return isChanged;
	}

	public static void SetFilePath(String path) {
		String appPath = "INTERNAL";
		if ( F3PlatformUtil.isAppInstalledOnExternal() ) {
			appPath = "EXTERNAL";
		}
		// The text written is, for example, "EXTERNAL::" followed by the path, and it replaces any
		// earlier contents.
		String pathFile = new String(appPath + "::" + path);   

		File file = new File(path + "/resourcePath.txt");

		if (file != null) {
			if (file.exists() == true) {
				byte[] contents = pathFile.getBytes();

				try {
					FileOutputStream output = new FileOutputStream(file);
					output.write(contents);
					output.flush();
					output.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					file.createNewFile();
					byte[] contents = pathFile.getBytes();

					FileOutputStream output = new FileOutputStream(file);
					output.write(contents);
					output.flush();
					output.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void SetForceMoveFile(String path) {
		File file = new File(path + "/forcemove.txt");

		// The path is recorded even when the marker already exists, so copy and removal still hold
		// it back.
		mForceMoveFilePath = path + "/forcemove.txt";

		if (file != null) {
			if (file.exists() == true) {

			} else {
				try {
					file.createNewFile();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * True only when forcemove.txt exists in the given directory; its contents are never read.
	 */
	public static boolean isForceMove(String path) {
		boolean isForceMove = false;

		File file = new File(path + "/forcemove.txt");

		if (file != null) {
			if (file.exists() == true) {
				isForceMove = true;
			}
		}
		return isForceMove;
	}

	public static String GetWritablePath() {
		Log.i("WRITABLE", mWritablePath);
		return mWritablePath + "/";
	}

	/**
	 * Prefers the second external files directory, when present, over the first.
	 */
	public static long GetAvailableExternalSize() {
		File[] dirs = ContextCompat.getExternalFilesDirs(mInstance.getApplicationContext(), null);

		File dir = dirs[0];
		String path = dir.getAbsolutePath();
		if (dirs.length > 1 && dirs[1] != null) 
			path = dirs[1].getAbsolutePath();

		StatFs st = new StatFs(path);
		long size = 0;
		// Before JELLY_BEAN_MR2 the int block values are widened before multiplying. For example,
		// 2,000,000 blocks of 4,096 bytes is 8,192,000,000, which would overflow an int.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)  {
			size = (long)st.getAvailableBlocks() * st.getBlockSize();
		} else {
			size = st.getAvailableBlocksLong() * st.getBlockSizeLong();
		}

		return size;
	}

	public static long GetAvailableInternalSize()  {
		File path = Environment.getDataDirectory();

		StatFs st = new StatFs(path.getPath());
		long size = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)  {
			size = (long)st.getAvailableBlocks() * st.getBlockSize();
		} else {
			size = st.getAvailableBlocksLong() * st.getBlockSizeLong();
		}
		return size;
	}

	/**
	 * Sums every file under path recursively, lib, cache and shared_prefs included; a missing path
	 * or a plain file gives 0.
	 */
	public static long GetCopyFileSize(String path) {
		long totalSize = 0;
		File file = new File(path);
		File[] childList = file.listFiles();

		if (childList == null) {
			return totalSize;
		} else {
			for (File child : childList) {
				if (child.isDirectory()) {
					totalSize += GetCopyFileSize(child.getAbsolutePath());
				} else {
					totalSize += child.length();            
				}
			}
		}

		return totalSize;
	}    
}
