package com.drabevel.sibillini.model;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on the external storage.
 */
public class AvailableSpaceHandler {

	private static final long SIZE_MB = 1024L * 1024L;

	/**
	 * Space available to the app, in whole MB (rounded down). The caller checks first that the
	 * storage is mounted.
	 */
	public static long getExternalAvailableSpaceInMB() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long bytes;
		// The long getters arrived in API 18; older devices only have the int ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			bytes = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		else
			bytes = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		return bytes / SIZE_MB;
	}
}
