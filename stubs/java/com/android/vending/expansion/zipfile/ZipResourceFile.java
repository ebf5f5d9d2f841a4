// Working replacement for the APK expansion zip library (not the original): reads a zip's stored entries in place.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class ZipResourceFile {
	private final File mFile;
	/** Stored (uncompressed) entries by name: data offset and size. */
	private final HashMap<String, long[]> mStored = new HashMap<String, long[]>();

	public ZipResourceFile(String zipFileName) throws IOException {
		mFile = new File(zipFileName);
		try (ZipFile zip = ZipFile.builder().setFile(mFile).get()) {
			for (ZipArchiveEntry e : Collections.list(zip.getEntries())) {
				if (e.getMethod() == ZipArchiveEntry.STORED) {
					mStored.put(e.getName(), new long[] { e.getDataOffset(), e.getSize() });
				}
			}
		}
	}

	/** A descriptor over the entry's bytes in the zip; null for a missing or compressed entry. */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		long[] at = mStored.get(assetPath);
		if (at == null) {
			return null;
		}
		try {
			return new AssetFileDescriptor(ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY), at[0], at[1]);
		} catch (FileNotFoundException e) {
			return null;
		}
	}
}
